/*
 * Immutable holder. The File is returned as given, and nothing here checks its format.
 */
package com.lanvatia.cube.param;

import java.io.File;

/**
 * 启动扩展：以音频文件(wav/pcm, 16kHz 16bit 单声道)代替麦克风作为音频源
 */
public class LaunchExtension {

	private final File audioSource;

	public LaunchExtension(File audioSource) {
		this.audioSource = audioSource;
	}

	public File getAudioSource() {
		return audioSource;
	}
}
