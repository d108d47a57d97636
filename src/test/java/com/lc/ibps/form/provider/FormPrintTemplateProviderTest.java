/*
 * Drives the print template endpoints under /form/print/template/ and checks the replies and the
 * rows of IBPS_FORM_PRINT_TPL. Setup builds a business object with main table T_PT_LEAVE and a
 * one-to-many child T_PT_ITEM linked by PARENT_ID_. It maps attributes to columns and binds form
 * ptform to that object, so a PDF can be filled from stored rows. The tests cover save and query,
 * copying, deploying new versions, moving the main flag, print ranges, removal and the text of
 * generated PDFs.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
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
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class FormPrintTemplateProviderTest extends AbstractProviderTest {

	private static final String URL = "/form/print/template/";
	/**
	 * Form definition with a select field kind, whose option a is labelled Annual, and a sub-table
	 * ptitem, whose select name labels p as Pen. The PDF test expects these labels in place of the
	 * stored values.
	 */
	private static final String FORM = "{\"fields\":[{\"name\":\"kind\",\"field_type\":\"select\",\"field_options\":{\"options\":[{\"val\":\"a\",\"label\":\"Annual\"}]}},"
			+ "{\"name\":\"ptitem\",\"field_type\":\"table\",\"fields\":[{\"name\":\"name\",\"field_type\":\"select\",\"field_options\":{\"options\":[{\"val\":\"p\",\"label\":\"Pen\"}]}}]}]}";

	@BeforeEach
	void data() {
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS T_PT_LEAVE (ID_ VARCHAR(64) PRIMARY KEY, F_CODE VARCHAR(32), F_KIND VARCHAR(32))");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS T_PT_ITEM (ID_ VARCHAR(64) PRIMARY KEY, PARENT_ID_ VARCHAR(64), F_NAME VARCHAR(32))");
		// Main row pt-o1 holds code C7 and kind a; its child item holds p and points back to it
		// through PARENT_ID_.
		jdbcTemplate.update("MERGE INTO T_PT_LEAVE KEY(ID_) VALUES ('pt-o1', 'C7', 'a')");
		jdbcTemplate.update("MERGE INTO T_PT_ITEM KEY(ID_) VALUES ('pt-i1', 'pt-o1', 'p')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_) KEY(ID_) VALUES ('pt-d1', 'ptleave', 1)");
		// ptitem is a one2many child of ptleave through the FK column PARENT_ID_.
		jdbcTemplate.update("MERGE INTO IBPS_BO_DEF (ID_, CODE_, VERSION_, PARENT_ID_, RELATION_, FK_) KEY(ID_) VALUES ('pt-d2', 'ptitem', 1, 'pt-d1', 'one2many', 'PARENT_ID_')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('pt-t1', 'pt-d1', 'T_PT_LEAVE'), ('pt-t2', 'pt-d2', 'T_PT_ITEM')");
		jdbcTemplate.update("MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_, SN_) KEY(ID_) VALUES "
				+ "('pt-a1', 'pt-d1', 'code', 'F_CODE', 1), ('pt-a2', 'pt-d1', 'kind', 'F_KIND', 2), ('pt-a3', 'pt-d2', 'name', 'F_NAME', 1)");
		jdbcTemplate.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, DATA_) KEY(ID_) VALUES ('pt-f1', 'ptform', ?)", FORM);
		jdbcTemplate.update("MERGE INTO IBPS_FORM_BO (ID_, FORM_KEY_, BO_ID_) KEY(ID_) VALUES ('pt-fb1', 'ptform', 'pt-d1')");
	}

	private ResultActions postJson(String path, Object body) throws Exception {
		return mvc.perform(post(URL + path).contentType(MediaType.APPLICATION_JSON).content(JacksonUtil.toJsonString(body)));
	}

	/**
	 * Reads variables.id from a reply body; the saving endpoints return the new row's id there.
	 */
	private static String id(ResultActions actions) throws Exception {
		return (String) ((Map<?, ?>) JacksonUtil.toMap(actions.andReturn().getResponse().getContentAsString()).get("variables")).get("id");
	}

	/**
	 * Wraps content in a JSON object and sends it as a string in data; content may be a string or
	 * a list.
	 */
	private String saveVo(String key, Object content) throws Exception {
		return id(postJson("saveVo", Map.of("formKey", "ptform", "key", key, "data", JacksonUtil.toJsonString(Map.of("content", content)))));
	}

	private Map<String, Object> row(String id) {
		return jdbcTemplate.queryForMap("SELECT VERSION_, IS_MAIN_, KEY_, NAME_ FROM IBPS_FORM_PRINT_TPL WHERE ID_ = ?", id);
	}

	@Test
	void saveGetAndQuery() throws Exception {
		// save takes data and formKey as request parameters rather than as a JSON body.
		String id = id(mvc.perform(post(URL + "save").param("data", "{\"content\":\"x\"}").param("formKey", "ptform")));
		// Updating with formKey other leaves the stored form key as ptform, as the get shows. The
		// name pt-n set here is what the query below searches for.
		mvc.perform(post(URL + "save").param("formPrintTemplateId", id).param("data", "{\"content\":\"y\",\"name\":\"pt-n\"}").param("formKey", "other"));
		mvc.perform(get(URL + "get").param("formPrintTemplateId", id))
			.andExpect(jsonPath("$.data.content").value("y"))
			.andExpect(jsonPath("$.data.formKey").value("ptform"))
			.andExpect(jsonPath("$.data.version").value(1))
			.andExpect(jsonPath("$.data.isMain").value("Y"));
		// With no key or name given, saveVo stores the given version and main flag, the array
		// content as JSON text, a default name and a 32-character key.
		String voId = id(postJson("saveVo", Map.of("formKey", "ptform", "version", 3, "isMain", "N", "data", "{\"content\":[\"a\"]}")));
		assertEquals("[\"a\"]", jdbcTemplate.queryForObject("SELECT CONTENT_ FROM IBPS_FORM_PRINT_TPL WHERE ID_ = ?", String.class, voId));
		assertEquals(List.of(3, "N", "未命名模版"), List.of(row(voId).get("VERSION_"), row(voId).get("IS_MAIN_"), row(voId).get("NAME_")));
		assertEquals(32, ((String) row(voId).get("KEY_")).length());
		postJson("query", Map.of("parameters", List.of(Map.of("key", "Q^NAME_^S", "value", "pt-n")), "requestPage", Map.of("pageNo", 1, "limit", 5)))
			.andExpect(jsonPath("$.data.dataResult[0].id").value(id))
			.andExpect(jsonPath("$.data.pageResult.totalCount").value(1));
	}

	@Test
	void versionsAndMainFlag() throws Exception {
		String v1 = saveVo("pt-k1", "v1");
		// A copy becomes a new template at version 1, marked main, with the given name.
		String copy = id(mvc.perform(post(URL + "copy").param("formPrintTemplateId", v1).param("formPrintTemplateName", "pt-copy")));
		assertEquals(List.of(1, "Y", "pt-copy"), List.of(row(copy).get("VERSION_"), row(copy).get("IS_MAIN_"), row(copy).get("NAME_")));
		// Copying an unknown id gives a reply without an id.
		mvc.perform(post(URL + "copy").param("formPrintTemplateId", "pt-none").param("formPrintTemplateName", "x"))
			.andExpect(jsonPath("$.variables.id").doesNotExist());
		// Deploying under key pt-k1 adds version 2 as main and clears v1's main flag.
		String v2 = id(postJson("deploy", Map.of("formPrintTemplateId", v1, "key", "pt-k1", "formKey", "ptform", "data", "{\"content\":\"v2\"}")));
		assertEquals(List.of(2, "Y", "N"), List.of(row(v2).get("VERSION_"), row(v2).get("IS_MAIN_"), row(v1).get("IS_MAIN_")));
		// Making v1 main again clears v2's flag, while the copy keeps its own.
		mvc.perform(post(URL + "setMainVersion").param("formPrintTemplateId", v1)).andExpect(jsonPath("$.state").value(200));
		assertEquals(List.of("Y", "N", "Y"), List.of(row(v1).get("IS_MAIN_"), row(v2).get("IS_MAIN_"), row(copy).get("IS_MAIN_")));
		postJson("deploy", Map.of("key", "pt-k1", "data", "{}")).andExpect(jsonPath("$.cause").value("Print template id is empty or unknown"));
		postJson("deploy", Map.of("formPrintTemplateId", "pt-none", "key", "pt-k1", "data", "{}")).andExpect(jsonPath("$.state").value(6100000));
		postJson("deploy", Map.of("formPrintTemplateId", v1, "data", "{}")).andExpect(jsonPath("$.cause").value("Print template key is empty"));
		// The rows are still only v1, v2 and the copy, so the three failed deploys above added
		// nothing.
		assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_FORM_PRINT_TPL WHERE KEY_ = 'pt-k1' OR ID_ = ?", Integer.class, copy));
	}

	@Test
	void rangesAndRemove() throws Exception {
		String id = saveVo("pt-k2", "r");
		// The range is stored as the given comma-separated text and returned unchanged.
		mvc.perform(post(URL + "saveRange").param("formPrintTemplateId", id).param("range", "pt-a,pt-b"));
		mvc.perform(get(URL + "range").param("formPrintTemplateId", id)).andExpect(jsonPath("$.data").value("pt-a,pt-b"));
		mvc.perform(post(URL + "remove").param("formPrintTemplateIds", id)).andExpect(jsonPath("$.state").value(200));
		// After removal, the range reads as an empty string and get returns no data.
		mvc.perform(get(URL + "range").param("formPrintTemplateId", id)).andExpect(jsonPath("$.data").value(""));
		mvc.perform(get(URL + "get").param("formPrintTemplateId", id)).andExpect(jsonPath("$.data").doesNotExist());
	}

	private static String text(ResultActions actions) throws Exception {
		// Parses the reply bytes as a PDF and extracts the text of its first page.
		return new PdfTextExtractor(new PdfReader(actions.andReturn().getResponse().getContentAsByteArray())).getTextFromPage(1);
	}

	@Test
	void pdfFilledWithFormData() throws Exception {
		// v1's content is a list of lines with placeholders, including ${ptitem} for the child
		// table.
		String v1 = saveVo("pt-k3", List.of("Code: ${code}", "Kind: ${kind}", "${ptitem}"));
		postJson("deploy", Map.of("formPrintTemplateId", v1, "key", "pt-k3", "formKey", "ptform", "data", "{\"content\":\"Main ${code}\"}"));
		// Although v1's id is sent, the text is the deployed v2 content, with code taken from
		// formData (C8) instead of the stored C7.
		String pdf = text(postJson("pdf", Map.of("formPrintTemplateId", v1, "pk", "pt-o1", "formData", "{\"code\":\"C8\"}")));
		assertTrue(pdf.contains("Main C8"), pdf);
		// With empty formData, getPdf fills v1's lines from row pt-o1: code C7, kind a shown as
		// its label Annual, and the child row's p shown as Pen.
		String given = text(mvc.perform(get(URL + "getPdf").param("formPrintTemplateId", v1).param("formData", "").param("pk", "pt-o1")));
		assertTrue(given.contains("Code: C7") && given.contains("Kind: Annual") && given.contains("Pen"), given);
		// An unknown template id gets this message as JSON instead of a PDF.
		mvc.perform(get(URL + "getPdf").param("formPrintTemplateId", "pt-none").param("formData", "").param("pk", ""))
			.andExpect(jsonPath("$.message").value("Print template not found"));
	}

}
