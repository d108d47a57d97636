/*
 * Exposes form-permission reads and writes as a Spring service that implements both form-rights
 * service interfaces. Read methods build a FormRightsPo from request parameters and query the
 * repository held by FormRightsTxService. Write methods delegate to the FormRights domain bean or
 * to the transaction service. Every method wraps its work in an APIResult and catches any
 * exception, turning it into an error result with the form-design state code and its localized
 * message. Callers therefore must check the result state, because failures never propagate as
 * thrown exceptions.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.api.IFormRightsService;
import com.lc.ibps.form.form.domain.FormRights;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.tx.service.FormRightsTxService;
import com.lc.ibps.form.vo.PermissionVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags="表单权限管理", value="表单权限管理")
@Service
public class FormRightsProvider extends GenericProvider implements IFormRightsService,IFormRightsMgrService {
	/**
	 * Source of the repository used by every read method, and the target of the copy, save and
	 * reset operations on flow permissions.
	 */
	@Resource
	private FormRightsTxService formRightsTxService;
	
	/**
	 * Domain bean that performs the plain form-level reset, save and remove-by-flow-key writes.
	 */
	@Resource
	private FormRights formRights;
	
	/**
	 * Returns permissions for the user in the current request context, not for a passed-in user.
	 * The nested result map is returned serialized as a JSON string rather than as a structured
	 * object.
	 */
	@ApiOperation(value = "查询",notes = "根据传入id查询，并返回表单权限信息")
	@Override
	public APIResult<String> getPermissionByUserId(
			@ApiParam(name="flowKey",value="流程定义key" , required=false) @RequestParam(name="flowKey",required=false) String flowKey,
			@ApiParam(name="formKey",value="表单key" , required=false) @RequestParam(name="formKey",required=false) String formKey,
			@ApiParam(name="rightsScope",value="权限类型" , required=false) @RequestParam(name="rightsScope",required=false,defaultValue = "form") String rightsScope) {
		APIResult<String> result = new APIResult<String>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormRightsProvider.getPermissionByUserId()--->flowKey={}, formKey={}, rightsScope={}",flowKey, formKey, rightsScope);
			FormRightsPo po = new FormRightsPo();
			po.setFormKey(formKey);
			// The scope string, which defaults to "form", is mapped through RightsScope and back
			// to its key. Any exception raised by that mapping is caught below and reported as a
			// form-design error.
			po.setRightsType(RightsScope.fromKey(rightsScope).key());
			// An empty flowKey is stored as null, so "" and a missing parameter produce the same
			// repository query.
			po.setFlowKey(BeanUtils.isNotEmpty(flowKey) ? flowKey : null);
			
			Map<String, Map<String, Object>> map = formRightsTxService.getFormRightsRepository().getPermissionByUserId(po, ContextUtil.getCurrentUserId());
			result.setData(JacksonUtil.toJsonString(map));
		} catch (Exception e) {
			// Any failure, including in the lookup or the JSON serialization, leaves data unset
			// and marks the result with the form-design error code.
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}

		return result;
	}
	
	/**
	 * Resets the form's rights through the domain bean. On success it returns a localized message
	 * plus an "id" variable.
	 */
	@ApiOperation(value = "初始化表单权限设置", notes = "初始化表单权限设置"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> resetRights(
			@ApiParam(name="formRightsPo",value="表单权限对象", required=true) @RequestBody(required=true) FormRightsPo formRightsPo) {
		APIResult<Void> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormRightsProvider.resetRights()--->formRightsPo={}",formRightsPo.toString());		
			formRights.resetRights(formRightsPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormRightsProvider.resetRights"));
			// The id is read from the request object only after resetRights has run.
			result.addVariable("id", formRightsPo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		
		return result;
	}
	
	/**
	 * Legacy variant of getPermissionMap that runs the same kind of lookup but returns net.sf.json
	 * JSONObject lists instead of plain maps.
	 */
	@ApiOperation(value = " 获取表单权限信息", notes = " 获取表单权限信息")
	@Deprecated
	@Override
	public APIResult<Map<String, List<JSONObject>>> getPermission(
			@ApiParam(name="formRightsPo",value="表单权限对象", required=true) @RequestBody(required=true) FormRightsPo formRightsPo) {
		APIResult<Map<String, List<JSONObject>>> result = new APIResult<Map<String, List<JSONObject>>>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormRightsProvider.getPermission()--->formRightsPo={}",formRightsPo.toString());
			
			Map<String, List<JSONObject>> map = formRightsTxService.getFormRightsRepository().getPermission(formRightsPo);
			result.setData(map);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		
		return result;
	}
	

	/**
	 * Returns the permission data as plain nested maps keyed by string, so the caller receives
	 * structured data rather than a JSON string.
	 */
	@ApiOperation(value = " 获取表单权限信息", notes = " 获取表单权限信息")
	@Override
	public APIResult<Map<String, List<Map<String, Object>>>> getPermissionMap(
			@ApiParam(name="formRightsPo",value="表单权限对象", required=true) @RequestBody(required=true) FormRightsPo formRightsPo) {
		APIResult<Map<String, List<Map<String, Object>>>> result = new APIResult<Map<String, List<Map<String, Object>>>>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormRightsProvider.getPermission()--->formRightsPo={}",formRightsPo.toString());
			
			Map<String, List<Map<String, Object>>> map = formRightsTxService.getFormRightsRepository().getPermissionMap(formRightsPo);
			result.setData(map);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()), e);
		}
		
		return result;
	}

	
	/**
	 * Saves form permissions. The permission content is taken from the request object and passed
	 * to saveRights together with the whole object.
	 */
	@ApiOperation(value = " 保存表单权限信息", notes = " 保存表单权限信息"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> savePermission(
			@ApiParam(name="formRightsPo",value="表单权限对象", required=true) @RequestBody(required=true) FormRightsPo formRightsPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormRightsProvider.savePermission()--->formRightsPo={}",formRightsPo.toString());
					
			formRights.saveRights(formRightsPo.getPermission(), formRightsPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormRightsProvider.savePermission"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		
		return result;
	}


	/**
	 * Deletes all form permissions tied to the given flow key. Unlike resetRights and
	 * savePermission, a successful call sets no message and returns an empty result.
	 */
	@ApiOperation(value = "根据流程定义标识删除表单权限", notes = "根据流程定义标识删除表单权限"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> removeByFlowKey(
			@ApiParam(name = "flowKey", value = "流程定义key", required = true) @RequestParam(name = "flowKey", required = true) String flowKey) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			formRights.removeByFlowKey(flowKey);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		return result;
	}
	
	/**
	 * Same lookup as getPermissionByUserId, but the user id comes from the request body instead of
	 * the request context. The scope string is copied as given, without passing through
	 * RightsScope.fromKey.
	 */
	@ApiOperation(value = "根据权限对象获取表单权限", notes = "根据权限对象获取表单权限")
	@Override
	public APIResult<String> getPermission2(
			@ApiParam(name="formPermissionVo",value="表单权限对象", required=true) @RequestBody(required=true) FormPermissionVo formPermissionVo) {
		APIResult<String> result = new APIResult<String>();
		try {
			FormRightsPo po = new FormRightsPo();
			po.setFormKey(formPermissionVo.getFormKey());
			po.setRightsType(formPermissionVo.getRightsScopeStr());
			
			// rightsMap must not be null. A null map makes the get calls below throw, and the
			// catch block reports that as a form-design error.
			Map<String, String> rightsMap = formPermissionVo.getRightsMap();
			/*
			 * 若为本环节、流程实例、流程定义，则获取流程表单权限（参数与flow类似），
			 * 其它则获取数据对象表单权限（参数只需考虑数据模板）。
			 */
			if (RightsScope.NODE.key().equals(po.getRightsType()) || RightsScope.FLOW.key().equals(po.getRightsType())|| RightsScope.INST.key().equals(po.getRightsType())) {
				po.setFlowKey(rightsMap.get("flowKey"));
				po.setNodeId(rightsMap.get("nodeId"));
				po.setParentFlowKey(rightsMap.get("parentFlowKey"));
			} else {
				// For any other scope, the value under "rightsKey" is stored in the flowKey field.
				// For example, a scope outside node/flow/inst with rightsMap {dataTemplateKey:
				// "t1", rightsKey: "k1"} queries with dataTemplateKey "t1" and flowKey "k1", and
				// leaves nodeId unset.
				po.setDataTemplateKey(rightsMap.get("dataTemplateKey"));
				po.setFlowKey(rightsMap.get("rightsKey"));
			}
			Map<String, Map<String, Object>> map = formRightsTxService.getFormRightsRepository().getPermissionByUserId(po, formPermissionVo.getUserId());

			result.setData(JacksonUtil.toJsonString(map));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		
		return result;
	}
	
	/**
	 * Copies flow form permissions as described by the request object, delegating entirely to the
	 * transaction service.
	 */
	@ApiOperation(value = "根据流程定义标识复制表单权限", notes = "根据流程定义标识复制表单权限"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> copyPermissionByFlowKey(
			@ApiParam(name="bpmFormPermissionVo",value="流程表单权限对象", required=true) @RequestBody(required=true) BpmFormPermissionVo bpmFormPermissionVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.formRightsTxService.copyPermissionByFlowKey(bpmFormPermissionVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		return result;
	}


	/**
	 * Saves flow form permissions through one of two transaction-service paths, chosen by
	 * configuration.
	 */
	@ApiOperation(value = "保存流程表单权限", notes = "保存流程表单权限"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> saveFlowPermission(
			@ApiParam(name="permissionVo",value="表单权限对象", required=true) @RequestBody(required=true) PermissionVo permissionVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The property defaults to false, so saveFlowPermission runs unless
			// com.lc.ibps.form.build.jackson is explicitly set to true, in which case
			// saveFlowPermissionMap runs instead.
			boolean isJackson = AppUtil.getProperty("com.lc.ibps.form.build.jackson", Boolean.class, false);
			if(isJackson) {
				this.formRightsTxService.saveFlowPermissionMap(permissionVo);
			} else {
				this.formRightsTxService.saveFlowPermission(permissionVo);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		return result;
	}


	/**
	 * Resets flow form permissions for the given object through the transaction service. A
	 * successful call returns an empty result with no message.
	 */
	@ApiOperation(value = "重置流程表单权限", notes = "重置流程表单权限"
			, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> resetFlowPermission(
			@ApiParam(name="permissionVo",value="表单权限对象", required=true) @RequestBody(required=true) PermissionVo permissionVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.formRightsTxService.resetFlowPermission(permissionVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()),  e);
		}
		return result;
	}

}
