/*
 * Lazily built singleton over the config store named cfg_light that remembers whether the
 * custom-photo tip bubble has been shown. getInstance uses double-checked locking on a volatile
 * field so threads share one instance, and the flag reads false until it is saved.
 */
package com.galmevo.comm.light.helper;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public final class LightConfigHelper extends AbsConfigHelper {
    private static final String CONFIG_NAME = "cfg_light";
    private static final String KEY_PHOTO_PICKER = "key_photo_picker";

    private LightConfigHelper() {
        super(CONFIG_NAME);
    }

    private static volatile LightConfigHelper sInstance;

    public static final LightConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (LightConfigHelper.class) {
                // The second check stops a thread that waited on the lock from building another
                // instance after the first thread has created one.
                if (sInstance == null) {
                    sInstance = new LightConfigHelper();
                }
            }
        }
        return sInstance;
    }

    //是否显示过自定义图片提示气泡
    public boolean isShowPhotoPickerTip() {
        return mSharedPrfHelper.take(KEY_PHOTO_PICKER, Boolean.FALSE);
    }

    //保存是否显示过自定义图片提示气泡
    public void savePhotoPickerTip(boolean isShow) {
        mSharedPrfHelper.save(KEY_PHOTO_PICKER, isShow);
    }
}
