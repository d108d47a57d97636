/*
 * Serves data-template endpoints: template CRUD, running a template's query as list, tree, linkage
 * or dialog data, Excel export, zip export and import of templates, and saving or removing form
 * business data. Most queries load a DataTemplatePo by key or id, turn it into a response-data map
 * with JacksonDataTemplateBuilder, and pass that map with a QueryFilter built from the request to
 * queryForList or getTreeData. Writers of business data build their SQL first, then switch
 * DbContextHolder to the BO's data source and clear it in finally. Excel export always starts from
 * exportDataMap, then streams the workbook, uploads it, or queues it on a Disruptor worker.
 */
package com.lc.ibps.form.provider;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.constants.DataTemplateShowType;
import com.lc.ibps.api.form.constants.DataTemplateType;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.api.form.sql.model.TreeDisplayField;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.DataSqlVo;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategyFactory;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.data.logger.event.DataCommand;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestPage;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.log.persistence.entity.LogPo;
import com.lc.ibps.common.utils.LogUtils;
import com.lc.ibps.components.poi.excel.ExcelExportUtil;
import com.lc.ibps.components.poi.excel.ExcelImportUtil;
import com.lc.ibps.components.poi.excel.entity.ExportParams;
import com.lc.ibps.components.poi.excel.entity.ImportParams;
import com.lc.ibps.components.poi.excel.entity.params.ExcelExportEntity;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.form.api.IDataTemplateMgrService;
import com.lc.ibps.form.api.IDataTemplateService;
import com.lc.ibps.form.data.domain.DataTemplate;
import com.lc.ibps.form.data.helper.DatasetBuilder;
import com.lc.ibps.form.data.helper.JacksonDataTemplateBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.persistence.vo.ResponseDataTemplateVo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.helper.BoDataLogHelper;
import com.lc.ibps.form.tx.service.BoInstanceTxService;
import com.lc.ibps.form.vo.DataTemplateDataRemoveRequestVo;
import com.lc.ibps.form.vo.DataTemplateRequestVo;
import com.lc.ibps.form.vo.DataTemplateTransferVo;
import com.lc.ibps.form.vo.DataTransferVo;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.event.Level;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * One bean implements both IDataTemplateService and IDataTemplateMgrService, so read endpoints and
 * management endpoints share the same repositories and injected helpers. Errors from every
 * endpoint except the two download methods come back as an error APIResult rather than as thrown
 * exceptions.
 */
@Api(tags = { "数据模版管理" }, value = "数据模版管理")
@Service
public class DataTemplateProvider extends GenericProvider implements IDataTemplateService, IDataTemplateMgrService {

	// Central store for template definitions. It also carries mode flags (skip-internal,
	// build-internal, for-update) that callers here set just before a call and remove after it.
	@Resource
	private DataTemplateRepository dataTemplateRepository;

	// Used only by exportDataMap, to load the dataset behind a template. The dataset's type
	// decides how exported values are converted.
	@Resource
	private DatasetRepository datasetRepository;

	// Resolves a form key to its form definition and bound BO in the form-data write endpoints.
	@Resource
	private FormDefRepository formDefRepository;

	// Supplies the BO definition (code, version, pk, data source alias) used to build SQL and
	// logs. Both get and getByDefId are called with the form's BO id.
	@Resource
	private BoDefRepository boDefRepository;

	// Builds and runs the SQL that saves or removes BO rows. It also reads existing data objects
	// for change logs and reports whether update logging is on.
	@Resource
	private DefaultBoInstanceService boInstanceService;
	
	// Used only by saveUploadVo, to turn an uploaded data set into save SQL plus per-row ids and
	// operations.
	@Resource
	private BoInstanceTxService boInstanceTxService;
	
	// @Lazy makes Spring inject a proxy that resolves the DataTemplate bean on first use. This
	// bean performs the domain writes: save, copy, delete by ids, type update and import.
	@Lazy
	@Resource
	private DataTemplate dataTemplate;
	@ApiOperation(value = "数据模版列表(分页条件查询)数据", notes = "数据模版列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<DataTemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<DataTemplatePo>> result = new APIResult<APIPageList<DataTemplatePo>>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");

			QueryFilter queryFilter = getQueryFilter(request);
			// Skip-internal is set for the plain query and cleared in the finally block, whether
			// or not the query throws.
			dataTemplateRepository.setSkipInternal();
			List<DataTemplatePo> dataTemplatePos = dataTemplateRepository.query(queryFilter);
			// showType defaults to view. Only the value list triggers the internal build, which
			// passes the loaded templates to buildInternal between setting and removing its own
			// flag.
			String showType = RequestUtil.getString(request, "showType", "view");
			if("list".equals(showType)){
				dataTemplateRepository.setBuildInternal();
				dataTemplateRepository.buildInternal(dataTemplatePos);
				dataTemplateRepository.removeBuildInternal();
			}
			
			APIPageList<DataTemplatePo> pageList = getAPIPageList(dataTemplatePos);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			dataTemplateRepository.removeSkipInternal();
		}
		return result;
	}

	@ApiOperation(value = "通过数据模版key返回的数据", notes = "通过数据模版key返回的数据")
	@Override
	public APIResult<Object> queryDataByKey(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Object> result = new APIResult<Object>();
		try {
			QueryFilter queryFilter = null;
			// key, dynamicParams and filterConditionKey are read from the flat parameter map. A
			// missing key still reaches getByKey as null.
			Map<String, String> params = request.getParameterMap();
			String key = params.get("key");
			String dynamicParams = params.get("dynamicParams");
			String filterConditionKey = params.get("filterConditionKey");
			DataTemplatePo po = dataTemplateRepository.getByKey(key);
			
			// The built template map serves as the response data, and an empty map ends the call
			// with an error result. dynamic_params is added to the map so the repository query
			// receives the caller's dynamic parameters.
			Map<String, Object> responseData = JacksonDataTemplateBuilder.buildDataTemplateJson(po, true);

			if (BeanUtils.isEmpty(responseData)) {
				throw new RuntimeException("请输入参数！");
			}

			String showType = MapUtil.getString(responseData, "showType");

			responseData.put("dynamic_params", dynamicParams);

			Object data = null;

			// List templates are paged. When the request carries page info, getQueryDataPage may
			// drop paging if the template's need_page is false, and the filter is rebuilt from
			// parameters, sorts and that page. Without page info, the default filter from the
			// request is used.
			if (DataTemplateShowType.LIST.key().equals(showType)) {
				APIRequestPage page = request.getRequestPage();
				if(BeanUtils.isNotEmpty(page)){
					Page pageable = getQueryDataPage(page.getPageNo(),page.getLimit(),responseData);
					queryFilter = getQueryFilter(request.getParameters(), request.getSorts(),pageable);
				}else{
					queryFilter = getQueryFilter(request);
				}
				ResponseDataTemplateVo vo = new ResponseDataTemplateVo(queryFilter, filterConditionKey,	responseData);
				// The repository runs the template's query with the filter and the chosen filter
				// condition key. The rows are then wrapped by getAPIPageList.
				List<?> list = dataTemplateRepository.queryForList(vo);
				data = getAPIPageList(list);
			} else {
				// Any other show type is treated as a tree. The root pid and label from
				// display_columns are returned as the result variables rootPId and rootLabel,
				// beside the tree rows.
				queryFilter = getQueryFilter(request);
				TreeDisplayField displayField = getTreeDisplayField(responseData);
				Map<String, Object> map = new HashMap<>();
				map = this.setRootPid(displayField, queryFilter, map);

				List<?> list = dataTemplateRepository.getTreeData(new ResponseDataTemplateVo(queryFilter, responseData));
				for (String key1 : map.keySet()) {
					result.addVariable(key1, map.get(key1));
				}

				data = getAPIPageList(list);
			}
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}
	
	private Page getQueryDataPage(int page,int pageSize,Map<String, Object> responseData){
		// need_page defaults to true, so templates that never set it are paged. When paging, page
		// and pageSize fall back to 1 and 15 if BeanUtils considers them empty. When need_page is
		// false, null is returned and the caller's filter carries no page.
		boolean isNeedPage = MapUtil.getBoolean(responseData, "need_page", true);
		if(isNeedPage){
			int pageInt = BeanUtils.isNotEmpty(page)?page:1;
			int pageSizeInt = BeanUtils.isNotEmpty(pageSize)?pageSize:15;
			return new DefaultPage(pageInt,pageSizeInt);
		}
		return null;
	}

	@ApiOperation(value = "列表类型返回的数据", notes = "列表类型返回的数据")
	@Override
	public APIResult<APIPageList<?>> queryDataTable(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<?>> result = new APIResult<APIPageList<?>>();
		String step ="DataTemplateProvider.queryDataTable";
		String stepId = UniqueIdUtil.getId();
		// Stop-watch laps are recorded under a fresh id and printed in the finally block, so
		// parsing, the query and page wrapping are timed separately even when one of them fails.
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "JSONObject.fromObject");
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryDataTable()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			Map<String, String> params = request.getParameterMap();
			// response_data is the client-supplied template map, parsed with toMapRecursion.
			// filter_condition_key selects which filter condition the query uses.
			String data = params.get("response_data");
			String conditionKey = params.get("filter_condition_key");
			Map<String, Object> responseData = JacksonUtil.toMapRecursion(data);
			ResponseDataTemplateVo vo = new ResponseDataTemplateVo(queryFilter, conditionKey, responseData);
			Map<String, Object> requestParams = new HashMap<String, Object>();
			// Only non-empty parameters whose key begins with Q^ are forwarded as request params.
			// For example, {Q^name: a, Q^code: empty, other: x} forwards only Q^name. When none
			// qualify, setRequestParams is never called.
			for(Map.Entry<String, String> entry : params.entrySet()){
				if(BeanUtils.isEmpty(entry.getValue())) {
					continue;
				}
				if(entry.getKey() != null && entry.getKey().startsWith("Q^")) {
					requestParams.put(entry.getKey(), entry.getValue());
				}
			}
			if(BeanUtils.isNotEmpty(requestParams)){
				vo.setRequestParams(requestParams);
			}
			
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "dataTemplateRepository.queryForList");
			List<?> list = dataTemplateRepository.queryForList(vo);
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "getAPIPageList");
			APIPageList<?> pageList = getAPIPageList(list);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		return result;
	}

	@ApiOperation(value = "树形类型返回的数据", notes = "树形类型返回的数据")
	@Override
	public APIResult<List<?>> queryTreeData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<List<?>> result = new APIResult<List<?>>();
		Map<String, Object> map = new HashMap<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryTreeData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			Map<String, String> params = request.getParameterMap();
			String data = params.get("response_data");
			List<?> list = null;
			// Rows are fetched only when response_data is present and valid JSON. Otherwise the
			// result data stays null rather than an empty list.
			if (StringUtil.isNotEmpty(data) && JacksonUtil.isJson(data)) {
				Map<String, Object> responseData = JacksonUtil.toMap(data);
				list = dataTemplateRepository.getTreeData(new ResponseDataTemplateVo(queryFilter, responseData));
			}

			result.setData(list);

		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "获取对话框信息", notes = "根据模板key,获取对话框信息")
	@Override
	public APIResult<DataTemplateVo> querySelectorDataByKey(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<DataTemplateVo> result = new APIResult<DataTemplateVo>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.querySelectorDataByKey()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			// handleParams turns the key, type and queryName parameters into filters, and defaults
			// type_ to value-source templates when no type is sent. Only the first matching
			// template is expanded by getCascadeData; no match yields null data.
			handleParams("getSelectorDataByKey", request, queryFilter, DataTemplateType.VALUE_SOURCE.key());
			List<DataTemplatePo> dataTemplatePos = dataTemplateRepository.query(queryFilter);
			DataTemplateVo dataTemplateVo = null;
			if (BeanUtils.isNotEmpty(dataTemplatePos)) {
				dataTemplateVo = dataTemplateRepository.getCascadeData(dataTemplatePos.get(0));
			}
			result.setData(dataTemplateVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "获取对话框信息", notes = "根据模板key,获取对话框信息")
	@Override
	public APIResult<DataTemplateVo> getSelectorDataByKey(@ApiParam(name = "dataTemplateKey", value = "数据模版标识", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
		APIResult<DataTemplateVo> result = new APIResult<DataTemplateVo>();
		try {
			// When getByKey returns nothing, data is left unset and no error state is recorded.
			DataTemplatePo dataTemplatePo = dataTemplateRepository.getByKey(dataTemplateKey);
			if (BeanUtils.isNotEmpty(dataTemplatePo)) {
				DataTemplateVo dataTemplateVo = dataTemplateRepository.getCascadeData(dataTemplatePo);
				result.setData(dataTemplateVo);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "获取对话框信息", notes = "获取所有对话框信息")
	@Override
	public APIResult<List<?>> querySelectorData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<List<?>> result = new APIResult<List<?>>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.querySelectorData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			
			// type defaults to dialog templates. queryName becomes a LIKE on name_ wrapped in % on
			// both sides, so abc matches any name containing abc.
			String type = RequestUtil.getString(request, "type", DataTemplateType.DIALOG.key());
			queryFilter.addFilterWithRealValue("type_", type, type, QueryOP.EQUAL);
			
			String queryName = RequestUtil.getString(request, "queryName");
			if (StringUtil.isNotBlank(queryName)) {
				queryFilter.addFilterWithRealValue("name_", "%" + queryName + "%", queryName, QueryOP.LIKE);
			}
			// Skip-internal is applied only when requested, but it is removed in the finally block
			// in both cases.
			boolean isSkipInternal = RequestUtil.getBoolean(request, "isSkipInternal", false);
			if(isSkipInternal){
				dataTemplateRepository.setSkipInternal();
			}
			List<DataTemplatePo> dataTemplatePos = dataTemplateRepository.query(queryFilter);
			// With cascade=true, the templates are expanded through findCascadeDatas; otherwise
			// the plain template rows are returned.
			boolean cascade = RequestUtil.getBoolean(request, "cascade", false);
			List<?> data = cascade?dataTemplateRepository.findCascadeDatas(dataTemplatePos):dataTemplatePos;
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			dataTemplateRepository.removeSkipInternal();
		}
		return result;
	}

	@ApiOperation(value = "通过数据模板key获取联动的数据", notes = "通过数据模板key获取联动的数据（key）")
	@Override
	public APIResult<Object> queryLinkageData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Object> result = new APIResult<Object>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkageData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);

			// Without a key, no query runs and data is null. With a key, only the first row of the
			// query is returned, so this endpoint yields a single record or null.
			String key = RequestUtil.getString(request, "key");
			String dynamicParams = RequestUtil.getString(request, "dynamicParams");
			List<?> list = null;
			if (StringUtil.isNotEmpty(key)) {
				DataTemplatePo po = dataTemplateRepository.getByKey(key);
				Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
				
				responseData.put("dynamic_params", dynamicParams);
				list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
			}

			Object data = null;

			if (BeanUtils.isNotEmpty(list)) {
				data = list.get(0);
			}

			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}

		return result;
	}



	@ApiOperation(value = "获取关联的数据", notes = "获取关联的数据(key、dynamicParams)")
	@Override
	public APIResult<Map<String, Object>> queryLinkData(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		Map<String, Object> map = new HashMap<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);

			String key = RequestUtil.getString(request, "key");
			String queryKey = RequestUtil.getString(request, "queryKey");
			String queryValue = RequestUtil.getString(request, "queryValue");
			String dynamicParams = RequestUtil.getString(request, "dynamicParams");

			String store = null;
			String selectorType = null;
			// A LIKE filter on the queryKey column is added only when both queryKey and queryValue
			// are given. A queryValue of x becomes %x%.
			if (StringUtil.isNotEmpty(queryValue) && StringUtil.isNotEmpty(queryKey)) {
				queryFilter.addFilterWithRealValue(queryKey, "%" + queryValue + "%", queryValue, QueryOP.LIKE);
			}

			if (StringUtil.isNotEmpty(key)) {
				DataTemplatePo po = dataTemplateRepository.getByKey(key);
				if (BeanUtils.isEmpty(po)) {
					map.put("result", false);
					map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
				} else {
					Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
					// getStoreAndSelectorType looks up how the field named by queryKey is stored
					// and selected. Both values stay null when it returns nothing.
					Map<String, String> mapType = JacksonDataTemplateBuilder.getStoreAndSelectorType(responseData, queryKey);
					if (BeanUtils.isNotEmpty(mapType)) {
						store = mapType.get("store");
						selectorType = mapType.get("selectorType");
					}
					
					responseData.put("dynamic_params", dynamicParams);
					
					// This cast requires queryForList to return a PageList, whose page result
					// supplies totalCount; any other list type raises a ClassCastException, which
					// the catch turns into an error result. An empty list is sent as an empty
					// string under data.
					PageList<?> list = (PageList<?>) dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
					map.put("result", true);
					map.put("data", BeanUtils.isEmpty(list) ? "" : list);
					map.put("totalCount", list.getPageResult().getTotalCount());
					map.put("store", store);
					map.put("selectorType", selectorType);
				}
			} else {
				// A missing key, like an unknown template, is reported as result=false with a
				// message inside a successful APIResult, not as an error state.
				map.put("result", false);
				map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
			}

			result.setData(map);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "设置自定义对话框", notes = "设置自定义对话框")
	@Override
	public APIResult<String> customDialog(@ApiParam(name = "dataTemplateKey", value = "模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
		APIResult<String> result = new APIResult<String>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.customDialog()--->dataTemplateKey={}", dataTemplateKey);
			// The template is fetched by key and handed straight to buildTemplateData, whose
			// string output becomes the result data.
			DataTemplatePo po = dataTemplateRepository.getByKey(dataTemplateKey);
			String data = JacksonDataTemplateBuilder.buildTemplateData(po);
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "获取联动的数据", notes = "获取联动的数据")
	@Override
	public APIResult<List<?>> queryLinkDataByKey(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<List<?>> result = new APIResult<List<?>>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkDataByKey()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			String key = RequestUtil.getString(request, "key");
			String dynamicParams = RequestUtil.getString(request, "dynamicParams");
			String queryKey = RequestUtil.getString(request, "dataKey");
			List<?> list = null;

			// store starts as id and is overwritten only when getStoreAndSelectorType returns a
			// mapping for the dataKey parameter. selectorType otherwise stays null.
			String store = "id";
			String selectorType = null;
			if (StringUtil.isNotEmpty(key)) {
				DataTemplatePo po = dataTemplateRepository.getByKey(key);
				if (BeanUtils.isEmpty(po)) {
					// An unknown template and a missing key both return early with only a message.
					// No data or variables are set, and the result keeps the state of a new
					// APIResult.
					result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
					return result;
				}
				Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
				Map<String, String> mapType = JacksonDataTemplateBuilder.getStoreAndSelectorType(responseData, queryKey);
				if (BeanUtils.isNotEmpty(mapType)) {
					store = mapType.get("store");
					selectorType = mapType.get("selectorType");
				}
				
				responseData.put("dynamic_params", dynamicParams);
				list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
			} else {
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
				return result;
			}

			// store and selectorType are returned as result variables, separate from the row list
			// in data.
			result.addVariable("store", store);
			result.addVariable("selectorType", selectorType);
			result.setData(list);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}

		return result;
	}

	@ApiOperation(value = "获取关联的数据,通过id", notes = "获取关联的数据,通过id")
	@Override
	public APIResult<Map<String, Object>> queryDataById(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		Map<String, Object> map = new HashMap<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryDataById()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			QueryFilter queryFilter = getQueryFilter(request);
			String key = RequestUtil.getString(request, "key");
			String id = RequestUtil.getString(request, "id");
			String dynamicParams = RequestUtil.getString(request, "dynamicParams");
			// Delegates to transferDataById. It fills the map with result, data, title, key and
			// id, or with result=false and a message.
			transferDataById(request, map, queryFilter, key, id, dynamicParams);
			result.setData(map);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	private void transferDataById(APIRequest request, Map<String, Object> map, QueryFilter queryFilter, String key,
			String id, String dynamicParams) {
		if (StringUtil.isNotEmpty(key)) {
			// The for-update flag is set only around getByKey and removed right after, so the
			// later repository calls in this method run without it.
			dataTemplateRepository.setForUpdate();
			DataTemplatePo po = dataTemplateRepository.getByKey(key);
			dataTemplateRepository.removeForUpdate();
			if (BeanUtils.isEmpty(po)) {
				map.put("result", false);
				map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
			} else {
				// Each sub-template's filter conditions are blanked on the loaded template before
				// the response data is built from it. getDataPoMap may then swap in the template
				// bound by a compose-list entry.
				po.getTplList().forEach(tpl->tpl.setFilterConditions(""));
				po = getDataPoMap(po,key);
				Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
				List<?> list = null;
				// Rows are queried only for a non-blank id, filtered by the template's unique
				// column with IN, and then get #title# values for dialog-backed display columns
				// through getDataList. A blank id leaves data as an empty string.
				if(StringUtil.isNotBlank(id)){
					queryFilter.addFilterWithRealValue(po.getUnique(), id, id, QueryOP.IN);
					
					responseData.put("dynamic_params", dynamicParams);
					list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
					list = getDataList(list, request, responseData);
				}

				queryFilter.addFilterWithRealValue(po.getUnique(), id, id, QueryOP.EQUAL);
				map.put("result", true);
				map.put("data", BeanUtils.isEmpty(list) ? "" : list);
				// title comes from getDataTitle2 over the response data, so callers get the
				// template's title field alongside the rows.
				map.put("title", JacksonDataTemplateBuilder.getDataTitle2(responseData));
				map.put("key", key);
				map.put("id", id);
			}
		} else {
			map.put("result", false);
			map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
		}
	}

	@ApiOperation(value = "模版业务数据转换", notes = "模版业务数据转换")
	@Override
	public APIResult<List<DataTransferVo>> transfer(
			@ApiParam(name = "dataTransferVos", value = "模版业务请求集合", required = true) @RequestBody(required = true) List<DataTransferVo> dataTransferVos) {
		APIResult<List<DataTransferVo>> result = new APIResult<>();
		try{
			// Each vo gets its own map, which transferDataById fills through the reference stored
			// on the vo. A synthetic APIRequest holds key, id and dynamicParams, so getQueryFilter
			// and getDataList see them as ordinary parameters.
			if(BeanUtils.isNotEmpty(dataTransferVos)){
				dataTransferVos = DataTransferVo.removeDuplication(dataTransferVos);
				for (DataTransferVo dataTransferVo : dataTransferVos) {
					APIRequest request = new APIRequest();
					request.addParameters("key", dataTransferVo.getKey());
					request.addParameters("id", dataTransferVo.getId());
					request.addParameters("dynamicParams", dataTransferVo.getDynamicParams());
					Map<String, Object> map = new HashMap<>();
					dataTransferVo.setMap(map);
					transferDataById(request, map, getQueryFilter(request), dataTransferVo.getKey(),dataTransferVo.getId(), dataTransferVo.getDynamicParams());
				}
			}
			result.setData(dataTransferVos);
		}catch(Exception e){
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "模版业务数据转换", notes = "模版业务数据转换")
	@Override
	public APIResult<Map<String, Object>> transferObject(
			@ApiParam(name = "dataTransferVos", value = "模版业务请求集合", required = true) @RequestBody(required = true) List<DataTransferVo> dataTransferVos) {
		APIResult<Map<String, Object>> result = new APIResult<>();
		try{
			// Runs the same per-item transfer as transfer, but DataTransferVo.toObject folds the
			// filled list into one map for the response.
			if(BeanUtils.isNotEmpty(dataTransferVos)){
				dataTransferVos = DataTransferVo.removeDuplication(dataTransferVos);
				for (DataTransferVo dataTransferVo : dataTransferVos) {
					APIRequest request = new APIRequest();
					request.addParameters("key", dataTransferVo.getKey());
					request.addParameters("id", dataTransferVo.getId());
					request.addParameters("dynamicParams", dataTransferVo.getDynamicParams());
					Map<String, Object> map = new HashMap<>();
					dataTransferVo.setMap(map);
					transferDataById(request, map, getQueryFilter(request), dataTransferVo.getKey(),dataTransferVo.getId(), dataTransferVo.getDynamicParams());
				}
			}
			result.setData(DataTransferVo.toObject(dataTransferVos));
		}catch(Exception e){
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> transferByIds(@ApiParam(name = "dataTemplateTransferVo", value = "数据模版集合", required = true) @RequestBody(required = true) DataTemplateTransferVo dataTemplateTransferVo) {
		APIResult<Map<String, Object>> result = new APIResult<>();
		try{
			// The template is resolved once, following any compose-list binding through
			// getDataPoMap. filter_conditions is then removed from its response data before the
			// per-id queries.
			String templateKey = dataTemplateTransferVo.getTemplateKey();
			String pkKey = dataTemplateTransferVo.getPkKey();
			List<String> ids = dataTemplateTransferVo.getIds();
			DataTemplatePo po = dataTemplateRepository.getByKey(templateKey);
			po = getDataPoMap(po, templateKey);
			Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
			responseData.remove("filter_conditions");
			Map<String,Object> map = new HashMap<String, Object>();
			if(BeanUtils.isNotEmpty(ids)){
				// Each id gets a fresh request and a filter on pkKey, or on the template's unique
				// column when pkKey is empty, and then one query. For ids [7, 9], the result is
				// {7: first row or null, 9: first row or null}.
				for(String id : ids){
					APIRequest request = new APIRequest();
					QueryFilter queryFilter = getQueryFilter(request);
					queryFilter.addFilterWithRealValue(BeanUtils.isNotEmpty(pkKey)?pkKey:po.getUnique(), id, id, QueryOP.EQUAL);
					List<?> list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
					map.put(id, BeanUtils.isNotEmpty(list)?list.get(0):null);
				}
			}
			result.setData(map);
		}catch(Exception e){
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}
	
	private DataTemplatePo getDataPoMap(DataTemplatePo po, String key) {
		// The template is serialized by buildData and read back as a map so its templates array
		// can be inspected. A missing array defaults to an empty list.
		String poDataTemp =	JacksonDataTemplateBuilder.buildData(po);
		Map<String, Object> poJsonTemp = JacksonUtil.toMap(poDataTemp);

		List<Map<String, Object>> poArrTemp = MapUtil.get(poJsonTemp, "templates", List.class, new ArrayList<>());
		Map<String, Object> jobTemp = null;
		String type = null;
		// Every composeList entry replaces po with the template named in its
		// attrs.bind_template_key, so with several entries the last one wins. With none, the
		// original po is returned unchanged. Reassigning key affects only this local variable.
		for (int i = 0; i < poArrTemp.size(); i++) {
			jobTemp = poArrTemp.get(i);
			type = MapUtil.getString(jobTemp, "template_type", "");
			if ("composeList".equals(type)) {
				Map<String, Object> poJsonTempAttrs = (Map<String, Object>) jobTemp.get("attrs");
				key = MapUtil.get(poJsonTempAttrs, "bind_template_key");
				po = dataTemplateRepository.getByKey(key);
			}
		}
		return po;
	}

	@ApiOperation(value = "查询", notes = "根据传入id查询，并返回数据模版信息")
	@Override
	public APIResult<DataTemplatePo> get(@ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId) {
		APIResult<DataTemplatePo> result = new APIResult<DataTemplatePo>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.get()--->dataTemplateId={}", dataTemplateId);
			// Returns the persisted template by id, without the buildData step that getById
			// applies.
			DataTemplatePo dataTemplatePo = dataTemplateRepository.get(dataTemplateId);
			result.setData(dataTemplatePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "根据key查询", notes = "根据传入key查询，并返回数据模版信息")
	@Override
	public APIResult<String> getByKey(@ApiParam(name = "dataTemplateKey", value = "数据模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
		APIResult<String> result = new APIResult<String>();
		String step ="DataTemplateProvider.getByKey";
		String stepId = UniqueIdUtil.getId();
		// The stop watch times the lookup and the build as separate laps and is printed in
		// finally, even when the lookup fails.
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "dataTemplateRepository.getByKey");
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getByKey()--->dataTemplateKey={}", dataTemplateKey);
			
			DataTemplatePo po = dataTemplateRepository.getByKey(dataTemplateKey);
			// An unknown key raises BaseException, which the catch turns into an error result with
			// the template error state.
			if (BeanUtils.isEmpty(po)) {
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.getByKey.ex.key", dataTemplateKey));
			}
			String currentUserId = ContextUtil.getCurrentUserId();

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "DataTemplateBuilder.buildData");
			// buildData receives the current user and true for both flags, the same arguments
			// getBuildDataByKey passes when isRightsFilter and isFilterForm are true. Its output
			// is serialized to a JSON string.
			String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(po, currentUserId,true,true));
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		return result;
	}

	@ApiOperation(value = "根据Id、是否过滤查询", notes = "根据传入id并返回数据模版信息")
	@Override
	public APIResult<String> getById(@ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId) {
		APIResult<String> result = new APIResult<String>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getByKey()--->dataTemplateId={}", dataTemplateId);

			// Builds the same way as getByKey, but the template is looked up by id through
			// getById.
			DataTemplatePo po = dataTemplateRepository.getById(dataTemplateId);
			String currentUserId = ContextUtil.getCurrentUserId();

			String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(po, currentUserId, true, true));
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "根据Id、是否过滤查询", notes = "根据传入id、是否过滤查询，并返回数据模版信息")
	@Override
	public APIResult<String> getBuildDataById(
			@ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId,
			@ApiParam(name = "isRightsFilter", value = "是否过滤条件", required = false) @RequestParam(name = "isRightsFilter", required = false, defaultValue = "false") boolean isRightsFilter,
			@ApiParam(name = "isFilterForm", value = "是否过滤表单", required = false) @RequestParam(name = "isFilterForm", required = false, defaultValue = "false") boolean isFilterForm) {
		APIResult<String> result = new APIResult<String>();
		String localId = UniqueIdUtil.getId();
		String step = "---stop watch--->";
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getBuildDataById()--->dataTemplateId={}, isRightsFilter={}, isFilterForm={}", dataTemplateId, isRightsFilter, isFilterForm);
			StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "dataTemplateRepository.getById");
			// Both flags default to false when omitted and are passed unchanged to buildData
			// together with the current user.
			DataTemplatePo dataTemplatePo = dataTemplateRepository.getById(dataTemplateId);
			StopWatchUtil.stopAndStartNewLocal(localId, step, "ContextUtil.getCurrentUserId()");
			String currentUserId = ContextUtil.getCurrentUserId();
			String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(dataTemplatePo, currentUserId, isRightsFilter, isFilterForm));
			StopWatchUtil.stopAndStartNewLocal(localId, step, "DataTemplateBuilder.buildData()");
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			StopWatchUtil.stopAndPrintLocal(localId, step);
		}
		return result;
	}

	@ApiOperation(value = "根据key、是否过滤查询", notes = "根据key、是否过滤查询，并返回数据模版信息")
	@Override
	public APIResult<String> getBuildDataByKey(@ApiParam(name = "dataTemplateKey", value = "模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey,
			@ApiParam(name = "isRightsFilter", value = "是否过滤条件", required = false) @RequestParam(name = "isRightsFilter", required = false, defaultValue = "false") boolean isRightsFilter,
			@ApiParam(name = "isFilterForm", value = "是否过滤表单", required = false) @RequestParam(name = "isFilterForm", required = false, defaultValue = "false") boolean isFilterForm) {
		APIResult<String> result = new APIResult<String>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getBuildDataByKey()--->dataTemplateKey={}, isRightsFilter={}, isFilterForm={}", dataTemplateKey, isRightsFilter, isFilterForm);
			
			// Does the same as getBuildDataById except for the lookup: a key that matches nothing
			// raises BaseException and becomes an error result.
			DataTemplatePo dataTemplatePo = dataTemplateRepository.getByKey(dataTemplateKey);
			if (BeanUtils.isEmpty(dataTemplatePo)) {
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.getBuildDataByKey.error.dataTemplatePo"));
			}
			String currentUserId = ContextUtil.getCurrentUserId();

			String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(dataTemplatePo, currentUserId, isRightsFilter, isFilterForm));
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取数据模版信息(批量)", notes = "根据key获取数据模版信息(批量)")
	@Override
	public APIResult<Map<String, Object>> getTemplateData(@ApiParam(name = "dataTemplateKeys", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateKeys", required = true) String dataTemplateKeys) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getTemplateData()--->dataTemplateKeys={}", dataTemplateKeys);
		try {
			// dataTemplateKeys is a JSON object mapping caller-chosen names to template keys. Each
			// template is built for the current user with both flags true and stored as a JSON
			// string under its name, so {a: k1} yields {result: true, data: {a: built JSON of
			// k1}}.
			Map<String, Object> jsonObject = JacksonUtil.toMap(dataTemplateKeys);
			Iterator iterator = jsonObject.keySet().iterator();
			Map<String, Object> data = new HashMap<>();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String templateKey = MapUtil.getString(jsonObject, key);
				DataTemplatePo po = dataTemplateRepository.getByKey(templateKey);
				String currentUserId = ContextUtil.getCurrentUserId();

				String d = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(po, currentUserId, true, true));
				data.put(key, d);
			}
			Map<String, Object> map = new HashMap<>();
			map.put("result", true);
			map.put("data", data);
			result.setData(map);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "判断模版key是否存在", notes = "判断模版key是否存在")
	@Override
	public APIResult<Boolean> isKeyExists(@ApiParam(name = "dataTemplateId", value = "数据模版id", required = false) @RequestParam(name = "dataTemplateId", required = false) String dataTemplateId, @ApiParam(name = "dataTemplateKey", value = "数据模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.isKeyExists()--->dataTemplateId={}, dataTemplateKey={}", dataTemplateId, dataTemplateKey);

			// The key and the optional id are both passed to the repository check, and its answer
			// is returned as data.
			boolean isExists = dataTemplateRepository.isKeyExists(dataTemplateKey, dataTemplateId);
			result.setData(isExists);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "保存数据模版信息", notes = "保存数据模版信息", hidden = true,extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<String> save(@ApiParam(name = "data", value = "数据模板json数据", required = true) @RequestParam(name = "data", required = true) String data) {
		APIResult<String> result = new APIResult<String>();
		String message = null;
		int resultMessage = 0;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.save()--->data={}", data);

			// build turns the JSON string into a template object. Its key and id are then checked
			// together before saving.
			DataTemplatePo dataTemplatePo = JacksonDataTemplateBuilder.build(data);

			boolean isExists = dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), dataTemplatePo.getId());
			// A duplicate key is not an error here: data becomes 0 with the exists message. On
			// success, data is 1, the message is the save text, and the saved id is added as the
			// variable id.
			if (isExists) {
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.isExists", dataTemplatePo.getKey());
			} else {
				dataTemplate.save(dataTemplatePo);
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.save");
				result.addVariable("id", dataTemplatePo.getId());
				resultMessage = 1;
			}
			result.setData(String.valueOf(resultMessage));
			result.setMessage(message);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "保存数据模版信息", notes = "保存数据模版信息",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<String> saveVo(@ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求对象", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
		APIResult<String> result = new APIResult<String>();
		String message = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveVo()--->data=" + dataTemplateRequestVo.getData());
			
			DataTemplatePo dataTemplatePo = JacksonDataTemplateBuilder.build(dataTemplateRequestVo.getData());

			boolean isExists = dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), dataTemplatePo.getId());
			// Unlike save, a duplicate key is thrown as BaseException, so the caller sees an error
			// result instead of a 0 flag.
			if (isExists) {
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.isExists", dataTemplatePo.getKey());
				throw new BaseException(message);
			} else {
				dataTemplate.save(dataTemplatePo);
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.save");
				result.addVariable("id", dataTemplatePo.getId());
				result.setMessage(message);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "删除(批量)数据模版", notes = "删除数据模版",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<Void> remove(@ApiParam(name = "dataTemplateIds", value = "数据模板id数组", required = true) @RequestParam(name = "dataTemplateIds", required = true) String[] dataTemplateIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.remove()--->dataTemplateIds={}", Arrays.toString(dataTemplateIds));

			// All given ids are deleted through the lazy DataTemplate bean in a single call.
			dataTemplate.deleteByIds(dataTemplateIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "导出数据", notes = "导出数据")
	@Override
	public void exportData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		ByteArrayOutputStream bos = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.exportData()--->params={}", BeanUtils.isNotEmpty(request.getParameters().toString()) ? request.getParameters().toString() : "");

			Map<String, Object> resultMap = exportDataMap(request);

			// exportDataMap supplies the export params, the permitted column entities and the row
			// maps. The extension follows the workbook class: .xls for HSSFWorkbook and .xlsx
			// otherwise.
			Workbook workbook = ExcelExportUtil.exportExcel((ExportParams) resultMap.get("params"), (List<ExcelExportEntity>) resultMap.get("entityList"),(Collection<?>)resultMap.get("mapList"));
			String fileName = "dataTemplate_" + resultMap.get("fileName") + (workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx");
			bos = new ByteArrayOutputStream();
			workbook.write(bos);
			byte[] barray = bos.toByteArray();
			// The bytes are written to the HTTP response as a download. Failures are only logged.
			com.lc.ibps.base.web.util.RequestUtil.downLoadFileByByte(getRequest(), getResponse(), barray, fileName);
		} catch (Exception e) {
			logger.error("/data/template/exportData", e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@ApiOperation(value = "导出数据", notes = "导出数据")
	@Override
	public APIResult<Map<String, String>> exportDataNew(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Map<String, String>> result = new APIResult<>();
		try{
			// The async property defaults to false. With async=true and an active Disruptor, the
			// export is queued. With async=true and no Disruptor, it falls back to a synchronous
			// export and resets the async variable to false. With async=false, it exports
			// synchronously.
			boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
			result.addVariable("async", async);
			if(async){//走异步服务,使用队列
				if(DisruptorEngine.isDisruptorInvoke()){
					DisruptorModel<ExecutionVo> model = new DisruptorModel<ExecutionVo>();
					DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
					if(disruptorEngine==null){
						logger.warn("DisruptorEngine is null.");
						throw new BaseException("DisruptorEngine is null.");
					}
					// The worker runs exportDataMap on the captured request, uploads the workbook,
					// and pushes the attachment to the requesting user over the socket channel. It
					// first restores the caller's access token and, when one was captured, the
					// data source alias.
					Function<ExecutionVo, Void> execution = (ExecutionVo vo)->{
						if(BeanUtils.isEmpty(vo)){
							return null;
						}
						String dataFileName = "";
						try{
							ContextUtil.setCurrentAccessToken(vo.getToken());
							//如果传递了数据源别名，那么就进行设置
							if(StringUtil.isNotBlank(vo.getDsAlias())){
								DbContextHolder.setDataSource(vo.getDsAlias(), DbUtil.getCurDBtype());
							}
							Map<String, Object> resultMap = exportDataMap(request);
							dataFileName = resultMap.get("fileName").toString();
							AttachmentPo attachmentPo = exportSync(request, resultMap);
							SocketMessageUtil.pushSomebodyFiles(vo.getCuser(), attachmentPo.getMd5(), attachmentPo.getFileName(), vo.getCuser(), attachmentPo.getFilePath(),attachmentPo.getId(), attachmentPo.getStoreType(), attachmentPo.getExt());
						}catch(Exception e){
							// On failure, the user receives a text socket message from sender -1
							// naming the file and the cause. The file name is empty if
							// exportDataMap itself failed.
							logger.error("生成数据失败:{}",e.getMessage(),e);
							//如果生成失败了，需要进行信息提示
							String type = "text";
							String toUserId = vo.getCuser();
							String fromUserId = "-1";
							String body = "生成数据模版数据【"+dataFileName+"】生成失败，"+ExceptionUtil.analysisCause(e);
							SocketMessageUtil.createPushSocketMessageVo(toUserId, fromUserId, type, body ,null);
						}finally {
							// Token context and data source are cleared after every run, success
							// or failure, so the next event starts without them.
							ContextUtil.cleanAll();
							DbContextHolder.clearDataSource();
						}
						return null;
					};
					// The token, data source alias and user id are captured here, on the calling
					// thread, so the worker can restore them later.
					ExecutionVo vo = new ExecutionVo(request,ContextUtil.getCurrentAccessToken());
					// The real data source alias is resolved from the current tenant and provider
					// id. It is set on the vo only when non-blank, and the worker switches to it
					// only in that case.
					String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
					if(StringUtil.isNotBlank(dsAlias)){
						vo.setDsAlias(dsAlias);
					}
					vo.setCuser(ContextUtil.getCurrentUserId());
					// The MDC map is copied into the model, so the worker's logging can carry the
					// caller's context.
					model.setContext(LogUtil.getMDC());
					model.setExecution(execution);
					model.setExecutionInput(vo);
					disruptorEngine.publishEvent(model);
					result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.export.data.async"));
				}else{//不走异步服务、同步下载
					result.addVariable("async", false);
					Map<String, Object> resultMap = exportDataMap(request);
					AttachmentPo po = exportSync(request, resultMap);
					Map<String, String> rsMap = new HashMap<>();
					rsMap.put("attachmentId", po.getId());
					rsMap.put("fileName",  po.getFileName() + "." + po.getExt());
					result.setData(rsMap);
					result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.export.data"));
				}
			}else{
				Map<String, Object> resultMap = exportDataMap(request);
				AttachmentPo po = exportSync(request, resultMap);
				Map<String, String> rsMap = new HashMap<>();
				rsMap.put("attachmentId", po.getId());
				rsMap.put("fileName", po.getFileName() + "." + po.getExt());
				result.setData(rsMap);
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.export.data"));	
			}
		}catch(Exception e){
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_CODEGEN_SCHEME.getCode()), e);
		}
		return result;
	}

	// Carries what the async export needs across threads: the original request, the user to notify
	// (cuser), an optional data source alias and the access token. exportDataNew builds it with
	// the two-argument constructor and sets cuser and dsAlias afterwards.
	public static class ExecutionVo{
		private APIRequest request;
		private String cuser;
		private String dsAlias;
		private String token;
		public ExecutionVo() {
			
		}

		public ExecutionVo(APIRequest request,String token) {
			this.request = request;
			this.token = token;
		}

		public ExecutionVo(APIRequest request,String dsAlias,String token) {
			this.request = request;
			this.dsAlias = dsAlias;
			this.token = token;
		}

		public String getCuser() {
			return cuser;
		}

		public void setCuser(String cuser) {
			this.cuser = cuser;
		}

		public String getDsAlias() {
			return dsAlias;
		}

		public void setDsAlias(String dsAlias) {
			this.dsAlias = dsAlias;
		}

		public APIRequest getRequest() {
			return request;
		}

		public void setRequest(APIRequest request) {
			this.request = request;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
		
	}
	
	private AttachmentPo exportSync(APIRequest request,Map<String, Object> resultMap) throws Exception{
		ByteArrayOutputStream bos = null;
		File xlsFile = null;
		try{
			Workbook workbook = ExcelExportUtil.exportExcel((ExportParams) resultMap.get("params"), (List<ExcelExportEntity>) resultMap.get("entityList"),(Collection<?>)resultMap.get("mapList"));
			// The workbook is first written to a file in the application's temp path, because the
			// upload service takes a MultipartFile, which is built from that file.
			String rootRealPath = AppFileUtil.getRealPath("/" + AppFileUtil.TEMP_PATH);
			String fileName = "dataTemplate_" + resultMap.get("fileName") + (workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx");
			String realFilePath = rootRealPath+File.separator+ fileName;
			bos = new ByteArrayOutputStream();
			workbook.write(bos);
			FileUtil.createFile(rootRealPath, fileName);
			FileUtil.writeByte(realFilePath, bos.toByteArray());
			xlsFile = new File(rootRealPath+File.separator+fileName);
			IUploadService uploadService = AppUtil.getBean(IUploadService.class);
			MultipartFile file = AppFileUtil.getMockMultipartFile("file", xlsFile);
			APIResult<AttachmentPo> result = uploadService.uploadFile(file);
			// The local file is deleted whether or not the upload succeeds. A failed upload
			// becomes a BaseException carrying the upload's cause.
			if(!result.isSuccess()){
				FileUtil.deleteDir(xlsFile);
				throw new BaseException(result.getCause());
			}
			FileUtil.deleteDir(xlsFile);//删除本地生成的文件
			// The returned attachment supplies the id, file name, extension and storage details
			// that exportDataNew and the async worker pass on.
			return result.getData();
		}catch(Exception e){
			// Exceptions are rethrown unchanged; the finally block only closes the byte stream.
			throw e;
		}finally{
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@ApiOperation(value = "导出数据模板", notes = "导出数据模板")
	@Override
	public void exportTemplate(@ApiParam(name = "templateIds", value = "数据模板Id集合", required = true) @RequestParam(name = "templateIds", required = true) List<String> templateIds) throws Exception {
		String realFilePath = null;
		String zipFilePath = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.exportTemplate()--->templateIds={}", Arrays.toString(templateIds.toArray(new String[templateIds.size()])));

			// Work happens under a directory named dataTemplate_ plus a fresh unique id, so each
			// call gets its own directory and zip.
			String rootRealPath = AppFileUtil.getRealPath("/" + AppFileUtil.TEMP_PATH);
			String uuid = UniqueIdUtil.getId();
			String fileName = "dataTemplate_" + uuid;

			realFilePath = rootRealPath +File.separator+ fileName;
			// All four export flags are set to true, so none of those sections is left out of the
			// XML.
			Map<String, Boolean> map = new HashMap<>();
			map.put("dataTemplate", true);
			map.put("dataTemplateField", true);
			map.put("dataTemplateTpl", true);
			map.put("dataSet", true);
			
			String strXml = dataTemplateRepository.exportDataTemplate(templateIds,map);
			FileUtil.writeFile(realFilePath +File.separator+ fileName+".xml", strXml);
			// The download path assumes the zip is written beside the directory as fileName plus
			// .zip.
			ZipUtil.zip(realFilePath, true);
			String zipFileName = fileName + ".zip";
			zipFilePath = rootRealPath + File.separator +zipFileName;
			com.lc.ibps.base.web.util.RequestUtil.downLoadFile(getRequest(), getResponse(), zipFilePath, zipFileName);
		} catch (Exception e) {
			logger.error("/data/template/exportTemolate", e);
		}finally{
			// The working directory and the zip are both removed afterwards, even when the export
			// failed, and each only if it exists.
			if(realFilePath!=null){
				File dir = new File(realFilePath);
				if(dir.exists()){
					FileUtil.deleteDir(dir);
				}
			}
			if(zipFilePath!=null){
				File zip = new File(zipFilePath);
				if(zip.exists()){
					FileUtil.deleteFile(zipFilePath);
				}
			}
		}
	}

	@ApiOperation(value = "导入数据模板", notes = "导入数据模板",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<Void> importTemplate(@ApiParam(name = "file", value = "业务对象定义文件", required = true) @RequestParam(name = "file", required = true) MultipartFile file) throws Exception {
		APIResult<Void> result = new APIResult<Void>();
		String unZipFilePath = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.importTemplate()--->file.size={}", BeanUtils.isNotEmpty(file) ? file.getSize() : 0);
			// The upload is unzipped to a temp directory, and DataTemplate imports the templates
			// from there.
			unZipFilePath = AppFileUtil.unZipFile(file);

			dataTemplate.importDataTemplate(unZipFilePath);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.importTemplate"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}finally{
			// Cleanup is best effort. If unzipping failed, unZipFilePath is null, new File(null)
			// throws, and the empty catch absorbs that along with any delete failure.
			try{
				File dir = new File(unZipFilePath);
				if(dir.exists()){
					FileUtil.deleteDir(dir);
				}
			}catch(Exception e){
				
			}
		}
		return result;
	}

	/**
	 * 处理参数
	 * 
	 * @param method
	 * @param request
	 * @param queryFilter
	 * @param type
	 */
	private Boolean handleParams(String method, APIRequest request, QueryFilter queryFilter, String type) {

		// Parameters other than key, type, queryName and cascade are ignored. For [key=k1,
		// queryName=ab], the filter gets key_ = k1, name_ LIKE %ab%, and type_ = the default type,
		// because no type parameter was sent.
		List<APIRequestParameter> parameters = request.getParameters();
		boolean hasType = false;
		boolean cascade = false;
		// With no parameters at all, nothing is added, not even the default type filter, and false
		// is returned.
		if (BeanUtils.isNotEmpty(parameters)) {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider." + method + "()--->params={}", parameters.toString());
			for (APIRequestParameter apiRequestParameter : parameters) {
				String key = apiRequestParameter.getKey();
				String value = apiRequestParameter.getValue();

				if ("key".equals(key)) {
					queryFilter.addFilterWithRealValue("key_", value, value, QueryOP.EQUAL);
					continue;
				}

				if ("type".equals(key)) {
					hasType = true;
					queryFilter.addFilterWithRealValue("type_", value, value, QueryOP.EQUAL);
					continue;
				}

				if ("queryName".equals(key)) {
					queryFilter.addFilterWithRealValue("name_", "%" + value + "%", value, QueryOP.LIKE);
					continue;
				}

				if ("cascade".equals(key)) {
					// Boolean.valueOf returns true only for the string true, ignoring case;
					// anything else, including null, gives false.
					cascade = Boolean.valueOf(value);
					continue;
				}
			}
			if (!hasType) {
				queryFilter.addFilterWithRealValue("type_", type, type, QueryOP.EQUAL);
			}
		}
		return cascade;
	}

	/**
	 * 树形字段展示
	 * 
	 * @param data
	 * @return
	 */
	private TreeDisplayField getTreeDisplayField(Map<String, Object> data) {
		// Only a map-valued display_columns describes a tree. An empty value or a list yields
		// null, which setRootPid treats as having no root.
		Object o = data.get("display_columns");
		TreeDisplayField result = new TreeDisplayField();
		
		if(BeanUtils.isEmpty(o)){
			return null;
		}else if(o instanceof List){
			return null;
		}
		
		// Reads id_key, pid_key, name_key, is_script, root_pid and root_label; missing keys are
		// left to MapUtil's defaults.
		Map<String, Object> column = (Map<String, Object>)o;
		result.setIdKey(MapUtil.getString(column, "id_key"));
		result.setPidKey(MapUtil.getString(column, "pid_key"));
		result.setNameKey(MapUtil.getString(column, "name_key"));
		result.setScript(MapUtil.getBoolean(column, "is_script"));
		result.setRootPid(MapUtil.getString(column, "root_pid"));
		result.setRootLabel(MapUtil.getString(column, "root_label"));
		return result;
	}

	/**
	 * 设置根节点
	 * 
	 * @param displayField
	 * @param queryFilter
	 * @param map
	 * @return
	 */
	private Map<String, Object> setRootPid(TreeDisplayField displayField, QueryFilter queryFilter,
			Map<String, Object> map){
		// rootPId and rootLabel are always written, as empty strings when there is no display
		// field. A display field with an empty root pid returns its own values unchanged.
		String rootPId="";
		String rootLabel="";
		if(BeanUtils.isEmpty(displayField)){
			map.put("rootPId",rootPId);
			map.put("rootLabel",rootLabel);
			return map;
		}
		rootPId = displayField.getRootPid();
		rootLabel = displayField.getRootLabel();
		if (BeanUtils.isEmpty(rootPId)) {
			map.put("rootPId",rootPId);
			map.put("rootLabel",rootLabel);
			return map;
		}
		boolean isScript = displayField.isScript();
		// When is_script is set, root_pid holds Groovy source. It runs with no variables, and the
		// toString of its result becomes the root pid, so a script returning 0 gives the string 0.
		if (isScript) {
			GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
			rootPId = groovyScriptEngine.executeObject(rootPId, null).toString();
		}
		map.put("rootPId",rootPId);
		map.put("rootLabel",rootLabel);
		return map;
	}

	/**
	 * 处理数据-map
	 * 
	 * @param listMap
	 * @param datasetList
	 * @param fields
	 * @param displayColumns
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> handDataMap(List<Map<String, Object>> listMap, List<DatasetTreeVo> datasetList,
			List<Map<String, Object>> fields, List<Map<String, Object>> displayColumns) {

		// Display columns are indexed by name as lightweight field objects carrying field_type and
		// field_options (re-serialized to JSON). getFormFieldByDataset combines them with the
		// fields and the dataset tree to resolve a field definition per column.
		Map<String, DataTemplateFieldPo> displayMaps = null;
		DataTemplateFieldPo field = null;
		// 按名称收集展示字段
		if (displayColumns != null) {
			displayMaps = new HashMap<>();
			for (Map<String, Object> displayMap : displayColumns) {
				String name = MapUtil.getString(displayMap, "name");
				field = new DataTemplateFieldPo();
				field.setName(name);
				field.setFieldType(MapUtil.getString(displayMap, "field_type"));
				field.setFieldOptions(JacksonUtil.toJsonString(displayMap.get("field_options")));
				
				displayMaps.put(field.getName(), field);
			}
		}

		// 获取展示字段
		Map<String, DataTemplateFieldPo> fieldMap = JacksonDataTemplateBuilder.getFormFieldByDataset(fields, datasetList, displayMaps);

		// 逐条处理每条数据
		for (Map<String, Object> map : listMap) {
			// 逐个字段处理
			for (String key : map.keySet()) {
				// Each value whose column has a field definition is converted by getFieldValue,
				// and a conversion that yields null keeps the original value. Rows are changed in
				// place, and the same list is returned.
				Object value = map.get(key);
				DataTemplateFieldPo po = fieldMap.get(key);
				if (BeanUtils.isNotEmpty(po)) {
					value = JacksonFormDefDataBuilder.getFieldValue(value, po.getFieldType(), po.getFieldOptions(), true);
				}
				if (value == null) {
					value = map.get(key);
				}
				map.put(key, value);
			}
		}
		return listMap;
	}

	/**
	 * 处理第三方数据
	 * 
	 * @param listMap
	 * @param fields
	 * @return
	 */
	private List<Map<String, Object>> handDataMap4ThridParty(List<Map<String, Object>> listMap,
			List<Map<String, Object>> fields) {

		// Applies the same per-cell conversion as handDataMap, but the field definitions come
		// straight from the column list through getFormFieldByThridParty, with no dataset tree.
		Map<String, DataTemplateFieldPo> fieldMap = JacksonDataTemplateBuilder.getFormFieldByThridParty(fields);
		// 逐条处理每条数据
		for (Map<String, Object> map : listMap) {
			// 逐个字段处理
			for (String key : map.keySet()) {
				Object value = map.get(key);
				DataTemplateFieldPo po = fieldMap.get(key);
				if (BeanUtils.isNotEmpty(po)) {
					value = JacksonFormDefDataBuilder.getFieldValue(value, po.getFieldType(), po.getFieldOptions(), true);
				}
				if (value == null) {
					value = map.get(key);
				}
				map.put(key, value);
			}
		}
		return listMap;
	}

	/**
	 * 获取导出字段Map
	 * 
	 * @param exportColumns
	 * @param responseData
	 * @return
	 */
	private Map<String, Object> getExportColumnsMap(Map<String, Object> exportColumns, Map<String, Object> responseData) {
		// Request-level export_columns take precedence. When the request sends none, the
		// export_columns in the response data are used.
		if (BeanUtils.isEmpty(exportColumns)) {
			return MapUtil.get(responseData, "export_columns");
		}
		return exportColumns;
	}

	/**
	 * 获取导出字段执行列表
	 * 
	 * @param exportColumns
	 * @return
	 */
	private List<ExcelExportEntity> getEntityList(String exportColumns) {
		List<ExcelExportEntity> entityList = new ArrayList<>();
		// 如果导出字段为空，则直接返回
		if (BeanUtils.isEmpty(exportColumns)) {
			return entityList;
		}

		// For each column, a labelled entity is added when name is present, and a map from rights
		// type to rightsId is collected. For example, rights [{type: role, rightsId: r1}] gives
		// {role: r1}, and a later entry of the same type overwrites an earlier one.
		List<Map<String, String>> source = new ArrayList<>();
		List<Map> exportColumnsJson = JacksonUtil.getDTOList(exportColumns, Map.class);
		for (Object obj : exportColumnsJson) {
			@SuppressWarnings("unchecked")
			Map<String, Object> jsonObject = (Map<String, Object>) obj;
			String name = MapUtil.getString(jsonObject, "name");
			if (StringUtil.isNotEmpty(name)) {
				entityList.add(new ExcelExportEntity(MapUtil.getString(jsonObject, "label"), name));
			}

			Map<String, String> rightsMap = new HashMap<>();
			String rightsString = JacksonUtil.toJsonString(MapUtil.get(jsonObject, "rights"));
			if (StringUtil.isNotEmpty(rightsString)) {
				List<Map> rightsArray = JacksonUtil.getDTOList(rightsString, Map.class);
				for (Object rights : rightsArray) {
					@SuppressWarnings("unchecked")
					Map<String, Object> rightsObject = (Map<String, Object>) rights;
					rightsMap.put(MapUtil.getString(rightsObject, "type"), MapUtil.getString(rightsObject, "rightsId"));
				}
			}
			source.add(rightsMap);
		}

		// All rights maps go to the party service in one call with the current user, and the
		// returned Booleans are read by position: entry i decides whether entityList entry i is
		// exported. If the call fails, the list is empty, and exportDataMap then raises its
		// missing-entity error.
		IPartyEntityService entityService = AppUtil.getBean(IPartyEntityService.class);
		APIResult<List<Boolean>> result = entityService.checkIfContain(new PartyEntityCheckVo(source, ContextUtil.getCurrentUserId()));

		List<ExcelExportEntity> realEntityList = new ArrayList<>();
		if (result.isSuccess()) {
			List<Boolean> isContains = result.getData();

			for (int i = 0; i < isContains.size(); i++) {
				if (isContains.get(i)) {
					realEntityList.add(entityList.get(i));
				}
			}
		}
		return realEntityList;
	}

	/**
	 * 获取ListMap
	 * 
	 * @param list
	 * @param action
	 * @param ids
	 * @param pk
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getListMap(List<?> list, String action, String[] ids, String pk) {
		// 如果是导出选择项
		if (!BeanUtils.isEmpty(ids) && !StringUtil.isEmpty(pk) && "exportSelected".equalsIgnoreCase(action)) {
			// Applies only when action is exportSelected (any case), ids are given and pk is set.
			// Rows whose pk value does not equal one of the ids are removed from the list in
			// place; equals is used, so the pk value must be a String to match. For ids [a, c] and
			// rows with pk a, b and c, rows a and c remain.
			Iterator<?> iterator = list.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> map = (Map<String, Object>) iterator.next();
				Object id = map.get(pk);
				if (!ArrayUtils.contains(ids, id)) {
					iterator.remove();
				}
			}
			return (List<Map<String, Object>>) list;
		}
		// Any other action returns the list unchanged, only cast to row maps.
		return (List<Map<String, Object>>) list;
	}

	/**
	 * 为对话框字段补充标题值
	 *
	 * @param list
	 * @param request
	 * @param responseData
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<?> getDataList(List<?> list, APIRequest request, Map<String, Object> responseData) {

		// display_columns may arrive as a map, a list, or a JSON string of either, and each form
		// is normalized into a list of column maps. Any other value leaves that list empty, so the
		// rows come back unchanged.
		Object displayColumns = responseData.get("display_columns");
		
		if(BeanUtils.isEmpty(displayColumns)){
			return list;
		}

		List<Map> jobDisplayColumns = new ArrayList<>();

		if(displayColumns instanceof Map){
			jobDisplayColumns.add((Map)displayColumns);
		}else if(displayColumns instanceof List){
			jobDisplayColumns = (List<Map>)displayColumns;
		}else if(displayColumns instanceof String && JacksonUtil.isJsonObject(displayColumns.toString())){
			jobDisplayColumns.add(JacksonUtil.toMap(displayColumns.toString()));
		}else if(displayColumns instanceof String && JacksonUtil.isJson(displayColumns.toString())){
			jobDisplayColumns = JacksonUtil.getDTOList(displayColumns.toString(), Map.class);
		}
		
		Map<String, Object> jobAttrs = null;
		for (int i = 0; i < jobDisplayColumns.size(); i++) {
			jobAttrs = (Map<String, Object>) jobDisplayColumns.get(i);
			Map<String, Object> json = (Map<String, Object>) jobAttrs.get("field_options");
			String dialog = MapUtil.getString(json, "dialog");
			String store = MapUtil.getString(json, "store_mode");
			String titleId = null;
			// Only columns whose field_options name a dialog template and use a store_mode other
			// than json get a title lookup.
			if (StringUtil.isNotEmpty(dialog) && StringUtil.isNotEmpty(store) && !"json".equals(store)) {
				List<Map<String, Object>> jsonTo = (List<Map<String, Object>>) list;
				List<Map<String, Object>> jsonArray = new ArrayList<>();
				for (int j = 0; j < jsonTo.size(); j++) {
					Map<String, Object> jsonObj = jsonTo.get(j);

					// For each row, the row's value in the template's title field becomes the key
					// into the dialog template. One query per row loads the dialog row whose
					// unique column equals that value, and the value of that row's own title field
					// goes onto the row as #title#.
					String titleData = JacksonDataTemplateBuilder.getDataTitle(responseData);

					titleId = MapUtil.getString(jsonObj, titleData);

					QueryFilter queryFilterTo = getQueryFilter(request);
					DataTemplatePo poDataTo = dataTemplateRepository.getByKey(dialog);
					Map<String, Object> responseDataTo = JacksonDataTemplateBuilder.buildResponseData(poDataTo);
					queryFilterTo.addFilterWithRealValue(poDataTo.getUnique(), titleId, titleId, QueryOP.EQUAL);
					List<?> listTo = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilterTo, responseDataTo));
					String title = JacksonDataTemplateBuilder.getDataTitle(responseDataTo);
					List<Map> jsonToName = JacksonUtil.getDTOList(JacksonUtil.toJsonString(listTo));
					Map<String, Object> jsonName = BeanUtils.isEmpty(jsonToName) ? null : jsonToName.get(0);
					String name = MapUtil.getString(jsonName, title);

					Map<String, Object> titleJson = new HashMap<>();
					// #title# is added only when the row already contains the title field key; the
					// loop only checks whether that key is present.
					Iterator<String> iterator = jsonObj.keySet().iterator();
					while (iterator.hasNext()) {
						String keyj = iterator.next();
						if (keyj.equals(titleData)) {
							titleJson.put("#title#", name);
						}
					}
					jsonObj.putAll(titleJson);
					jsonArray.add(jsonObj);
				}
				// The rows are collected into a new list that replaces list, so a later qualifying
				// column processes the already-titled rows again.
				list = jsonArray;

			}
		}
		return list;
	}

	@ApiOperation(value = "检查导出数据", notes = "检查导出数据")
	@Override
	public APIResult<Void> checkExportData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<Void> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.checkExportData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			// Runs the full export preparation, including the data query, only for its exceptions.
			// Missing export columns, or no permitted column, become an error result; nothing is
			// returned on success.
			exportDataMap(request);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "删除表单数据", notes = "删除表单数据",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	@Deprecated
	public APIResult<Void> removeFormData(@ApiParam(name = "formKey", value = "表单Key", required = true) @RequestParam(name = "formKey", required = true) String formKey, @ApiParam(name = "ids", value = "主键id值", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		// Wraps the form key and ids in a request vo and delegates to the body-based overload.
		return removeFormData(new DataTemplateDataRemoveRequestVo(formKey, ids));
	}
	
	@ApiOperation(value = "删除表单数据", notes = "删除表单数据",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@SuppressWarnings("unused")
	@Override
	@Signature
	public APIResult<Void> removeFormData(@ApiParam(name = "dataTemplateDataRemoveRequestVo", value = "数据模板数据删除请求vo", required = true) @RequestBody(required = true) DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Resolves the form to its BO definition and builds the delete SQL with scope all. The
			// SQL is built before the data source is switched, so only execution runs on the BO's
			// source.
			FormDefPo formDefPo = formDefRepository.getByFormKey(dataTemplateDataRemoveRequestVo.getFormKey());
			FormBoPo formBo = formDefPo.getFormBo();
			BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
			Map<String, List<Object[]>> sqls = boInstanceService.createRemoveDataObjectSql("all", boDefPo.getCode(), boDefPo.getVersion(), dataTemplateDataRemoveRequestVo.getIds());
			DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
			Map<String,Object> params = new HashMap<>();
			params.put("ids", dataTemplateDataRemoveRequestVo.getIds());
			boInstanceService.execute("remove", null, sqls, params);
			// One delete log entry is saved per id, with the BO code as the module.
			for(String id :dataTemplateDataRemoveRequestVo.getIds()){
				LogPo logPo = LogUtils.create().bizKey(id).type("data").request(getRequest()).op("delete").moduleCode(boDefPo.getCode()).build();
				LogUtils.saveLog(logPo);
			}
			// When update logging is on, each id is published as a REMOVE event whose old data
			// holds only the primary key. For a pk column ID_ and id 42, that is {ID_: 42}.
			if(boInstanceService.isUpdateLogOpenning()){
				for(String id :dataTemplateDataRemoveRequestVo.getIds()){
					Map<String,Object> oldData = new HashMap<>();
					oldData.put(boDefPo.getPk(), id);
					BoDataLogHelper.publishEvent(boInstanceService, boDefRepository.getByDefId(formBo.getBoId()), DataCommand.REMOVE.getCode(), JacksonUtil.toJsonString(oldData), null);
				}
			}
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.removeFormData"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			// The data source switch is always undone, including after a failure.
			DbContextHolder.clearDataSource();
		}
		return result;
	}
	
	@ApiOperation(value = "逻辑删除表单数据", notes = "逻辑删除表单数据",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@SuppressWarnings("unused")
	@Override
	@Signature
	public APIResult<Void> removeFormDataByLogic(@ApiParam(name = "dataTemplateDataRemoveRequestVo", value = "数据模板数据删除请求vo", required = true) @RequestBody(required = true) DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			FormDefPo formDefPo = formDefRepository.getByFormKey(dataTemplateDataRemoveRequestVo.getFormKey());
			FormBoPo formBo = formDefPo.getFormBo();
			BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
			String formData = JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, null);
			// The isOpenEsSyncOnline flag read from the form options is passed into the generation
			// of the logical-remove SQL.
			boolean isOpenEsSyncOnline = FormDataExecutorStrategyFactory.get().isOpenEsSyncOnline(formData);
			Map<String, List<Object[]>> sqls = boInstanceService.createRemoveDataObjectByLogicSql("all", boDefPo.getCode(), boDefPo.getVersion(), dataTemplateDataRemoveRequestVo.getIds() ,isOpenEsSyncOnline);
			DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
			Map<String,String> oldDataMap = new HashMap<>();
			// Old data is captured before the SQL runs, so the later events can carry both states.
			// Ids with no current row are skipped.
			if(boInstanceService.isUpdateLogOpenning()){
				for(String id :dataTemplateDataRemoveRequestVo.getIds()){
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boDefPo.getCode(), boDefPo.getVersion());
					if(BeanUtils.isNotEmpty(dataObject)){
						oldDataMap.put(id, dataObject.getData());
					}
				}
			}
			Map<String,Object> params = new HashMap<>();
			params.put("ids", dataTemplateDataRemoveRequestVo.getIds());
			boInstanceService.execute("removeLogic", null, sqls, null);
			for(String id :dataTemplateDataRemoveRequestVo.getIds()){
				LogPo logPo = LogUtils.create().bizKey(id).type("data").request(getRequest()).op("delete").moduleCode(boDefPo.getCode()).build();
				LogUtils.saveLog(logPo);
			}
			// A logical remove is published as an UPDATE event, with the row reread after
			// execution to supply its new data.
			if(boInstanceService.isUpdateLogOpenning()){
				for(String id :dataTemplateDataRemoveRequestVo.getIds()){
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boDefPo.getCode(), boDefPo.getVersion());
					String oldData = oldDataMap.get(id);
					String newData = dataObject.getData();
					BoDataLogHelper.publishEvent(boInstanceService, boDefRepository.getByDefId(formBo.getBoId()), DataCommand.UPDATE.getCode(), oldData, newData);
				}
			}
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.removeFormData"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	@ApiOperation(value = "保存表单数据", notes = "保存表单数据",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<Void> saveFormDataVo(@ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求vo", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		String saveType="table";
		DataObjectModel dataObject = null;
		Integer boVersion = 0;
		
		String formData = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveFormDataVo()--->formKey=" + dataTemplateRequestVo.getFormKey() + ", boCode=, " + dataTemplateRequestVo.getBoCode() + ", pk=, " + dataTemplateRequestVo.getPk() + ", data=, " + dataTemplateRequestVo.getData() + ", version=" + dataTemplateRequestVo.getVersion());

			// Steps: load the form and BO definition; load or create the data object; stamp user,
			// tenant, IP, page version and form options; run the unique check; build the SQL;
			// switch the data source; save; log; and optionally publish a change event.
			FormDefPo formDefPo = formDefRepository.getByFormKey(dataTemplateRequestVo.getFormKey());
			FormBoPo formBo = formDefPo.getFormBo();
			BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
			// Hutool's Assert.notNull throws IllegalArgumentException with the message formatted
			// with the BO id, and the catch turns it into an error result.
			Assert.notNull(boDefPo, "业务对象【{}】不存在！", formBo.getBoId());
			
			String oldData = null ;
			String newData = null ;
			
			// The BO version comes from the definition, not the request; the request's version
			// becomes only the page version.
			boVersion = boDefPo.getVersion();
			// A non-empty pk loads the existing row. If it is missing or no pk was sent, a new
			// data object is created; otherwise the incoming data is merged into the existing
			// object, and its previous data is kept for the change log.
			if(StringUtil.isNotEmpty(dataTemplateRequestVo.getPk())){//如果是更新操作
				dataObject = boInstanceService.getDataObject(saveType, dataTemplateRequestVo.getPk(), dataTemplateRequestVo.getBoCode(), boVersion);
			}
			if(BeanUtils.isEmpty(dataObject)){//新建
				dataObject = boInstanceService.createDataObject(dataTemplateRequestVo.getBoCode(), boVersion, dataTemplateRequestVo.getData());
			}else{//存在就更新数据
				oldData = dataObject.getData();
				boInstanceService.mergerDataObject(dataObject, dataTemplateRequestVo.getData());
			}
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setTenantId(ContextUtil.getCurrentTenantId());
			dataObject.setOptIp(RequestUtil.getIpAddr(super.getRequest()));
			dataObject.setPageVersion(dataTemplateRequestVo.getVersion());
			formData = JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, dataTemplateRequestVo.getData());
			dataObject.setFormOptions(formData);
			
			// uniqueBefore checks the data against the form options before any SQL is built.
			// uniqueAfter in finally is its counterpart and runs whenever a data object was
			// obtained, even after a failure.
			JacksonValidateUtils.uniqueBefore(formData, dataObject.getData());
			
			// The pair holds a list of strings plus the SqlMapVo and its SQL map; the list and the
			// SQL map go to saveBoData2Table after the data source switch.
			Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>>  pair = boInstanceService.createSaveBoData2TableSql(saveType, dataObject);
			List<String> list= pair.getFirst();
			Pair<SqlMapVo, Map<String, List<Object[]>>> sqlMapAndSqls = pair.getSecond();
			
			// The data source is switched only now, after all definition lookups and SQL building,
			// and the finally block clears it.
			DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
			
			boInstanceService.saveBoData2Table(dataObject, list, sqlMapAndSqls.getSecond());

			// The saved id is the SqlMapVo main key when there is one, else the data object's id.
			// The log op is create only when the SqlMapVo op is add; otherwise it is update.
			String resultId = BeanUtils.isNotEmpty(sqlMapAndSqls.getFirst())?sqlMapAndSqls.getFirst().getMainKey():dataObject.getId();
			LogPo logPo = LogUtils.create().request(getRequest()).type("data").bizKey(resultId).moduleCode(boDefPo.getCode()).op(BeanUtils.isNotEmpty(sqlMapAndSqls.getFirst()) && "add".equalsIgnoreCase(sqlMapAndSqls.getFirst().getOp())?"create":"update").build();
			LogUtils.saveLog(logPo);
			// With update logging on, the row is reread by the saved id so the event carries the
			// stored state. oldData is null for new rows.
			if(boInstanceService.isUpdateLogOpenning()){
				dataObject = boInstanceService.getDataObject(saveType, resultId, dataTemplateRequestVo.getBoCode(), boVersion);
				newData = dataObject.getData();
				BoDataLogHelper.publishEvent(boInstanceService, boDefRepository.getByDefId(formBo.getBoId()), BeanUtils.isNotEmpty(sqlMapAndSqls.getFirst()) ? sqlMapAndSqls.getFirst().getOp() : null, oldData, newData);
			}
			result.addVariable("id", resultId);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.saveFormDataVo"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()), e);
		} finally {
			if (dataObject != null) {
				JacksonValidateUtils.uniqueAfter(formData, dataObject.getData());
			}
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	@ApiOperation(value = "上传解析excel文件", notes = "上传解析excel文件")
	@Override
	public APIResult<List<List<String>>> upload(@ApiParam(name = "file", value = "文件", required = true)  @RequestParam(name = "file", required = true) MultipartFile file) {
		APIResult<List<List<String>>> result = new APIResult<>();
		InputStream is = null;
		List<List<String>> data = new ArrayList<>();
		try {
			logger.debug("com.lc.ibps.form.provider.FormDataTemplateProvider.upload()--->file.size={}",BeanUtils.isEmpty(file) ? 0 : file.getSize());
			is = file.getInputStream();
			ImportParams params = new ImportParams();
			// Key-index verification is off and rows are read as plain lists, so the result is a
			// list of rows of cell strings, not yet mapped to any form.
			params.setKeyIndexVerfiy(false);
			data = ExcelImportUtil.importExcel(is, List.class, params);
			result.setData(data);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.upload"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		} finally {
			// The input stream is closed in finally, and a close failure is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("/form/data/template/upload", e);
				}
			}
		}
		return result;
	}
	
	@ApiOperation(value = "保存上传数据", notes = "保存上传数据,",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<String> saveUploadVo(@ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求vo", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
		APIResult<String> result = new APIResult<String>();
		try {
			String formKey = dataTemplateRequestVo.getFormKey();
			String data = dataTemplateRequestVo.getData();
			// formKey is required; an empty one becomes an error result before any data is parsed.
			if(BeanUtils.isEmpty(formKey)){
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.saveUploadVo.error"));
			}
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveUploadVo()--->formKey={}, data={}", formKey, data);
			
			// createSaveUploadDatasSql returns nested pairs: (row count, data source alias) and
			// ((id, op) per row, (BO code, models with their SQL)). The row count is returned as
			// the variable amount.
			Pair<Pair<Integer, String>, Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>>> pair = boInstanceTxService.createSaveUploadDatasSql(formKey, data);
			Pair<Integer, String> amountAndDsAlias = pair.getFirst();
			Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>>keyOpsAndSqls = pair.getSecond();
			List<Pair<String, String>> pairs = keyOpsAndSqls.getFirst();
			Pair<String, DataSqlVo> boCodeAndSqls = keyOpsAndSqls.getSecond();
			String boCode = boCodeAndSqls.getFirst();
			DataSqlVo dataSqlVo = boCodeAndSqls.getSecond();
			List<DataObjectModel> models = dataSqlVo.getModels();
			Map<String, List<Object[]>>sqls = dataSqlVo.getSqls();
			
			DbContextHolder.setDataSource(amountAndDsAlias.getSecond(), null);
			Map<String,String> oldDataMap = new HashMap<>();
			// With update logging on, existing data for each id is captured before executeUpload.
			// Ids with no stored row yet get no old data.
			if(boInstanceService.isUpdateLogOpenning()){
				for(Pair<String,String> p :pairs){
					String id = p.getFirst();
					FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
					BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boCode, boDefPo.getVersion());
					if(BeanUtils.isNotEmpty(dataObject)){
						oldDataMap.put(id, dataObject.getData());
					}
				}
			}
			boInstanceService.executeUpload(models, sqls);

			// Each row gets a log entry under the BO code: create when its op is add, update
			// otherwise.
			for(Pair<String,String> p :pairs){
				LogPo logPo = LogUtils.create().bizKey(p.getFirst()).type("data").request(getRequest()).op("add".equals(p.getSecond())?"create":"update").moduleCode(boCode).build();
				LogUtils.saveLog(logPo);
			}
			
			// After the upload, each row is reread using the BO definition from getByDefId and
			// published with its op and both data states.
			if(boInstanceService.isUpdateLogOpenning()){
				for(Pair<String,String> p :pairs){
					String id = p.getFirst();
					FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
					BoDefPo boDefPo = boDefRepository.getByDefId(formBo.getBoId());
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boDefPo.getCode(), boDefPo.getVersion());
					String oldData = oldDataMap.get(id);
					String newData = dataObject.getData();
					BoDataLogHelper.publishEvent(boInstanceService, boDefPo, p.getSecond(), oldData, newData);
				}
			}
			result.addVariable("amount", amountAndDsAlias.getFirst());
			
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.saveUploadVo"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DESIGN.getCode()), e);
		} finally {
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	/**
	 * 获取excel实体MAP
	 * 
	 * @param request
	 * @return
	 */
	private Map<String, Object> exportDataMap(APIRequest request) {
		// Reads response_data (the template map), action, ids and export_columns from the
		// parameters. Page info matters only for the exportCurPage action.
		Map<String, String> params = request.getParameterMap();
		Map<String, Object> responseData = JacksonUtil.toMap(params.get("response_data"));
		String action = params.get("action");

		DefaultPage page = null;
		APIRequestPage requestPage = request.getRequestPage();
		// Only exportCurPage with a positive page number and limit is paged, so page 2 with limit
		// 20 exports just that page. All other actions query with no page and export every row the
		// filter allows.
		if ("exportCurPage".equalsIgnoreCase(action) && requestPage != null && requestPage.getPageNo() > 0 && requestPage.getLimit() > 0) {
			page = new DefaultPage(requestPage.getPageNo(), requestPage.getLimit());
		}
		// 获取查询参数
		QueryFilter queryFilter = getQueryFilter(request.getParameters(), request.getSorts(), page);
		String[] ids = RequestUtil.getStringAryByStr(request, "ids");
		Map<String, Object> exportColumns = getExportColumnsMap(JacksonUtil.toMap(params.get("export_columns")), responseData);

		// label defaults to 数据模版 and pk to ID_. The label is used both for ExportParams and for
		// the file name.
		String label = MapUtil.getString(responseData, "label", "数据模版");
		String pk = MapUtil.getString(responseData, "unique", "ID_");

		String datasetKey = MapUtil.getString(responseData, "datasetKey");
		DatasetPo datasetPo = datasetRepository.getDatasetByKey(datasetKey);
		// isExport is set to true on the response data before the query runs.
		responseData.put("isExport", true);
		List<?> list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));

		// Export columns and permitted entities are checked only after the query has run. Either
		// one missing raises a RuntimeException with a localized message.
		if (BeanUtils.isEmpty(exportColumns)) {
			throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.exportDataMap.error.exportColumns"));
		}

		List<ExcelExportEntity> entityList = getEntityList(JacksonUtil.toJsonString(MapUtil.get(exportColumns, "fields")));
		
		if (BeanUtils.isEmpty(entityList)) {
			throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.exportDataMap.error.entityList"));
		}

		// export_type defaults to db. Only the value page sends rows through the field-value
		// conversion below; db exports values as queried.
		boolean isPageData = "page".equals(MapUtil.getString(exportColumns, "export_type", "db", true));

		// Selected-row filtering happens before value conversion, so only the kept rows are
		// converted.
		List<Map<String, Object>> listMap = getListMap(list, action, ids, pk);

		// Third-party datasets convert using fields, falling back to orig_display_columns. Other
		// datasets convert against the dataset tree, with fields passed both as the field list and
		// as the display columns.
		if (DatasetType.THIRD_PARTY.key().equals(datasetPo.getType())) {
			if (isPageData) {
				List<Map<String, Object>> origColumns = (List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>());
				if(BeanUtils.isEmpty(origColumns)){
					origColumns = (List<Map<String, Object>>) MapUtil.get(responseData, "orig_display_columns", List.class, new ArrayList<>());
				}
				
				listMap = handDataMap4ThridParty(listMap, origColumns);
			}
		} else {
			if (isPageData) {
				listMap = handDataMap(listMap, DatasetBuilder.getTree(datasetPo), (List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>()),
						(List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>()));
			}
		}
		Map<String, Object> resultMap = new HashMap<>();
		// fileName is the label, an underscore, and the current time as yyyyMMddHHmmss. Callers
		// add the dataTemplate_ prefix and the extension.
		resultMap.put("fileName", label + "_" + DateUtil.getCurrentTime("yyyyMMddHHmmss"));
		resultMap.put("params", new ExportParams(label));
		resultMap.put("entityList", entityList);
		resultMap.put("mapList", listMap);

		return resultMap;
	}

	@ApiOperation(value = "复制数据模板", notes = "复制数据模板,",extensions={@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	@Signature
	public APIResult<Void> copy(@ApiParam(name = "dataTemplatePo", value = "数据模板对象数据", required = true) @RequestBody(required = true) DataTemplatePo dataTemplatePo) {
		APIResult<Void> result = new APIResult<Void>();
		String message = null;
		try {
			logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.copy()--->data=" + dataTemplatePo.toJsonString());

			// The key is checked with a null id, so any existing template with that key blocks the
			// copy, and the conflict is thrown as an error.
			boolean isExists = dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), null);
			if (isExists) {
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.isExists", dataTemplatePo.getKey());
				throw new BaseException(message);
			} else {
				// After the copy, the id read from the passed object is returned as the variable
				// id.
				dataTemplate.copy(dataTemplatePo);
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.copy");
				result.addVariable("id", dataTemplatePo.getId());
				result.setMessage(message);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATATPL.getCode()), e);
		}

		return result;
	}

	/**
	 * 设置分类
	* @param typeId
	* @param dataTemplateIds
	* @return
	 */
	@ApiOperation(value = "设置分类", notes = "设置分类")
	@Override
	public APIResult<Void> setCategory(@ApiParam(name = "typeId", value = "分类Id", required = true) @RequestParam(name = "typeId", required = true) String typeId,
			@ApiParam(name = "dataTemplateIds", value = "数据模版ids", required = true) @RequestParam(name = "dataTemplateIds", required = true) String[] dataTemplateIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// All given templates are moved to category typeId in one update. Failures use the
			// general form error state.
			dataTemplate.updateType(typeId, dataTemplateIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.setCategory.success"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()), e);
		}
		return result;
	}
}
