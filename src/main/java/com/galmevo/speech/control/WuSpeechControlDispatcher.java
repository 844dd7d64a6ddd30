/*
 * Routes speech match results to controllers taken from the shared WuSpeechControllerManager
 * singleton and returns a result code. dispatchToController tests special shapes first (air-con
 * with parameters, light group color and color temperature, single light with parameters, fan-lamp
 * speed and on/off). After that it requires a valid action and tries scene mode, specific device,
 * tag, all devices and device type in that order. Helpers call control on each matching controller
 * and mostly stop at a nonzero result.
 */
package com.galmevo.speech.control;

import com.galmevo.speech.semantic.SemanticUtils;
import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;
import com.galmevo.speech.semantic.types.DevType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 语音控制分发器
 */
public class WuSpeechControlDispatcher {

	/**
	 * 执行情景模式操作
	 * @param matchResults
	 * @return
	 */
	private int executeSceneMode(List<StringMatchResult> matchResults) {
		// Scene controllers are tried in list order. A result of 5 moves on to the next one; any
		// other result returns at once, and an empty list gives -1.
		List<WuSpeechController> controllers = WuSpeechControllerManager.getInstance().getSceneModeControllers();
		int ret = -1;
		for (WuSpeechController controller : controllers) {
			ret = controller.control(ActionType.ACTION_EXECUTE, matchResults, null);
			if (ret != 5) {
				//非未配置情景模式则分发操作正常
				return ret;
			}
		}

		return ret;
	}

	/**
	 * 执行某个控制器的控制动作
	 * @param type 动作类型
	 * @param matchResults 识别结果
	 * @return <tt>0</tt>: 成功, 其他: 失败
	 */
	private int controlSpecType(ActionType type, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		// 查找存在的设备统一相应处理
		int ret = -1;
		// Each match item selects controllers by its device type, but every controller receives
		// the full match list. A nonzero result ends only that item's inner loop, and later items
		// still run and overwrite ret. The returned value therefore comes from the last controller
		// called, or is -1 if none was found.
		for (StringMatchResult result : matchResults) {
			List<WuSpeechController> controllers = controllerManager.getControllersByType(result.item.devType);
			for (WuSpeechController controller : controllers) {
				ret = controller.control(type, matchResults, params);

				if (ret != 0) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 执行特定标签类型动作
	 */
	private int controlTagAndType(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		// Tag-plus-type commands reuse the plain device-type routing unchanged.
		return controlSpecType(action, matchResults, params);
	}

	/**
	 * 控制灯的颜色或者亮度
	 * @param action
	 * @param matchResults
	 * @return
	 */
	private int controlLightColorOrBright(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		int ret = -1;
		for (StringMatchResult result : matchResults) {
			List<WuSpeechController> controllers = null;

			// A specific light device goes to the specific-device controllers and a light category
			// goes to DEV_LIGHT controllers. Any other item is skipped by the null check below.
			if (result.item.isLightDev()) {
				//指定灯设备
				controllers = controllerManager.getSpecDevControllers();
			} else if (result.item.isLightType()){
				//灯具类别
				controllers = controllerManager.getControllersByType(DevType.DEV_LIGHT);
			}

			if (controllers == null) {
				continue;
			}

			for (WuSpeechController controller : controllers) {
				ret = controller.control(action, matchResults, params);

				if (ret != 0) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 控制风扇灯
	 * @param matchResults
	 * @param params
	 * @return
	 */
	private int controlFanLampSpeed(List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		int ret = -1;

		//存在开关动作时先执行开关,再调节风速
		ActionType action = SemanticUtils.getAction(matchResults);
		//设备使用指定风扇灯
		for (StringMatchResult result : matchResults) {
			// The first item naming a device decides the route. Any on/off action in the match
			// results is sent to the specific-device controllers first, with its result ignored,
			// and only the fan-speed result is returned.
			if (result.item.isDev()) {
				if (action != ActionType.ACTION_NONE) {
					controlSpecDev(action, matchResults, params);
				}
				return controlSpecDev(ActionType.ACTION_SET_FAN_SPEED, matchResults, params);
			}
		}

		//全局风扇灯控制
		List<WuSpeechController> allDevs = controllerManager.getControllersByType(DevType.DEV_SWITCH_FANLAMP);
		// Without a named device, each fan-lamp controller gets the optional on/off action and
		// then the speed change. The loop stops at the first nonzero speed result, and a null or
		// empty list gives -1.
		if (allDevs != null) {
			for (WuSpeechController controller : allDevs) {
				if (action != ActionType.ACTION_NONE) {
					controller.control(action, matchResults, params);
				}

				ret = controller.control(ActionType.ACTION_SET_FAN_SPEED, matchResults, params);
				if (ret != 0) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 控制单独指定设备,可能存在多个同类名字的设备
	 * @param action
	 * @param matchResults
	 * @param params
	 * @return
	 */
	private int controlSpecDev(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		// Specific-device controllers get the command in turn. The first nonzero result stops the
		// loop and is returned, and an empty list gives -1.
		List<WuSpeechController> controllers = controllerManager.getSpecDevControllers();
		int ret = -1;
		for (WuSpeechController controller : controllers) {
			ret = controller.control(action, matchResults, params);

			if (ret != 0) {
				break;
			}
		}

		return ret;
	}

	/**
	 * 控制所有设备,遍历所有设备控制器
	 * @param action 控制动作
	 * @param matchResults 匹配结果
	 * @param params 参数
	 * @return <tt>0</tt>: 成功, 其他: 失败
	 */
	private int controlAllDev(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		int ret = -1;
		List<StringMatchResult> matchResultsBak = new ArrayList<StringMatchResult>();
		matchResultsBak.addAll(matchResults);

		//过滤所有参数字段
		SemanticUtils.removeParamAll(matchResults);
		// What removeParamAll leaves in the list decides the route: remaining items pick
		// controllers by device type, while an empty list sends the command to DEV_ALL
		// controllers.
		if (!matchResults.isEmpty()) {
			//有剩余字段时,说明用户本意为控制指定类型的设备,例如空调,灯组等
			for (StringMatchResult result : matchResults) {
				List<WuSpeechController> controllers = controllerManager.getControllersByType(result.item.devType);
				for (WuSpeechController controller : controllers) {
					// The ctrl-all flag is raised only around this single control call and lowered
					// right after, so it does not carry into later commands on the same
					// controller.
					if (controller instanceof BaseController) {
						//存在两个ALL字段的情况,这种情况单独处理
						((BaseController) controller).setCtrlAll(true);
					}
					ret = controller.control(action, matchResults, params);
					if (controller instanceof BaseController) {
						//设置完成后记得改回来
						((BaseController) controller).setCtrlAll(false);
					}

					if (ret != 0 ) {
						break;
					}
				}
			}
		} else {
			List<WuSpeechController> controllers = controllerManager.getControllersByType(DevType.DEV_ALL);
			for (WuSpeechController controller : controllers) {
				ret = controller.control(action, matchResults, params);
				if (ret != 0 ) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 控制中央空调
	 */
	private int controlAirConDev(List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		WuSpeechControllerManager controllerManager = WuSpeechControllerManager.getInstance();

		int ret = -1;
		for (StringMatchResult result : matchResults) {
			// Controllers are looked up by the whole match item rather than its devType, and each
			// receives ACTION_SET_AIR_CON whatever action word was spoken.
			List<WuSpeechController> controllers = controllerManager.getControllersByType(result.item);
			for (WuSpeechController controller : controllers) {
				ret = controller.control(ActionType.ACTION_SET_AIR_CON, matchResults, params);

				if (ret != 0) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 分发具体操作到指定控制器
	 * @param matchResults 语音识别返回的类型数据
	 * @return <tt>0</tt> :执行成功, 其他:执行失败
	 */
	public int dispatchToController(List<StringMatchResult> matchResults) {
		if (matchResults == null || matchResults.isEmpty()) {
			//没有正常切分语句
			return -3;
		}

		//中央空调控制优先识别
		if (SemanticUtils.isAcCtrlWithParams(matchResults)) {
			// The checks run in priority order, so input matching this air-con shape is handled
			// here even if a later check would also match.
			return controlAirConDev(matchResults, SemanticUtils.filterAllParams(matchResults));
		}

		//全局灯组控制优先于单独灯组控制
		if (SemanticUtils.isLightGroupColorCtrl(matchResults)) {
			List<StringMatchResult> params = SemanticUtils.filterAllParams(matchResults);
			return controlSpecType(ActionType.ACTION_SET_COLOR, matchResults, params);
		}

		//全局灯组色温控制优先于单独灯组色温控制
		if (SemanticUtils.isLightGroupColorTempCtrl(matchResults)) {
			List<StringMatchResult> params = SemanticUtils.filterAllParams(matchResults);
			return controlSpecType(ActionType.ACTION_SET_COLOR_TEMP, matchResults, params);
		}

		//单独灯设备控制处理
		if (SemanticUtils.isLightCtrlWithParam(matchResults)) {
			List<StringMatchResult> params = SemanticUtils.filterAllParams(matchResults);
			// The light action is derived from the filtered parameter items, not from the action
			// words.
			ActionType action = SemanticUtils.getLightCtrlAction(params);
			return controlLightColorOrBright(action, matchResults, params);
		}

		//风扇灯风速特殊处理
		if (SemanticUtils.isFanLampCtrlSpeed(matchResults)) {
			return controlFanLampSpeed(matchResults, SemanticUtils.filterAllParams(matchResults));
		}

		//风扇灯开关特殊处理
		if (SemanticUtils.isFanLampOnOff(matchResults)) {
			ActionType action = SemanticUtils.getAction(matchResults);
			SemanticUtils.getFanLampType(matchResults);

			// Fan-lamp on/off passes an empty params list, so controllers receive no parameter
			// items.
			List<StringMatchResult> params = new ArrayList<StringMatchResult>();
			return controlSpecType(action, matchResults, params);
		}

		// Validity is checked only after the special-case branches, so those branches run even on
		// input that would fail here.
		if (!SemanticUtils.isMatchResultValid(matchResults)) {
			return -3;
		}
		ActionType action = SemanticUtils.getAction(matchResults);
		if (action == ActionType.ACTION_NONE) {
			//没有正确的操作元素
			return -1;
		}

		//特殊处理情景模块
		if (action == ActionType.ACTION_EXECUTE && SemanticUtils.isSceneMode(matchResults)) {
			return executeSceneMode(matchResults);
		}


		List<StringMatchResult> params = SemanticUtils.filterAllParams(matchResults);
		if (SemanticUtils.isSpecDev(matchResults)) {//指定设备优先于所有设备和设备类别控制处理
			return controlSpecDev(action, matchResults, params);
		}

		if (SemanticUtils.isTag(matchResults)) {
			//标签控制暂不处理
			return -1;
		}

		// Checked before isDevType, so input satisfying both goes through controlAllDev.
		if (SemanticUtils.isCtrlAllDev(matchResults)) {
			return controlAllDev(action, matchResults, params);
		}

		if (SemanticUtils.isDevType(matchResults)) {
			return controlSpecType(action, matchResults, params);
		}

		if (SemanticUtils.isTagAndType(matchResults)) {
			return controlTagAndType(action, matchResults, params);
		}

		// Input that has a valid action but fits no route returns -1.
		return -1;
	}
}
