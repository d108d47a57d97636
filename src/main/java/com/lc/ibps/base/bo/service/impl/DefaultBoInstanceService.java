/*
 * Saves and removes business-object records in the table mode by generating SQL maps (statement
 * text to parameter rows) and running them in batches. createSaveBoData2TableSql decides between
 * insert and update and adds child-table statements. The remove methods build physical or logical
 * delete maps. execute runs each statement with batchUpdate, in the order given or else in the
 * map's insertion order. addSql groups identical statement text, so rows that share a statement
 * run as one batch.
 */
package com.lc.ibps.base.bo.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 业务对象数据服务（table 模式）：主对象存入定义对应的表，子对象（一层）存入子定义的表，
 * 以子定义的 fk 字段关联父对象主键。保存语句以 语句 -> 参数行 的 Map 给出
 */
@Service
public class DefaultBoInstanceService {

	/** 逻辑删除标记字段，见 createRemoveDataObjectByLogicSql */
	public static final String LOGIC_DELETE_COLUMN = "IS_DELETED_";
	/**
	 * Used only by execute, at debug level, to log the operation name and params.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultBoInstanceService.class);

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private BoInstanceRepository boInstanceRepository;

	/**
	 * 是否记录数据修改日志（属性 com.lc.ibps.form.bo.update-log，默认关闭）
	 */
	public boolean isUpdateLogOpenning() {
		// Read on each call through AppUtil.getProperty, defaulting to false when the property is
		// unset.
		return AppUtil.getProperty("com.lc.ibps.form.bo.update-log", Boolean.class, false);
	}

	/**
	 * Returns null when no row has the id, as BoInstanceRepository.getDataObjectModel does.
	 */
	public DataObjectModel getDataObject(String saveMode, String id, String boCode, Integer boVersion) {
		return boInstanceRepository.getDataObjectModel(saveMode, id, boCode, boVersion);
	}

	/**
	 * Builds the model only; nothing is written until it is saved.
	 */
	public DataObjectModel createDataObject(String boCode, Integer boVersion, String data) {
		return boInstanceRepository.getDataObjectModelByCode(boCode, boVersion, data);
	}

	/**
	 * 保存数据对象：无主键或主键未保存时新增，否则更新（子对象先删后插）
	 *
	 * @param flag 调用方标记，不影响保存
	 */
	@Transactional
	public BoResultVo save(String saveMode, DataObjectModel model, boolean flag) {
		// The order list is thrown away. execute with a null order walks the map's keys, which are
		// in the same first-insertion order because the map is a LinkedHashMap.
		Pair<SqlMapVo, Map<String, List<Object[]>>> pair = createSaveBoData2TableSql(new ArrayList<String>(), model);
		execute("save", null, pair.getSecond(), null);
		// Fetched again by code and version, so the result holds the stored definition with its
		// dsAlias filled.
		BoDefPo def = boInstanceRepository.getBoDef(model.getBoDef().getCode(), model.getBoDef().getVersion());
		return new BoResultVo(pair.getFirst().getMainKey(), def, pair.getFirst().getOp());
	}

	@Transactional
	public void save(String saveMode, DataObjectModel... models) {
		// Each model gets its own statement map and is saved in array order; the flag passed in
		// has no effect on what is saved.
		for (DataObjectModel model : models) {
			save(saveMode, model, true);
		}
	}

	/**
	 * 删除数据对象及其子对象
	 */
	@Transactional
	public void removeDataObject(String saveMode, String boCode, Integer boVersion, String[] ids) {
		// The map is built first, then run in insertion order, so child deletes come before
		// main-row deletes.
		execute("remove", null, createRemoveDataObjectSql(saveMode, boCode, boVersion, ids), null);
	}

	/**
	 * 生成删除语句（不执行）：先删各子表中 fk 为所给主键的行，再删主表行
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String boCode, Integer version, String[] ids) {
		BoDefPo def = boInstanceRepository.getBoDef(boCode, version);
		BoTablePo table = boInstanceRepository.getTable(def);
		List<String> deletes = new ArrayList<String>();
		// Only direct children are deleted, each by its fk column; grandchild tables are not
		// touched.
		for (BoDefPo sub : boInstanceRepository.getSubDefs(def)) {
			deletes.add("DELETE FROM " + boInstanceRepository.getTable(sub).getName() + " WHERE " + sub.getFk() + " = ?");
		}
		deletes.add("DELETE FROM " + table.getName() + " WHERE " + table.getPk() + " = ?");
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		List<String> order = new ArrayList<String>();
		// Each id gives the same texts, so addSql groups them. With ids a and b and one child, the
		// map is {child DELETE: [[a],[b]], main DELETE: [[a],[b]]}, and both child rows go before
		// either main row.
		for (String id : ids) {
			for (String delete : deletes) {
				addSql(sqls, order, delete, id);
			}
		}
		return sqls;
	}

	/**
	 * 生成逻辑删除语句（不执行）：主表须有字段 IS_DELETED_（CHAR(1)），所给主键的行置为 'Y'，
	 * 行与子对象行都保留。本服务无搜索索引，isOpenEsSyncOnline 不改变语句
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String boCode, Integer version, String[] ids, boolean isOpenEsSyncOnline) {
		// Only the main table is changed here. saveMode and isOpenEsSyncOnline do not change the
		// statement.
		BoTablePo table = boInstanceRepository.getTable(boInstanceRepository.getBoDef(boCode, version));
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		List<String> order = new ArrayList<String>();
		for (String id : ids) {
			// The same text repeats for every id, so the map has one key with one parameter row
			// per id.
			addSql(sqls, order, "UPDATE " + table.getName() + " SET " + LOGIC_DELETE_COLUMN + " = 'Y' WHERE " + table.getPk() + " = ?", id);
		}
		return sqls;
	}

	/**
	 * 在一个事务中执行语句（语句 -> 参数行），order 给出时按其顺序，否则按 Map 顺序
	 *
	 * @param op 操作（save、remove、removeLogic、upload），与 params 一起记入调试日志
	 */
	@Transactional
	public void execute(String op, List<String> order, Map<String, List<Object[]>> sqls, Map<String, Object> params) {
		LOGGER.debug("execute {} {}", op, params);
		// Every key in order must also be in sqls, since its row list goes straight to
		// batchUpdate.
		for (String sql : order == null ? sqls.keySet() : order) {
			jdbcTemplate.batchUpdate(sql, sqls.get(sql));
		}
	}

	/**
	 * 按 createSaveBoData2TableSql(String, DataObjectModel) 给出的顺序执行保存语句
	 */
	@Transactional
	public void saveBoData2Table(DataObjectModel model, List<String> order, Map<String, List<Object[]>> sqls) {
		// The map passed to execute is only for the debug log; it does not change the statements.
		execute("save", order, sqls, Collections.singletonMap("boCode", model.getBoDef().getCode()));
	}

	/**
	 * 保存上传数据的合并语句：先做各数据的唯一性校验（表单选项见 JacksonFormDefDataBuilder.buildFormOptionData），
	 * 再在一个事务中先执行删除语句（更新时的子表删除），后执行其余语句
	 */
	@Transactional
	public void executeUpload(List<DataObjectModel> models, Map<String, List<Object[]>> sqls) {
		// Each uniqueBefore call runs before any statement, so a uniqueness failure stops the
		// upload before anything is written.
		try {
			for (DataObjectModel model : models) {
				JacksonValidateUtils.uniqueBefore(model.getFormOptions(), model.getData());
			}
			List<String> order = new ArrayList<String>(sqls.keySet());
			// Deletes sort first (false before true). List.sort is stable, so other statements
			// keep their map order.
			order.sort(Comparator.comparing(sql -> !sql.startsWith("DELETE")));
			execute("upload", order, sqls, null);
		} finally {
			for (DataObjectModel model : models) {
				JacksonValidateUtils.uniqueAfter(model.getFormOptions(), model.getData());
			}
		}
	}

	/**
	 * 把新数据（JSON 文本）的各键合并进数据对象
	 */
	public void mergerDataObject(DataObjectModel model, String data) {
		boInstanceRepository.mergeDataObjectModel(model, data);
	}

	/**
	 * 生成保存语句，不执行；返回执行顺序的语句与 createSaveBoData2TableSql(List, DataObjectModel) 的结果
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveType, DataObjectModel model) {
		// A fresh order list is filled by the overload below and returned alongside its result,
		// ready for saveBoData2Table.
		List<String> order = new ArrayList<String>();
		Pair<SqlMapVo, Map<String, List<Object[]>>> pair = createSaveBoData2TableSql(order, model);
		return Pair.of(order, pair);
	}

	/**
	 * 生成保存语句，不执行；执行顺序的语句依次加入 order
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> order, DataObjectModel model) {
		// Definition and table are looked up by the model's code and version, not taken from the
		// model's boDef object.
		BoDefPo def = boInstanceRepository.getBoDef(model.getBoDef().getCode(), model.getBoDef().getVersion());
		BoTablePo table = boInstanceRepository.getTable(def);
		Map<String, Object> data = JacksonUtil.toMap(model.getData());
		String id = model.getId();
		// A record is new when it has no id, or when no row yet has that id; only an existing row
		// leads to an UPDATE.
		boolean isNew = BeanUtils.isEmpty(id) || jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table.getName() + " WHERE " + table.getPk() + " = ?", Integer.class, id) == 0;
		if (BeanUtils.isEmpty(id)) {
			// The generated id is used in the statements and SqlMapVo, but it is not written back
			// into the model's data.
			id = UniqueIdUtil.getId();
		}
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		if (isNew) {
			addInsertSql(sqls, order, table, null, id, null, data);
		} else {
			// The update assigns every column of the table, so an attribute missing from data sets
			// its column to null.
			List<String> sets = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			for (BoAttrColumnPo column : table.getColumns()) {
				sets.add(column.getColumnName() + " = ?");
				params.add(toColumnValue(data.get(column.getAttrCode())));
			}
			// The id goes last to bind the WHERE placeholder after the SET values.
			params.add(id);
			addSql(sqls, order, "UPDATE " + table.getName() + " SET " + String.join(", ", sets) + " WHERE " + table.getPk() + " = ?", params.toArray());
		}
		// Direct child definitions only; a child item's own children in the JSON are not turned
		// into statements.
		for (BoDefPo sub : boInstanceRepository.getSubDefs(def)) {
			BoTablePo subTable = boInstanceRepository.getTable(sub);
			if (!isNew) {
				// On update, all existing child rows are deleted by parent key before the current
				// items are inserted again.
				addSql(sqls, order, "DELETE FROM " + subTable.getName() + " WHERE " + sub.getFk() + " = ?", id);
			}
			Object items = data.get(sub.getCode());
			// A list gives each element, a single object (one-to-one) gives one item, and null
			// gives none. Each item must be a JSON object for the cast below.
			for (Object item : items instanceof List ? (List<?>) items : items == null ? Collections.emptyList() : Collections.singletonList(items)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> itemData = (Map<String, Object>) item;
				Object itemId = itemData.get("id");
				// A child without "id" gets a generated key, and its fk column receives the main
				// record's id.
				addInsertSql(sqls, order, subTable, sub.getFk(), BeanUtils.isEmpty(itemId) ? UniqueIdUtil.getId() : itemId.toString(), id, itemData);
			}
		}
		// The op is decided by isNew; the key is the given or generated id.
		return Pair.of(new SqlMapVo(id, isNew ? "add" : "update"), sqls);
	}

	private void addInsertSql(Map<String, List<Object[]>> sqls, List<String> order, BoTablePo table, String fk, String id, String fkValue, Map<String, Object> data) {
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		// Key column first, then the fk column for child rows, then the attribute columns in SN_
		// order, matching the params order.
		columns.add(table.getPk());
		params.add(id);
		if (fk != null) {
			columns.add(fk);
			params.add(fkValue);
		}
		for (BoAttrColumnPo column : table.getColumns()) {
			columns.add(column.getColumnName());
			params.add(toColumnValue(data.get(column.getAttrCode())));
		}
		// Children with the same columns produce identical text. For example, two items give one
		// INSERT key with two rows, run as one batch.
		addSql(sqls, order, "INSERT INTO " + table.getName() + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
	}

	private static Object toColumnValue(Object value) {
		// A nested object or list is stored as its JSON text; other values are bound unchanged.
		return value instanceof Map || value instanceof List ? JacksonUtil.toJsonString(value) : value;
	}

	private static void addSql(Map<String, List<Object[]>> sqls, List<String> order, String sql, Object... params) {
		// A statement is added to order only on its first appearance. Later uses only add a
		// parameter row, so each distinct statement runs once, as a batch.
		sqls.computeIfAbsent(sql, k -> {
			order.add(k);
			return new ArrayList<Object[]>();
		}).add(params);
	}

}
