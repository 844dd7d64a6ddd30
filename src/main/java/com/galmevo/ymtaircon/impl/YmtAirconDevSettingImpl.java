/*
 * Builds the device-settings entries specific to this air conditioner family on top of the
 * inherited settings implementation. initData must succeed first. It binds mYmtAirconDev from the
 * base device, and for the fresh-air variant it switches off the smart-curve and
 * temperature-control features in the shared info object. buildChildLockItem then reads the device
 * status to render a two-option expandable child-lock row. A click on an option sends a control
 * command and, only on success, updates the cached status before redrawing.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.impl.KxmAirconDevSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;

public class YmtAirconDevSettingImpl extends KxmAirconDevSettingImpl {
    /**
     * Bound in initData only when the base device is a YmtAirconDev. buildChildLockItem and its
     * click handler use it directly, so initData must run successfully before them.
     */
    protected YmtAirconDev mYmtAirconDev;
    /**
     * Remembers whether the child-lock row is expanded, so the state survives the page rebuild
     * triggered by refreshPageUi.
     */
    private boolean mChildLockExpand = false;

    @Override
    protected SimpleExpandData buildChildLockItem() {
        // Returns null, giving no item, when the app configuration lacks child-lock support or no
        // status has been read yet.
        if (!ShareData.sAppConfigHelper.getChildLockSupport()) {
            return null;
        }
        ClibYmtAirconStat stat = mYmtAirconDev.getAirconStat();
        if (stat == null) {
            return null;
        }
        // Exactly one option is marked selected: the off row when the status is unlocked, the all
        // row when locked.
        SimpleExpChildData[] childData = new SimpleExpChildData[] {
                buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_off),
                        ThemeManager.getString(R.string.cmac_childlock_desp_off),
                        !stat.isChildLock()),
                buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_all),
                        ThemeManager.getString(R.string.cmac_childlock_desp_all),
                        stat.isChildLock())};
        SimpleExpandData data = buildExpandItem(ThemeManager.getString(R.string.cmac_childlock_title),
                mChildLockExpand, new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View clickView, BaseHolderData clickData) {
                        // Copies the toggled expand flag into mChildLockExpand before refreshing,
                        // because the row is rebuilt from that field on every refresh.
                        if (mBaseFragment == null || !(clickData instanceof SimpleExpandData)) {
                            return;
                        }
                        mChildLockExpand = ((SimpleExpandData) clickData).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View clickView, SimpleExpChildData clickData) {
                        // Changing the lock requires ADMIN permission; otherwise the click does
                        // nothing.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        byte value;
                        // The clicked option is identified by its short title: matching the all
                        // text sends 1, and any other row sends 0.
                        if (ThemeManager.getString(R.string.cmac_childlock_desp_short_all)
                                .equals(clickData.title)) {
                            value = 1;
                        } else {
                            value = 0;
                        }
                        int ret = mYmtAirconDev.ctrlChildLock(value);
                        // A return of 0 counts as success, and only then is the cached status
                        // updated to match. A failed command therefore leaves the displayed
                        // selection unchanged, and the result is logged either way.
                        if (0 == ret) {
                            mYmtAirconDev.setChildLock(1 == value);
                            refreshThisDataUi();
                        }
                        Log.Tools.i("control child lock,result : " + ret);
                    }
                }, childData);

        data.clickAutoCollapse = true;
        return data;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The parent setup runs first; if it fails, nothing here is bound and false is passed on.
        if (!super.initData(fragment)) {
            return false;
        }
        if (mBaseDev instanceof YmtAirconDev) {
            mYmtAirconDev = (YmtAirconDev) mBaseDev;
        }
        if (mYmtAirconDev instanceof YmtAirconFreshAirDev) {
            setSupportSmartCurve(false);
            setSupportTempCtrl(false);
        }
        return true;
    }

    public void setSupportSmartCurve(boolean isSupport) {
        // Does nothing when the shared info or its smart-curve entry is missing.
        if (null == mCmacInfo || null == mCmacInfo.mSmartCurve) {
            return;
        }
        mCmacInfo.mSmartCurve.setSupport(isSupport);
    }

    public void setSupportTempCtrl(boolean isSupport) {
        // Does nothing when the shared info or its temperature-control entry is missing.
        if (null == mCmacInfo || null == mCmacInfo.mSmartTempCtrl) {
            return;
        }
        mCmacInfo.mSmartTempCtrl.setSupport(isSupport);
    }
}
