/*
 * A BitSet of UI action flags in which bit i stands for the ACTION_ constant with value i,
 * convertible to and from a plain int mask. parseInt and convertToInt read and write only bits 0
 * to ACTION_MAX - 1.
 */
package com.galmevo.base.entity;

import java.util.BitSet;

/**
 * 此类提供了程序内部统一的根据UI界面需要的事件掩码
 *
 */

public class EnhBitSet extends BitSet {
	public static final int ACTION_MIN = 0;
	/**
	 * 查看动作
	 */
	public static final int ACTION_LOOK = 1;
	/**
	 * 使能动作
	 */
	public static final int ACTION_ENABLE = 2;
	/**
	 * 禁用动作
	 */
	public static final int ACTION_DISABLE = 3;
	/**
	 * 绑定设备动作
	 */
	public static final int ACTION_BIND = 4;
	/**
	 * 解绑设备动作
	 */
	public static final int ACTION_UNBIND = 5;
	/**
	 * 设备布防动作
	 */
	public static final int ACTION_DEFENCE = 6;
	/**
	 * 设备撤防动作
	 */
	public static final int ACTION_OFFENCE = 7;
	/**
	 * 所有设备布防动作
	 */
	public static final int ACTION_DEFENCE_ALL = 8;
	/**
	 * 所有设备撤防动作
	 */
	public static final int ACTION_OFFENCE_ALL = 9;
	/**
	 * 所有设备绑定
	 */
	public static final int ACTION_BIND_ALL = 10;
	/**
	 * 所有设备解绑
	 */
	public static final int ACTION_UNBIND_ALL = 11;
	/**
	 * 设备打开
	 */
	public static final int ACTION_OPEN = 12;
	/**
	 * 设备关闭
	 */
	public static final int ACTION_CLOSE = 13;
	/**
	 * 所有设备打开
	 */
	public static final int ACTION_OPEN_ALL = 14;
	/**
	 * 所有设备关闭
	 */
	public static final int ACTION_CLOSE_ALL = 15;

	/**
	 * 显示能量
	 */
	public static final int ACTION_ENERGY = 16;
	/**
	 * 设备编辑
	 */
	public static final int ACTION_EDIT = 17;
	/**
	 * 丢失
	 */
	public static final int ACTION_LOST = 18;
	/**
	 * 丢失恢复
	 */
	public static final int ACTION_UNLOST = 19;
	/**
	 * 设备删除
	 */
	public static final int ACTION_DELETE = 20;

	/**
	 * 不能编辑
	 */
	public static final int ACTION_DIS_EDIT = 21;
	/**
	 * 设备移除
	 */
	public static final int ACTION_REMOVE = 22;
	/**
	 * 设置最上
	 */
	public static final int ACTION_UP_TOP = 23;

	/**
	 * 取消最上
	 */
	public static final int ACTION_REVERT_TOP = 24;

	/**
	 * 设备对频
	 */
	public static final int ACTION_MATCH = 25;

	/**
	 * Number of action bits; it bounds the loops in parseInt and convertToInt, so a new action
	 * must stay below it or this value must grow.
	 */
	public static final int ACTION_MAX = 26;


	/**
	 * 构造函数
	 */
	public EnhBitSet() {
		// 指定位图的长度
		super(ACTION_MAX);
	}

	/**
	 * 将整型表示的动作转化为位图
	 *
	 * @param action 指定整型的相应动作转化为位图
	 * @return 返回掩码对象
	 */
	public static EnhBitSet parseInt(int action) {
		// Reads the mask from its lowest bit upward, setting bit i when bit i of action is 1; e.g.
		// 6 (binary 110) sets bits 1 and 2, ACTION_LOOK and ACTION_ENABLE.
		EnhBitSet bitSet = new EnhBitSet();
		if (action != 0) {
			for (int i = 0; i < ACTION_MAX; i++) {
				// Uses != 0 rather than == 1 because a negative action gives a remainder of -1;
				// the loop stops after ACTION_MAX shifts, so bits above 25 are dropped.
				if (action%2 != 0) {
					bitSet.set(i);
				}

				action = action >> 1;
			}
		}

		return bitSet;
	}

	/**
	 * 将位图转化为整型表示
	 *
	 * @return 返回转化后的整型值
	 */
	public int convertToInt() {
		int action = 0;
		if (!isEmpty()) {
			// Adds 1 << i for each set bit, the inverse of parseInt; e.g. bits 1 and 2 give 2 + 4
			// = 6.
			for (int interval = ACTION_MIN; interval < ACTION_MAX; interval++) {
				action += get(interval) ? (1 << interval) : 0;
			}
		}

		return action;
	}
}
