/*
 * Unchecked exception for bad arguments, built from either a message or a cause.
 */
package com.galmevo.base.exception;

/**
 *
 * <p>
 * 参数错误异常类
 *
 */

public class BaseUiIllParamException extends RuntimeException {
	public BaseUiIllParamException(String detailMessage) {
		super(detailMessage);
	}
	public BaseUiIllParamException(Throwable throwable) {
		super(throwable);
	}
}
