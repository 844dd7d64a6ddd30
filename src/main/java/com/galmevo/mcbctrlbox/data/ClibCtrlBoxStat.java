/*
 * Holds the switch state of a control box with up to three lines, as bits in mSwitchStat where bit
 * n set means line n is on. The methods read, set, clear and toggle single bits or test the first
 * three together. Constants name curtain actions, line indexes and module type bits. The class is
 * registered for native copying by the module, with field order given by memberSequence.
 */
package com.galmevo.mcbctrlbox.data;

/**
 * 控制盒状态
 */
public class ClibCtrlBoxStat implements Cloneable {

    public static final byte CURTAIN_OPEN = 0x01;    //窗帘开操作
    public static final byte CURTAIN_CLOSE = 0x02;    //窗帘关操作
    public static final byte CURTAIN_STOP = 0x04;    //窗帘停操作

    public static final byte ALL_CLOSE = 0;     //所有开关关闭状态
    public static final byte ALL_OPEN = 7;     //所有开关打开状态

    public static final byte BIT_ONE = 0x01;    //第一位0表示关，1表示开
    public static final byte LINE_ONE  = 0;
    public static final byte LINE_TWO = 1;
    public static final byte LINE_THREE = 2;

    public static final byte LINE_NUM = 3;           //灯数量

    public static byte TYPE_MOTOR_STRONG  = (1 << 0); //窗帘电机开关(强)
    public static byte TYPE_MOTOR_WEAK = (1 << 1);    //窗帘电机开关(弱)
    public static byte TYPE_RELAY = (1 << 2);         //继电器开关

    public byte mSwitchInit;  // 初始化状态的符合下面命名规则(模块类型  位路数)
    public byte mSwitchNow;      //当前状态
    public byte mSwitchStat; //开关状态位集，按上到下的顺序开关状态对应相

    /**
     * Keep this list in step with the three byte fields when adding or renaming one.
     */
    public static String[] memberSequence() {
        String[] sequence = {
                "mSwitchInit", "mSwitchNow", "mSwitchStat",
        };
        return sequence;
    }

    public ClibCtrlBoxStat() {
    }

    @Override
    protected ClibCtrlBoxStat clone() throws CloneNotSupportedException {
        ClibCtrlBoxStat copy = (ClibCtrlBoxStat)super.clone();

        return copy;
    }

    public boolean isAllClose() {
        // Compares the whole byte with zero, so a set bit above the third line also counts as not
        // all closed.
        return mSwitchStat == 0;
    }

    public boolean getLineStat(int line) {
        return line >= 0 && (mSwitchStat >> line & 0x01) == BIT_ONE;
    }

    public byte getSwitchStatus() {
        return mSwitchStat;
    }

    public boolean isAllOpen() {
        // Only bits 0 to 2 are checked, so 7 and 15 both count as all open.
        return isIndexSelect(0) && isIndexSelect(1) && isIndexSelect(2);
    }

    public void setIndexEnable(int index, boolean en) {
        // Sets or clears one bit and casts back to byte. From 1, index 2 on gives 5; from 5, index
        // 0 off gives 4.
        mSwitchStat = en ? (byte)(mSwitchStat | (1 << index)) : (byte)(mSwitchStat & (~(1 << index)));
    }

    public void setIndexSwitch(int index) {
        // Toggles one line by writing the opposite of its current bit.
        setIndexEnable(index, isIndexSelect(index) == false);
    }

    public boolean isIndexSelect(int index) {
        return ((mSwitchStat) & (1 << index)) != 0;
    }

    public boolean isLineOpen(int line) {
        return ((1 << line) & mSwitchStat) != 0;
    }

    public boolean isSupportRename() {
        return true;
    }

    public boolean isSupportTimer() {
        return true;
    }
}
