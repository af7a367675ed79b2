/*
 * Loads a cloud engine from a CoreCreateParam. It reads the JSON config and the VAD flag, asks
 * AIEngineProxy for an online Engine and reports the result through the proxy callback that
 * CoreImpl passes in. The public three-argument load always throws, so loading must go through
 * CoreImpl.load.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;

public final class CoreClouds extends CoreImpl {

	public CoreClouds(){
		super();
		// Sets the inherited isOnline flag, which stays null in a plain CoreImpl.
		isOnline = true;
	}
	
	@Override
	public void load(Context context, CoreParam params, Callback cb) {
		throw new RuntimeException("Initialize a cloud engine in CoreService.");
	}

	/**
	 * Reports only through callbackProxy, synchronously on the calling thread; cb is never called.
	 */
	protected void load(Context context, CoreParam params, Callback cb, Callback callbackProxy) {
		int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
		String file = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
		String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
		String star = "("+file + ":" + line+ ")";
		String tag = clazz + "." + method+star;
		LoggerHelper.info(null, tag + " " + method + " invokes.");

		String json = null;
		boolean isVadEnable = false;

		// Any exception here, including a ClassCastException when params is not a CoreCreateParam,
		// is only logged. In that case json is set back to null and the 960010 error path is taken.
		try {
			json = params.getCoreCreateParams();
			isVadEnable = ((CoreCreateParam) params).isVadEnable();
		} catch (Exception e) {
			int line1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String star1 = "("+file + ":" + line1+ ")";
			String tag1 = clazz + "." + method+star1;
			LoggerHelper.error(e, tag1 + " load cloud engine json cfg text error.");
			json = null;
		}

		// A null config and an empty config both take the error branch.
		if (json != null && !"".equals(json)) {

			// The cast cannot fail here, because json stays non-null only when the cast in the try
			// block succeeded.
			Engine engine = AIEngineProxy.aiengineNew(json, context, true,
					isVadEnable, ((CoreCreateParam) params).getSupportCoreTypes());
			callbackProxy.callback(0, engine);
		} else {
			int line2 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String star2 = "("+file + ":" + line2+ ")";
			String tag2 = clazz + "." + method+star2;
			LoggerHelper.warn(null, tag2 + " load cloud engine json cfg text null.");
			// The cloud path reports 960010, while CoreNative reports 961010 for the same case.
			ErrorCode.ErrorMsg errorMsg = ErrorCode.getErrorMsg(960010, 2);
			callbackProxy.callback(960010, errorMsg);
		}
	}
	
	/**
	 * Delegates to CoreImpl.clone, which always throws CloneNotSupportedException.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
