/*
 * Declares the POST endpoints under /form/rights that write form permissions: resetting and saving
 * them from a FormRightsPo, removing or copying them by flow key, and saving or resetting
 * flow-level permissions from a PermissionVo. All six answer with APIResult<Void>.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

/**
 * 表单权限管理接口
 */
@RequestMapping("/form/rights")
public interface IFormRightsMgrService {

	/**
	 * resetRights and savePermission take the same FormRightsPo; the flow-level reset instead
	 * takes a PermissionVo.
	 */
	@ResponseBody
	@RequestMapping(value = "/resetRights", method = RequestMethod.POST)
	APIResult<Void> resetRights(FormRightsPo formRightsPo);

	@ResponseBody
	@RequestMapping(value = "/savePermission", method = RequestMethod.POST)
	APIResult<Void> savePermission(FormRightsPo formRightsPo);

	@ResponseBody
	@RequestMapping(value = "/removeByFlowKey", method = RequestMethod.POST)
	APIResult<Void> removeByFlowKey(String flowKey);

	/**
	 * Copying takes a BpmFormPermissionVo rather than the bare flow key that removeByFlowKey
	 * takes.
	 */
	@ResponseBody
	@RequestMapping(value = "/copyPermissionByFlowKey", method = RequestMethod.POST)
	APIResult<Void> copyPermissionByFlowKey(BpmFormPermissionVo bpmFormPermissionVo);

	@ResponseBody
	@RequestMapping(value = "/saveFlowPermission", method = RequestMethod.POST)
	APIResult<Void> saveFlowPermission(PermissionVo permissionVo);

	@ResponseBody
	@RequestMapping(value = "/resetFlowPermission", method = RequestMethod.POST)
	APIResult<Void> resetFlowPermission(PermissionVo permissionVo);

}
