/*
 * Runs a recognized scene: only ACTION_EXECUTE reaches executeSceneMode, with the bundle built by
 * SemanticUtils.packetSceneInfo from the match results; params is never read.
 */
package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.SemanticUtils;
import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * 情景模式控制器基类
 */
public abstract class SceneModeController extends BaseController {

	@Override
	public int control(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		Bundle param = SemanticUtils.packetSceneInfo(matchResults);
		// Runs before the action is checked, so it also happens for actions that end up returning
		// -1.
		ctrlPrepare();
		switch (action) {
			case ACTION_EXECUTE:
				return executeSceneMode(param);

			default:
				break;
		}
		return -1;
	}

	/**
	 * 执行情景
	 * @param param
	 * @return
	 */
	public abstract int executeSceneMode(Bundle param);
}
