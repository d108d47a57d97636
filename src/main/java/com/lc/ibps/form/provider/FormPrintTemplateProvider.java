/*
 * Serves form print templates over the API: it lists and fetches them, saves, copies and versions
 * them, assigns their print ranges, deletes them and renders them as PDF. Each public method runs
 * its work in a try/catch and reports failures through setExceptionResult with the form error code
 * instead of throwing. Reads go straight to the repositories, while writes go through the lazily
 * injected FormPrintTemplate and FormPrintRange beans. To render a PDF, the code resolves a
 * template, builds its field values through getData from the form's main definition and business
 * object, and streams the exporter output into the servlet response.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormPrintTemplateMgrService;
import com.lc.ibps.form.api.IFormPrintTemplateService;
import com.lc.ibps.form.form.domain.FormPrintRange;
import com.lc.ibps.form.form.domain.FormPrintTemplate;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.pdf.util.PdfExporter;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormPrintRangePo;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.form.repository.FormPrintRangeRepository;
import com.lc.ibps.form.form.repository.FormPrintTemplateRepository;
import com.lc.ibps.form.vo.FormPrintTemplatePdfRequestVo;
import com.lc.ibps.form.vo.FormPrintTemplateRequestVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import jodd.util.StringUtil;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <pre>
 * 描述：表单打印模版表服务
 * </pre>
 */
@Api(tags={"表单打印模版管理"},value = "表单打印模版管理")
@Service
public class FormPrintTemplateProvider extends GenericProvider implements IFormPrintTemplateService,IFormPrintTemplateMgrService{
	// Read only by range(), which joins the stored range rows for one template.
	@Resource
	private FormPrintRangeRepository formPrintRangeRepository;
	// Used for every template read, for the main-version lookup in pdf and for preview, which
	// renders the PDF.
	@Resource
	private FormPrintTemplateRepository formPrintTemplateRepository;
	// Read only by getData, to find the main form definition for a template's form key.
	@Resource
	private FormDefRepository formDefRepository;
    @Resource
	private BoDefRepository boDefRepository;
	// Used by getData to load a stored business record by primary key and to create a record from,
	// or merge it with, submitted JSON.
	@Resource
	private DefaultBoInstanceService boInstanceService;
	
	// Write side for templates (save, deploy, delete, main-version switch). @Lazy makes Spring
	// inject a proxy that resolves the real bean on first call.
	@Resource
	@Lazy
	private FormPrintTemplate formPrintTemplate;
	
	// Write side for ranges, used only by saveRange. It is lazily resolved like formPrintTemplate.
	@Resource
	@Lazy
	private FormPrintRange formPrintRange;

	@ApiOperation(value = "表单打印模版列表(分页条件查询)数据", notes = "表单打印模版列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<FormPrintTemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<FormPrintTemplatePo>> result = new APIResult<APIPageList<FormPrintTemplatePo>>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.query()--->params={}",
				BeanUtils.isNotEmpty(request.getParameters())?request.getParameters().toString():"");
			// getQueryFilter comes from GenericProvider and turns the request parameters into the
			// filter, including any paging, that the repository query applies.
			QueryFilter queryFilter = getQueryFilter(request);
			List<FormPrintTemplatePo> formPrintTemplatePos = formPrintTemplateRepository.query(queryFilter);
			// The repository list is wrapped into the page structure the API returns.
			APIPageList<FormPrintTemplatePo> pageList = getAPIPageList(formPrintTemplatePos);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "根据传入id查询", notes = "根据传入id查询，并返回表单打印模版信息")
	@Override
	public APIResult<FormPrintTemplatePo> get(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true)String formPrintTemplateId) {
		APIResult<FormPrintTemplatePo> result = new APIResult<FormPrintTemplatePo>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.get()--->formPrintTemplateId={}",formPrintTemplateId);
			// An unknown id is not treated as an error: the result simply carries whatever the
			// repository returned, possibly nothing.
			FormPrintTemplatePo formPrintTemplate = formPrintTemplateRepository.get(formPrintTemplateId);
			result.setData(formPrintTemplate);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}


	
	@ApiOperation(value = "保存表单打印模版信息", notes = "保存表单打印模版信息",hidden = true,extensions={@Extension(properties={@ExtensionProperty(name="submitCtrl",value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> save(
			@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = false) @RequestParam(name = "formPrintTemplateId", required = false) String formPrintTemplateId,
			@ApiParam(name = "data", value = "业务数据模版信息", required = true) @RequestParam(name = "data",required = true) String data,
			@ApiParam(name = "formKey", value = "表单key", required = true) @RequestParam(name = "formKey",required = true) String formKey) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.save()--->formPrintTemplateId={}, data={}, formKey={}",formPrintTemplateId, data, formKey);
			// The optional id goes to the repository even when absent. Any lookup that finds
			// nothing falls through to creating a new template below.
			FormPrintTemplatePo po = formPrintTemplateRepository.get(formPrintTemplateId);
			if(BeanUtils.isEmpty(po))
			{
				// formKey is set only on a new template; an existing template keeps its stored
				// form key whatever the request sends.
				po = new FormPrintTemplatePo();
				po.setFormKey(formKey);
			}
			Map<String, Object> jsonObject = JacksonUtil.toMap(data);
			// Content is stored as the raw string under "content"; saveVo instead serializes that
			// value to JSON. For example, data {"name":"A","content":"<p/>"} stores <p/> here.
			po.setContent(MapUtil.getString(jsonObject,"content"));
			// A missing "name" falls back to the default template name.
			po.setName(MapUtil.getString(jsonObject,"name","未命名模版"));
			formPrintTemplate.save(po);
			// The id is read after save, so the caller receives whatever id the template has once
			// save has run.
			result.addVariable("id", po.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "保存表单打印模版信息", notes = "保存表单打印模版信息",extensions={@Extension(properties={@ExtensionProperty(name="submitCtrl",value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> saveVo(
	    @ApiParam(name = "formPrintTemplateRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplateRequestVo formPrintTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug(
					"com.lc.ibps.form.provider.FormPrintTemplateProvider.save()--->formPrintTemplateId=" + formPrintTemplateRequestVo.getFormPrintTemplateId() + 
					", data=" + formPrintTemplateRequestVo.getData() + ", formKey=" + formPrintTemplateRequestVo.getFormKey());
			String formPrintTemplateId = formPrintTemplateRequestVo.getFormPrintTemplateId();
			FormPrintTemplatePo po = null;
			// A blank id skips the lookup entirely, so po stays null and a new template is built.
			if (BeanUtils.isNotEmpty(formPrintTemplateId)) {
				po = formPrintTemplateRepository.get(formPrintTemplateId);
			}
			if(BeanUtils.isEmpty(po))
			{
				po = new FormPrintTemplatePo();
				po.setFormKey(formPrintTemplateRequestVo.getFormKey());
			}
			Map<String, Object> jsonObject = JacksonUtil.toMap(formPrintTemplateRequestVo.getData());
			// The "content" value is re-serialized to JSON, so an object such as
			// {"content":{"a":1}} is stored as the text {"a":1}, and a plain string is stored with
			// JSON quotes.
			po.setContent(JacksonUtil.toJsonString(MapUtil.get(jsonObject,"content")));
			po.setName(MapUtil.getString(jsonObject,"name","未命名模版"));
			// A blank key keeps the stored key, or a new template gets a fresh unique id, so every
			// template has a key. pdf uses that key to find the main version.
			po.setKey(StringUtil.isNotBlank(formPrintTemplateRequestVo.getKey())?formPrintTemplateRequestVo.getKey():StringUtil.isNotBlank(po.getKey())?po.getKey():UniqueIdUtil.getId());
			// A blank isMain leaves the flag already on the template, or its default for a new
			// one, untouched.
			if(StringUtil.isNotBlank(formPrintTemplateRequestVo.getIsMain()))
			{
				po.setIsMain(formPrintTemplateRequestVo.getIsMain());
			}
			// Null or 0 both mean no version was sent, so the existing version is kept. A nonzero
			// value, such as 2, overwrites it.
			if(null != formPrintTemplateRequestVo.getVersion() && 0 != formPrintTemplateRequestVo.getVersion())
			{
				po.setVersion(formPrintTemplateRequestVo.getVersion());
			}
			formPrintTemplate.save(po);
			result.addVariable("id", po.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveVo"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "pdf 打印输入输出文件", notes = "pdf 打印输入输出文件")
	@Override
	public void pdf(@ApiParam(name = "formPrintTemplatePdfRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplatePdfRequestVo vo) {
		// Filled only on failure or a missing template. The finally block writes it as JSON only
		// when no PDF exporter was created.
		APIResult<Void> result = new APIResult<Void>();
		PdfExporter pdfExporter = null;
		OutputStream os = null;
		String formPrintTemplateId = vo.getFormPrintTemplateId();
		String formData = vo.getFormData();
		String pk = vo.getPk();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf()--->formPrintTemplateId={}, formData={}, pk={}",formPrintTemplateId ,formData, pk);
			FormPrintTemplatePo formPrintTemplatePo = formPrintTemplateRepository.get(formPrintTemplateId);
			// A missing template returns early with a message, which is written as the response.
			if (BeanUtils.isEmpty(formPrintTemplatePo)) {
				 result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf"));
				return;
			}
			// Printing always uses the main version that shares the requested template's key and
			// form key. The requested template is used only when no main version is found.
			FormPrintTemplatePo mainVersionPo = formPrintTemplateRepository.getMainByKeyFormKey(formPrintTemplatePo.getKey(), formPrintTemplatePo.getFormKey());
			if(BeanUtils.isNotEmpty(mainVersionPo))
			{
				formPrintTemplatePo = mainVersionPo;
			}
			String formKey = formPrintTemplatePo.getFormKey();
			Map<String, Object> data = new HashMap<String, Object>();
			// Without a form key, the template is rendered against an empty data map.
			if (BeanUtils.isNotEmpty(formKey)) {
				data = getData(formKey,pk,formData);
			}
			os = getResponse().getOutputStream();
			getResponse().setContentType("application/pdf");
			// preview writes the PDF into os and returns the exporter, whose document must then be
			// closed in finally before os is flushed.
			pdfExporter = formPrintTemplateRepository.preview(formPrintTemplatePo, data, os);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		} finally {
			// The document is closed before the stream so the exporter finishes writing into os
			// while it is still open. Without a PDF the result is written as JSON instead. Errors
			// while writing, flushing or closing are only logged, because the response may already
			// be committed.
			if (pdfExporter != null) {
				pdfExporter.closeDocument();
			}
			try {
				// If the response is not yet committed, resetBuffer drops any partly buffered PDF
				// bytes so the JSON body is not mixed with them. A committed response gets no
				// error body.
				if (pdfExporter == null && !getResponse().isCommitted()) {
					getResponse().resetBuffer();
					getResponse().setContentType("application/json;charset=UTF-8");
					os = getResponse().getOutputStream();
					os.write(JacksonUtil.toJsonString(result).getBytes(StandardCharsets.UTF_8));
				}
				if (os != null) {
					os.flush();
					os.close();
					os = null;
					getResponse().flushBuffer();
				}
			} catch (Exception ex) {
				logger.error("/form/print/template/pdf", ex);
			}
		}
	}
	
	@ApiOperation(value = "pdf 打印输入", notes = "pdf 打印输入")
	@Override
	public APIResult<Void> getPdf(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true)String formPrintTemplateId,
			@ApiParam(name = "formData", value = "业务数据模版信息" ) @RequestParam(name = "formData")String formData,
			@ApiParam(name = "pk", value = "业务主键") @RequestParam(name = "pk")String pk) {
		APIResult<Void> result = new APIResult<Void>();
		PdfExporter pdfExporter = null;
		OutputStream os = null;
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf()--->formPrintTemplateId={}, formData={}, pk={}",formPrintTemplateId ,formData, pk);
			FormPrintTemplatePo formPrintTemplatePo = formPrintTemplateRepository.get(formPrintTemplateId);
			// A missing template returns the message-bearing result. The finally block then does
			// nothing because neither exporter nor stream exists.
			if (BeanUtils.isEmpty(formPrintTemplatePo)) {
				 result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.getPdf"));
				return result;
			}
			String formKey = formPrintTemplatePo.getFormKey();
			Map<String, Object> data = new HashMap<String, Object>();
			if (BeanUtils.isNotEmpty(formKey)) {
				data = getData(formKey,pk,formData);
			}
			os = getResponse().getOutputStream();
			getResponse().setContentType("application/pdf");
			pdfExporter = formPrintTemplateRepository.preview(formPrintTemplatePo, data, os);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		} finally {
			if (pdfExporter != null) {
				pdfExporter.closeDocument();
			}
			try {
				// The stream is flushed and closed only if it was actually obtained, so a failure
				// before rendering leaves the response untouched.
				if (os != null) {
					os.flush();
					os.close();
					os = null;
					getResponse().flushBuffer();
				}
			} catch (Exception ex) {
				logger.error("/form/print/template/pdf", ex);
			}
		}
		return result;
	}
	
	
	@ApiOperation(value = "表单打印模版范围", notes = "表单打印模版范围")
	@Override
	public APIResult<String> range(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true)String formPrintTemplateId) {
		APIResult<String> result = new APIResult<String>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.range()--->formPrintTemplateId={}",formPrintTemplateId);
			// Builds one comma-separated string from all range rows of the template. For ranges
			// "u1" and "u2", the buffer becomes "u1,u2," and the trailing separator is cut off to
			// give "u1,u2".
			List<FormPrintRangePo> list = formPrintRangeRepository.findByTemplateId(formPrintTemplateId);
			StringBuffer sb = new StringBuffer();
			String appendToken = ",";
			String range = "";
			// With no rows, the result data is the empty string rather than null.
			if ((BeanUtils.isNotEmpty(list)))
			{
				for (FormPrintRangePo formPrintRangePo : list)
				{
					sb.append(formPrintRangePo.getRange()).append(appendToken);
				}
				range = sb.substring(0, sb.length() - appendToken.length());
			}
			result.setData(range);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	
	@ApiOperation(value = "保存表单模版使用范围信息", notes = "保存表单模版使用范围信息",extensions={@Extension(properties={@ExtensionProperty(name="submitCtrl",value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> saveRange(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true)String formPrintTemplateId,
			@ApiParam(name = "range", value = "范围", required = true) @RequestParam(name = "range", required = true)String range) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveRange()--->formPrintTemplateId={}， range={}",formPrintTemplateId, range);
			// The range string is passed to the domain bean as received, so any splitting or
			// replacing of earlier rows happens there.
			formPrintRange.save(formPrintTemplateId, range);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveRange"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "删除表单打印模版记录", notes = "删除表单打印模版记录",extensions={@Extension(properties={@ExtensionProperty(name = "submitCtrl",value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "formPrintTemplateIds", value = "表单打印模版id数组", required = true) @RequestParam(name = "formPrintTemplateIds", required = true) String[] formPrintTemplateIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.remove()--->formPrintTemplateIds={}",BeanUtils.isNotEmpty(formPrintTemplateIds)?Arrays.toString(formPrintTemplateIds):"");
			// Ids are deleted one at a time, and the first exception stops the loop and is
			// reported as the form error.
			for (String formPrintTemplateId : formPrintTemplateIds) {
				formPrintTemplate.deleteByTemplateId(formPrintTemplateId);
			}
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	
	// Builds the field values used to fill a printed template, returning an empty map whenever the
	// form definition or its business object cannot be found.
	private Map<String, Object> getData(String formKey, String pk, String formData) throws Exception {
		FormDefPo formDefPo = formDefRepository.getMainByFormKey(formKey, true);
		// A form with no main definition, or one not bound to a business object, prints with no
		// data.
		if (BeanUtils.isEmpty(formDefPo) || BeanUtils.isEmpty(formDefPo.getFormBo())) {
			return new HashMap<String, Object>();
		}
		BoDefPo boDefPo = boDefRepository.get(formDefPo.getFormBo()
				.getBoId());
		if (BeanUtils.isEmpty(boDefPo)) {
			return new HashMap<String, Object>();
		}
		DataObjectModel dataObject = null;
		String code = boDefPo.getCode();
		// Stored records are always loaded with the "table" save type and the business object's
		// current code and version.
		String saveType = "table";
		Integer version = boDefPo.getVersion();
		// With a primary key, the stored record is loaded. Submitted formData is merged into it,
		// or used to create it if none exists, and formData is then replaced by the record's JSON,
		// or by null when there is no record. Without a key, formData is used as given.
		if (BeanUtils.isNotEmpty(pk)) {
			dataObject = boInstanceService.getDataObject(saveType, pk, code, version);
			if (BeanUtils.isNotEmpty(formData)) { // 存在业务数据，
				if (BeanUtils.isEmpty(dataObject)) {
					dataObject = boInstanceService.createDataObject(code, version, formData);
				} else {
					boInstanceService.mergerDataObject(dataObject, formData);
				}
			}
			formData = BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null;
		}

		// Maps the final JSON onto the form definition's fields to give the data the exporter
		// fills in.
		return JacksonFormDefDataBuilder.getFormData(formData, formDefPo, false);
	}

	/**
	 * 复制表单打印模板信息
	 * 
	 */
	@ApiOperation(value = "复制表单打印模版信息", notes = "复制表单打印模版信息", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> copy(
			@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId,
			@ApiParam(name = "formPrintTemplateName", value = "表单打印模版名称", required = true) @RequestParam(name = "formPrintTemplateName", required = true) String formPrintTemplateName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.copy()--->formPrintTemplateId=" + formPrintTemplateId
					+ ", formPrintTemplateName=" + formPrintTemplateName);
			FormPrintTemplatePo po = null;
			// A blank id or an unknown template returns a result with no id and no message, and
			// this case is not reported as an error.
			if (BeanUtils.isNotEmpty(formPrintTemplateId))
			{
				po = formPrintTemplateRepository.get(formPrintTemplateId);
			}
			if (BeanUtils.isNotEmpty(po)) {
				// The copy gets a fresh unique key, which starts its own version chain at version
				// 1 marked as main, apart from the source template's versions.
				FormPrintTemplatePo newPo = FormPrintTemplatePo.createNewPo(po);
				newPo.setName(formPrintTemplateName);
				newPo.setKey(UniqueIdUtil.getId());
				newPo.setVersion(1);
				newPo.setIsMain("Y");
				formPrintTemplate.save(newPo);
				result.addVariable("id", newPo.getId());
				// Reuses the saveVo success message.
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveVo"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
	
	/**
	 * 发布新版本
	 */
	@ApiOperation(value = "发布新版", notes = "发布新版", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> deploy(
	    @ApiParam(name = "formPrintTemplateRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplateRequestVo formPrintTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug(
					"com.lc.ibps.form.provider.FormPrintTemplateProvider.deploy()--->formPrintTemplateId=" + formPrintTemplateRequestVo.getFormPrintTemplateId() + 
							", data=" + formPrintTemplateRequestVo.getData() + ", formKey=" + formPrintTemplateRequestVo.getFormKey());
			String formPrintTemplateId = formPrintTemplateRequestVo.getFormPrintTemplateId();
			// A blank id and an id with no stored template both raise the same error.
			if (BeanUtils.isEmpty(formPrintTemplateId)) {
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.formPrintTemplateId.ex"));
			}
			FormPrintTemplatePo po = formPrintTemplateRepository.get(formPrintTemplateId);
			if(BeanUtils.isEmpty(po))
			{
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.formPrintTemplateId.ex"));
			}
			// The new version is built from the stored template, with form key, content and name
			// taken from the request. Content is serialized the same way saveVo does it.
			FormPrintTemplatePo newPo = FormPrintTemplatePo.createNewPo(po);
			newPo.setFormKey(formPrintTemplateRequestVo.getFormKey());
			Map<String, Object> jsonObject = JacksonUtil.toMap(formPrintTemplateRequestVo.getData());
			newPo.setContent(JacksonUtil.toJsonString(MapUtil.get(jsonObject,"content")));
			newPo.setName(MapUtil.getString(jsonObject,"name","未命名模版"));
			// The key is required here, unlike in saveVo. A blank key throws only after the
			// content has been parsed.
			String key = formPrintTemplateRequestVo.getKey();
			if (StringUtil.isBlank(key)) {
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.key"));
			}
			newPo.setKey(key);
			// The new template goes through deploy rather than save.
			formPrintTemplate.deploy(newPo);
			result.addVariable("id", newPo.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.deploy"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "设置主版本", notes = "设置主版本", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> setMainVersion(
			@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.setMainVersion()--->formPrintTemplateId={}",formPrintTemplateId);
			// The domain bean decides how the main flag moves between versions. A successful call
			// returns a result with no message.
			formPrintTemplate.setMainVersion(formPrintTemplateId);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
}
