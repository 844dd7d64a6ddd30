/*
 * Turns a numeric control result code into the sentence spoken back to the user. Fixed outcomes
 * map to single resource strings, while per-action success and failure outcomes each rotate
 * through a string array with their own index, so repeated results vary the wording. Replies
 * containing %s get the device or scene name substituted. One instance is created lazily from the
 * first Context passed in, and its index counters persist across calls.
 */
package com.galmevo.speech;

import android.content.Context;
import android.content.res.Resources;

public class SpeechFeedbackHelper 
{
	
	/**
	 * Created on the first getInstance call; later calls ignore their Context argument.
	 */
	private static SpeechFeedbackHelper mInstance;
	private Resources mRes;
	
	// 各功能执行结果的播报语
	private String[] PowerOnOkStr;
	private String[] PowerOnFailStr;
	private String[] PowerOffOkStr;
	private String[] PowerOffFailStr;
	private String[] ArmOkStr;
	private String[] ArmFailStr;
	private String[] DisarmOkStr;
	private String[] DisarmFailStr;
	private String[] SceneExecOkStr;
	private String[] SceneExecFailStr;
	private String[] AirConOkStr;
	private String[] AirConFailStr;
	
	/**
	 * Each index starts at 0 and is advanced before use, so the first reply in a category is
	 * element 1 of its array.
	 */
	private int mPowerOnOkIndex;
	private int mPowerOnFailIndex;
	private int mPowerOffOkIndex;
	private int mPowerOffFailIndex;
	private int mArmOkIndex;
	private int mArmFailIndex;
	private int mDisarmOkIndex;
	private int mDisarmFailIndex;
	private int mSceneExecOkIndex;
	private int mSceneExecFailIndex;
	private int mAirConOkIndex;
	private int mAirConFailIndex;
	
	
	/**
	 * The arrays are read once here, while single strings are fetched from mRes on each call.
	 */
	private SpeechFeedbackHelper(Context context) 
	{
		mRes = context.getResources();
		PowerOnOkStr = mRes.getStringArray(R.array.power_on_ctrl_ok_feedback);
		PowerOnFailStr = mRes.getStringArray(R.array.power_on_ctrl_fail_feedback);
		PowerOffOkStr = mRes.getStringArray(R.array.power_off_ctrl_ok_feedback);
		PowerOffFailStr = mRes.getStringArray(R.array.power_off_ctrl_fail_feedback);
		ArmOkStr = mRes.getStringArray(R.array.arm_ctrl_ok_feedback);
		ArmFailStr = mRes.getStringArray(R.array.arm_ctrl_fail_feedback);
		DisarmOkStr = mRes.getStringArray(R.array.disarm_ctrl_ok_feedback);
		DisarmFailStr = mRes.getStringArray(R.array.disarm_ctrl_fail_feedback);
		SceneExecOkStr = mRes.getStringArray(R.array.scene_ctrl_ok_feedback);
		SceneExecFailStr = mRes.getStringArray(R.array.scene_ctrl_fail_feedback);
		AirConOkStr = mRes.getStringArray(R.array.aircon_ctrl_ok_feedback);
		AirConFailStr = mRes.getStringArray(R.array.aircon_ctrl_fail_feedback);
	}
	/**
	 * Templates without %s come back unchanged; with %s, String.format inserts item, e.g. "%s is
	 * on" with "lamp" gives "lamp is on".
	 */
	private String getFeedback(String item, String target) 
	{
		if (!target.contains("%s")) 
		{
			return target;
		} 
		return String.format(target, item);
	}
	
	public static SpeechFeedbackHelper getInstance(Context context) 
	{
		if (mInstance == null) 
		{
			mInstance = new SpeechFeedbackHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * Pre-increments and wraps to 0 at length, e.g. length 3 starting from 0 yields 1, 2, 0, 1;
	 * with length 1 it always yields 0.
	 */
	private int nextIndex(int curIdx, int length)
	{
		curIdx++;
		if (curIdx >= length)
			return 0;
		else 
			return curIdx;
	}
	
	/**
	 * 根据执行结果得到相关的播报语
	 * @param name		执行的对象
	 * @param resultKey		执行结果码
	 * @return	播报语
	 */
	public String getFeedbakStr(String name, int resultKey) 
	{
		String feedback = "";
		// Positive codes are successes except 12, which the case marks as an air conditioner
		// failure; the large negative codes cover per-action failures and device states.
		switch (resultKey) {
		case 0: // 成功
		{
			feedback = mRes.getString(R.string.speech_feedback_success);
		}
			break;
		case -3: // 未知指令
		{
			feedback = mRes.getString(R.string.speech_feedback_sorry);
		}
			break;
		case -2: // 没有设备
		{
			feedback = mRes.getString(R.string.speech_feedback_no_device);
		}
			break;
		case -1: // 失败
		{
			feedback = mRes.getString(R.string.speech_feedback_fail);
		}
			break;
		case -2147483640: // 找到多个设备
		{
			// This is the only fixed-string case that formats the name into its text.
			feedback = getFeedback(name, mRes.getString(R.string.speech_feedback_find_multi_devs));
		}
			break;
		case -2147483639: // 电视遥控未匹配
		{
			feedback = mRes.getString(R.string.speech_feedback_rc_tv_not_match);
		}
			break;
		case -2147483638: // 机顶盒遥控未匹配
		{
			feedback = mRes.getString(R.string.speech_feedback_rc_stb_not_match);
		}
			break;
		case -2147483647: // 开机失败
		{
			// Every rotating case follows this pattern: advance that category's own index, then
			// fill the name into the chosen template.
			mPowerOnFailIndex = nextIndex(mPowerOnFailIndex, PowerOnFailStr.length);
			feedback =  getFeedback(name, PowerOnFailStr[mPowerOnFailIndex]);
		}
			break;
		case -2147483646: // 关机失败
		{
			mPowerOffFailIndex = nextIndex(mPowerOffFailIndex, PowerOffFailStr.length);
			feedback =  getFeedback(name, PowerOffFailStr[mPowerOffFailIndex]);
		}
			break;
		case -2147483645: // 布防失败
		{
			mArmFailIndex = nextIndex(mArmFailIndex, ArmFailStr.length);
			feedback =  getFeedback(name, ArmFailStr[mArmFailIndex]);
		}
			break;
		case -2147483644: // 撤防失败
		{
			mDisarmFailIndex = nextIndex(mDisarmFailIndex, DisarmFailStr.length);
			feedback =  getFeedback(name, DisarmFailStr[mDisarmFailIndex]);
		}
			break;
		case 1: // 开机成功
		{
			mPowerOnOkIndex = nextIndex(mPowerOnOkIndex, PowerOnOkStr.length);
			feedback =  getFeedback(name, PowerOnOkStr[mPowerOnOkIndex]);
		}
			break;
		case 2: // 关机成功
		{
			mPowerOffOkIndex = nextIndex(mPowerOffOkIndex, PowerOffOkStr.length);
			feedback =  getFeedback(name, PowerOffOkStr[mPowerOffOkIndex]);
		}
			break;
		case 3: // 布防成功
		{
			mArmOkIndex = nextIndex(mArmOkIndex, ArmOkStr.length);
			feedback =  getFeedback(name, ArmOkStr[mArmOkIndex]);
		}
			break;
		case 4: // 撤防成功
		{
			mDisarmOkIndex = nextIndex(mDisarmOkIndex, DisarmOkStr.length);
			feedback =  getFeedback(name, DisarmOkStr[mDisarmOkIndex]);
		}
			break;
		case 5: // 场景执行成功
		{
			mSceneExecOkIndex = nextIndex(mSceneExecOkIndex, SceneExecOkStr.length);
			feedback =  getFeedback(name, SceneExecOkStr[mSceneExecOkIndex]);
		}
			break;
		case -2147483643: // 场景执行失败
		{
			mSceneExecFailIndex = nextIndex(mSceneExecFailIndex, SceneExecFailStr.length);
			feedback =  getFeedback(name, SceneExecFailStr[mSceneExecFailIndex]);
		}
			break;
		case -2147483642: // 单个设备离线
		{
			feedback =  mRes.getString(R.string.speech_feedback_single_dev_offline);
		}
			break;
		case -2147483641: // 所有设备离线
		{
			feedback =  mRes.getString(R.string.speech_feedback_all_dev_offline);
		}
			break;
		case 12: // 空调控制失败
		{
			mAirConFailIndex = nextIndex(mAirConFailIndex, AirConFailStr.length);
			feedback =  getFeedback(name, AirConFailStr[mAirConFailIndex]);
		}
			break;
		case 11: // 空调控制成功
		{
			mAirConOkIndex = nextIndex(mAirConOkIndex, AirConOkStr.length);
			feedback =  getFeedback(name, AirConOkStr[mAirConOkIndex]);
		}
			break;
		// Any unlisted code, including 6 to 10, gets the same apology text as -3.
		default:
			feedback = mRes.getString(R.string.speech_feedback_sorry);
			break;
		}
		return feedback;
	}
}
