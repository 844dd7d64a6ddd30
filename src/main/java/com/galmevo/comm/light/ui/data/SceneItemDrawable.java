/*
 * Stateful background for a scene item: a flat grey or white block, a horizontal gradient strip
 * across the bottom in the given colours, and a frame when selected. attachView sizes the strip
 * from the view's bottom padding and installs the drawable; onStateChange tracks state_selected
 * and redraws only when it changes. One Paint serves all three layers, so draw resets its shader
 * and style before each layer.
 */
package com.galmevo.comm.light.ui.data;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 场景条目背景: 浅色底块, 底部留白处画出场景颜色的渐变色带; 选中时底块变白并加主色边框
 */
public class SceneItemDrawable extends Drawable {
	private static final int COLOR_NORMAL = 0xFFDDDDDD;
	private static final int COLOR_SELECTED = 0xFFFFFFFF;
	private static final int COLOR_FRAME = 0xFF1E88E5;

	private final int[] mColors;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBarHeight;
	private boolean mSelected;

	public SceneItemDrawable(int[] colors) {
		// 渐变至少需要两个颜色, 单色时重复一次
		mColors = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
	}

	/**
	 * 设为view的背景, 色带高度取view的底部留白
	 */
	public void attachView(View view) {
		// Read only here, so later padding changes do not resize the strip until attachView is
		// called again.
		mBarHeight = view.getPaddingBottom();
		view.setBackground(this);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The paint still holds the previous draw's gradient and stroke settings, so they are
		// cleared before the block is filled.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mSelected ? COLOR_SELECTED : COLOR_NORMAL);
		canvas.drawRect(b, mPaint);

		// With zero bottom padding, barTop equals the bottom and the strip has no height.
		int barTop = b.bottom - mBarHeight;
		// A new gradient spanning the current bounds is made on each draw, so size changes are
		// followed; null positions spread the colours evenly.
		mPaint.setShader(new LinearGradient(b.left, 0, b.right, 0, mColors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(b.left, barTop, b.right, b.bottom, mPaint);

		if (mSelected) {
			mPaint.setShader(null);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6);
			mPaint.setColor(COLOR_FRAME);
			// Insetting by half of the 6 px stroke keeps the whole frame inside the bounds.
			canvas.drawRect(b.left + 3, b.top + 3, b.right - 3, b.bottom - 3, mPaint);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// selected becomes true if state_selected appears anywhere in the state set.
		boolean selected = false;
		for (int s : state) {
			if (s == android.R.attr.state_selected) {
				selected = true;
			}
		}
		// Returning false when nothing changed tells the caller that no redraw is needed.
		if (selected == mSelected) {
			return false;
		}
		mSelected = selected;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as opaque whatever alpha or colour filter has been set.
		return PixelFormat.OPAQUE;
	}
}
