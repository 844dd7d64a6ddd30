/*
 * Maps alarm on and off commands onto lightOnOff, with on_off set to 1 or 0 in the bundle built
 * from the match results. Any other action returns -1, after ctrlPrepare has already run.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 声光报警器控制器基类
 */
public abstract class SoundLightController extends BaseController {

	@Override
	public int control(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);

		ctrlPrepare();
		switch (action) {
			case ACTION_ON:
				param.putInt("on_off", 1);
				return lightOnOff(param);

			case ACTION_OFF:
				param.putInt("on_off", 0);
				return lightOnOff(param);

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
	public abstract int lightOnOff(Bundle param);
}
