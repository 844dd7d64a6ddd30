package com.galmevo.speech;

/**
 * Callbacks for one speech session. onCorrectText is the only method that returns a value: the
 * text that is converted into a command again.
 */
public interface WuSpeechListener 
{

	void onStart();
	
	/**
	 * 在识别大数据包的时候，返回识别到的String内容
	 */
	void onTextResult(String text);
	
	
	/**
	 * 在语音对话中，以文本的形式返回对应的语音识别
	 * @param text 返回语音识别到字符串
	 */
	void onTalkReault(String text);
	
	
	/**
	 * 设置语音播报的声覆盖
	 * @param result  客户端发送的numberId
	 */
	void onCtrlResult(int result);
	
	
	/**
	 * 语音识别失败时的反馈
	 * @param errorCode 错误id
	 * @param msg 错误信息
	 */
	void onError(int errorCode, String msg);
	
	/**
	 * 让外面的window即时更新对应的audio的volumn
	 * @param v 当前语音的音量值
	 */
	void onVolumeChanged(int v);
	
	/** 当音频流没数据时调用。如果在识别的话，此时必然是识别结束了 */
	void onEndOfSpeech();
	
   	/**
	 * 让外面的window收到最终响应后，关闭弹窗
	 */
	void onEnd();
	
	/**
	 * 如果外面的text有需要校正，此时，将再次调用语音接口，将校正后的文字再转化命令
	 * @param txt 当前语音识别出来的文本
	 */
	String onCorrectText(String txt);
}
