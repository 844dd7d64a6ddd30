/*
 * Maps set-top box on and off commands onto setPower with on_off 1 or 0. Other actions return -1
 * once ctrlPrepare has run.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 悟空机顶盒控制器基类
 */
public abstract class WkRcSTBController extends BaseController {

	@Override
	public int control(ActionType actionType, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);
		// The is_wukong_rc flag is fixed to true here, whatever the match items contain, so every
		// setPower call sees it set.
		param.putBoolean("is_wukong_rc", true);
		ctrlPrepare();
		switch (actionType) {
			case ACTION_ON:
				param.putInt("on_off", 1);
				return setPower(param);

			case ACTION_OFF:
				param.putInt("on_off", 0);
				return setPower(param);

			default://其他暂不处理
				break;
		}

		return -1;
	}

	/**
	 * 开关机
	 */
	public abstract int setPower(Bundle param);
}
