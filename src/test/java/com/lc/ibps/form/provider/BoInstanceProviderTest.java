/*
 * Exercises the business-object instance endpoints through MockMvc against a two-level definition:
 * leave (d1, table T_LEAVE) with a one-to-many item child (d2, T_LEAVE_ITEM, linked by
 * PARENT_ID_). Setup keeps the tables but empties them, and upserts the metadata, so each test
 * starts with no rows. model builds the save body from the definition code and version, table save
 * mode and unique-field options. save posts it and returns the new resultId, and stored reads the
 * saved JSON back. The tests cover blank objects, insert then update with child replacement,
 * refusal of duplicate unique values, the optional update log, removal and in-memory model
 * operations.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.lc.ibps.base.core.util.JacksonUtil;

class BoInstanceProviderTest extends AbstractProviderTest {

	/**
	 * Points the options at definition d1 and marks attribute code, labelled Code, as unique; the
	 * label is what appears in the duplicate-value cause checked below.
	 */
	private static final String OPTIONS = "{\"boId\":\"d1\",\"unique\":[{\"name\":\"code\",\"label\":\"Code\"}]}";

	@BeforeEach
	void data() {
		// CREATE IF NOT EXISTS followed by DELETE lets the tables survive between tests while each
		// test sees them empty.
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS T_LEAVE (ID_ VARCHAR(64) PRIMARY KEY, F_CODE VARCHAR(32), F_DAYS INT)");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS T_LEAVE_ITEM (ID_ VARCHAR(64) PRIMARY KEY, PARENT_ID_ VARCHAR(64), F_NAME VARCHAR(32))");
		jdbcTemplate.update("DELETE FROM T_LEAVE");
		jdbcTemplate.update("DELETE FROM T_LEAVE_ITEM");
		// MERGE ... KEY(ID_) upserts, so rerunning setup before every test does not fail on
		// existing metadata rows.
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, PK_) KEY(ID_) VALUES ('d1', 'leave', 1, 'ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, PK_, PARENT_ID_, RELATION_, FK_) KEY(ID_) VALUES ('d2', 'item', 1, 'ID_', 'd1', 'one2many', 'PARENT_ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('t1', 'd1', 'T_LEAVE'), ('t2', 'd2', 'T_LEAVE_ITEM')");
		// SN_ orders the attributes, which fixes the key order code, days in the expected JSON
		// strings.
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES ('a1', 'd1', 'code', 'F_CODE', 1), ('a2', 'd1', 'days', 'F_DAYS', 2), ('a3', 'd2', 'name', 'F_NAME', 1)");
	}

	private ResultActions postJson(String url, Object body) throws Exception {
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JacksonUtil.toJsonString(body)));
	}

	private Map<String, Object> model(String data, String key, Object item) {
		// Map.of rejects null values and cannot be changed, so the fixed entries are copied into a
		// HashMap before key and item, which callers often pass as null, are put.
		Map<String, Object> model = new HashMap<String, Object>(Map.of("boDef", Map.of("code", "leave", "version", 1), "saveMode", "table", "formOptions", OPTIONS, "data", data));
		model.put("key", key);
		model.put("item", item);
		return model;
	}

	private String save(String data) throws Exception {
		String body = postJson("/bo/instance/save", model(data, null, null)).andReturn().getResponse().getContentAsString();
		// Expects a successful response whose data object holds resultId; the cast chain does not
		// handle an error body.
		return (String) ((Map<?, ?>) JacksonUtil.toMap(body).get("data")).get("resultId");
	}

	private String stored(String id) throws Exception {
		String body = mvc.perform(get("/bo/instance/getDataObject").param("saveMode", "table").param("bizId", id).param("boCode", "leave").param("boVersion", "1"))
				.andReturn().getResponse().getContentAsString();
		// The stored object comes back as a JSON string under data.data, which callers parse
		// again.
		return (String) ((Map<?, ?>) JacksonUtil.toMap(body).get("data")).get("data");
	}

	@Test
	void createEmptyAndFilledObjects() throws Exception {
		// A blank object has every attribute null and an empty list for the one-to-many child.
		mvc.perform(get("/bo/instance/createDataObject").param("boCode", "leave").param("boVersion", "1"))
			.andExpect(jsonPath("$.data.data").value("{\"code\":null,\"days\":null,\"item\":[]}"));
		// Values passed in data prefill the new object, so days is 2 while code stays null.
		postJson("/bo/instance/createDataObjectByVo", Map.of("code", "leave", "version", 1, "data", "{\"days\":2}"))
			.andExpect(jsonPath("$.data.data").value("{\"code\":null,\"days\":2,\"item\":[]}"));
		// An unknown definition code gives the error state instead of a blank object.
		mvc.perform(get("/bo/instance/createDataObject").param("boCode", "nope").param("boVersion", "1"))
			.andExpect(jsonPath("$.state").value(6100100));
	}

	@Test
	void saveInsertsThenUpdatesWithSubObjects() throws Exception {
		String id = save("{\"code\":\"A1\",\"days\":2,\"item\":[{\"name\":\"x\"},{\"name\":\"y\"}]}");
		// Both child rows carry the generated parent id as PARENT_ID_.
		assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_LEAVE_ITEM WHERE PARENT_ID_ = ?", Integer.class, id));
		// Passing the existing id turns the save into an update, and its one-element item list
		// replaces the two old children.
		postJson("/bo/instance/save", model("{\"id\":\"" + id + "\",\"code\":\"A1\",\"days\":5,\"item\":[{\"name\":\"z\"}]}", null, null))
			.andExpect(jsonPath("$.data.op").value("update"));
		Map<String, Object> data = JacksonUtil.toMap(stored(id));
		assertEquals(5, data.get("days"));
		assertEquals("z", ((Map<?, ?>) ((java.util.List<?>) data.get("item")).get(0)).get("name"));
		// The count covers the whole table, so it proves x and y were deleted and not only
		// detached.
		assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_LEAVE_ITEM", Integer.class));
	}

	@Test
	void duplicateUniqueValueIsRefusedAndHoldReleased() throws Exception {
		save("{\"code\":\"A1\"}");
		// The second object with code A1 is refused, and the cause names the field label and the
		// value.
		postJson("/bo/instance/save", model("{\"code\":\"A1\"}", null, null))
			.andExpect(jsonPath("$.state").value(6100100))
			.andExpect(jsonPath("$.cause").value("字段【Code】的值【A1】已存在"));
		// a save that fails after the check must release its hold for other threads
		Map<String, Object> broken = model("{\"code\":\"B1\"}", null, null);
		// Swapping in an unknown definition code makes the otherwise valid save of B1 fail.
		broken.put("boDef", Map.of("code", "nope", "version", 1));
		postJson("/bo/instance/save", broken).andExpect(jsonPath("$.state").value(6100100));
		// The retry runs on another thread via supplyAsync; checked exceptions are wrapped because
		// a Supplier cannot throw them, and get() rethrows any failure.
		assertEquals(1, CompletableFuture.supplyAsync(() -> {
			try {
				save("{\"code\":\"B1\"}");
				return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_LEAVE WHERE F_CODE = 'B1'", Integer.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).get());
	}

	@Test
	void updateLogRecordsOldAndNewData() throws Exception {
		// The update log is enabled by a system property that is cleared in finally, so other
		// tests run with it unset.
		System.setProperty("com.lc.ibps.form.bo.update-log", "true");
		try {
			String id = save("{\"code\":\"L1\",\"days\":1}");
			save("{\"id\":\"" + id + "\",\"code\":\"L1\",\"days\":3}");
			// The log row is found by the record id inside NEW_DATA_; OLD_DATA_ must hold days 1
			// and NEW_DATA_ days 3.
			Map<String, Object> log = jdbcTemplate.queryForMap("SELECT * FROM IBPS_BO_DATA_LOG WHERE OP_ = 'update' AND NEW_DATA_ LIKE ?", "%" + id + "%");
			assertEquals(1, JacksonUtil.toMap((String) log.get("OLD_DATA_")).get("days"));
			assertEquals(3, JacksonUtil.toMap((String) log.get("NEW_DATA_")).get("days"));
		} finally {
			System.clearProperty("com.lc.ibps.form.bo.update-log");
		}
	}

	@Test
	void removeDeletesObjectsWithSubObjects() throws Exception {
		String id = save("{\"code\":\"R1\",\"item\":[{\"name\":\"x\"}]}");
		// Removal in table mode takes the parent ids, and the child rows go with the parent.
		mvc.perform(post("/bo/instance/removeDataObject").param("saveMode", "table").param("boCode", "leave").param("boVersion", "1").param("ids", id))
			.andExpect(jsonPath("$.state").value(200));
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_LEAVE_ITEM", Integer.class));
		// Afterwards a lookup of the removed id succeeds but carries no data.
		mvc.perform(get("/bo/instance/getDataObject").param("saveMode", "table").param("bizId", id).param("boCode", "leave").param("boVersion", "1"))
			.andExpect(jsonPath("$.data").doesNotExist());
	}

	@Test
	void modelOperations() throws Exception {
		// Merging overlays newData on data: days 1 becomes 9 and code A is kept.
		postJson("/bo/instance/mergeDataObject", Map.of("data", "{\"code\":\"A\",\"days\":1}", "newData", "{\"days\":9}"))
			.andExpect(jsonPath("$.data.data").value("{\"code\":\"A\",\"days\":9}"));
		String data = "{\"item\":[{\"name\":\"x\"}]}";
		// With key item, each element of that list becomes its own model tagged with the child
		// definition's code.
		postJson("/bo/instance/getDataObjectModels", model(data, "item", null))
			.andExpect(jsonPath("$.data[0].boDef.code").value("item"))
			.andExpect(jsonPath("$.data[0].data").value("{\"name\":\"x\"}"));
		// When the value under the key is a single object, one model is returned for it.
		postJson("/bo/instance/getDataObjectModel", model("{\"item\":{\"name\":\"o\"}}", "item", null))
			.andExpect(jsonPath("$.data.data").value("{\"name\":\"o\"}"));
		// putDataObjectModel appends the given item to the list under the key, giving x then y.
		postJson("/bo/instance/putDataObjectModel", model(data, "item", Map.of("name", "y")))
			.andExpect(jsonPath("$.data.data").value("{\"item\":[{\"name\":\"x\"},{\"name\":\"y\"}]}"));
		// Sub-models can be created from a definition id directly, here the child d2.
		postJson("/bo/instance/createSubDataObjectModel", Map.of("id", "d2", "data", "{\"name\":\"n\"}"))
			.andExpect(jsonPath("$.data.data").value("{\"name\":\"n\"}"));
	}

}
