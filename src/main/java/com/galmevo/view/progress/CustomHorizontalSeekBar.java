package com.galmevo.view.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Every rect here is in coordinates centred on the view: onDraw translates the canvas by half its
 * size, and touch points subtract halfW and halfH.
 */
public class CustomHorizontalSeekBar extends View {
	public interface CustomHorizontalSeekBarListener{
		void seekBarProgressListener(int progress);
	}

	// progress view is rectangle, x2 is sensor offset
	private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
	// thumb move step
	private static final int MOVE_PROCESS_SPACE = 1;
	private static final int DEFAULT_MAX_PROGRESS = 100;
	private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;
	// 暗色
	private static final int DEFAULT_BGCOLOR = 0xFF808080;
	private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
	// thumb shadow
	private static final int DEFAULT_SHADOW_RADIU = 5;
	private static final int DEFAULT_SHADOW_X = 0;
	private static final int DEFAULT_SHADOW_Y = 0;
	private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
	// disable color , gray
	private static final int DEFAULT_FBD_COLOR = 0xFF333333;
	// thumb radius
	private static final int DEFAULT_THUMB_SIZE = -1;
	// bar height, half
	private static final int DEFAULT_PROGRESS_SIZE = 3;
	// thumb default offset, half
	private static final float DEFAULT_THUMB_OFFSET = 15f;
	
	
	private boolean isEnable = true;
	private boolean strokeEnable = false;
	private int strokeColor = DEFAULT_PROGRESS_COLOR;
	private int halfH, halfW;									// control half w & h
	private Paint paint;										// thumb paint
	private GradientDrawable backgroundDrawable;				// background draw
	private GradientDrawable progressDrawable;				// progress bar draw
    private Rect tRc , bgRc , proRc;							// thumb, bgRc,progress
	private int touchOffset = 10;								// touch offset
	private float progressOffset = DEFAULT_PROGRESS_OFFSET;		// bar offset , percent to halfW
	private float thumbOffset = DEFAULT_THUMB_OFFSET;			// thumb radiu offset , thumb offset to halfW
	private float lastX , lastY;								// for touch event
	private int maxProgress = DEFAULT_MAX_PROGRESS;
	private int minProgress = 0;								// min is 0
	private int currentProgress;
	private int themeColor = DEFAULT_PROGRESS_COLOR;						// progresss color
	private int fbdColor = DEFAULT_FBD_COLOR;
	private int bgProgressColor = DEFAULT_BGCOLOR;				// background progress color
	private int thumbColor = DEFAULT_THUMB_COLOR;				// thumb color
	private int shadowRadiu = DEFAULT_SHADOW_RADIU;
	private int shadowX = DEFAULT_SHADOW_X;
	private int shadowY = DEFAULT_SHADOW_Y;
	private int shadowColor = DEFAULT_SHADOW_COLOR;
	private boolean needDrawBackgroud = false;
	private int thumbRadius = DEFAULT_THUMB_SIZE;
	private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;				// background progress width
	private int progressWidth = DEFAULT_PROGRESS_SIZE;					// progress bar width
	private int bgCorner = DEFAULT_PROGRESS_SIZE;
	private int progressCorner = DEFAULT_PROGRESS_SIZE;
	private boolean forceFinishCallBackEnable = false;
	private CustomHorizontalSeekBarListener changeListener = null;
	private CustomHorizontalSeekBarListener changeFinishListener = null;
	private boolean isPrepearToMove = false;
	private boolean isClickOnThumb = false;					// true : click on thumb, move thumb ; otherwise move to point progress				
	public CustomHorizontalSeekBar(Context context) {
		super(context);
		initView(context);
	}
	
	public CustomHorizontalSeekBar(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * currentProgress and the change listener update only when the mapped value differs. The snap
	 * through setProgress happens only when a finish listener is set.
	 */
	private void callListener(int coor, boolean isFinish){
		int progress = coor2Progress(coor);
		if(Math.abs(currentProgress - progress) >= 1 ){
			currentProgress = progress;
			if(changeListener != null){
				changeListener.seekBarProgressListener(progress);
			}
		}
		if(isFinish){
			if(changeFinishListener != null){
				changeFinishListener.seekBarProgressListener(progress);
				setProgress(progress);
			}
		}
	}
	
	private boolean clickOnThumb(int x, int y){
		return tRc.contains(x, y);
	}
	
	private void initRect(int width, int height){
		if(width <= 0 || height <= 0){
			return;
		}
		// Example: 400 x 100 gives halfW 200 and halfH 50. The default thumbRadius is then
		// (int)(50 * 0.65) = 32.
		halfH = (int) (height * 0.5);
		halfW = (int) (width * 0.5);
		if(thumbRadius == -1){
			thumbRadius = (int) (halfH * 0.65f);
		}
		// DEFAULT_PROGRESS_SIZE, DEFAULT_THUMB_OFFSET and -1 act as "not set" markers. Setting a
		// width of exactly 3 or an offset of 15 is therefore replaced by the computed size.
		if(bgProgressWidth == DEFAULT_PROGRESS_SIZE){
			bgProgressWidth = Math.round(halfH * 0.06f);
		}
		if(progressWidth == DEFAULT_PROGRESS_SIZE){
			progressWidth = Math.round(halfH * 0.06f);
		}
		if(thumbOffset == DEFAULT_THUMB_OFFSET){
			// With radius 32, thumbOffset becomes 16.0. The bar then extends 16 px past the
			// furthest thumb centre on each side.
			thumbOffset = thumbRadius * 0.5f;
		}
		
		// Only top and bottom survive from this square; moveToPoint later sets left and right to x
		// ± thumbRadius. The touch area is therefore full width but touchOffset shorter vertically
		// on each side.
		tRc.top = -(thumbRadius - touchOffset); tRc.left = -(thumbRadius - touchOffset); 
		tRc.right = thumbRadius - touchOffset ; tRc.bottom = thumbRadius - touchOffset;
		
		// Example: halfW 200 and offset 0.8 give limit 160. With thumbOffset 16 the bar spans
		// -176..176.
		bgRc.top = -bgProgressWidth; bgRc.left = -(int) ((halfW * progressOffset) + thumbOffset); 
		bgRc.right = (int) ((halfW * progressOffset) + thumbOffset); bgRc.bottom = bgProgressWidth;
		
		proRc.top = -progressWidth; proRc.left = -(int) ((halfW * progressOffset) + thumbOffset); 
		proRc.right = (int) ((halfW * progressOffset) + thumbOffset); proRc.bottom = progressWidth;
		backgroundDrawable.setBounds(bgRc);
        progressDrawable.setBounds(proRc);
        
        // Progress set before layout mapped to x 0, so the thumb is placed again once the size is
        // known.
        setProgress(currentProgress);
	}
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(Context context){
		// The thumb shadow comes from Paint.setShadowLayer. Hardware rendering on older API levels
		// draws such shadows only for text, hence the software layer.
		if(Build.VERSION.SDK_INT >= 11){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		GradientDrawable backgroudDrawable =  new GradientDrawable();
		backgroudDrawable.setShape(GradientDrawable.RECTANGLE);
		this.backgroundDrawable = backgroudDrawable;
		GradientDrawable progressDrawable = new GradientDrawable();
		progressDrawable.setShape(GradientDrawable.RECTANGLE);
		progressDrawable.setColor(themeColor);
		this.progressDrawable = progressDrawable;
		
		tRc = new Rect();
		bgRc = new Rect();
		proRc = new Rect();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(thumbColor);
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	private void moveToPoint(float x, float y){
		// clamp to the bar range, truncated to whole pixels
		int limit = (int) (halfW * progressOffset);
		if(x > limit){
			x = limit;
		}else if(x < -limit){
			x = -limit;
		}
		
		tRc.right = (int)x + thumbRadius;
		tRc.left = (int) (x - thumbRadius);
		// The fill runs from the bar's left end to the thumb centre, so proRc.right also serves as
		// the current coordinate.
		proRc.right = (int)x;
		progressDrawable.setBounds(proRc);
		invalidate();
	}

    /**
     * Transfer current coordinate to progress
     * @param coor x axis value of current progress slider
     * @return The entrance progress value
     */
	protected int coor2Progress(float coor) {
		// Maps -limit..+limit onto min..max. Example: limit 160, range 0..100, coor 0 → 0 +
		// round(100 * 160 / 320) = 50.
		return this.minProgress + Math.round((maxProgress - minProgress) 
				* (coor + halfW * progressOffset) 
				/ (2 * halfW * progressOffset));
	}

	public int getProgress() {
		return this.currentProgress;
	}
	public int getShadowColor() {
		return shadowColor;
	}
	public int getShadowRadiu() {
		return shadowRadiu;
	}
	public int getShadowX() {
		return shadowX;
	}

	public int getShadowY() {
		return shadowY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(canvas.getWidth()/2, canvas.getHeight()/2);
		
		// After setBackgroudShape, the gradient colours are kept and no progress fill is drawn.
		if(!needDrawBackgroud){
			backgroundDrawable.setColor(bgProgressColor);
		}
		backgroundDrawable.setCornerRadius(bgCorner);
		backgroundDrawable.draw(canvas);	
		
		if(!needDrawBackgroud){
			progressDrawable.setCornerRadius(progressCorner);
			progressDrawable.draw(canvas);											
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(thumbColor);
		canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width()/2, paint);
		
		if(strokeEnable){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width()/2, paint);
		}
		
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// EXACTLY and AT_MOST specs take the parent's size. Otherwise the current size is used, which is
		// 0 before the first layout, so initRect returns early.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			specSizeWidth = getWidth();
		}
		
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			specSizeHeight = getHeight();
		}
		
		initRect(specSizeWidth, specSizeHeight);
		setMeasuredDimension(specSizeWidth, specSizeHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar still consumes every event, so nothing reaches the parent.
		if(!isEnable){
			return true;
		}
		ViewParent parent = this.getParent();
		float x = event.getX() - halfW;
		float y = event.getY() - halfH;
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(clickOnThumb((int)x, (int)y)){				// click on the Thumb
					isClickOnThumb = true;
					if(parent != null){
						// Stops scrolling parents from stealing the drag once the thumb is
						// grabbed.
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}else{
					lastX = x; lastY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(isClickOnThumb){								// The Thumb is being pressed
					moveToPoint(x, y);
					callListener(proRc.right, false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A press off the thumb that moves under 10 px counts as a tap: the thumb jumps
				// there and the finish callback fires.
				if((isClickOnThumb == false) && 				// Probably click finished
						(Math.abs(lastX - x) < 10) && 
						(Math.abs(lastY - y) < 10)){
					moveToPoint(x, y);
					callListener(proRc.right, true);
				}else if(forceFinishCallBackEnable){
					moveToPoint(x, y);
					callListener(proRc.right, true);
				}			
				if(parent != null){
					parent.requestDisallowInterceptTouchEvent(false);
				}
				isClickOnThumb = false;					
				break;
			case MotionEvent.ACTION_CANCEL:
				if(parent != null){
					parent.requestDisallowInterceptTouchEvent(false);
				}
				isClickOnThumb = false;
				break;
		}
		return true;
	}

    /**
     * Transfer progress value into current slider coordinate
     * @param progress entrance progress value
     * @return current x coordinate
     */
	protected float progress2Coor(int progress) {
		// Inverse of coor2Progress. Example: progress 25 of 0..100 with limit 160 → 320 * 25 / 100
		// - 160 = -80. Before the first measure halfW is 0, so every progress maps to 0.
		return 2 * halfW * progressOffset * (progress - minProgress)
				/ (maxProgress - minProgress) - halfW * progressOffset;
	}
	
	public void setBackgroudShape(int backcolor, int progresscolor){
		needDrawBackgroud = true;
		int colors[] = {backcolor, progresscolor};
		backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		backgroundDrawable.setBounds(bgRc);
		invalidate();
	}
	
	/**
     * Background progress bar color 
	 * @param color
	 */
	public void setBarBackProgressColor(int color) {
		this.bgProgressColor = color;
	}

    /**
     * Set the theme color 
     * @param color effective color
     */
	public void setBarColor(int color) {
		// The alpha is forced opaque; 0x3E9CDE becomes 0xFF3E9CDE.
		this.themeColor = color | 0xFF000000;
		this.progressDrawable.setColor(this.themeColor);
	}

    /**
     * Set invalid color
     * @param color disable color
     */
	public void setBarFbdColor(int color){
		// Applied only on the next setSeekBarEnable toggle.
		this.fbdColor = color;
	}
	
    /**
     * Set the background progress bar fillet
     * @param corner round angle value
     */
	public void setBgCorner(int corner){
		this.bgCorner = corner;
		backgroundDrawable.setCornerRadius(corner);
	}
	
	/**
     * Set the background progress bar height, the actual height is twice the value.
	 * @param width
	 */
	public void setBgProgressHalfWidth(int width){
		this.bgProgressWidth = width;
	}
		
	public void setForceFinishCallBackEnable(boolean enable) {
		this.forceFinishCallBackEnable = enable;
	}
	
	/**
     * Set the maximum progress
	 * @param max
	 */
	public void setMaxProgress(int max) {
		// Zero or negative maximums are ignored silently.
		if (max > 0) {
			this.maxProgress = max;
		}
	}
	
    /**
     * Set the minimum progress
     * @param min Minimum value
     */
	public void setMinProgress(int min) {
		// Nothing compares min with max, but both coordinate mappings divide by max - min.
		this.minProgress = min;
	}

    /**
     * Progress range : minProgress ~ maxProgress.
     * @param progress current progress value
     */
	public void setProgress(int progress) {
		if (progress > maxProgress) {
			progress = maxProgress;
		} else if (progress < minProgress) {
			progress = minProgress;
		}
		if (isPrepearToMove == false) {
			this.currentProgress = progress;
			moveToPoint(progress2Coor(progress), 0);
		}
	}
		
	/**
     * Set the draging progress listener
	 * @param listener Listener of progress release
	 */
	public void setProgressChangeFinishListener(
			CustomHorizontalSeekBarListener listener) {
		this.changeFinishListener = listener;
	}

	/**
     * Set the draging progress listener
	 * @param listener Listener while dragging
	 */
	public void setProgressChangeListener(
			CustomHorizontalSeekBarListener listener) {
		this.changeListener = listener;
	}
	
	/**
     * Set the fillet of progress
	 * @param corner round angle value
	 */
	public void setProgressCorner(int corner){
		this.progressCorner = corner;
		progressDrawable.setCornerRadius(corner);
	}
	
	/**
     * Progress bar offset value
	 * @param offset
	 */
	public void setProgressOffset(float offset) {
		// Values outside 0.5..1.0 are ignored. Accepted values apply at the next measure, as do
		// the width, offset and radius setters.
		if (offset < 0.5f || offset > 1.0f) {
			return;
		}
		this.progressOffset = offset;
	}	
		
	/**
     * Set the progress bar height, the actual height is twice this value
	 * @param width
	 */
	public void setProgressWidth(int width){
		this.progressWidth = width;
	}

    /**
     * Set progress bar enability
     * @param enable is enable
     */
	public void setSeekBarEnable(boolean enable) {
		if(this.isEnable == enable){
			return;
		}
		this.isEnable = enable;
		// The disabled colour replaces the fill colour only on an actual state change.
		int color = enable ? this.themeColor : fbdColor;
		progressDrawable.setColor(color);
		invalidate();
	}
	
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	/**
	 * Each shadow setter reapplies the shadow layer, so it undoes setThumbShadowEnable(false).
	 */
	public void setShadowRadiu(int shadowRadiu) {
		this.shadowRadiu = shadowRadiu;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * Set the thumb color
	 * @param color sld-colour to be set
	 */
	public void setThumbColor(int color) {
		paint.setColor(color);
		this.thumbColor = color;
	}
	
    /**
     * Set thumb offset, added to both ends of the bar
     * @param offset x axis offset value
     */
	public void setThumbOffset(float offset){
		this.thumbOffset = offset;
	}
	
	/**
     * Set thumb radius, if = - 1, set it automatically
	 * @param radius
	 */
	public void setThumbRadius(int radius){
		this.thumbRadius = radius;
	}

    /**
     * Set thumb shadow
     * @param enable is enable
     */
	public void setThumbShadowEnable(boolean enable){
		if(enable){
			paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
		}else{
			paint.clearShadowLayer();
		}
	}
	
	/**
	 * Set the outer boundary of thumb to facilitate pressing
	 * @param width
	 * @param color
	 */
	public void setThumbStroke(int width, int color){
		strokeEnable = true;
		// The width is shared with the fill pass, where FILL style ignores it.
		paint.setStrokeWidth(width);
		strokeColor = color;
	}
}
