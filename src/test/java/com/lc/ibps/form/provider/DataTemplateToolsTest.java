package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.components.poi.excel.ExcelExportUtil;
import com.lc.ibps.components.poi.excel.ExcelImportUtil;
import com.lc.ibps.components.poi.excel.entity.ExportParams;
import com.lc.ibps.components.poi.excel.entity.ImportParams;
import com.lc.ibps.components.poi.excel.entity.params.ExcelExportEntity;

/** 数据模板所依赖的工具：Excel 导出再导入、zip 往返、异步任务、脚本 */
class DataTemplateToolsTest extends AbstractProviderTest {

	@Resource
	private DisruptorEngine disruptorEngine;
	@Resource
	private GroovyScriptEngine groovyScriptEngine;

	@Test
	void excelExportThenImport() throws Exception {
		Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams("t"), Arrays.asList(new ExcelExportEntity("Name", "NAME_"), new ExcelExportEntity("Age", "AGE_")),
				Arrays.asList(Map.of("NAME_", "a", "AGE_", 3), Map.of("AGE_", 4)));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		workbook.write(bos);
		ImportParams params = new ImportParams();
		List<List<String>> rows = ExcelImportUtil.importExcel(new ByteArrayInputStream(bos.toByteArray()), List.class, params);
		assertEquals(List.of(List.of("Name", "Age"), List.of("a", "3")), rows);
		params.setKeyIndexVerfiy(false);
		rows = ExcelImportUtil.importExcel(new ByteArrayInputStream(bos.toByteArray()), List.class, params);
		assertEquals(List.of("", "4"), rows.get(2));
	}

	@Test
	void zipThenUnzip() throws Exception {
		String dir = AppFileUtil.getRealPath("/" + AppFileUtil.TEMP_PATH) + File.separator + "tt_zip";
		FileUtil.writeFile(dir + File.separator + "a.xml", "<a/>");
		ZipUtil.zip(dir, true);
		String out = AppFileUtil.unZipFile(AppFileUtil.getMockMultipartFile("file", new File(dir + ".zip")));
		assertEquals("<a/>", Files.readString(new File(out, "a.xml").toPath()));
		FileUtil.deleteDir(new File(out));
		FileUtil.deleteFile(dir + ".zip");
	}

	@Test
	void taskRunsOnConsumerThreadAndScriptAnswers() throws Exception {
		CompletableFuture<String> done = new CompletableFuture<>();
		DisruptorModel<String> model = new DisruptorModel<>();
		model.setExecution(input -> {
			done.complete(input + Thread.currentThread().getName());
			return null;
		});
		model.setExecutionInput("in:");
		disruptorEngine.publishEvent(model);
		String ran = done.get(5, TimeUnit.SECONDS);
		assertEquals(true, ran.startsWith("in:"));
		assertNotEquals("in:" + Thread.currentThread().getName(), ran);
		assertEquals("12", groovyScriptEngine.executeObject("return '1' + 2", null).toString());
	}

}
