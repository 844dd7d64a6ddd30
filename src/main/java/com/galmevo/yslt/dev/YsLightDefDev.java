/*
 * A fallback light device that only shows a name and icon. gotoControlPage always returns false
 * and opens nothing, while the power and tab UI interfaces still come from YsLightDev.
 */
package com.galmevo.yslt.dev;

import android.content.Context;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.R;

/**
 * 默认类型灯设备，只需要显示图标，不需要控制
 *
 */
public class YsLightDefDev extends YsLightDev {
    public YsLightDefDev(DevInfoInterface devInfo) {
        super(devInfo);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showPage) {
        return false;
    }

    @Override
    public int getNameRid() {
        return R.string.yslt_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.yslt_ic_light;
    }
}
