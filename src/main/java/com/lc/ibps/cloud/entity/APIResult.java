/*
 * Result envelope returned by service endpoints: it starts out as a success with empty variables,
 * and callers change state, message, cause and data through the setters.
 */
package com.lc.ibps.cloud.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 接口返回结果：state（200 为成功）、message、cause、data、variables
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	@JsonIgnore
	public boolean isSuccess() {
		return state == StateEnum.SUCCESS.getCode();
	}

	/**
	 * Variables keep insertion order; adding an existing key replaces its value in place.
	 */
	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

}
