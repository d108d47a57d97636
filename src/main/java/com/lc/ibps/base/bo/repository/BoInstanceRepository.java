/*
 * Builds, loads and reshapes business-object data as JSON maps for definitions, their tables and
 * their child definitions. New models start from emptyData and have the caller's JSON merged on
 * top. getDataObjectModel(saveMode, ...) loads a main row and its child rows with toData,
 * recursing through child definitions. The key-based methods take child objects out of a model or
 * put them in, looking the child definition up again each time by the parent's code and version.
 * Definitions and tables are fetched fresh on each call, with no cache.
 */
package com.lc.ibps.base.bo.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 业务对象数据实例：创建、读取（table 模式）与合并数据模型，数据格式见 DataObjectModel
 */
@Repository
public class BoInstanceRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private BoDefRepository boDefRepository;
	@Resource
	private BoTableRepository boTableRepository;

	/**
	 * 按编码、版本取定义，不存在时报错
	 */
	public BoDefPo getBoDef(String boCode, Integer boVersion) {
		// Lookup goes through BoDefRepository.getByCode, so the result carries a filled dsAlias. A
		// missing definition throws at once instead of returning null.
		BoDefPo def = boDefRepository.getByCode(boCode, boVersion);
		if (def == null) {
			throw new IllegalArgumentException("business object not found: " + boCode + " v" + boVersion);
		}
		return def;
	}

	/**
	 * 定义对应的表，不存在时报错
	 */
	public BoTablePo getTable(BoDefPo def) {
		// Uses getByDefId, which also loads the columns that emptyData, toData and save statements
		// iterate over.
		BoTablePo table = boTableRepository.getByDefId(def.getId());
		if (table == null) {
			throw new IllegalArgumentException("business object has no table: " + def.getCode());
		}
		return table;
	}

	public List<BoDefPo> getSubDefs(BoDefPo def) {
		return boDefRepository.findByParentId(def.getId());
	}

	public static boolean isOneToMany(BoDefPo subDef) {
		// Negates the one-to-one test, so an unset relation is treated as a list.
		return !"one2one".equals(subDef.getRelation());
	}

	/**
	 * 新的空数据对象：属性为空，一对多子对象为空列表，一对一子对象为空属性对象
	 */
	public DataObjectModel getDataObjectModelByCode(String boCode, Integer boVersion) {
		// Passes null data, so nothing is merged over the empty skeleton.
		return newModel(getBoDef(boCode, boVersion), null);
	}

	/**
	 * 用给定数据填充的新数据对象
	 */
	public DataObjectModel getDataObjectModelByCode(String boCode, Integer boVersion, String data) {
		return newModel(getBoDef(boCode, boVersion), data);
	}

	private DataObjectModel newModel(BoDefPo def, String data) {
		// The empty skeleton goes in first so that every attribute and child key exists even when
		// data omits it. The caller's data is merged over it next.
		DataObjectModel model = new DataObjectModel(def, JacksonUtil.toJsonString(emptyData(def)));
		mergeDataObjectModel(model, data);
		return model;
	}

	private Map<String, Object> emptyData(BoDefPo def) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// Every attribute key is present with a null value, in column (SN_) order.
		for (BoAttrColumnPo column : getTable(def).getColumns()) {
			data.put(column.getAttrCode(), null);
		}
		for (BoDefPo sub : getSubDefs(def)) {
			// A one-to-one child recurses to its own empty skeleton, while a one-to-many child
			// starts as an empty list. For example, a child "item" gives "item": [].
			data.put(sub.getCode(), isOneToMany(sub) ? new ArrayList<Object>() : emptyData(sub));
		}
		return data;
	}

	/**
	 * 读取已保存的数据对象及其子对象，不存在时返回 null
	 */
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String boCode, Integer boVersion) {
		BoDefPo def = getBoDef(boCode, boVersion);
		BoTablePo table = getTable(def);
		// Matches the main row by its primary-key column. Only the first row is used below.
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT * FROM " + table.getName() + " WHERE " + table.getPk() + " = ?", bizId);
		// No matching row gives null, not an empty model.
		return rows.isEmpty() ? null : new DataObjectModel(def, JacksonUtil.toJsonString(toData(def, table, rows.get(0))));
	}

	private Map<String, Object> toData(BoDefPo def, BoTablePo table, Map<String, Object> row) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// The key is copied into "id" so getId and save code find it, whatever the primary-key
		// column is called.
		Object id = row.get(table.getPk());
		data.put("id", id);
		for (BoAttrColumnPo column : table.getColumns()) {
			Object value = row.get(column.getColumnName());
			// Date values become their toString text; other values pass through as the driver
			// returned them.
			data.put(column.getAttrCode(), value instanceof java.util.Date ? value.toString() : value);
		}
		for (BoDefPo sub : getSubDefs(def)) {
			BoTablePo subTable = getTable(sub);
			List<Object> items = new ArrayList<Object>();
			// Child rows are those whose fk column equals the parent's key. Each row recurses
			// through toData, so grandchildren load too.
			for (Map<String, Object> subRow : jdbcTemplate.queryForList("SELECT * FROM " + subTable.getName() + " WHERE " + sub.getFk() + " = ?", id)) {
				items.add(toData(sub, subTable, subRow));
			}
			// A one-to-one child takes the first row, or an empty skeleton when there is no row,
			// so the key is never missing.
			data.put(sub.getCode(), isOneToMany(sub) ? items : (items.isEmpty() ? emptyData(sub) : items.get(0)));
		}
		return data;
	}

	/**
	 * 把新数据（JSON 文本）的各键合并进模型数据
	 */
	public void mergeDataObjectModel(DataObjectModel model, String newData) {
		// Top-level keys from newData replace existing ones whole; nested objects are not merged.
		// With {"id":"1","days":3} and {"days":5,"x":1}, the result is {"id":"1","days":5,"x":1}.
		Map<String, Object> data = JacksonUtil.toMap(model.getData());
		Map<String, Object> merged = BeanUtils.isEmpty(data) ? new LinkedHashMap<String, Object>() : data;
		Map<String, Object> add = JacksonUtil.toMap(newData);
		// A null parse result from newData, such as when newData is null, leaves the data as it
		// was and only re-serializes it.
		if (add != null) {
			merged.putAll(add);
		}
		model.setData(JacksonUtil.toJsonString(merged));
	}

	/**
	 * 模型 key 下的一对一子对象
	 */
	@SuppressWarnings("unchecked")
	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		// Gives null when the key is missing or does not hold a JSON object, for example when it
		// holds a list.
		Object value = JacksonUtil.toMap(model.getData()).get(key);
		return value instanceof Map ? new DataObjectModel(getSubDef(model, key), JacksonUtil.toJsonString((Map<String, Object>) value)) : null;
	}

	/**
	 * 模型 key 下的一对多子对象
	 */
	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		List<DataObjectModel> models = new ArrayList<DataObjectModel>();
		// A missing key or a non-list value gives an empty list. Each list element becomes its own
		// model under the child definition.
		Object value = JacksonUtil.toMap(model.getData()).get(key);
		if (value instanceof List) {
			BoDefPo subDef = getSubDef(model, key);
			for (Object item : (List<?>) value) {
				models.add(new DataObjectModel(subDef, JacksonUtil.toJsonString(item)));
			}
		}
		return models;
	}

	private BoDefPo getSubDef(DataObjectModel model, String key) {
		// The parent definition is fetched again by code and version, so the model only needs
		// those two fields set on its boDef.
		BoDefPo def = getBoDef(model.getBoDef().getCode(), model.getBoDef().getVersion());
		for (BoDefPo sub : getSubDefs(def)) {
			if (sub.getCode().equals(key)) {
				return sub;
			}
		}
		// Child codes are matched exactly; an unknown key throws instead of returning null.
		throw new IllegalArgumentException("no sub object " + key + " in " + def.getCode());
	}

	/**
	 * 子定义（按 id，或按编码、版本）的数据对象，填入给定数据
	 */
	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, String data) {
		// An id takes priority. When it is empty, or no definition has that id, the lookup falls
		// back to code and version, which throws if also missing.
		BoDefPo def = BeanUtils.isNotEmpty(subBoDef.getId()) ? boDefRepository.get(subBoDef.getId()) : null;
		if (def == null) {
			def = getBoDef(subBoDef.getCode(), subBoDef.getVersion());
		}
		return newModel(def, data);
	}

	/**
	 * 把 item 放入模型数据的 key 下：已是列表时追加，否则替换
	 */
	@SuppressWarnings("unchecked")
	public void putDataObjectModel(DataObjectModel model, String key, Object item) {
		// For example, with "item":[{"id":"2"}], putting {"id":"3"} under "item" gives a
		// two-element list. Under "days":3 it would replace the 3.
		Map<String, Object> data = JacksonUtil.toMap(model.getData());
		Object value = data.get(key);
		if (value instanceof List) {
			((List<Object>) value).add(item);
		} else {
			data.put(key, item);
		}
		model.setData(JacksonUtil.toJsonString(data));
	}

}
