/*
 * Dispatches fan-lamp commands: on and off go to setPower with on_off 1 or 0, fan speed goes to
 * setFanSpeed, and anything else returns -1.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 风灯开关(风扇灯)控制器基类
 */
public abstract class SwitchFanLampController extends BaseController {

	@Override
	public int control(ActionType actionType, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);
		ctrlPrepare();
		switch (actionType) {
			case ACTION_ON:
				param.putInt("on_off", 1);
				return setPower(param);

			case ACTION_OFF:
				param.putInt("on_off", 0);
				return setPower(param);

			case ACTION_SET_FAN_SPEED:
				// Only the fan-speed path merges the separate params list into the bundle; on and
				// off never pass params on.
				param = packetParam(param, params);
				return setFanSpeed(param);

			default://其他暂不处理
				break;
		}

		return -1;
	}

	public abstract int setPower(Bundle param);

	public abstract int setFanSpeed(Bundle param);

}
