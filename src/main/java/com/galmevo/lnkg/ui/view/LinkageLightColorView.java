/*
 * Light-setting panel. A LightPanelView fills the layout beneath the inflated
 * lnkg_view_light_color layout, which holds a white vertical seek bar, a percentage label and an
 * image. Moving the bar rewrites the label, and setProgress sets both, so the label follows the
 * bar either way. Panel style and value pass straight through to LightPanelView.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class LinkageLightColorView extends PercentRelativeLayout {
    private LightPanelView mLightView;
    private LightVerticalSeekBar mProgressBar;
    private TextView mTitleProgress;
    private ImageView mImage;

    public LinkageLightColorView(Context context) {
        // Passing null attrs lets both constructors share the same init.
        this(context, null);
    }

    public LinkageLightColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Clearing children first makes the panel the first child, so the inflated views are drawn
        // over it.
        removeAllViews();
        mLightView = new LightPanelView(context);
        addView(mLightView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With attachToRoot true, the layout's views become children here, which is why the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.lnkg_view_light_color, this, true);

        mProgressBar = (LightVerticalSeekBar) findViewById(R.id.lvs_lnkg_light_value);
        mProgressBar.setThumbColor(Color.WHITE);
        mProgressBar.setProgressBarColor(Color.WHITE);
        mProgressBar.setThumbStrokeColor(Color.WHITE);

        mTitleProgress = (TextView) findViewById(R.id.txt_lnkg_light_percent);

        mImage = (ImageView) findViewById(R.id.imgv_lnkg_light_value);
        // The listener does nothing, but setting one makes the image clickable.
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mProgressBar.setProgressChangeListener(new LightVerticalSeekBar.
                OnProgressChangeListener() {

            @Override
            public void progressChangeListener(int progress, boolean fromUser) {
                // Example: progress 40 shows "40%".
                mTitleProgress.setText(String.valueOf(progress) + "%");
            }
        });
    }

    public int getPanelValue() {
        return mLightView.getCurrentValue();
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public void setPanelStyle(int style) {
        // The style is stored as the panel's current index.
        mLightView.setCurrentIdx(style);
    }

    public void setPanelValue(int value) {
        mLightView.setCurrentValue(value);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label is written here too, in the same form as the listener: 75 gives "75%".
        mTitleProgress.setText(String.valueOf(progress) + "%");
    }
}
