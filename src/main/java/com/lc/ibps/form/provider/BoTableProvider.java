/*
 * Exposes business-object table lookups as a service: the table definition for a definition code
 * and version, and the link between an attribute and its column for a definition id and attribute
 * code. Each method makes one repository call, puts the found entity into an APIResult, and turns
 * any exception into the ERROR_FORM_BO state with its localized message instead of throwing it.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IBoTableService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = { "业务对象表定义" }, value = "业务对象表定义管理")
@Service
public class BoTableProvider  extends GenericProvider implements IBoTableService {

	/**
	 * 业务对象表定义
	 */
	@Resource
	private BoTableRepository boTableRepository;
	
	/**
	 * 业务对象属性字段关联
	 */
	@Resource
	private BoAttrColumnRepository boAttrColumnRepository;

	/**
	 * 根据编码查询业务对象的表结构
	 * 
	 * @param boCode
	 *            业务对象类型编码
	 * @param boVersion
	 *            业务对象类型版本
	 * @return 对象表定义结构信息
	 */
	@Override
	@ApiOperation(value = "根据编码查询业务对象表定义信息", notes = "根据传入编码查询，并返回业务对象定义表信息")
	public APIResult<BoTablePo> getByDefCodeVersion(@ApiParam(name = "boCode", value = "业务对象定义编码", required = true)@RequestParam(name = "boCode", required = true)  String boCode,
			@ApiParam(name = "boVersion", value = "业务对象定义版本", required = true)@RequestParam(name = "boVersion", required = true)  Integer boVersion){
		APIResult<BoTablePo> result = new APIResult<BoTablePo>();
		try {
			// Only the code and version are passed; the returned table definition is set as the
			// data without a check, so a missing definition comes back as whatever getByDefCode
			// returns.
			BoTablePo boTablePo = boTableRepository.getByDefCode(boCode, boVersion);
			result.setData(boTablePo);
		} catch (Exception e) {
			// The exception goes into the result, so callers must inspect the result state rather
			// than expect a thrown error.
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
		
	}
	
	/**
	 * 根据业务对象定义id查询业务对象定义关联字段信息.
	 * 
	 * @param defId
	 *            业务对象定义id值.
	 * @param attrCode
	 *            字段名
	 * @return 业务对象定义关联信息.
	 */
	@Override
	@ApiOperation(value = "根据业务对象定义字段名查询关联信息", notes = "根据业务对象定义字段名查询关联信息")
	public APIResult<BoAttrColumnPo> getByDefIdAttrCode(@ApiParam(name = "defId", value = "业务对象定义ID", required = true)@RequestParam(name = "defId", required = true) String defId,
			@ApiParam(name = "attrCode", value = "字段名", required = true)@RequestParam(name = "attrCode", required = true) String attrCode){
		APIResult<BoAttrColumnPo> result = new APIResult<BoAttrColumnPo>();
		try {
			// defId and attrCode go straight to the repository; a missing match is not treated as
			// an error here, and the data is simply what comes back.
			BoAttrColumnPo boAttrColumnPo =	boAttrColumnRepository.getByDefIdAttrCode(defId,attrCode);
			result.setData(boAttrColumnPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}

		return result;
	}

}
