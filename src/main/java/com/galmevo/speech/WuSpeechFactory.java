/*
 * Builds the speech objects of the package: a fresh WuSpeechRecognizer per request, one shared
 * WuSemanticEngine, and iFlytek recognizer, understander and synthesizer instances with fixed
 * Mandarin cloud settings. getSpeechEngine returns null until createSemanticEngine has run.
 */
package com.galmevo.speech;

import android.content.Context;

import com.galmevo.speech.semantic.StringItem;
import com.galmevo.speech.semantic.WuSemanticEngine;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.TextUnderstander;

public class WuSpeechFactory 
{
	private static WuSpeechRecognizer recognizer;
	
	public static WuSpeechRecognizer createSpeechRecognizer(Context context, StringItem[] importList)
	{
		return new WuSpeechRecognizer(context, importList);
	}
	
	private static WuSemanticEngine mWuSemanticEngine;
	public static WuSemanticEngine createSemanticEngine(Context context, StringItem[] importList)
	{
		// The first call builds the engine with this Context; later calls only replace its import
		// items, so their Context is ignored.
		if (mWuSemanticEngine == null) {
			mWuSemanticEngine = new WuSemanticEngine(context, importList);
		} else {
			mWuSemanticEngine.updateImportItems(importList);
		}
		return mWuSemanticEngine;
	}
	
	public static WuSemanticEngine getSpeechEngine(){
		return mWuSemanticEngine;
	}




	//-----------------讯飞接口--------------------------
	
	public static SpeechRecognizer createXfRecognizer(Context context)
	{
		SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(context, null);
		//2.设置听写参数
		mIat.setParameter("params", null);
		//设置听写引擎 
		mIat.setParameter("domain", "iat");
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("result_type", "json");
		if("mandarin".equals("en_us")){
		    mIat.setParameter("language", "en_us");
		}else{
			
		    mIat.setParameter("language", "zh_cn");
		    // 设置语言区域
		    mIat.setParameter("accent","mandarin");
		}
		
		// The recognizer waits 3000 for speech to begin, against 4000 in the understander below;
		// vad_eos 2000 ends input once the user has been silent that long.
		mIat.setParameter("vad_bos", "3000");

	    //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入	
	    mIat.setParameter("vad_eos", "2000");
		
	    //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
	    mIat.setParameter("asr_ptt", "0");
		
		return mIat;
	}
	
	
	
	public static TextUnderstander createXfTextUnderstander(Context context)
	{

	    return TextUnderstander.createTextUnderstander(context, null);
	}
	
	
	public static SpeechUnderstander createXfSpeechUnderstander(Context context)
	{
		// Unlike the recognizer, "params" is not cleared here and engine_type and vad_eos are left
		// unset.
		SpeechUnderstander mIat = SpeechUnderstander.createUnderstander(context, null);
		//2.设置参数
		mIat.setParameter("domain", "iat");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent","mandarin");
		mIat.setParameter("nlp_version", "2.0");	
		mIat.setParameter("result_type", "json");
		mIat.setParameter("asr_ptt", "0");
		mIat.setParameter("vad_bos", "4000");
		return mIat;
	}
	
	
	public static SpeechSynthesizer createXfSynthesizer(Context context)
	{

	    SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);
	    // 清空参数
	    mTts.setParameter("params", null);
	    mTts.setParameter("voice_name", "xiaoyan");
	    //设置合成语速
	    mTts.setParameter("speed", "50");
	    //设置合成音量
	    mTts.setParameter("volume", "80");
	    //设置云端
	    mTts.setParameter("engine_type", "cloud");
	    
	    
	    //设置播放器音频流类型
	    mTts.setParameter("stream_type", "3");
	    
	    // 设置播放合成音频打断音乐播放
	    mTts.setParameter("request_audio_focus", "true");
	    
	    return mTts;
	}


}
