/*
 * Tests the rewrite of stored form definitions in which each collapse or steps panel under
 * field_options.items holds its own fields. The rewrite moves those fields into the container's
 * own fields list and leaves each panel with its other keys. It is driven once through the
 * endpoint and once by calling DataFormatService directly. save and data write and read DATA_ in
 * IBPS_FORM_DEF, using the id as the key too.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.form.tx.service.DataFormatService;

class DataFormatHandleProviderTest extends AbstractProviderTest {

	@Resource
	private DataFormatService dataFormatService;

	private void save(String id, String data) {
		jdbcTemplate.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, DATA_) KEY(ID_) VALUES (?, ?, ?)", id, id, data);
	}

	private String data(String id) {
		return jdbcTemplate.queryForObject("SELECT DATA_ FROM IBPS_FORM_DEF WHERE ID_ = ?", String.class, id);
	}

	@Test
	void formatsAndReleasesTheRight() throws Exception {
		// The JSON is written with single quotes and turned into double quotes, which works only
		// while no value contains an apostrophe.
		save("f1", "{'fields':[{'field_type':'collapse','field_options':{'items':[{'label':'A','fields':[{'name':'a'}]},{'label':'B','fields':[{'name':'b'}]}]}}]}".replace('\'', '"'));
		mvc.perform(get("/data/format/handle/formatFormCollapseAndSteps")).andExpect(jsonPath("$.state").value(200));
		// Panel A's [a] and panel B's [b] become the container's fields [a, b], appended after
		// field_options, and the panels keep only their labels.
		assertEquals("{'fields':[{'field_type':'collapse','field_options':{'items':[{'label':'A'},{'label':'B'}]},'fields':[{'name':'a'},{'name':'b'}]}]}".replace('\'', '"'), data("f1"));
		// Running the rewrite again over already converted data must still end with state 200.
		mvc.perform(get("/data/format/handle/formatFormCollapseAndSteps")).andExpect(jsonPath("$.state").value(200));
	}

	@Test
	void onlyCollapseAndStepsChange() {
		// steps nested in a collapse's panel; a table with items is no container; f3 is already in the new layout
		save("f2", "{'fields':[{'field_type':'table','field_options':{'items':[{'fields':[]}]}},{'field_type':'collapse','fields':[{'name':'x'}],'field_options':{'items':[{'fields':[{'field_type':'steps','field_options':{'items':[{'fields':[{'name':'s'}]}]}}]}]}}]}".replace('\'', '"'));
		save("f3", "{ \"fields\": [ {\"field_type\": \"steps\", \"field_options\": {\"items\": [ {\"label\": \"1\"} ]}, \"fields\": [ {\"name\": \"s\"} ]} ] }");
		dataFormatService.formatCollapse();
		// The table is left as it was. The steps field in the collapse's panel is itself converted
		// and then appended after x in the collapse's fields. Both panels end as empty objects.
		assertEquals("{'fields':[{'field_type':'table','field_options':{'items':[{'fields':[]}]}},{'field_type':'collapse','fields':[{'name':'x'},{'field_type':'steps','field_options':{'items':[{}]},'fields':[{'name':'s'}]}],'field_options':{'items':[{}]}}]}".replace('\'', '"'), data("f2"));
		// The exact original text, spaces included, must remain, so f3 is left untouched.
		assertEquals("{ \"fields\": [ {\"field_type\": \"steps\", \"field_options\": {\"items\": [ {\"label\": \"1\"} ]}, \"fields\": [ {\"name\": \"s\"} ]} ] }", data("f3"));
	}

}
