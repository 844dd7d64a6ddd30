/*
 * Draws a round control pad of concentric rings, a pressed highlight and five icons: four around
 * the ring and one in the middle. It also maps touches to button ids. init reads sizes and colors
 * from styled attributes, then builds the sector paths, divider points and icon points once.
 * onDraw and findPressedItem both use those arrays in a frame centered on the view, so touch
 * points are shifted by half the measured size before hit testing. onMeasure stores the size that
 * drawing and hit testing depend on. A touch that lands on a button goes to the touch listener,
 * and a release on a button goes to the click listener.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.camera2.R;
import com.galmevo.wukit.tools.Log;

/**
 * Button ids are indices into mButtonPaths. Ids 0 to mButtonCount-1 are ring sectors, clockwise
 * from the top, and id mButtonCount is the center circle. With the default 4 that is 0 up, 1
 * right, 2 down, 3 left and 4 center, the same order as the icons.
 */
public class CirclePetalBtnView extends View {

	/**
	 * Returned by findPressedItem when the point lies in no path, and held in itemId while nothing
	 * is pressed.
	 */
	public static final int BUTTON_ID_INVALID = -1;
	
	private static final int DF_CENTER_RING_INNER_COLOR = 0xFF28AAE5;
	private static final int DF_CENTER_RING_OUTER_COLOR = 0xFF00C6FF;
	private static final int DF_CENTER_RING_SHADOW_COLOR = 0x19000000;
	private static final int DF_RING_INNER_COLOR = 0xFF5353FF;
	private static final int DF_RING_OUTER_COLOR = 0xFF00C6FF;
	private static final int DF_RING_SHADOW_COLOR = 0x19000000;
	private static final int DF_BIAS_LINE_COLOR = 0x19000000;
	private static final int DF_PRESSED_COLOR = 0x33000000;
	private static final int DF_IMG_BTN_COLOR = 0x66000000;
	private static final int DF_IMG_CENTER_BTN_COLOR_RED = Color.RED;
	
	/**
	 * Default sizes in dp; init converts them to pixels with dp2px when the layout sets no
	 * attribute.
	 */
	private static final float DF_CENTER_RING_INNER_RADIUS = 50;
	private static final float DF_CENTER_RING_OUTER_RADIUS = 52;
	private static final float DF_CENTER_RING_SHADOW_RADIUS = 54;
	private static final float DF_RING_INNER_RADIUS = 132;
	private static final float DF_RING_OUTER_RADIUS = 134;
	private static final float DF_RING_SHADOW_RADIUS = 136;
	private static final float DF_BIAS_LINE_INNER_DISTANCE = 40;
	private static final float DF_BIAS_LINE_LENGTH = 60;
	private static final float DF_BIAS_LINE_WIDTH = (float) 1.5;
	
	// 中心按钮默认的颜色
	private static final int[] CENTER_BTN_COLORS_DFUALT = new int[]{
		DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR,  DF_IMG_BTN_COLOR};
	// 中心按钮默认变红的颜色
	private static final int[] CENTER_BTN_COLORS_CENTER_RED = new int[]{
		DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR, DF_IMG_BTN_COLOR,  DF_IMG_CENTER_BTN_COLOR_RED};
	// 中心按钮默认变红的图片
	private static final int[] CENTER_BTN_IMGS_CENTER_RED = new int[]{
		R.drawable.camr2_up, R.drawable.camr2_right, R.drawable.camr2_down, R.drawable.camr2_left,  R.drawable.camr2_pause};
	
	/**
	 * 360 is divided by this in integer arithmetic, so zero throws ArithmeticException. A count
	 * that does not divide 360 leaves sectors short, e.g. 7 gives 51-degree steps covering 357
	 * degrees.
	 */
	private int mButtonCount = 4;		// 按钮格数
	
	private int mViewWidth;
	private int mViewHeight;
	
	private float mCenterRingInnerRadius;
	private float mCenterRingOuterRadius;
	private float mCenterRingShadowRadius;
	private float mRingInnerRadius;
	private float mRingOuterRadius;
	private float mRingShadowRadius;
	private float mBiasLineInnerDistance;
	private float mBiasLineLength;
	private float mBiasLineWidth;
	private int mCenterRingInnerColor;
	private int mCenterRingOuterColor;
	private int mCenterRingShadowColor;
	private int mRingInnerColor;
	private int mRingOuterColor;
	private int mRingShadowColor;
	private int mBiasLineColor;
	private int mPressedColor;
	private Paint mPaint;
	/**
	 * One path per ring sector, plus the center circle at the last index, all in view-centered
	 * coordinates.
	 */
	private Path[] mButtonPaths;
	/**
	 * Start and end point of each divider line, one pair per sector.
	 */
	private Point[][] mBiasLinePoint;
	/**
	 * Icon centers, indexed like mItemImgs.
	 */
	private Point[] mItemImgCoordinates;//图片显示坐标
	/**
	 * Id of the button currently drawn as pressed, or BUTTON_ID_INVALID.
	 */
	private int itemId = BUTTON_ID_INVALID;
	private boolean mIsShowBackground = true;

	/**
	 * Icons shown when not recording, in button-id order with the center icon last; both icon
	 * drawing methods treat the last index of this array as the center.
	 */
	private int[] mItemImgs = { R.drawable.camr2_up, R.drawable.camr2_right, R.drawable.camr2_down,
			R.drawable.camr2_left, R.drawable.camr2_video_no_space };
	private boolean mIsLocalRecord = false;	// 是否正在录像, 中心图标变红
	
	private OnBtnClickListener mOnBtnClickListener;
	private OnBtnTouchListener mOnBtnTouchListener;

	public CirclePetalBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CirclePetalBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

	public CirclePetalBtnView(Context context) {
        super(context);
        init(context, null);
    }

	/**
	 * 将dp转成px
	 * @param pixDensity
	 * @param dp
	 * @return
	 */
    private int dp2px(float pixDensity, float dp) {
		// Rounds to whole pixels; e.g. 1.5 dp gives 3 px at density 2.0 and 2 px at density 1.0.
		return Math.round(dp * pixDensity);
	}
    
    /**
     * mPaint is shared, so the color and stroke width set here stay on it for later draws.
     */
    private void drawBiasLine(Canvas canvas) {
    	canvas.save();
    	
    	mPaint.setColor(mBiasLineColor);
    	mPaint.setStrokeWidth(mBiasLineWidth);
    	
    	for (Point[] points : mBiasLinePoint) {
    		canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, mPaint);
		}
    	
    	canvas.restore();
    }
    
	/**
	 * 绘制按钮上的图片
	 * 
	 * @param canvas
	 * @param colorsRes
	 *            4个方向的颜色和中间按钮的颜色, 共 5 个颜色
	 */
	public void drawBtnImgColors(Canvas canvas, int[] imgsRes, int[] colorsRes) {
		canvas.save();

		// 颜色数量与图片数量不符时不绘制
		if (colorsRes == null || colorsRes.length != imgsRes.length)
			return;

		// 四个方向按钮上图标的尺寸
		int w = (int) (mCenterRingInnerRadius * 0.8);
		// 枚举各按钮
		for (int i = 0; i < imgsRes.length; i++) {
			// Each image is decoded from resources, its exact black pixels are recolored to the
			// color at the same index, and it is then scaled by height.
			Log.Activity.e("---p x:" + mItemImgCoordinates[i].x + ", y:" + mItemImgCoordinates[i].y);
			// 替换颜色
			Bitmap btempbmp = BitmapFactory.decodeResource(getResources(), imgsRes[i]);
			Bitmap bmp = replaceBitmapColor(btempbmp, Color.BLACK, colorsRes[i]);

			// The center test uses the length of mItemImgs, not imgsRes; the arrays onDraw passes
			// are both five long.
			if(i == mItemImgs.length - 1){
				// 放大中心按钮图标的尺寸
				bmp = zoomImageByHeight(bmp, 1.4f * w);
				// The center icon is 1.4 times the side height, so its corner is offset by 0.7 w
				// instead of w/2. The offset assumes a square icon.
				canvas.drawBitmap(bmp, mItemImgCoordinates[i].x - w * 0.7f, mItemImgCoordinates[i].y - w * 0.7f, mPaint);
			}else{
				// 计算贴图左上角的坐标点
				bmp = zoomImageByHeight(bmp, w);
				// With the default 50 dp inner radius at density 2, w = (int)(100 * 0.8) = 80. A
				// side icon is then 80 px high, with its corner 40 px up and left of its center
				// point.
				canvas.drawBitmap(bmp, mItemImgCoordinates[i].x -  w / 2, mItemImgCoordinates[i].y - w / 2, mPaint);
			}
		}

		canvas.restore();
	}

    
	/**
	 * 绘制按钮上的图片
	 * @param canvas
	 * @param color 画笔颜色
	 */
    private void drawBtnImg(Canvas canvas, int color){
    	canvas.save();
    	
    	// drawBitmap uses this paint only for its alpha and filtering; the icon color comes from
    	// DF_IMG_BTN_COLOR below.
    	mPaint.setColor(color);

		// 四个方向按钮上图标的尺寸
		int w = (int) (mCenterRingInnerRadius * 0.8);
		// Only five icon points exist, so this loop relies on mItemImgs having at most five
		// entries.
		for (int i = 0; i < mItemImgs.length; i++) {
			Log.Activity.e("---p x:" + mItemImgCoordinates[i].x + ", y:" + mItemImgCoordinates[i].y);
			Bitmap btempbmp = BitmapFactory.decodeResource(getResources(), mItemImgs[i]);
			btempbmp = replaceBitmapColor(btempbmp, Color.BLACK, DF_IMG_BTN_COLOR);

			if(i == mItemImgs.length - 1){
				// 放大中心按钮图标的尺寸
				btempbmp = zoomImageByHeight(btempbmp, 1.4f * w);
				canvas.drawBitmap(btempbmp, mItemImgCoordinates[i].x - w * 0.7f, mItemImgCoordinates[i].y - w * 0.7f, mPaint);
			}else{
				btempbmp = zoomImageByHeight(btempbmp, w);
				canvas.drawBitmap(btempbmp, mItemImgCoordinates[i].x -  w / 2, mItemImgCoordinates[i].y - w / 2, mPaint);
			}
		}

    	canvas.restore();
    }
    
    // 底部按钮按下时的背景
    private void drawBtnPress(Canvas canvas, int id) {
    	canvas.save();
    	
    	mPaint.setColor(mPressedColor);
		// id indexes mButtonPaths directly, so it must be in 0..mButtonCount. The translucent
		// pressed color is laid over the rings already drawn.
		canvas.drawPath(mButtonPaths[id], mPaint);

    	canvas.restore();
    }
    
    // 将底部按钮的以及中间按钮的颜色尽量美观都画出来
    private void drawCircleRingBg(Canvas canvas) {
    	// Filled circles are drawn from largest to smallest, each covering the middle of the one
    	// before. Only a band of each color stays visible; with the defaults the ring shadow shows
    	// between 134 and 136 dp. Swapping the order would hide the smaller circles.
    	canvas.save();
    	
    	// 最大的一圈
    	mPaint.setColor(mRingShadowColor);
    	canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
    	
    	// 最大的一圈遮住上面一圈剩下的阴影部分
    	mPaint.setColor(mRingOuterColor);
    	canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
    	
    	// 把上一圈中间的部分颜色换成里面一圈的颜色
    	mPaint.setColor(mRingInnerColor);
    	canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);
    	
    	// 其他都点同理
    	mPaint.setColor(mCenterRingShadowColor);
    	canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
    	
    	mPaint.setColor(mCenterRingOuterColor);
    	canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
    	
    	mPaint.setColor(mCenterRingInnerColor);
    	canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
    	
    	canvas.restore();
    }
    
    private void init(Context context, AttributeSet attrs) {
    	// getDimension returns pixels whether the value comes from the layout or from the
    	// converted dp default.
    	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePetalBtnView);
		float pixDensity = getResources().getDisplayMetrics().density;
		
		mCenterRingInnerRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_inner_radius, dp2px(pixDensity, DF_CENTER_RING_INNER_RADIUS));
		mCenterRingOuterRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_outer_radius, dp2px(pixDensity, DF_CENTER_RING_OUTER_RADIUS));
		mCenterRingShadowRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_shadow_radius, dp2px(pixDensity, DF_CENTER_RING_SHADOW_RADIUS));
		mRingInnerRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_inner_radius, dp2px(pixDensity, DF_RING_INNER_RADIUS));
		mRingOuterRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_outer_radius, dp2px(pixDensity, DF_RING_OUTER_RADIUS));
		mRingShadowRadius = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_shadow_radius, dp2px(pixDensity, DF_RING_SHADOW_RADIUS));
		mBiasLineInnerDistance = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_inner_distance, dp2px(pixDensity, DF_BIAS_LINE_INNER_DISTANCE));
		mBiasLineLength = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_length, dp2px(pixDensity, DF_BIAS_LINE_LENGTH));
		mBiasLineWidth = ta.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_width, dp2px(pixDensity, DF_BIAS_LINE_WIDTH));
		
		mCenterRingInnerColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_inner_color, DF_CENTER_RING_INNER_COLOR);
		mCenterRingOuterColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_outer_color, DF_CENTER_RING_OUTER_COLOR);
		mCenterRingShadowColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_shadow_color, DF_CENTER_RING_SHADOW_COLOR);
		mRingInnerColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_inner_color, DF_RING_INNER_COLOR);
		mRingOuterColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_outer_color, DF_RING_OUTER_COLOR);
		mRingShadowColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_shadow_color, DF_RING_SHADOW_COLOR);
		mBiasLineColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_bias_line_color, DF_BIAS_LINE_COLOR);
		mPressedColor = ta.getColor(R.styleable.CirclePetalBtnView_cfbv_pressed_color, DF_PRESSED_COLOR);
		
		// The TypedArray must be recycled once all values are read.
		ta.recycle();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		// 初始化按钮的圆弧
		initButtonPath();
		// 初始化切割圆圈的直线
		initBiasLinePoint();
		// 四个方向图片的显示点坐标
		getItemImgCoordinates();
    }

    /**
     * Side icons sit halfway between the center ring's outer edge and the ring shadow edge. With
     * defaults at density 2 that is 104/2 + 272/2 = 188 px from the center, up, right, down and
     * left for indices 0 to 3. Index 4 is the center.
     */
    private void getItemImgCoordinates(){
		int distance = (int)(mRingShadowRadius/2+mCenterRingOuterRadius/2);
    	Point p0 = new Point(0,-distance);
    	Point p1 = new Point(distance, 0);
    	Point p2 = new Point(0, distance);
    	Point p3 = new Point(-distance, 0);
    	Point p4 = new Point(0, 0);//中心图标
    	mItemImgCoordinates =  new Point[] {p0,p1,p2,p3,p4};
    }
	
	private void initBiasLinePoint() {
		// With 4 buttons the first divider is at -90 - 45 = -135 degrees, up-left since y grows
		// downward. Each next divider is 90 degrees further clockwise, so the lines fall on sector
		// borders.
		int angle = -90 - (360 / mButtonCount) / 2;	// 起始角度, 从正上方开始顺时针选择
		int rotateAngle = 360 / mButtonCount;		// 自增角度
		
		mBiasLinePoint = new Point[mButtonCount][2];
		
		for (int i = 0; i < mBiasLinePoint.length; i++) {
			// new2个point, 一个表示起始座标, 一个表示终点座标
			mBiasLinePoint[i] = new Point[2];
			
			// 计算当前角度的正弦和余弦
			double radian = Math.toRadians(angle);
			float fSin = (float) Math.sin(radian);
			float fCos = (float) Math.cos(radian);
			
			// 起点座标
			mBiasLinePoint[i][0] = new Point();
			// Polar to cartesian at radius mBiasLineInnerDistance, and below at that radius plus
			// mBiasLineLength, truncated to ints.
			mBiasLinePoint[i][0].x = (int) ( mBiasLineInnerDistance * fCos);
			mBiasLinePoint[i][0].y = (int) ( mBiasLineInnerDistance * fSin);
			
			// 终点座标
			mBiasLinePoint[i][1] = new Point();
			mBiasLinePoint[i][1].x = (int) ((mBiasLineInnerDistance + mBiasLineLength) * fCos);
			mBiasLinePoint[i][1].y = (int) ((mBiasLineInnerDistance + mBiasLineLength) * fSin);
			
			angle += rotateAngle;
		}
	}
	
	/**
	 * Each sector is a wedge of a band. Its outline runs along the center shadow circle from
	 * startAngle to endAngle, then back along the ring's inner circle from endAngle to startAngle.
	 */
	private void initButtonPath() {
		mButtonPaths = new Path[mButtonCount + 1];	// 最后一项表示中心圆
		
		// 计算内外圆2半径计算内外圆的外接方形
		RectF rectOutter = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius, mCenterRingShadowRadius, mCenterRingShadowRadius);
		RectF rectInner = new RectF(-mRingInnerRadius, -mRingInnerRadius, mRingInnerRadius, mRingInnerRadius);

		// With 4 buttons the start is -135, the half width 45 and the end -45. Sector 0 covers
		// -135..-45, the top quarter, and sector 1 covers -45..45 on the right.
		int startAngle = -90 - (360 / mButtonCount) / 2;	// 起始角度, 从正上方开始顺时针选择
		int sweepAngle = 360 / mButtonCount / 2;			// 每格角度的一半
		int rotateAngle = 360 / mButtonCount;				// 自增角度
		int endAngle = sweepAngle - 90;					// 终止角度
		
		for (int i = 0; i < mButtonCount; i++) {
			// 画圆弧  arcTo没提供顺逆时针标志位? 通过控制圆弧起始角度自减控制
			mButtonPaths[i] = new Path();
			
			mButtonPaths[i].arcTo(rectOutter, startAngle, (endAngle - startAngle), false);
			// With forceMoveTo false, this arc joins the end of the first arc with a straight
			// line, and the negative sweep walks back so the outline closes.
			mButtonPaths[i].arcTo(rectInner, endAngle, (startAngle - endAngle), false);
			
			startAngle += rotateAngle;
			endAngle += rotateAngle;
		}
		
		mButtonPaths[mButtonCount] = new Path();
		// The center button is the disc inside the center ring's inner radius. The thin band out
		// to the center shadow radius belongs to no button.
		mButtonPaths[mButtonCount].addCircle(0, 0, mCenterRingInnerRadius, Path.Direction.CCW);
	}
	
	/**
	 * x and y are view coordinates and are shifted into the centered frame the paths use. Paths
	 * are tested in index order and the first hit wins; a point outside every path gives
	 * BUTTON_ID_INVALID.
	 */
	private int findPressedItem(int x, int y){
		// 画一个新Region, 然后判断touch是否在region中, 定位按下了那个button
		Region region = new Region();

		for (int i = 0; i < mButtonPaths.length; i++) {
			// 先计算path的区域
			RectF rectF = new RectF();
			mButtonPaths[i].computeBounds(rectF, true);
			// 设置路径Region
			region.setPath(mButtonPaths[i], new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
			// 区域判断
			if (region.contains(x - mViewWidth / 2, y - mViewHeight / 2)) {
				return i;
			}
		}

		return BUTTON_ID_INVALID;
	}
	
	/**
	 * Only exact ARGB matches are replaced, so anti-aliased edge pixels keep their color. The
	 * returned bitmap is a mutable copy and the input is left as it is.
	 */
	public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor) {
		Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// 获取bitmap的宽和高
		int mBitmapWidth = mBitmap.getWidth();
		int mBitmapHeight = mBitmap.getHeight();
		// 循环遍历
		for (int i = 0; i < mBitmapHeight; i++) {
			for (int j = 0; j < mBitmapWidth; j++) {
				//对比需要更换的color;
				if (mBitmap.getPixel(j, i) == oldColor) {
					mBitmap.setPixel(j, i, newColor);
				}
			}
		}
		return mBitmap;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
    	// All helpers draw around (0,0), so the origin moves to the view center first; the save
    	// and restore undo that.
    	canvas.translate(mViewWidth / 2, mViewHeight / 2);
    	
    	
    	// With the background hidden, the pressed highlight is hidden too and only the icons are
    	// drawn.
    	if (mIsShowBackground) {
    		// 先绘制圆圈的同心圆, 及其阴影
    		drawCircleRingBg(canvas);
    		// 绘制按下的button
            if (BUTTON_ID_INVALID != itemId) {
            	drawBtnPress(canvas, itemId);
    		}
    	}
    	// 绘制圆环中心的4个划分方向的图片
    	if (mIsLocalRecord) {
    		drawBtnImgColors(canvas, CENTER_BTN_IMGS_CENTER_RED, CENTER_BTN_COLORS_CENTER_RED);
    	} else {
        	drawBtnImg(canvas, Color.BLACK);
    	}
    	

    	canvas.restore();
    }

    public Bitmap zoomImageByHeight(Bitmap bgimage, double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // Both axes use the same factor, keeping the aspect ratio; e.g. a 48x48 icon scaled to 80
        // uses about 1.667 and becomes 80x80.
        float scaleHeight = ((float) newHeight) / height;
        matrix.setScale(scaleHeight, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);

        return bitmap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);    //获取宽的模式
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);    //获取宽的尺寸
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);//获取高的模式
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);//获取高的尺寸

        // The stored width and height are what onDraw and findPressedItem use to find the center.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSpecSize;
        }else {
        	// An AT_MOST spec (wrap_content) takes the available size. With an UNSPECIFIED spec the
        	// size from the last layout is reused; before the first layout getWidth() is 0.
        	mViewWidth = widthSpecMode == MeasureSpec.AT_MOST ? widthSpecSize : getWidth();
		}
        if (heightSpecMode == MeasureSpec.EXACTLY) {
        	mViewHeight = heightSpecSize;
        }else {
        	mViewHeight = heightSpecMode == MeasureSpec.AT_MOST ? heightSpecSize : getHeight();
		}
		
		setMeasuredDimension(mViewWidth, mViewHeight);
    }

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event looks up the button under the finger, passes it to the touch listener if
		// there is one, then clears it. ACTION_DOWN looks it up again so the highlight stays
		// drawn. ACTION_UP reports a click for the button under the release point and clears it.
		// For example, a down on sector 0 leaves itemId 0, returns true and keeps the gesture
		// coming here.
		final int actionMasked = event.getActionMasked();
    	int x = (int) event.getX();
    	int y = (int) event.getY();
    	
		itemId = findPressedItem(x, y);
    	if (BUTTON_ID_INVALID != itemId) {
    		if (null != mOnBtnTouchListener) {
    			mOnBtnTouchListener.onTouch(event, itemId);    			
			}
    		itemId = BUTTON_ID_INVALID;
		}
    	invalidate();
    	
		switch (actionMasked) {
		
		case MotionEvent.ACTION_DOWN:
			// 绘制touch下选中的button
			itemId = findPressedItem(x, y);
			
	    	if (BUTTON_ID_INVALID != itemId) {
	    		invalidate();
			}
			break;
		
		case MotionEvent.ACTION_UP:
			itemId = findPressedItem(x, y);
	    	if (BUTTON_ID_INVALID != itemId) {
	    		if (null != mOnBtnClickListener) {
	    			mOnBtnClickListener.onClick(itemId);    			
				}
	    		itemId = BUTTON_ID_INVALID;
			}
	    	invalidate();
			break;

		default:
			break;
		}
		// True while a button is held after ACTION_DOWN; otherwise the base View decides. For a
		// non-clickable view, a down outside the buttons then returns false and ends the gesture.
		return (BUTTON_ID_INVALID != itemId || super.onTouchEvent(event));	// 如果itemId有效, 则就是该监听器处理
	}

	public void setOnBtnClickListener(OnBtnClickListener l) {
		mOnBtnClickListener = l;
	}
	public void setOnBtnTouchListener(OnBtnTouchListener l) {
		mOnBtnTouchListener = l;
	}
	
	/**
	 * btnId runs from 0 to mButtonCount, the last being the center.
	 */
	public interface OnBtnClickListener{
		void onClick(int btnId);
	}
	public interface OnBtnTouchListener{
		void onTouch(MotionEvent event, int btnId);
	}

	/**
	 * The flag only decides whether onDraw paints the rings and the pressed highlight; paths and
	 * divider points are rebuilt from the current radii and count.
	 */
	public void setCircleBackgroundShow(boolean isShowBackground) {
		mIsShowBackground = isShowBackground;

		// 重新初始化按钮的圆弧区域
		initButtonPath();
		// 重新初始化切割圆圈的直线座标
		initBiasLinePoint();
	}

	/**
	 * 设置按钮个数
	 * @param buttonCount
	 */
	public void setButtonCount(int buttonCount) {
		// Rebuilds the sector paths and divider points for the new count; the icon points and icon
		// arrays stay at five entries.
		mButtonCount = buttonCount;
		
		// 重新初始化按钮的圆弧区域
		initButtonPath();
		// 重新初始化切割圆圈的直线座标
		initBiasLinePoint();

	}
	
	/**
	 * 设置中间圆环的尺寸
	 * @param centerRingInnerRadius
	 * @param centerRingOuterRadius
	 * @param centerRingShadowRadius
	 */
	public void setCenterRingRadius(float centerRingInnerRadius, float centerRingOuterRadius, float centerRingShadowRadius) {
		// Only the radii are stored here; paths and points built from them keep their earlier
		// values until they are rebuilt, e.g. through setButtonCount.
		mCenterRingInnerRadius = centerRingInnerRadius;
		mCenterRingOuterRadius = centerRingOuterRadius;
		mCenterRingShadowRadius = centerRingShadowRadius;

	}
	
	/**
	 * 设置按钮圆环的尺寸
	 * @param ringInnerRadius
	 * @param ringOuterRadius
	 * @param ringShadowRadius
	 */
	public void setRingRadius(float ringInnerRadius, float ringOuterRadius, float ringShadowRadius) {
		mRingInnerRadius = ringInnerRadius;
		mRingOuterRadius = ringOuterRadius;
		mRingShadowRadius = ringShadowRadius;
	}
	
	/**
	 * 设置是否正在录像, 会影响按钮图片和颜色
	 * @param isLocalRecord
	 */
	public void setIsLocalRecord(boolean isLocalRecord) {
		// onDraw switches between the two icon sets on its next pass.
		mIsLocalRecord = isLocalRecord;
	}
}
