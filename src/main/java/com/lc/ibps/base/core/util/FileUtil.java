/*
 * File-system helpers for creating, overwriting and deleting files and directory trees, creating
 * parent directories as needed.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.util.FileSystemUtils;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 在目录下建空文件（目录不存在时一并建立）
	 */
	public static void createFile(String dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		// mkdirs returns false when the directory already exists, which is harmless here.
		file.getParentFile().mkdirs();
		// An existing file is left unchanged, because createNewFile then returns false.
		file.createNewFile();
	}

	/**
	 * 把字节写入文件（覆盖，目录不存在时一并建立）
	 */
	public static void writeByte(String path, byte[] bytes) throws IOException {
		File file = new File(path);
		// The absolute form ensures a bare file name still has a parent directory to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// Files.write with no options truncates any existing file.
		Files.write(file.toPath(), bytes);
	}

	/**
	 * 把文本按 UTF-8 写入文件（覆盖，目录不存在时一并建立）
	 */
	public static void writeFile(String path, String content) throws IOException {
		writeByte(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 删除目录及其内容，或单个文件
	 */
	public static void deleteDir(File file) {
		// A path that does not exist is ignored, because deleteRecursively returns false instead
		// of throwing.
		FileSystemUtils.deleteRecursively(file);
	}

	public static void deleteFile(String path) throws IOException {
		// No error when the file is already gone.
		Files.deleteIfExists(new File(path).toPath());
	}

}
