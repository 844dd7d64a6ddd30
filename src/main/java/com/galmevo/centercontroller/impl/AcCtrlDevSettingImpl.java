/*
 * Builds the settings page of an air-conditioner center controller: a device control section with
 * brand type, energy policy and main-screen display rows, then a device info section. initData has
 * to return true before the page is built, since every summary reads the stat object it caches
 * from the device. The brand summary comes from brand and mode codes, the policy summary from mode
 * and temperature, and the display count from the sub-device data store. Tapping a row opens the
 * type selection page, a two-column wheel dialog that sends a new policy to the device, or the
 * display setting page.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlSetDevShowFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlDevSettingImpl extends DefaultDevSettingImpl {

    private AbsAcCtrlDev mAcCtrlDev;
    /**
     * Snapshot taken in initData; the summaries and the policy dialog all read from it.
     */
    private ClibAcCtrlStat mStat;

    /**
     * Returns false when the bound device is not an AC controller or gives no stat, so the page is
     * not built.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev instanceof AbsAcCtrlDev) {
            mAcCtrlDev = (AbsAcCtrlDev) mBaseDev;
            if (mAcCtrlDev != null) {
                mStat = mAcCtrlDev.getAcCtrlStat();
            }
        }

        return mStat != null;
    }

    /**
     * Brand code 0 means not yet set; Dajin needs a known old or new mode code and Geli needs
     * none, and any other brand or Dajin mode yields null for the summary.
     */
    private String getBranddesc() {
        int id;
        if (mStat.getBrandCode() == 0) {
            id = R.string.acctrl_no_set_type;
        } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            if (mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                id = R.string.acctrl_type_old_dajin;
            } else if (mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                id = R.string.acctrl_type_new_dajin;
            } else {
                return null;
            }
        } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            id = R.string.acctrl_type_geli;
        } else {
            return null;
        }

        return ThemeManager.getString(id);
    }

    /**
     * Counts only rows of this serial whose flag is set, e.g. three stored rows with two flagged
     * give "2" followed by the unit; null or empty results give 0.
     */
    private String getMainDevShowNum() {
        List<SubCtrlDevDataHelper.SubCtrlDevDataItem> items = SubCtrlDevDataHelper.getHelper().queryItem(mBaseDev.getSn());
        int num = 0;
        if (null != items && items.size() > 0) {
            for (SubCtrlDevDataHelper.SubCtrlDevDataItem item : items) {
                if (item.isShowMain) {
                    num++;
                }
            }
        }
        return num + ThemeManager.getString(R.string.acctrl_sub_dev_num_unit);
    }

    /**
     * Modes 1 to 5 map to cold, humidity, wind, heat and auto, and any other value falls back to
     * cold. The temperature is appended as a whole number in the shown unit, e.g. cold, then 26
     * (79 in Fahrenheit), then the unit.
     */
    private String getPolicyDesc() {
        String desc = ThemeManager.getString(R.string.cmac_mode_cold);
        byte mode = mStat.getPolicyMode();
        int id = R.string.cmac_mode_cold;
        if (mode == 1) {
            id = R.string.cmac_mode_cold;
            desc = ThemeManager.getString(id);
        } else if (mode == 2) {
            id = R.string.cmac_mode_hum;
            desc = ThemeManager.getString(id);
        } else if (mode == 3) {
            id = R.string.cmac_mode_wind;
            desc = ThemeManager.getString(id);
        } else if (mode == 4) {
            id = R.string.cmac_mode_hot;
            desc = ThemeManager.getString(id);
        } else if (mStat.mPolicyMode == 5) {
            id = R.string.cmac_mode_auto;
            desc = ThemeManager.getString(id);
        }

        desc += UiUtils.TempHum.getDisplayTemp((int)mStat.getPolicyTemp()) + UiUtils.TempHum.getTempUnit();
        return desc;
    }

    /**
     * Column keys 1 and 3 are the ids used again when reading the picks back in the OK handler.
     */
    private void showSetPolicyParamDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.acctrl_setting_energy), "");

        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(1);
        final List<String> labels = new ArrayList<>();
        labels.add(ThemeManager.getString(R.string.cmac_mode_cold));
        labels.add(ThemeManager.getString(R.string.cmac_mode_hum));
        labels.add(ThemeManager.getString(R.string.cmac_mode_wind));
        labels.add(ThemeManager.getString(R.string.cmac_mode_hot));
        // Labels follow mode codes 1 to 4, and auto (code 5) is offered only for Geli, so the list
        // index is always the mode code minus one.
        if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            labels.add(ThemeManager.getString(R.string.cmac_mode_auto));
        }
        // Mode code 1 (cold) selects index 0.
        item1.setDataSource(labels).currentIndex(mStat.mPolicyMode - 1).sizeText(R.dimen.bsvw_font_big);

        WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(3);
        // Temperatures start at 16 and end at 32 for Dajin or 30 otherwise, so a stored 26 sits at
        // index 10.
        item2.label(UiUtils.TempHum.getTempUnit()).setDataSource(UiUtils.TempHum.getCentTempList(16,
                mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN ? 32 : 30));
        item2.currentIndex(mStat.mPolicyTemp - 16).sizeText(R.dimen.bsvw_font_big);
        dialogFragment.addItems(item1, item2);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the index mapping: mode index 0 becomes code 1 and temperature index 10
                // becomes 26.
                byte newMode = (byte)(dialogFragment.getSelectedIndex(1) + 1);
                byte newTemp = (byte)(dialogFragment.getSelectedIndex(3) + 16);

                // Any non-zero result shows a failure toast; nothing on the page is refreshed
                // here.
                if (((AbsAcCtrlDev)mBaseDev).ctrlPolicyParam(newMode, newTemp) != 0) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Item order here is the on-screen order of the page.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> items = new ArrayList<>();

        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        //设备品牌
        items.add(buildNextItem(ThemeManager.getString(R.string.acctrl_setting_dev_type), getBranddesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcCtrlSelectTypeFragment.showThisPage(mBaseFragment.getContext(), mHandle, true);
            }
        }));

        // 策略配置
        items.add(buildNextItem(ThemeManager.getString(R.string.acctrl_setting_energy), getPolicyDesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetPolicyParamDialog();
            }
        }));

        //主界面显示设置
        items.add(buildNextItem(ThemeManager.getString(R.string.acctrl_setting_main_show), getMainDevShowNum(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcCtrlSetDevShowFragment.showThisPage(mBaseFragment.getContext(), mHandle);
            }
        }));

        //设备信息
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
        // The remote reboot row is added only for Wi-Fi controllers.
        if (mBaseDev instanceof WifiAcCtrlDev) {
            items.add(buildWiFiRemoteReboot());
        }

        // Common device info rows go last, under the info title.
        items.addAll(buildCommDevInfoItems(mBaseDev));

        return items;
    }
}
