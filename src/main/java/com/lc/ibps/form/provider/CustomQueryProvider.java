/*
 * Exposes custom query dialog data as a service: the alias goes to CustomQueryService, the
 * returned list is wrapped in an APIResult, and any exception is recorded in that result instead
 * of being thrown.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.service.CustomQueryService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.ICustomQueryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = { "自定义查询" }, value = "自定义查询")
@Service
public class CustomQueryProvider extends GenericProvider implements ICustomQueryService {

	/**
	 * 自定义查询对话框的功能接口
	 */
	@Resource
	private CustomQueryService customQueryService;
	
	/**
	 * 根据自定义对话框的别名获取数据
	 * @param alias 对话框别名
	*/
	@Override
	@ApiOperation(value = "根据自定义对话框别名获取数据", notes = "根据自定义对话框别名获取数据")
	public APIResult<List<Object>> getAllDataByAlias(@ApiParam(name = "alias", value = "自定义对话框别名", required = true)@RequestParam(name = "alias", required = true)  String alias){
		APIResult<List<Object>> result = new APIResult<List<Object>>();
		try {
			// No check on alias happens here; an unknown alias is left to customQueryService, and
			// if it throws, the catch below turns that into the error result.
			List<Object> data = customQueryService.getAllDataByAlias(alias);
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_BO.getCode()),e);
		}
		return result;
	}
	
}
