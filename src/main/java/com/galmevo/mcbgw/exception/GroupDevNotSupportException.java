package com.galmevo.mcbgw.exception;

/**
 * 网关分组设备不支持的异常
 */

public class GroupDevNotSupportException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public GroupDevNotSupportException(String detailMessage) {
        super(detailMessage);
    }
}
