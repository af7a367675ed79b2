/*
 * Maps numeric error codes to a reason, description and suggestion, filled once by a static
 * initialiser and read through getErrorMsg. The leading digits group the codes by area: create
 * 912xxx, launch 922xxx–924xxx, synthesis 932xxx–933xxx, replay 940xxx, activation 950xxx, engine
 * config 960xxx/961xxx, and 900000 for a busy task. A code missing from the table still yields an
 * ErrorMsg, so callers never get null.
 */
package com.lanvatia.cube.util.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码及其说明
 */
public class ErrorCode {

	/**
	 * Each value is a three-element array in the order reason, description, suggestion, and
	 * getErrorMsg reads it by position.
	 */
	private static final Map<Integer, String[]> MESSAGES = new HashMap<Integer, String[]>();

	private static void put(int id, String reason, String description, String suggest) {
		// Putting an id that is already present replaces its earlier texts.
		MESSAGES.put(id, new String[]{reason, description, suggest});
	}

	static {
		put(900000, "busy", "another task is running", "wait for the running task to finish or stop it");
		// The same texts recur under different leading digits. For example, "context is null"
		// appears as 912010, 922010, 932010 and 940010, so only the code shows which area failed.
		put(912010, "illegal parameter", "context is null", "pass a context");
		put(912011, "illegal parameter", "create param is null", "pass a CoreCreateParam");
		put(912012, "illegal parameter", "create listener is null", "pass an OnCreateProcessListener");
		put(922010, "illegal parameter", "context is null", "pass a context");
		put(922011, "illegal parameter", "engine is null", "create the engine first");
		put(922012, "illegal parameter", "launch param is null", "pass a CoreLaunchParam");
		put(922013, "illegal parameter", "launch listener is null", "pass an OnLaunchProcessListener");
		put(922014, "engine invalid", "the engine is not created or already deleted", "create the engine again");
		put(923010, "recorder init failed", "the recorder cannot be initialized", "check the record permission and the microphone");
		put(923011, "recorder start failed", "the recorder cannot start recording", "close other apps using the microphone");
		put(924010, "engine start failed", "the reference text is empty", "pass a reference text");
		put(924011, "engine start failed", "the core type is not supported by this engine", "create the engine with this core type");
		put(924012, "engine start failed", "the launch param is not valid", "check the launch param");
		put(924013, "engine result failed", "no audio was fed to the engine", "record some audio before stopping");
		put(932010, "illegal parameter", "context is null", "pass a context");
		put(932011, "illegal parameter", "engine is null", "create the engine first");
		put(932012, "illegal parameter", "synth param is null", "pass a CoreLaunchParam");
		put(932013, "illegal parameter", "synth listener is null", "pass an OnSyntheProcessListener");
		put(932014, "engine invalid", "the engine is not created or already deleted", "create the engine again");
		put(933010, "synthesis failed", "speech synthesis is not supported by this engine", "use recorded audio instead");
		put(940010, "illegal parameter", "context is null", "pass a context");
		put(940011, "illegal parameter", "replay file is null", "pass the file to replay");
		put(940012, "illegal parameter", "replay listener is null", "pass an OnReplayListener");
		put(940013, "file not found", "the replay file does not exist", "record before replaying");
		put(940014, "replay failed", "the replay file cannot be played", "check the audio file");
		put(950010, "activation failed", "the activation service refused", "contact the SDK provider");
		put(960010, "cloud engine config error", "the cloud engine config is empty", "check the CoreCreateParam");
		put(961010, "native engine config error", "the native engine config is empty", "check the CoreCreateParam");
	}

	/**
	 * @param code 错误码
	 * @param lang 语言，调用方均传 2(英文)，只有英文说明
	 * @return 错误信息
	 */
	public static ErrorMsg getErrorMsg(int code, int lang) {
		// The lookup does not use lang.
		String[] texts = MESSAGES.get(code);
		if (texts == null) {
			// Unknown codes get placeholder texts. For example, code 123 gives reason "unknown
			// error", description "unknown error 123" and an empty suggestion.
			texts = new String[]{"unknown error", "unknown error " + code, ""};
		}
		return new ErrorMsg(code, texts[0], texts[1], texts[2]);
	}

	/**
	 * Immutable error value that is passed to the listeners' onError.
	 */
	public static class ErrorMsg {
		private final int errorId;
		private final String reason;
		private final String description;
		private final String suggest;

		public ErrorMsg(int errorId, String reason, String description, String suggest) {
			this.errorId = errorId;
			this.reason = reason;
			this.description = description;
			this.suggest = suggest;
		}

		public int getErrorId() {
			return errorId;
		}

		public String getReason() {
			return reason;
		}

		public String getDescription() {
			return description;
		}

		public String getSuggest() {
			return suggest;
		}

		@Override
		public String toString() {
			// Renders the four fields as a JSON-shaped string, with errorId unquoted as a number.
			return "{\"errorId\":" + errorId + ",\"reason\":\"" + reason + "\",\"description\":\"" + description
					+ "\",\"suggest\":\"" + suggest + "\"}";
		}
	}
}
