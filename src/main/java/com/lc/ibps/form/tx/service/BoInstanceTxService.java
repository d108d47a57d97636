/*
 * Turns an uploaded JSON collection of records into business-object data models for a form, then
 * either saves them or builds their SQL batches. Both methods look up the form's bound business
 * object and its definition by form key. They build one form-options string and create one model
 * per JSON element, each stamped with the current user and page version 0. The save path passes
 * every model to the instance service in a single table-mode save. The SQL path merges each
 * record's parameter rows by string key and returns them with the record count and data source
 * alias.
 */
package com.lc.ibps.form.tx.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.DataSqlVo;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：业务实例 事务实现
 * </pre>
 */
@Service
public class BoInstanceTxService {
	@Resource
	private FormDefRepository formDefRepository;
	@Resource
	private BoDefRepository boDefRepository;
	
	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;
	
	/**
	 * Returns the number of JSON elements read. An empty array still calls save, with a
	 * zero-length model array.
	 */
	public int saveUploadDatas(String formKey, String data) throws IOException {
		FormBoPo formBo =formDefRepository.getFormBoByFormKey(formKey);
		String saveMode="table";
		BoDefPo boDefPo =boDefRepository.get(formBo.getBoId());
		FormDefPo formDefPo= formDefRepository.getByFormKey(formKey);
		// Built once and shared by every model created below.
		String formData=JacksonFormDefDataBuilder.buildFormOptionData(formDefPo,"");
		JsonNode jsonNode=JacksonUtil.mapper().readTree(data);
		// elements() walks array items; for a JSON object it walks field values instead.
		Iterator<JsonNode> itNode= jsonNode.elements();
		int amount=0;
		List<DataObjectModel> models=new ArrayList<DataObjectModel>();
		while(itNode.hasNext()) {
			JsonNode node=itNode.next();
			DataObjectModel dataObject= boInstanceService.createDataObject(formBo.getBoCode(), boDefPo.getVersion(), node.toString());
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setPageVersion(0);
			dataObject.setFormOptions(formData);
			amount++;
			models.add(dataObject);
		}
		// All records go to the service together in one call rather than one save per record.
		boInstanceService.save(saveMode, models.toArray(new DataObjectModel[] {}));
		return amount;
	}
	/**
	 * Result shape is ((count, dsAlias), (per-record (mainKey, op) list in input order, (BO code,
	 * DataSqlVo of models and merged rows))).
	 */
	public Pair<Pair<Integer, String>,Pair<List<Pair<String,String>>,Pair<String,DataSqlVo>>> createSaveUploadDatasSql(String formKey, String data) throws IOException {
		FormBoPo formBo =formDefRepository.getFormBoByFormKey(formKey);
		BoDefPo boDefPo =boDefRepository.get(formBo.getBoId());
		FormDefPo formDefPo= formDefRepository.getByFormKey(formKey);
		String formData=JacksonFormDefDataBuilder.buildFormOptionData(formDefPo,"");
		JsonNode jsonNode=JacksonUtil.mapper().readTree(data);
		Iterator<JsonNode> itNode= jsonNode.elements();
		int amount=0;
		Map<String,List<Object[]>> sqls= new HashMap<>();
		List<Pair<String,String>> pairs=new ArrayList<>();
		List<DataObjectModel> models=new ArrayList<DataObjectModel>();
		while(itNode.hasNext()) {
			JsonNode node=itNode.next();
			DataObjectModel dataObject= boInstanceService.createDataObject(formBo.getBoCode(), boDefPo.getVersion(), node.toString());
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setPageVersion(0);
			dataObject.setFormOptions(formData);
			models.add(dataObject);
			amount++;
			// A fresh empty list is passed for every record.
			Pair<SqlMapVo,Map<String,List<Object[]>>> pair=boInstanceService.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
			pairs.add(Pair.of(pair.getFirst().getMainKey(), pair.getFirst().getOp()));
			for (Entry<String, List<Object[]>> e : pair.getSecond().entrySet()) {
				// Rows sharing a key are appended: two records each yielding one row under the
				// same key end as a single list of two rows.
				if(sqls.containsKey(e.getKey())) {
					sqls.get(e.getKey()).addAll(e.getValue());
				}else {
					sqls.put(e.getKey(), e.getValue());
				}
			}
		}
		Pair<Integer, String> amountAndDsAlias=Pair.of(amount, boDefPo.getDsAlias());
		 Pair<String,DataSqlVo> boCodeAndSqls=Pair.of(boDefPo.getCode(),new DataSqlVo(models,sqls));
	   Pair<List<Pair<String,String>>,Pair<String,DataSqlVo>> keyOpsAndSqls=Pair.of(pairs, boCodeAndSqls);
		return Pair.of(amountAndDsAlias, keyOpsAndSqls);
		
	}

}
