/*
 * Declares two GET lookups under /bo/table: the table definition found by business-object code and
 * version, and the column that backs one attribute of a definition given by its id.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 业务对象表定义接口
 */
@RequestMapping("/bo/table")
public interface IBoTableService {

	@ResponseBody
	@RequestMapping(value = "/getByDefCodeVersion", method = RequestMethod.GET)
	APIResult<BoTablePo> getByDefCodeVersion(String boCode, Integer boVersion);

	@ResponseBody
	@RequestMapping(value = "/getByDefIdAttrCode", method = RequestMethod.GET)
	APIResult<BoAttrColumnPo> getByDefIdAttrCode(String defId, String attrCode);

}
