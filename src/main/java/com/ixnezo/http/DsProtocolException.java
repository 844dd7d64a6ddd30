/*
 * Carries an HTTP or server error status together with the message; the one-argument constructor
 * leaves the status at 0.
 */
package com.ixnezo.http;

/**
 * 服务器返回的协议错误, 带错误码。
 */
public class DsProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    private int status;

    public DsProtocolException(String message) {
        super(message);
    }

    public DsProtocolException(int status, String message) {
        super(message);
        this.status = status;
    }

    /** 错误码, 3 表示需要重新登录, 0 为未知 */
    public int getStatus() {
        return status;
    }
}
