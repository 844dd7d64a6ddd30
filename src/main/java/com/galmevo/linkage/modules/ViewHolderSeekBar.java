/*
 * Binds an ends-type range to a seek bar. Progress counts steps from range.start, and each change
 * writes the value back into setValue[0] and shows it with the unit appended.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

/**
 * 滑动条行: setValue[0]在range的start~end之间按step取值
 */
public class ViewHolderSeekBar extends CommViewHolder {

	public SeekBar seekBar;
	public TextView txvValue;

	public ViewHolderSeekBar(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_module_seekbar, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		seekBar = (SeekBar) itemRoot.findViewById(R.id.seek_bar);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	protected void setViewHolder(Object obj, Context context, int groupPosition, int childPosition) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		if (export == null) {
			return;
		}
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		final LnkgRangeExport range = export.range;
		if (range == null || range.rangeType != LnkgRangeExport.RANGE_TYPE.TYPE_ENDS
				|| export.setValue == null || export.setValue.isEmpty()) {
			// Other range types, a missing range or an empty setValue return after the title is
			// set, so the bar keeps whatever it showed last.
			return;
		}
		// A zero or negative step falls back to 1, which prevents division by zero below.
		final int step = range.step <= 0 ? 1 : range.step;
		// Detaching the listener first stops setMax and setProgress from firing the previous
		// item's listener and overwriting that item's value.
		seekBar.setOnSeekBarChangeListener(null);
		// The max is the number of steps. For example, start 16, end 30 and step 2 give 7.
		seekBar.setMax((range.end - range.start) / step);
		// The stored value is clamped only for display, so 35 shows as 30. setValue stays
		// unchanged until progress changes.
		int value = Math.max(range.start, Math.min(range.end, export.setValue.get(0)));
		seekBar.setProgress((value - range.start) / step);
		txvValue.setText(value + export.getConfigUnit());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// For example, progress 3 with start 16 and step 2 gives 22.
				int newValue = range.start + progress * step;
				export.setValue.set(0, newValue);
				txvValue.setText(newValue + export.getConfigUnit());
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}
}
