package com.galmevo.switchpanel.data;

import com.galmevo.wukit.tools.Log;

public class ClibSwitchPanel implements Cloneable {
	/** 最大回路数 */
	public static final int MAX_LINES = 4;
	/** 位1 */
	public static final int BIT_ONE = 1;

	/** 关闭所有回路的值<br> 0b0000 */
	public static final byte ALL_CLOSE = 0;
	/** 打开所有回路的值<br> 0b1111 */
	public static final byte ALL_OPEN = 15;

	/** 1路回路 */
	public static final byte NUMBER_ONE = 1;
	/** 2路回路 */
	public static final byte NUMBER_TWO = 2;
	/** 3路回路 */
	public static final byte NUMBER_THREE = 3;
	/** 4路回路 */
	public static final byte NUMBER_FOUR = 4;
	/** 第1路回路 */
	public static final byte LINE_ONE = 0;
	/** 第2路回路 */
	public static final byte LINE_TWO = 1;
	/** 第3路回路 */
	public static final byte LINE_THREE = 2;
	/** 第4路回路 */
	public static final byte LINE_FOUR = 3;

	/** 回路数量 <br>
	 * 1，2，3，4路<br>
	 * 切换面板默认值为0（无效数据）
	 */
	public byte mLineNum;
	/**  <br>
	 * 0b00000001   表示第一路<br>
	 * 0b00000010   表示第二路<br>
	 * 依次类推，高4位无效<br>
	 *
	 * 0b00000000   所有回路关闭<br>
	 * 0b00001111   所有回路开启<br>
	 */
	public int mOnOffStat;
	/** 是否支持设置时间，有无定时器 */
	public boolean mIsSupportTime;
	/** 是否支持名称设置，有无改名功能 */
	public boolean mIsSupportNameSet;

	/** 名称 */
	public ClibSwitchName[] mSwitchName;

	public static String[] memberSequence() {
		return new String[] {
				"mLineNum",
				"mOnOffStat",
				"mIsSupportTime",
				"mIsSupportNameSet",
				"mSwitchName",
		};
	}

	@Override
	public ClibSwitchPanel clone() throws CloneNotSupportedException {
		ClibSwitchPanel clone = null;
		try {
			clone = (ClibSwitchPanel) super.clone();
			if (mSwitchName != null) {
				clone.mSwitchName = mSwitchName.clone();
				for (int index = 0; index < mSwitchName.length; index++) {
					// Each name is copied so the clone shares no ClibSwitchName with this object.
					// A null entry throws NullPointerException here.
					clone.mSwitchName[index] = mSwitchName[index].clone();
				}
			}
		} catch (CloneNotSupportedException e) {
			// The failure is logged and null is returned, so callers must handle a null clone.
			Log.Clib.e("clone ClibSwitchPanel fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return clone;
	}

	public byte getLineNum() {
		return mLineNum;
	}

	/**
	 * 指定的index是否打开
	 * @param index 取值参见 LINE_ONE, LINE_TWO...
	 * @return  true表示打开， false表示关闭
	 */
	public boolean isLineOpen(int index) {
		// Shift binds tighter than &, so this tests (1 << index) & mOnOffStat; index 2 tests
		// 0b0100.
		if ((BIT_ONE << index & mOnOffStat) != 0) {
			return true;
		}

		return false;
	}

	public int getSwitchStatus() {
		return mOnOffStat;
	}

	/**
	 * 是否所有回路都已经打开
	 * @return true 表示所有回路已经打开，否则不是全部打开
	 */
	public boolean isAllOpen() {
		// Only the first mLineNum bits are checked. With 2 lines, 0b0011 counts as all open. A
		// line count outside 1 to 4, including the invalid 0, returns false.
		byte lineNum = getLineNum();
		switch (lineNum) {
		case NUMBER_ONE:
			return isIndexSelect(LINE_ONE);
		case NUMBER_TWO:
			if (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO)) {
				return true;
			}
			break;
		case NUMBER_THREE:
			if (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO)
					&& isIndexSelect(LINE_THREE)) {
				return true;
			}
			break;
		case NUMBER_FOUR:
			if (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO)
					&& isIndexSelect(LINE_THREE) && isIndexSelect(LINE_FOUR)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 是否所有回路都关闭
	 * @return true 表示所有回路都已经关闭，否则不是全部关闭
	 */
	public boolean isAllClose() {
	    // The whole int is compared with 0, so any set bit, even above the line count, means not
	    // all closed.
	    return getSwitchStatus() == ALL_CLOSE;
	}

	/**
	 * 设置或清除指定index对应位的开关状态
	 * @param index 索引
	 * @param isSelected true置位，false清除
	 */
	public void setIndexEnable(int index, boolean isSelected) {
		// 根据select状态设置或清除这一位的状态
        this.mOnOffStat = (isSelected ? (mOnOffStat | (BIT_ONE << index)) :
                (mOnOffStat & (~(BIT_ONE << index))));
	}

	/**
	 * 反转状态，原来为打开现在关闭，原来是关闭现在为打开
	 * @param index 索引
	 */
	public void setIndexSwitch(int index) {
		// Reads the current bit and writes back its inverse; 0b0101 with index 1 becomes 0b0111.
		setIndexEnable(index,  !isIndexSelect(index));
	}

	/**
     * 当前设备是否具有定时器功能
	 * @return true 有定时功能， false没有该功能指示
	 */
	public boolean isSupportTimer() {
		return mIsSupportTime;
	}

	/**
	 * 是否只有一路回路
	 * @return true只有一路回路，否则不是
	 */
	public boolean isSignleLine() {
		return getLineNum() == NUMBER_ONE;
	}

	/**
	 * 是否支持重命名操作
	 * @return true 支持修改名称，否则不支持修改名称
	 */
	public boolean isSupportRename() {
		return mIsSupportNameSet;
	}

	/**
	 * 该档位对应的index索引是否选中
	 * @param index 索引
	 * @return true已选中，否则没选中
	 */
	public boolean isIndexSelect(int index) {
        return (BIT_ONE << index & mOnOffStat) != 0;
	}

	/**
	 * 是否有效数据
	 * @return true 为有效数据，否则为无效数据
	 */
	public boolean isDataValid() {
		// A line count of 0, the switch panel default, marks the data invalid.
		return mLineNum > 0;
	}

	/**
	 * 获取指定路数的开关状态
	 * @param index 取值参见 LINE_ONE, LINE_TWO...
	 * @return 返回指定路数的开关状态， true 表示打开，false 表示关闭
	 */
	public boolean getLineStat(int index) {
		if (index < 0) {
			return false;
		}

		if (isLineOpen(index)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取所有回路的打开关闭状态
	 * @return <br>
	 *    0b00000001 表示第一路<br>
	 *    0b00000010 表示第二路<br>
	 *    依次类推，高4位无效<br>
	 *
	 *    0b00000000 所有回路关闭<br>
	 *    0b00001111 所有回路开启
	 */
	public int getOnOffStat() {
		return getSwitchStatus();
	}
}
