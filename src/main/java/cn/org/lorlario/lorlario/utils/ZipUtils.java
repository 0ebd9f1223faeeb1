/*
 * Packs files and directories into one zip at zipPath, replacing any existing file there.
 * Directories are walked recursively, with entry names prefixed by parent names and
 * File.separator; an empty directory gets only a directory entry, and paths that do not exist are
 * skipped. The List overload converts the paths to files in order.
 */
package cn.org.lorlario.lorlario.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * 文件打包成zip文件
	 * 
	 * @param files
	 *            要打包的文件
	 * @param zipPath
	 *            打包后的文件路径
	 */
	public static void zipFiles(File[] files, String zipPath) throws Exception {
		File zipFile = new File(zipPath);
		// Parent directories are created only when the zip does not exist yet.
		if (!zipFile.exists()) {
			zipFile.getParentFile().mkdirs();
		} else {
			zipFile.delete();
		}

		zipFile.createNewFile();

		ZipOutputStream zipStream = null;
		// 创建zip输出流
		zipStream = new ZipOutputStream(new FileOutputStream(zipPath));
		addToZip(files, zipStream, "");
		zipStream.finish();
		zipStream.close();
	}

	/**
	 * Packs the files at the given paths, in list order, as zipFiles does.
	 */
	public static void zipFiles(List<String> paths, String zipPath) throws Exception {
		File[] files = new File[paths.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(paths.get(i));
		}
		zipFiles(files, zipPath);
	}

	/**
	 * 文件打包
	 */
	private static void addToZip(File[] files, ZipOutputStream zipStream,
			String zipPath) throws Exception {
		for (File file : files) {
			if (file.exists()) {
				// 如果是文件就直接打包，如果是目录就递归。
				if (file.isFile()) {
					// Entry names are relative paths: file b.txt inside directory a becomes
					// "a/b.txt" where the separator is "/".
					ZipEntry zipEntry = new ZipEntry(zipPath + file.getName());
					FileInputStream fStream = new FileInputStream(file);
					// 设置指定的 ZIP 文件条目
					zipStream.putNextEntry(zipEntry);

					byte[] data = new byte[4096];
					int count;
					// 从文件中读取数据
					while ((count = fStream.read(data)) != -1) {
						// 数组写到输出流中
						zipStream.write(data, 0, count);
					}
					// 关闭当前条目内容
					zipStream.closeEntry();
					fStream.close();
				} else if (file.isDirectory()) {
					// 使用 File.listFiles() 来判断目录是否为空
					if (file.listFiles().length != 0) {
						addToZip(file.listFiles(), zipStream, zipPath
								+ file.getName() + File.separator);
					} else {
						// 空目录只写入目录条目
						zipStream.putNextEntry(new ZipEntry(zipPath
								+ file.getName() + File.separator));
						zipStream.closeEntry();
					}
				}
			}

		}
	}
}
