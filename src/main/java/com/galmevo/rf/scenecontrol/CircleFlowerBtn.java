package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景面板的花瓣按键: the keys sit around a circle, the first on top and the others clockwise (with
 * four: top, right, bottom, left). Each key shows its item's icon, with the item's text under it.
 * The view draws the keys itself and reports a tap on a key with the key's index.
 */
public class CircleFlowerBtn extends View {

	public interface OnBtnClickListener {
		/**
		 * @param id 按键下标, 从 0 开始
		 */
		void onClick(int id);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<CircleFlowerBtnItem> mListBtns = new ArrayList<CircleFlowerBtnItem>();
	private boolean mCircleBgEnable = true;
	private OnBtnClickListener mListener;
	private int mPressedIndex = -1;
	private final float mTextSize;

	public CircleFlowerBtn(Context context) {
		this(context, null);
	}

	public CircleFlowerBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);
	}

	/**
	 * 是否绘制按键后面的圆形背景
	 */
	public void setCircleBgEnable(boolean enable) {
		mCircleBgEnable = enable;
		invalidate();
	}

	public void setListBtns(List<CircleFlowerBtnItem> listBtns) {
		mListBtns.clear();
		if (listBtns != null) {
			mListBtns.addAll(listBtns);
		}
	}

	/**
	 * Puts the keys of the list given to setListBtns on this view. The keys are drawn by this
	 * view, so nothing is added to the page's root view (parent) and it is left as it is.
	 */
	public void initButton(View parent) {
		mPressedIndex = -1;
		setClickable(true);
		invalidate();
	}

	public void setBtnOnClickListener(OnBtnClickListener listener) {
		mListener = listener;
	}

	/**
	 * 按新的状态(描述, 颜色, 透明度, 选中)重绘按键
	 */
	public void refreshBtnsStat(List<CircleFlowerBtnItem> listBtns) {
		setListBtns(listBtns);
		invalidate();
	}

	private float getRadius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** 第 index 个按键中心所在的角度, 正上方为 0, 顺时针 */
	private double getKeyAngle(int index) {
		return 2 * Math.PI * index / mListBtns.size();
	}

	/** 触点所在的按键, 不在任何按键上时为 -1 */
	private int findKey(float x, float y) {
		if (mListBtns.isEmpty()) {
			return -1;
		}
		float dx = x - getCenterX();
		float dy = y - getCenterY();
		float radius = getRadius();
		double distance = Math.hypot(dx, dy);
		// The centre of the circle belongs to no key.
		if (distance > radius || distance < radius / 4) {
			return -1;
		}
		double degree = (Math.toDegrees(Math.atan2(dx, -dy)) + 360 + 180d / mListBtns.size()) % 360;
		return (int) (degree * mListBtns.size() / 360);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 保持正方形, 取较小的边
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = findKey(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPressedIndex = index;
				invalidate();
				return index >= 0;
			case MotionEvent.ACTION_UP:
				if (index >= 0 && index == mPressedIndex && mListener != null) {
					mListener.onClick(index);
				}
				mPressedIndex = -1;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPressedIndex = -1;
				invalidate();
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getRadius();
		float cx = getCenterX();
		float cy = getCenterY();
		if (mCircleBgEnable) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x1AFFFFFF);
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
		// Each key's icon sits halfway between the centre and the rim, its text just below it.
		float keyDistance = radius * 0.6f;
		int iconSize = (int) (radius * 0.36f);
		for (int i = 0; i < mListBtns.size(); i++) {
			CircleFlowerBtnItem item = mListBtns.get(i);
			double angle = getKeyAngle(i);
			float kx = (float) (cx + keyDistance * Math.sin(angle));
			float ky = (float) (cy - keyDistance * Math.cos(angle));

			if (item.stat == CircleFlowerBtnItem.STAT_SELECTED || i == mPressedIndex) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(i == mPressedIndex ? 0x33FFFFFF : 0x4DFFFFFF);
				canvas.drawCircle(kx, ky, iconSize * 0.9f, mPaint);
			}
			Drawable drawable = item.drawable;
			if (drawable != null) {
				drawable.setBounds((int) kx - iconSize / 2, (int) ky - iconSize / 2,
						(int) kx + iconSize / 2, (int) ky + iconSize / 2);
				drawable.setAlpha(item.drawableAlpha);
				drawable.draw(canvas);
			}
			if (item.desp != null) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(item.despColor);
				canvas.drawText(item.desp, kx, ky + iconSize / 2f + mTextSize, mPaint);
			}
		}
		if (!mCircleBgEnable) {
			// Without the background the keys are told apart by a thin ring.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			mPaint.setColor(Color.GRAY);
			canvas.drawCircle(cx, cy, radius - 1, mPaint);
		}
	}
}
