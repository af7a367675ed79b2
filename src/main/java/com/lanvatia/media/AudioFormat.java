/*
 * Recording file formats; the constant's name is sent as audioType in the launch JSON.
 */
package com.lanvatia.media;

/**
 * 录音文件格式
 */
public enum AudioFormat {
	mp3, wav, pcm
}
