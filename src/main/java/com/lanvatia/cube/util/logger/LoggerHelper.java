/*
 * Sends each message to Android's log under one tag. When AIConfig debug is enabled and
 * SDKControl's log path is non-empty, it also appends a timestamped line to that file. The file
 * write is synchronized so that lines from different threads do not interleave.
 */
package com.lanvatia.cube.util.logger;

import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.core.SDKControl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：写入 Android 日志，开启调试时追加到日志文件 {@link SDKControl#lOG_FILE_PATH}
 */
public class LoggerHelper {

	private static final String TAG = "lanvatia";

	public static void info(Throwable t, String message) {
		Log.i(TAG, message, t);
		write("INFO", t, message);
	}

	public static void debug(Throwable t, String message) {
		Log.d(TAG, message, t);
		write("DEBUG", t, message);
	}

	public static void warn(Throwable t, String message) {
		Log.w(TAG, message, t);
		write("WARN", t, message);
	}

	public static void error(Throwable t, String message) {
		Log.e(TAG, message, t);
		write("ERROR", t, message);
	}

	private static synchronized void write(String level, Throwable t, String message) {
		// Both settings are read on every call, so turning debug on or off takes effect at the
		// next message.
		if (!AIConfig.getInstance().isDebugEnable() || SDKControl.lOG_FILE_PATH.isEmpty()) {
			return;
		}
		try (FileWriter writer = new FileWriter(SDKControl.lOG_FILE_PATH, true)) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			// Each line holds the time, the level, the message and, when a throwable is given, its
			// stack trace.
			writer.write(time + " " + level + " " + message + (t != null ? " " + Log.getStackTraceString(t) : "") + "\n");
		} catch (IOException e) {
			// A failed write goes only to Android's log and not back through write, so it cannot
			// recurse.
			Log.w(TAG, "log file not writable", e);
		}
	}
}
