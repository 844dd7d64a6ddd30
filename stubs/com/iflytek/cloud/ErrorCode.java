/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The SDK's result codes that the stand-in reports.
 */
package com.iflytek.cloud;

public class ErrorCode {
    /** 成功 */
    public static final int SUCCESS = 0;
    /** 没有检测到语音 */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
