/*
 * Checks the lookups from a definition to its table and from an attribute to its column. Before
 * each test it upserts definition bt1 (tableDef, version 1) on T_LEAVE with two attribute columns.
 */
package com.lc.ibps.form.provider;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoTableProviderTest extends AbstractProviderTest {

	@BeforeEach
	void data() {
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, NAME_, PK_) KEY(ID_) VALUES ('bt1', 'tableDef', 1, 'Table def', 'ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('btb1', 'bt1', 'T_LEAVE')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES ('bc1', 'bt1', 'days', 'F_DAYS', 1)");
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES ('bc2', 'bt1', 'reason', 'F_REASON', 2)");
	}

	@Test
	void tableOfDefinitionWithColumns() throws Exception {
		mvc.perform(get("/bo/table/getByDefCodeVersion").param("boCode", "tableDef").param("boVersion", "1"))
			.andExpect(jsonPath("$.state").value(200))
			.andExpect(jsonPath("$.data.name").value("T_LEAVE"))
			.andExpect(jsonPath("$.data.columns[*].columnName", Matchers.contains("F_DAYS", "F_REASON")));
		// An unknown version is not an error: state 200 with no data.
		mvc.perform(get("/bo/table/getByDefCodeVersion").param("boCode", "tableDef").param("boVersion", "2"))
			.andExpect(jsonPath("$.state").value(200))
			.andExpect(jsonPath("$.data").doesNotExist());
	}

	@Test
	void columnOfAttribute() throws Exception {
		// The attribute code is resolved within definition bt1 to its column.
		mvc.perform(get("/bo/table/getByDefIdAttrCode").param("defId", "bt1").param("attrCode", "reason"))
			.andExpect(jsonPath("$.data.columnName").value("F_REASON"));
		// An unknown attribute also returns state 200 with no data.
		mvc.perform(get("/bo/table/getByDefIdAttrCode").param("defId", "bt1").param("attrCode", "nope"))
			.andExpect(jsonPath("$.state").value(200))
			.andExpect(jsonPath("$.data").doesNotExist());
	}

}
