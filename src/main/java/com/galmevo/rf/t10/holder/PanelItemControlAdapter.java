/*
 * Binds panel items into rows of item_panel_control, each row holding an icon chosen by the item
 * id and a label. The isFull flag is fixed at construction and selects one of two styling paths.
 * The full path styles icon background, tint and alpha and the label by status 0, 1 or 2, while
 * the half path only swaps outline background and tint. Each row's height is the parent's height
 * divided by heightPercent, taken when the holder is created. Taps forward the bound position and
 * item to the OnClick listener, and refresh swaps the whole list and rebinds every row.
 */
package com.galmevo.rf.t10.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.t10.data.PanelItemHolderData;

import java.util.List;

public class PanelItemControlAdapter extends RecyclerView.Adapter<PanelItemControlAdapter.ItemHolder> {
	private List<PanelItemHolderData> list;
	private Context context;

	/**
	 * 是否满格
	 */
	private boolean isFull;
	/**
	 * 高度的比例
	 */
	private int heightPercent;

	private OnClick clickListener;

	/**
	 * A null list is allowed, and getItemCount then reports 0. heightPercent is used as a divisor
	 * in onCreateViewHolder, so it must be non-zero.
	 */
	public PanelItemControlAdapter(Context context, List<PanelItemHolderData> list, int heightPercent, boolean isFull) {
		this.list = list;
		this.context = context;
		this.heightPercent = heightPercent;
		this.isFull = isFull;
	}

	/**
	 * Ids 1 to 8 map to the eight panel images, and any other id yields 0.
	 */
	private int getImage(PanelItemHolderData data) {
		int img = 0;
		switch (data.getId()) {
			case 1:
				img = R.drawable.img_panel_one_top;
				break;
			case 2:
				img = R.drawable.img_panel_one_bottom;
				break;
			case 3:
				img = R.drawable.img_panel_two_top;
				break;
			case 4:
				img = R.drawable.img_panel_two_bottom;
				break;
			case 5:
				img = R.drawable.img_panel_three_top;
				break;
			case 6:
				img = R.drawable.img_panel_three_bottom;
				break;
			case 7:
				img = R.drawable.img_panel_four_top;
				break;
			case 8:
				img = R.drawable.img_panel_four_bottom;
				break;
			default:
				break;
		}
		return img;
	}

	/**
	 * Status 0 gives a grey-tinted empty outline at half opacity. Status 1 gives a blue filled
	 * circle at half opacity, and status 2 gives the same circle fully opaque. Other status values
	 * leave the view's existing styling in place.
	 */
	private void updateImageFull(ImageView imageView, PanelItemHolderData data) {
		switch (data.getStatus()) {
			case 0:
				imageView.setBackgroundResource(R.drawable.circle_stroke_empty);
				imageView.setColorFilter(context.getResources().getColor(R.color.label_search_icon));
				imageView.setAlpha(0.5f);
				break;
			case 1:
				imageView.setBackgroundResource(R.drawable.circle);
				imageView.setColorFilter(context.getResources().getColor(R.color.main_blue));
				imageView.setAlpha(0.5f);
				break;
			case 2:
				imageView.setBackgroundResource(R.drawable.circle);
				imageView.setColorFilter(context.getResources().getColor(R.color.main_blue));
				imageView.setAlpha(1f);
				break;
		}
	}

	/**
	 * This path never sets alpha, so rows keep whatever alpha they already have. Status 0 gets the
	 * grey empty outline, while 1 and 2 get white tint over the closed or open outline.
	 */
	private void updateImageHalf(ImageView imageView, PanelItemHolderData data) {
		switch (data.getStatus()) {
			case 0:
				imageView.setBackgroundResource(R.drawable.circle_stroke_empty);
				imageView.setColorFilter(context.getResources().getColor(R.color.label_search_icon));
				break;
			case 1:
				imageView.setBackgroundResource(R.drawable.circle_stroke_close);
				imageView.setColorFilter(context.getResources().getColor(R.color.white));
				break;
			case 2:
				imageView.setBackgroundResource(R.drawable.circle_stroke_open);
				imageView.setColorFilter(context.getResources().getColor(R.color.white));
				break;
		}
	}

	private void updateTextFull(TextView textView, PanelItemHolderData data) {
		// The name is shown when non-empty, and the text is cleared otherwise so a recycled view
		// does not keep the earlier item's name.
		if (!TextUtils.isEmpty(data.getName())) {
			textView.setText(data.getName());
		} else {
			textView.setText("");
		}
		textView.setTextColor(context.getResources().getColor(R.color.white));
		// Only status 2 is shown fully opaque; statuses 0 and 1 are dimmed to half.
		if (data.getStatus() != 2) {
			textView.setAlpha(0.5f);
		} else {
			textView.setAlpha(1f);
		}
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public void onBindViewHolder(ItemHolder itemHolder, final int pos) {
		// data and pos are final so the click listener created below can capture them.
		final PanelItemHolderData data = list.get(pos);

		//图片
		itemHolder.imageView.setImageDrawable(context.getResources().getDrawable(getImage(data)));

		if (isFull) {
			//满格
			updateImageFull(itemHolder.imageView, data);
			updateTextFull(itemHolder.textView, data);
		} else {
			//半格
			itemHolder.textView.setText(data.getName());
			updateImageHalf(itemHolder.imageView, data);
		}

		// A new listener is attached on every bind, replacing the recycled view's old one.
		// clickListener is read at tap time, so a listener set after binding still receives
		// clicks.
		itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.itemClick(pos, data);
				}
			}
		});
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_panel_control, viewGroup, false);

		//根据高度百分比设置参数
		int height = viewGroup.getHeight() / heightPercent;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(layoutParams);

		return new ItemHolder(view);
	}

	/**
	 * 刷新list 的数据
	 *
	 * @param list 新列表
	 */
	public void refresh(List<PanelItemHolderData> list) {
		// The adapter keeps the given list reference and redraws every row instead of computing
		// item-level changes.
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnClickListener(OnClick clickListener) {
		this.clickListener = clickListener;
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public TextView textView;

		ItemHolder(View itemView) {
			super(itemView);
			// The holder looks up both views once, so binding does not repeat findViewById.
			imageView = (ImageView) itemView.findViewById(R.id.image_panel_one_top);
			textView = (TextView) itemView.findViewById(R.id.text_panel_one_top);
		}
	}

	public interface OnClick {
		void itemClick(int pos, PanelItemHolderData data);
	}
}
