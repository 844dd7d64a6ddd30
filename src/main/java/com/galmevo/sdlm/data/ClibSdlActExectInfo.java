/*
 * Holds the play or stop script command sent through jniSdlExec. Its public fields are copied in
 * the order that memberSequence lists. buildPlaySceneInfo fills every field with the defaults
 * declared here and varies only the command and the sn list.
 */
package com.galmevo.sdlm.data;

import com.galmevo.wukit.tools.Log;

import java.util.Arrays;

public class ClibSdlActExectInfo implements Cloneable{
    public final static byte SDL_SUBCMD_ACT_PLAY = -116;        //闪灯脚本播放
    public final static byte SDL_SUBCMD_ACT_STOP = -115;        //闪灯脚本停止

    // 默认分组索引
    public static final byte SDL_DEF_GROUP_ID = 31;     // 表示全部灯

    // 未知 暂时填0
    public static final byte SDL_DEF_ACT_ID = 0;
    // 默认从第1页开始
    public static final byte SDL_DEF_CUR_SLOT = 1;

    public byte mGroupId;           //分组

    public byte mDevType;           //0x1e 显示全部
    public byte mExtType;           //0x22
    public byte mCtrlCmd;           //播放/停止命令
    public byte mActId;             //默认显示第0个 如果用显示第几个就改mCurSlot
    public byte mCurSlot;           //当前播放那一页,默认播放第一页
    public short mDelayTime;
    public byte mConfigId;
    public byte mTotalTime;

    // 设备SN列表
    public long[] mDevSn;

    /** 用来确保FIELD字段顺序(这样默认的便利构造)，不按照这个顺序，就拷贝失败 */
    public static String[] memberSequence(){
        // mConfigId comes first here even though it is declared later. The copy follows this list,
        // not the declaration order, so any new field must be added here as well.
        return new String[]{"mConfigId", "mGroupId", "mDevType", "mExtType", "mCtrlCmd", "mActId",
                "mCurSlot", "mDelayTime",  "mTotalTime" , "mDevSn"};
    }

    @Override
    public String toString() {
        return "SdlActExectInfo{" +
                "mConfigId=" + mConfigId +
                ", mGroupId=" + mGroupId +
                ", mDevType=" + mDevType +
                ", mExtType=" + mExtType +
                ", mCtrlCmd=" + mCtrlCmd +
                ", mActId=" + mActId +
                ", mCurSlot=" + mCurSlot +
                ", mDelayTime=" + mDelayTime +
                ", mDevSn=" + Arrays.toString(mDevSn) +
                '}';
    }

    /**
     * @param isEnable 开启还是关闭
     * @param devSn 设备
     */
    public static ClibSdlActExectInfo buildPlaySceneInfo(boolean isEnable, Long[] devSn) {
        ClibSdlActExectInfo clibSdlActExectInfo = new ClibSdlActExectInfo();
        clibSdlActExectInfo.mGroupId = SDL_DEF_GROUP_ID;
        clibSdlActExectInfo.mDevType = 30;
        clibSdlActExectInfo.mExtType = 34;
        // true selects SDL_SUBCMD_ACT_PLAY and false selects SDL_SUBCMD_ACT_STOP. Every other
        // field except mDevSn is fixed.
        clibSdlActExectInfo.mCtrlCmd = isEnable ? SDL_SUBCMD_ACT_PLAY : SDL_SUBCMD_ACT_STOP;
        clibSdlActExectInfo.mActId = SDL_DEF_ACT_ID;
        clibSdlActExectInfo.mCurSlot = SDL_DEF_CUR_SLOT;
        // These three defaults are declared at the bottom of the class. They are compile-time
        // constants, so using them before their declaration is valid.
        clibSdlActExectInfo.mDelayTime = SDL_DEF_DELAY_TIME;
        clibSdlActExectInfo.mConfigId = SDL_DEF_CONFIG_ID;
        clibSdlActExectInfo.mTotalTime = SDL_DEF_TOTAL_TIME;
        // Each Long is unboxed into a primitive array, so devSn and all of its elements must be
        // non-null. An empty devSn gives an empty mDevSn.
        clibSdlActExectInfo.mDevSn = new long[devSn.length];
        for (int i = 0; i < devSn.length; i++) {
            clibSdlActExectInfo.mDevSn[i] = devSn[i];
        }
        Log.Fragment.e("ClSdlExec control SDL param : " + clibSdlActExectInfo);
        return clibSdlActExectInfo;
    }

    public static final byte SDL_DEF_CONFIG_ID = 1;
    public static final byte SDL_DEF_TOTAL_TIME = 0;
    public static final short SDL_DEF_DELAY_TIME = 3000;

}
