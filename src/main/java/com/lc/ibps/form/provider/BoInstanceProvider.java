/*
 * Exposes business-object instance operations as a service: building a data object model from a
 * code and version, optionally seeded with data, then reading, saving, merging and removing
 * instances, and fetching or inserting child models by key. Model building and reads go to
 * BoInstanceRepository, while save, the lookups around it and removal go to
 * DefaultBoInstanceService. Each method wraps its outcome in an APIResult and catches every
 * exception, handing it to setExceptionResult with the ERROR_FORM_BO state, so a failing
 * repository or service call reaches the caller through the result rather than as a thrown
 * exception.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.bo.validator.utils.ValidateUtils;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.helper.BoDataLogHelper;
import com.lc.ibps.form.tx.service.BoInstanceTxService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = { "业务对象实例" }, value = "业务对象实例")
@Service
public class BoInstanceProvider extends GenericProvider implements IBoInstanceService {
	/**
	 * 事务控制的类
	 */
	@Resource
	private BoInstanceTxService boInstanceTxService;
	/**
	 * 获取实例的类
	 */
	@Resource
	private DefaultBoInstanceService boInstanceService;
	/**
	 * 获取实例的类
	 */
	@Resource
	private BoInstanceRepository boInstanceRepository;
	
	/**
	 * 通过业务对象编码版本获取数据模型
	 * 
	 * @param boCode
	 * @param boVersion
	 * @return
	 */
	@Override
	@ApiOperation(value = "根据业务对象编码版本创建数据对象", notes = "根据业务对象编码版本创建数据对象")
	public APIResult<DataObjectModel> createDataObject(@ApiParam(name = "boCode", value = "业务对象定义编码", required = true)@RequestParam(name = "boCode", required = true)  String boCode,
			@ApiParam(name = "boVersion", value = "业务对象定义版本", required = true)@RequestParam(name = "boVersion", required = true)  Integer boVersion) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// boCode and boVersion go straight to the repository with no null or range check here;
			// whatever model comes back, null included, becomes the result data.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModelByCode(boCode, boVersion);
			result.setData(dataObject);
		} catch (Exception e) {
			// The message is looked up under "state." followed by the ERROR_FORM_BO code, and the
			// exception is passed along with it; every method in this class reports failures with
			// this same code and key pattern.
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	
	/**
	 * 通过业务对象编码、版本和数据创建数据模型
	 * @param dataObjectVo
	 * @return
	 */
	@Override
	@ApiOperation(value = "根据业务对象编码版本及数据创建数据对象", notes = "根据业务对象编码版本及数据创建数据对象")
	public APIResult<DataObjectModel> createDataObject(@ApiParam(name = "dataObjectVo", value = "数据对象参数对象", required = true)@RequestBody(required = true) DataObjectVo dataObjectVo) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// Unlike the overload above, the request's data is passed too, so the model is built
			// around it; a null dataObjectVo throws here and ends up as the error result.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModelByCode(dataObjectVo.getCode(), dataObjectVo.getVersion(), dataObjectVo.getData());
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	/**
	 * 保存数据模型
	 * 
	 * @param dataObject
	 * @return
	 */
	@Override
	@ApiOperation(value = "保存数据对象", notes = "保存数据对象", extensions={@Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")})})
	@Signature
	public APIResult<BoResultVo> save(@ApiParam(name = "dataObject", value = "数据对象", required = true)@RequestBody(required = true) DataObjectModel dataObject) {
		APIResult<BoResultVo> result = new APIResult<BoResultVo>();
		// Read once from the property com.lc.ibps.form.build.jackson, defaulting to false when
		// unset, so the uniqueBefore call and the cleanup in finally always use the same helper
		// class for this request.
		boolean isJackson = AppUtil.getProperty("com.lc.ibps.form.build.jackson", Boolean.class,false);
		// Declared outside the try so the finally block can hand uniqueAfter the same form options
		// that uniqueBefore received.
		String formOptions = null;
		try {
			formOptions = dataObject.getFormOptions();
			if(isJackson){
				JacksonValidateUtils.uniqueBefore(formOptions,dataObject.getData());//唯一性校验
			}else{
				ValidateUtils.uniqueBefore(formOptions,dataObject.getData());//唯一性校验
			}
			// 如果打开了修改日志配置
			String oldData = null;
			// The old data must be read before save, because save writes that record; when the
			// lookup returns an empty model, oldData stays null.
			if (boInstanceService.isUpdateLogOpenning()) {
				DataObjectModel oldDataObject = boInstanceService.getDataObject(dataObject.getSaveMode(), dataObject.getId(), dataObject.getBoDef().getCode(), dataObject.getBoDef().getVersion());
				oldData = BeanUtils.isEmpty(oldDataObject) ? null : oldDataObject.getData();
			}
			// The returned BoResultVo supplies the record id, the definition and the operation
			// that the logging step below needs.
			BoResultVo resultVo = boInstanceService.save(dataObject.getSaveMode(), dataObject, true);
			// 如果记录新数据
			if (boInstanceService.isUpdateLogOpenning()) {
				// Re-read by resultVo.getResultId() rather than dataObject.getId(), so the id
				// produced by save is used; the event then gets old and new data, and either may
				// be null.
				DataObjectModel newDataObject = boInstanceService.getDataObject(dataObject.getSaveMode(), resultVo.getResultId(),dataObject.getBoDef().getCode(),dataObject.getBoDef().getVersion());
				String newData  = BeanUtils.isEmpty(newDataObject) ? null : newDataObject.getData();
				BoDataLogHelper.publishEvent(boInstanceService, resultVo.getBoDef(), resultVo.getOp(), oldData, newData);
			}
			result.setData(resultVo);
		} catch (Exception e) {
			// Validation, save and logging errors all land here, so a failed save still returns a
			// result object instead of throwing.
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}finally{
			//清除唯一性校验临时数据
			if(isJackson){
				// Kept in finally so the cleanup also runs when uniqueBefore, save or logging
				// throws, using the helper chosen by isJackson.
				JacksonValidateUtils.uniqueAfter(formOptions,dataObject.getData());//清除唯一性校验临时数据
			}else{
				ValidateUtils.uniqueAfter(formOptions,dataObject.getData());//清除唯一性校验临时数据
			}
		}
		
		return result;
	}
	
	/**
	 * 合并数据模型
	 * 
	 * @param dataObject
	 * @return
	 */
	@Override
	@ApiOperation(value = "合并数据对象", notes = "合并数据对象")
	public APIResult<DataObjectModel> mergeDataObject(@ApiParam(name = "dataObject", value = "数据对象", required = true)@RequestBody(required = true) DataObjectModel dataObject) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// The response carries the request object itself after this call, so whatever the
			// merge changes in it is what the caller gets back.
			boInstanceRepository.mergeDataObjectModel(dataObject, dataObject.getNewData());
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	/**
	 * 读取数据模型
	 * 
	 * @param saveMode
	 * @param bizId
	 * @param boCode
	 * @param boVersion
	 * @return
	 */
	@Override
	@ApiOperation(value = "读取数据对象", notes = "读取数据对象")
	public APIResult<DataObjectModel> getDataObject(@ApiParam(name = "saveMode", value = "业务对象保存模式", required = true)@RequestParam(name = "saveMode", required = true)  String saveMode,
			@ApiParam(name = "bizId", value = "业务对象数据ID", required = true)@RequestParam(name = "bizId", required = true)  String bizId,
			@ApiParam(name = "boCode", value = "业务对象定义编码", required = true)@RequestParam(name = "boCode", required = true)  String boCode,
			@ApiParam(name = "boVersion", value = "业务对象定义版本", required = true)@RequestParam(name = "boVersion", required = true)  Integer boVersion) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// saveMode, bizId, code and version are passed through unchanged; no model is built
			// when the record is missing unless the repository builds one.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModel(saveMode, bizId, boCode, boVersion);
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	/**
	 * 删除数据对象
	 * 
	 * @param saveMode
	 * @param boCode
	 * @param boVersion
	 * @param ids
	 * @return
	 */
	@Override
	@ApiOperation(value = "删除数据对象", notes = "删除数据对象", extensions={@Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")})})
	@Signature
	public APIResult<Void> removeDataObject(@ApiParam(name = "saveMode", value = "业务对象保存模式", required = true)@RequestParam(name = "saveMode", required = true)  String saveMode,
			@ApiParam(name = "boCode", value = "业务对象定义编码", required = true)@RequestParam(name = "boCode", required = true)  String boCode,
			@ApiParam(name = "boVersion", value = "业务对象定义版本", required = true)@RequestParam(name = "boVersion", required = true)  Integer boVersion,
			@ApiParam(name = "ids", value = "业务对象数据ID集合", required = true)@RequestParam(name = "ids", required = true)  String[] ids) {

		APIResult<Void> result = new APIResult<Void>();
		try {
			// No data is set on success; the caller learns only whether the error state was
			// recorded.
			boInstanceService.removeDataObject(saveMode, boCode, boVersion, ids);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	/**
	 * 根据key，获取下一实体数据
	 * 
	 * @param model
	 * @return
	 */
	@Override
	@ApiOperation(value = "获取指定标识的模型", notes = "获取指定标识的模型")
	public APIResult<DataObjectModel> getDataObjectModel(@ApiParam(name = "model", value = "数据对象", required = true)@RequestBody(required = true) DataObjectModel model) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// The request model is both the parent searched and the carrier of the key that
			// selects the child.
			DataObjectModel modelResult = boInstanceRepository.getDataObjectModel(model, model.getKey());
			result.setData(modelResult);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	/**
	 * 根据key，获取下一实体数据集合
	 * 
	 * @param model
	 * @return
	 */
	@Override
	@ApiOperation(value = "获取指定标识的模型集合", notes = "获取指定标识的模型集合")
	public APIResult<List<DataObjectModel>> getDataObjectModels(@ApiParam(name = "model", value = "数据对象", required = true)@RequestBody(required = true) DataObjectModel model) {
		APIResult<List<DataObjectModel>> result = new APIResult<List<DataObjectModel>>();
		try {
			// Same lookup as getDataObjectModel, but the key selects a list of child models; the
			// list is returned as given.
			List<DataObjectModel> models = boInstanceRepository.getDataObjectModels(model, model.getKey());
			result.setData(models);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}

	/**
	 * 获取子对象的实例模型
	 * @param subBoDef
	 * @return
	 */
	@Override
	@ApiOperation(value = "创建子业务对象数据对象", notes = "创建子业务对象数据对象")
	public APIResult<DataObjectModel> createSubDataObjectModel(@ApiParam(name = "subBoDef", value = "数据对象", required = true)@RequestBody(required = true) BoDefPo subBoDef){
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// The posted definition also carries the data used to seed the new child model.
			DataObjectModel model = boInstanceRepository.createSubDataObjectModel(subBoDef, subBoDef.getData());
			result.setData(model);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}

	/**
	 * 将子模型放入父数据模型中
	 * @param model
	 * @return
	 */
	@Override
	@ApiOperation(value = "添加数据对象", notes = "添加数据对象")
	public APIResult<DataObjectModel> putDataObjectModel(@ApiParam(name = "model", value = "数据对象", required = true)@RequestBody(required = true) DataObjectModel model){
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// Key and item both come from the request model, and the response is that same model
			// after the insertion.
			boInstanceRepository.putDataObjectModel(model, model.getKey(), model.getItem());
			result.setData(model);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
	
	
}
