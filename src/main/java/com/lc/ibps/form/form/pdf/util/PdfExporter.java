/*
 * Writes print template content into a PDF through a document opened at construction. export
 * splits the content into lines with getLines, fills placeholders from the data map, and writes
 * each line as a paragraph or, for a list value, as a table through addTable. closeDocument then
 * finishes the file. Calls must go constructor, export, closeDocument.
 */
package com.lc.ibps.form.form.pdf.util;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * 把打印模版内容写成 PDF（OpenPDF，内置西文字体，不含中文字体）。内容格式：
 * <ul>
 * <li>文本，每行一段；JSON 字符串（如 {@code "编号: ${code}"}）先去掉外层，
 * JSON 数组（如 {@code ["编号: ${code}", "${item}"]}）每个元素一行；</li>
 * <li>行中 {@code ${字段名}} 以表单数据中该字段的值填入，没有值时为空；</li>
 * <li>只有一个占位符且其值为列表（子对象的各行）的行画成表格：表头为首行的字段名（id 除外），每个子对象一行。</li>
 * </ul>
 * 输出流由调用方关闭，须先 closeDocument。
 */
public class PdfExporter {

	/**
	 * Captures the name between ${ and }, e.g. ${code} gives code; a name cannot contain a closing
	 * brace.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

	private final Document document = new Document();
	private final PdfWriter writer;

	public PdfExporter(OutputStream outputStream) {
		writer = PdfWriter.getInstance(document, outputStream);
		// Keeps document.close from closing the caller's stream.
		writer.setCloseStream(false);
		document.open();
	}

	/**
	 * 按内容与数据写入文档
	 */
	public void export(String content, Map<String, Object> data) {
		Map<String, Object> values = data == null ? Collections.emptyMap() : data;
		for (String line : getLines(content)) {
			// Only a line made of a single placeholder, ignoring outer whitespace, can become a
			// table.
			Matcher m = PLACEHOLDER.matcher(line.trim());
			Object value = m.matches() ? values.get(m.group(1)) : null;
			if (value instanceof List) {
				addTable((List<?>) value);
				continue;
			}
			StringBuffer sb = new StringBuffer();
			m = PLACEHOLDER.matcher(line);
			while (m.find()) {
				// quoteReplacement keeps a dollar sign or backslash in a field value from being
				// read as a group reference; missing values become empty text, so "No: ${code}"
				// with code 7 gives "No: 7".
				m.appendReplacement(sb, Matcher.quoteReplacement(toText(values.get(m.group(1)))));
			}
			m.appendTail(sb);
			// An empty result is written as a single space so a blank line still produces a
			// paragraph.
			document.add(new Paragraph(sb.length() == 0 ? " " : sb.toString()));
		}
	}

	/**
	 * 完成文档（无内容时为一个空白页）
	 */
	public void closeDocument() {
		// Must be the last call on this exporter; export is not meant to follow it.
		writer.setPageEmpty(false);
		document.close();
	}

	private static List<String> getLines(String content) {
		List<String> lines = new ArrayList<String>();
		if (BeanUtils.isEmpty(content)) {
			return lines;
		}
		JsonNode node = null;
		try {
			// Parse failures are swallowed, and the content then takes the plain-text path below.
			node = JacksonUtil.mapper().readTree(content);
		} catch (Exception e) {
			// 非 JSON：按原文
		}
		if (node != null && node.isArray()) {
			// Each array element is one line. Text elements lose their quotes; other elements,
			// such as numbers or objects, appear as JSON text.
			node.forEach(n -> lines.add(n.isTextual() ? n.asText() : n.toString()));
			return lines;
		}
		// A JSON string is unquoted and then split like plain text, while other JSON values such
		// as a number use the raw content. Both LF and CRLF line ends split lines.
		String text = node != null && node.isTextual() ? node.asText() : content;
		Collections.addAll(lines, text.split("\r?\n"));
		return lines;
	}

	private void addTable(List<?> rows) {
		List<String> columns = new ArrayList<String>();
		// Headers come from the first row only, in its key order, so keys that appear only in
		// later rows are not shown.
		if (!rows.isEmpty() && rows.get(0) instanceof Map) {
			for (Object key : ((Map<?, ?>) rows.get(0)).keySet()) {
				if (!"id".equals(key)) {
					columns.add(String.valueOf(key));
				}
			}
		}
		// With no usable header, e.g. an empty list or a first row that is not a map, the line is
		// dropped entirely.
		if (columns.isEmpty()) {
			return;
		}
		PdfPTable table = new PdfPTable(columns.size());
		table.setWidthPercentage(100);
		table.setSpacingBefore(4);
		columns.forEach(table::addCell);
		for (Object row : rows) {
			for (String column : columns) {
				// Missing keys and rows that are not maps give empty cells.
				table.addCell(toText(row instanceof Map ? ((Map<?, ?>) row).get(column) : null));
			}
		}
		document.add(table);
	}

	private static String toText(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

}
