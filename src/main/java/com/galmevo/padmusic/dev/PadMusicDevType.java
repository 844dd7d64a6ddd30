package com.galmevo.padmusic.dev;

import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * <P>
 * 音乐盒设备类型设备
 * </P>
 *
 */
public class PadMusicDevType extends DevType {
    //设备分类ID
    public static final int EXTTYPE_PAD_MUSIC = 1;
    //设备子类ID
    public static final int SUBTYPE_PAD_MUSIC = 154;

    /**
     * Each device of this type gets a new PadMusicInfo, the info type PadMusicDev is built from.
     */
    @Override
    public DevInfoInterface createDevInfo() {
        return new PadMusicInfo();
    }

    /**
     * 音乐盒设备类型构造
     * @param exts 设备分类类型数组
     * @param subs 该分类下的子类型
     */
    public PadMusicDevType(int[] exts, int[][] subs) {
	    // The exts and subs arrays go to DevType unchanged.
	    super(exts, subs);
    }
}
