/*
 * Exercises the dataset endpoints under /data/dataset through MockMvc against an H2 database and
 * reads the replies by JSON path. Before each test it upserts a city table, a view over that table
 * and five datasets: a table, a view, a SQL query and two service-backed ones, one of which names
 * a service with no row. It also adds one service and a data template bound to dsCity. The tests
 * cover data source listing, paged queries, field trees, table and column lookup, SQL validation,
 * save, copy, remove and category. One test sends requests for two aliases from four threads at
 * once to check that each request reads its own database.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.lc.ibps.base.db.util.TableMetaUtil;

class DatasetProviderTest extends AbstractProviderTest {

	/**
	 * Upsert keyed on ID_, with parameters in the column order ID_, KEY_, NAME_, TYPE_, FROM_,
	 * SQL_, PARAMS_, so running it before every test replaces rows instead of failing on
	 * duplicates.
	 */
	private static final String DS = "MERGE INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, FROM_, SQL_, PARAMS_) KEY(ID_) VALUES (?, ?, ?, ?, ?, ?, ?)";

	@BeforeEach
	void data() {
		// CREATE IF NOT EXISTS, MERGE and CREATE OR REPLACE keep this setup repeatable on a
		// database that the tests share; the column comment on NAME_ is what later appears as the
		// label 'City name'.
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS DS_CITY (ID_ VARCHAR(8), NAME_ VARCHAR(32) COMMENT 'City name')");
		jdbcTemplate.execute("MERGE INTO DS_CITY KEY(ID_) VALUES ('1', 'Oslo'), ('2', 'Lima')");
		jdbcTemplate.execute("CREATE OR REPLACE VIEW DS_CITY_V AS SELECT NAME_ AS CITY_ FROM DS_CITY");
		jdbcTemplate.update(DS, "ds1", "dsCity", "City", "table", "DS_CITY", null, null);
		jdbcTemplate.update(DS, "ds2", "dsCityV", "City view", "view", "DS_CITY_V", null, null);
		// The sql dataset carries a #{id} placeholder, and a JSON array of name/value pairs
		// supplies its value.
		jdbcTemplate.update(DS, "ds3", "dsCitySql", "City sql", "sql", null, "SELECT NAME_ FROM DS_CITY WHERE ID_ = #{id}", "[{\"name\":\"id\",\"value\":\"1\"}]");
		// thirdparty datasets name a service key in FROM_. dsWeather has a service row below and
		// dsNope has none, which the buildTree error case relies on.
		jdbcTemplate.update(DS, "ds4", "dsSvc", "Service", "thirdparty", "dsWeather", null, null);
		jdbcTemplate.update(DS, "ds5", "dsNoSvc", "No service", "thirdparty", "dsNope", null, null);
		jdbcTemplate.update("MERGE INTO IBPS_SERVICE (ID_, KEY_, NAME_, FIELDS_) KEY(ID_) VALUES ('dsv1', 'dsWeather', 'ds weather', '[{\"name\":\"temp\",\"label\":\"Temperature\"}]')");
		jdbcTemplate.update("MERGE INTO IBPS_DATA_TEMPLATE (ID_, KEY_, DATASET_KEY_) KEY(ID_) VALUES ('dst1', 'dsTpl', 'dsCity')");
	}

	/**
	 * Prefixes the dataset path and sends the body as JSON; every POST with a JSON body goes
	 * through here.
	 */
	private ResultActions postJson(String url, String json) throws Exception {
		return mvc.perform(post("/data/dataset/" + url).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	@Test
	void dataSourcesWithoutSensitiveAttributes() throws Exception {
		// Only two aliases come back, in this order, and neither entry carries its password or
		// url.
		mvc.perform(get("/data/dataset/queryDataSource"))
			.andExpect(jsonPath("$.data.dataResult[*].alias", Matchers.contains("dataSource_default", "ds2")))
			.andExpect(jsonPath("$.data.dataResult[0].password").doesNotExist())
			.andExpect(jsonPath("$.data.dataResult[1].url").doesNotExist());
		mvc.perform(get("/data/dataset/getAllDataSourceVo"))
			.andExpect(jsonPath("$.data[*].dbType", Matchers.contains("h2", "h2")))
			.andExpect(jsonPath("$.data[1].username").doesNotExist());
	}

	@Test
	void queryFiltersSortsAndPagesWithParameters() throws Exception {
		// The KEY_ filter with value dsCity matches the three keys that begin with dsCity, so
		// totalCount is 3. Sorting KEY_ descending gives dsCityV, dsCitySql, dsCity, and a page
		// limit of 2 keeps the first two.
		postJson("query", "{\"parameters\":[{\"key\":\"Q^KEY_^SLR\",\"value\":\"dsCity\"}],\"requestPage\":{\"pageNo\":1,\"limit\":2},\"sorts\":[{\"field\":\"KEY_\",\"order\":\"DESC\"}]}")
			.andExpect(jsonPath("$.data.dataResult[*].key", Matchers.contains("dsCityV", "dsCitySql")))
			.andExpect(jsonPath("$.data.pageResult.totalCount").value(3));
		// A value full of quotes is matched as plain text against NAME_, so the call still answers
		// 200 and finds no row.
		postJson("query", "{\"parameters\":[{\"key\":\"Q^NAME_^SL\",\"value\":\"' OR '1'='1\"}]}")
			.andExpect(jsonPath("$.state").value(200))
			.andExpect(jsonPath("$.data.dataResult").isEmpty());
	}

	@Test
	void getAndGetByKey() throws Exception {
		mvc.perform(get("/data/dataset/get").param("datasetId", "ds1")).andExpect(jsonPath("$.data.from").value("DS_CITY"));
		mvc.perform(get("/data/dataset/getByKey").param("datasetKey", "dsCityV")).andExpect(jsonPath("$.data.id").value("ds2"));
	}

	@Test
	void treeForEachType() throws Exception {
		// For a table dataset the tree starts with a node for the table, then one node per column.
		// Index 2 is NAME_, which is labelled from its column comment and parented to the dataset
		// key.
		mvc.perform(get("/data/dataset/buildTree").param("datasetKey", "dsCity"))
			.andExpect(jsonPath("$.data[*].name", Matchers.contains("DS_CITY", "ID_", "NAME_")))
			.andExpect(jsonPath("$.data[2].label").value("City name"))
			.andExpect(jsonPath("$.data[2].parentId").value("dsCity"));
		mvc.perform(get("/data/dataset/buildTree").param("datasetKey", "dsCityV")).andExpect(jsonPath("$.data[1].name").value("CITY_"));
		mvc.perform(get("/data/dataset/buildTree").param("datasetKey", "dsCitySql")).andExpect(jsonPath("$.data[1].name").value("NAME_"));
		// For a service dataset, field labels come from the service's FIELDS_ JSON, and the
		// service itself is returned under variables.
		mvc.perform(get("/data/dataset/buildTree").param("datasetKey", "dsSvc"))
			.andExpect(jsonPath("$.data[1].label").value("Temperature"))
			.andExpect(jsonPath("$.variables.service.name").value("ds weather"));
		// dsNoSvc names a service key with no row, so the tree call fails with this state and
		// cause instead of returning nodes.
		mvc.perform(get("/data/dataset/buildTree").param("datasetKey", "dsNoSvc"))
			.andExpect(jsonPath("$.state").value(6100400))
			.andExpect(jsonPath("$.cause").value("Service not found: dsNope"));
	}

	@Test
	void treeAsJsonText() throws Exception {
		mvc.perform(get("/data/dataset/getDatasetTree").param("datasetKey", "dsCity"))
			.andExpect(jsonPath("$.data", Matchers.containsString("\"label\":\"City name\"")));
	}

	@Test
	void tablesViewsAndServicesByName() throws Exception {
		// The name fragment is matched regardless of case. The table search leaves out the view
		// and the view search leaves out the table. A thirdparty search looks through service keys
		// and reports the service name as the comment.
		postJson("tableOrViewList", "{\"type\":\"table\",\"from\":\"ds_ci\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("DS_CITY")));
		postJson("tableOrViewList", "{\"type\":\"view\",\"from\":\"ds_ci\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("DS_CITY_V")));
		postJson("tableOrViewList", "{\"type\":\"thirdparty\",\"from\":\"weather\"}")
			.andExpect(jsonPath("$.data[0].name").value("dsWeather"))
			.andExpect(jsonPath("$.data[0].comment").value("ds weather"));
	}

	@Test
	void viewsOfOtherAlias() throws Exception {
		// Both statements run on the database behind alias ds2. Listing views there by prefix
		// returns only DS_OTHER_V, not the default database's DS_CITY_V.
		TableMetaUtil.getJdbcTemplateByDsAlias("ds2").execute("CREATE TABLE IF NOT EXISTS DS_OTHER (OTHER_ INT); CREATE OR REPLACE VIEW DS_OTHER_V AS SELECT * FROM DS_OTHER");
		postJson("tableOrViewList", "{\"type\":\"view\",\"from\":\"ds_\",\"dsAlias\":\"ds2\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("DS_OTHER_V")));
	}

	@Test
	void columnsOfTableViewSqlAndOtherAlias() throws Exception {
		// queryName is put in front of each column name, so NAME_ becomes c.NAME_.
		postJson("columnList", "{\"type\":\"table\",\"from\":\"DS_CITY\",\"queryName\":\"c\"}")
			.andExpect(jsonPath("$.data[1].label").value("City name"))
			.andExpect(jsonPath("$.data[1].queryName").value("c.NAME_"));
		postJson("columnList", "{\"type\":\"view\",\"from\":\"DS_CITY_V\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("CITY_")));
		// For SQL, the columns are those of the statement with #{n} bound from the params JSON
		// text, so the returned name is the alias CODE.
		postJson("columnList", "{\"type\":\"sql\",\"sql\":\"SELECT ID_ AS CODE FROM DS_CITY WHERE NAME_ = #{n}\",\"params\":\"[{\\\"name\\\":\\\"n\\\",\\\"value\\\":\\\"Oslo\\\"}]\"}")
			.andExpect(jsonPath("$.data[*].name", Matchers.contains("CODE")));
		// A statement naming an unknown column is reported with this error state rather than an
		// empty list.
		postJson("columnList", "{\"type\":\"sql\",\"sql\":\"SELECT NO_COL_ FROM DS_CITY\"}").andExpect(jsonPath("$.state").value(6100400));
		TableMetaUtil.getJdbcTemplateByDsAlias("ds2").execute("CREATE TABLE IF NOT EXISTS DS_OTHER (OTHER_ INT)");
		// external Y together with dsAlias ds2 reads DS_OTHER from the second database.
		postJson("columnList", "{\"type\":\"table\",\"from\":\"DS_OTHER\",\"external\":\"Y\",\"dsAlias\":\"ds2\"}")
			.andExpect(jsonPath("$.data[*].name", Matchers.contains("OTHER_")));
	}

	@Test
	void columnsByDatasetOrTemplateKey() throws Exception {
		// A template key is followed to its dataset key (dsTpl to dsCity), and only the columns
		// are returned, without the table node that buildTree adds.
		postJson("findColumnList", "{\"templateKey\":\"dsTpl\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("ID_", "NAME_")));
		postJson("findColumnList", "{\"datasetKey\":\"dsCityV\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("CITY_")));
		// An empty body names neither key and gets this cause.
		postJson("findColumnList", "{}").andExpect(jsonPath("$.state").value(6100400)).andExpect(jsonPath("$.cause").value("datasetKey is required"));
	}

	@Test
	void validateSqlSelectOnly() throws Exception {
		// Here params is a JSON object keyed by placeholder name, unlike the array used by
		// columnList; a value holding a quote still validates.
		postJson("validateSql", "{\"sql\":\"SELECT * FROM DS_CITY WHERE NAME_ = #{n}\",\"params\":\"{\\\"n\\\":\\\"O'x\\\"}\"}")
			.andExpect(jsonPath("$.data").value(true));
		// A non-SELECT statement gets data false and its own state; the row count checked at the
		// end shows that the DELETE never ran.
		postJson("validateSql", "{\"sql\":\"DELETE FROM DS_CITY\"}")
			.andExpect(jsonPath("$.data").value(false))
			.andExpect(jsonPath("$.state").value(6100501));
		postJson("validateSql", "{\"sql\":\"SELECT 1\",\"dsAlias\":\"dsNope\"}")
			.andExpect(jsonPath("$.data").value(false))
			.andExpect(jsonPath("$.message").value("Data source alias dsNope is not configured"));
		postJson("validateSql", "{\"sql\":\"SELECT * FROM DS_NO_TABLE\"}").andExpect(jsonPath("$.state").value(6100400));
		Integer cities = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM DS_CITY", Integer.class);
		org.junit.jupiter.api.Assertions.assertEquals(2, cities);
	}

	@Test
	void refusedSqlOnOtherAliasLeavesTheDefault() throws Exception {
		// After a statement is refused on alias ds2, calls without an alias must still reach the
		// default database, where DS_CITY exists.
		postJson("validateSql", "{\"sql\":\"DELETE FROM DS_OTHER\",\"dsAlias\":\"ds2\"}").andExpect(jsonPath("$.state").value(6100501));
		postJson("validateSql", "{\"sql\":\"SELECT * FROM DS_CITY\"}").andExpect(jsonPath("$.state").value(200));
		postJson("columnList", "{\"type\":\"table\",\"from\":\"DS_CITY\"}").andExpect(jsonPath("$.data[*].name", Matchers.contains("ID_", "NAME_")));
	}

	/**
	 * Each call names a table created in the database of the alias it uses. An answer other than
	 * 200 would therefore show a request reading another alias's database while requests for both
	 * aliases run at once.
	 */
	@Test
	void aliasesAskedAtOnceReadTheirOwnDatabase() throws Exception {
		TableMetaUtil.getJdbcTemplateByDsAlias("ds2").execute("CREATE TABLE IF NOT EXISTS DS_OTHER (OTHER_ INT)");
		String[][] calls = { { "validateSql", "{\"sql\":\"SELECT * FROM DS_OTHER\",\"dsAlias\":\"ds2\"}" }, { "validateSql", "{\"sql\":\"SELECT * FROM DS_CITY\"}" },
				{ "columnList", "{\"type\":\"sql\",\"sql\":\"SELECT * FROM DS_OTHER\",\"external\":\"Y\",\"dsAlias\":\"ds2\"}" }, { "columnList", "{\"type\":\"sql\",\"sql\":\"SELECT * FROM DS_CITY\"}" } };
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> answers = new ArrayList<>();
		// The 80 submissions cycle through the four calls using i % 4, so each call is sent twenty
		// times.
		for (int i = 0; i < 80; i++) {
			String[] call = calls[i % 4];
			// call is a fresh local on each pass, so every task keeps its own pair of path and
			// body.
			answers.add(pool.submit(() -> postJson(call[0], call[1]).andReturn().getResponse().getContentAsString()));
		}
		// shutdown stops new work but lets queued tasks finish; get below waits for each task and
		// rethrows any failure.
		pool.shutdown();
		for (Future<String> answer : answers) {
			// The body is passed as the failure message, so a wrong answer shows what came back.
			assertTrue(answer.get().contains("\"state\":200"), answer.get());
		}
	}

	@Test
	void saveCreatesThenUpdates() throws Exception {
		// Saving without an id creates the dataset, and its new id is read from variables.id in
		// the reply.
		String id = com.jayway.jsonpath.JsonPath.read(postJson("save", "{\"key\":\"dsNew\",\"name\":\"New\",\"type\":\"table\",\"from\":\"DS_CITY\"}")
			.andExpect(jsonPath("$.message").value("Dataset saved")).andReturn().getResponse().getContentAsString(), "$.variables.id");
		// Sending the id back turns the same save into an update, which the get below confirms
		// through the new name.
		postJson("save", "{\"id\":\"" + id + "\",\"key\":\"dsNew\",\"name\":\"Renamed\",\"type\":\"table\"}");
		mvc.perform(get("/data/dataset/get").param("datasetId", id)).andExpect(jsonPath("$.data.name").value("Renamed"));
	}

	@Test
	void copyOfExistingOrNull() throws Exception {
		postJson("copy", "{\"datasetId\":\"ds3\",\"datasetKey\":\"dsCopy\",\"datasetName\":\"Copy\"}").andExpect(jsonPath("$.state").value(200));
		mvc.perform(get("/data/dataset/getByKey").param("datasetKey", "dsCopy")).andExpect(jsonPath("$.data.sql").value(Matchers.startsWith("SELECT NAME_")));
		// An unknown source id is answered with this state.
		postJson("copy", "{\"datasetId\":\"dsNope\",\"datasetKey\":\"dsCopy2\"}").andExpect(jsonPath("$.state").value(6100401));
	}

	@Test
	void removeRefusedWhileTemplateBound() throws Exception {
		// ds1 has key dsCity, to which dsTpl is bound, so the request naming ds2 and ds1 is
		// refused with this cause.
		mvc.perform(post("/data/dataset/remove").param("datasetIds", "ds2", "ds1"))
			.andExpect(jsonPath("$.state").value(6100400))
			.andExpect(jsonPath("$.cause").value("A data template is bound to the dataset; it cannot be removed"));
		// A fresh dataset with no template bound can be removed, and a get afterwards finds
		// nothing.
		jdbcTemplate.update(DS, "dsRm", "dsRemove", "Remove", "table", "DS_CITY", null, null);
		mvc.perform(post("/data/dataset/remove").param("datasetIds", "dsRm")).andExpect(jsonPath("$.message").value("Dataset removed"));
		mvc.perform(get("/data/dataset/get").param("datasetId", "dsRm")).andExpect(jsonPath("$.data").doesNotExist());
	}

	@Test
	void setCategory() throws Exception {
		// typeId becomes the category of each listed dataset; ds4 is the one checked.
		mvc.perform(post("/data/dataset/setCategory").param("typeId", "dsCat").param("datasetIds", "ds3", "ds4"))
			.andExpect(jsonPath("$.message").value("Category set"));
		mvc.perform(get("/data/dataset/get").param("datasetId", "ds4")).andExpect(jsonPath("$.data.category").value("dsCat"));
	}

}
