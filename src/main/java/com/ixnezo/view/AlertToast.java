/*
 * Shows short messages in three ways: two cached platform Toasts (one at the default position, one
 * centered), a package Toast on newer platforms, and a popup window tied to an Activity. Every
 * toast method creates its Toast on the first call and afterwards only resets text and duration.
 * All state is static and shared across callers. The popup can close itself after a delay through
 * a Handler message that calls cancelTips.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;

public class AlertToast {
	private static final int MSG_CANCEL_TIPS = 20000;
	private static final int DEF_SHOW_DURATION = 2000;

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class.
	 * handleMessage ignores msg.what, so any message it receives cancels the popup.
	 */
	private static Handler mCancelHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelTips();
		}
	};
	/**
	 * toast is shared by showAlert, showShortAlert and showAlert(txt), and centertoast by the
	 * center variants, so a later call replaces the text of a toast still on screen.
	 */
	private static Toast toast = null;
	private static Toast centertoast = null;
	private static CustomPopupWindow popupWindow = null;
	private static WeakReference<Activity> popupActivity;


	public static void showAlert(Context ctx, CharSequence str) {
		try {
			// The application context keeps the cached Toast from holding an Activity. The reuse
			// branch resets the duration because a short variant may have set LENGTH_SHORT.
			if (toast == null) {
				toast = Toast.makeText(ctx.getApplicationContext(), str,
						Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(str);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showShortAlert(Context ctx, CharSequence str) {
		try {
			if (toast == null) {
				toast = Toast.makeText(ctx.getApplicationContext(), str,
						Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(str);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAlertCenter(Context ctx, CharSequence str) {
		try {
			if (centertoast == null) {
				centertoast = Toast.makeText(ctx.getApplicationContext(), str,
						Toast.LENGTH_LONG);
				centertoast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centertoast.setDuration(Toast.LENGTH_LONG);
				centertoast.setText(str);
			}

			centertoast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	public static void showAlertCenter(Context ctx, CharSequence str, boolean isStr) {
		try {
			if (centertoast == null) {
				// When isStr is true, toString turns a styled CharSequence into plain text,
				// dropping its spans.
				CharSequence msg = isStr ? str.toString() : str;
				centertoast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG);
				centertoast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centertoast.setDuration(Toast.LENGTH_LONG);
				CharSequence msg = isStr ? str.toString() : str;
				centertoast.setText(msg);
			}
			centertoast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void showShortAlertCenter(Context ctx, CharSequence str) {
		try {

			if (centertoast == null) {
				centertoast = Toast.makeText(ctx.getApplicationContext(), str,
						Toast.LENGTH_SHORT);
				centertoast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centertoast.setDuration(Toast.LENGTH_SHORT);
				centertoast.setText(str);
			}
			centertoast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAlertOutSide(Context ctx, CharSequence str) {
		// From API 24 on, a new centered, long toast is built on every call and never cached.
		// Older platforms fall back to the short, cached centered toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// uses the package's own Toast implementation
			com.ixnezo.view.Toast toast = com.ixnezo.view.Toast.makeText(ctx, str, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			showShortAlertCenter(ctx, str);
		}
	}
	public static void showCenterTips(Activity act, String text,
			int showDuration) {
		// Removing the pending cancel first keeps an earlier timer from closing the new popup
		// early.
		cancelTips();
		showCenterTips(act, text);
		// Only negative values become 2000 ms; zero is kept, so the popup closes on the handler's
		// next turn.
		if (showDuration < 0) {
			showDuration = DEF_SHOW_DURATION;
		}
		mCancelHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIPS, showDuration);
	}

	public static void showCenterTips(Activity act, String text) {
		showTips(act, text, Gravity.CENTER);
	}

	public static void cancelTips() {
		mCancelHandler.removeMessages(MSG_CANCEL_TIPS);
		if (null != popupWindow) {
			try {
				popupWindow.cancel();
				popupWindow = null;
			} catch (Exception e) {
				// The reference is cleared even when cancel throws, so the next showTips builds a
				// fresh window.
				popupWindow = null;
				e.printStackTrace();
			}
		}
	}

	public static View buildTextView(Context ctx, CharSequence text) {
		// 4 dp padding and a 48 dp minimum height are converted to pixels for the screen density.
		int pad = ScreenUtil.dp2px(ctx, 4);
		TextView tv = new TextView(ctx.getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight(ScreenUtil.dp2px(ctx, 48));
		// ARGB 0x80000000 is half-transparent black behind white text.
		tv.setBackgroundColor(0x80000000);
		tv.setTextColor(0xffffffff);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  14);
		return tv;
	}

	public static void showTips(Activity act, String text, int gravity) {
		try {
			// The window keeps the Activity of the first call; a call from another act, or
			// cancelTips, clears it.
			if (null != popupWindow && (null == popupActivity || popupActivity.get() != act)) {
				cancelTips();
			}
			// The WeakReference is only compared with later callers. Once the Activity is
			// collected, get() returns null, which never matches act, so the window is rebuilt.
			if (null == popupWindow) {
				popupWindow = new CustomPopupWindow(act);
				popupActivity = new WeakReference<Activity>(act);
			}
			popupWindow.setMessage(text);
			popupWindow.setTextColor(0xffffffff);
			popupWindow.setTextDirection(true);
			popupWindow.show(gravity);
		} catch (Exception e) {
			// On any failure the window is dropped without cancel, so the next call starts over.
			popupWindow = null;
			e.printStackTrace();
		}
	}

	public static void initToast(Context ctx) {
		centertoast = Toast.makeText(ctx.getApplicationContext(), "",
				Toast.LENGTH_SHORT); // 短时间显示Toast
		// Gravity is only set where a toast is created, so the centered toast must get it here
		// too.
		centertoast.setGravity(Gravity.CENTER, 0, 0); // 显示位置居中
		toast = Toast.makeText(ctx.getApplicationContext(), "",
				Toast.LENGTH_SHORT); // 短时间显示Toast
	}

	/**
	 * Uses the application context so callers need no Context of their own.
	 */
	public static void showAlertCenter(CharSequence txt) {
		showAlertCenter(CLibApplication.getAppContext(), txt);
	}

	public static void showAlert(CharSequence txt) {
		try {
			if (toast == null) {
				toast = Toast.makeText(CLibApplication.getAppContext(), txt,
						Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(txt);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
