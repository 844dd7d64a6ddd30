/*
 * Hosts two tabs for the RF infrared bridge: the air-conditioner panel and the custom-key page.
 * tabChanged clears the title buttons, then adds the "more" menu on tab 0 or the add-key button on
 * tab 1, and then resets the title. The "more" menu is rebuilt on every press, so its help entry
 * and match/re-match label reflect the device state at that moment.
 */
package com.galmevo.rf.irt;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

/**
 * 射频红外控制、自定义按键Tab页父类
 */

public class RFIrtTabActivity extends BaseSimpleTabActivity {

    private DevInfo rfDev = null;

    private void gotoMatchPage() {
        UIHelper.showIrtEncodeMatchPage(this, handle);
    }

    private void addTitleBtn() {
        addTitleImageButton(R.drawable.ctrl_bar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加自定义按键
                RFIrtLearnActivity.showThisPage(RFIrtTabActivity.this, handle,
                        0 , true);
            }
        });
    }

    private void gotoDevInfoPage() {
        UIHelper.showDeviceInfoActivity(this, false, getString(
                R.string.rf_irt_name), handle, 0L, 0);
    }

    /**
     * Returns false whenever the slave, its RF data or its private data is missing, or is of
     * neither known type. It returns true only when a present IR state reports an invalid id.
     */
    protected boolean isIrIdInvalid() {
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (null == slave || null == slave.rfdev ||
                null == slave.rfdev.dev_priv_data) {
            return false;
        }
        if (slave.rfdev.dev_priv_data instanceof RfWukongInfo) {
            RfWukongInfo data = (RfWukongInfo)slave.rfdev.dev_priv_data;
            return null != data.stat && data.stat.isIrIdInvalid();
        } else if (slave.rfdev.dev_priv_data instanceof RFMultiSensorInfo) {
            RFMultiSensorInfo data = (RFMultiSensorInfo)slave.rfdev.dev_priv_data;
            return null != data.ir_stat && data.ir_stat.isIrIdInvalid();
        }
        return false;

    }

    private void addMoreMenu() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu menu = new PopMenu(RFIrtTabActivity.this);
                Slave sl = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (null != sl) {
                    // If the slave is not found, rfDev keeps the value from the previous press, or
                    // null.
                    rfDev = new DevInfo().buildRFSlaveVirtualLkDev(sl);
                }
                WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(rfDev);
                // The help entry appears only for non-virtual devices when FAQ support is on and
                // the device type supplies a FAQ URL.
                if(!isVirtualDev() && ConfigUtils.supportFAQ && (null != wudev
                        && null != wudev.getWudevFaqUrl(rfDev))) {
                    menu.addItem(new PopMenuItem(R.drawable.more_menu_help,
                            getString(R.string.sys_settings_help)));
                }
                menu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
                        getString(R.string.dev_info_title)));
                // The label reads "match" while the IR id is invalid and "re-match" otherwise.
                // Both labels lead to the match page in the listener below.
                String strRematch = isIrIdInvalid() ?
                        getString(R.string.rf_irt_match) : getString(R.string.rf_irt_re_match);
                menu.addItem(new PopMenuItem(R.drawable.irt_ic_re_match, strRematch));

                menu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String s) {
                        // Items are told apart by comparing the clicked label with the resource
                        // strings, so the labels added above must match these exactly.
                        if (getString(R.string.dev_info_title).equals(s)) {
                            gotoDevInfoPage();
                        } else if (getString(R.string.rf_irt_re_match).equals(s)
                                || getString(R.string.rf_irt_match).equals(s)) {
                            // 重新匹配
                            if(PermissionManager.checkPermission(3001)) {
                                gotoMatchPage();
                            }
                        } else if (getString(R.string.sys_settings_help).equals(s)) {
                            UIHelper.showWebViewPage(RFIrtTabActivity.this,
                                    wudev != null ? wudev.getWudevFaqUrl(rfDev) : "",
                                    getString(R.string.sys_settings_help));
                        }
                    }
                });
                menu.show(v);
            }
        });
    }

    protected boolean isVirtualDev() {
        Slave sl = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // A slave counts as virtual only when dev_type is 30 and ext_type is 125. A missing slave
        // counts as not virtual.
        return null != sl && 30 == sl.dev_type && 125 == sl.ext_type;
    }

    @Override
    protected void refreshTitle() {
        if (getString(R.string.rf_irt_tab_aircon).equals(mCurrentTab)) {
            final String wukongName = WuDev.getWuDevName(MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser));
            // On the air-conditioner tab, the device's own name is used unless the device is
            // virtual or the name is empty. In those cases the generic name is used.
            if(!isVirtualDev() && !TextUtils.isEmpty(wukongName)) {
                setTitle(wukongName);
            } else {
                setTitle(getString(R.string.rf_irt_name));
            }
        } else if (getString(R.string.rf_irt_tab_custom).equals(mCurrentTab)) {
            setTitle(getString(R.string.rf_irt_tab_custom_title));
        }
    }

    @Override
    protected void tabChanged(String mCurrentTab, int index) {
        super.tabChanged(mCurrentTab, index);
        cleranTitleButton();
        // Tab index 0 is the panel and 1 is the custom-key page, following the order in
        // getChildPages.
        if(index == 0) {
            addMoreMenu();
        } else if(index == 1) {
            addTitleBtn();
        }
        refreshTitle();
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] { R.drawable.tab_aircon, R.drawable.tab_custom };
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{ R.string.rf_irt_tab_aircon, R.string.rf_irt_tab_custom };
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
    }

    @Override
    protected Class[] getChildPages() {
        // This order must match the icon and description arrays, because index i across all three
        // describes the same tab.
        return new Class[]{
                RFIrtPanelActivity.class,
                RFIrtCustomKeyActivity.class
        };
    }
}
