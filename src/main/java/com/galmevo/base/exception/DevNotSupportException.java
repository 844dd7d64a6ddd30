/*
 * Unchecked exception carrying only a message.
 */
package com.galmevo.base.exception;

/**
 *
 * <p>
 * 主设备和子设备不支持的异常类
 *
 */

public class DevNotSupportException extends RuntimeException {
	public DevNotSupportException(String detailMessage) {
		super(detailMessage);
	}

}
