/*
 * Binds one month row: the month number, the usage formatted through a string resource, and an
 * arrow that shows only when a detail page exists. Wuneng86HolderData carries the values set by
 * the list screen, plus its layout id and click listener.
 */
package com.galmevo.eplug;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 五恒系 86 盒月用电 HOLDER
 * 
 */
public class Wuneng86Holder extends BaseHolder<Wuneng86Holder.Wuneng86HolderData> {
	/** 月份 */
	private TextView mTxtMonth = null;
	/** 月用电 */
	private TextView mTxtElecValue = null;
	/** 跳转箭头 */
	private ImageView mImgvArrow = null;

	public Wuneng86Holder(View itemView) {
		super(itemView);
		mTxtMonth = (TextView) itemView.findViewById(R.id.txt_elec_month);
		mTxtElecValue = (TextView) itemView.findViewById(R.id.txt_elec_value);
		mImgvArrow = (ImageView) findViewById(R.id.imgV_item_icon);

		mImgvArrow.setColorFilter(getColor(R.color.black_15), PorterDuff.Mode.SRC_IN);

		// Field initializers run before the constructor body whatever their order in the file, so
		// the null initializer below does not undo this. The format keeps up to 3 decimals with a
		// dot, so 12.5 shows as "12.5" and 3.0 as "3".
		mElecFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.CHINA));
	}

	/**
	 * 用电数值格式
	 */
	private DecimalFormat mElecFormat = null;
	
	@Override
	public void onBindView(Wuneng86HolderData data, int position) {
		super.onBindView(data, position);
		mTxtMonth.setText(String.valueOf(data.month));
		
		// 显示用电数据
		String elecStr = String.format(Locale.getDefault(), getString(R.string.wuneng_86_elec_format),
				mElecFormat.format(data.elecValue));
		mTxtElecValue.setText(elecStr);
		
		if (data.hasDetail) {
			mImgvArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the arrow's space, so rows with and without detail line up.
			mImgvArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 五恒系 86 盒月用电 HOLDER DATA
	 * 
	 */
	public static class Wuneng86HolderData extends BaseHolderData {
		/***** 初始化时的参数 *****/
		/** 月份 */
		public int month;
		/** 月用电的值 */
		public float elecValue;
		/** 是否能跳转用电详情界面 */
		public boolean hasDetail;
		/** 数据对应的年份数 */
		public int year;

		@Override
		public int getLayoutId() {
			return R.layout.item_elec_month_wuneng_86;
		}

		/** 对外开放的点击回调 */
		public void setOnItemClickListener(IItemClickListener<Wuneng86HolderData> mItemClickListener) {
			// Stored in the field inherited from BaseHolderData.
			this.mItemClickListener = mItemClickListener;
		}
	}
}
