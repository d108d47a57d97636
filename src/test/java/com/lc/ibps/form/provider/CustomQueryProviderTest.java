/*
 * Checks that custom queries found by alias return rows, whether the alias names a table (q1, all
 * of T_CITY) or holds its own SQL (q2).
 */
package com.lc.ibps.form.provider;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomQueryProviderTest extends AbstractProviderTest {

	@BeforeEach
	void data() {
		// T_CITY has no primary key, so the DELETE before the INSERT is what keeps the two rows
		// from piling up across tests.
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS T_CITY (ID_ VARCHAR(8), NAME_ VARCHAR(32))");
		jdbcTemplate.update("DELETE FROM T_CITY");
		jdbcTemplate.update("INSERT INTO T_CITY VALUES ('1', 'Oslo'), ('2', 'Lima')");
		jdbcTemplate.update("MERGE INTO IBPS_FORM_CUSTOM_QUERY (ID_, ALIAS_, OBJ_NAME_) KEY(ID_) VALUES ('q1', 'city', 'T_CITY')");
		// The doubled quotes put a literal '2' inside the stored SQL text.
		jdbcTemplate.update("MERGE INTO IBPS_FORM_CUSTOM_QUERY (ID_, ALIAS_, SQL_) KEY(ID_) VALUES ('q2', 'citySql', 'SELECT NAME_ FROM T_CITY WHERE ID_ = ''2''')");
	}

	@Test
	void allRowsOfTableOrSql() throws Exception {
		// contains matches the whole list in order, so exactly Oslo then Lima are expected.
		mvc.perform(get("/custom/query/getAllDataByAlias").param("alias", "city"))
			.andExpect(jsonPath("$.state").value(200))
			.andExpect(jsonPath("$.data[*].NAME_", Matchers.contains("Oslo", "Lima")));
		mvc.perform(get("/custom/query/getAllDataByAlias").param("alias", "citySql"))
			.andExpect(jsonPath("$.data[*].NAME_", Matchers.contains("Lima")));
	}

	@Test
	void unknownAliasIsAnError() throws Exception {
		// An unknown alias gives the error state with a generic failure message.
		mvc.perform(get("/custom/query/getAllDataByAlias").param("alias", "nope"))
			.andExpect(jsonPath("$.state").value(6100000))
			.andExpect(jsonPath("$.message").value("Business object operation failed"));
	}

}
