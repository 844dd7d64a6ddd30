/*
 * Translates native library event codes into UI event codes for the event pump. Each listed native
 * code maps to the constant 1300 higher, e.g. 254 becomes VTAP_GET_LIST_OK (1554), and any other
 * code gives -2. The constructor passes a fixed mapper name and the given code range to the base
 * class; Camera2Module registers it with the range 200 to 299.
 */
package com.galmevo.camera2;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class Camera2EventMapper extends BaseClibEventMapper {
	// 默认事件映射协议名称
	public static final String DEF_MAPPER_NAME = "camera_event_mapper";

	// 图传已注册成功
	public static final int ESTABLISH = 1501;
	// 与图传设备成功下载实时图片
	public static final int GET_PICTURE = 1502;
	// 与图传设备成功下载实时声音
	public static final int GET_SOUND = 1503;
	// 与图传设备控制对讲请求成功回复消息
	public static final int TALK_REQ_SUCCESS = 1504;
	// 与图传设备控制请求成功回复消息
	public static final int OPTION_REQ_SUCCESS = 1505;
	// 与图传设备控制更改请求成功回复消息
	public static final int CHANGE_REQ_SUCCESS = 1507;
	// 设置饱和度成功回复消息
	public static final int SET_V4L2_OK = 1508;
	// 设置本地横纵转速阈值成功
	public static final int SET_ROLL_SPEED_OK = 1509;
	// 云台寻点数据回调成功
	public static final int ROLL_GET_POS = 1510;
	// 操作eye失败
	public static final int ERROR = 1550;
	// 请求对讲(TALK_REQ)回复超时或错误。
	public static final int TALK_REQ_FAILED = 1551;
	// 设置vtap饱和度失败
	public static final int SET_V4L2_FAILED = 1552;
	// 设置本地横纵转速阈值失败
	public static final int SET_ROLL_SPEED_FAILED = 1553;
	public static final int VTAP_GET_LIST_OK = 1554; // 点数据列表获取成功
	public static final int VTAP_GET_LIST_FAILED = 1555; // 点数据列表获取失败
	public static final int VTAP_SET_POS_FAILED = 1556; // 强制寻点失败
	public static final int VTAP_CHECK_ERR = 1557; // slave参数校准失败

	public Camera2EventMapper(int startEvent, int endEvent) {
		super(DEF_MAPPER_NAME, startEvent, endEvent);
	}

	/**
	 * clibData is not read; the result depends on the event code alone.
	 */
	@Override
	public int doMapEvent(int clibEvent, int clibData) {
		// -2 is the result for any code without a case, such as 200 or 206.
		int uiEvent = -2;
		// Success codes 201 to 210 map to 1501 to 1510, with no case for 206.
		switch (clibEvent) {
		case 201:
			uiEvent = ESTABLISH;
			break;
		case 202:
			uiEvent = GET_PICTURE;
			break;
		case 203:
			uiEvent = GET_SOUND;
			break;
		case 204:
			uiEvent = TALK_REQ_SUCCESS;
			break;
		case 205:
			uiEvent = OPTION_REQ_SUCCESS;
			break;
		case 207:
			uiEvent = CHANGE_REQ_SUCCESS;
			break;
		case 208:
			uiEvent = SET_V4L2_OK;
			break;
		case 209:
			uiEvent = SET_ROLL_SPEED_OK;
			break;
		case 210: // 云台寻点数据回调
			uiEvent = ROLL_GET_POS;
			break;
		// Failure codes 250 to 257 map to 1550 to 1557.
		case 250:
			uiEvent = ERROR;
			break;
		case 251:
			uiEvent = TALK_REQ_FAILED;
			break;
		case 252:
			uiEvent = SET_V4L2_FAILED;
			break;
		case 253:
			uiEvent = SET_ROLL_SPEED_FAILED;
			break;
		case 254: // vtap点数据列表获取成功
			uiEvent = VTAP_GET_LIST_OK;
			break;
		case 255: // vtap点数据列表获取失败
			uiEvent = VTAP_GET_LIST_FAILED;
			break;
		case 256: // 强制寻点失败
			uiEvent = VTAP_SET_POS_FAILED;
			break;
		case 257: // slave参数校准失败
			uiEvent = VTAP_CHECK_ERR;
			break;
		default:
			break;
		}

		return uiEvent;
	}
}
