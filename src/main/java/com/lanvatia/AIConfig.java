package com.lanvatia;

import com.lanvatia.media.AudioFormat;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 主要 SDK 的变量配置
 * 
 */
public final class AIConfig {
	static final String TAG = AIConfig.class
			.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInstance() never returns null and every caller
	 * shares the same settings.
	 */
	private static AIConfig instance = new AIConfig();

	private boolean improveScore;
	private boolean isAndroidDebug;
	private boolean isReviseScore;
	/**
	 * Always within 0.5 to 2.0 once set through setRelaxationFactor; the constructor starts it at
	 * 1.
	 */
	private float relaxationFactor;

	private boolean isDebugEnable;
	private String appKey;
	private String secretKey;
	private String userId;
	private String logPath;
	private String vadRes;
	private String recordFilePath;
	private String provisionFile;
	private String syntheFilePath;
	private String downloadFilePath;
	private AudioFormat audioFormat;
	private String resDirectory;
	private int translateTimeout;

	/**
	 * @return 超时时间
	 */
	public int getTranslateTimeout() {
		return translateTimeout;
	}

	/**
	 * 自动翻译超时时间，默认 5000<br>
	 * @param translateTimeout 单位毫秒
	 */
	public void setTranslateTimeout(int translateTimeout) {
		this.translateTimeout = translateTimeout;
	}

	/**
	 * 设置宽松因子
	 * @param relaxationFactor 宽松因子
	 * 范围 0.5 至 2 
	 */
	public void setRelaxationFactor(float relaxationFactor) {
		// Out-of-range values are clamped, not rejected: 0.3 is stored as 0.5 and 3.0 as 2.0. NaN
		// fails both comparisons and is stored unchanged.
		if (relaxationFactor < 0.5f) {
			relaxationFactor = 0.5f;
		}
		if (relaxationFactor > 2.0f) {
			relaxationFactor = 2.0f;
		}
		this.relaxationFactor = relaxationFactor;
	}

	/**
	 * @return 获取宽松因子
	 */
	public float getRelaxationFactor() {
		return relaxationFactor;
	}

	/**
	 * 是否开启修正评分配置
	 * @return 是否开启修正评分配置
	 */
	public boolean isReviseScore() {
		return isReviseScore;
	}

	/**
	 * 设置开启修正评分配置
	 * @param isRevise 默认开启
	 */
	public void setReviseScore(boolean isRevise) {
		isReviseScore = isRevise;
	}

	/**
	 * Android 调试
	 * @return 是否开启 Android 调试
	 */
	public boolean isAndroidDebug() {
		return isAndroidDebug;
	}

	/**
	 * This flag also decides whether toString() prints the app key, the secret key and the paths.
	 */
	public void setAndroidDebug(boolean isdebug) {
		isAndroidDebug = isdebug;
	}

	/**
	 * 构造 AIConfig
	 */
	private AIConfig() {
		setReviseScore(true);
		setImproveScore(true);
		setAndroidDebug(false);
		setRelaxationFactor(1f);
		setTranslateTimeout(5000);
		setAudioFormat(AudioFormat.mp3);
	}

	/**
	 * 获取 AIConfig 单例对象
	 * @return AIConfig 单例对象
	 */
	public static AIConfig getInstance() {
		return instance;
	}

	/**
	 * 获取是否开启 Debug 模式
	 * @return 是否开启 Debug 模式
	 */
	public boolean isDebugEnable() {
		return isDebugEnable;
	}

	/**
	 * 设置是否开启 Debug 模式
	 * @param isDebugEnable 默认 false
	 */
	public void setDebugEnable(boolean isDebugEnable) {
		this.isDebugEnable = isDebugEnable;
	}

	/**
	 * 设置是否开启 Debug 模式
	 * @param isDebugEnable 默认 false
	 * @return AIConfig 单例对象
	 */
	public AIConfig withDebugEnable(boolean isDebugEnable) {
		setDebugEnable(isDebugEnable);
		return this;
	}

	/**
	 * @return 返回日志路径
	 */
	public String getLogPath() {
		return logPath;
	}

	/**
	 * 日志路径，如 LanvatiaLog 文件夹放在 SD 卡下，就设置为 SD/LanvatiaLog 
	 * @param logPath 日志路径
	 */
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * 日志路径，如 LanvatiaLog 文件夹放在 SD 卡下，就设置为 SD/LanvatiaLog
	 * @param logPath 日志路径
	 * @return AIConfig 单例对象
	 */
	public AIConfig withLogPath(String logPath) {
		setLogPath(logPath);
		return this;
	}

	/**
	 * 返回 VAD 模型文件路径
	 * @return 返回 VAD 模型文件路径
	 */
	public String getVadRes() {
		return vadRes;
	}

	/**
	 * 设置 VAD 模型文件路径
	 * @param vadRes VAD 模型文件路径
	 */
	public void setVadRes(String vadRes) {
		this.vadRes = vadRes;
	}

	/**
	 * @return 获取云端接口的 app key
	 */
	public String getAppKey() {
		return appKey;
	}

	/**
	 * 设置云端接口的应用公钥
	 * @param appKey 应用公钥
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * 设置云端接口的应用公钥
	 * @param appKey 应用公钥
	 * @return AIConfig 单例对象
	 */
	public AIConfig withAppKey(String appKey) {
		setAppKey(appKey);
		return this;
	}

	/**
	 * @return 获取云端接口的 secretkey
	 */
	public String getSecretKey() {
		return secretKey;
	}
	
	/**
	 * 设置云端接口的应用私钥
	 * @param secretKey app私钥
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	/**
	 * 设置云端接口的应用私钥
	 * @param secretKey app私钥
	 * @return AIConfig 单例对象
	 */
	public AIConfig withSecretKey(String secretKey) {
		setSecretKey(secretKey);
		return this;
	}

	/**
	 * 获取资源授权文件
	 * @return 资源授权文件 
	 */
	public String getProvisionFile() {
		return provisionFile;
	}

	/**
	 * 设置资源授权文件
	 * @param provisionFile 资源授权文件
	 */
	public void setProvisionFile(String provisionFile) {
		this.provisionFile = provisionFile;
	}

	/**
	 * 设置资源授权路径
	 * @param provisionFile 资源授权路径
	 * @return AIConfig 单例对象
	 */
	public AIConfig withProvisionFile(String provisionFile) {
		setProvisionFile(provisionFile);
		return this;
	}

	/**
	 * @return 获取当前用户id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设置当前用户id
	 * @param userId 当前用户id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 设置当前用户id
	 * @param userId 当前用户id
	 * @return AIConfig 单例对象
	 */
	public AIConfig withUserId(String userId) {
		setUserId(userId);
		return this;
	}

	/**
	 * @return 获取录音输出路径
	 */
	public String getRecordFilePath() {
		return recordFilePath;
	}

	/**
	 * 设置录音保存路径
	 * @param recordFilePath 录音保存路径
	 */
	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}
	
	/**
	 * 设置录音保存路径
	 * @param recordFilePath 录音保存路径
	 * @return AIConfig 单例对象
	 */
	public AIConfig withRecordFilePath(String recordFilePath) {
		setRecordFilePath(recordFilePath);
		return this;
	}

	/**
	 * @return 获取合成音频保存路径
	 */
	public String getSyntheFilePath() {
		return syntheFilePath;
	}

	/**
	 * 设置合成音频保存路径
	 * @param syntheFilePath 设置合成音频保存路径
	 */
	public void setSyntheFilePath(String syntheFilePath) {
		this.syntheFilePath = syntheFilePath;
	}

	/**
	 * 设置合成音频保存路径
	 * @param syntheFilePath 设置合成音频保存路径
	 * @return AIConfig 单例对象
	 */
	public AIConfig withSyntheFilePath(String syntheFilePath) {
		setSyntheFilePath(syntheFilePath);
		return this;
	}
	
	/**
	 * 返回是否是mp3音频格式
	 * @return 是否是mp3音频格式
	 */
	public boolean isAudioFormatMp3() {
		// Goes through getAudioFormat(), so a null field counts as mp3.
		return AudioFormat.mp3 == getAudioFormat();
	}
	
	/**
	 * @return 返回是否是wav音频格式
	 */
	public boolean isAudioFormatWav() {
		return AudioFormat.wav == getAudioFormat();
	}
	
	/**
	 * @return 获取录音和音频文件后缀
	 */
	public String getAudioSuffix() {
		// Any format other than mp3 or wav gets the ".pcm" suffix.
		if (getAudioFormat() == AudioFormat.mp3) {
			return ".mp3";
		} else if (getAudioFormat() == AudioFormat.wav) {
			return ".wav";
		} else {
			return ".pcm";
		}
	}
	
	/**
	 * @return 获取录音和音频文件格式{@link AudioFormat}
	 */
	public AudioFormat getAudioFormat() {
		// The setter ignores null and the constructor sets mp3, so this fallback only applies if
		// the field becomes null some other way.
		if (audioFormat == null) {
			return AudioFormat.mp3;
		}
		return audioFormat;
	}
	
	/**
	 * 配置音频文件格式，wav，mp3 和 pcm<br>
	 * 默认录音和音频文件格式采用 mp3，传入 null 时不修改
	 * @param audioFormat 音频文件格式
	 */
	public void setAudioFormat(AudioFormat audioFormat) {
		// Null leaves the current format in place, so the format can be changed but never cleared.
		if (audioFormat == null) {
			return;
		}
		this.audioFormat = audioFormat;
	}
	
	/**
	 * 配置音频文件格式，wav，mp3 和 pcm<br>
	 * 默认音频文件格式采用 mp3
	 * @param audioFormat 音频文件格式
	 * @return AIConfig 单例对象
	 */
	public AIConfig withAudioFormat(AudioFormat audioFormat) {
		setAudioFormat(audioFormat);
		return this;
	}
	
	/**
	 * @return 获取下载文件路径
	 */
	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	/**
	 * 设置下载文件保存路径
	 * @param downloadFilePath 设置下载文件保存路径
	 */
	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}
	
	/**
	 * 设置下载文件保存路径
	 * @param downloadFilePath 设置下载文件保存路径
	 * @return AIConfig 单例对象
	 */
	public AIConfig withDownloadFilePath(String downloadFilePath) {
		setDownloadFilePath(downloadFilePath);
		return this;
	}
	
	/**
	 * 设置资源目录
	 * @param resDirectory 文件夹目录
	 */
	public void setResdirectory(String resDirectory) {
		this.resDirectory = resDirectory;
	}

	/**
	 * 获取资源文件夹目录
	 * @return 资源文件夹目录
	 */
	public String getResDirectory() {
		return resDirectory;
	}
	
	/**
	 * 以当前值重新设置资源文件夹目录
	 * @return AIConfig 单例对象
	 */
	public AIConfig withResDirectory() {
		setResdirectory(resDirectory);
		return this;
	}


	/**
	 * @return 获得是否开启提高成绩配置
	 */
	public boolean getImproveScroe() {
		return improveScore;
	}

	/**
	 * 是否开启提高成绩配置, 默认开启
	 * @param improveScore 是否提高成绩
	 */
	public void setImproveScore(boolean improveScore) {
		this.improveScore = improveScore;
	}

	/**
	 * @param improveScore 是否提高成绩
	 * @return AIConfig 单例对象
	 */
	public AIConfig withImproveScroe(boolean improveScore) {
		setImproveScore(improveScore);
		return this;
	}

	/**
	 * Cloning always fails, so the singleton cannot be copied this way.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Both serialization hooks always throw, so no copy of the singleton can be written or read
	 * back through them.
	 */
	private void writeObject(ObjectOutputStream os)
			throws NotSerializableException {
		throw new NotSerializableException("This object cannot be serialized");
	}

	private void readObject(ObjectInputStream is)
			throws NotSerializableException {
		throw new NotSerializableException("This object cannot be deserialized");
	}

	@Override
	public String toString() {
		// The appKey and secretKey are printed as plain text only when Android debug is on.
		// Otherwise the default Object string is returned.
		if (isAndroidDebug()) {
			return "{\n\"appKey\":\"" + appKey + "\"\n\"secretKey\":\""
					+ secretKey + "\"\n\"userId\":\"" + userId
					+ "\"\n\"isDebugEnable\":\"" + isDebugEnable
					+ "\"\n\"logPath\":\"" + logPath
					+ "\"\n\"provisionFile\":\"" + provisionFile
					+ "\"\n\"downloadFilePath\":\"" + downloadFilePath
					+ "\"\n\"recordFilePath\":\"" + recordFilePath + "\"\n}";
		} else {
			return super.toString();
		}
	}
}
