/*
 * Shows a dialog anchored to the bottom of the screen, with a horizontally scrolling row of color
 * choices (one per ColorPickItem) plus cancel and OK buttons. Items are added with addItem or
 * addItems before show(), which builds the row and, after a delay, scrolls to the index set by
 * setCurPostion. Tapping an item makes it the selection and rebuilds the row to move the
 * highlight. OK then dismisses the dialog and passes the selected index to the onColorListener.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickDialog extends Dialog implements View.OnClickListener{
	private static final int GAPS_IN_PAGE_WIDTH = 8;
	private static final int ONE_PAGE_SIZE = 3;
	private static final float ZOOM_SCALE = 0.95f;
	
	private TextView mCancal;
	private TextView mCommit;
	private View mRoot;
	private List<ColorPickItem> mItemData = new ArrayList<ColorPickItem>();
	private HorizontalScrollView mHoriListView;
	private LinearLayout mContainer;
	private Context mContext;
	private Window mWindow;
	private onColorListener mOnColorListener;
	/**
	 * Used as a flag: it stays 0 until an item is tapped, so OK reports a selection only after the
	 * user has tapped one.
	 */
	private int mCurColor;
	/**
	 * Index into mItemData of the highlighted item; it can be preset with setCurPostion before
	 * show().
	 */
	private int mCurPostion;
	
	public ColorPickDialog(Activity context) {
		this(context, R.style.bsvw_strip_dialog);
	}

	public ColorPickDialog(Activity context, boolean requestcance) {
		this(context, R.style.bsvw_strip_dialog);
	}

	public ColorPickDialog(Activity context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Activity context) {
		mContext = context;
		// Inflated once per dialog; the item row inside it is refilled by prepareShowRes on every
		// show and on every selection change.
		mRoot = context.getLayoutInflater().inflate(R.layout.bsvw_layout_color_pick_dialog, null);
		
		mCancal = (TextView) mRoot.findViewById(R.id.btn_color_pick_cancle);
		mCommit = (TextView) mRoot.findViewById(R.id.btn_color_pick_sure);
		mHoriListView = (HorizontalScrollView) mRoot.findViewById(R.id.bsvw_hsv_color_pick_item_container);
		mContainer = (LinearLayout) mRoot.findViewById(R.id.bsvw_ll_color_pick_item_container);

		//水平滑动过度滚动
		mHoriListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mCancal.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		
		setContentView(mRoot);
	}
	
	private void prepareShowRes(boolean smooth) {
		// With no items the method returns before clearing, so the row keeps whatever it last
		// showed.
		if (mItemData == null || mItemData.size() <= 0) {
			return;
		}
		
		// Clears the previous row so that a rebuild after a tap does not append a second copy of
		// every item.
		mContainer.removeAllViews();
		
		// Sizes items so four fit across the screen. For example, a 1080-pixel-wide screen gives
		// 1080 / (3 + 1) = 270 pixels each, and the delayed scroll below uses the same width.
		final int itemWidth = ScreenUtil.getScreenWidth(getContext()) / (ONE_PAGE_SIZE + 1);
		
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < mItemData.size(); i++) {
			final ColorPickItem itemDetail = mItemData.get(i);
			final int itemIndex = i;
			
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.bsvw_layout_color_pick_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			ColorPickItemView mIconView = (ColorPickItemView) item.findViewById(R.id.bsvw_tv_color_pick_item_icon);
			TextView mText = (TextView) item.findViewById(R.id.bsvw_tv_color_pick_item_text);
			
			mIconView.setMainColor(itemDetail.mMainColorRes, itemDetail.mCircleColor);
			mText.setText(itemDetail.mItem);
			// Only the selected item rotates its icon and gets the darker text color; every other
			// item is stopped and dimmed.
			if (i == mCurPostion) {
			    mIconView.startRotateAnim();
			    mText.setTextColor(mContext.getResources().getColor(R.color.black_85));
			    mCurPostion = i;
			} else {
			    mIconView.stopRotateAnim();
			    mText.setTextColor(mContext.getResources().getColor(R.color.black_40));
			}
		
			params.width = itemWidth;
			params.gravity = Gravity.CENTER;
			item.setLayoutParams(params);
			// One listener is shared by the item, its icon and its label, so a tap on any of them
			// selects the same index. Tapping the item that is already selected skips the rebuild.
			View.OnClickListener itemClick = new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        mCurColor = R.color.white;
			        if (mCurPostion != itemIndex) {
			            mCurPostion = itemIndex;
			            refreshView();
			        }
			    }
			};
			
			item.setOnClickListener(itemClick);
			mIconView.setOnClickListener(itemClick);
			mText.setOnClickListener(itemClick);
			
			mContainer.addView(item);
		}
		
		if (smooth) {
			mHoriListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls right only when the selection is at index 4 or later, bringing the
					// selected item into view. The delay lets the row lay out first.
					if (mCurPostion > ONE_PAGE_SIZE) {
						mHoriListView.scrollTo(itemWidth * (mCurPostion - ONE_PAGE_SIZE), 0);
					}
					
				}
			}, 500);
		}
	}
	
	private void refreshView() {
		// Rebuilds without the delayed scroll so the row does not jump after a tap.
		prepareShowRes(false);
	}
	
	public void addItem(ColorPickItem item) {
		// Duplicates are judged by ColorPickItem.equals, that is by label text, so a second item
		// with the same label is dropped even if its colors differ.
		if (!mItemData.contains(item)) {
			mItemData.add(item);
		}
	}

	public void addItems(ColorPickItem[] items) {
		for (ColorPickItem item : items) {
			if (!mItemData.contains(item)) {
				mItemData.add(item);
			}
		}
	}

	public void clearItems() {
		mItemData.clear();
	}

	@Override
	public void onClick(View v) {
		if (v == mCancal) {
			dismiss();
		} else if (v == mCommit) {
			dismiss();
			if (mCurColor != 0 && mOnColorListener != null) {
				// The listener receives the selected position, not mCurColor.
				mOnColorListener.onColor(mCurPostion);
			}
		}
	}
	
	@Override
	public void show() {
	    // The row is built before the window appears, with the delayed scroll enabled so that a
	    // preset selection beyond the first page comes into view.
	    prepareShowRes(true);
	    super.show();
	}
	
	public void update() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mWindow = getWindow();
      //dialog在屏幕底部底部
      mWindow.setGravity(Gravity.BOTTOM);
      //设置dialog的宽高
      WindowManager.LayoutParams params = mWindow.getAttributes();
      params.width = ScreenUtil.getScreenWidth();
      // Removing the decor padding lets the screen-wide width set above reach both edges.
      mWindow.getDecorView().setPadding(0, 0, 0, 0);
      mWindow.setAttributes(params);
      //触摸dialog旁其他地方，dialog消失
      this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Takes effect at the next rebuild, so call it before show() to choose the initially
	 * highlighted item; an index outside the list highlights nothing.
	 */
	public void setCurPostion(int curPostion) {
	    this.mCurPostion = curPostion;
	}
	
	public void setOnColorListener(onColorListener listener) {
		mOnColorListener = listener;
	}
	
	public interface onColorListener {
		void onColor(int pos);
	}
}
