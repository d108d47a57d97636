package com.lc.ibps.base.bo.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 业务对象数据服务（table 模式）：主对象存入定义对应的表，子对象（一层）存入子定义的表，
 * 以子定义的 fk 字段关联父对象主键。保存语句以 语句 -> 参数行 的 Map 给出
 */
@Service
public class DefaultBoInstanceService {

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private BoInstanceRepository boInstanceRepository;

	/**
	 * 是否记录数据修改日志（属性 com.lc.ibps.form.bo.update-log，默认关闭）
	 */
	public boolean isUpdateLogOpenning() {
		return AppUtil.getProperty("com.lc.ibps.form.bo.update-log", Boolean.class, false);
	}

	public DataObjectModel getDataObject(String saveMode, String id, String boCode, Integer boVersion) {
		return boInstanceRepository.getDataObjectModel(saveMode, id, boCode, boVersion);
	}

	public DataObjectModel createDataObject(String boCode, Integer boVersion, String data) {
		return boInstanceRepository.getDataObjectModelByCode(boCode, boVersion, data);
	}

	/**
	 * 保存数据对象：无主键或主键未保存时新增，否则更新（子对象先删后插）
	 *
	 * @param flag 调用方标记，不影响保存
	 */
	@Transactional
	public BoResultVo save(String saveMode, DataObjectModel model, boolean flag) {
		Pair<SqlMapVo, Map<String, List<Object[]>>> pair = createSaveBoData2TableSql(new ArrayList<String>(), model);
		execute(pair.getSecond());
		BoDefPo def = boInstanceRepository.getBoDef(model.getBoDef().getCode(), model.getBoDef().getVersion());
		return new BoResultVo(pair.getFirst().getMainKey(), def, pair.getFirst().getOp());
	}

	@Transactional
	public void save(String saveMode, DataObjectModel... models) {
		for (DataObjectModel model : models) {
			save(saveMode, model, true);
		}
	}

	/**
	 * 删除数据对象及其子对象
	 */
	@Transactional
	public void removeDataObject(String saveMode, String boCode, Integer boVersion, String[] ids) {
		BoDefPo def = boInstanceRepository.getBoDef(boCode, boVersion);
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		List<String> order = new ArrayList<String>();
		for (String id : ids) {
			for (BoDefPo sub : boInstanceRepository.getSubDefs(def)) {
				addSql(sqls, order, "DELETE FROM " + boInstanceRepository.getTable(sub).getName() + " WHERE " + sub.getFk() + " = ?", id);
			}
			BoTablePo table = boInstanceRepository.getTable(def);
			addSql(sqls, order, "DELETE FROM " + table.getName() + " WHERE " + table.getPk() + " = ?", id);
		}
		execute(sqls);
	}

	/**
	 * 生成保存语句，不执行；执行顺序的语句依次加入 order
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> order, DataObjectModel model) {
		BoDefPo def = boInstanceRepository.getBoDef(model.getBoDef().getCode(), model.getBoDef().getVersion());
		BoTablePo table = boInstanceRepository.getTable(def);
		Map<String, Object> data = JacksonUtil.toMap(model.getData());
		String id = model.getId();
		boolean isNew = BeanUtils.isEmpty(id) || jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table.getName() + " WHERE " + table.getPk() + " = ?", Integer.class, id) == 0;
		if (BeanUtils.isEmpty(id)) {
			id = UniqueIdUtil.getId();
		}
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		if (isNew) {
			addInsertSql(sqls, order, table, null, id, null, data);
		} else {
			List<String> sets = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			for (BoAttrColumnPo column : table.getColumns()) {
				sets.add(column.getColumnName() + " = ?");
				params.add(toColumnValue(data.get(column.getAttrCode())));
			}
			params.add(id);
			addSql(sqls, order, "UPDATE " + table.getName() + " SET " + String.join(", ", sets) + " WHERE " + table.getPk() + " = ?", params.toArray());
		}
		for (BoDefPo sub : boInstanceRepository.getSubDefs(def)) {
			BoTablePo subTable = boInstanceRepository.getTable(sub);
			if (!isNew) {
				addSql(sqls, order, "DELETE FROM " + subTable.getName() + " WHERE " + sub.getFk() + " = ?", id);
			}
			Object items = data.get(sub.getCode());
			for (Object item : items instanceof List ? (List<?>) items : items == null ? Collections.emptyList() : Collections.singletonList(items)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> itemData = (Map<String, Object>) item;
				Object itemId = itemData.get("id");
				addInsertSql(sqls, order, subTable, sub.getFk(), BeanUtils.isEmpty(itemId) ? UniqueIdUtil.getId() : itemId.toString(), id, itemData);
			}
		}
		return Pair.of(new SqlMapVo(id, isNew ? "add" : "update"), sqls);
	}

	private void addInsertSql(Map<String, List<Object[]>> sqls, List<String> order, BoTablePo table, String fk, String id, String fkValue, Map<String, Object> data) {
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		columns.add(table.getPk());
		params.add(id);
		if (fk != null) {
			columns.add(fk);
			params.add(fkValue);
		}
		for (BoAttrColumnPo column : table.getColumns()) {
			columns.add(column.getColumnName());
			params.add(toColumnValue(data.get(column.getAttrCode())));
		}
		addSql(sqls, order, "INSERT INTO " + table.getName() + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
	}

	private static Object toColumnValue(Object value) {
		return value instanceof Map || value instanceof List ? JacksonUtil.toJsonString(value) : value;
	}

	private static void addSql(Map<String, List<Object[]>> sqls, List<String> order, String sql, Object... params) {
		sqls.computeIfAbsent(sql, k -> {
			order.add(k);
			return new ArrayList<Object[]>();
		}).add(params);
	}

	private void execute(Map<String, List<Object[]>> sqls) {
		for (Map.Entry<String, List<Object[]>> e : sqls.entrySet()) {
			jdbcTemplate.batchUpdate(e.getKey(), e.getValue());
		}
	}

	/**
	 * 把新数据（JSON 文本）的各键合并进数据对象
	 */
	public void mergerDataObject(DataObjectModel dataObject, String data) {
		boInstanceRepository.mergeDataObjectModel(dataObject, data);
	}

}
