/*
 * Builds the JSON used to create an engine in one of two modes, chosen by the constructor. Cloud
 * mode takes a server address and timeouts, and native mode takes a list of resources.
 * getCoreCreateParams merges these with account, log, VAD and provision settings read from the
 * AIConfig singleton at call time, so AIConfig changes made before that call are included.
 * getSupportCoreTypes reports which core types the engine can run.
 */
package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 引擎创建参数：云端(服务地址和超时)或本地(评测资源)，账号、授权文件和 VAD 取自 {@link AIConfig}
 */
public class CoreCreateParam extends CoreParam {

	/**
	 * Set only by the cloud constructor and null for native engines.
	 */
	private String serverUrl;
	private int cloudConnectTimeout;
	private int cloudServerTimeout;
	/**
	 * Set only by the native constructor and null for cloud engines, so code that reads it must
	 * first check isOnline.
	 */
	private List<NativeResource> nativeResources;
	private final boolean vadEnable;

	/**
	 * 云端引擎
	 *
	 * @param serverUrl     服务地址
	 * @param connectTimeout 连接超时(s)
	 * @param serverTimeout 服务超时(s)
	 * @param vadEnable     是否加载 VAD
	 */
	public CoreCreateParam(String serverUrl, int connectTimeout, int serverTimeout, boolean vadEnable) {
		super(true);
		this.serverUrl = serverUrl;
		this.cloudConnectTimeout = connectTimeout;
		this.cloudServerTimeout = serverTimeout;
		this.vadEnable = vadEnable;
	}

	/**
	 * 本地引擎
	 *
	 * @param nativeResources 加载的评测资源
	 * @param vadEnable       是否加载 VAD
	 */
	public CoreCreateParam(List<NativeResource> nativeResources, boolean vadEnable) {
		super(false);
		this.nativeResources = nativeResources;
		this.vadEnable = vadEnable;
	}

	/**
	 * These setters affect only JSON built afterwards. They have no effect for native engines,
	 * because the cloud block is not written for them.
	 */
	public void setCloudConnectTimeout(int cloudConnectTimeout) {
		this.cloudConnectTimeout = cloudConnectTimeout;
	}

	public void setCloudServerTimeout(int cloudServerTimeout) {
		this.cloudServerTimeout = cloudServerTimeout;
	}

	public boolean isVadEnable() {
		return vadEnable;
	}

	/**
	 * @return 云端引擎支持全部模式，本地引擎只支持已加载资源的模式
	 */
	public CoreType[] getSupportCoreTypes() {
		if (isOnline()) {
			return CoreType.values();
		}
		// The array follows the list order, so a duplicate resource repeats here. An empty list
		// gives an empty array.
		CoreType[] types = new CoreType[nativeResources.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = nativeResources.get(i).getCoreType();
		}
		return types;
	}

	@Override
	public String getCoreCreateParams() throws JSONException {
		AIConfig config = AIConfig.getInstance();
		JSONObject json = new JSONObject();
		json.put("appKey", config.getAppKey());
		json.put("secretKey", config.getSecretKey());
		json.put("userId", config.getUserId());
		json.put("logPath", config.getLogPath());
		// The VAD resource path is always sent, even when enable is false.
		json.put("vad", new JSONObject().put("enable", vadEnable).put("res", config.getVadRes()));
		if (isOnline()) {
			json.put("cloud", new JSONObject().put("server", serverUrl)
					.put("connectTimeout", cloudConnectTimeout).put("serverTimeout", cloudServerTimeout));
		} else {
			// Each native resource is keyed by its type string, and its res value is the resource
			// directory joined with that type. For example, type word under /data/res gives
			// /data/res/word.
			json.put("provision", config.getProvisionFile());
			JSONObject resources = new JSONObject();
			// A duplicate core type overwrites the earlier entry, since JSON object keys are
			// unique.
			for (NativeResource resource : nativeResources) {
				String type = resource.getCoreType().getType();
				resources.put(type, new JSONObject().put("res", config.getResDirectory() + File.separator + type));
			}
			json.put("native", resources);
		}
		return json.toString();
	}
}
