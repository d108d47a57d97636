/*
 * Converts data templates between the JSON form documented below and DataTemplatePo entities, and
 * derives the query-time views of that JSON. build reads the JSON and stores each template's
 * nested sections as JSON text on DataTemplateTplPo; toMap reverses this by parsing the text back.
 * buildData, buildResponseData, buildDataTemplateJson and buildTemplateData all start from toMap.
 * The rights-filtered buildData asks the party service which export fields the user may see. The
 * remaining helpers read display columns and field definitions from an already built response_data
 * map or field list.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.form.repository.FormRightsRepository;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 数据模板 JSON 构建。模板 JSON（{@link #build} 读入，{@link #buildData} 输出）：
 * <pre>
 * {"id":"..","key":"userList","name":"用户","type":"default|dialog|valueSource","showType":"list|tree",
 *  "datasetKey":"ds1","unique":"ID_","category":"分类ID",
 *  "fields":[{"name":"SEX_","label":"性别","field_type":"select","field_options":{"options":[{"val":"1","label":"男"}]}}],
 *  "templates":[{"key":"default","name":"..","template_type":"default|composeList","attrs":{"bind_template_key":"另一模板key"},
 *    "display_columns":[{"name":"NAME_","label":"姓名","title":true,"field_options":{"dialog":"对话框模板key","store_mode":"id|json","selector_type":".."}}],
 *    "filter_conditions":[{"key":"mine","label":"我的",
 *       "conditions":[{"name":"TYPE_","op":"EQUAL","value":"a"},{"name":"OWNER_","op":"EQUAL","param":"owner"}]}],
 *    "sort_columns":[{"name":"NAME_","sort":"ASC"}],
 *    "export_columns":{"export_type":"db|page","fields":[{"name":"NAME_","label":"姓名","rights":[{"type":"user","rightsId":"u1"}]}]},
 *    "need_page":true}]}
 * </pre>
 * 树形模板的 display_columns 为对象：{"id_key":"ID_","pid_key":"PARENT_ID_","name_key":"NAME_","root_pid":"0","root_label":"全部","is_script":false}。
 * 过滤条件的 op 为 QueryOP 名称，值取 value，或按 param 从动态参数（dynamic_params，JSON 对象）取。
 * 导出字段的 rights 为可导出的参与者（type 为 user、role 等，all 为所有人），无 rights 的无人可导出。查询用的 response_data 为模板基本属性、fields、label（模板名称）
 * 与第一个模板的 display_columns、filter_conditions、sort_columns、export_columns、need_page。
 */
public class JacksonDataTemplateBuilder {

	/**
	 * 模板 JSON 转数据模板
	 */
	@SuppressWarnings("unchecked")
	public static DataTemplatePo build(String json) {
		// Top-level keys not read below are dropped.
		Map<String, Object> map = JacksonUtil.toMap(json);
		DataTemplatePo po = new DataTemplatePo();
		po.setId(MapUtil.getString(map, "id"));
		po.setKey(MapUtil.getString(map, "key"));
		po.setName(MapUtil.getString(map, "name"));
		// Missing type and showType become default and list, so a template built here always
		// carries values for them.
		po.setType(MapUtil.getString(map, "type", "default"));
		po.setShowType(MapUtil.getString(map, "showType", "list"));
		po.setDatasetKey(MapUtil.getString(map, "datasetKey"));
		po.setUnique(MapUtil.getString(map, "unique"));
		po.setCategory(MapUtil.getString(map, "category"));
		// A missing fields or templates array falls back to the empty list passed as the default,
		// so a template may have neither.
		for (Map<String, Object> f : (List<Map<String, Object>>) MapUtil.get(map, "fields", List.class, new ArrayList<>())) {
			po.getFields().add(toField(f));
		}
		for (Map<String, Object> t : (List<Map<String, Object>>) MapUtil.get(map, "templates", List.class, new ArrayList<>())) {
			DataTemplateTplPo tpl = new DataTemplateTplPo();
			tpl.setKey(MapUtil.getString(t, "key"));
			tpl.setName(MapUtil.getString(t, "name"));
			tpl.setTemplateType(MapUtil.getString(t, "template_type", "default"));
			// Each nested section is kept as JSON text, and json() stores null for a section that
			// BeanUtils.isEmpty treats as empty.
			tpl.setAttrs(json(t.get("attrs")));
			tpl.setDisplayColumns(json(t.get("display_columns")));
			tpl.setFilterConditions(json(t.get("filter_conditions")));
			tpl.setSortColumns(json(t.get("sort_columns")));
			tpl.setExportColumns(json(t.get("export_columns")));
			// need_page defaults to true and is stored as the text "true" or "false"; toMap reads
			// it back as a boolean.
			tpl.setNeedPage(String.valueOf(MapUtil.getBoolean(t, "need_page", true)));
			po.getTplList().add(tpl);
		}
		return po;
	}

	private static DataTemplateFieldPo toField(Map<String, Object> f) {
		DataTemplateFieldPo field = new DataTemplateFieldPo();
		field.setName(MapUtil.getString(f, "name"));
		field.setLabel(MapUtil.getString(f, "label"));
		field.setFieldType(MapUtil.getString(f, "field_type"));
		// field_options is serialized as given, without the empty-to-null step that json() applies
		// to template sections.
		field.setFieldOptions(JacksonUtil.toJsonString(f.get("field_options")));
		return field;
	}

	private static String json(Object o) {
		return BeanUtils.isEmpty(o) ? null : JacksonUtil.toJsonString(o);
	}

	private static Object parse(String json) {
		// Text that JacksonUtil.isJson accepts is parsed back into maps and lists, other non-empty
		// text passes through as a plain string, and empty text becomes null; for example
		// '[{"name":"NAME_"}]' becomes a one-element list.
		return BeanUtils.isEmpty(json) ? null : JacksonUtil.isJson(json) ? JacksonUtil.toObject(json) : json;
	}

	/**
	 * 数据模板转模板 JSON 文本
	 */
	public static String buildData(DataTemplatePo po) {
		// Serializes the full map from toMap, so the text has the same keys as the JSON that build
		// reads.
		return JacksonUtil.toJsonString(toMap(po));
	}

	private static Map<String, Object> toMap(DataTemplatePo po) {
		// LinkedHashMap keeps insertion order, so the serialized JSON lists properties in the
		// order they are put here.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", po.getId());
		map.put("key", po.getKey());
		map.put("name", po.getName());
		map.put("type", po.getType());
		map.put("showType", po.getShowType());
		map.put("datasetKey", po.getDatasetKey());
		map.put("unique", po.getUnique());
		map.put("category", po.getCategory());
		map.put("fields", fields(po));
		List<Map<String, Object>> templates = new ArrayList<>();
		for (DataTemplateTplPo tpl : po.getTplList()) {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("key", tpl.getKey());
			t.put("name", tpl.getName());
			t.put("template_type", tpl.getTemplateType());
			t.put("attrs", parse(tpl.getAttrs()));
			t.put("display_columns", parse(tpl.getDisplayColumns()));
			t.put("filter_conditions", parse(tpl.getFilterConditions()));
			t.put("sort_columns", parse(tpl.getSortColumns()));
			t.put("export_columns", parse(tpl.getExportColumns()));
			// Only the exact text false turns paging off; null, empty or any other value gives
			// true.
			t.put("need_page", !"false".equals(tpl.getNeedPage()));
			templates.add(t);
		}
		map.put("templates", templates);
		return map;
	}

	private static List<Map<String, Object>> fields(DataTemplatePo po) {
		List<Map<String, Object>> fields = new ArrayList<>();
		for (DataTemplateFieldPo field : po.getFields()) {
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("name", field.getName());
			f.put("label", field.getLabel());
			f.put("field_type", field.getFieldType());
			f.put("field_options", parse(field.getFieldOptions()));
			fields.add(f);
		}
		return fields;
	}

	/**
	 * 模板 JSON，按当前用户的权限去掉其不能导出的导出字段（isRightsFilter）；本模块的模板不含表单，isFilterForm 不起作用
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> buildData(DataTemplatePo po, String userId, boolean isRightsFilter, boolean isFilterForm) {
		// toMap parses fresh maps on every call, so the filtering below cannot change the entity
		// or another caller's result.
		Map<String, Object> map = toMap(po);
		if (isRightsFilter) {
			for (Map<String, Object> t : (List<Map<String, Object>>) map.get("templates")) {
				Object export = t.get("export_columns");
				// Only an object-shaped export_columns is filtered; a list, a string or null is
				// left unchanged.
				if (export instanceof Map) {
					((Map<String, Object>) export).put("fields", filterByRights(((Map<String, Object>) export).get("fields"), userId));
				}
			}
		}
		return map;
	}

	/**
	 * 只留下用户属于其 rights 之一的项
	 */
	@SuppressWarnings("unchecked")
	private static Object filterByRights(Object items, String userId) {
		// Non-lists and empty lists are returned as they are, which also skips the remote call
		// when there is nothing to check.
		if (!(items instanceof List) || BeanUtils.isEmpty(items)) {
			return items;
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) items;
		List<Map<String, String>> source = new ArrayList<>();
		for (Map<String, Object> item : list) {
			// One party list is built per item, in item order, so the i-th answer from the service
			// belongs to the i-th item.
			source.add(FormRightsRepository.parties(MapUtil.get(item, "rights")));
		}
		// A single batched call checks every item against userId.
		APIResult<List<Boolean>> result = AppUtil.getBean(IPartyEntityService.class).checkIfContain(new PartyEntityCheckVo(source, userId));
		List<Map<String, Object>> kept = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// A failed call keeps no item, and Boolean.TRUE.equals treats a null answer as not
			// allowed.
			if (result.isSuccess() && Boolean.TRUE.equals(result.getData().get(i))) {
				kept.add(list.get(i));
			}
		}
		return kept;
	}

	/**
	 * 查询用的 response_data；模板为 null 时得空 Map
	 */
	public static Map<String, Object> buildResponseData(DataTemplatePo po) {
		Map<String, Object> data = new LinkedHashMap<>();
		// A null template gives an empty map here, while buildDataTemplateJson gives null.
		if (po == null) {
			return data;
		}
		Map<String, Object> map = toMap(po);
		// Copies every top-level property except templates: id, key, name, type, showType,
		// datasetKey, unique, category and fields.
		map.forEach((k, v) -> {
			if (!"templates".equals(k)) {
				data.put(k, v);
			}
		});
		data.put("label", po.getName());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> templates = (List<Map<String, Object>>) map.get("templates");
		// When there are no templates, the five section keys are absent rather than set to null.
		if (!templates.isEmpty()) {
			Map<String, Object> t = templates.get(0);
			for (String k : new String[] { "display_columns", "filter_conditions", "sort_columns", "export_columns", "need_page" }) {
				data.put(k, t.get(k));
			}
		}
		return data;
	}

	/**
	 * 模板 JSON 的 Map 形式；isResponseData 为真时为查询用的 response_data
	 */
	public static Map<String, Object> buildDataTemplateJson(DataTemplatePo po, boolean isResponseData) {
		if (po == null) {
			return null;
		}
		// A null template gives null here, while buildResponseData gives an empty map.
		return isResponseData ? buildResponseData(po) : toMap(po);
	}

	/**
	 * 自定义对话框的设置：对话框模板的 response_data（JSON 文本）
	 */
	public static String buildTemplateData(DataTemplatePo po) {
		// A null template serializes as an empty JSON object, because buildResponseData returns an
		// empty map for it.
		return JacksonUtil.toJsonString(buildResponseData(po));
	}

	/**
	 * 展示字段 queryKey 的存储方式（store_mode）与选择器类型（selector_type）；无此字段时得 null
	 */
	public static Map<String, String> getStoreAndSelectorType(Map<String, Object> responseData, String queryKey) {
		// The first column whose name matches wins; a tree template's object-form columns count as
		// no columns.
		for (Map<String, Object> column : displayColumns(responseData)) {
			if (Objects.equals(queryKey, column.get("name"))) {
				// Missing field_options reads as an empty map, so both entries are then null but
				// the map is still returned.
				Map<String, Object> options = MapUtil.get(column, "field_options", Map.class, new LinkedHashMap<>());
				Map<String, String> map = new LinkedHashMap<>();
				map.put("store", MapUtil.getString(options, "store_mode"));
				map.put("selectorType", MapUtil.getString(options, "selector_type"));
				return map;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> displayColumns(Map<String, Object> responseData) {
		Object columns = responseData.get("display_columns");
		// Any non-list value, including a tree template's object and null, is read as an empty
		// list.
		return columns instanceof List ? (List<Map<String, Object>>) columns : new ArrayList<>();
	}

	/**
	 * 标题字段名：标记 title 的展示字段，否则第一个展示字段；树形模板为 name_key；否则主键
	 */
	@SuppressWarnings("unchecked")
	public static String getDataTitle(Map<String, Object> responseData) {
		if (responseData.get("display_columns") instanceof Map) {
			// A tree template without name_key falls back to the value of unique.
			return MapUtil.getString((Map<String, Object>) responseData.get("display_columns"), "name_key", MapUtil.getString(responseData, "unique"));
		}
		List<Map<String, Object>> columns = displayColumns(responseData);
		for (Map<String, Object> column : columns) {
			if (MapUtil.getBoolean(column, "title", false)) {
				return MapUtil.getString(column, "name");
			}
		}
		// For example, columns NAME_ and AGE_ with neither marked as title give NAME_, and no
		// columns at all give the value of unique.
		return columns.isEmpty() ? MapUtil.getString(responseData, "unique") : MapUtil.getString(columns.get(0), "name");
	}

	/**
	 * 展示字段的表头：字段名 → 标签
	 */
	public static Map<String, String> getDataTitle2(Map<String, Object> responseData) {
		Map<String, String> titles = new LinkedHashMap<>();
		// A repeated column name overwrites the label but keeps its first position; tree templates
		// give an empty map.
		displayColumns(responseData).forEach(c -> titles.put(MapUtil.getString(c, "name"), MapUtil.getString(c, "label")));
		return titles;
	}

	/**
	 * 数据集中存在的模板字段，按字段名；展示字段（displayMaps，可为 null）的设置优先
	 */
	public static Map<String, DataTemplateFieldPo> getFormFieldByDataset(List<Map<String, Object>> fields, List<DatasetTreeVo> datasetTree, Map<String, DataTemplateFieldPo> displayMaps) {
		List<String> names = new ArrayList<>();
		if (datasetTree != null) {
			// Only the names of the list's own nodes are collected.
			datasetTree.forEach(node -> names.add(node.getName()));
		}
		Map<String, DataTemplateFieldPo> map = new LinkedHashMap<>();
		getFormFieldByThridParty(fields).forEach((name, field) -> {
			// Fields whose name is not among the dataset node names are dropped, and the order
			// follows the fields list.
			if (names.contains(name)) {
				// A display entity with the same name replaces the one built from fields.
				map.put(name, displayMaps != null && displayMaps.containsKey(name) ? displayMaps.get(name) : field);
			}
		});
		return map;
	}

	/**
	 * 模板字段按字段名（第三方数据集不校验字段）
	 */
	public static Map<String, DataTemplateFieldPo> getFormFieldByThridParty(List<Map<String, Object>> fields) {
		Map<String, DataTemplateFieldPo> map = new LinkedHashMap<>();
		// A null list throws NullPointerException; for a repeated name, the last entry is kept at
		// the first entry's position.
		for (Map<String, Object> f : fields) {
			DataTemplateFieldPo field = toField(f);
			map.put(field.getName(), field);
		}
		return map;
	}

}
