/*
 * Holds per-launch settings (cloud or native, core type, reference text, VAD and sound-intensity
 * flags, rank) and serialises them into the launch JSON. Apart from the format name, the audio
 * settings are constants. User id, precision and score options are read from AIConfig each time
 * getCoreLaunchParams runs.
 */
package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次评测(或合成)的启动参数
 */
public class CoreLaunchParam {

	private final boolean cloud;
	private final Request request;
	private boolean vadEnable;
	/**
	 * Defaults to false. Unlike vadEnable, it has no constructor argument, only a setter.
	 */
	private boolean soundIntensityEnable;

	/**
	 * @param cloud     是否使用云端引擎
	 * @param coreType  评测模式
	 * @param refText   参考文本
	 * @param vadEnable 是否开启 VAD
	 */
	public CoreLaunchParam(boolean cloud, CoreType coreType, String refText, boolean vadEnable) {
		this.cloud = cloud;
		this.request = new Request(coreType, refText);
		this.vadEnable = vadEnable;
	}

	public String getRefText() {
		return request.refText;
	}

	public CoreType getCoreType() {
		return request.coreType;
	}

	public Request getRequest() {
		return request;
	}

	public void setVadEnable(boolean vadEnable) {
		this.vadEnable = vadEnable;
	}

	public void setSoundIntensityEnable(boolean soundIntensityEnable) {
		this.soundIntensityEnable = soundIntensityEnable;
	}

	/**
	 * @return 启动参数 JSON，引擎在结果的 params 中原样返回
	 */
	public String getCoreLaunchParams() throws JSONException {
		AIConfig config = AIConfig.getInstance();
		JSONObject json = new JSONObject();
		// The cloud flag is sent as a string label, not as a boolean.
		json.put("coreProvideType", cloud ? "cloud" : "native");
		json.put("vadEnable", vadEnable);
		json.put("soundIntensityEnable", soundIntensityEnable);
		json.put("app", new JSONObject().put("userId", config.getUserId()));
		// Sample rate, channel count and sample width are fixed to 16 kHz, 16-bit mono PCM, the
		// form recorders deliver. Only the audioType name comes from AIConfig.
		json.put("audio", new JSONObject().put("audioType", config.getAudioFormat().name())
				.put("sampleRate", 16000).put("channel", 1).put("sampleBytes", 2));
		JSONObject req = new JSONObject();
		req.put("coreType", request.coreType.getType());
		// With org.json, putting a null value removes the key, so a null refText leaves refText
		// out of the request.
		req.put("refText", request.refText);
		req.put("rank", request.rank.getValue());
		req.put("precision", config.getRelaxationFactor());
		req.put("improveScore", config.getImproveScroe());
		req.put("reviseScore", config.isReviseScore());
		json.put("request", req);
		return json.toString();
	}

	/**
	 * 请求部分：评测模式、参考文本、分制
	 */
	public static class Request {
		/**
		 * coreType and refText are fixed at construction; only rank can change.
		 */
		private final CoreType coreType;
		private final String refText;
		/**
		 * Defaults to the 100-point scale, the only Rank defined.
		 */
		private Rank rank = Rank.rank100;

		/**
		 * Package-private, so only CoreLaunchParam creates requests.
		 */
		Request(CoreType coreType, String refText) {
			this.coreType = coreType;
			this.refText = refText;
		}

		public void setRank(Rank rank) {
			this.rank = rank;
		}
	}
}
