/*
 * A CameraDev that differs only in the icon it shows.
 */
package com.galmevo.camera2.dev;

import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;

public class Camera003Dev extends CameraDev {
    public Camera003Dev(CameraInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.camr2_003_dev_icon_wifi;
    }
}
