package com.lanvatia.core;

/**
 * 本地资源下载监听
 */
public interface OnNativeDownloadListener {
}
