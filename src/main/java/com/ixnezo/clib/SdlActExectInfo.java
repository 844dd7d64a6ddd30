/*
 * Carries the parameters for starting or stopping a scene on a group of devices.
 * buildPlaySceneInfo fills every field from defaults, and only the play/stop command and the
 * device serial list vary between calls.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

import java.util.Arrays;

public class SdlActExectInfo {

	public byte conf_id;//配置ID
	
	public byte group_id;
	public byte dev_type;
	public byte ext_type;
	public byte ctrl_cmd;//SDL_SUBCMD_ACT_PLAY/SDL_SUBCMD_ACT_STOP
	public byte act_id;
	public byte cur_slot;
	public short delay_time;//ms

	public byte total_time;//可选，表示本组动作总共的执行时间
	public long[] dev_sn;//一组设备的sn

	
	///////////开窗场景
	public final static byte SDL_DEF_GROUP_ID	= 31; 
	public final static byte SDL_DEF_CUR_SLOT	=	1; 
	public final static short SDL_DEF_DELAY_TIME =	3000; 
	public final static byte SDL_DEF_CONFIG_ID	= 1; 
	public final static byte SDL_DEF_TOTAL_TIME	=	0;
	public final static byte SDL_SUBCMD_ACT_PLAY = (byte)0X8C; // 开场景
	public final static byte SDL_SUBCMD_ACT_STOP = (byte)0X8D; // 关场景

	public final static byte SDL_DEF_ACT_ID		=	0; 


	/**
	 * devSns and each of its elements must be non-null: unboxing a null Long into the long array
	 * throws. dev_type 30 and ext_type 0x22 are fixed for every call.
	 */
	public static SdlActExectInfo buildPlaySceneInfo(boolean isPlay, Long[] devSns) {
		SdlActExectInfo sceneExec = new SdlActExectInfo();
		sceneExec.group_id = SDL_DEF_GROUP_ID;
		sceneExec.dev_type = 30;
		sceneExec.ext_type = 0x22;
		sceneExec.ctrl_cmd = isPlay ? SDL_SUBCMD_ACT_PLAY : SDL_SUBCMD_ACT_STOP;
		sceneExec.act_id = SDL_DEF_ACT_ID;
		sceneExec.cur_slot = SDL_DEF_CUR_SLOT;
		sceneExec.delay_time = SDL_DEF_DELAY_TIME;
		sceneExec.conf_id = SDL_DEF_CONFIG_ID;
		sceneExec.total_time = SDL_DEF_TOTAL_TIME;
		//设备信息
		sceneExec.dev_sn = new long[devSns.length];
		for (int i = 0; i < devSns.length; i++) {
			sceneExec.dev_sn[i] = devSns[i];
		}
		Log.Activity.e("ClSdlExec control SDL param : " + sceneExec);
		return sceneExec;
	}

	@Override
	public String toString() {
		// total_time is left out of this text.
		final StringBuilder sb = new StringBuilder("SdlActExectInfo{");
		sb.append("conf_id=").append(conf_id);
		sb.append(", group_id=").append(group_id);
		sb.append(", dev_type=").append(dev_type);
		sb.append(", ext_type=").append(ext_type);
		sb.append(", ctrl_cmd=").append(ctrl_cmd);
		sb.append(", act_id=").append(act_id);
		sb.append(", cur_slot=").append(cur_slot);
		sb.append(", delay_time=").append(delay_time);
		sb.append(", dev_sn=").append(Arrays.toString(dev_sn));
		sb.append('}');
		return sb.toString();
	}
}
