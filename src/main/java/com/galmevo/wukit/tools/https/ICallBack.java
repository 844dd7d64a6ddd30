/*
 * Receives the lifecycle, progress and result of one request; HttpReqBuilder calls progress once
 * per written upload chunk, naming the file or "buffer", with bytes written and total length.
 */
package com.galmevo.wukit.tools.https;

public interface ICallBack<T> {

	public Class<T> getGenericClass();

	/**
	 * 获取结果类型, 根据类型不同则返回不同格式的数据
	 */
	public ResultType getResultType();

	/**
	 * 结果类型
	 */
	enum ResultType {
		/** 返回String类型 */
		TEXT_STR,
		/** 返回byte字节流类型 */
		BYTE_ARR,
		/** I/O字节流类型 */
		BYTE_STREAM,
		/** I/O字符流类型 */
		CHAR_STREAM,
		/** 返回Bitmap类型 */
		BITMAP,
		/** 返回JsonObject类型 */
		JSON_OBJECT
	}

	public void onStart();

	public void progress(String fileOrBufferName, long nowLen, long totalLen);

	public void onSuccess(T t);

	public void onError(Throwable e);

	public void onFinish();
}
