package com.ixnezo.clib;

import android.content.Context;
import android.content.res.Resources;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;

import java.util.Locale;

/**
 * State of one curtain or screen motor. The fields hold the byte codes defined below.
 */
public class ZhMotorInfo {

    // 设备种类
    public final static byte DEV_CURTAIN = 0; // 设备种类-窗帘
    public final static byte DEV_SCREEN = 1; // 设备种类-幕布
    // 运行方式
    public final static byte MOVE_TYPE_LNKG = 0; // 联动运行
    public final static byte MOVE_TYPE_DOT = 1; // 单点运行
    // 广播状态
    public final static byte STAT_OPEN = 0; // 开
    public final static byte STAT_CLOSE = 1; // 关
    public final static byte STAT_STOP = 3; // 停
    // 是否支持方向控制
    public final static byte DIR_SUPPORT = 1; // 支持更改方向
    public final static byte DIR_NOT_SUPPORT = 0; // 不支持更改方向
    // 限位操作结构
    public final static byte ACTION_INVALID = -1; // 非法值
    public final static byte ACTION_LIMIT_SET = 1; // 设置限位
    public final static byte ACTION_LIMIT_DEL = 2; // 删除限位
    // 帘子窗帘方向
    public final static byte MOTOR_TYPE_UP_DOWN = 0; // 上下卷帘窗帘
    public final static byte MOTOR_TYPE_LEFT_RIGHT = 1; // 左右开合窗帘
    // 限位信息
    public final static byte TYPE_LOWER_LIMIT = 0; // 设置下限位
    public final static byte TYPE_UPPER_LIMIT = 2; // 设置上限位
    // 方向
    public final static byte DIR_NORMAL = 0; // 正方向
    public final static byte DIR_REVERSE = 1; // 反方向
    // 行程
    public final static byte CURTAIN_UP_DOWN = 1; // 上下开合
    public final static byte CURTAIN_LEFT_RIGHT = 0; // 左右开合
    // 行程最短限制
    public final static int MIN_TRIP_LIMIT = 50; // 最短行程限制
    /**
     * 设置的电机位置magic随机值,用于保证和广播信息匹配
     */
    public int magic;
    /**
     * 支持方向控制, {@link #DIR_SUPPORT} & {@link #DIR_NOT_SUPPORT}
     */
    public byte support_dir;
    /**
     * byte 厂商号
     */
    public byte vendor;
    /**
     * 电机位置
     */
    public byte percent;
    /**
     * 电机种类[0, 1]
     */
    public byte type;
    /**
     * 电机序号，0,1用来区分窗帘与幕布, {@link #DEV_CURTAIN} & {@link #DEV_SCREEN}
     */
    public byte index;
    /**
     * 运行方式, {@link #MOVE_TYPE_LNKG} & {@link #MOVE_TYPE_DOT}
     */
    public byte move_type;
    /**
     * 广播状态, {@link #STAT_OPEN} & {@link #STAT_CLOSE} & {@link #STAT_STOP}
     */
    public byte status;
    /**
     * 电机方向, {@link #DIR_NORMAL} & {@link #DIR_REVERSE}
     */
    public byte dir;
    /**
     * 是否设置了下行程
     */
    public boolean limit_low_set;
    /**
     * 是否设置了上行程
     */
    public boolean limit_high_set;
    /**
     * 行程上限
     */
    public int limit_high_value;
    /**
     * 行程下限
     */
    public int limit_low_value;
    /**
     * 是否支持限位
     */
    public boolean support_limit;
    /**
     * 窗帘开合方向， 左右开合还是上下开合， 取值 {@link #MOTOR_TYPE_UP_DOWN} & {@link #MOTOR_TYPE_LEFT_RIGHT}
     */
    public byte roll_type;

    /**
     * Equality depends only on percent; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }

        if(!( o instanceof  ZhMotorInfo)){
            return false;
        }

        ZhMotorInfo m = (ZhMotorInfo) o;

        if(this == m || percent == m.percent){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return percent;
    }

    /**
     * Clamps percent to 0..100 before rounding. For example, -5 becomes 0 and 110 becomes 100.
     */
    public int getPercent(){
        byte mPercent = percent<0 ? (byte)0 : percent;
        mPercent = percent>100 ? (byte)100 : mPercent;
        return ZhCurtainDevUtils.getRoundTenPercent(mPercent);
    }

    /**
     * 是否是上下窗帘类型
     *
     * @return true - 是上下窗帘
     */
    public boolean isUpDownType(){
        // Uses the CURTAIN_* codes, where up-down is 1. isTypeDataValid checks type against the
        // MOTOR_TYPE_* codes instead.
        if (type == CURTAIN_UP_DOWN){
            return true;
        }
        return false;
    }

    /**
     * 是否设置上行程
     *
     * @return true - 是的
     */
    public boolean isUpperLimitSet(){
        return limit_high_set;
    }

    /**
     * 是否设置下行程
     *
     * @return true - 是的
     */
    public boolean isLowerLimitSet(){
        return limit_low_set;
    }

    /**
     * 判断类型数据是否有效
     *
     * @return false - 无效
     */
    public boolean isTypeDataValid(){
        return (type == MOTOR_TYPE_UP_DOWN || type == MOTOR_TYPE_LEFT_RIGHT);
    }


    public String getVendorDesc(){
        // %#x adds a 0x prefix, and a negative byte is printed unsigned; for example, -1 gives
        // "0xff". The locale does not change hex output.
        return String.format(Locale.CHINA , "%#x", vendor);
    }

    /**
     * 左右,上下开合描述
     *
     * @param ctx context
     * @return 行程描述
     */
    public String getMotorTypeDesc(Context ctx) {
        // Any roll_type other than the two known values falls back to the unknown-device text.
        Resources res = ctx.getResources();
        String descStr = res.getString(R.string.detect_dev_unkonw);
        if (roll_type == MOTOR_TYPE_UP_DOWN) {
            descStr = res.getString(R.string.curtain_info_motor_type_up_down);
        } else if (roll_type == MOTOR_TYPE_LEFT_RIGHT){
            descStr = res.getString(R.string.curtain_info_motor_type_left_right);
        }

        return descStr;
    }

    /**
     * 从应用的context中获取上行程设置描述
     *
     * @return 行程描述
     */
    public String getHighLimitDesc() {
        // Every roll_type that is not up-down gets the left-side wording. getHighLimitPosDesc
        // follows the same rule.
        Context ctx = CLibApplication.getAppContext();
        return roll_type == MOTOR_TYPE_UP_DOWN ? ctx.getString(R.string.curtain_info_upper_limit_set)
                : ctx.getString(R.string.curtain_info_left_limit_set);
    }

    /**
     * 从应用的context中获取上行程位置描述
     *
     * @return 行程位置描述
     */
    public String getHighLimitPosDesc() {
        Context ctx = CLibApplication.getAppContext();
        return roll_type == MOTOR_TYPE_UP_DOWN ? ctx.getString(R.string.curtain_info_upper_limit_pos)
                : ctx.getString(R.string.curtain_info_left_limit_pos);
    }

    /**
     * 从应用的context中获取下行程设置描述
     *
     * @return 行程描述
     */
    public String getLowLimitDesc() {
        // Every roll_type that is not up-down gets the right-side wording. getLowLimitPosDesc
        // follows the same rule.
        Context ctx = CLibApplication.getAppContext();
        return roll_type == MOTOR_TYPE_UP_DOWN ? ctx.getString(R.string.curtain_info_lower_limit_set)
                : ctx.getString(R.string.curtain_info_right_limit_set);
    }

    /**
     * 从应用的context中获取下行程位置描述
     *
     * @return 行程位置描述
     */
    public String getLowLimitPosDesc() {
        Context ctx = CLibApplication.getAppContext();
        return roll_type == MOTOR_TYPE_UP_DOWN ? ctx.getString(R.string.curtain_info_lower_limit_pos)
                : ctx.getString(R.string.curtain_info_right_limit_pos);
    }

    /**
     * 是否是窗帘
     *
     * @return true - 是的
     */
    public boolean isCurtain(){
        return index == DEV_CURTAIN;
    }

    /**
     * 是否是幕布
     *
     * @return true - 是的
     */
    public boolean isScreen(){
        return index == DEV_SCREEN;
    }

    /**
     * 是否是联动类型
     *
     * @return true - 是的
     */
    public boolean isLnkgMoveType(){
        return move_type == MOVE_TYPE_LNKG;
    }

    /**
     * 是否是单点（隔离）类型
     *
     * @return true - 是的
     */
    public boolean isDotMoveType(){
        return move_type == MOVE_TYPE_DOT;
    }

    /**
     * 获取移动类型描述
     *
     * @param ctx 上下文
     *
     * @return 描述
     */
    public String getMoveTypeDesc(Context ctx) {
        Resources res = ctx.getResources();
        String descStr = res.getString(R.string.detect_dev_unkonw);
        if (isLnkgMoveType()) {
            descStr = res.getString(R.string.curtain_info_run_mode_lnkg);
        } else if (isDotMoveType()){
            descStr = res.getString(R.string.curtain_info_run_mode_dot);
        }

        return descStr;
    }


    /**
     * 是否支持限位
     *
     * @return true - 支持
     */
    public boolean isSupportTripLimit(){
        // 只有上下开合的才支持限位
        return support_limit && roll_type == MOTOR_TYPE_UP_DOWN;
    }

    /**
     * 是否已经设置限位
     *
     * @return true - 已经设置了
     */
    public boolean hasSetTripLimit(){
        // Needs both limits set, and counts only when limits are supported.
        return isSupportTripLimit() && isUpperLimitSet() && isLowerLimitSet();
    }

    /**
     * 当前的行程是否过短
     *
     * @return true - 过短
     */
    public boolean isTripLimitTooShort(){
        // The distance is absolute, so the order of the two values does not matter. For example,
        // high 30 and low 70 give 40, which is below 50 and too short.
        int tripLimit = Math.abs(limit_high_value - limit_low_value);

        return isSupportTripLimit() && tripLimit < MIN_TRIP_LIMIT;
    }

    /**
     * 是否支持方向设置
     *
     * @return true - 支持
     */
    public boolean isSupportDir(){
        return support_dir == DIR_SUPPORT;
    }

    /**
     * 当前方向是否反向
     *
     * @return true -  反向
     */
    public boolean isDirReverse(){
        // The direction value is ignored unless the motor reports direction support.
        return isSupportDir() &&  dir == DIR_REVERSE;
    }
}
