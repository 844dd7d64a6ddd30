/*
 * Draws a background bitmap and a stack of overlay bitmaps, each centered within the view's padded
 * area and tinted with SRC_IN color filters. In static mode, overlays below mIndex get the
 * selected tint and the rest get the unselected tint, so mIndex acts as a level. In animation
 * mode, a main-looper Handler advances mIndex every mAnimationDexMs and invalidates the view.
 * Bitmaps are decoded lazily from resource ids on a draw where mBitmaps is null, and releaseAll
 * recycles them and cancels pending ticks.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

public class CustomMulImageView extends View {

	private Bitmap mBackBitmap;
	private Bitmap[] mBitmaps;
	private int mViewWidth;
	private int mViewHeight;
	private int[] mDrawableRids;
	@DrawableRes
	private int mBackRid = 0;
	private int mIndex = 0;
	private Paint mPaint;
	private boolean mShowAnimation = false;
	private int mAnimationDexMs = 500;
	private int mDrawablePadding = 0;

	private Handler mHandler;
	private boolean mStartedAnimation = false;
	private PorterDuffColorFilter mBgColorFilter;
	private PorterDuffColorFilter mSeltFilter;
	private PorterDuffColorFilter mUnSeltFilter;

	public CustomMulImageView(Context context) {
		super(context);
		initView();
	}

	public CustomMulImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Each axis is scaled independently to the cached content size, so aspect ratio can change.
	 * For example, 200x100 into 100x100 uses factors 0.5 and 1.0 and gives 100x100.
	 */
	private Bitmap checkZoomBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > mViewWidth || height > mViewHeight) {
			float scaleWidth = ((float) mViewWidth) / width;
			float scaleHeight = ((float) mViewHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}

	private void initView() {
		mPaint = new Paint();
		mHandler = new Handler(Looper.getMainLooper());
		mSeltFilter = new PorterDuffColorFilter(
				ThemeManager.getColor(R.color.comm_main), PorterDuff.Mode.SRC_IN);
		mUnSeltFilter = new PorterDuffColorFilter(
				ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
		mBgColorFilter = mUnSeltFilter;
		mPaint.setColorFilter(mSeltFilter);
	}

	private void restoreBitmap() {
		if (mBackRid != 0) {
			// Resources are decoded only here, so background and drawable ids set later take
			// effect only while mBitmaps is null: before the first draw or after releaseAll.
			mBackBitmap = BitmapFactory.decodeResource(ThemeManager.getResources(), mBackRid);
		}
		if (mDrawableRids != null && mDrawableRids.length > 0) {
			mBitmaps = new Bitmap[mDrawableRids.length];
			for (int i = 0; i < mBitmaps.length; i++) {
				mBitmaps[i] = BitmapFactory.decodeResource(
						ThemeManager.getResources(), mDrawableRids[i]);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mViewWidth == 0) {
			// The content size is computed on the first draw, with padding removed on both sides,
			// and then kept.
			mViewWidth = getWidth() - mDrawablePadding * 2;
		}
		if (mViewHeight == 0) {
			mViewHeight = getHeight() - mDrawablePadding * 2;
		}
		if (mBitmaps == null) {
			restoreBitmap();
		}

		if (mBackBitmap != null) {
			mPaint.setColorFilter(mBgColorFilter);
			// The possibly rescaled bitmap replaces the stored one, so later draws find it already
			// fits and skip the copy.
			mBackBitmap = checkZoomBitmap(mBackBitmap);
			// Centering uses integer division. For example, content 100, bitmap 60 and padding 10
			// give x = 20 + 10 = 30.
			canvas.drawBitmap(mBackBitmap, (mViewWidth - mBackBitmap.getWidth()) / 2
					+ mDrawablePadding, (mViewHeight - mBackBitmap.getHeight()) / 2
					+ mDrawablePadding, mPaint);
		}

		// 启用动画了
		if (mShowAnimation) {
			// Animation mode draws bitmaps 0 through mIndex, all with the selected tint. An mIndex
			// at or past the bitmap count, as in static mode, draws them all.
			for (int i = 0; mBitmaps != null && i <= mIndex && i < mBitmaps.length; i++) {
				mBitmaps[i] = checkZoomBitmap(mBitmaps[i]);
				mPaint.setColorFilter(mSeltFilter);
				canvas.drawBitmap(mBitmaps[i], (mViewWidth - mBitmaps[i].getWidth()) / 2
						+ mDrawablePadding, (mViewHeight - mBitmaps[i].getHeight()) / 2
						+ mDrawablePadding, mPaint);
			}

			// Removing before posting leaves at most one pending tick, even when draws happen more
			// often than the period.
			mHandler.removeCallbacks(mRefreshTask);
			mHandler.postDelayed(mRefreshTask, mAnimationDexMs);

			mStartedAnimation = true;
		}
		else {
			for (int i = 0; mBitmaps != null && i < mBitmaps.length; i++) {
				mBitmaps[i] = checkZoomBitmap(mBitmaps[i]);
				// With 4 bitmaps and mIndex 2, bitmaps 0 and 1 get the selected tint and bitmaps 2
				// and 3 get the unselected tint.
				mPaint.setColorFilter(i < mIndex ? mSeltFilter : mUnSeltFilter);
				canvas.drawBitmap(mBitmaps[i], (mViewWidth - mBitmaps[i].getWidth()) / 2
						+ mDrawablePadding, (mViewHeight - mBitmaps[i].getHeight()) / 2
						+ mDrawablePadding, mPaint);
			}
		}
	}

	private Runnable mRefreshTask = new Runnable() {

		@Override
		public void run() {
			if (mShowAnimation) {
				mIndex++;
				if (mDrawableRids != null) {
					// The index wraps over the drawable count. With 3 ids it runs 0, 1, 2, 0.
					mIndex = mIndex % mDrawableRids.length;
				}

				invalidate();
			}
		}
	};

	public void refreshLevel(int level) {
		setImageLevel(level);
		invalidate();
	}

	public void releaseAll() {
		// Passing null clears every pending callback and message on this handler, including
		// mRefreshTask.
		mHandler.removeCallbacksAndMessages(null);

		if (mBitmaps != null) {
			for (Bitmap bm : mBitmaps) {
				if (!bm.isRecycled()) {
					bm.recycle();
				}
			}
			// Clearing the array makes the next draw decode the resources again through
			// restoreBitmap.
			mBitmaps = null;
		}

		if (mBackBitmap != null) {
			if (!mBackBitmap.isRecycled()) {
				mBackBitmap.recycle();
				mBackBitmap = null;
			}
		}
	}

	public void setAnimationDexMs(int ms) {
		// Non-positive periods are ignored and the previous period is kept.
		if (ms > 0) {
			mAnimationDexMs = ms;
		}
	}

	/**
	 * This and the other setters only store state. The change shows on the next draw, which they
	 * do not request.
	 */
	public void setBackgroundColorRid(@ColorInt int colorId) {
		mBgColorFilter = new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN);
	}

	public void setBackgroundDrawable(@DrawableRes int rid) {
		mBackRid = rid;
	}

	public void setDrawablePadding(@DimenRes int rid) {
		mDrawablePadding = ThemeManager.getDimens(rid);
	}

	public void setDrawableRids(int[] drawableRids) {
		mDrawableRids = drawableRids;
	}

	public void setImageLevel(int level) {
		mIndex = level;
	}

	public void setLevelColorRid(@ColorInt int colorId) {
		mSeltFilter = new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN);
	}

	public void setShowAnimation(boolean showAnimation) {
		mShowAnimation = showAnimation;
		if (mShowAnimation) {
			// mStartedAnimation, which onDraw also sets, prevents a second tick from being queued.
			if (mStartedAnimation) {
				return;
			}

			mHandler.postDelayed(mRefreshTask, mAnimationDexMs);
			mStartedAnimation = true;
		}
		else {
			mHandler.removeCallbacks(mRefreshTask);
			mStartedAnimation = false;
		}
	}
}
