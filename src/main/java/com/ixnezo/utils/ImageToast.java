/*
 * Shows a short, centered toast with an icon and a message. One ImageToast is created lazily with
 * the application context and reused, so each call replaces the icon and text of the same Toast.
 * Styles map to drawables, and any style other than STYLE_FAILED shows the success icon.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * <p>Description: 简单图片文本吐司</p>
 *
 */
public final class ImageToast {
    // 成功
    public static final int STYLE_SUCCESS = 1;
    // 失败
    public static final int STYLE_FAILED = 1 << 1;

    // 吐司实例
    private static ImageToast sToast;
    // 图标
    private ImageView mIvIcon;
    // 文本
    private TextView mTvMsg;
    // 吐司
    private Toast mToast;

    /**
     * Builds the custom toast view once; duration and gravity set here apply to every later show.
     */
    @SuppressLint("InflateParams")
    private ImageToast(@NonNull Context context) {
        View toastView = LayoutInflater.from(context)
                .inflate(R.layout.layout_imge_toast, null);
        mIvIcon = (ImageView) toastView.findViewById(R.id.imgv_toast_ic);
        mTvMsg = (TextView) toastView.findViewById(R.id.tv_toast_txt);

        mToast = new Toast(context);
        mToast.setView(toastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * The application context keeps the cached instance from holding an Activity.
     */
    private static ImageToast getToastInstance(Context context) {
        if (sToast == null) {
            sToast = new ImageToast(context.getApplicationContext());
        }
        return sToast;
    }

    private void setImage(@DrawableRes int res) {
        mIvIcon.setImageResource(res);
    }

    private void setMsg(String msg) {
        mTvMsg.setText(msg);
    }

    private void show() {
        mToast.show();
    }

    /**
     * 展示成功吐司，应尽量把文本内容全部写入res
     * @param msg 吐司消息
     */
    public static void showSuccessToast(String msg) {
        showToast(STYLE_SUCCESS, msg);
    }

    /**
     * 展示失败吐司，应尽量把文本内容全部写入res
     * @param msg 吐司消息
     */
    public static void showFailedToast(String msg) {
        showToast(STYLE_FAILED, msg);
    }

    /**
     * 展示吐司，支持主要风格的展示 应尽量把文本内容全部写入res
     * @param style 吐司风格
     * @param msg   吐司消息
     */
    public static void showToast(int style, String msg) {
        // Takes the context from the application instead of from the caller, so this works from
        // code with no Context at hand.
        ImageToast toast = getToastInstance(CLibApplication.getAppContext());
        toast.setImage(styleToRes(style));
        toast.setMsg(msg);
        toast.show();
    }

    /**
     * STYLE_FAILED (2) maps to the failed icon; STYLE_SUCCESS (1) and any unknown value such as 4
     * fall through to the success icon.
     */
    private static int styleToRes(int style) {
        int res;
        switch (style) {
            case STYLE_FAILED:
                res = R.drawable.ic_toast_failed;
                break;
            case STYLE_SUCCESS:
            default:
                res = R.drawable.ic_toast_success;
                break;
        }
        return res;
    }
}
