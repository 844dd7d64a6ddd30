/*
 * Holds one curtain's or screen's state as flat public fields and turns it into answers for the
 * UI. These cover opening position, direction, motor type, soft-limit support and whether it can
 * pair with another device. CurtainModule registers the class with JniUtil, and memberSequence
 * names its fields. Only mMoveType, mType and mSpeed have setters here; the rest are only read.
 * getPercent clamps and rounds through CurtainDevUtils, and isBindable and isBoundTo back the
 * device scans in CurtainDevUtils.
 */
package com.galmevo.curtain.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;

import java.util.Locale;

/**
 * Clib窗帘数据
 *
 */
public class ClibCurtain implements Cloneable {
    public static final byte CURTAIN_LEFT_RIGHT     = 0x0;
    public static final byte CURTAIN_UP_DOWN        = 0x1;

    public static final byte STAT_OPEN              = 0x0;     // 窗帘打开
    public static final byte STAT_CLOSE             = 0x1;     // 窗帘关闭
    public static final byte STAT_STOP              = 0x3;     // 暂停

    public static final byte DEV_CURTAIN            = 0x0;    // 窗帘
    public static final byte DEV_SCREEN             = 0x1;   // 窗纱

    public static final byte DIR_NOT_SUPPORT        = 0x0;    // 不支持修改方向设置
    public static final byte DIR_SUPPORT            = 0x1;    // 支持修改方向设置

    public static final byte DIR_NORMAL             = 0x0;    // 正常方向
    public static final byte DIR_REVERSE            = 0x1;    // 反向

    public static final byte VALUE_HAND_PUSH_DISABLE = 0x1;    // 禁止手拉开关
    public static final byte VALUE_HAND_PUSH_ENABLE  = 0x2;     // 允许手拉开关

    public static final byte MOTOR_TYPE_UP_DOWN      = 0x0;     // 上下翻转型
    public static final byte MOTOR_TYPE_LEFT_RIGHT   = 0x1;     // 左右对开型

    public static final byte ACTION_INVALID          = -1;     // 窗帘软限位动作无效
    public static final byte ACTION_LIMIT_SET        = 0x1;    // 窗帘软限位设置
    public static final byte ACTION_LIMIT_DEL        = 0x2;    // 窗帘软限位清除

    public static final byte TYPE_LOWER_LIMIT        = 0x0;    // 低限位
    public static final byte TYPE_MID_LIMIT          = 0x1;    // 中间限位
    public static final byte TYPE_UPPER_LIMIT        = 0x2;    // 高限位

    public static final byte MOVE_TYPE_LNKG          = 0x0;    // 窗帘联动
    public static final byte MOVE_TYPE_DOT           = 0x1;    // 窗帘独动

    public static final byte TYPE_SPEED_INVALID      = 0x0;    // 速度无效
    public static final byte TYPE_SPEED_LOW          = 0x1;    // 速度最低
    public static final byte TYPE_SPEED_MIDDILE      = 0x2;    // 速度中间
    public static final byte TYPE_SPEED_HEIGHT       = 0x3;    // 速度最高

    /**
     * Used by isTripLimitTooShort: high and low limits that differ by less than this count as too
     * short.
     */
    public static final int MIN_TRIP_LIMIT           = 50;      // 设置行程限制, 最短不能小于50
    /**
     * 特征码
     */
    public int  mMagic;
    /**
     * 0-窗帘，1-窗纱, DEV_CURTAIN
     */
    public byte mIndex;
    /**
     * 当前开关状态, STAT_OPEN
     */
    public byte mStatus;
    /**
     * 打开百分比
     */
    public byte mPercent;
    /**
     * 窗帘类型, CURTAIN_LEFT_RIGHT
     */
    public byte mType;
    /***
     * 支持的控制方式, DIR_SUPPORT
     */
    public byte mSupportDir;
    /**
     * 控制方式, DIR_NORMAL
     */
    public byte mDir;
    /**
     * 电机类型, MOTOR_TYPE_UP_DOWN
     */
    public byte mRollType;
    /**
     * 窗帘厂家ID
     */
    public byte mVendor;
    /**
     * 支持窗帘设置
     */
    public boolean isSupportLimit;
    /**
     * 是否设置了窗帘低限位
     */
    public boolean isLimitLowSet;
    /**
     * 是否设置了窗帘高限位
     */
    public boolean isLimitHighSet;
    /**
     * 低限位值
     */
    public int mLimitLowValue;
    /**
     * 高限位值
     */
    public int mLimitHighValue;
    /**
     * Holds MOVE_TYPE_LNKG or MOVE_TYPE_DOT. Any other value makes getMoveTypeDesc show the
     * unknown text.
     */
    public byte mMoveType;
    /**
     * Holds one of the TYPE_SPEED_* values, where 0 means no valid speed.
     */
    public byte mSpeed;
    /**
     * Only VALUE_HAND_PUSH_ENABLE makes isHandPull true. Any other value, including 0, reads as
     * not allowed.
     */
    public byte mHandPull;
    /** 电量百分比值 */
    public byte mBattery;

    /**
     * Names all eighteen instance fields in one fixed order, starting with mMagic and ending with
     * mBattery.
     */
    public static String[] memberSequence() {
        String[] seqs = {"mMagic", "mIndex", "mStatus", "mPercent", "mType", "mSupportDir",
                "mDir", "mRollType", "mVendor", "isSupportLimit", "isLimitLowSet",
                "isLimitHighSet", "mLimitLowValue", "mLimitHighValue", "mMoveType",
                "mSpeed", "mHandPull", "mBattery"};
        return seqs;
    }

    @Override
    public ClibCurtain clone() throws CloneNotSupportedException {
        // The superclass is Object, so this is a field-by-field copy, and every field is
        // primitive.
        return (ClibCurtain) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o == null || !(o instanceof ClibCurtain)) {
            ret = false;
        } else {
            // 仅比较percent的值是否相同
            ClibCurtain curtain = (ClibCurtain) o;
            // Only the position decides equality. Two different curtains at the same mPercent
            // compare equal, and a changed status with an unchanged position does not count as a
            // difference.
            ret = this == curtain || mPercent == curtain.mPercent;
        }

        return ret;
    }

    /**
     * 判断该窗帘是否是左右型的
     * @return 是左右型窗帘, mType=0 , 返回true; 其它返回false.
     */
    public boolean isLeftRightType() {
        return mType == CURTAIN_LEFT_RIGHT;
    }

    /**
     * 判断该窗帘是否是上下型的
     * @return 是上下型窗帘, mType=1 , 返回true; 其它返回false.
     */
    public boolean isUpDownType() {
        return mType == CURTAIN_UP_DOWN;
    }

    /**
     * 返回控制方向是否反转了
     * @return isSupportDir()==true && mDir == DIR_REVERSE   返回true; 其它返回false
     */
    public boolean isDirReverse() {
        // When mSupportDir is not DIR_SUPPORT, a stored DIR_REVERSE is ignored and the direction
        // counts as normal.
        return isSupportDir() && mDir == DIR_REVERSE;
    }

    /**
     * 判断设备是否是窗帘
     * @return 窗帘返回true,窗纱返回false
     */
    public boolean isCurtain() {
        return mIndex == DEV_CURTAIN;
    }

    /**
     * 判断设备是否为窗纱
     * @return 窗纱返回true,窗帘返回false
     */
    public boolean isScreen() {
        return mIndex == DEV_SCREEN;
    }

    /**
     * 返回是否支持控制方向
     * @return mSupportDir = 1 返回true; 其它返回false
     */
    public boolean isSupportDir() {
        return mSupportDir == DIR_SUPPORT;
    }

    /**
     * 窗帘是否支持限位设置
     * @return mRollType==0 ,且isSupportLimit==true 返回true ； 其它返回false
     */
    public boolean isSupportTripLimit() {
        // 仅上下翻转型支持软限位
        return isSupportLimit && mRollType == MOTOR_TYPE_UP_DOWN;
    }

    /**
     * 窗帘是否设置过低限位
     * @return isLimitLowSet
     */
    public boolean isLowerLimitSet() {
        return isLimitLowSet;
    }

    /**
     * 窗帘是否设置过高限位
     * @return isLimitHighSet
     */
    public boolean isUpperLimitSet() {
        return isLimitHighSet;
    }

    /**
     * 窗帘是否允许手拉开关
     * @return mHandPull==0x2 , 返回true; 其它返回false.
     */
    public boolean isHandPull() {
        return mHandPull == VALUE_HAND_PUSH_ENABLE;
    }

    /**
     * 是否被设置了软限位
     * @return 窗帘高限位和窗帘低限位都设置了(true)
     */
    public boolean hasSetTripLimit() {
        // Requires soft-limit support and both limits set. One set limit alone gives false.
        return isSupportTripLimit() && (isLimitHighSet && isLimitLowSet);
    }

    /**
     * 低限位和高限位的值相差小于MIN_TRIP_LIMIT(50),即行程设置过短
     * @return true 行程设置过短 | false 其它
     */
    public boolean isTripLimitTooShort() {
        // The absolute value makes the order of the two limits irrelevant. For example, low 20 and
        // high 60 differ by 40, which is below 50, so a curtain that supports limits reports too
        // short.
        int diff = Math.abs(mLimitHighValue - mLimitLowValue);
        return isSupportTripLimit() && diff < MIN_TRIP_LIMIT;
    }

    /**
     * 获取窗帘当前位置
     * @return 当前位置值的百分比
     */
    public int getPercent() {
        byte min = 0;   // 最小为0%
        byte max = 100; // 最大为100%

        // 确保在合理范围内
        byte percent = mPercent;
        // For example, -5 becomes 0 and 120 becomes 100 before rounding, and 45 then rounds up to
        // 50.
        if (percent < min) {
            percent = min;
        }

        if (percent > max) {
            percent = max;
        }

        // 确保是10的倍数值
        return CurtainDevUtils.getRoundTenPercent(percent);
    }

    public byte getBattery() {
        return mBattery;
    }

    /**
     * 窗帘是否为打开状态
     * @return true 打开 | false
     */
    public boolean isOpen() {

        // Because rounding goes up, any raw position from 1 to 9 becomes 10 and counts as open.
        // Only 0 or a negative raw value reads as closed.
        return getPercent() > 0;
    }

    /**
     * 高限位设置的描述
     * @return 上下翻转型为上限位, 其它为左限位的字符串资源id
     */
    public int getHighLimitDesc() {
        // Any mRollType other than MOTOR_TYPE_UP_DOWN takes the left-limit text, including values
        // outside the two motor constants.
        return (mRollType == MOTOR_TYPE_UP_DOWN ? R.string.crtn_info_upper_limit_set : R.string.crtn_left_limit_set);
    }


    /**
     * Gives the low-limit text: lower for up-down motors, right for all others.
     */
    public int getLowLimitDesc() {
        return (mRollType == MOTOR_TYPE_UP_DOWN ? R.string.crtn_info_lower_limit_set : R.string.crtn_info_right_limit_set);
    }

    /**
     * The position-text counterpart of getHighLimitDesc: upper for up-down motors, left otherwise.
     */
    public int getHighLimitPosDesc() {
        return (mRollType == MOTOR_TYPE_UP_DOWN ? R.string.crtn_info_upper_limit_pos : R.string.crtn_info_left_limit_pos);
    }

    /**
     * The position-text counterpart of getLowLimitDesc: lower for up-down motors, right otherwise.
     */
    public int getLowLimitPosDesc() {
        return (mRollType == MOTOR_TYPE_UP_DOWN ? R.string.crtn_info_lower_limit_pos : R.string.crtn_info_right_limit_pos);
    }

    public boolean isTypeDataValid() {
        // Only an mType of 0 or 1 counts as valid.
        return (mType == MOTOR_TYPE_UP_DOWN || mType == MOTOR_TYPE_LEFT_RIGHT);
    }

    /**
     * 判断该窗帘是否适宜绑定
     *
     * @param boundType 被绑定设备的类型
     * @return 可绑定 true | 不可绑定 false
     */
    public boolean isBindable(int boundType) {
        // 类型相同或该窗帘类型无效时可绑定
        if (mType == boundType || !isTypeDataValid()) {
            // For example, mType 1 with boundType 0 gives false, while mType 1 with boundType 1,
            // or an mType of 5 with any boundType, gives true.
            return true;
        }

        // 不可绑定
        return false;
    }

    /**
     * 判断窗帘是否配对了mMagic的boundType窗帘类型设备
     *
     * @param boundMagic 被绑定magic
     * @param boundType 被绑定设备的类型
     * @return 是否已经绑定
     */
    public boolean isBoundTo(int boundMagic, byte boundType) {
        boolean ret = false;
        // Both the magic and the type must match. findBindDev returns the first device for which
        // this holds.
        if (mMagic == boundMagic && mType == boundType) {
            ret = true;
        }
        return ret;
    }

    /**
     * 得到运动类型的详细描述信息
     * <p>
     *     依据mMoveType(0x0: 表示联动    0x1：表示独动)
     * </p>
     *
     * @return 获取该窗帘的运动类型联动或独动
     */
    public String getMoveTypeDesc() {
        String typeStr = ThemeManager.getString(R.string.crtn_unkonw);
        // The unknown text stays for any mMoveType other than 0 or 1.
        if (isLnkgMoveType()) {
            // 联动
            typeStr = ThemeManager.getString(R.string.crtn_info_run_mode_lnkg);
        } else if (isDotMoveType()) {
            // 独动
            typeStr = ThemeManager.getString(R.string.crtn_info_run_mode_dot);
        }
        return typeStr;
    }

    /**
     * 获取电机类型字符串
     * <p>
     *     依据mRollType(0x0：表示上下型    0x1：表示左右型)
     * </p>
     *
     * @return 得到上下型还是左右型
     */
    public String getMotorTypeDesc() {
        String typeStr = ThemeManager.getString(R.string.crtn_unkonw);

        // The unknown text stays for roll types other than the two motor constants.
        switch (mRollType) {
            case MOTOR_TYPE_UP_DOWN:
                // 上下型的竖向窗帘
                typeStr = ThemeManager.getString(R.string.crtn_info_motor_type_up_down);
                break;
            case MOTOR_TYPE_LEFT_RIGHT:
                // 左右型的横向窗帘
                typeStr = ThemeManager.getString(R.string.crtn_info_motor_type_left_right);
                break;
            default:
                break;
        }

        return typeStr;
    }

    /**
     * 返回厂家描述(十六进制描述显示:0xAA)
     */
    public String getVendorDesc() {
        // With %#x a byte prints as its unsigned value, so a stored -86 gives "0xaa".
        return String.format(Locale.CHINA, "%#x", mVendor);
    }

    /**
     * 窗帘设置联动 0联动 1独动
     *
     * @param setType 0联动 1独动
     */
    public void setMoveType(byte setType) {
        // There is no range check: any byte is stored and later read by isLnkgMoveType and
        // isDotMoveType.
        mMoveType = setType;
    }

    /**
     * 设置窗帘类型
     *
     * @param type 窗帘类型
     */
    public void setType(byte type) {
        // Changing mType also changes the results of isBindable, isBoundTo, isTypeDataValid and
        // the up-down or left-right checks.
        mType = type;
    }

    /**
     * 判断窗帘是否设置了联动
     *
     * @return 是联动 即mMoveType == 0 为true
     */
    public boolean isLnkgMoveType() {
        return (mMoveType == MOVE_TYPE_LNKG);
    }

    /**
     * 判断窗帘是否设置了独动
     *
     * @return 是独动 即mMoveType == 1 为true
     */
    public boolean isDotMoveType() {
        return (mMoveType == MOVE_TYPE_DOT);
    }

    /**
     * 获取窗帘开合速度
     *
     * @return 0-无效,1-低速,2-中速,3-高速
     */
    public byte getSpeed() {
        return mSpeed;
    }

    /**
     * 设置窗帘开合速度
     *
     * @param speed 0-无效,1-低速,2-中速,3-高速
     */
    public void setSpeed(byte speed) {
        // Stored without checking that it is one of the TYPE_SPEED_* values.
        mSpeed = speed;
    }

    @Override
    public String toString() {
        return "ClibCurtain{" +
                "\nmMagic=" + mMagic +
                " \nmIndex=" + mIndex +
                " \nmStatus=" + mStatus +
                " \nmPercent=" + mPercent +
                " \nmType=" + mType +
                " \nmSupportDir=" + mSupportDir +
                " \nmDir=" + mDir +
                " \nmRollType=" + mRollType +
                " \nmVendor=" + mVendor +
                " \nisSupportLimit=" + isSupportLimit +
                " \nisLimitLowSet=" + isLimitLowSet +
                " \nisLimitHighSet=" + isLimitHighSet +
                " \nmLimitLowValue=" + mLimitLowValue +
                " \nmLimitHighValue=" + mLimitHighValue +
                " \nmMoveType=" + mMoveType +
                " \nmSpeed=" + mSpeed +
                " \nmHandPull=" + mHandPull +
                '}';
    }
}
