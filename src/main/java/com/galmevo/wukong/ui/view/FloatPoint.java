/*
 * Shows a draggable text view in a system overlay window that snaps to the left or right screen
 * edge when released. Touches shorter than the move threshold count as a click and go to the
 * listener stored by setOnClickListener. A drag moves the window through the static
 * windowManagerParams shared by every instance, then saves the final x, y and side through
 * PreferebceManager. The view must already be added to the window manager with those params, since
 * positioning goes through updateViewLayout.
 */
package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 小悬浮窗视图
 */
public class FloatPoint extends AppCompatTextView {
    // 按下的坐标
    private float startX;
    private float startY;
    private float x;
    private float y;

    private float endX;
    private float endY;

    // 移动阈值
    public static final int MOVE_THRESHOLD = 50;

    // 悬浮窗参数
    public static WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;

    public static int MARGIN = 100;

    // 判断悬浮窗是否移动
    private boolean isMove;
    private boolean isRight;
    private PreferebceManager mPreferenceManager = null;

    static {
        // Android 8.0 and later allow only TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use the legacy system window types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    public FloatPoint(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        isMove = false;
        isRight = false;
        mPreferenceManager = new PreferebceManager(getContext());
        isRight = mPreferenceManager.isDisplayRight();
    }

    /**
     * x and y are raw screen coordinates and startX/startY the touch offset inside the view, so
     * subtracting keeps the view under the finger instead of jumping its corner there.
     */
    private void updateViewPosition() {
        windowManagerParams.x = (int) (x - startX);
        windowManagerParams.y = (int) (y - startY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        System.out.println("statusBarHeight:" + statusBarHeight);
        x = event.getRawX();
        // Raw y is measured from the screen top; removing the status bar height puts it in the
        // same space as the window's y.
        y = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + x + "====currY" + y);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                isMove = false;
                Log.i("tag", "startX" + startX + "====startY" + startY);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                // 判断移动阈值
                if (isMove || Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD) {
                    isMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove = false;
                    // Snap example on a 1080 px screen: release at x 600 is past 540, so x becomes
                    // 1080 and the side is right.
                    if (x <= width / 2) {
                        x = 0;
                        isRight = false;
                    } else {
                        x = width;
                        isRight = true;
                    }
                    updateViewPosition();
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y);
                    mPreferenceManager.setDisplayRight(isRight);
                } else {
                    if (mClickListener != null) {
                        mClickListener.onClick(FloatPoint.this);
                    }
                }
                // Offsets are cleared so the next gesture starts only from its own ACTION_DOWN.
                startX = startY = 0;
                break;
        }
        // Every event is consumed, so the framework's own click handling never runs.
        return true;
    }

    private View.OnClickListener mClickListener = null;

    /**
     * The listener is kept locally and not passed to super; clicks reach it only through the
     * release-without-drag branch above.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.mClickListener = listener;
    }
}
