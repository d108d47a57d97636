/*
 * Tests the form rights endpoints under /form/rights: saving rights settings for a form, reading
 * them back, resolving them per user and scope, resetting them to defaults and handling flow-wide
 * copies. Setup stores five forms that share one definition and makes user frU1 a member of role
 * frR1, so role-based read rights can be resolved. Each settings JSON lists, per field or table,
 * the party entries allowed to read, edit or hide it. The expected maps show how a user's matching
 * entries combine.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.lc.ibps.base.core.util.JacksonUtil;

class FormRightsProviderTest extends AbstractProviderTest {

	/**
	 * Field code is marked required, days sits inside a collapse panel and item is a sub-table;
	 * reset derives its defaults from these.
	 */
	private static final String FORM = "{\"fields\":[{\"name\":\"code\",\"label\":\"Code\",\"field_type\":\"text\",\"field_options\":{\"required\":true}},"
			+ "{\"name\":\"p1\",\"field_type\":\"collapse\",\"fields\":[{\"name\":\"days\",\"field_type\":\"number\"}]},"
			+ "{\"name\":\"item\",\"field_type\":\"table\",\"fields\":[{\"name\":\"n\"}]}]}";
	/**
	 * code is readable by role frR1 and editable by users frU2 and frU9. days is editable by all
	 * but hidden from frU2. Table item is readable by all.
	 */
	private static final String PERM = "{\"fields\":[{\"name\":\"code\",\"read\":[{\"type\":\"role\",\"rightsId\":\"frR1\"}],\"edit\":[{\"type\":\"user\",\"rightsId\":\"frU2,frU9\"}]},"
			+ "{\"name\":\"days\",\"edit\":[{\"type\":\"all\"}],\"hide\":[{\"type\":\"user\",\"rightsId\":\"frU2\"}]}],"
			+ "\"tables\":[{\"name\":\"item\",\"read\":[{\"type\":\"all\"}]}]}";

	@BeforeEach
	void data() {
		// Forms frA to frE share one definition; the tests save rights under different form keys
		// so their settings stay apart.
		for (String key : new String[] { "frA", "frB", "frC", "frD", "frE" }) {
			jdbcTemplate.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, DATA_) KEY(ID_) VALUES (?, ?, ?)", key, key, FORM);
		}
		jdbcTemplate.update("MERGE INTO IBPS_PARTY_MEMBER (ID_, USER_ID_, PARTY_TYPE_, PARTY_ID_) KEY(ID_) VALUES ('frM1', 'frU1', 'role', 'frR1')");
	}

	private ResultActions postJson(String url, Object body) throws Exception {
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JacksonUtil.toJsonString(body)));
	}

	private ResultActions save(String formKey, String scope, String flowKey, String permission) throws Exception {
		// Copied into a HashMap because flowKey is often null and Map.of rejects null values.
		Map<String, Object> po = new java.util.HashMap<String, Object>(Map.of("formKey", formKey, "rightsType", scope, "permission", permission));
		po.put("flowKey", flowKey);
		return postJson("/form/rights/savePermission", po);
	}

	/**
	 * A reply's data may come as a JSON string or as an object; both are turned into a map.
	 */
	private Map<String, Object> data(ResultActions actions) throws Exception {
		Object data = JacksonUtil.toMap(actions.andReturn().getResponse().getContentAsString()).get("data");
		return data instanceof String ? JacksonUtil.toMap((String) data) : JacksonUtil.toMap(JacksonUtil.toJsonString(data));
	}

	/**
	 * The user is named only by the bearer token value in the Authorization header.
	 */
	private Map<String, Object> byHeader(String user, String formKey, String scope, String flowKey) throws Exception {
		return data(mvc.perform(get("/form/rights/getPermissionByUserId").header("Authorization", "Bearer " + user)
				.param("formKey", formKey).param("rightsScope", scope).param("flowKey", flowKey)));
	}

	@Test
	void savedSettingsReadBothWays() throws Exception {
		save("frA", "form", null, PERM).andExpect(jsonPath("$.state").value(200));
		postJson("/form/rights/getPermissionMap", Map.of("formKey", "frA"))
			.andExpect(jsonPath("$.data.fields[0].edit[0].rightsId").value("frU2,frU9"))
			.andExpect(jsonPath("$.data.tables[0].name").value("item"));
		postJson("/form/rights/getPermission", Map.of("formKey", "frA"))
			.andExpect(jsonPath("$.data.fields[1].hide[0].rightsId").value("frU2"));
		// frE has no saved settings, yet an answer is still returned, with days editable by all.
		postJson("/form/rights/getPermission", Map.of("formKey", "frE")).andExpect(jsonPath("$.data.fields[1].edit[0].type").value("all"));
	}

	@Test
	void userRightsResolvedFromParties() throws Exception {
		save("frB", "form", null, PERM);
		// frU1 reaches code's read entry through role frR1. frU2 is named in code's edit entry and
		// in days' hide entry, and hide wins over the edit granted to all. frU3 matches no entry
		// on code and gets hide.
		assertEquals(Map.of("fields", Map.of("code", "read", "days", "edit"), "tables", Map.of("item", "read")), byHeader("frU1", "frB", "form", null));
		assertEquals(Map.of("fields", Map.of("code", "edit", "days", "hide"), "tables", Map.of("item", "read")), byHeader("frU2", "frB", "form", null));
		assertEquals(Map.of("code", "hide", "days", "edit"), byHeader("frU3", "frB", "form", null).get("fields"));
	}

	@Test
	void bodyUserAndScopesKeyedApart() throws Exception {
		save("frC", "flow", "frF1", PERM);
		Map<String, Object> vo = Map.of("formKey", "frC", "rightsScopeStr", "flow", "rightsMap", Map.of("flowKey", "frF1"), "userId", "frU2");
		// Settings saved under scope flow and key frF1 give frU2 edit on code and hide on days
		// when asked in that scope, whether the user comes in the body or in the header.
		assertEquals(Map.of("code", "edit", "days", "hide"), data(postJson("/form/rights/getPermission2", vo)).get("fields"));
		vo = Map.of("formKey", "frC", "rightsScopeStr", "dataTemplate", "rightsMap", Map.of("dataTemplateKey", "frT", "rightsKey", "frF1"), "userId", "frU2");
		// The same key under the dataTemplate scope, or under the form scope, finds no saved
		// setting and gives code required and days edit instead.
		assertEquals(Map.of("code", "required", "days", "edit"), data(postJson("/form/rights/getPermission2", vo)).get("fields"));
		assertEquals(Map.of("code", "required", "days", "edit"), byHeader("frU2", "frC", "form", null).get("fields"));
		assertEquals(Map.of("code", "edit", "days", "hide"), byHeader("frU2", "frC", "flow", "frF1").get("fields"));
	}

	@Test
	void resetRestoresDefaultsFromFields() throws Exception {
		save("frD", "form", null, PERM);
		String id = jdbcTemplate.queryForObject("SELECT ID_ FROM IBPS_FORM_RIGHTS WHERE FORM_KEY_ = 'frD'", String.class);
		// Reset keeps the existing row and returns its id.
		postJson("/form/rights/resetRights", Map.of("formKey", "frD")).andExpect(jsonPath("$.variables.id").value(id));
		// After reset, the required field code becomes required for all, days is not required and
		// the table is editable by all.
		postJson("/form/rights/getPermissionMap", Map.of("formKey", "frD"))
			.andExpect(jsonPath("$.data.fields[0].required[0].type").value("all"))
			.andExpect(jsonPath("$.data.fields[1].name").value("days"))
			.andExpect(jsonPath("$.data.fields[1].required").isEmpty())
			.andExpect(jsonPath("$.data.tables[0].edit[0].type").value("all"));
	}

	@Test
	void flowSettingsSavedCopiedResetRemoved() throws Exception {
		List<Map<String, Object>> forms = List.of(Map.of("formKey", "frA", "permission", PERM), Map.of("formKey", "frB", "rightsType", "node", "nodeId", "n1", "permission", PERM));
		// frB is saved as a node setting for n1, and frA is saved without a node.
		postJson("/form/rights/saveFlowPermission", Map.of("flowKey", "frF2", "permissions", forms)).andExpect(jsonPath("$.state").value(200));
		postJson("/form/rights/copyPermissionByFlowKey", Map.of("flowKey", "frF2", "newFlowKey", "frF3")).andExpect(jsonPath("$.state").value(200));
		// Resetting frF3 for frA alone leaves only frB's n1 row under frF3, as the query below
		// shows.
		postJson("/form/rights/resetFlowPermission", Map.of("flowKey", "frF3", "permissions", forms.subList(0, 1))).andExpect(jsonPath("$.state").value(200));
		assertEquals(List.of("frB:n1"), jdbcTemplate.queryForList("SELECT FORM_KEY_ || ':' || NODE_ID_ FROM IBPS_FORM_RIGHTS WHERE FLOW_KEY_ = 'frF3'", String.class));
		// Removing by flow key leaves no rows for frF2.
		mvc.perform(post("/form/rights/removeByFlowKey").param("flowKey", "frF2")).andExpect(jsonPath("$.state").value(200));
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_FORM_RIGHTS WHERE FLOW_KEY_ = 'frF2'", Integer.class));
	}

	@Test
	void mistakesAnswerFormDesignError() throws Exception {
		// Bad JSON, an unknown scope and an unknown form each return a cause naming the problem;
		// the bad JSON case carries state 6100200.
		save("frA", "form", null, "not json").andExpect(jsonPath("$.state").value(6100200)).andExpect(jsonPath("$.cause").value("permission is not a JSON object"));
		mvc.perform(get("/form/rights/getPermissionByUserId").param("formKey", "frA").param("rightsScope", "bogus"))
			.andExpect(jsonPath("$.cause").value("unknown rights scope: bogus"));
		postJson("/form/rights/getPermissionMap", Map.of("formKey", "frNone")).andExpect(jsonPath("$.cause").value("form not found: frNone"));
	}

}
