/*
 * Settings screen for stored history: it shows the size of the local database file and the
 * retention term in days, lets the user pick a new term from a wheel dialog, and clears all
 * history behind a spinning wait dialog. initView binds the two rows as click targets and fills
 * both texts. Clicks arrive in baseViewOnClickListerCallBack, which opens the term dialog or
 * starts the clear. The clear work runs on a worker thread and goes back through mHandler for
 * every view change, and onStop drops whatever mHandler still has queued.
 */
package com.galmevo.history.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.R;
import com.galmevo.history.storage.LocalDBManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class CommHistorySettingFragment extends BaseFragment {
    /**
     * Values offered in the term wheel; the stored term is matched by its string form, so a stored
     * 60 preselects "60".
     */
    private static final String[] sTermDataSource = new String[] {"30", "60", "90"};
    /**
     * Capacity text shown before the file size is read, and set back to this after a clear.
     */
    private String mCapacityDesc = "0K";
    /**
     * Bound to the looper of the thread that constructs the fragment; the worker thread posts its
     * dialog and text updates here.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds the finished state stays on screen before the dialog is dismissed.
     */
    private static final int DEF_DIALOG_SHOW_FINISH = 1000;
    private static final int DEF_DIALOG_SHOW_TIMESTAMP = DEF_DIALOG_SHOW_FINISH*4;
    private LinearLayout mLlHisRecdClear;
    private LinearLayout mLlHisRecdTerm;
    private TextView mTxtCapacity;
    private TextView mTxtTerm;

    public static void showThisPage(@NonNull BaseFragment parent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(parent.getContext(), CommHistorySettingFragment.class, bundle);
    }

    // 计算历史记录容量
    private void calculateHistoryCapacity() {
        // The capacity is the byte length of the database file; a null path or a missing file
        // keeps the previous mCapacityDesc, which starts as "0K".
        File dbPath = LocalDBManager.getManager().getDbPath();

        if (dbPath != null && dbPath.exists()) {
            mCapacityDesc = FileHelper.getFormatFileSize(dbPath.length());
        }

        mTxtCapacity.setText(mCapacityDesc);
    }

    private void refreshHisRecdTerm() {
        // The term comes from the shared app config and is put into the localized day string.
        int term = ShareData.sAppConfigHelper.getHistoryRecordTerm();
        mTxtTerm.setText(SysUtils.Text.format(
                ThemeManager.getString(R.string.hsry_term_day), term));
    }

    // 历史记录清除对话框
    private void showClearHistoryDialog() {
        final WaitDialogFragment waitDialogFragment = DialogFactory.buildWaitDialog(
                ThemeManager.getString(R.string.hsry_setting_clearing));
        waitDialogFragment.setStyle((byte) 2);
        
        // Endless spin for the wait dialog: 0 to 359 degrees around the view's centre, one turn
        // per second, repeated Integer.MAX_VALUE times.
        Animation anim = new RotateAnimation(0, 359.0F,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Integer.MAX_VALUE);
        anim.setFillAfter(true);
        waitDialogFragment.setAnimationRound(anim);
        waitDialogFragment.show(this);

        // The database is emptied first and the in-memory records are released after it. The
        // dialog is kept up for at least 3 seconds: a clear taking 800 ms sleeps another 2200 ms,
        // while one taking 3500 ms gives a negative remainder and no sleep.
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            public void doTask() throws Exception {
                long startTimeStamp = System.currentTimeMillis();
                // 清空数据库数据
                LocalDBManager.getManager().getDbInterface().clearAll();
                // 清空缓存数据
                HistoryRecordAgent.getInstance().releaseAll();

                // 计算执行时间
                long costTime = System.currentTimeMillis() - startTimeStamp;
                // 执行时间小于三秒时，延迟显示
                if ((costTime = (3000 - costTime)) > 0) {
                    SystemClock.sleep(costTime);
                }

                // The dialog switches to the finished icon and text, then 1000 ms later the
                // capacity is reset and the dialog closes.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_finish);
                        waitDialogFragment.setContentTips(
                                ThemeManager.getString(R.string.hsry_setting_cleared));
                        waitDialogFragment.refreshDialog();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The file is not measured again; after a clear the capacity text
                                // is simply set to "0K".
                                mCapacityDesc = "0K";
                                mTxtCapacity.setText(mCapacityDesc);
                                waitDialogFragment.dismiss();
                            }
                        }, DEF_DIALOG_SHOW_FINISH);
                    }
                });
            }
        });
    }

    private void showTermDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hsry_term_history), null);
        // Column id 2 must match the id passed to getSelectedValue on confirm.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2)
                .addDataSource(sTermDataSource);

        String value = String.valueOf(ShareData.sAppConfigHelper.getHistoryRecordTerm());
        item.currentValue(value).label(ThemeManager.getString(R.string.hsry_label_day));
        dialogFragment.addItems(item);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected string is parsed to an int, saved to config, and the term text is
                // refreshed. Cancel has no listener, so nothing is stored.
                int select = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(2));
                ShareData.sAppConfigHelper.setHistoryRecordTerm(select);
                refreshHisRecdTerm();
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hsry_fragment_history_settings);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        if (mShowTitle)
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_menu_setting));
    }

    @Override
    protected void initView() {
        mLlHisRecdClear = (LinearLayout) findViewById(R.id.ll_history_record_clear);
        mLlHisRecdTerm = (LinearLayout) findViewById(R.id.ll_history_record_term);
        mTxtCapacity = (TextView) findViewById(R.id.txt_history_record_capacity);
        mTxtTerm = (TextView) findViewById(R.id.txt_history_record_term);

        setOnClickListener(mLlHisRecdClear, mLlHisRecdTerm);

        // Runs after the findViewById calls because both refresh methods write into these
        // TextViews.
        mTxtCapacity.setText(mCapacityDesc);
        refreshHisRecdTerm();
        calculateHistoryCapacity();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLlHisRecdTerm) {
            showTermDialog();
        } else if (v == mLlHisRecdClear) {
            showClearHistoryDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending finish and dismiss runnables so they don't run against this
        // fragment's views after it stops.
        mHandler.removeCallbacksAndMessages(null);
    }
}
