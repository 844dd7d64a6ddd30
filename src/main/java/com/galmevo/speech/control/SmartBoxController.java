/*
 * Maps power-strip on and off commands onto setPower, with on_off set to 1 or 0 in the bundle
 * built from the match results. The control path never calls setLine.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 智能插线板控制器基类
 */
public abstract class SmartBoxController extends BaseController {

	@Override
	public int control(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = packetBaseData(matchResults);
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

		// Any other action ends here with -1 and no subclass call, though ctrlPrepare has already
		// run.
		return -1;
	}

	/**
	 * 开关插线板
	 */
	public abstract int setPower(Bundle param);

	/**
	 * 开关插座
	 */
	public abstract int setLine(Bundle param);

}
