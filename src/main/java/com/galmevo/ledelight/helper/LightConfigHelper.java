/*
 * Keeps one lazily created config helper bound to the store named by CONFIG_NAME and exposes one
 * boolean flag, read through the inherited mSharedPrfHelper with a default of false until
 * savePhotoPickerTip writes it.
 */
package com.galmevo.ledelight.helper;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public final class LightConfigHelper extends AbsConfigHelper {

    private static final String CONFIG_NAME = "cfg_light";
    private static final String KEY_PHOTO_PICKER = "key_photo_picker";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile LightConfigHelper sInstance = null;

    private LightConfigHelper() {
        super(CONFIG_NAME);
    }

    public static final LightConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (LightConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new LightConfigHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean isShowPhotoPickerTip() {
        return mSharedPrfHelper.take(KEY_PHOTO_PICKER, false);
    }

    public void savePhotoPickerTip(boolean isShow) {
        mSharedPrfHelper.save(KEY_PHOTO_PICKER, isShow);
    }

}
