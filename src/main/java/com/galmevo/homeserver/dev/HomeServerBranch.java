/*
 * Describes the home-server branch for the UI: it supplies the group icon, and its gotoControlPage
 * always returns false, so no page is opened.
 */
package com.galmevo.homeserver.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.homeserver.R;

/**
 * 家居服务分支设备描述信息
 */
public class HomeServerBranch extends BranchDev<HomeServerDev> {
    @Override
    public boolean gotoControlPage(BaseFragment parent, boolean isSceneCtrlPage) {
        return false;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hsvr_group_icon_home_server;
    }
}
