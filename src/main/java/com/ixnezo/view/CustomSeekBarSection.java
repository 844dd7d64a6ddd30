/*
 * Installs its own listener on the base seek bar in the constructor; that listener records each
 * change and forwards it to this class's listener. setProgress(int) only resyncs the stored
 * progress and fires no callback. The three-argument overload both sets the progress and reports
 * it, as the base callback would.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分段进度条(基于com.galmevo.view.custom.CustomSeekBarSection): 记下每次变化是否来自用户、
 * 拖动是否结束以及变化前的进度, 监听者以本类回调。
 */
public class CustomSeekBarSection extends com.galmevo.view.custom.CustomSeekBarSection {

    /** 进度变化 */
    public interface OnProgressChangedListener {
        /**
         * @param fromUser 是否用户拖动
         * @param isFinish 拖动是否结束
         */
        void onChanged(CustomSeekBarSection seekBar, boolean fromUser, boolean isFinish);
    }

    private OnProgressChangedListener mListener;
    private boolean mFromUser;
    private boolean mFinished;
    private int mLastProgress;
    private int mReportedProgress;

    public CustomSeekBarSection(Context context) {
        this(context, null);
    }

    public CustomSeekBarSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super, so this class's public setter, which stores only the outer
        // listener, cannot replace it.
        super.setOnProgressChangedListener(new com.galmevo.view.custom.CustomSeekBarSection.OnProgressChangedListener() {
            @Override
            public void onChanged(com.galmevo.view.custom.CustomSeekBarSection seekBar, boolean fromUser,
                                  boolean isFinish) {
                report(fromUser, isFinish);
            }
        });
    }

    private void report(boolean fromUser, boolean finish) {
        mFromUser = fromUser;
        mFinished = finish;
        // mLastProgress takes the previously reported value, not the previous bar value; reports
        // at 3 and then 7 leave last 3 and current 7.
        mLastProgress = mReportedProgress;
        mReportedProgress = getProgress();
        if (mListener != null) {
            mListener.onChanged(this, fromUser, finish);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Resyncs so a silent set is not counted as a change; after a set to 5, a report at 8
        // gives a last progress of 5.
        mReportedProgress = getProgress();
    }

    /** 设置进度并按给定的来源和结束状态通知监听者 */
    public void setProgress(int progress, boolean fromUser, boolean finish) {
        super.setProgress(progress);
        report(fromUser, finish);
    }

    public boolean isFromUser() {
        return mFromUser;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /** 最近一次变化前的进度 */
    public int getLastProgress() {
        return mLastProgress;
    }
}
