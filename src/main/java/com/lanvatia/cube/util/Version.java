package com.lanvatia.cube.util;

/**
 * SDK 发布类型
 */
public enum Version {
	release
}
