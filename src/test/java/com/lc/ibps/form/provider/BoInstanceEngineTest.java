/*
 * Exercises the business object instance service on an order table with a one-to-many line table.
 * Each test rebuilds both tables, merges the object, table, column, form and form-binding
 * metadata, then checks the generated SQL text and bound arguments before running them. The tests
 * cover save with insert then update, logical versus real removal, bulk upload with its unique
 * check, and option label lookup.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.DataSqlVo;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.tx.service.BoInstanceTxService;

class BoInstanceEngineTest extends AbstractProviderTest {

	/**
	 * The exact statement text is also the key under which its bound argument rows are stored.
	 */
	private static final String INSERT_LINE = "INSERT INTO T_BE_LINE (ID_, ORDER_ID_, F_NAME) VALUES (?, ?, ?)";

	@Resource
	private DefaultBoInstanceService service;
	@Resource
	private BoInstanceTxService txService;

	@BeforeEach
	void data() {
		// Dropping first gives each test empty tables, since the database outlives single tests.
		jdbcTemplate.execute("DROP TABLE IF EXISTS T_BE_ORDER; DROP TABLE IF EXISTS T_BE_LINE");
		jdbcTemplate.execute("CREATE TABLE T_BE_ORDER (ID_ VARCHAR(64) PRIMARY KEY, F_NO VARCHAR(32), IS_DELETED_ CHAR(1))");
		jdbcTemplate.execute("CREATE TABLE T_BE_LINE (ID_ VARCHAR(64) PRIMARY KEY, ORDER_ID_ VARCHAR(64), F_NAME VARCHAR(32))");
		// MERGE with KEY(ID_) lets the setup run before every test without duplicate-key errors;
		// beLine is a one2many child of beOrder, linked through ORDER_ID_.
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, DS_ALIAS_, PK_, PARENT_ID_, RELATION_, FK_) KEY(ID_) VALUES ('be1', 'beOrder', 1, 'dataSourceDefault', 'ID_', NULL, NULL, NULL), ('be2', 'beLine', 1, NULL, 'ID_', 'be1', 'one2many', 'ORDER_ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('be1', 'be1', 'T_BE_ORDER'), ('be2', 'be2', 'T_BE_LINE')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES ('be1', 'be1', 'no', 'F_NO', 1), ('be2', 'be2', 'name', 'F_NAME', 1)");
		// The no field is marked unique, which the upload test relies on.
		jdbcTemplate.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, DATA_) KEY(ID_) VALUES ('be1', 'beForm', ?)", "{\"fields\":[{\"name\":\"no\",\"label\":\"No\",\"field_type\":\"text\",\"field_options\":{\"unique\":true}}]}");
		jdbcTemplate.update("MERGE INTO IBPS_FORM_BO (ID_, FORM_KEY_, BO_ID_, BO_CODE_) KEY(ID_) VALUES ('be1', 'beForm', 'be1', 'beOrder')");
	}

	private String saveNew(String data) {
		// Builds, generates and executes the save for a new order, then returns the generated main
		// key.
		DataObjectModel model = service.createDataObject("beOrder", 1, data);
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> pair = service.createSaveBoData2TableSql("table", model);
		service.saveBoData2Table(model, pair.getFirst(), pair.getSecond().getSecond());
		return pair.getSecond().getFirst().getMainKey();
	}

	@Test
	void saveStatementsInsertThenUpdateWithParameters() {
		String id = saveNew("{\"no\":\"N1\",\"beLine\":[{\"id\":\"beL1\",\"name\":\"a\"}]}");
		DataObjectModel model = service.getDataObject("table", id, "beOrder", 1);
		// Replaces the order number and swaps line beL1 for beL2.
		service.mergerDataObject(model, "{\"no\":\"N2\",\"beLine\":[{\"id\":\"beL2\",\"name\":\"b\"}]}");
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> pair = service.createSaveBoData2TableSql("table", model);
		// An existing key turns the main save into an update.
		assertEquals("update", pair.getSecond().getFirst().getOp());
		// Lines are not updated one by one: all lines of the order are deleted, then the new lines
		// are inserted.
		assertEquals(Arrays.asList("UPDATE T_BE_ORDER SET F_NO = ? WHERE ID_ = ?", "DELETE FROM T_BE_LINE WHERE ORDER_ID_ = ?", INSERT_LINE), pair.getFirst());
		// Arguments follow the INSERT column order: line id, parent order key, name.
		assertArrayEquals(new Object[] { "beL2", id, "b" }, pair.getSecond().getSecond().get(INSERT_LINE).get(0));
		service.saveBoData2Table(model, pair.getFirst(), pair.getSecond().getSecond());
		assertEquals("b", jdbcTemplate.queryForObject("SELECT F_NAME FROM T_BE_LINE", String.class));
	}

	@Test
	void logicalRemovalMarksRowsRealRemovalDeletes() {
		String id = saveNew("{\"no\":\"N1\",\"beLine\":[{\"name\":\"a\"}]}");
		// Logical removal generates only an update that marks the main row.
		Map<String, List<Object[]>> logic = service.createRemoveDataObjectByLogicSql("all", "beOrder", 1, new String[] { id }, false);
		assertEquals("UPDATE T_BE_ORDER SET IS_DELETED_ = 'Y' WHERE ID_ = ?", logic.keySet().iterator().next());
		service.execute("removeLogic", null, logic, null);
		assertEquals("Y", jdbcTemplate.queryForObject("SELECT IS_DELETED_ FROM T_BE_ORDER WHERE ID_ = ?", String.class, id));
		// The line row is still there after the logical removal.
		assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_BE_LINE", Integer.class));
		Map<String, List<Object[]>> real = service.createRemoveDataObjectSql("all", "beOrder", 1, new String[] { id });
		// Real removal deletes the lines before the order.
		assertEquals(Arrays.asList("DELETE FROM T_BE_LINE WHERE ORDER_ID_ = ?", "DELETE FROM T_BE_ORDER WHERE ID_ = ?"), List.copyOf(real.keySet()));
		service.execute("remove", null, real, Map.of("ids", id));
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_BE_ORDER", Integer.class) + jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_BE_LINE", Integer.class));
	}

	@Test
	void uploadRowsSavedDeletesFirstAndUniqueChecked() throws Exception {
		String id = saveNew("{\"no\":\"N1\",\"beLine\":[{\"name\":\"old\"}]}");
		// The first uploaded row reuses the existing id and the second is new.
		DataSqlVo vo = txService.createSaveUploadDatasSql("beForm", "[{\"id\":\"" + id + "\",\"no\":\"N1\",\"beLine\":[{\"name\":\"new\"}]},{\"no\":\"N3\"}]").getSecond().getSecond().getSecond();
		service.executeUpload(vo.getModels(), vo.getSqls());
		// Two orders exist, and the old line was replaced by the new one.
		assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_BE_ORDER", Integer.class));
		assertEquals("new", jdbcTemplate.queryForObject("SELECT F_NAME FROM T_BE_LINE", String.class));
		// N3 now exists, so uploading it again without an id must fail.
		DataSqlVo dup = txService.createSaveUploadDatasSql("beForm", "[{\"no\":\"N3\"}]").getSecond().getSecond().getSecond();
		// The unique violation surfaces as IllegalStateException.
		assertThrows(IllegalStateException.class, () -> service.executeUpload(dup.getModels(), dup.getSqls()));
	}

	@Test
	void fieldValueShowsOptionLabels() {
		String options = "{\"options\":[{\"val\":\"a\",\"label\":\"A\"},{\"val\":\"b\",\"label\":\"B\"}]}";
		// The checkbox value is split on commas and each known val is shown by its label, while an
		// unknown value such as c is kept as is.
		assertEquals("A,B,c", JacksonFormDefDataBuilder.getFieldValue("a,b,c", "checkbox", options, true));
		// A text field is returned unchanged even when options are given.
		assertEquals("a", JacksonFormDefDataBuilder.getFieldValue("a", "text", options, true));
	}

}
