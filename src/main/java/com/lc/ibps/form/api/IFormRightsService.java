/*
 * Declares the permission reads under /form/rights. One GET takes a flow key, a form key and a
 * scope and answers with text. Three POSTs answer with permissions in different forms: lists of
 * json-lib JSONObject, lists of plain maps, or a string.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

import net.sf.json.JSONObject;

/**
 * 表单权限查询接口
 */
@RequestMapping("/form/rights")
public interface IFormRightsService {

	@ResponseBody
	@RequestMapping(value = "/getPermissionByUserId", method = RequestMethod.GET)
	APIResult<String> getPermissionByUserId(String flowKey, String formKey, String rightsScope);

	/**
	 * getPermission and getPermissionMap take the same FormRightsPo; this one answers with
	 * JSONObject lists, and the other with plain maps.
	 */
	@ResponseBody
	@RequestMapping(value = "/getPermission", method = RequestMethod.POST)
	APIResult<Map<String, List<JSONObject>>> getPermission(FormRightsPo formRightsPo);

	@ResponseBody
	@RequestMapping(value = "/getPermissionMap", method = RequestMethod.POST)
	APIResult<Map<String, List<Map<String, Object>>>> getPermissionMap(FormRightsPo formRightsPo);

	/**
	 * Takes FormPermissionVo from the shared api package and answers with a string.
	 */
	@ResponseBody
	@RequestMapping(value = "/getPermission2", method = RequestMethod.POST)
	APIResult<String> getPermission2(FormPermissionVo formPermissionVo);

}
