/*
 * Unchecked exception for missing activation parameters; it carries only a message.
 */
package com.lanvatia.cube.crash;

/**
 * 激活参数缺失时抛出
 */
public class ActivationException extends RuntimeException {

	public ActivationException(String message) {
		super(message);
	}
}
