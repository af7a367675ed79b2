package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnRecordListener;
import com.lanvatia.media.OnReplayListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 执行 CoreService 交给的任务：录音并把音频送入引擎，回调音量和结果，回放录音，停止。
 * 每个任务结束时调用 {@link Assignment#finish()} 释放 CoreService 的单任务队列。
 */
final class CoreExecutor {

	private static final String TAG = "CoreExecutor";
	private volatile CountDownLatch stopLatch;
	private volatile CountDownLatch doneLatch;
	private volatile CountDownLatch replayLatch;
	private File lastRecordFile;

	/**
	 * 准备录音目录
	 */
	void initRes(Context context, CoreCreateParam coreCreateParam) {
		getRecordDir(context).mkdirs();
		LoggerHelper.info(null, TAG + " initRes, online " + coreCreateParam.isOnline());
	}

	private File getRecordDir(Context context) {
		String path = AIConfig.getInstance().getRecordFilePath();
		return path != null ? new File(path) : new File(FileHelper.getFilesDir(context), "record");
	}

	/**
	 * 录音并评测，直到录音时长用完、{@link #recordStop(Engine)} 或音频文件读完，然后回调最终结果
	 */
	void recordStart(Context context, Engine engine, CoreLaunchParam param, final OnLaunchProcessListener listener,
			IRecorder recorder, LaunchExtension launchExtension) {
		Assignment assignment = CoreService.getInstance().peekAssignment();
		doneLatch = new CountDownLatch(1);
		stopLatch = new CountDownLatch(1);
		try {
			boolean fromFile = launchExtension != null && launchExtension.getAudioSource() != null;
			File recordFile = fromFile ? launchExtension.getAudioSource()
					: new File(getRecordDir(context), System.currentTimeMillis() + AIConfig.getInstance().getAudioSuffix());
			if (assignment != null) {
				assignment.setRecordFile(new RecordFile(recordFile));
			}
			byte[] tokenId = new byte[64];
			int ret = AIEngineProxy.aiengineStart(engine, param.getCoreLaunchParams(), tokenId);
			if (ret != 0) {
				listener.onError(ret, ErrorCode.getErrorMsg(ret, 2));
				return;
			}
			CoreService.getInstance().setLastTokenId(tokenId);
			CoreService.getInstance().setLastLaunchParam(param);
			engine.setRunning(true);
			final int[] recordError = {0};
			OnRecordListener onRecordListener = new OnRecordListener() {
				@Override
				public void callback(byte[] data, int offset, int size) {
					byte[] chunk = new byte[size];
					System.arraycopy(data, offset, chunk, 0, size);
					String volume = AIEngineProxy.aiengineFeed(engine, chunk, size);
					if (volume != null) {
						listener.onAfterLaunch(OnLaunchProcessListener.TYPE_VOLUME, new JsonResult(volume), null);
					}
				}

				@Override
				public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
					recordError[0] = code;
					stopLatch.countDown();
					listener.onError(code, errorMsg);
				}

				@Override
				public void onRealTimeVolume(double volume) {
					listener.onRealTimeVolume(volume);
				}
			};
			recorder.reset();
			ret = recorder.start(fromFile ? launchExtension.getAudioSource() : recordFile, onRecordListener);
			if (ret == 0 && !fromFile) {
				long duration = assignment != null ? assignment.getDuration() : 0;
				if (duration > 0) {
					stopLatch.await(duration, TimeUnit.MILLISECONDS);
				} else {
					stopLatch.await();
				}
			}
			recorder.stop();
			engine.setRunning(false);
			if (ret != 0 || recordError[0] != 0) {
				AIEngineProxy.aiengineCancel(engine);
				if (recordError[0] == 0) {
					listener.onError(923011, ErrorCode.getErrorMsg(923011, 2));
				}
				return;
			}
			lastRecordFile = recordFile;
			deliver(AIEngineProxy.aiengineStop(engine), OnLaunchProcessListener.TYPE_RESULT, recordFile, listener);
		} catch (JSONException | InterruptedException e) {
			LoggerHelper.error(e, TAG + " record failed");
			AIEngineProxy.aiengineCancel(engine);
			listener.onError(924012, ErrorCode.getErrorMsg(924012, 2));
		} finally {
			engine.setRunning(false);
			if (assignment != null) {
				assignment.finish();
			}
			doneLatch.countDown();
		}
	}

	private void deliver(String result, int type, File recordFile, OnLaunchProcessListener listener) throws JSONException {
		JSONObject json = new JSONObject(result);
		if (json.has("errId")) {
			int code = json.getInt("errId");
			listener.onError(code, ErrorCode.getErrorMsg(code, 2));
		} else {
			listener.onAfterLaunch(type, new JsonResult(result), new RecordFile(recordFile));
		}
	}

	/**
	 * 用上次评测的音频重新评测
	 */
	void recordRedo(Context context, Engine engine, byte[] tokenId, OnLaunchProcessListener listener) {
		Assignment assignment = CoreService.getInstance().peekAssignment();
		try {
			deliver(AIEngineProxy.aiengineRedo(engine, tokenId), OnLaunchProcessListener.TYPE_REDO_RESULT, lastRecordFile, listener);
		} catch (JSONException e) {
			listener.onError(924012, ErrorCode.getErrorMsg(924012, 2));
		} finally {
			if (assignment != null) {
				assignment.finish();
			}
		}
	}

	/**
	 * 停止录音，等待本次评测回调结果
	 *
	 * @return 0 成功；没有进行中的评测时 -1
	 */
	int recordStop(Engine engine) {
		CountDownLatch stop = stopLatch;
		CountDownLatch done = doneLatch;
		if (stop == null || done.getCount() == 0) {
			return -1;
		}
		stop.countDown();
		try {
			return done.await(5, TimeUnit.SECONDS) ? 0 : -1;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	/**
	 * 播放音频文件直到播完或 {@link #replayStop()}
	 */
	void replayStart(Context context, File file, OnReplayListener listener) {
		Assignment assignment = CoreService.getInstance().peekAssignment();
		final CountDownLatch latch = new CountDownLatch(1);
		replayLatch = latch;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			final boolean[] completed = {false};
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					completed[0] = true;
					latch.countDown();
				}
			});
			listener.onBeforeReplay(player.getDuration());
			player.start();
			latch.await();
			player.stop();
			listener.onAfterReplay(completed[0] ? 0 : 1);
		} catch (Exception e) {
			LoggerHelper.error(e, TAG + " replay failed");
			listener.onError(940014, ErrorCode.getErrorMsg(940014, 2));
		} finally {
			player.release();
			replayLatch = null;
			if (assignment != null) {
				assignment.finish();
			}
		}
	}

	/**
	 * @return 0 成功；没有进行中的回放时 -1
	 */
	int replayStop() {
		CountDownLatch latch = replayLatch;
		if (latch == null) {
			return -1;
		}
		latch.countDown();
		return 0;
	}

	/**
	 * 合成：引擎不支持时回调错误
	 */
	void synthStart(Context context, Engine engine, CoreLaunchParam param, OnSyntheProcessListener listener,
			LaunchExtension launchExtension) {
		Assignment assignment = CoreService.getInstance().peekAssignment();
		try {
			int ret = AIEngineProxy.aiengineStart(engine, param.getCoreLaunchParams(), new byte[64]);
			if (ret != 0) {
				listener.onError(ret, ErrorCode.getErrorMsg(ret, 2));
			} else {
				AIEngineProxy.aiengineCancel(engine);
			}
		} catch (JSONException e) {
			listener.onError(924012, ErrorCode.getErrorMsg(924012, 2));
		} finally {
			if (assignment != null) {
				assignment.finish();
			}
		}
	}

	int synthStop(Engine engine) {
		return AIEngineProxy.aiengineCancel(engine);
	}

	/**
	 * @return 资源目录中已有的本地评测资源
	 */
	List<NativeResource> getNativeEntityList() throws Exception {
		List<NativeResource> list = new ArrayList<NativeResource>();
		for (CoreType type : CoreType.values()) {
			if (new File(AIConfig.getInstance().getResDirectory(), type.getType()).isDirectory()) {
				list.add(new NativeResource(type));
			}
		}
		return list;
	}

	/**
	 * @return 资源目录中已有的资源；没有下载服务，缺少时抛出 FileNotFoundException
	 */
	NativeResource getNativeEntity(NativeResource nativeResource, OnNativeDownloadListener listener) throws Exception {
		File dir = new File(AIConfig.getInstance().getResDirectory(), nativeResource.getCoreType().getType());
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dir.getAbsolutePath());
		}
		return nativeResource;
	}

	/**
	 * 激活需要授权服务，此处没有，总是拒绝
	 */
	void accessActivation(Context context, ActivationCallback callback) {
		callback.onError(950010, ErrorCode.getErrorMsg(950010, 2));
	}

	/**
	 * 序列号需要授权服务注册，此处没有，返回 null
	 */
	String registerSerialNumber(Context context) {
		return null;
	}

	String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
