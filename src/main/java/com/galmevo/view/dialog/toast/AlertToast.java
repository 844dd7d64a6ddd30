/*
 * Shows short on-screen messages in three forms: plain text toasts, a text popup tied to an
 * activity, and icon toasts handed to ImageToast. The plain forms reuse one bottom toast and one
 * centred toast, changing only the text and duration on each call, so a new message replaces the
 * one showing instead of queuing behind it. The popup is kept in a static field with a weak
 * reference to its activity. showTips creates or reuses it, and the timed variant schedules
 * cancelTips through a handler message. initToast must run before the icon toasts, since it is the
 * only place imageToast is assigned.
 */
package com.galmevo.view.dialog.toast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.ShareData;

import java.lang.ref.WeakReference;

public class AlertToast {
    /**
     * Centred toast shared by showAlertCenter and showShortAlertCenter; each call resets its
     * duration to long or short.
     */
    private static Toast centerToast;
    /**
     * Bottom toast shared by showAlert and showShortAlert; both use LENGTH_SHORT.
     */
    private static Toast toast;

    private static final int MSG_CANCEL_TIPS = 20000;
    private static final int DEF_SHOW_DURATION = 2000;

    ///< popupwindow 方式中引用
    private static CustomPopupWindow popupWindow;
    /**
     * Weak so the static field does not keep a finished activity alive; showTips compares it with
     * the caller's activity to decide whether the popup can be reused.
     */
    private static WeakReference<Activity> popupActivity;

    private static ImageToast imageToast;

    /**
     * Handler() with no Looper argument binds to the looper of the thread that first loads this
     * class, so the delayed cancel runs there; every message it receives cancels the popup tip.
     */
    private static Handler mCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelTips();

        }
    };

    /**
     * 取消提示
     */
    public static void cancelTips() {
        // Drops any pending timed cancel so an old timer cannot hide a tip shown later.
        mCancelHandler.removeMessages(MSG_CANCEL_TIPS);
        if (popupWindow != null) {
            try {
                popupWindow.cancel();
                // Cleared in both branches so the next showTips builds a new window for whichever
                // activity calls it.
                popupWindow = null;
            } catch (Exception e) {
                popupWindow = null;
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ShowToast")
    public static void initToast(Context context) {
        // Built from the application context so the static toasts do not hold on to an activity.
        centerToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        // imageToast is assigned only here, so showFailedToast and showSuccessToast need this call
        // first.
        imageToast = new ImageToast();
    }

    /**
     * 显示弹框
     *
     * @param context
     * @param msg
     */
    @SuppressLint("ShowToast")
    public static void showAlert(Context context, CharSequence msg) {
        try {
            // Created lazily if initToast has not run; after that only the text and duration
            // change.
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示弹框
     *
     * @param msg
     */
    public static void showAlert(BaseFragment baseFragment, CharSequence msg) {
        // The fragment is not used; the message goes through the application context in ShareData.
        showAlert(msg);
    }

    /**
     * 显示弹框
     *
     * @param msg
     */
    public static void showAlert(CharSequence msg) {
        showAlert(ShareData.sAppContext, msg);
    }

    /**
     * 显示显示时间长的居中弹框
     *
     * @param context
     * @param msg
     */
    @SuppressLint("ShowToast")
    public static void showAlertCenter(Context context, CharSequence msg) {
        try {
            if (centerToast == null) {
                // LENGTH_LONG is set on every call because showShortAlertCenter switches the same
                // toast to short.
                centerToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_LONG);
                centerToast.setText(msg);
            }
            centerToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示显示时间长的居中弹框
     *
     * @param msg
     */
    public static void showAlertCenter(BaseFragment baseFragment, CharSequence msg) {
        showAlertCenter(msg);
    }

    /**
     * 显示显示时间长的居中弹框
     *
     * @param msg
     */
    public static void showAlertCenter(CharSequence msg) {
        showAlertCenter(ShareData.sAppContext, msg);
    }

    /**
     * 使用popupwindow居中显示提示信息
     *
     * @param activity
     * @param tips     提示信息
     */
    public static void showCenterTips(final Activity activity, String tips) {
        // No cancel is scheduled here; the tip stays until cancelTips runs, another activity shows
        // a tip, or the same activity calls again while it is visible, which dismisses it.
        showTips(activity, tips, Gravity.CENTER);
    }

    /**
     * 使用popupwindow居中显示提示信息
     *
     * @param activity
     * @param tips     提示信息
     * @param delay    展示时间长度(小于0则使用2s)
     */
    public static void showCenterTips(final Activity activity, String tips, int delay) {
        // Dismisses and forgets any current popup and its pending cancel, so showTips builds a
        // fresh window and the new timer is the only one.
        cancelTips();
        showTips(activity, tips, Gravity.CENTER);
        // Example: delay -1 becomes 2000, so the tip hides after two seconds; a delay of 0 is kept
        // and queues the cancel at once.
        if (delay < 0) {
            delay = DEF_SHOW_DURATION;
        }
        mCancelHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIPS, delay);
    }

    public static void showFailedToast(String msg) {
        imageToast.showFailedToast(msg);
    }

    /**
     * 显示显示时间短的弹框
     *
     * @param context
     * @param msg
     */
    @SuppressLint("ShowToast")
    public static void showShortAlert(Context context, CharSequence msg) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示显示时间短的弹框
     *
     * @param msg
     */
    public static void showShortAlert(BaseFragment baseFragment, CharSequence msg) {
        // Unlike the other fragment overloads, this one passes the fragment's own context.
        showShortAlert(baseFragment.getContext(), msg);
    }

    /**
     * 显示显示时间短的居中弹框
     *
     * @param context
     * @param msg
     */
    @SuppressLint("ShowToast")
    public static void showShortAlertCenter(Context context, CharSequence msg) {
        try {
            if (centerToast == null) {
                centerToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_SHORT);
                centerToast.setText(msg);
            }
            centerToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示显示时间短的居中弹框
     *
     * @param msg
     */
    public static void showShortAlertCenter(BaseFragment baseFragment, CharSequence msg) {
        showShortAlertCenter(msg);
    }

    /**
     * 显示显示时间短的居中弹框
     *
     * @param msg
     */
    public static void showShortAlertCenter(CharSequence msg) {
        showShortAlertCenter(ShareData.sAppContext, msg);
    }

    public static void showSuccessToast(String msg) {
        imageToast.showSuccessToast(msg);
    }

    /**
     * 使用popupwindow显示提示信息
     *
     * @param activity
     * @param tips     提示信息
     * @param gravity  位置
     */
    public static void showTips(Activity activity, String tips, int gravity) {
        try {
            // The window stays bound to the activity given when it was created until cancelTips,
            // a failure or a call from another activity clears it.
            if (popupWindow != null && (popupActivity == null || popupActivity.get() != activity)) {
                cancelTips();
            }
            if (popupWindow == null) {
                popupWindow = new CustomPopupWindow(activity);
                popupActivity = new WeakReference<Activity>(activity);
            }
            // setMessage resets the recorded direction to horizontal and setTextDirection(true)
            // asks for horizontal, so the text is shown unchanged, newlines included.
            popupWindow.setMessage(tips);
            popupWindow.setTextColor(Color.WHITE);
            popupWindow.setTextDirection(true);
            // If this window is already on screen, show dismisses it instead of updating the text.
            popupWindow.show(gravity);
        } catch (Exception e) {
            // A failed create or show leaves no window, so the next call starts over.
            popupWindow = null;
            e.printStackTrace();
        }
    }
}
