/*
 * Full-screen guide overlay that inflates the guide layout in onCreate, stretches its window to
 * the screen size ScreenUtil reports and anchors it at the top. A tap on the guide layout
 * dismisses it, and so does a touch outside the window.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class GuideDialog extends Dialog implements android.view.View.OnClickListener {

    private LinearLayout mGuideLayout;

    public GuideDialog(Context context) {
        super(context, R.style.dialog_notice_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsvw_layout_guide_dialog);

        mGuideLayout = (LinearLayout) findViewById(R.id.home_server_guide_layout);
        mGuideLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth();
        params.height = ScreenUtil.getScreenHeight();
        params.gravity = Gravity.TOP;
        // Removing the decor view padding lets the content reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
