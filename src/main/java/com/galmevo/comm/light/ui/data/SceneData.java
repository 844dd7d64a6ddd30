/*
 * Describes one scene row of a list and builds its view: SceneData carries the title, selection,
 * icon and bottom colour settings, and the nested SceneHolder turns them into views. The holder
 * creates its title, lamp icon and content box in code, once, in its constructor, and nests them
 * in the container taken from the layout that getLayoutId names. onBindView then copies one
 * SceneData onto those views. Sizes are written in dp and converted to pixels once per holder.
 */
package com.galmevo.comm.light.ui.data;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneData extends BaseHolderData {
	public String title;
	public boolean isSelect;
	/**
	 * Defaults to true, so the lamp icon shows unless a caller turns it off.
	 */
	public boolean mImgVisible = true;
	/**
	 * Applied to the icon as its colour filter on bind; the value -1 instead makes the icon fully
	 * transparent.
	 */
	public int imgColorFilter;
	public int[] bottomColors;
	public byte mModeId;

	@Override
	public int getLayoutId() {
		return R.layout.cmlt_recv_scene_item;
	}

	public static class SceneHolder extends BaseHolder<SceneData>{

		// 一些参数
		private int itemHeight = 91;
		/**
		 * The heights fit together: paddingTop 7 + contentHeight 82 + paddingBottom 2 = itemHeight
		 * 91. The content box's bottom padding is contentHeight - innerHeight = 82 - 64 = 18.
		 */
		private int contentHeight = 82;
		private int innerHeight = 64;
		private int padding = 13;
		private int paddingTop = 7;
		private int paddingBottom = 2;
		private int innerPaddingLeft = 23;
		private int innerPaddingRight = 18;
		private int innerPaddingTop = 3;
		/**
		 * Not converted below, because setTextSize is told its unit is dip; listBGColor is a
		 * colour and also stays as is.
		 */
		private int txtSize = 18;
		private int imgSize = 30;
		private int listBGColor = 0xFF191919;

		private FrameLayout mRootView ;
		private TextView txtTitle;
		private ImageView imgView;
		private RelativeLayout mContentView;

		public SceneHolder(View itemView) {
			super(itemView);
			// The layout from getLayoutId must hold a FrameLayout with this id, or the cast or the
			// calls after it fail.
			mRootView = (FrameLayout) findViewById(R.id.cmlt_fl_item_container);

			// 按照实际px处理
			itemHeight = SysUtils.Dimen.dp2px(itemHeight);
			contentHeight = SysUtils.Dimen.dp2px(contentHeight);
			innerHeight =  SysUtils.Dimen.dp2px(innerHeight);
			padding =  SysUtils.Dimen.dp2px(padding);
			paddingTop =  SysUtils.Dimen.dp2px(paddingTop);
			paddingBottom =  SysUtils.Dimen.dp2px(paddingBottom);
			innerPaddingLeft = SysUtils.Dimen.dp2px(innerPaddingLeft);
			innerPaddingRight = SysUtils.Dimen.dp2px(innerPaddingRight);
			innerPaddingTop = SysUtils.Dimen.dp2px(innerPaddingTop);
			imgSize =  SysUtils.Dimen.dp2px(imgSize);


			mRootView.setBackgroundColor(listBGColor);

			// 标题
			txtTitle = new TextView(ShareData.sAppContext);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			// 设置字体颜色
		    txtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));

            // 图片
			imgView = new ImageView(ShareData.sAppContext);
			imgView.setBackgroundResource(R.drawable.cmlt_sc_lamp_shadow);
			imgView.setImageResource(R.drawable.cmlt_sc_lamp);


			mContentView = new RelativeLayout(ShareData.sAppContext);
			mContentView.setGravity(Gravity.CENTER_VERTICAL);
			// 设置RelativeLayout的padding
			mContentView.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight,
					contentHeight - innerHeight);
			RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置TextView的对齐参数
			txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mContentView.addView(txtTitle, txtParams);
             // 设置ImageView的对齐参数
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					imgSize, imgSize);
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mContentView.addView(imgView, imgParams);

			FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
			// The content box fills the width at contentHeight, and the root's padding plus that
			// height add up to itemHeight exactly.
			mRootView.addView(mContentView, rlParams);
			mRootView.setPadding(padding, paddingTop, padding, paddingBottom);
			mRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					itemHeight));
		}

		@Override
		public void onBindView(SceneData data, int position) {
			super.onBindView(data, position);
			// Null or empty bottomColors attaches no drawable and clears whatever mContentView
			// already had.
			if(data.bottomColors != null && data.bottomColors.length > 0){
				SceneItemDrawable itemDrawable = new SceneItemDrawable(data.bottomColors);
				itemDrawable.attachView(mContentView);
			} else {
				mContentView.setBackgroundResource(0);
			}

			// Each visible bind sets both the filter and the alpha again. A hidden bind leaves
			// them as an earlier bind set them, and INVISIBLE still keeps the icon's space so the
			// title does not shift.
			if(data.mImgVisible){
				imgView.setVisibility(View.VISIBLE);
				imgView.setColorFilter(data.imgColorFilter);
				if (data.imgColorFilter == -1){
					imgView.setAlpha(0f);
				} else {
					imgView.setAlpha(1f);
				}
			}else{
				imgView.setVisibility(View.INVISIBLE);
			}
			// Selection is set on the content box, not on the root or the title.
			mContentView.setSelected(data.isSelect);
			txtTitle.setText(data.title);
		}
	}
}
