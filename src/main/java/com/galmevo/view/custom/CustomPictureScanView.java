/*
 * Shows a zoomable picture and lets the user pick a pixel colour from it, drawing a thumb marker
 * with a swatch of the picked colour and an optional caption pill near the top. While zooming is
 * off, touches are handled here instead of by the parent: each drag maps the finger from view
 * space into bitmap pixels, reads the colour and reports it to the listener. When zooming is on,
 * the parent handles touches, and a photo tap picks a colour through the attacher's tap callback
 * instead. The matrix callback keeps imgRect, the image's on-screen rectangle, up to date, and
 * both picking paths depend on it. srcBitmap must be set through one of the image setters before
 * any colour can be picked.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片取色布局
 */
public class CustomPictureScanView extends PhotoView {

	private Rect colorPointRect;
	private Drawable colorPointThumb;
	private float lastPointX;
	private float lastPointY;
	private Paint mPaint;
	private boolean isShown;
	private float drawTxtWidth;
	private boolean effectDownEvent;

	private int width, height;

	// 取色点
	private int colorPointX = 30;
	private int colorPointY = 93;
	private int rightBottomPositionOffsetY = 12;

	// 显示点
	private int displayPointX = 30;
	private int displayPointY = 30;
	private int displayRadius = 22;

	// RoundRect相关配置
	private int roundBackgroundColor = 0x66000000;
	private int roundStrokeColor = 0x33FFFFFF;
	private int strokeSize = 1;
	private float roundRadius = 22.5f;
	private int textSize = 18;
	private float roundTop = 109;
	private RectF roundTextRect;

	// ColorPickedListener
	private ColorPickedListener cPickedListener;

	// 图片格式判断，过滤不支持的图片
	public static String[] supportedFormatsArr = { "jpg", "jpeg", "png" };

	// 图片DrawRect、DescTxt、SourceBitmap、SelectColor
	private RectF imgRect;
	private String descTxt;
	private Bitmap srcBitmap;
	private int lastPickColor;
	private int topPadding;

	/**
	 * Returns false for null or empty input, and true only when the whole string equals one of the
	 * entries, case-sensitively.
	 */
	public static boolean supportedFormat(String path) {
		if (TextUtils.isEmpty(path))
			return false;

		for (int i = 0; i < supportedFormatsArr.length; ++i) {
			if (supportedFormatsArr[i].equals(path))
				return true;
		}
		return false;
	}

	public CustomPictureScanView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public CustomPictureScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);

		colorPointRect = new Rect();
		roundTextRect = new RectF();

		// Turns the dp defaults into pixels, rounding to nearest: for example 93 * 1.5 = 139.5,
		// plus 0.5 gives 140. The radius and top are kept as floats, so they are scaled without
		// rounding.
		float density = getResources().getDisplayMetrics().density;
		colorPointX = (int) (colorPointX * density + 0.5f);
		colorPointY = (int) (colorPointY * density + 0.5f);
		displayPointX = (int) (displayPointX * density + 0.5f);
		displayPointY = (int) (displayPointY * density + 0.5f);
		displayRadius = (int) (displayRadius * density + 0.5f);
		rightBottomPositionOffsetY = (int) (rightBottomPositionOffsetY * density + 0.5f);
		roundRadius = roundRadius * density;
		roundTop = roundTop * density;
		textSize = (int) (textSize * density + 0.5f);
		mPaint.setTextSize(textSize);
		strokeSize = (int) (strokeSize * density + 0.5f);
		// The thumb is 60 by 105 dp, and the pick point (colorPointX, colorPointY) = (30, 93) dp
		// lies inside it.
		colorPointRect.set(0, 0, (int) (60 * density + 0.5f), (int) (105 * density + 0.5f));
		colorPointThumb = getResources().getDrawable(R.drawable.bsvw_pickture_color_pick_thumb);

	}

	/**
	 * 重写父类的dispatchTouchEvent，增加拦截逻辑
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With zoom off, every event is consumed and true is returned, so the parent never sees it
		// and cannot pan, zoom or tap.
		if (!canZoom()) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
				case MotionEvent.ACTION_DOWN :
					// 校验当前落点是否处于响应范围内
					effectDownEvent = imgRect != null && imgRect.contains(x, y);
					if (effectDownEvent)
						checkAndMoveToNewPoint(x, y, false);
					break;
				case MotionEvent.ACTION_MOVE :
					if (effectDownEvent) {
						if (imgRect.contains(x, y))
							checkAndMoveToNewPoint(x, y, false);
					}
					break;
				case MotionEvent.ACTION_UP :
					if (effectDownEvent) {
						if (imgRect.contains(x, y)) {
							checkAndMoveToNewPoint(x, y, true);
							effectDownEvent = false;
							return true;
						}
						// The finger was lifted outside the image, so the last point inside it is
						// reported again with moveFinished true, giving the listener a final call.
						checkAndMoveToNewPoint(lastPointX, lastPointY, true);
					}
					effectDownEvent = false;
					break;
				case MotionEvent.ACTION_CANCEL :
					effectDownEvent = false;
					break;
				default :
					break;
			}
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Places the thumb so that its pick point sits under (x, y). For example, at density 2 the
	 * offsets are (60, 186), so a touch at (300, 400) moves the thumb's top-left to (240, 214).
	 */
	private void moveToNewPoint(int x, int y) {
		x = x - colorPointX;
		y = y - colorPointY;
		colorPointRect.offsetTo(x, y);
	}

	private void callListener(boolean moveFinished, int color) {
		if (cPickedListener != null) {
			cPickedListener.onColorPickedListener(color, moveFinished);
		}
	}

	/**
	 * Maps a view point to a bitmap pixel in proportion to its place in imgRect. For example, with
	 * left 100 and width 400, x = 300 gives 0.5, which on a 1000 px wide bitmap is pixel 500.
	 * Callers check that the point is inside imgRect first.
	 */
	private void checkAndMoveToNewPoint(float x, float y, boolean moveFinished) {
		if (srcBitmap == null)
			return;

		float xOffset = x - imgRect.left;
		float yOffset = y - imgRect.top;
		float pxOffset = xOffset / imgRect.width();
		float pyOffset = yOffset / imgRect.height();
		// 实际坐标
		int ptX = (int) (srcBitmap.getWidth() * pxOffset);
		int ptY = (int) (srcBitmap.getHeight() * pyOffset);

		lastPickColor = srcBitmap.getPixel(ptX, ptY);
		callListener(moveFinished, lastPickColor);
		lastPointX = x;
		lastPointY = y;
		moveToNewPoint((int) x, (int) y);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the spec sizes; width is used to centre the caption pill horizontally.
		width = View.MeasureSpec.getSize(widthMeasureSpec);// 最大尺寸
		height = View.MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Marks that a frame has been drawn, so later matrix changes stop re-centring the thumb.
		isShown = true;
		drawCurrentColor(canvas);
		drawDescTxt(canvas);
	}

	private void drawCurrentColor(Canvas canvas) {
		// A value of 0 means nothing has been picked yet; a fully transparent pixel also reads as
		// 0 and hides the marker.
		if (lastPickColor == 0)
			return;
		colorPointThumb.setBounds(colorPointRect);
		canvas.save();
		// When the thumb would reach above topPadding, it is turned 180° about the touch point so
		// that it hangs below the finger instead.
		if (colorPointRect.top < topPadding)
			canvas.rotate(180, lastPointX, lastPointY);
		colorPointThumb.draw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(lastPickColor);
		canvas.drawCircle(colorPointRect.left + displayPointX,
				colorPointRect.top + displayPointY, displayRadius, mPaint);
		canvas.restore();
	}

	private void drawDescTxt(Canvas canvas) {
		if (TextUtils.isEmpty(descTxt))
			return;
		// The pill is the text width plus roundRadius on each side, 2 * roundRadius tall, and
		// starts at roundTop.
		roundTextRect.set(width / 2 - drawTxtWidth / 2 - roundRadius, roundTop, width
				/ 2 + drawTxtWidth / 2 + roundRadius, roundTop + 2 * roundRadius);

		mPaint.setColor(roundBackgroundColor);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);

		// Fill and stroke share mPaint, so style and colour are set again before each draw.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(roundStrokeColor);
		mPaint.setStrokeWidth(strokeSize);
		canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);

		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// Centres the font's top-to-bottom box vertically in the pill and turns that into a
		// baseline by subtracting fm.top, which is negative.
		int baseLineY = (int) (roundTextRect.top + (roundTextRect.bottom - roundTextRect.top
				- fm.bottom + fm.top) / 2.0f - fm.top);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);

		canvas.drawText(descTxt, roundTextRect.centerX(), baseLineY, mPaint);
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// Stores its own copy of the reported rectangle, which both picking paths use to
			// convert coordinates.
			imgRect = new RectF(rect);
			if (!isShown)
				moveToNewPoint((int) imgRect.centerX(), (int) imgRect.centerY()); // 跟图片居中
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			System.out.println("tap click x=" + x + ",y=" + y);
			if (srcBitmap == null || cPickedListener == null)
				return;
			int ptX = (int) (srcBitmap.getWidth() * x);
			int ptY = (int) (srcBitmap.getHeight() * y);
			lastPickColor = srcBitmap.getPixel(ptX, ptY);
			cPickedListener.onColorPickedListener(lastPickColor, true);
			// Turns the fractions back into view coordinates so the thumb is drawn at the tapped
			// spot.
			lastPointX = imgRect.left + imgRect.width() * x;
			lastPointY = imgRect.top + imgRect.height() * y;
			moveToNewPoint((int) lastPointX, (int) lastPointY);
			view.invalidate();
		}

	}

	public void setImagePath(String path) {
		BitmapUtil.DecodeBitmapSize dbs = new BitmapUtil.DecodeBitmapSize();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Passes the screen size in pixels as the size hint for decoding.
		dbs.width = dm.widthPixels;
		dbs.height = dm.heightPixels;
		srcBitmap = SysUtils.Bitmap.decodeOptionBitmap(path, dbs);
		setImageBitmap(srcBitmap);
		if (mAttacher != null)
			mAttacher.update();
	}

	@Override
	public void setImageResource(int resId) {
		srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(srcBitmap);
		if (mAttacher != null)
			mAttacher.update();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Drawables that are not a BitmapDrawable are dropped entirely, because a source bitmap is
		// needed for picking.
		if (drawable instanceof BitmapDrawable) {
			srcBitmap = ((BitmapDrawable) drawable).getBitmap();
			super.setImageDrawable(drawable);
			if (mAttacher != null)
				mAttacher.update();
		}
	}

	public void setDescText(String message) {
		descTxt = message;
		// The width is measured with the current text size; when the text is empty the old width
		// stays, but nothing is drawn.
		if (!TextUtils.isEmpty(descTxt))
			drawTxtWidth = mPaint.measureText(message);
		invalidate();
	}

	@Override
	public void setImageURI(Uri uri) {
		// 不支持该方法
	}

	public interface ColorPickedListener {
		public void onColorPickedListener(int color, boolean moveFinished);
	}

	public void setOnColorPickedListener(ColorPickedListener listener) {
		cPickedListener = listener;
	}

	/**
	 * Pixel threshold below which the thumb is drawn flipped; it defaults to 0.
	 */
	public void setPickerTopPadding(int value) {
		topPadding = value;
	}

}
