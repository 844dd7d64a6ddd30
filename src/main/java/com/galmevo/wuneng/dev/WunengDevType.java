/*
 * Describes the smart-plug device family to the DevType framework. It passes the ext-type and
 * sub-type code arrays to the base constructor, and createDevInfo produces a fresh WunengInfo for
 * each device. The integer constants name the known codes for this family.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengDevType extends DevType {

    /** 普通插座 */
    public static final int 	EXTTYPE_WUNENG_NORMAL = 1;
    /** USB插座 */
    public static final int 	EXTTYPE_WUNENG_USB = 2;
    public static final int 	EXTTYPE_WUNENG_JNB_3 = 3;
    /** 滴灌 */
    public static final int 	EXTTYPE_WUNENG_DRIP = 4;
    public static final int 	EXTTYPE_WUNENG_JNB_7 = 7;
    public static final int     EXTTYPE_WUNENG_JNB_8 = 8;
    public static final int     EXTTYPE_WUNENG_JNB_9 = 9;
    /** 86面板插座 */
    public static final int     EXTTYPE_WUNENG_86 = 19;
    public static final int 	ETYPE_IJ_EB_F1 = 20;
    public static final int 	SUBTYPE_WUNENG_101 = 21;
    public static final int 	ETYPE_IJ_EB_S8 = 32;
    public static final int 	SUBTYPE_WUNENG_102 = 22;

	public WunengDevType(int[] exttypes, int[][] subExttypes) {
		super(exttypes, subExttypes);
	}

	@Override
	public DevInfoInterface createDevInfo() {
		// A new, empty info object on each call, so devices share no info instance.
		return new WunengInfo();
	}

}
