/*
 * Plays short prerecorded clips on the music stream, chosen by a feedback text. The constructor
 * loads four raw clips into a SoundPool, each keyed by a localized string, and playSound looks the
 * text up, stops the clip it last started and plays the new one at the current media volume. After
 * release the map is empty, so playSound returns false.
 */
package com.galmevo.speech;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 用于本地就近播放一些音效
 *
 *
 */
class LocalSoundPlayer 
{
	// 最大音效数量
	private final static int MAX_SOUND_SIZE = 4;
	private Context mContext = null;
	private Resources mRes;
	private AudioManager mAudioManager = null;
	private SoundPool mSoundPool = null;
	private HashMap<String, Integer> mSoundResMap = null;
	private int mCurrentSoundId = 0;
	public LocalSoundPlayer(Context context)
	{
		mContext = context.getApplicationContext();
		mRes = mContext.getResources();
		initSoundResource();
	}
	
	private void initSoundResource() 
	{
		mSoundResMap = new HashMap<String, Integer>();
		
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量  
		mSoundPool = new SoundPool(MAX_SOUND_SIZE, AudioManager.STREAM_MUSIC, 1);
		
		/**
		 * 将本地的资源添加到SoundPool，从而在特定的条件下进行播放
		 */
		if (mSoundPool != null)
		{
		    // Keys are the same resource strings SpeechFeedbackHelper returns for no device and
		    // sorry, so its text can be passed straight to playSound; SoundPool.load is
		    // asynchronous, so a play just after construction may be silent.
		    mSoundResMap.put(mRes.getString(R.string.speech_feedback_no_device),
                    mSoundPool.load(mContext, R.raw.speech_fb_no_device, 1));
		    mSoundResMap.put(mRes.getString(R.string.speech_feedback_sorry),
		            mSoundPool.load(mContext, R.raw.speech_fb_i_will_sduty_harder, 1));
		    mSoundResMap.put(mRes.getString(R.string.speech_feedback_no_speech),
		            mSoundPool.load(mContext, R.raw.speech_fb_please_louder, 1));
		    mSoundResMap.put(mRes.getString(R.string.speech_feedback_no_network),
		            mSoundPool.load(mContext, R.raw.speech_fb_no_network_checked, 1));
		}
	}
	
	
	public boolean playSound(String soundFileName) 
	{
		boolean retVal = true;
		if (!TextUtils.isEmpty(soundFileName) && mSoundResMap.containsKey(soundFileName)) 
		{
			int sound = mSoundResMap.get(soundFileName);
			// Stopping the previous stream first keeps clips from overlapping; mCurrentSoundId
			// starts at 0 and holds the stream ID returned by the last play.
			mSoundPool.stop(mCurrentSoundId);
			//目标音量
			float mVolume;
			//最大音量和当前音量
			float audioMaxVolumn = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );   
			float volumnCurrent = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC ); 
			//目标音量
			mVolume = volumnCurrent / audioMaxVolumn;
			//第一个参数为resID，第二个为左声道，第三个为右声道，第四个为优先级，第五个是否循环播放...、  
			//第六个为播放速度 1为正常速度  
			mCurrentSoundId = mSoundPool.play(sound,mVolume,mVolume,1,0,1 );
		} 
		else 
		{
			retVal = false;
		}
		return retVal;
	}
	
	public void release()
	{
		if (mSoundPool != null)
		{
			mSoundPool.release();
			// Emptying the map sends later playSound calls to the false branch instead of the
			// released pool.
			mSoundResMap.clear();
		}
	}
	
	public void stopPlay()
	{
		mSoundPool.stop(mCurrentSoundId);
	}
}
