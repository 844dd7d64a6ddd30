/*
 * Shows a centred square notice whose text is the stored "ing" string and whose CountDownView
 * counts from 3, while a Handler dismisses the dialog 3000 ms after show(). Strings must be set
 * through the constructor or setContentShow before show(), because show() rebuilds the content
 * view and reads them each time. Detaching from the window drops the pending dismiss.
 */
package com.galmevo.view.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.custom.CountDownView;
import com.galmevo.wukit.tools.system.SysUtils;

public class CountDownDialog extends Dialog{
    private CountDownView mIcon;
    private TextView mContentView;
    private String mContent, mIngDesc;
    /**
     * Created on the constructing thread's looper and holds only the auto-dismiss runnable.
     */
    private Handler mDelayHandler = new Handler();

    public CountDownDialog(@NonNull Context context) {
        super(context, R.style.dialog_notice_style);
    }

    public CountDownDialog(@NonNull Context context, String content, String ing) {
        super(context, R.style.dialog_notice_style);
        this.mContent = content;
        this.mIngDesc = ing;
    }

    public void setContentShow(String ing, String content) {
        this.mContent = content;
        this.mIngDesc = ing;
    }

    @Override
    public void show() {
        // Posted on every show(), so showing again before it fires leaves the earlier dismiss
        // pending as well.
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);

        setContentView(R.layout.bsvw_dialog_count_down);
        mIcon = (CountDownView) findViewById(R.id.dialog_prompt_img);
        mContentView = (TextView) findViewById(R.id.dialog_prompt_text);

        mContentView.setText(mIngDesc);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Both sides use the screen width, giving a square window; a 1080 px wide screen yields
        // 540 x 540.
        layoutParams.width = SysUtils.Screen.getScreenWidth() / 2;
        layoutParams.height = SysUtils.Screen.getScreenWidth() / 2;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.CENTER);

        mIcon.setCountdownTime(3);
        mIcon.startCountDown();

        setCanceledOnTouchOutside(false);
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        // A null token removes every pending callback and message, so dismiss() is not run for a
        // dialog that has left the window.
        mDelayHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
