/*
 * Drives a sensor device's settings page. initData binds the page to the device, and the volume
 * keys change ring volume while the page is open. provideItemData lists a device-control title, an
 * optional ring volume row and the common device info rows built from the cast device. releaseAll
 * clears that device reference and releases media playback before the base class cleanup.
 */
package com.galmevo.hmsensor.impl;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;

import java.util.ArrayList;
import java.util.List;

public class HmSensorSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set by initData only when the bound device is an HmSensorSlave, read by provideItemData, and
     * cleared by releaseAll.
     */
    private HmSensorSlave mSensorSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // Runs before the check below, which reads mBaseDev.
        super.initData(fragment);

        // Returns false when no device is bound or it is another type; mSensorSlave then keeps its
        // previous value.
        if (mBaseDev == null || !(mBaseDev instanceof HmSensorSlave)) {
            return false;
        }
        mSensorSlave = (HmSensorSlave) mBaseDev;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The notification and music streams both move by one step, the page UI is refreshed
            // when a fragment is attached, and returning true consumes the key.
            case KeyEvent.KEYCODE_VOLUME_UP:
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
        }

        // Keys other than volume up and down go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public List<BaseHolderData> provideItemData(Void nullBean) {
        List<BaseHolderData> list = new ArrayList<>();

        // dev control item
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control)
                , null, null));
        SeekBarChoseData volumeItem = buildCommRingItem();
        // buildCommRingItem may return null, and then the volume row is left out.
        if (volumeItem != null) {
            list.add(volumeItem);
        }

        // common dev info item
        list.addAll(buildCommDevInfoItems(mSensorSlave));
        return list;
    }

    @Override
    public boolean releaseAll() {
        // The device reference is dropped and media playback released before the base class
        // cleanup, whose result is returned.
        mSensorSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }
}
