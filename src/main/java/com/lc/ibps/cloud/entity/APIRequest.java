/*
 * List request body as parsed: parameters and sorts start as empty lists, so addParameters and
 * iteration work before any setter is called, and a null requestPage means no paging.
 */
package com.lc.ibps.cloud.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表请求：{"parameters":[{"key":"Q^NAME_^SL","value":"a"}],"requestPage":{"pageNo":1,"limit":20},"sorts":[{"field":"NAME_","order":"ASC"}]}
 */
public class APIRequest {

	private List<APIRequestParameter> parameters = new ArrayList<>();
	private APIRequestPage requestPage;
	private List<APIRequestSort> sorts = new ArrayList<>();

	public List<APIRequestParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<APIRequestParameter> parameters) {
		this.parameters = parameters;
	}

	public APIRequestPage getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(APIRequestPage requestPage) {
		this.requestPage = requestPage;
	}

	public List<APIRequestSort> getSorts() {
		return sorts;
	}

	public void setSorts(List<APIRequestSort> sorts) {
		this.sorts = sorts;
	}

	public void addParameters(String key, String value) {
		parameters.add(new APIRequestParameter(key, value));
	}

	/**
	 * 参数按键取值
	 */
	public Map<String, String> getParameterMap() {
		// Insertion order is kept, and a repeated key keeps its first position but takes its last
		// value: a=1 then a=2 yield {a=2}; a new map is built on every call.
		Map<String, String> map = new LinkedHashMap<>();
		parameters.forEach(p -> map.put(p.getKey(), p.getValue()));
		return map;
	}

}
