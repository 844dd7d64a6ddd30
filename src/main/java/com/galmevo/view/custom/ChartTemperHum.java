/*
 * Draws a two-curve chart on a custom Android view: curve 0 as straight segments with dot markers,
 * and every other curve as smoothed segments filled down to the view bottom with a vertical
 * gradient, over a bottom axis with labels and left and right scale labels. Callers first call
 * setCurveCount to size the curve array, then setData for each curve. Each onDraw recomputes every
 * layout size from the view's current width and height, then draws the curves, the bottom axis and
 * the side labels in that order. Values at or above 127 mark gaps that are not plotted.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/***
 * 湿温图
 */
public class ChartTemperHum extends View {

	/**
	 * Indices into staticData and curveColor; curve 0 gets lines and dots, and any other index
	 * takes the filled, smoothed branch with curveColor[1].
	 */
	private final static int LINE_INDEX_TEMPER = 0;
	private final static int LINE_INDEX_HUM = 1;

	private int mWidth, mHeight;
	private int[] curveColor = { 0xfffdff80, 0xff28edff };
	private final static int[] SHADOWS_COLORS_BLUE = { 0x3317a7e2, 0x1117a7e2, 0x0017a7e2 };

	private int[] shadowColors = SHADOWS_COLORS_BLUE;

	/**
	 * Vertical range in data units; side labels appear every 20 units, so YLeftAxisDesps needs
	 * yUnitCount / 20 entries (5 for 100).
	 */
	private int yUnitCount = 100;
	/**
	 * The width is split into 12 columns; curve point i sits near i * xSpace, and each bottom
	 * label spans two columns.
	 */
	private int xUnitCount = 12;

	String XMainAxisDesps[] = { "01:00", "03:00", "05:00", "07:00", "9:00", "11:00" };
	String XTempHumAxisDesps[] = { "32° 75%", "31° 25%", "30° 72%", "29° 75%", "28° 24%",
			"29° 32%" };
	String YLeftAxisDesps[] = { "21", "22", "23", "24", "25" };

	private Paint pBig;
	private Paint pSamll;
	private Paint pXLine;

	private Paint pLinePoint;
	private Paint pPointOut;
	private Paint pPointIn;
	private Paint pYLeftColor;
	private Paint pYRightColor;

	private Paint pLine;
	private Paint pMainColor;

	private float fontBigSize;
	private float fontSmallSize;

	private float xSpace;
	private float xAxisSpace;
	private float xToDespSapce;
	private float xDespHeight;
	private float xPointR;
	private float ySpace;
	private float topColorLineHeight;
	/**
	 * A value whose int truncation is 127 or more is treated as out of range, and segments
	 * touching it are drawn only in part or skipped.
	 */
	private final static float POINT_ERR = 127f;
	/**
	 * One array per curve, sized by setCurveCount and filled by setData; while null, onDraw draws
	 * no curves.
	 */
	private float staticData[][] = null;
	private float pointX[] = null;
	private int mainColor = 0xff28aae4;
	private boolean isShowYRight = true;
	private String language;

	public ChartTemperHum(Context context) {
		super(context);
		init();
	}

	public ChartTemperHum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartTemperHum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 绘制曲线
	 * 
	 * @param canvas
	 */
	private void drawLines(Canvas canvas) {
		if (null == staticData) {
			return;
		}

		if (staticData.length < 2) {
			return;
		}
		// Tracks the smallest pixel y seen so far, which is the highest point, starting from the
		// bottom edge; it is passed on to drawShadow.
		float maxY = mHeight;
		// Going from the last index down draws the filled curves first, so curve 0 ends up on top
		// of them.
		for (int loop = staticData.length - 1; loop >= 0; loop--) {
			float[] tempStaticData = staticData[loop];
			Point p, np;
			p = new Point();
			np = new Point();
			Path path = new Path();

			// A null curve is skipped; the remaining curves are still drawn.
			if (tempStaticData == null) {
				continue;
			}
			path.reset();
			// The path is not reset between segments, so each fill covers every closed segment
			// already added for this curve.
			path.moveTo(0, mHeight);
			// Segment i joins values i and i + 1, so n values give n - 1 segments and a single
			// value draws nothing.
			for (int i = 0; i < tempStaticData.length - 1; i++) {
				// Example: width 960 gives xSpace 80 and xPointR 10, so point 2 lands at x = 160 -
				// 5 = 155.
				p.x = (int) (i * xSpace - xPointR / 2);
				// y grows upward from the axis line xDespHeight; value 50 with ySpace 5 sits 250
				// px above it.
				p.y = (int) (xDespHeight - tempStaticData[i] * ySpace);
				np.x = (int) ((i + 1) * xSpace - xPointR / 2);
				np.y = (int) (xDespHeight - tempStaticData[i + 1] * ySpace);

				if (maxY > p.y) {
					maxY = p.y;
				}
				if (loop == LINE_INDEX_TEMPER) {
					pLine.setColor(curveColor[LINE_INDEX_TEMPER]);
					// If only one end is out of range, only the in-range end's dot is drawn; if
					// both are, nothing is drawn.
					if ((int) tempStaticData[i] >= POINT_ERR
							&& (int) tempStaticData[i + 1] < POINT_ERR) {// 前一点超出127
						// 只绘制未超出的点
						canvas.drawCircle(np.x, np.y, xPointR, pLinePoint);
					} else if ((int) tempStaticData[i + 1] >= POINT_ERR
							&& (int) tempStaticData[i] < POINT_ERR) {// 后一点超出127
						// 只绘制未超出的点
						canvas.drawCircle(p.x, p.y, xPointR, pLinePoint);
					} else if ((int) tempStaticData[i + 1] >= POINT_ERR
							&& (int) tempStaticData[i] >= POINT_ERR) {// 都超出127
						continue;
					} else {
						// Interior dots are drawn twice, once by each neighbouring segment.
						canvas.drawLine(p.x, p.y, np.x, np.y, pLine);
						canvas.drawCircle(p.x, p.y, xPointR, pLinePoint);
						canvas.drawCircle(np.x, np.y, xPointR, pLinePoint);
					}
				} else {
					// The other curves are drawn only while the right axis is shown.
					if (isShowYRight) {
						pLine.setColor(curveColor[LINE_INDEX_HUM]);
						boolean isDrawShadow = false;
						Point mp, pp;
						if ((int) tempStaticData[i] >= POINT_ERR
								&& (int) tempStaticData[i + 1] < POINT_ERR) {// 前一点超出127
							// 绘制未超出的点
							canvas.drawCircle(np.x, np.y, 1f, pLine);
						} else if ((int) tempStaticData[i + 1] >= POINT_ERR
								&& (int) tempStaticData[i] < POINT_ERR) {// 后一点超出127

						} else if ((int) tempStaticData[i + 1] >= POINT_ERR
								&& (int) tempStaticData[i] >= POINT_ERR) {// 都超出127
						} else {
							// 两点之间的均值
							pLine.setColor(curveColor[LINE_INDEX_HUM]);
							isDrawShadow = true;
							// Both control points sit at the horizontal midpoint, one at each
							// end's height, so the curve leaves and enters each point flat and
							// adjacent segments join smoothly.
							int midX = (p.x + np.x) / 2;

							pp = new Point();
							mp = new Point();
							pp.y = p.y;
							pp.x = midX;
							mp.y = np.y;
							mp.x = midX;
							path.moveTo(p.x, p.y);
							path.cubicTo(pp.x, pp.y, mp.x, mp.y, np.x, np.y);
						}
						if (isDrawShadow) {
							// Closing down to mHeight makes the fill reach the bottom edge, below
							// the axis labels.
							path.lineTo(np.x, mHeight);
							path.lineTo(p.x, mHeight);
							path.close();
							drawShadow(canvas, path, p, np, maxY);
						}
					}
				}
			}
		}
	}

	/**
	 * 绘制阴影区域
	 * 
	 * @param canvas
	 * @param path
	 * @param p
	 * @param np
	 * @param maxY
	 */
	private void drawShadow(Canvas canvas, Path path, Point p, Point np, float maxY) {
		// A new Paint and gradient are built per segment, running over the full view height from
		// the second curve's colour to the theme colour.
		Paint paint = new Paint();
		LinearGradient lg;
		lg = new LinearGradient(0, 0, 0, mHeight, curveColor[LINE_INDEX_HUM],
				ThemeManager.getColor(R.color.comm_main), Shader.TileMode.MIRROR);
		paint.setShader(lg);
		paint.setStyle(Style.FILL);
		canvas.drawPath(path, paint);
		paint.setShader(null);
	}

	/**
	 * 绘制X轴及坐标
	 * 
	 * @param canvas
	 */
	private void drawXAxisDesps(Canvas canvas) {
		pXLine.setAlpha(100);
		canvas.drawLine(0, xDespHeight, mWidth, xDespHeight, pXLine);
		// Dot i sits at xSpace + xAxisSpace * i, the centre of its two-column span, so six labels
		// fill the 12 columns.
		for (int i = 0; i < XMainAxisDesps.length; i++) {
			// 底部点
			canvas.drawCircle(xSpace + xAxisSpace * i - xPointR / 2, xDespHeight, xPointR, pPointIn);
			// The stroked ring is drawn over the filled dot.
			canvas.drawCircle(xSpace + xAxisSpace * i - xPointR / 2, xDespHeight, xPointR,
					pPointOut);

			// 底部文字
			Rect bounds = new Rect();
			pBig.getTextBounds(XMainAxisDesps[i], 0, XMainAxisDesps[i].length(), bounds);
			int bw = bounds.width();
			// Text is centred in its span and placed xToDespSapce + fontBigSize below the axis
			// line.
			canvas.drawText(XMainAxisDesps[i], xAxisSpace * i + ((xAxisSpace - bw) / 2),
					xDespHeight + xToDespSapce + fontBigSize, pBig);

		}
	}

	/**
	 * 绘制Y轴左右坐标刻度值
	 * 
	 * @param canvas
	 */
	private void drawYAxisDesps(Canvas canvas) {
		// Short coloured bars at the top corners tie the left labels to curve 0 and the right
		// labels to curve 1.
		canvas.drawLine(0, 0, fontSmallSize * 3, 0, pYLeftColor);
		if (isShowYRight) {
			canvas.drawLine(mWidth - fontSmallSize * 3, 0, mWidth, 0, pYRightColor);
		}
		for (int i = 0; i <= yUnitCount; i++) {
			// Skipping 0, i = 20 shows YLeftAxisDesps[0] and i = 100 shows YLeftAxisDesps[4].
			if (i != 0 && i % 20 == 0) {
				canvas.drawText(YLeftAxisDesps[i / 20 - 1], fontSmallSize / 2, xDespHeight - ySpace
						* i + fontSmallSize / 2, pSamll);
				if (isShowYRight) {
					String desps = i + "%";
					Rect bounds = new Rect();
					pSamll.getTextBounds(desps, 0, desps.length(), bounds);
					int bw = bounds.width();
					// The label's measured width right-aligns it against the view edge.
					canvas.drawText(desps, mWidth - bw, xDespHeight - ySpace * i + fontSmallSize / 2,
							pSamll);
				}
			}
		}
	}

	private void init() {
		initPaints();
	}

	private void initPaints() {
		// x轴对应属性
		pXLine = new Paint();
		pXLine.setColor(0x44FFFFFF);

		pBig = new Paint();
		pBig.setColor(0xffffffff);
		pBig.setAntiAlias(true);

		pSamll = new Paint();
		pSamll.setColor(0xffffffff);
		pSamll.setAntiAlias(true);

		pPointOut = new Paint();
		pPointOut.setColor(0x44FFFFFF);
		pPointOut.setAntiAlias(true);
		pPointOut.setStrokeWidth(3);
		pPointOut.setStyle(Style.STROKE);

		pPointIn = new Paint();
		pPointIn.setColor(0xff28edff);
		pPointIn.setAntiAlias(true);
		pPointIn.setStyle(Style.FILL);

		pYLeftColor = new Paint();
		pYLeftColor.setColor(curveColor[LINE_INDEX_TEMPER]);
		pYLeftColor.setStyle(Style.FILL);
		pYLeftColor.setAntiAlias(true);

		pYRightColor = new Paint();
		pYRightColor.setColor(curveColor[LINE_INDEX_HUM]);
		pYRightColor.setStyle(Style.FILL);
		pYRightColor.setAntiAlias(true);

		pLine = new Paint();
		pLine.setAntiAlias(true);
		pLine.setStrokeWidth(6);
		pLine.setStyle(Style.STROKE);
		pLine.setStrokeCap(Cap.ROUND);

		pMainColor = new Paint();
		pMainColor.setAntiAlias(true);
		pMainColor.setStrokeWidth(10);
		pMainColor.setColor(mainColor);
		pMainColor.setStyle(Style.STROKE);
		pMainColor.setStrokeCap(Cap.ROUND);

		pLinePoint = new Paint();
		pLinePoint.setAntiAlias(true);
		pLinePoint.setColor(curveColor[LINE_INDEX_TEMPER]);
		pLinePoint.setStyle(Style.FILL);
	}

	private void setCanvas(Canvas canvas) {

		// Example: 1080 x 600 gives fontBigSize 40, fontSmallSize 30, xToDespSapce 50, xPointR 11,
		// xDespHeight 460, topColorLineHeight 74 and ySpace 3.86.
		mHeight = this.getHeight();
		mWidth = this.getWidth();
		System.out.println("----cavas--xDespHeight: " + mHeight);
		fontBigSize = mWidth / 27;
		fontSmallSize = 0;

		fontSmallSize = mWidth / 36;
		// The restore right after undoes the translate and clip, so they don't affect the drawing
		// that follows.
		canvas.save();
		canvas.translate(0, 0);
		canvas.clipRect(0, 0, mWidth, mHeight);
		pBig.setTextSize(fontBigSize);
		pSamll.setTextSize(fontSmallSize);
		xSpace = mWidth / xUnitCount;
		xAxisSpace = xSpace * 2;
		xPointR = mWidth / 96;
		xToDespSapce = mWidth / 21.6f;
		pYLeftColor.setStrokeWidth(4 * xPointR);
		pYRightColor.setStrokeWidth(4 * xPointR);
		topColorLineHeight = fontSmallSize + 4 * xPointR;
		xDespHeight = mHeight - (fontBigSize + xToDespSapce * 2);
		// Value yUnitCount then lands at topColorLineHeight, clear of the corner bars.
		ySpace = (xDespHeight - topColorLineHeight) / (yUnitCount);

		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The draw methods read the sizes set here, so this must run first.
		setCanvas(canvas);
		drawLines(canvas);
		drawXAxisDesps(canvas);
		drawYAxisDesps(canvas);
	}

	public void setCurveCount(int count) {
		// Discards any earlier data; setData calls must come after this.
		staticData = new float[count][];
	}

	public void setData(int index, float data[]) {
		if (null == data) {
			return;
		}
		// Calls made before setCurveCount, or with an index past the end, are ignored.
		if (staticData == null || staticData.length <= index) {
			return;
		}

		// While slot 0 is empty, any index is redirected there; for example, setData(1, a) as the
		// first call stores a as curve 0.
		if (staticData[0] == null) {
			index = 0;
		}
		staticData[index] = data;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The new labels show on the next draw; the loop draws one label per entry.
	 */
	public void setXMainDesps(String[] desps) {
		XMainAxisDesps = desps;
	}

	/**
	 * Needs at least yUnitCount / 20 entries, since drawYAxisDesps reads indexes up to 4.
	 */
	public void setYLeftDesps(String[] desps) {
		YLeftAxisDesps = desps;
	}

	/**
	 * False hides the non-first curves, the right labels and the right corner bar.
	 */
	public void setIsShowYRight(boolean isShow) {
		isShowYRight = isShow;
	}
}
