/*
 * Maps TV on and off commands onto setPower with on_off 1 or 0. Every other action returns -1
 * after ctrlPrepare.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 悟空电视控制器基类
 */
public abstract class WkRcTVController extends BaseController {

	@Override
	public int control(ActionType actionType, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);
		// The is_wukong_rc flag is forced to true for every command, regardless of the match
		// items, before the subclass is called.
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
	 * 开关机设置
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setPower(Bundle param);
}
