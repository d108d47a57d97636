/*
 * Maps paths under the configured file root to absolute paths, extracts uploaded zips into fresh
 * temporary directories, and wraps file contents as in-memory uploads.
 */
package com.lc.ibps.base.web.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 应用文件：根目录取属性 app.file.root（默认 ./data），临时文件在其下的 TEMP_PATH
 */
public class AppFileUtil {

	public static final String TEMP_PATH = "temp";

	/**
	 * 根目录下某路径的绝对路径
	 */
	public static String getRealPath(String path) {
		// Resolution depends on the working directory: with the default root and a run from /app,
		// "/temp" becomes /app/data/temp, because File appends the child and normalize drops "./".
		return new File(AppUtil.getProperty("app.file.root", String.class, "./data"), path).toPath().toAbsolutePath().normalize().toString();
	}

	/**
	 * 以文件内容构造上传文件（内容读入内存，之后可删除原文件）
	 */
	public static MultipartFile getMockMultipartFile(String name, File file) throws IOException {
		return new BytesMultipartFile(name, file.getName(), Files.readAllBytes(file.toPath()));
	}

	/**
	 * 把上传的 zip 解到临时目录下的新目录，返回该目录
	 */
	public static String unZipFile(MultipartFile file) throws IOException {
		// A random id per call gives each zip its own directory, so extractions never mix; the
		// stream is closed after unzip.
		String dir = getRealPath("/" + TEMP_PATH) + File.separator + UniqueIdUtil.getId();
		try (InputStream in = file.getInputStream()) {
			ZipUtil.unzip(in, dir);
		}
		return dir;
	}

	private static class BytesMultipartFile implements MultipartFile {
		private final String name;
		private final String originalFilename;
		private final byte[] bytes;

		BytesMultipartFile(String name, String originalFilename, byte[] bytes) {
			this.name = name;
			this.originalFilename = originalFilename;
			this.bytes = bytes;
		}

		public String getName() {
			return name;
		}

		public String getOriginalFilename() {
			return originalFilename;
		}

		public String getContentType() {
			return null;
		}

		public boolean isEmpty() {
			return bytes.length == 0;
		}

		public long getSize() {
			return bytes.length;
		}

		/**
		 * Returns the held array itself, not a copy; each getInputStream call starts a new stream
		 * over it, so the content can be read repeatedly.
		 */
		public byte[] getBytes() {
			return bytes;
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream(bytes);
		}

		public void transferTo(File dest) throws IOException {
			// Files.write creates the file, or truncates an existing one, before writing.
			Files.write(dest.toPath(), bytes);
		}
	}

}
