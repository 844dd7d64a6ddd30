/*
 * Groups PadMusicDev devices into one virtual branch: PadMusicDev.branchId returns sBranchId to
 * join it, and the branch shows its own group icon.
 */
package com.galmevo.padmusic.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.padmusic.R;

/**
 * <p>
 * 音乐盒虚拟分组设备类
 * </p>
 *
 */
public class PadMusicBranchDev extends BranchDev<PadMusicDev> {
    public static final String sBranchId = "branch.PadMusicDev";

    @Override
    public int getIconRid() {
        return R.drawable.pdmc_group_icon;
    }
}
