/*
 * Maps socket on and off commands onto setPower, with on_off set to 1 or 0. Before that, the
 * bundle is tagged with whether any match item carries the smart-socket key. Any other action
 * returns -1 after ctrlPrepare has run.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 插座控制器基类
 */
public abstract class SocketController extends BaseController {

	@Override
	public int control(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);
		//标记识别结果中是否包含智能插座字段
		boolean isSmartSocket = containsSmartSocketStr(matchResults);
		// Written before the action check, so the flag is in the bundle whatever action arrives.
		param.putBoolean("is_smart_socket", isSmartSocket);
		
		ctrlPrepare();
		switch (action) {
			case ACTION_ON:
				param.putInt("on_off", 1);
				return setPower(param);

			case ACTION_OFF:
				param.putInt("on_off", 0);
				return setPower(param);
			default:
				break;
		}

		return -1;
	}

	/**
	 * 设置开关状态
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setPower(Bundle param);

	/**
	 * 开关插座
	 * @param param
	 * @return
	 */
	public abstract int setLine(Bundle param);

	/**
	 * 检查语义识别结果是否包含智能插座字段
	 * @param matchResults 识别结果列表
	 * @return <tt>true</tt> 包含智能插座字段, <tt>false</tt> 其他
	 */
	private boolean containsSmartSocketStr(List<StringMatchResult> matchResults) {
		// Returns true at the first item whose keyStr equals the fixed key string and false for an
		// empty list. Each result must hold a non-null item, since keyStr is read from it
		// directly.
		for (StringMatchResult result : matchResults) {
			if ("\u667a\u80fd\u63d2\u5ea7".equals(result.item.keyStr)) {
				return true;
			}
		}

		return false;
	}

}
