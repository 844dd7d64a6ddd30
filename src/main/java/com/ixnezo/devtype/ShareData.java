/*
 * Holds one static DevTypeHelper; setting a non-null helper immediately runs its setConfig and
 * then initSupportDtype.
 */
package com.ixnezo.devtype;

public class ShareData {
    private static DevTypeHelper devTypeCallback;
    public static void setDevTypeCallback(DevTypeHelper callback) {
        devTypeCallback = callback;
        if(devTypeCallback != null) {
            devTypeCallback.setConfig();
            // 获取支持的设备列表
            devTypeCallback.initSupportDtype();
        }
    }

    public static DevTypeHelper getDevTypeCallback() {
        return devTypeCallback;
    }

}
