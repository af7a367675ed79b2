/*
 * Wraps one CoreType for native engines. toString gives its type string, which CoreCreateParam
 * also uses as the resource subdirectory name.
 */
package com.lanvatia.cube;

import com.lanvatia.core.CoreType;

/**
 * 本地评测模式的资源，位于 AIConfig 资源目录下以模式名命名的子目录
 */
public class NativeResource {

	private final CoreType coreType;

	public NativeResource(CoreType coreType) {
		this.coreType = coreType;
	}

	public CoreType getCoreType() {
		return coreType;
	}

	@Override
	public String toString() {
		return coreType.getType();
	}
}
