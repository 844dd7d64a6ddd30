package com.galmevo.view.dialog.fragment;

/**
 * These are lifecycle callbacks for a BaseDialogFragment. To handle only some of them, extend
 * OnDefaultDialogListener, which logs the others.
 */
public interface OnDialogListener {
    /**
     * Dialog Fragment 开始显示时的回调.
     *
     * @param dialogFragment 弹窗对象.
     */
    public void onStart(BaseDialogFragment dialogFragment);

    /**
     * Dialog Fragment 失去焦点时的回调.
     *
     * @param dialogFragment 弹窗对象.
     */
    public void onPause(BaseDialogFragment dialogFragment);

    /**
     * Dialog Fragment 获得焦点时的回调.
     *
     * @param dialogFragment 弹窗对象.
     */
    public void onResume(BaseDialogFragment dialogFragment);

    /**
     * Dialog Fragment 不再显示时的回调.
     *
     * @param dialogFragment 弹窗对象.
     */
    public void onStop(BaseDialogFragment dialogFragment);

    /**
     * Dialog Fragment 移除时的回调.
     *
     * @param dialogFragment 弹窗对象.
     * @param autoClick      是否由于点击其他区域的消失的, 是为true.
     */
    public void onDismiss(BaseDialogFragment dialogFragment, boolean autoClick);
}
