/*
 * Drives the data template endpoints end to end. Setup rebuilds T_DT_EMP with Ann under r0 and Bo
 * and Cy under Ann, links business object dtEmp and form dtForm, whose name field is unique, adds
 * dataset dtDs and puts dtAlice in role dtBoss. It then saves LIST and TREE afresh. call posts
 * JSON as dtAlice, and request builds the parameters body. The tests cover keys and reads,
 * rights-filtered build data, copy and category, zip export and import, list, tree, selector,
 * linkage and transfer queries, form data save and removal, and sheet upload and export.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

import com.lc.ibps.base.core.util.JacksonUtil;

class DataTemplateProviderTest extends AbstractProviderTest {

	/**
	 * A list dialog over dtDs. SEX_ is a select mapping f to Female, and the Boss column stores
	 * ids picked through dtTree. Filter it fixes DEPT_ to IT, and filter bySex takes the parameter
	 * sex. Rows sort by NAME_ descending. The export gives NAME_ to all and SEX_ only to role
	 * dtBoss.
	 */
	private static final String LIST = """
			{"key":"dtList","name":"Staff","type":"dialog","showType":"list","datasetKey":"dtDs","unique":"ID_",
			 "fields":[{"name":"SEX_","label":"Sex","field_type":"select","field_options":{"options":[{"val":"f","label":"Female"}]}}],
			 "templates":[{"key":"default","display_columns":[{"name":"NAME_","label":"Name"},
			   {"name":"PARENT_ID_","label":"Boss","title":true,"field_options":{"dialog":"dtTree","store_mode":"id"}}],
			  "filter_conditions":[{"key":"it","conditions":[{"name":"DEPT_","op":"EQUAL","value":"IT"}]},
			   {"key":"bySex","conditions":[{"name":"SEX_","op":"EQUAL","param":"sex"}]}],
			  "sort_columns":[{"name":"NAME_","sort":"DESC"}],
			  "export_columns":{"export_type":"page","fields":[{"name":"NAME_","label":"Name","rights":[{"type":"all"}]},
			   {"name":"SEX_","label":"Sex","rights":[{"type":"role","rightsId":"dtBoss"}]}]}}]}""";
	private static final String TREE = """
			{"key":"dtTree","name":"Staff tree","type":"valueSource","showType":"tree","datasetKey":"dtDs","unique":"ID_",
			 "templates":[{"display_columns":{"id_key":"ID_","pid_key":"PARENT_ID_","name_key":"NAME_","root_pid":"'r' + 0","root_label":"All","is_script":true}}]}""";

	@BeforeEach
	void data() throws Exception {
		// Dropping and recreating gives each test the same three rows; IS_DELETED_ starts null and
		// only logical removal sets it.
		jdbcTemplate.execute("DROP TABLE IF EXISTS T_DT_EMP; CREATE TABLE T_DT_EMP (ID_ VARCHAR(64) PRIMARY KEY, NAME_ VARCHAR(32), SEX_ VARCHAR(4), DEPT_ VARCHAR(8), PARENT_ID_ VARCHAR(64), IS_DELETED_ CHAR(1))");
		jdbcTemplate.update("INSERT INTO T_DT_EMP (ID_, NAME_, SEX_, DEPT_, PARENT_ID_) VALUES ('dt1', 'Ann', 'f', 'HR', 'r0'), ('dt2', 'Bo', 'm', 'IT', 'dt1'), ('dt3', 'Cy', 'f', 'IT', 'dt1')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, PK_) KEY(ID_) VALUES ('dtBo', 'dtEmp', 1, 'ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('dtBo', 'dtBo', 'T_DT_EMP')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES ('dtC1', 'dtBo', 'name', 'NAME_', 1), ('dtC2', 'dtBo', 'dept', 'DEPT_', 2)");
		jdbcTemplate.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, DATA_) KEY(ID_) VALUES ('dtF', 'dtForm', ?)", "{\"fields\":[{\"name\":\"name\",\"label\":\"Name\",\"field_type\":\"text\",\"field_options\":{\"unique\":true}}]}");
		jdbcTemplate.update("MERGE INTO IBPS_FORM_BO (ID_, FORM_KEY_, BO_ID_, BO_CODE_) KEY(ID_) VALUES ('dtF', 'dtForm', 'dtBo', 'dtEmp')");
		jdbcTemplate.update("MERGE INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, FROM_) KEY(ID_) VALUES ('dtDs', 'dtDs', 'Staff', 'table', 'T_DT_EMP')");
		jdbcTemplate.update("MERGE INTO IBPS_PARTY_MEMBER (ID_, USER_ID_, PARTY_TYPE_, PARTY_ID_) KEY(ID_) VALUES ('dtM', 'dtAlice', 'role', 'dtBoss')");
		// Every dt-keyed template left by an earlier test is removed first, so the saves below do
		// not hit the taken-key check.
		for (String id : jdbcTemplate.queryForList("SELECT ID_ FROM IBPS_DATA_TEMPLATE WHERE KEY_ LIKE 'dt%'", String.class)) {
			mvc.perform(post("/data/template/remove").param("dataTemplateIds", id));
		}
		// The save endpoint answers "1" when it stores the template.
		mvc.perform(post("/data/template/save").param("data", LIST)).andExpect(jsonPath("$.data").value("1"));
		mvc.perform(post("/data/template/saveVo").contentType(MediaType.APPLICATION_JSON).content(JacksonUtil.toJsonString(java.util.Map.of("data", TREE))));
	}

	private ResultActions call(String path, String json) throws Exception {
		// Every call runs as dtAlice, the member of role dtBoss.
		return mvc.perform(post("/data/template/" + path).contentType(MediaType.APPLICATION_JSON).header("Authorization", "Bearer dtAlice").content(json));
	}

	/** 查询请求：参数键值成对，page 为 null 时不分页 */
	private static String request(String page, String... keyValues) {
		// For example, request(null, "key", "dtList") yields {"parameters":[{"key":"dtList"...}]}
		// with no requestPage. An odd number of keyValues throws on keyValues[i + 1].
		StringBuilder json = new StringBuilder("{\"parameters\":[");
		for (int i = 0; i < keyValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(JacksonUtil.toJsonString(java.util.Map.of("key", keyValues[i], "value", keyValues[i + 1])));
		}
		return json.append("]").append(page == null ? "" : ",\"requestPage\":" + page).append("}").toString();
	}

	private String id(String key) {
		// queryForObject throws unless exactly one template has the key.
		return jdbcTemplate.queryForObject("SELECT ID_ FROM IBPS_DATA_TEMPLATE WHERE KEY_ = ?", String.class, key);
	}

	@Test
	void saveRefusesTakenKeys() throws Exception {
		// A taken key is reported with state 200, data "0" and a message, while saveVo answers
		// with the error state.
		mvc.perform(post("/data/template/save").param("data", LIST)).andExpect(jsonPath("$.state").value(200)).andExpect(jsonPath("$.data").value("0"))
			.andExpect(jsonPath("$.message").value("Data template key dtList already exists"));
		call("saveVo", JacksonUtil.toJsonString(java.util.Map.of("data", LIST))).andExpect(jsonPath("$.state").value(6100300));
		mvc.perform(get("/data/template/isKeyExists").param("dataTemplateKey", "dtList")).andExpect(jsonPath("$.data").value(true));
		// Passing the id of the template that owns the key makes the check false, so a template is
		// not flagged against itself.
		mvc.perform(get("/data/template/isKeyExists").param("dataTemplateKey", "dtList").param("dataTemplateId", id("dtList"))).andExpect(jsonPath("$.data").value(false));
	}

	@Test
	void readTemplates() throws Exception {
		// Two templates match in total, though only a page of one is asked for, and each result
		// carries its tplList.
		call("query", request("{\"pageNo\":1,\"limit\":1}", "Q^KEY_^SLR", "dt", "showType", "list"))
			.andExpect(jsonPath("$.data.pageResult.totalCount").value(2)).andExpect(jsonPath("$.data.dataResult[0].tplList").isNotEmpty());
		mvc.perform(get("/data/template/get").param("dataTemplateId", id("dtTree"))).andExpect(jsonPath("$.data.key").value("dtTree"));
		// getById returns the stored definition as a raw JSON string.
		mvc.perform(get("/data/template/getById").param("dataTemplateId", id("dtTree"))).andExpect(jsonPath("$.data", Matchers.containsString("\"root_label\":\"All\"")));
		mvc.perform(get("/data/template/getByKey").param("dataTemplateKey", "nope")).andExpect(jsonPath("$.state").value(6100300));
		// The keys map aliases to template keys; the result is filed under alias a.
		mvc.perform(get("/data/template/getTemplateData").param("dataTemplateKeys", "{\"a\":\"dtTree\"}")).andExpect(jsonPath("$.data.data.a", Matchers.containsString("dtTree")));
		mvc.perform(get("/data/template/customDialog").param("dataTemplateKey", "dtList")).andExpect(jsonPath("$.data", Matchers.containsString("\"label\":\"Staff\"")));
	}

	@Test
	void buildDataKeepsOnlyExportColumnsTheUserHolds() throws Exception {
		// As dtBob, getByKey leaves out the Sex export column that only role dtBoss holds.
		mvc.perform(get("/data/template/getByKey").param("dataTemplateKey", "dtList").header("Authorization", "Bearer dtBob"))
			.andExpect(jsonPath("$.data", Matchers.not(Matchers.containsString("\"label\":\"Sex\",\"rights\""))));
		// With isRightsFilter true, dtAlice, a dtBoss member, keeps the Sex column.
		mvc.perform(get("/data/template/getBuildDataById").param("dataTemplateId", id("dtList")).param("isRightsFilter", "true").header("Authorization", "Bearer dtAlice"))
			.andExpect(jsonPath("$.data", Matchers.containsString("\"label\":\"Sex\",\"rights\"")));
		// Without isRightsFilter the Sex column stays even for dtBob.
		mvc.perform(get("/data/template/getBuildDataByKey").param("dataTemplateKey", "dtList").header("Authorization", "Bearer dtBob"))
			.andExpect(jsonPath("$.data", Matchers.containsString("\"label\":\"Sex\",\"rights\"")));
		mvc.perform(get("/data/template/getBuildDataByKey").param("dataTemplateKey", "nope")).andExpect(jsonPath("$.state").value(6100300));
	}

	@Test
	void copySetCategoryRemove() throws Exception {
		// The copy's new id comes back in variables, while copying onto the taken key dtTree
		// fails.
		call("copy", "{\"id\":\"" + id("dtList") + "\",\"key\":\"dtCopy\",\"name\":\"Copied\"}").andExpect(jsonPath("$.variables.id").value(Matchers.notNullValue()));
		call("copy", "{\"id\":\"" + id("dtList") + "\",\"key\":\"dtTree\"}").andExpect(jsonPath("$.state").value(6100300));
		mvc.perform(post("/data/template/setCategory").param("typeId", "dtCat").param("dataTemplateIds", id("dtCopy")));
		assertEquals("dtCat", jdbcTemplate.queryForObject("SELECT CATEGORY_ FROM IBPS_DATA_TEMPLATE WHERE KEY_ = 'dtCopy'", String.class));
		// The copy has one template row, matching the one in dtList.
		assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE_TPL WHERE TEMPLATE_ID_ = ?", Integer.class, id("dtCopy")));
		mvc.perform(post("/data/template/remove").param("dataTemplateIds", id("dtCopy"))).andExpect(jsonPath("$.message").value("Data templates removed"));
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE WHERE KEY_ = 'dtCopy'", Integer.class));
	}

	@Test
	void exportedTemplateZipImportsBack() throws Exception {
		// The export is a zip whose first entry is an XML file with field, tpl and dataset
		// elements.
		byte[] zip = mvc.perform(get("/data/template/exportTemplate").param("templateIds", id("dtList"))).andReturn().getResponse().getContentAsByteArray();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		assertTrue(in.getNextEntry().getName().endsWith(".xml"));
		String xml = new String(in.readAllBytes());
		assertTrue(xml.contains("<field") && xml.contains("<tpl") && xml.contains("<dataset"), xml);
		// The original is removed first so that its key is free when the zip is imported.
		mvc.perform(post("/data/template/remove").param("dataTemplateIds", id("dtList")));
		mvc.perform(multipart("/data/template/importTemplate").file(new MockMultipartFile("file", "t.zip", null, zip))).andExpect(jsonPath("$.state").value(200));
		// The imported template still points its Boss column at dtTree.
		mvc.perform(get("/data/template/getBuildDataByKey").param("dataTemplateKey", "dtList")).andExpect(jsonPath("$.data", Matchers.containsString("\"dialog\":\"dtTree\"")));
		// Bytes that are not a zip give the error state.
		mvc.perform(multipart("/data/template/importTemplate").file(new MockMultipartFile("file", "t.zip", null, "no zip".getBytes()))).andExpect(jsonPath("$.state").value(6100300));
	}

	@Test
	void listDataIsFilteredSortedAndPagedWithParameters() throws Exception {
		// The test expects no rows, so the quotes in the value must not widen the NAME_ filter.
		call("queryDataByKey", request("{\"pageNo\":1,\"limit\":1}", "key", "dtList", "Q^NAME_^SL", "o' OR '1'='1"))
			.andExpect(jsonPath("$.data.pageResult.totalCount").value(0));
		// Filter it leaves Bo and Cy, two in total; sorted by NAME_ descending they are Cy, Bo,
		// and page 2 with limit 1 holds Bo.
		call("queryDataByKey", request("{\"pageNo\":2,\"limit\":1}", "key", "dtList")).andExpect(jsonPath("$.data.pageResult.totalCount").value(2))
			.andExpect(jsonPath("$.data.dataResult[*].NAME_", Matchers.contains("Bo")));
		// Filter bySex with sex f selects Ann and Cy, and the descending sort gives Cy then Ann.
		call("queryDataByKey", request(null, "key", "dtList", "filterConditionKey", "bySex", "dynamicParams", "{\"sex\":\"f\"}"))
			.andExpect(jsonPath("$.data.dataResult[*].NAME_", Matchers.contains("Cy", "Ann")));
		// An SQL dataset whose #{dept} placeholder is filled from dynamicParams; with HR only Ann
		// matches.
		jdbcTemplate.update("MERGE INTO IBPS_DATASET (ID_, KEY_, TYPE_, SQL_) KEY(ID_) VALUES ('dtSql', 'dtSql', 'sql', 'SELECT NAME_ FROM T_DT_EMP WHERE DEPT_ = #{dept}')");
		mvc.perform(post("/data/template/save").param("data", "{\"key\":\"dtSqlList\",\"datasetKey\":\"dtSql\"}"));
		call("queryDataByKey", request(null, "key", "dtSqlList", "dynamicParams", "{\"dept\":\"HR\"}")).andExpect(jsonPath("$.data.dataResult[*].NAME_", Matchers.contains("Ann")));
		String responseData = "{\"datasetKey\":\"dtDs\",\"sort_columns\":[{\"name\":\"ID_\",\"sort\":\"ASC\"}]}";
		// queryDataTable takes the definition inline as response_data; DEPT_ IT sorted by ID_
		// ascending gives dt2, dt3.
		call("queryDataTable", request(null, "response_data", responseData, "Q^DEPT_^S", "IT")).andExpect(jsonPath("$.data.dataResult[*].ID_", Matchers.contains("dt2", "dt3")));
		// Here the dynamic parameters sit inside response_data as a JSON string.
		call("queryDataTable", request(null, "response_data", "{\"datasetKey\":\"dtSql\",\"dynamic_params\":\"{\\\"dept\\\":\\\"HR\\\"}\"}"))
			.andExpect(jsonPath("$.data.dataResult[*].NAME_", Matchers.contains("Ann")));
	}

	@Test
	void treeDataWithScriptRoot() throws Exception {
		// The scripted root pid comes back as r0 with the root label, and all three rows are
		// returned.
		call("queryDataByKey", request(null, "key", "dtTree")).andExpect(jsonPath("$.variables.rootPId").value("r0"))
			.andExpect(jsonPath("$.variables.rootLabel").value("All")).andExpect(jsonPath("$.data.dataResult.length()").value(3));
		// Only Bo and Cy have dt1 as their parent.
		call("queryTreeData", request(null, "response_data", "{\"datasetKey\":\"dtDs\"}", "Q^PARENT_ID_^S", "dt1")).andExpect(jsonPath("$.data.length()").value(2));
	}

	@Test
	void selectorsCarryTheirData() throws Exception {
		call("querySelectorDataByKey", request(null, "key", "dtTree")).andExpect(jsonPath("$.data.data.length()").value(3));
		mvc.perform(get("/data/template/getSelectorDataByKey").param("dataTemplateKey", "dtTree")).andExpect(jsonPath("$.data.key").value("dtTree"));
		// Searching by name Staff with cascade returns only dtList, carrying its two rows.
		call("querySelectorData", request(null, "queryName", "Staff", "cascade", "true")).andExpect(jsonPath("$.data[*].key", Matchers.contains("dtList")))
			.andExpect(jsonPath("$.data[0].data.length()").value(2));
	}

	@Test
	void linkageAndLinkData() throws Exception {
		// Linkage returns the single row whose name is Cy, dt3.
		call("queryLinkageData", request(null, "key", "dtList", "Q^NAME_^S", "Cy")).andExpect(jsonPath("$.data.ID_").value("dt3"));
		call("queryLinkData", request(null, "key", "dtList", "queryKey", "NAME_", "queryValue", "y")).andExpect(jsonPath("$.data.totalCount").value(1));
		// Without a template key the result is false.
		call("queryLinkData", request(null)).andExpect(jsonPath("$.data.result").value(false));
		// The store mode comes from the Boss column's field_options.
		call("queryLinkDataByKey", request(null, "key", "dtList", "dataKey", "PARENT_ID_")).andExpect(jsonPath("$.variables.store").value("id"));
		call("queryLinkDataByKey", request(null, "key", "nope")).andExpect(jsonPath("$.message").value("Data template not found"));
	}

	@Test
	void transferAddsDialogTitles() throws Exception {
		// dt2 and dt3 both report to dt1, so each gets Ann as its #title#; title maps NAME_ to its
		// label.
		call("queryDataById", request(null, "key", "dtList", "id", "dt2,dt3")).andExpect(jsonPath("$.data.data[*]['#title#']", Matchers.contains("Ann", "Ann")))
			.andExpect(jsonPath("$.data.title.NAME_").value("Name"));
		// dt1, an HR row, is returned by id as well, giving two rows.
		call("queryDataById", request(null, "key", "dtList", "id", "dt1,dt2")).andExpect(jsonPath("$.data.data.length()").value(2));
		// Two identical key and id pairs collapse into one result.
		call("transfer", "[{\"key\":\"dtList\",\"id\":\"dt3\"},{\"key\":\"dtList\",\"id\":\"dt3\"}]").andExpect(jsonPath("$.data.length()").value(1))
			.andExpect(jsonPath("$.data[0].map.data[0]['#title#']").value("Ann"));
		// The result is keyed by template key, then by id.
		call("transferObject", "[{\"key\":\"dtList\",\"id\":\"dt3\"}]").andExpect(jsonPath("$.data.dtList.dt3.data[0].NAME_").value("Cy"));
		call("transferByIds", "{\"templateKey\":\"dtList\",\"ids\":[\"dt1\",\"dt2\"]}").andExpect(jsonPath("$.data.dt1.NAME_").value("Ann"));
	}

	@Test
	void formDataSavedThroughTheBusinessObject() throws Exception {
		// Without pk a new row is inserted.
		call("saveFormDataVo", "{\"formKey\":\"dtForm\",\"boCode\":\"dtEmp\",\"data\":\"{\\\"name\\\":\\\"Di\\\",\\\"dept\\\":\\\"IT\\\"}\"}").andExpect(jsonPath("$.state").value(200));
		// With pk dt2 the existing row is updated, and its id is echoed in variables.
		call("saveFormDataVo", "{\"formKey\":\"dtForm\",\"boCode\":\"dtEmp\",\"pk\":\"dt2\",\"data\":\"{\\\"dept\\\":\\\"HR\\\"}\"}").andExpect(jsonPath("$.variables.id").value("dt2"));
		// The name Ann already exists, and the form marks name as unique, so the save is refused.
		call("saveFormDataVo", "{\"formKey\":\"dtForm\",\"boCode\":\"dtEmp\",\"data\":\"{\\\"name\\\":\\\"Ann\\\"}\"}").andExpect(jsonPath("$.state").value(6100200));
		assertEquals(List.of("HR", "IT"), jdbcTemplate.queryForList("SELECT DEPT_ FROM T_DT_EMP WHERE NAME_ IN ('Bo', 'Di') ORDER BY NAME_", String.class));
		// The update of dt2 must be logged under the calling user dtAlice.
		assertTrue(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_COMMON_LOG WHERE BIZ_KEY_ = 'dt2' AND OP_ = 'update' AND USER_ID_ = 'dtAlice'", Integer.class) > 0);
	}

	@Test
	void logicalRemovalKeepsRowsButHidesThem() throws Exception {
		// Logical removal only sets IS_DELETED_ to Y, yet the list then shows dt2 alone.
		call("removeFormDataByLogic", "{\"formKey\":\"dtForm\",\"ids\":[\"dt3\"]}").andExpect(jsonPath("$.state").value(200));
		assertEquals("Y", jdbcTemplate.queryForObject("SELECT IS_DELETED_ FROM T_DT_EMP WHERE ID_ = 'dt3'", String.class));
		call("queryDataByKey", request(null, "key", "dtList")).andExpect(jsonPath("$.data.dataResult[*].ID_", Matchers.contains("dt2")));
		call("removeFormData", "{\"formKey\":\"dtForm\",\"ids\":[\"dt2\"]}").andExpect(jsonPath("$.state").value(200));
		mvc.perform(post("/data/template/removeFormDataByFormKey").param("formKey", "dtForm").param("ids", "dt1"));
		// dt3 is the only row left because the other two were removed physically.
		assertEquals(List.of("dt3"), jdbcTemplate.queryForList("SELECT ID_ FROM T_DT_EMP", String.class));
	}

	@Test
	void uploadedSheetRowsSaved() throws Exception {
		// The export is limited to NAME_ and is used as the upload file.
		byte[] xlsx = call("exportData", request(null, "response_data", "{\"datasetKey\":\"dtDs\",\"label\":\"Staff\",\"export_columns\":{\"fields\":[{\"name\":\"NAME_\",\"label\":\"Name\",\"rights\":[{\"type\":\"all\"}]}]}}"))
			.andReturn().getResponse().getContentAsByteArray();
		// Each parsed row is a list of cells; the first cells are the header Name and the three
		// names.
		mvc.perform(multipart("/data/template/upload").file(new MockMultipartFile("file", "s.xlsx", null, xlsx))).andExpect(jsonPath("$.data[*][0]", Matchers.containsInAnyOrder("Name", "Ann", "Bo", "Cy")));
		call("saveUploadVo", "{\"formKey\":\"dtForm\",\"data\":\"[{\\\"name\\\":\\\"Ed\\\"},{\\\"name\\\":\\\"Fay\\\"}]\"}").andExpect(jsonPath("$.variables.amount").value(2));
		// Gus appears twice in one upload, and the count of 5, the three rows plus Ed and Fay,
		// shows no Gus row was kept.
		call("saveUploadVo", "{\"formKey\":\"dtForm\",\"data\":\"[{\\\"name\\\":\\\"Gus\\\"},{\\\"name\\\":\\\"Gus\\\"}]\"}").andExpect(jsonPath("$.cause").value("字段【Name】的值【Gus】已存在"));
		assertEquals(5, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_DT_EMP", Integer.class));
		call("saveUploadVo", "{\"data\":\"[]\"}").andExpect(jsonPath("$.cause").value("The form key is required"));
	}

	@Test
	void exportHasOnlyColumnsWhoseRightsTheUserHolds() throws Exception {
		// The export definition is built from LIST's fields and export columns, so the select
		// options are available.
		String export = request(null, "response_data", "{\"datasetKey\":\"dtDs\",\"label\":\"Staff\",\"fields\":" + JacksonUtil.toJsonString(JacksonUtil.toMap(LIST).get("fields"))
				+ ",\"export_columns\":" + JacksonUtil.toJsonString(((java.util.Map<?, ?>) ((List<?>) JacksonUtil.toMap(LIST).get("templates")).get(0)).get("export_columns")) + "}");
		Workbook book = WorkbookFactory.create(new ByteArrayInputStream(call("exportData", export).andReturn().getResponse().getContentAsByteArray()));
		Row header = book.getSheetAt(0).getRow(0);
		// dtAlice holds dtBoss and gets both columns, and the first data row shows Female, the
		// select label for f.
		assertEquals(List.of("Name", "Sex", "Female"), List.of(header.getCell(0).toString(), header.getCell(1).toString(), book.getSheetAt(0).getRow(1).getCell(1).toString()));
		String sexOnly = "{\"datasetKey\":\"dtDs\",\"export_columns\":{\"fields\":[{\"name\":\"SEX_\",\"rights\":[{\"type\":\"role\",\"rightsId\":\"dtBoss\"}]}]}}";
		// dtBob holds none of the listed columns' rights and is refused.
		mvc.perform(post("/data/template/checkExportData").contentType(MediaType.APPLICATION_JSON).header("Authorization", "Bearer dtBob").content(request(null, "response_data", sexOnly)))
			.andExpect(jsonPath("$.cause").value("You hold the rights of none of the export columns"));
		call("checkExportData", request(null, "response_data", "{\"datasetKey\":\"dtDs\"}")).andExpect(jsonPath("$.cause").value("The data template has no export columns"));
		// exportDataNew stores the file as an attachment and reports that it ran synchronously.
		call("exportDataNew", export).andExpect(jsonPath("$.data.attachmentId").value(Matchers.notNullValue())).andExpect(jsonPath("$.variables.async").value(false));
	}

}
