package com.lanvatia.core;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.util.logger.LoggerHelper;

/**
 * 引擎，对云端引擎和本地引擎通用模型
 *
 */
public final class Engine {

	/**
	 * Index into the current thread's stack trace whose frame supplies the class, method, file and
	 * line for the log tag in destory().
	 */
	private int medStackIndex = 2;
	
	private long pointer;//通过jni加载的引擎地址

	private boolean isOnline;	//判断此引擎是否为云端引擎
	private boolean isRunning;	//标志当前引擎评测状态
	private boolean isVadLoaded;	//true 表示此引擎已加载 vad 模型
	
	private CoreType[] coreTypes;//当前引擎支持的测评模式类型
	
	/**
	 * 构造 Engine 引擎
	 * @param pointer 引擎在 JNI 中的地址
	 * @param isOnline true 云端  false 本地
	 * @param isVadLoaded 是否加载有 VAD 模型
	 * @param types Engine 中加载的测评模式
	 */
	public Engine(long pointer, boolean isOnline, boolean isVadLoaded, CoreType[] types) {
		setPointer(pointer);
		setOnline(isOnline);
		setVadLoaded(isVadLoaded);
		setCoreTypes(types);
	}
	
	/**
	 * 获取此引擎在JNI中的地址
	 * @return 当前引擎在JNI中的地址
	 */
	public long getPointer() {
		return pointer;
	}

	private void setPointer(long pointer) {
		this.pointer = pointer;
	}
	
	/**
	 * 引擎是否为云端 
	 * @return true 云端 false 本地
	 */
	public boolean isOnline() {
		return isOnline;
	}

	private void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	/**
	 * 判断引擎是否有效
	 * @return true 有效 false 无效
	 */
	public boolean isValid() {
		// A pointer of 0 marks an engine that was never created or has already been deleted.
		return getPointer() != 0L;
	}

	/**
	* 返回引擎是否正在评测
	* @return true 正在测评, false空闲
	*/
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 设置当前引擎的评测状态
	 * @param running 是否在测评中
	 */
	public void setRunning(boolean running) {
		this.isRunning = running;
	}

	/**
	 * 修改引擎评测状态
	 * @param running true 正在测评
	 * @return 当前引擎
	 */
	public Engine withRunning(boolean running) {
		setRunning(running);
		return this;
	}

	/**
	 * 当前引擎的 VAD 模型是否加载成功	
	 * @return true 存在支持 VAD 的测评模式且 VAD 加载成功
	 */
	public boolean isVadLoaded() {
		return isVadLoaded;
	}

	private void setVadLoaded(boolean isVadLoaded) {
		this.isVadLoaded = isVadLoaded;
	}

	/**
	 * 获取当前引擎支持的测评模式
	 * @return 测评模式
	 */
	public CoreType[] getCoreTypes() {
		// Returns the stored array itself, not a copy.
		return coreTypes;
	}

	private void setCoreTypes(CoreType[] coreTypes) {
		this.coreTypes = coreTypes;
	}

	/**
	 * 删除引擎，释放内存
	 * @return 释放结果
	 */
	public int destory() {
		int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
		String file = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
		String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
		String star = "("+file + ":" + line+ ")";
		String tag = clazz + "." + method+star;
		LoggerHelper.info(null, tag + " " + method + " invokes, engine is " + this);
		
		// The pointer is cleared only when the delete returns 0. On any other result it is kept
		// and isValid() stays true.
		int result = AIEngineProxy.aiengineDelete(this);
		if (result == 0) {
			pointer = 0L;
		}
		return result;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public String toString() {
		// Prints the native pointer as a decimal number, which is what log lines show after
		// "engine is".
		return String.valueOf(getPointer());
	}
}
