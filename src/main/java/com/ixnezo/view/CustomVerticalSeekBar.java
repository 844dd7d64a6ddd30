/*
 * Exposes the library vertical seek bar under this package. Its listener interface extends the
 * base listener without adding methods, so an implementation can be passed wherever the base
 * listener is expected.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 竖直进度条, 即com.galmevo.view.progress.CustomVerticalSeekBar, 其监听以CustomSeekBarProgressListener命名。
 */
public class CustomVerticalSeekBar extends com.galmevo.view.progress.CustomVerticalSeekBar {

    public interface CustomSeekBarProgressListener extends CustomVerticalSeekBarProgressListener {
    }

    public CustomVerticalSeekBar(Context context) {
        super(context);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
