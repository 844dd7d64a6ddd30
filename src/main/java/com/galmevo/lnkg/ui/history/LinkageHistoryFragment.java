/*
 * Opens the linkage history list and resolves the record parser and list UI that the shared
 * history screen needs for the current handle. A parser or UI registered with HistoryRecordAgent
 * for the handle takes precedence. Otherwise the community interface supplies its own, which
 * requires that interface to be a HistoryRecordDev.
 */
package com.galmevo.lnkg.ui.history;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;

public class LinkageHistoryFragment extends CommHistoryRecordFragment {
    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Packs a boolean flag and the given handle into the arguments and starts this fragment inside
     * SimpleActivity.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, LinkageHistoryFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // Both fallbacks below cast the interface to HistoryRecordDev, so the page refuses to open
        // unless it is one.
        if (!(mCmntyInterface instanceof HistoryRecordDev)) {
            return false;
        }

        // 初始化UI
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_hisrecd_title));
        } else if (mUseCustomBg) {
            setImmerseTitle(true);
        }

        // 获取解析器
        mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(mHandle);
        if (mHisRecdParser == null) {
            mHisRecdParser = ((HistoryRecordDev) mCmntyInterface).getHisRecdItemParser();
        }
        // 获取UI
        mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(mHandle);
        if (mHisRecdUI == null) {
            mHisRecdUI = ((HistoryRecordDev) mCmntyInterface).getHisRecdUiInterface();
        }
        // The page opens only when both a parser and a UI were found, from either source.
        return mHisRecdParser != null && mHisRecdUI != null;
    }
}
