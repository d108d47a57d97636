/*
 * Reads form definition JSON to list its fields, build the unique-field options and turn stored
 * option values into labels for display. getFields flattens layout containers through
 * collectFields. buildFormOptionData and getFormData both start from that flat list, and
 * getFormData converts values through toLabel and getFieldValue, going one level down into table
 * rows.
 */
package com.lc.ibps.form.form.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义数据构建。表单定义 JSON（IBPS_FORM_DEF.DATA_）：
 * <pre>
 * {"key":"leave","name":"请假单","fields":[
 *   {"name":"code","label":"编号","field_type":"text","field_options":{"unique":true,"required":true}},
 *   {"name":"kind","label":"类型","field_type":"select","field_options":{"options":[{"val":"a","label":"年假"}]}},
 *   {"name":"p1","label":"基本信息","field_type":"collapse","fields":[ ...字段... ]},
 *   {"name":"item","label":"明细","field_type":"table","fields":[ ...子对象字段... ]}]}
 * </pre>
 * 字段 name 即业务对象属性编码；field_options.unique 为 true 的字段值须唯一。
 * collapse（折叠面板）与 steps（步骤条）为布局容器，其子字段在自身的 fields 中；
 * table 字段代表子业务对象（name 为子对象编码），fields 为子对象的字段。
 * 旧版定义把 collapse、steps 的子字段按面板/步骤放在 field_options.items[].fields 中，
 * 由格式处理（DataFormatService.formatCollapse）改写为上述布局。
 */
public class JacksonFormDefDataBuilder {

	/**
	 * 表单定义的全部字段，布局容器展开为其子字段，子对象（table）字段保留自身
	 */
	public static List<Map<String, Object>> getFields(String formJson) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> form = JacksonUtil.toMap(formJson);
		// A null parse result leaves the list empty rather than failing.
		if (form != null) {
			collectFields(MapUtil.get(form, "fields"), result);
		}
		return result;
	}

	/**
	 * 表单选项：{"formKey":表单key,"boId":绑定的业务对象ID,"unique":[{"name":字段名,"label":标签}]}，
	 * unique 为 field_options.unique 为 true 的字段；供唯一性校验使用
	 */
	public static String buildFormOptionData(FormDefPo formDefPo, String data) {
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("formKey", formDefPo.getKey());
		// A form without a bound business object gives boId null.
		options.put("boId", BeanUtils.isEmpty(formDefPo.getFormBo()) ? null : formDefPo.getFormBo().getBoId());
		List<Map<String, Object>> unique = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> field : getFields(formDefPo.getData())) {
			Map<String, Object> fieldOptions = MapUtil.get(field, "field_options");
			// Only a JSON boolean true counts; a string "true" does not mark a field unique.
			// Fields inside collapse or steps are included because getFields flattened them, but
			// fields of table sub-objects are not.
			if (fieldOptions != null && Boolean.TRUE.equals(fieldOptions.get("unique"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("name", field.get("name"));
				item.put("label", field.get("label"));
				unique.add(item);
			}
		}
		options.put("unique", unique);
		return JacksonUtil.toJsonString(options);
	}

	private static void collectFields(List<Map<String, Object>> fields, List<Map<String, Object>> result) {
		// A null list, e.g. a container without its own fields, contributes nothing.
		if (fields == null) {
			return;
		}
		for (Map<String, Object> field : fields) {
			String type = MapUtil.getString(field, "field_type");
			// Containers are recursed into and never added themselves, so nested containers
			// flatten to their leaf fields; a table field is added as one entry without its
			// children.
			if ("collapse".equals(type) || "steps".equals(type)) {
				collectFields(MapUtil.get(field, "fields"), result);
			} else {
				result.add(field);
			}
		}
	}

	/**
	 * 供显示的表单数据（数据格式见 DataObjectModel）：valueOnly 为 false 时，带选项
	 * （field_options.options）的字段及子对象（table）各行中这样的字段，其值（多个值以逗号分隔）换成选项的 label
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getFormData(String formData, FormDefPo formDefPo, boolean valueOnly) {
		Map<String, Object> data = JacksonUtil.toMap(formData);
		// A null parse result gives a new empty map.
		if (data == null) {
			return new LinkedHashMap<String, Object>();
		}
		if (valueOnly) {
			// Raw values are returned as parsed; the definition is not read on this path.
			return data;
		}
		for (Map<String, Object> field : getFields(formDefPo.getData())) {
			String name = MapUtil.getString(field, "name");
			// Table fields whose data is a list convert each row through the table's own flattened
			// sub-fields. A table field without list data goes to toLabel, which leaves it
			// unchanged.
			if ("table".equals(MapUtil.getString(field, "field_type")) && data.get(name) instanceof List) {
				List<Map<String, Object>> subFields = new ArrayList<Map<String, Object>>();
				collectFields(MapUtil.get(field, "fields"), subFields);
				for (Object row : (List<Object>) data.get(name)) {
					// Rows that are not maps are skipped.
					if (row instanceof Map) {
						subFields.forEach(f -> toLabel((Map<String, Object>) row, f));
					}
				}
			} else {
				toLabel(data, field);
			}
		}
		return data;
	}

	private static void toLabel(Map<String, Object> data, Map<String, Object> field) {
		String name = MapUtil.getString(field, "name");
		// List values are joined first, e.g. ["a","b"] becomes "a,b", so multi-value data can be
		// matched value by value.
		Object value = data.get(name) instanceof List ? String.join(",", ((List<?>) data.get(name)).stream().map(String::valueOf).toArray(String[]::new)) : data.get(name);
		Object label = getFieldValue(value, MapUtil.getString(field, "field_type"), JacksonUtil.toJsonString(field.get("field_options")), true);
		// This is a reference comparison. getFieldValue returns the very same object when it
		// changes nothing, so non-option fields keep their value, lists stay lists, and missing
		// keys are not added as null.
		if (label != value) {
			data.put(name, label);
		}
	}

	/**
	 * Only these field types carry options whose labels can replace stored values.
	 */
	private static final List<String> OPTION_TYPES = Arrays.asList("select", "radio", "checkbox");

	/**
	 * 字段的显示值：toLabel 为 true 且字段为 select、radio、checkbox 时，值（多个以逗号分隔）换为
	 * field_options.options 中对应的 label（无对应项的保留原值）；其余情况原样返回
	 */
	public static Object getFieldValue(Object value, String fieldType, String fieldOptions, boolean toLabel) {
		// Every other case, including a null value or options that are not a JSON object, returns
		// the same object unchanged.
		if (!toLabel || value == null || !OPTION_TYPES.contains(fieldType) || !JacksonUtil.isJsonObject(fieldOptions)) {
			return value;
		}
		List<Map<String, Object>> options = MapUtil.get(JacksonUtil.toMap(fieldOptions), "options");
		if (options == null) {
			return value;
		}
		List<String> labels = new ArrayList<String>();
		// Each comma-separated value is looked up on its own: "a,x" with an option of val a and
		// label 年假 gives "年假,x". The inner loop does not stop at a match, so the last option with
		// that val wins.
		for (String val : value.toString().split(",")) {
			String label = val;
			for (Map<String, Object> option : options) {
				if (val.equals(MapUtil.getString(option, "val"))) {
					label = MapUtil.getString(option, "label", val);
				}
			}
			labels.add(label);
		}
		// The result is always a new string, even when no value matched.
		return String.join(",", labels);
	}

}
