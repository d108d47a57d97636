/*
 * GET endpoint at /data/format/handle/formatFormCollapseAndSteps that runs
 * dataFormatService.formatCollapse only after a unique handler validation on a fixed key passes.
 * When validation reports errors the method returns null and formats nothing; otherwise it returns
 * an APIResult that is empty on success or carries the ERROR_FORM state on failure. The validator
 * is released in finally whenever it was created, on the early return as well.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.tx.service.DataFormatService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "数据处理类" }, value = "数据处理类")
@RequestMapping("/data/format/handle")
@RestController
public class DataFormatHandleProvider extends GenericProvider {
	
	@Resource
	private DataFormatService dataFormatService;

	@ApiOperation(value = "处理表单折叠面板和步骤条", notes = "处理表单折叠面板和步骤条")
	@RequestMapping(value = "/formatFormCollapseAndSteps", method = RequestMethod.GET)
	public APIResult<Void> formatFormCollapseAndSteps(){
		APIResult<Void> result = new APIResult();
		// Declared outside the try so finally can release it; it stays null if creation throws,
		// which is why finally checks for null.
		IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
		try {
			// The same fixed string names the validator and is the value validated, so every
			// request to this endpoint competes for one key.
			String key = "data.format.handle.provider";
			uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "format", null, null);
			HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{key});
			if(null != errors && errors.hasError()) {// 未获得执行资格
				// The finally block still runs on this return, so the validator is released even
				// though no work was done.
				return null;
			}
			
			dataFormatService.formatCollapse();
			logger.info("end===>");
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()),e);
		} finally {
			if (null != uniqueHandlerValidator) {
				// Releasing here, after formatCollapse has finished or failed, lets a later
				// request pass the validation again.
				uniqueHandlerValidator.release();
			}
		}
		return result;
	}
	
}
