/*
 * Zips a directory into a sibling .zip file and extracts a zip stream into a directory. Entry
 * names are relative paths using '/' separators, and extraction refuses any entry that resolves
 * outside the target directory.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具：目录压成同名 .zip（条目为目录内的相对路径），zip 解到目录
 */
public class ZipUtil {

	/**
	 * 把目录 path 压成 path.zip；deleteSource 为 true 时压好后删除原目录
	 */
	public static void zip(String path, boolean deleteSource) throws IOException {
		// For example, "/tmp/export" is written to "/tmp/export.zip", and /tmp/export/a/b.txt
		// becomes the entry "a/b.txt".
		Path root = new File(path).toPath();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			// Only regular files are kept, so empty directories do not appear in the archive.
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path + ".zip"))) {
			for (Path file : files) {
				// Zip entry names need forward slashes, so platform separators are replaced.
				out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		}
		// The source is deleted only after the archive stream has closed without error.
		if (deleteSource) {
			FileUtil.deleteDir(root.toFile());
		}
	}

	/**
	 * 把 zip 流解到目录 dir；条目不得指向目录之外
	 */
	public static void unzip(InputStream in, String dir) throws IOException {
		// Normalizing the root makes the startsWith check below compare like with like.
		Path root = new File(dir).toPath().toAbsolutePath().normalize();
		try (ZipInputStream zin = new ZipInputStream(in)) {
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
				Path target = root.resolve(entry.getName()).normalize();
				// An entry such as "../x" normalizes to a path outside root and throws before
				// anything is written.
				if (!target.startsWith(root)) {
					throw new IOException("Illegal zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parent directories are created because archives may omit directory entries.
					Files.createDirectories(target.getParent());
					// Copies until the end of the current entry. An existing target makes
					// Files.copy throw FileAlreadyExistsException.
					Files.copy(zin, target);
				}
			}
		}
	}

}
