/*
 * Records the state of the global login connection to the server: the current status as a UCLAS
 * constant, the probe and link-server IPs as raw ints, and times per status. isErrorStat counts
 * both the error state and the sleep state as errors, and toString uses the shared reflection
 * formatter.
 */
package com.ixnezo.clib;

/**
 * 全局登录连接服务器的状态分析信息
 *
 */
 public class ClibAlsLaInfo {

	public static final int UCLAS_IDLE = 0;
	public static final int UCLAS_DIS_PROBE = 1;	    ///< 与probe服务器联系
	public static final int UCLAS_DISPATCH = 2;	    	///< 初始化，与DISPATCH_SERVER联系
	public static final int UCLAS_SERVER_AUTH = 3; 	    ///<< 底层服务器认证
	public static final int UCLAS_USER_REGISTER = 4;	    	///< 客户端认证
	public static final int UCLAS_AUTH_REQ =5;
	public static final int UCLAS_AUTH_ANSWER =6;
	public static final int UCLAS_ESTABLISH= 7; 			///< 工作状态
	public static final int UCLAS_ERROR =8; 					///< 错误状态
	public static final int UCLAS_SLEEP = 9; 					///< 暂停状态
    public static final int UCLAS_MAX =10;
	
	
	public  int cur_status;
	public  int ip_probe;
	public  int ip_linkserver;
	public  int [] status_times;
    public  String doname_probe;
	public  int online_time;    /// < 本机本次链接上服务器的时间(关键字在于本机)
	
	public   boolean isErrorStat(){
			return (cur_status==UCLAS_ERROR||cur_status==UCLAS_SLEEP);
    }
	@Override
	public String toString() {
		return ClibAlsInfo.formatInstance(this);
	}

}
