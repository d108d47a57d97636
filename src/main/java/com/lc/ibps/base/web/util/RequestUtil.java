/*
 * Sends byte content as a downloaded attachment with a UTF-8 encoded file name.
 */
package com.lc.ibps.base.web.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下载：把内容作为附件写到响应
 */
public class RequestUtil {

	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		// URLEncoder turns spaces into +, so they are changed to %20: "a b.pdf" becomes
		// "a%20b.pdf"; a literal + was already encoded as %2B and is unaffected.
		String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
		response.flushBuffer();
	}

	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName) throws IOException {
		// The whole file is read into memory before any bytes are sent.
		downLoadFileByByte(request, response, Files.readAllBytes(Paths.get(filePath)), fileName);
	}

}
