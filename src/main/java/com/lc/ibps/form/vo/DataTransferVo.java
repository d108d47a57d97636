package com.lc.ibps.form.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板业务数据转换请求：模板key、数据id、动态参数，转换结果放在 map
 */
public class DataTransferVo {

	private String key;
	private String id;
	private String dynamicParams;
	private Map<String, Object> map;

	/**
	 * 去掉 key 与 id 都相同的重复请求
	 */
	public static List<DataTransferVo> removeDuplication(List<DataTransferVo> vos) {
		Map<String, DataTransferVo> unique = new LinkedHashMap<>();
		vos.forEach(vo -> unique.putIfAbsent(vo.getKey() + "\u0000" + vo.getId(), vo));
		return new ArrayList<>(unique.values());
	}

	/**
	 * 转换结果按模板key、再按数据id归组：{key: {id: 结果}}
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toObject(List<DataTransferVo> vos) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (DataTransferVo vo : vos) {
			((Map<String, Object>) result.computeIfAbsent(vo.getKey(), k -> new LinkedHashMap<String, Object>())).put(vo.getId(), vo.getMap());
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDynamicParams() {
		return dynamicParams;
	}

	public void setDynamicParams(String dynamicParams) {
		this.dynamicParams = dynamicParams;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

}
