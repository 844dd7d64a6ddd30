/*
 * Builds a row of vertical seek bars, one per point of a temperature curve stored in msg.setValue.
 * Index 4 holds the point count, indexes 1 and 3 give a start time and a step in minutes, and the
 * point temperatures start at index 5. Each bind clears the old bars and clamps every stored point
 * into range.start..range.end. It then labels each bar with its temperature and its time of day.
 * Seek bar listeners write moved values back into the same list through valueArray.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;

public class ViewHolderTempecurve extends CommViewHolder{
	public LinearLayout linVseekbars;
	private LayoutInflater mInflater;
	/**
	 * This is the same list object as msg.setValue, not a copy, so writes from the listeners
	 * change the bound item.
	 */
	private ArrayList<Integer> valueArray;

	public ViewHolderTempecurve(LayoutInflater mInflater) {
		this.mInflater = mInflater;
		itemRoot = mInflater.inflate(R.layout.list_item_tempe_curve, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		linVseekbars = (LinearLayout) itemRoot.findViewById(R.id.lin_vseekbars);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(Object data, final Context ctx, int position,int imvIsShow) {
		final LnkgConfigItemExport msg = (LnkgConfigItemExport) data;
		if(msg != null){
			setCommHolderTitle(msg.title);
			setImvIsShow(imvIsShow);
			// At least five entries are needed to read the point count at index 4.
			if(msg.range == null || msg.setValue == null || msg.setValue.size() <= 4){
				return;
			}
			linVseekbars.removeAllViews();
			int number = msg.setValue.get(4);//点的个数
			// Points occupy indexes 5 through 4+number, so the list must hold more than number+4
			// entries. For example, 3 points need a size of 8 or more.
			if(msg.setValue.size() <= number+4){
				return;
			}
			valueArray = msg.setValue;
			for(int i = 0; i < number; i++){
				View verSeekBar = mInflater.inflate(R.layout.modules_item_verseekbar, null);
				linVseekbars.addView(verSeekBar);
				final TextView txt_top = (TextView) verSeekBar.findViewById(R.id.txt_top);
				TextView txtBottom = (TextView) verSeekBar.findViewById(R.id.txt_bottom);
				txt_top.setTextSize(TypedValue.COMPLEX_UNIT_SP,10.0f);
				txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP,10.0f);
				txt_top.setTextColor(0x9a000000);
				txtBottom.setTextColor(0x9a000000);
				final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) verSeekBar.findViewById(R.id.ver_seekbar);
				if(msg.range != null && msg.setValue != null){
					vseekbar.setMaxProgress(msg.range.end);
					vseekbar.setMinProgress(msg.range.start);
					// An out-of-range stored value is corrected in the data itself, not only on
					// the bar.
					if(msg.setValue.get(5+i) < msg.range.start){
						msg.setValue.set(5+i, msg.range.start);
					}else if(msg.setValue.get(5+i) > msg.range.end){
						msg.setValue.set(5+i, msg.range.end);
					}
				}
				int blueColor = AppStyleManager.getStyleRGBColor(ctx);
				vseekbar.setBarColor(blueColor);
				vseekbar.setProgressOffset(0.68f);
				final int progress = msg.setValue.get(5+i);
				// Progress is applied 100 ms later. The top label then reads getProgress() back,
				// so it shows the value the bar accepted.
				vseekbar.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						vseekbar.setProgress(progress);
						txt_top.setText(getDisplayTemp(ctx, vseekbar.getProgress()) + MyUtils.getTempUintString(ctx));
					}
				}, 100);
				int startTime = msg.setValue.get(1);
				int timeLen = msg.setValue.get(3);
				// This is the time of point i. For example, a start of 480 with a step of 60 gives
				// 600 for i=2, shown as 10:00.
				int curTempTime = startTime + i*timeLen;
				String timeDesc = getTimeDesc(curTempTime);
				txtBottom.setText(timeDesc);
				setSeekbarListener(ctx, i, vseekbar, txt_top);
			}
		}
	}
	
	private void setSeekbarListener(final Context ctx,final int i,final CustomVerticalSeekBar vseekbar,final TextView txt_top){
		vseekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				txt_top.setText(getDisplayTemp(ctx, progress) + MyUtils.getTempUintString(ctx));
				valueArray.set(5+i, progress);
			}
		});
		// Both listeners update the label and write index 5+i, one while dragging and one when the
		// drag ends.
		vseekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				txt_top.setText(getDisplayTemp(ctx, progress) + MyUtils.getTempUintString(ctx));
				valueArray.set(5+i, progress);
			}
		});
	}
	
	public int getDisplayTemp(Context context, int temp)
	{
		int use_unit = Config.getInstance(context).getTempUnit();
		// For unit 1 the value goes through MyUtils.fah2centi. Adding 0.5 before the int cast
		// rounds non-negative results to the nearest whole number.
		if (use_unit == 1){
			return (int) (MyUtils.fah2centi(temp) + 0.5);
		}
		else
			return temp;
	}
	
	/**
	 * Minutes are split into hours and minutes without wrapping at 24 hours, so 1500 reads 25:00.
	 */
	public String getTimeDesc(int time){
		int hour = time/60;
		int min = time%60;
		String hourDesc = String.format("%02d", hour);
		String minDesc = String.format("%02d", min);
		return hourDesc + ":" + minDesc;
	}
	
}
