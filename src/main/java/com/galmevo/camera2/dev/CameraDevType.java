/*
 * Describes the camera device type: it holds the outer and underlying subtype codes, passes its
 * type arrays straight to the DevType base, and builds a fresh CameraInfo on each createDevInfo
 * call.
 */
package com.galmevo.camera2.dev;

import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class CameraDevType extends DevType {

    // 外层类型子类型定义
    public static final int EXTTYPE_CAMERA_HS    = 1;
    public static final int EXTTYPE_CAMERA_C2    = 2;
    public static final int EXTTYPE_CAMERA_C3    = 3;

    /**
     * Shares the value 1 with EXTTYPE_CAMERA_HS, so the two cannot be told apart by value alone.
     */
    public static final int ETYPE_CAMERA_C4   = 1;

    // 底层类型子类型定义
    public static final int SUBTYPE_CAMERA_003 = 3;
    public static final int SUBTYPE_CAMERA_803 = 55;
    public static final int SUBTYPE_CAMERA_C4 = 155;

    public CameraDevType(int[] extType, int[][] dotCompare) {
        super(extType, dotCompare);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new CameraInfo();
    }
}
