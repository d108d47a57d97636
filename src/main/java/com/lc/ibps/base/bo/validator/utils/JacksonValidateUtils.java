/*
 * Enforces unique fields across two calls that must run on the same thread. uniqueBefore parses
 * the form options and record data, and reserves each unique value in a process-wide map keyed by
 * business object, field and value. It then counts other rows in the bound table that hold that
 * value. uniqueAfter parses the same inputs again and frees only the reservations this thread
 * owns. The shared map is what makes a concurrent save, or a second row in the same upload, fail
 * on a value already reserved.
 */
package com.lc.ibps.base.bo.validator.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

/**
 * 唯一性校验。表单选项（见 JacksonFormDefDataBuilder.buildFormOptionData）的 unique 列出须唯一的字段；
 * 保存前检查表中无其他数据取相同值，并占用该值直到保存结束（uniqueAfter 释放），
 * 同时进行的另一保存、同一上传的另一条数据都不能取同一值
 */
public class JacksonValidateUtils {

	/** 占用的值 -> 占用线程 */
	private static final Map<String, Long> HOLDS = new ConcurrentHashMap<String, Long>();

	/**
	 * Throws IllegalStateException on the first field whose value is reserved or already stored in
	 * another row.
	 */
	public static void uniqueBefore(String formOptions, String data) {
		// Malformed option JSON throws IllegalArgumentException here. Empty options give null,
		// which falls into the empty-list return below.
		Map<String, Object> options = JacksonUtil.toMap(formOptions);
		List<Map<String, Object>> unique = MapUtil.get(options, "unique");
		if (BeanUtils.isEmpty(unique)) {
			return;
		}
		// Table metadata supplies the table name, primary key and the attribute-to-column mapping
		// used by the count query.
		BoTablePo table = AppUtil.getBean(BoTableRepository.class).getByDefId(MapUtil.getString(options, "boId"));
		Map<String, Object> values = JacksonUtil.toMap(data);
		// New data has no id, so "" is compared with the primary key and every existing row counts
		// as a conflict.
		String id = MapUtil.getString(values, "id", "");
		// The reservation owner is the thread id, so uniqueAfter must run on the thread that
		// called this method.
		long owner = Thread.currentThread().getId();
		for (Map<String, Object> field : unique) {
			String name = MapUtil.getString(field, "name");
			String value = MapUtil.getString(values, name);
			// Missing or blank values are neither reserved nor checked.
			if (value == null) {
				continue;
			}
			String message = "字段【" + MapUtil.getString(field, "label", name) + "】的值【" + value + "】已存在";
			// The value is reserved before the database check, so two concurrent saves cannot both
			// pass the count query. The same thread reserving the same key again also gets a
			// non-null holder, which is how duplicates within one upload are caught.
			Long holder = HOLDS.putIfAbsent(holdKey(options, name, value), owner);
			if (holder != null) {
				throw new IllegalStateException(message);
			}
			// Values reserved before a throw, including this one when the count finds a row, stay
			// reserved until uniqueAfter runs for this data.
			for (BoAttrColumnPo column : table.getColumns()) {
				if (column.getAttrCode().equals(name) && AppUtil.getBean(JdbcTemplate.class).queryForObject("SELECT COUNT(*) FROM " + table.getName() + " WHERE "
						+ column.getColumnName() + " = ? AND " + table.getPk() + " <> ?", Integer.class, value, id) > 0) {
					throw new IllegalStateException(message);
				}
			}
		}
	}

	/**
	 * 释放本线程占用的值
	 */
	public static void uniqueAfter(String formOptions, String data) {
		Map<String, Object> options = JacksonUtil.isJsonObject(formOptions) ? JacksonUtil.toMap(formOptions) : null;
		List<Map<String, Object>> unique = MapUtil.get(options, "unique");
		Map<String, Object> values = JacksonUtil.isJsonObject(data) ? JacksonUtil.toMap(data) : null;
		Long owner = Thread.currentThread().getId();
		// Tolerates non-JSON options or data, so it can run after a failed save. Missing unique
		// settings give an empty loop.
		for (Map<String, Object> field : unique == null ? new ArrayList<Map<String, Object>>() : unique) {
			String name = MapUtil.getString(field, "name");
			// The two-argument remove deletes the key only if this thread holds it, leaving
			// another thread's reservation intact.
			HOLDS.remove(holdKey(options, name, MapUtil.getString(values, name)), owner);
		}
	}

	/**
	 * For example, boId "order", field "code" and value "A1" give "order.code=A1". A null value
	 * becomes the text "null".
	 */
	private static String holdKey(Map<String, Object> options, String name, String value) {
		return MapUtil.getString(options, "boId") + "." + name + "=" + value;
	}

}
