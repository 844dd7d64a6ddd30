/*
 * Draws a smoothed line chart of up to thirty float readings, with dashed reference lines, a
 * legend strip along the top, value labels on the left and day labels along the bottom. setData
 * stores the series and derives the vertical scale, then invalidates. Each draw moves the origin
 * to the bottom-left corner, so every y coordinate is negative upward. prepareDraw rebuilds the
 * layout and labels before the layers are painted: legend, reference lines with label masks, data
 * curve, then axis text on top. The two custom-line setters neither invalidate nor rescale, so
 * they take effect on the next draw and scale with the next setData.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * <p>甲醛浓度统计图自定义View，统计30天峰值仅做统计，支持标准线</p>
 */
public class Ch2oDensityChartView extends View {
    /**
     * Gradient stops for the area under the curve, from the top of the fill down to the baseline;
     * drawShadow passes no positions, so the stops are evenly spaced.
     */
    private static final int[] SHADOWS_COLORS = new int[]{ 0xCCFC3556, 0xB3FFF391, 0x99A0FFAB, 0x992FBEFF, 0x7F28AAE5 };
    private static final int COLOR_EU = 0xFFA0FFAB;
    private static final int COLOR_CN = 0xFFFFF391;
    private static final int COLOR_CUSTOM = 0x66000000;
    private static final int COLOR_AXIS_TEXT = 0x66000000;
    private static final int DASH_ON_EU = 10;
    private static final int DASH_OFF_EU = 2;
    private static final int DASH_ON_CN = 4;
    private static final int DASH_OFF_CN = 3;
    private static final int DASH_ON_CUSTOM = 6;
    private static final int DASH_OFF_CUSTOM = 6;
    private static final int X_UNIT_DAYS = 7;       // x轴单位天数
    public static final int MAX_DATA_SIZE = 30;     // 统计天数
    private static final int Y_AXIS_CNT = 5;        // y轴单位个数
    private static final int COMMENT_LINE_W = 34;
    /**
     * Reference values in data units. Besides placing their dashed lines, the active one (CN or
     * custom) sets the smallest top value the y scale may have.
     */
    private static final float CN_STANDARD = 0.08f;
    private static final float EU_STANDARD = 0.05f;
    private PathEffect mEuEffect;
    private PathEffect mCnEffect;
    private PathEffect mCustomEffect;
    private Paint mPaint;
    private TextPaint mTxtPaint;
    private FontMetricsInt mFontMetrics;
    private int mXStartPadding;
    private int mYStartPadding;
    private int euDashOn;
    private int euDashOff;
    private int cnDashOn;
    private int cnDashOff;
    private int customDashOn;
    private int customDashOff;
    private String[] mShownXAxis;
    private String[] mFullXAxis;
    private String[] mYAxis = new String[Y_AXIS_CNT];
    private float[] mData;
    /**
     * Data value per y grid step. A value v is drawn at y = -v / mYUnitValue * mYUnitH, so a step
     * of 0.016 with 100px steps puts 0.04 at -250.
     */
    private float mYUnitValue = 0.015999999f;
    private int mDataLineRightMargin = 0;
    /**
     * Pixel height of one y grid step, set by prepareDraw from the view height.
     */
    private int mYUnitH;
    /**
     * Height of one text line at 12sp, reserved once for the legend at the top and once for the
     * day labels at the bottom.
     */
    private int mCommentAreaH;
    private String mCusStandard;
    private String mEuStandard;
    private String mCnStandard;
    private int mMainColor;
    private boolean showCustomStandard = false;
    private float mCustomStandard = 0.1f;

    public Ch2oDensityChartView(Context context) {
        this(context, null);
    }

    public Ch2oDensityChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once per instance.
     */
    public Ch2oDensityChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void drawAxis(Canvas canvas) {
    	if (mShownXAxis == null || mYAxis == null) {
			return;
		}
    	mTxtPaint.setColor(COLOR_AXIS_TEXT);
    	
    	mTxtPaint.setTextSize(ScreenUtil.sp2px(getContext(), 12));
    	// Tick spacing spreads the labels over the width minus the right margin; with four labels
    	// and 1032px usable, ticks fall 344px apart.
    	float xUnitW = mShownXAxis.length == 1 ? getWidth() - mDataLineRightMargin : (getWidth() - mDataLineRightMargin * 1.0f) / (mShownXAxis.length - 1);
    	for (int i = 0; i < mShownXAxis.length; ++i) {
    		int width = (int) mTxtPaint.measureText(mShownXAxis[i]);
    		int startX = (int) (mXStartPadding + i * xUnitW);
    		int rightEdge = mDataLineRightMargin/4;
    		// Every label but the first is right-aligned to its tick, and the last one also moves
    		// left by a quarter of the right margin.
    		if (i!=0) {
				startX-=width;
			}
    		if (i==mShownXAxis.length-1) {
				startX-=rightEdge;
			}
    		// A lone label is placed two right margins in from the right edge.
    		if (mShownXAxis.length == 1) {
    			startX = (int) (xUnitW - mDataLineRightMargin);
			}
    		// Baseline is mYStartPadding above the bottom edge, the spot that drawStandardLine
    		// masks.
    		canvas.drawText(mShownXAxis[i], startX , -mYStartPadding, mTxtPaint);
    	}

    	int h = mFontMetrics.bottom - mFontMetrics.top;
    	for (int i = 0; i < mYAxis.length; ++i) {
    		int width = (int) mTxtPaint.measureText(mYAxis[i]);
    		// Box one text line tall centred on grid line i+1. Its baseline is derived from the
    		// font metrics so the text sits vertically centred on that line.
    		Rect rect = new Rect(mXStartPadding, -(mYUnitH * (i + 1) + h / 2), mXStartPadding + width, -(mYUnitH * (i + 1) - h / 2));
    		int baseline = (rect.bottom + rect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
    		// Short tick from the left edge to half the left padding at the grid line's height.
    		canvas.drawLine(0, -(mYUnitH * (i + 1)), mXStartPadding / 2, -(mYUnitH * (i + 1)), mTxtPaint);
    		canvas.drawText(mYAxis[i], mXStartPadding, baseline, mTxtPaint);
    	}
    }
    
    /**
     * Paints a box in the main colour so dashed lines behind a label are hidden. The style goes
     * back to STROKE for later line drawing.
     */
    private void drawBgRect(Canvas canvas, Rect rect) {
        mPaint.setColor(mMainColor);
        mPaint.setStyle(Style.FILL);
        canvas.drawRect(rect, mPaint);
        mPaint.setStyle(Style.STROKE);
    }
    
    // 绘制说明
    private void drawComment(Canvas canvas) {
    	if (mFontMetrics == null) {
    		return;
		}
    	// Each legend entry is a 34dp dash segment, a 6dp gap, then the text, right-aligned with a
    	// margin.
    	int mComment = ScreenUtil.dp2px(getContext(), COMMENT_LINE_W);
    	int mDis2Spot = ScreenUtil.dp2px(getContext(), 6);
		if (showCustomStandard) {
			mTxtPaint.setColor(COLOR_CUSTOM);
			int disRight = ScreenUtil.dp2px(getContext(), 16);
			int w = (int) mTxtPaint.measureText(mCusStandard);
			// Only the vertical bounds of this box matter: they span the top legend strip, and the
			// baseline and dash height are taken from them.
			Rect rect = new Rect(getWidth()-mComment- w - disRight - mDis2Spot, -getHeight(), getWidth(), -(getHeight()-mCommentAreaH));
			int baseline = (rect.bottom + rect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
			canvas.drawText(mCusStandard, getWidth() - w - disRight, baseline, mTxtPaint);

			int startX = getWidth()-mComment- w - disRight - mDis2Spot;
			int endX = getWidth()- w - disRight - mDis2Spot;
			drawStandardDash(canvas, COLOR_CUSTOM, mCustomEffect, startX, rect.exactCenterY(), endX, rect.exactCenterY());
		}else{
			mTxtPaint.setColor(COLOR_CN);
			
			int width = (int) mTxtPaint.measureText(mCnStandard);
			int disRight = ScreenUtil.dp2px(getContext(), 16);
			// Total width of the CN entry (text, right gap, dash and gap). The EU entry is shifted
			// left by this amount so it sits just before the CN entry.
			int Margin =width + disRight + mComment + mDis2Spot;
	    	Rect rect = new Rect(getWidth()-mComment- width - disRight - Margin, -getHeight(), getWidth(), -(getHeight()-mCommentAreaH));
	    	int baseline = (rect.bottom + rect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
	    	canvas.drawText(mCnStandard, getWidth() - width - disRight, baseline, mTxtPaint);
	    	
	    	float startX = getWidth()-mComment- width - disRight - mDis2Spot;
			float endX = getWidth()- width - disRight - mDis2Spot;
			drawStandardDash(canvas, COLOR_CN, mCnEffect, startX, rect.exactCenterY(), endX, rect.exactCenterY());
	    	
	    	mTxtPaint.setColor(COLOR_EU);
	    	int euWidth = (int) mTxtPaint.measureText(mEuStandard);
	    	int euDisRight = ScreenUtil.dp2px(getContext(), 10);
			// The EU entry uses a 10dp right gap instead of 16dp, measured from the left end of
			// the CN entry.
			canvas.drawText(mEuStandard, getWidth() - euWidth - euDisRight - Margin, baseline, mTxtPaint);
			
			startX = getWidth()-mComment- euWidth - euDisRight - mDis2Spot - Margin;
			endX = getWidth()- euWidth - euDisRight - mDis2Spot - Margin;
			drawStandardDash(canvas, COLOR_EU, mEuEffect, startX, rect.exactCenterY(), endX, rect.exactCenterY());
		}
    }
    
    // 绘制折线、阴影
    private void drawDataLine(Canvas canvas) {
        if (mData == null || mData.length == 0) {
            return;
        }
        Path path = new Path();
        Path shadowPath = new Path();
        // With a full 30 readings the curve spans from x=0 to the right margin. For example 1032px
        // over 29 gaps puts points about 35.6px apart.
        float xUnitW = mData.length == 1 ? getWidth() - mDataLineRightMargin : (getWidth() - mDataLineRightMargin * 1.0f) / (mData.length - 1);
        // With 2 to 29 readings the curve is also inset by the left padding, and every point is
        // shifted right by that padding.
        if (mData.length > 1 && mData.length < MAX_DATA_SIZE) {
        	xUnitW = (getWidth()-(mXStartPadding+mDataLineRightMargin) * 1.0f) / (mData.length - 1);
		}
        Point start = null, end = null;
        float startY = 0;
        float strokeWidth = mPaint.getStrokeWidth();
        if (mData.length == 1) {
        	// A single reading gets no curve or fill, only the marker at the right end.
        	start = new Point((int) xUnitW, (int) (-mData[0] / mYUnitValue * mYUnitH));
		}else{
			// Walks from the newest reading back to the oldest, so start is the newest point,
			// where the marker goes, and end is the oldest.
			for (int i = mData.length - 1; i > 0; --i) {
				Point s = new Point((int) (i * xUnitW), (int) (-mData[i] / mYUnitValue * mYUnitH));
				if (mData.length < MAX_DATA_SIZE) {
					s.x+=mXStartPadding;
				}
				if (i == mData.length - 1) {
					path.moveTo(s.x, s.y);
					// startY is still 0 here, so the fill outline begins on the baseline under the
					// newest point and rises to it.
					shadowPath.moveTo(s.x, startY);
					shadowPath.lineTo(s.x, s.y);
					start = s;
				}
				
				Point e = new Point((int) ((i - 1) * xUnitW), (int) (-mData[i - 1] / mYUnitValue * mYUnitH));
				if (mData.length < MAX_DATA_SIZE) {
					e.x+=mXStartPadding;
				}
				// Both control points share the midpoint x and keep the y of their own end. Each
				// segment therefore leaves and enters its points horizontally, giving an S-shaped
				// join.
				int mSmoothness = (s.x + e.x) / 2;
				Point c1 = new Point(), c2 = new Point();
				c1.y = s.y;
				c1.x = mSmoothness;
				c2.y = e.y;
				c2.x = mSmoothness;
				path.cubicTo(c1.x, c1.y, c2.x, c2.y, e.x, e.y);
				shadowPath.cubicTo(c1.x, c1.y, c2.x, c2.y, e.x, e.y);
				
				// Tracks the highest point seen (largest |y|) among all readings except the
				// oldest, used as the top of the fill gradient.
				startY = startY < Math.abs(s.y) ? Math.abs(s.y) : startY;
				if (i == 1) {
					end = e;
					path.lineTo(e.x, e.y);
					shadowPath.lineTo(e.x, e.y);
					// Drops from the oldest point to the baseline and closes, so the fill covers
					// the area under the curve.
					shadowPath.lineTo(e.x, 0);
					shadowPath.close();
				}
			}
			// The fill is drawn before the 6dp white stroke, so the line sits on top of it.
			drawShadow(canvas, shadowPath, start, end, startY);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 6));
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawPath(path, mPaint);
		}
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Style.FILL);
		// Marker on the newest reading: a filled white dot with a translucent ring around it. The
		// stroke width is restored afterwards, but the style stays STROKE.
		canvas.drawCircle(start.x, start.y, ScreenUtil.dp2px(getContext(), 5), mPaint);
		
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(0x66FFFFFF);
		mPaint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 4));
		canvas.drawCircle(start.x, start.y, ScreenUtil.dp2px(getContext(), 10), mPaint);
		mPaint.setStrokeWidth(strokeWidth);
    }
    
    // 绘制渐变阴影
    private void drawShadow(Canvas canvas, Path shadowPath, Point start, Point end, float shaderStart) {
    	int s = Math.abs(start.x);
    	int e = Math.abs(end.x);
    	// The gradient is vertical, so this x only anchors it. It runs from the tracked peak
    	// height down to the baseline, and MIRROR reflects the colours for any part of the fill
    	// above that peak.
    	float x = (s+e)/2;
    	LinearGradient shader = new LinearGradient(x, -shaderStart, x, 0, SHADOWS_COLORS, null, Shader.TileMode.MIRROR);
    	mPaint.setShader(shader);
    	mPaint.setStyle(Style.FILL);
    	
		canvas.drawPath(shadowPath, mPaint);
		// The shader is cleared so later fills with the shared paint draw in a plain colour.
		mPaint.setShader(null);
	}
    
    // 绘制标准虚线
    private void drawStandardDash(Canvas canvas, int color, PathEffect effect, float startX, float startY, float stopX, float stopY) {
    	mPaint.setStyle(Style.STROKE);
    	Path path = new Path();
    	mPaint.setColor(color);
    	
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);
		mPaint.setPathEffect(effect);
		canvas.drawPath(path, mPaint);
		mPaint.setPathEffect(null);
	}
    
    // 绘制标准线+虚线覆盖
    private void drawStandardLine(Canvas canvas) {
		if (showCustomStandard) {
			// Reference lines span the full width at the height their value maps to on the current
			// y scale.
			float customLineY = (-mCustomStandard / mYUnitValue * mYUnitH);
			drawStandardDash(canvas, COLOR_CUSTOM, mCustomEffect, 0, customLineY, getWidth(), customLineY);
		}else{
			float euLineY = (-EU_STANDARD / mYUnitValue * mYUnitH);
			drawStandardDash(canvas, COLOR_EU, mEuEffect, 0, euLineY, getWidth(), euLineY);
			float cnLineY = (-CN_STANDARD / mYUnitValue * mYUnitH);
			drawStandardDash(canvas, COLOR_CN, mCnEffect, 0, cnLineY, getWidth(), cnLineY);
		}
    	
    	if (mFontMetrics == null || mYAxis == null || mYAxis.length == 0) {
    		return;
		}
    	int h = mFontMetrics.bottom - mFontMetrics.top;
    	// After the lines are drawn, each y label box is filled with the main colour so the dashes
    	// don't run through the text drawn later by drawAxis.
    	for (int i = 0; i < mYAxis.length; ++i) {
    		int width = (int) mTxtPaint.measureText(mYAxis[i]);
    		Rect rect = new Rect(mXStartPadding, -(mYUnitH * (i + 1) + h / 2), mXStartPadding + width, -(mYUnitH * (i + 1) - h / 2));
    		drawBgRect(canvas, rect);
    	}
    	// Repeats drawAxis's x label placement exactly, so the masks line up; a change to one must
    	// be made to both. mShownXAxis is set by prepareDraw, which draw calls first.
    	float xUnitW = mShownXAxis.length == 1 ? getWidth() - mDataLineRightMargin : (getWidth() - mDataLineRightMargin * 1.0f) / (mShownXAxis.length - 1);
    	for (int i = 0; i < mShownXAxis.length; ++i) {
    		int width = (int) mTxtPaint.measureText(mShownXAxis[i]);
    		int startX = (int) (mXStartPadding + i * xUnitW);
    		int rightEdge = mDataLineRightMargin/4;
    		if (i!=0) {
    			startX-=width;
    		}
    		if (i==mShownXAxis.length-1) {
    			startX-=rightEdge;
    		}
    		if (mShownXAxis.length == 1) {
    			startX = (int) (xUnitW - mDataLineRightMargin);
    		}
    		// Mask is one text line tall, centred on the labels' baseline height.
    		Rect rect = new Rect(startX, -mYStartPadding - h / 2, startX + width, -mYStartPadding + h / 2);
    		drawBgRect(canvas, rect);
    	}
    	
    }
    
    private void init(Context context) {
    	mMainColor = getResources().getColor(R.color.main_color);
    	mCnStandard = getResources().getString(R.string.hcho_chart_cn_desc);
    	mEuStandard = getResources().getString(R.string.hcho_chart_eu_desc);
    	mCusStandard = getResources().getString(R.string.hcho_standard_custom);
        mXStartPadding = ScreenUtil.dp2px(getContext(), 16);
    	mYStartPadding = ScreenUtil.dp2px(getContext(), 10);
    	euDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_EU);
    	euDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_EU);
    	cnDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_CN);
    	cnDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_CN);
    	customDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_CUSTOM);
    	customDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_CUSTOM);
    	mDataLineRightMargin = ScreenUtil.dp2px(getContext(), 16);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);
        // Each dash pattern is on, off, on, off in pixels converted from dp, started at phase 1.
        mCnEffect = new DashPathEffect(new float[]{cnDashOn, cnDashOff, cnDashOn, cnDashOff} , 1);
        mEuEffect = new DashPathEffect(new float[]{euDashOn, euDashOff, euDashOn, euDashOff} , 1);
        mCustomEffect = new DashPathEffect(new float[]{customDashOn, customDashOff, customDashOn, customDashOff} , 1);
    }

    private void prepareDraw() {
    	mTxtPaint.setTextSize(ScreenUtil.sp2px(getContext(), 12));
    	mFontMetrics = mTxtPaint.getFontMetricsInt();
    	mCommentAreaH = mFontMetrics.bottom - mFontMetrics.top;
        // For example a 600px view with 40px text lines gets (600 - 80) / 5 = 104px per step.
        mYUnitH = (getHeight() - mCommentAreaH * 2 ) / Y_AXIS_CNT;
        
        // Default labels are built only while none are set. The last entry is the "today" string
        // and each earlier one is the day of the month one day further back.
        if (mFullXAxis == null || mFullXAxis.length == 0) {
        	Calendar calendar = Calendar.getInstance();
        	mFullXAxis = new String[MAX_DATA_SIZE];
        	mFullXAxis[MAX_DATA_SIZE-1] = getResources().getString(R.string.v3_electric_today);
        	for (int i = MAX_DATA_SIZE-2; i >= 0; --i) {
        		calendar.add(Calendar.DAY_OF_MONTH, -1);
				mFullXAxis[i] = calendar.get(Calendar.DAY_OF_MONTH)+"";
			}
		}
        String[] shown = null;
        
        int size = MAX_DATA_SIZE;
        // Without data the y scale comes from the active reference value alone: 0.08 gives a step
        // of 0.016 and labels 0.016 through 0.08. With data, the scale set by prepareYAxis is
        // kept.
        if (mData == null || mData.length == 0) {
            float max = 0;
        	if (showCustomStandard) {
				if (max < mCustomStandard) {
					max = mCustomStandard;
				}
			}else{
				if (max < CN_STANDARD) {
					max = CN_STANDARD;
				}
			}
			mYUnitValue = max / Y_AXIS_CNT;
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.CHINA);
	        formatter.setMaximumFractionDigits(3); //保留3位小数
			for (int i = 0; i < Y_AXIS_CNT; ++i) {
				mYAxis[i] = formatter.format(mYUnitValue * (i + 1));
			}
		}else{
			size = mData.length;
		}
        // 少于7个，显示全部baseline
        if (size < X_UNIT_DAYS) {
            shown = mFullXAxis;
        }else if ((size == MAX_DATA_SIZE || size % X_UNIT_DAYS == 0)) {
        	shown = new String[size / X_UNIT_DAYS + 1];
        	shown[shown.length - 1] = mFullXAxis[mFullXAxis.length - 1];
        	for (int i = shown.length - 2; i >= 0; --i) {
        		shown[i] = mFullXAxis[i * X_UNIT_DAYS];
			}
        }else{
            // Any other count shows only the first and last labels.
            shown = new String[] {mFullXAxis[0], mFullXAxis[mFullXAxis.length - 1]};
        }
        setXAxisDesc(shown);
    }
    
    /**
     * Y轴等分5个均匀数值，计算每份的值及y轴描述
     */
    private void prepareYAxis() {
    	// The top of the scale is the largest reading, raised to the active reference value if it
    	// is smaller, so that line always stays on the chart. A peak of 0.12 gives a step of
    	// 0.024; all readings below 0.08 give 0.016.
    	float max = 0;
        int i = 0;
        for (i = 0; i < mData.length; ++i) {
            if (max < mData[i]) {
                max = mData[i];
            }
        }
        if (showCustomStandard) {
			if (max < mCustomStandard) {
				max = mCustomStandard;
			}
		}else{
			if (max < CN_STANDARD) {
				max = CN_STANDARD;
			}
		}
		mYUnitValue = max / Y_AXIS_CNT;
		NumberFormat formatter = NumberFormat.getNumberInstance(Locale.CHINA);
        formatter.setMaximumFractionDigits(3); //保留3位小数
		for (i = 0; i < Y_AXIS_CNT; ++i) {
			mYAxis[i] = formatter.format(mYUnitValue * (i + 1));
		}
    }


    private void setXAxisDesc(String[] desc) {
        mShownXAxis = desc;
    }

    @Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.save();
		canvas.translate(0, getHeight());
		
		// Layout, labels and scale are recomputed on every draw, so size changes are picked up
		// before any layer is painted.
		prepareDraw();
		drawComment(canvas);
		drawStandardLine(canvas);
        drawDataLine(canvas);
        drawAxis(canvas);
        
        canvas.restore();
	}

	/**
     * 设置数据，y轴描述5个
     * @param data 浓度数据
     */
    public void setData(float[] data) {
    	// Null or empty input is ignored and the previous series stays. Otherwise the array itself
    	// is kept, so later changes to it show on the next draw.
    	if (data == null || data.length == 0) {
			return;
		}
    	mData = data;
    	prepareYAxis();
    	invalidate();
    }
    
    /**
     * 设置是否显示自定义标准线
     */
    public void setCustomLineVisible(boolean visible) {
    	showCustomStandard = visible;
    }
    
    /**
     * 设置自定义标准线数值
     */
    public void setCustomStandard(float value) {
    	mCustomStandard = value;
    }

    /**
     * 设定完整x轴描述，默认30天以今天为结束点
     * @param desc
     */
	public void setFullXAxisDesc(String[] desc) {
		// Labels are picked by index (0, 7, 14… and the last, or first and last), so the array
		// should line up with the 30 default days. Null or empty brings back the default labels on
		// the next draw.
		mFullXAxis = desc;
	}
	
}
