package com.galmevo.speech.control;

import android.os.Bundle;

import com.galmevo.speech.semantic.StringMatchResult;
import com.galmevo.speech.semantic.types.ActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定设备语音控制器
 */
public abstract class SpecDevController extends BaseController {

	@Override
	public int control(ActionType action, List<StringMatchResult> matchResults, List<StringMatchResult> params) {
		// Device serials are added first, then packetParam merges the spoken parameters into the
		// same bundle.
		Bundle param = packetDevSns(packetBaseData(matchResults), matchResults);
		param = packetParam(param, params);

		int ret = -1;
		ctrlPrepare();
		switch (action) {
			case ACTION_ON:
				param.putInt("on_off", 1);
				ret = setOnOff(param);
				break;

			case ACTION_OFF:
				param.putInt("on_off", 0);
				ret = setOnOff(param);
				break;

			case ACTION_ARM:
				param.putInt("arm_disarm", 1);
				ret = setArmDisarm(param);
				break;

			case ACTION_DISARM:
				param.putInt("arm_disarm", 0);
				ret = setArmDisarm(param);
				break;

			// If neither param_temp nor param_mode is present, ret stays -1. If both are present,
			// ret holds the setMode result.
			case ACTION_SET_AIR_CON:
				//设置空调温度
				if (param.containsKey("param_temp")) {
					ret = setTemp(param);
				}

				//设置空调模式
				if (param.containsKey("param_mode")) {
					ret = setMode(param);
				}
				break;

			case ACTION_SET_COLOR://设置灯光颜色
				ret = setColor(param);
				break;

			case ACTION_SET_BRIGHT://设置灯光亮度
				ret = setBright(param);
				break;

			case ACTION_SET_COLOR_TEMP://设置灯光色温
				ret = setColorTemp(param);
				break;

			case ACTION_SET_COLOR_AND_BRIGHT://设置灯光颜色和亮度
				ret = setColorAndBright(param);
				break;

			case ACTION_SET_BRIGHT_AND_COLOR_TEMP://设置色温和亮度
				ret = setBrightAndColorTemp(param);
				break;

			case ACTION_SET_FAN_SPEED://设置风扇风速
				ret = setFanSpeed(param);
				break;

			default:
				break;
		}
		//其他动作附带的温度和模式参数也一并设置
		if(action != ActionType.ACTION_SET_AIR_CON) {
			//设置空调温度
			if (param.containsKey("param_temp")) {
				// For any other action, including unsupported ones, a spoken temperature or mode
				// is still applied. Its result replaces the action's return code.
				ret = setTemp(param);
			}

			//设置空调模式
			if (param.containsKey("param_mode")) {
				ret = setMode(param);
			}
		}

		return ret;
	}

	/**
	 * 封装设备sn
	 * @param param
	 * @param matchResults
	 * @return
	 */
	public Bundle packetDevSns(Bundle param, List<StringMatchResult> matchResults) {
		// Every device item adds its serial in list order. For example, items with serials 10 and
		// 20 give dev_sn [10, 20]. is_wukong_rc is rewritten for each device, so the last device
		// decides it.
		List<Long> devSnList = new ArrayList<Long>();
		for (StringMatchResult result : matchResults) {
			if (result.item.isDev()) {
				devSnList.add(result.item.devSn);
				param.putBoolean("is_wukong_rc", result.item.isWkRcPanel());
			}
		}

		// dev_sn is left unset when no item is a device, so setters must allow for the missing
		// key.
		if (!devSnList.isEmpty()) {
			long[] devSns = new long[devSnList.size()];
			for (int i = 0; i < devSnList.size(); i++) {
				devSns[i] = devSnList.get(i);
			}
			param.putLongArray("dev_sn", devSns);
		}
		return param;
	}

	/**
	 * 设置开关状态
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setOnOff(Bundle param);

	/**
	 * 设置布防撤防
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setArmDisarm(Bundle param);

	/**
	 * 设置空调温度
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setTemp(Bundle param);

	/**
	 * 设置空调模式
	 * @param param 参数表
	 * @return 0:成功, 其他:失败
	 */
	public abstract int setMode(Bundle param);

	/**
	 * 灯具颜色和亮度设置
	 * @param param
	 * @return
	 */
	public abstract int setColorAndBright(Bundle param);

	/**
	 * 灯具色温设置
	 * @param param
	 * @return
	 */
	public abstract int setColorTemp(Bundle param);

	/**
	 * 设置亮度
	 * @param param
	 * @return
	 */
	public abstract int setBright(Bundle param);

	/**
	 * 设置颜色
	 * @param param
	 * @return
	 */
	public abstract int setColor(Bundle param);

	/**
	 * 灯具亮度和色温设置
	 * @param param
	 * @return
	 */
	public abstract int setBrightAndColorTemp(Bundle param);

	/**
	 * 风扇风速设置
	 * @param param
	 * @return
	 */
	public abstract int setFanSpeed(Bundle param);
}
