/*
 * Holds SDK-wide constants and public static fields for log upload settings, the log file path and
 * the SDK version; any code can change the non-final fields at run time.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.Version;

public class SDKControl {
	/**
	 * SDK 版本号
	 */
	public static final String VERSION = "1.0";

	/**
	 * SDK 构建版本号
	 */
	public static final String BUILD = "7";

	public static boolean LOG_UPLOAD_ENABLE = true;
	
	public static int LOG_UPLOAD_FROM = 0;
	
	public static int LOG_UPLOAD_TO = 0;

	public static String lOG_FILE_PATH = "";

	public static final int RECORD_THREAD_YIELD = 0x7FFF;

	/**
	 * @see Version
	 */
	public static Version sdkVersion = Version.release;

	public static final int ENGINE_START_COUNT = 0x08 - 0x05;
}
