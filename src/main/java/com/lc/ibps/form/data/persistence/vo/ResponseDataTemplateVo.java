/*
 * Carries one data request into DataTemplateRepository.queryForList, which adds filters and sorts
 * to the QueryFilter itself, so a filter reused across calls keeps what earlier calls added.
 */
package com.lc.ibps.form.data.persistence.vo;

import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;

/**
 * 按模板查数据的请求：查询过滤器、选用的过滤条件key、response_data（见 JacksonDataTemplateBuilder）与请求参数
 */
public class ResponseDataTemplateVo {

	private QueryFilter queryFilter;
	/**
	 * Null, as the two-argument constructor sets it, selects the first filter condition set.
	 */
	private String filterConditionKey;
	private Map<String, Object> responseData;
	/**
	 * Neither constructor sets this; when present, its entries override dynamic_params of the same
	 * name.
	 */
	private Map<String, Object> requestParams;

	public ResponseDataTemplateVo(QueryFilter queryFilter, Map<String, Object> responseData) {
		this(queryFilter, null, responseData);
	}

	public ResponseDataTemplateVo(QueryFilter queryFilter, String filterConditionKey, Map<String, Object> responseData) {
		this.queryFilter = queryFilter;
		this.filterConditionKey = filterConditionKey;
		this.responseData = responseData;
	}

	public QueryFilter getQueryFilter() {
		return queryFilter;
	}

	public String getFilterConditionKey() {
		return filterConditionKey;
	}

	public Map<String, Object> getResponseData() {
		return responseData;
	}

	public Map<String, Object> getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
	}

}
