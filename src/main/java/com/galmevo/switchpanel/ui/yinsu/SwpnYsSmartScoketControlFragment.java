/*
 * Shows one smart socket's power state and lets the user switch it. initDatas looks the device up
 * by mHandle and seeds mLocalOnOff from it. A tap on the power icon flips mLocalOnOff, redraws the
 * status icon at once and passes the new value to mCommCmdHandler, whose doAction sends it through
 * sendCmd to the device. Kit events for this handle are received only between resume and pause,
 * and they go back through the same handler's refresh path, which reloads the device state and
 * redraws the page.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSocketSlave;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class SwpnYsSmartScoketControlFragment extends BaseFragment implements KitEventHandler {
    private ImageView mIvPower;
    private ImageView mIvStatus;

    /**
     * Kept from the last successful lookup; initDatas never clears it, so a later failed lookup
     * leaves the previous device in place.
     */
    private SwpnYsSmartSocketSlave mSlave;

    private static final int KEY_ONOFF = 1;

    /**
     * Bridges UI actions and device updates: doAction sends a command and doRefresh re-reads the
     * device state.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean lock, Object value) {
            sendCmd(key, value);
        }

        @Override
        public void doRefresh() {
            // The page is redrawn only when a device is known and the page is active; otherwise
            // the reloaded state waits for the next refresh.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Power state shown on screen; set from the device in initDatas and flipped locally on each
     * tap before any device update arrives.
     */
    private boolean mLocalOnOff;

    /**
     * Only KEY_ONOFF is handled, and its value must be a Boolean; other keys are ignored, and the
     * result is true in every case.
     */
    private boolean sendCmd(int key, Object value) {
        switch (key) {
            case KEY_ONOFF:
                if (mSlave != null) {
                    mSlave.setPower((Boolean) value);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (mIvPower == v) {
            // The icon changes before the command is sent, so the user sees the new state at once;
            // a later refresh through initDatas replaces it with the device's own value.
            mLocalOnOff = !mLocalOnOff;
            refreshPageUi();
            mCommCmdHandler.onHappened(KEY_ONOFF, mLocalOnOff);
        }
    }

    @Override
    protected boolean initDatas() {
        // A null result keeps the previous mSlave, so the return reports whether any device is
        // known, not whether this lookup succeeded.
        SwpnYsSmartSocketSlave slave = (SwpnYsSmartSocketSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mLocalOnOff = mSlave.isPowerOn();
        }
        return mSlave != null;
    }

    @Override
    protected void initField() {
        String name = UiUtils.Dev.getDevShowName(mSlave);
        setTitle(SysUtils.Text.isEmpty(name)
                ? ThemeManager.getString(R.string.swpn_ys_smart_socket_dev_name) : name);
        mCommCmdHandler.setCmdDelayMs(1);

        mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on every tap, and each item is identified by its label, so
                // onItemClick compares the tag with the same label strings.
                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help,
                        getString(R.string.bsvw_dev_setting_faq)));
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String tag) {
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(tag)) {
                            CmpgWebViewFragment.showThisPage(getContext(), tag, mSlave.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(tag)) {
                            Bundle bundle = new Bundle();
                            // The info page receives this page's device handle in the bundle under
                            // the key bf.k.handle.
                            bundle.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
                        }
                    }
                });
                popMenu.show(view);
            }
        });
    }

    @Override
    protected void initView() {
        mIvStatus = (ImageView) findViewById(R.id.swpn_ys_smart_scoket_status_iv);
        mIvPower = (ImageView) findViewById(R.id.swpn_ys_smart_scoket_power_iv);
        setOnClickListener(mIvPower);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ys_smart_scoket_ctrl_fragment);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here stops kit events, and with them refreshes, while the page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for this device's events on every resume, pairing with the unregister in
        // onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle,
                0,
                99
        );
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int handle) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, handle);

        // Event ids 1 to 4 all lead to the same refresh; any other id is only logged above.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }


    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // This override sets only the status icon; the power icon's image is not changed by
        // mLocalOnOff.
        mIvStatus.setImageResource(
                mLocalOnOff
                        ? R.drawable.swpn_ys_smart_scoket_status_on
                        : R.drawable.swpn_ys_smart_scoket_status_off);
    }
}
