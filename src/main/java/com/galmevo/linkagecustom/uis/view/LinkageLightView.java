/*
 * A composite view that lays a value picker under an inflated vertical progress bar with a percent
 * label and an image. Callers read and set the picker's value or index and the bar's progress
 * through it. The label is kept in step with the bar by a change listener and also by setProgress.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.view.ValuePickView;
import com.ixnezo.view.percent.PercentRelativeLayout;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightVerticalProgressBar;

public class LinkageLightView extends PercentRelativeLayout {

	private ValuePickView mLightView;
	private RFLightVerticalProgressBar mProgressBar;
	private ImageView mImage;
	private TextView mTitleProgress;
	
	public LinkageLightView(Context context) {
		this(context, null);
	}
	
	public LinkageLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Starts from an empty layout so the picker is the first child; the inflated bar layout
		// added next is drawn above it.
		removeAllViews();
		mLightView = new ValuePickView(context);
		addView(mLightView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Attaches the inflated layout to this view, so the findViewById calls below search inside
		// it.
		LayoutInflater.from(context).inflate(R.layout.layout_linkage_progress_bar, this, true);
		mProgressBar = (RFLightVerticalProgressBar) findViewById(R.id.linkage_light_rfpb);
		//加载设置thumb颜色和progress颜色
		mProgressBar.setThumbColor(Color.WHITE);
		mProgressBar.setProgressBarColor(Color.WHITE);
		mProgressBar.setThumbStrokeColor(Color.WHITE);
		mTitleProgress = (TextView) findViewById(R.id.linkage_light_percent);
		mImage = ((ImageView) findViewById(R.id.linkage_light_img));
		mImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar.OnProgressChangeListener() {
			@Override
			public void progressChangeListener(int progress, boolean fromUser) {
				// Writes the progress as a whole percent, for example 40 becomes "40%".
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
		mLightView.setCurrentIdx(style);
	}
	
	public void setPanelValue(int color) {
		mLightView.setCurrentValue(color);
	}
	
	/**
	 * Updates the label here as well as moving the bar, so the text matches the new progress
	 * value.
	 */
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		mTitleProgress.setText(String.valueOf(progress) + "%");
	}
}
