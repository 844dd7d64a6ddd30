/*
 * Exposes the library horizontal seek bar under this package. It adds a listener interface that
 * extends the base listener, plus a setter under that name that passes the listener to the base
 * setProgressChangeListener.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 水平进度条, 即com.galmevo.view.progress.CustomHorizontalSeekBar, 其监听以CustomHSeekBarProgressListener命名。
 * 该进度条不在滑块上画进度文字。
 */
public class HorizontalProgressTextSeekbar extends com.galmevo.view.progress.CustomHorizontalSeekBar {

    public interface CustomHSeekBarProgressListener extends CustomHorizontalSeekBarListener {
    }

    public HorizontalProgressTextSeekbar(Context context) {
        super(context);
    }

    public HorizontalProgressTextSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressChangedListener(CustomHSeekBarProgressListener listener) {
        setProgressChangeListener(listener);
    }

    /** 是否显示进度文字; 该进度条不显示进度文字, 只接受false */
    public void setIsShowProgressText(boolean show) {
    }
}
