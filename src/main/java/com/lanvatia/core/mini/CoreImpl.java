/*
 * Picks the cloud or native loader from params.isOnline() and hands it a proxy callback. The proxy
 * records the loaded Engine in the engine field before forwarding the code and data to the
 * caller's callback. Each loader is created on first use and reused for later loads. CoreClouds
 * and CoreNative extend this class but replace its three-argument load with one that throws, so
 * only a plain CoreImpl routes loads.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;

public class CoreImpl implements Core {

	private static final int SUCCESS = 0;
	private CoreClouds mCoreClouds;
	private CoreNative mCoreNative;
	/**
	 * Last engine reported with code 0 by either loader; a failed load leaves the previous value.
	 * It is volatile so that a write from any thread is seen by others.
	 */
	private volatile Engine engine;

	protected String TAG;
	/**
	 * Set to true or false by CoreClouds and CoreNative; it stays null here, and load uses
	 * params.isOnline() instead.
	 */
	protected Boolean isOnline;
	protected int medStackIndex = 2;
	public CoreImpl(){
		// getClass gives the runtime subclass, so a CoreNative instance gets the TAG CoreNative,
		// which its Log.i call uses.
		TAG = this.getClass().getSimpleName();
	}

	public CoreClouds getCoreClouds() {
		if (mCoreClouds == null) {
			mCoreClouds = new CoreClouds();
		}
		return mCoreClouds;
	}
	
	public CoreNative getCoreNative(){
		if (mCoreNative == null) {
			mCoreNative = new CoreNative();
		}
		return mCoreNative;
	}

	@Override
	public void load(final Context context, final CoreParam params, final Callback callback) {
		int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		final String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
		final String file = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
		final String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
		String star = "("+file + ":" + line+ ")";
		String tag = clazz + "." + method+star;
		LoggerHelper.info(null, tag + " " + method + " invokes.");

		final boolean isOnline = params.isOnline();
		if (isOnline) {
			//get a instance of CoreClouds then it load the cloud engine
			getCoreClouds().load(context, params, callback, new Callback() {
				@Override
				public void callback(int code, Object... data) {
					// On code 0, data[0] must be an Engine; otherwise it must be an ErrorMsg. Any
					// other type raises ClassCastException here.
					if (code == SUCCESS) {
						engine = (Engine) data[0];
						callback.callback(SUCCESS, engine);
						int line2 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
						String star2 = "("+file + ":" + line2+ ")";
						String tag2 = clazz + "." + method+star2;
						LoggerHelper.debug(null, tag2 + " cloud engine load successful, engine is " + engine);
					} else {
						ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) data[0];
						callback.callback(code, errorMsg);
						int line2 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
						String star2 = "("+file + ":" + line2+ ")";
						String tag2 = clazz + "." + method+star2;
						LoggerHelper.error(null, tag2 + " cloud engine load failed");
					}
				}
			});
			// The loaders call the proxy before they return, so this loading line is logged after
			// the result has already been delivered.
			int line1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String star1 = "("+file + ":" + line1+ ")";
			String tag1 = clazz + "." + method+star1;
			LoggerHelper.debug(null, tag1 + " cloud engine loading.");
		}
		else{
			// Same shape as the cloud proxy, but without logging the result.
			getCoreNative().load(context, params, callback, new Callback() {
				@Override
				public void callback(int code, Object... data) {
					if (code == SUCCESS) {
						engine = (Engine) data[0];
						callback.callback(code, engine);
					} else {
						ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) data[0];
						callback.callback(code, errorMsg);
					}
				}
			});
			int line1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String star1 = "("+file + ":" + line1+ ")";
			String tag1 = clazz + "." + method+star1;
			LoggerHelper.debug(null, tag1 + " native engine loading.");
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Always refuses cloning; the clone methods of the subclasses reach here through
		// super.clone.
		throw new CloneNotSupportedException();
	}
}
