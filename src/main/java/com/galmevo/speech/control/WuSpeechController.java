package com.galmevo.speech.control;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.List;

/**
 * Implementations return 0 on success. The dispatcher loops stop at the first non-zero code.
 */
public interface WuSpeechController {

	/**
	 * 控制器控制接口
	 * @param type 操作类型
	 * @param matchResults 识别结果
	 * @param params 控制参数
	 * @return 成功:0, 其他:失败
	 */
	public int control(ActionType type, List<StringMatchResult> matchResults, List<StringMatchResult> params);

}
