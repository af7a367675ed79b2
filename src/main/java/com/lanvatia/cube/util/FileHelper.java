/*
 * Static helpers that place SDK files under the app's files directory: a daily log file,
 * per-appKey config copies, and assets that are copied or unzipped on first use. The directory
 * getters create their directories as a side effect. The extract methods are skipped whenever the
 * target already exists, so a changed asset does not replace an earlier copy.
 */
package com.lanvatia.cube.util;

import android.content.Context;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.logger.LoggerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SDK 文件工具：日志、配置、资源和授权文件的位置与读写
 */
public class FileHelper {

	public static File getFilesDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * @return 日志目录：AIConfig 的 logPath，未设置时为 files/log
	 */
	public static File getLogFileDir(Context context) {
		String logPath = AIConfig.getInstance().getLogPath();
		// A logPath set in AIConfig takes precedence. The result of mkdirs is ignored, so a path
		// that cannot be created is still returned.
		File dir = logPath != null ? new File(logPath) : new File(getFilesDir(context), "log");
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return 当天的日志文件 yyyyMMdd/yyyyMMdd.log
	 */
	public static File getLogFile(Context context) {
		// The same yyyyMMdd string names both the day folder and the file, so each day gets its
		// own folder holding one log.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
		File dir = new File(getLogFileDir(context), day);
		dir.mkdirs();
		return new File(dir, day + ".log");
	}

	/**
	 * @return 远程日志配置的本地副本 files/config/{appKey}.xml
	 */
	public static File getConfigFile(Context context, String appKey) {
		File dir = new File(getFilesDir(context), "config");
		dir.mkdirs();
		// appKey is used verbatim in the file name; a null appKey gives null.xml.
		return new File(dir, appKey + ".xml");
	}

	public static void copyInputStreamToFile(InputStream is, File file) throws IOException {
		// Both streams are closed on return or exception, including the input stream the caller
		// passed in.
		try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	public static String readFileAsString(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two reads stays intact.
			return out.toString("UTF-8");
		}
	}

	public static void writeFileAsString(File file, String text) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// Replaces any existing content rather than appending to it.
			out.write(text.getBytes("UTF-8"));
		}
	}

	/**
	 * 首次调用时把 assets 中的授权文件复制到 files 目录；assets 中没有时不创建
	 *
	 * @return files 目录中的授权文件
	 */
	public static File extractProvisionOnce(Context context, String assetName) {
		File target = new File(getFilesDir(context), assetName);
		if (!target.exists()) {
			try {
				// AssetManager.open throws IOException when the asset is missing. The catch
				// deletes any partial copy, so the next call tries again.
				copyInputStreamToFile(context.getAssets().open(assetName), target);
			} catch (IOException e) {
				target.delete();
			}
		}
		return target;
	}

	/**
	 * 首次调用时把 assets 中的资源包 name.zip 解压到 files/name 目录；assets 中没有时不创建
	 *
	 * @return 解压目录
	 */
	public static File extractResourceOnce(Context context, String assetName) {
		// Only a trailing .zip is stripped; a name without it is used whole as the directory name.
		File dir = new File(getFilesDir(context), assetName.replaceFirst("\\.zip$", ""));
		if (!dir.exists()) {
			try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						// Parent directories are created because a file entry can come before its
						// directory entry, or without one.
						file.getParentFile().mkdirs();
						try (OutputStream out = new FileOutputStream(file)) {
							byte[] buffer = new byte[8192];
							int n;
							// zip.read returns -1 at the end of the current entry, not of the
							// archive, so each file receives only its own bytes.
							while ((n = zip.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						}
					}
				}
			} catch (IOException e) {
				// The whole directory is removed on failure, so the exists check does not treat it
				// as extracted on the next call.
				deleteRecursively(dir);
				LoggerHelper.warn(null, "resource " + assetName + " not extracted: " + e);
			}
		}
		return dir;
	}

	public static void deleteRecursively(File file) {
		// listFiles returns null for plain files and missing paths, which ends the recursion.
		// Children are deleted first because delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
