/*
 * Unchecked exception carrying only a message.
 */
package com.galmevo.base.exception;

/**
 *
 * <p>
 * 子设备不支持异常类
 */

public class BranchDevNotSupportException extends RuntimeException {
	public BranchDevNotSupportException(String detailMessage) {
		super(detailMessage);
	}
}
