/*
 * Shows a centred short toast with an icon and a line of text, using one Toast and one layout
 * inflated in the constructor from the application context. showSuccessToast and showFailedToast
 * pick the icon by style and reuse the same toast, so a later call replaces the icon and text of
 * the earlier one.
 */
package com.galmevo.view.dialog.toast;

import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.wukit.ShareData;

/**
 * 有图片和文字的toast提示
 *
 */
public final class ImageToast {
    private Toast mToast;
    private ImageView mIvIcon;
    private TextView mTvMsg;

    private static final int STYLE_SUCCESS = 1;
    private static final int STYLE_FAILED = 2;

    /**
     * Package-private; AlertToast.initToast creates it.
     */
    ImageToast() {
        View toastLayout = LayoutInflater.from(ShareData.sAppContext).inflate(R.layout.bsvw_layout_image_toast, null);
        mIvIcon = toastLayout.findViewById(R.id.imgv_toast_ic);
        mTvMsg = toastLayout.findViewById(R.id.tv_toast_txt);

        mToast = new Toast(ShareData.sAppContext);
        mToast.setView(toastLayout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    private void setImage(@DrawableRes int imgRes) {
        mIvIcon.setImageResource(imgRes);
    }

    private void setMsg(String msg) {
        mTvMsg.setText(msg);
    }

    private void show() {
        mToast.show();
    }

    /**
     * Any style other than STYLE_FAILED, including unknown values, maps to the success icon.
     */
    private int styleToRes(int style) {
        int res = 0;
        switch (style) {
            case STYLE_SUCCESS:
                res = R.drawable.bsvw_toast_success;
                break;
            case STYLE_FAILED:
                res = R.drawable.bsvw_toast_failure;
                break;
            default:
                res = R.drawable.bsvw_toast_success;
                break;
        }
        return res;
    }

    public void showFailedToast(String msg) {
        showToast(STYLE_FAILED, msg);
    }

    public void showSuccessToast(String msg) {
        showToast(STYLE_SUCCESS, msg);
    }

    /**
     * The icon and text are set before show, so the toast always displays the values from this
     * call.
     */
    public void showToast(int style, String msg) {
        setImage(styleToRes(style));
        setMsg(msg);
        show();
    }
}
