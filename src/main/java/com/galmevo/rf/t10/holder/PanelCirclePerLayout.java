/*
 * Shows one ring segment per panel item with a centred "edited/total" label, driven entirely by
 * setViewData. The constructors build the two child views once through initView. On each update,
 * setCircleImage picks the segment set whose length matches the list size (2, 4, 6 or 8) and
 * stacks one segment per item. Segments for status-0 items are faded, and a gradient circle is
 * laid over them all. setTextView then writes the count of items with non-zero status over the
 * list size.
 */
package com.galmevo.rf.t10.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.t10.data.PanelItemHolderData;

import java.util.List;
import java.util.Locale;

public class PanelCirclePerLayout extends FrameLayout
{
	private ImageView imageView;
	private TextView textView;

	/**
	 * Item i takes entry i of the array chosen for its list size, so the order of each array fixes
	 * which segment each item lights. getDrawables only returns an array whose length equals the
	 * list size, so every index used stays in range.
	 */
	private int[] eightDrawables = new int[]{R.drawable.image_ring_eight_one, R.drawable.image_ring_eight_two, R.drawable.image_ring_eight_three,
			R.drawable.image_ring_eight_four, R.drawable.image_ring_eight_eight, R.drawable.image_ring_eight_seven,
			R.drawable.image_ring_eight_six, R.drawable.image_ring_eight_five};
	private int[] sixDrawables = new int[]{R.drawable.image_ring_six_one, R.drawable.image_ring_six_two, R.drawable.image_ring_six_three,
			R.drawable.image_ring_six_six, R.drawable.image_ring_six_five, R.drawable.image_ring_six_four};
	private int[] fourDrawables = new int[]{R.drawable.image_ring_quarter_one, R.drawable.image_ring_quarter_two, R.drawable.image_ring_quarter_four,
			R.drawable.image_ring_quarter_three};
	private int[] twoDrawables = new int[]{R.drawable.image_ring_half_one, R.drawable.image_ring_half_two};

	public PanelCirclePerLayout (@NonNull Context context) {
		this(context, null);
	}

	public PanelCirclePerLayout (@NonNull Context context,
					   @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PanelCirclePerLayout (@NonNull Context context,
					   @Nullable AttributeSet attrs,
					   @AttrRes int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Any size other than 2, 4, 6 or 8 (for example 3) gives null, and setCircleImage then leaves
	 * the current image unchanged.
	 */
	private int[] getDrawables(int size) {
		int[] list = null;
		switch (size) {
			case 2:
				list = twoDrawables;
				break;
			case 4:
				list = fourDrawables;
				break;
			case 6:
				list = sixDrawables;
				break;
			case 8:
				list = eightDrawables;
				break;
		}
		return list;
	}

	/**
	 * For statuses 0, 1, 2, 0 this returns 2, since both 1 and 2 count as edited.
	 */
	private int getEditedCount(List<PanelItemHolderData> list) {
		int num = 0;
		for (PanelItemHolderData data : list) {
			if (data.getStatus() != 0) num++;
		}
		return num;
	}

	/**
	 * The text view is added first and the image view second, so the ring drawable is drawn over
	 * the label. The image view gets FrameLayout's default match-parent size, while the text keeps
	 * its wrap-content size at the centre.
	 */
	private void initView() {
		textView = new TextView(getContext());
		textView.setTextSize(45f);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(layoutParams);
		addView(textView);

		imageView = new ImageView(getContext());
		addView(imageView);
	}

	private void setCircleImage(List<PanelItemHolderData> list) {
		if (list == null || list.isEmpty()) return;
		int[] images = getDrawables(list.size());
		if (images == null) return;

		// One slot more than the item count holds the gradient circle as the last layer, which
		// LayerDrawable draws on top. With 4 items, layers 0 to 3 are segments and layer 4 is the
		// circle.
		Drawable[] drawables = new Drawable[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			PanelItemHolderData data = list.get(i);
			Drawable image = getResources().getDrawable(images[i]);
			boolean alpha = data.getStatus() == 0;
			// Alpha runs 0 to 255, so a status-0 segment shows at about a fifth of full opacity
			// and any other status shows fully opaque.
			image.setAlpha(alpha ? 50 : 255);
			drawables[i] = image;
		}
		drawables[list.size()] = getResources().getDrawable(R.drawable.circle_shape_gradient);
		LayerDrawable layerDrawable = new LayerDrawable(drawables);

		imageView.setImageDrawable(layerDrawable);
	}

	private void setTextView(int num, int totalPer) {
		if (textView != null) {
			// Three of four items edited shows as "3/4".
			textView.setText(String.format(Locale.getDefault(), "%d/%d", num, totalPer));
		}
	}

	/**
	 * 设置显示数据
	 *
	 * @param list 数据集
	 */
	public void setViewData(List<PanelItemHolderData> list) {
		// The ring is updated before the label, and the label uses the same list for both numbers.
		setCircleImage(list);
		setTextView(getEditedCount(list), list.size());
	}
}
