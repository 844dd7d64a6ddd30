/*
 * Draws a grid of light circles with numbered ticks along the bottom and both sides, and lets a
 * finger tap or drag across it to pick positions. The grid is 20 columns by 5 rows until an
 * adapter's counts are applied. An attached BasePositionAdapter supplies each position's state and
 * receives a callback for every position that gets picked. During a gesture, circles that are hit
 * are appended to mLightPoint and drawn as a connected line. Gaps between non-adjacent hits are
 * filled in by smoothTouchPath, and the line is cleared 3000 ms after the finger lifts. Layout is
 * rebuilt lazily in onDraw whenever the measured size changes or setRowInfo zeroes the cached
 * size.
 */
package com.galmevo.rf.light.zh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 一个可滑动选择灯板位置的 View
 * <ul>
 * <li>通过{@link #setAdapter(BasePositionAdapter)}实现显示的灯位置配置</li>
 * <li>点击调用{@link BasePositionAdapter#onPositionTouched(int, int, boolean)}返回点击位置</li>
 * <li>使用{@link #resetPositionState(int)}实现某个位置的点选重置(如取消点选)</li>
 * </ul>
 *
 */
public class LightBoardView extends View {

    private static String TAG = LightBoardView.class.getSimpleName();

    // 未绑定状态
    public static final int SF_STATE_UNBIND = 0;
    // 已绑定，关灯状态
    public static final int SF_STATE_BIND_OFF = 1;
    // 已绑定，开灯状态
    public static final int SF_STATE_BIND_ON = 1 << 1;

    /**
     * Stroke colour for the ring of a position whose adapter state is SF_STATE_UNBIND.
     */
    private int mUnbindingColor = 0xffff323c;
    // 关灯颜色是固定的，根据触摸状态可动态调整外环透明度
    private int mLightOffColor = 0x33ffffff;
    /**
     * Ring colour for bound-but-off lights while a finger is down, chosen through
     * getOffLightColor; it is more opaque than mLightOffColor.
     */
    private int mLightOffTouchColor = 0x7fffffff;
    /**
     * Fill colour of the inner disc of a lit light, and also the colour of the connecting line.
     */
    private int mLightOnColor = 0xffffffff;
    /**
     * Shared by every LightCircle.draw call, which resets its style and colour for each circle.
     */
    private Paint mPaint;
    /**
     * Its text alignment is changed per label inside drawLineAxis, so each label sets alignment
     * before it draws.
     */
    private Paint mAxisPaint;
    private Paint mConnectLinePaint;

    /**
     * Every circle of the grid in row-major order, so index y * mXTotalNum + x; it is rebuilt
     * whenever the layout changes.
     */
    private List<LightCircle> mCirclePoint;
    /**
     * Centre of the top-left cell; every other centre is this value plus a whole number of
     * mCheckSize steps.
     */
    private float mOrigX;
    private float mOrigY;
    /**
     * Where the current gesture went down; it is reset to 0 on up or cancel.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Threshold in pixels, 2dp, separating a tap from a drag in both isClickAction and
     * isMoveAction.
     */
    private int mTouchArea;
    /**
     * Becomes true on the first ACTION_MOVE past mTouchArea and stays true until the next
     * ACTION_DOWN.
     */
    private boolean isMoving;
    /**
     * Size used for the last layout; 0 forces initOrRefreshLayout to rebuild on the next draw.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Circles picked in the current gesture, in the order they were reached; drawn as a polyline
     * and emptied by mClearConnectLines.
     */
    private List<LightCircle> mLightPoint;

    // 当第一次拖动结束没有点击时，添加此标志阻止触发 notifyAxisChanged() 内部的平滑连线,并且此标志不用于阻断点击动作的通知。
    private boolean mMovingTouchAdded = false;
    private BasePositionAdapter mAdapter;
    /**
     * Column and row counts; they change only through setRowInfo and take effect at the next
     * layout rebuild.
     */
    private int mXTotalNum = 20;
    private int mYTotalNum = 5;
    private float mNormalStrokeSize;
    /**
     * The inner disc of a lit light has radius 0.82 times the outer radius.
     */
    private float mCircleSmallScale = 0.82f;
    /**
     * The text size of the labels also sets the axis margin; see the axisWidth calculations.
     */
    private int mAxisTextSize;
    private int mAxisLineSize;
    /**
     * Side of one square cell in pixels; it is the smaller of the width-based and height-based
     * fits, so cells stay square.
     */
    private float mCheckSize;
    private int mDelayDismissLine = 3000; // 绘制马赛克连线的延时取消时间
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; draw reads it through
     * getOffLightColor.
     */
    private boolean mOnTouched;

    public LightBoardView(Context context) {
        this(context, null);
    }

    public LightBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Converts dp sizes to whole pixels. For example, at density 3 the stroke is 3, the text 30,
     * the tick 15 and the touch threshold 6.
     */
    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        mNormalStrokeSize = Math.round(1.0f * density);
        mAxisTextSize = Math.round(10.0f * density);
        mAxisLineSize = Math.round(5.0f * density);
        mTouchArea = Math.round(2.0f * density);

        mCirclePoint = new ArrayList<>();
        mLightPoint = new LinkedList<>();

        // 绘制圆形灯泡的画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(mNormalStrokeSize);

        // 绘制数字的画笔
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(0x33ffffff);
        mAxisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAxisPaint.setTextSize(mAxisTextSize);

        // 马赛克连接线
        mConnectLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConnectLinePaint.setColor(mLightOnColor);
        mConnectLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mConnectLinePaint.setStrokeWidth(mNormalStrokeSize);
    }

    /**
     * 移除滑动绘制路径
     */
    private void clearDrawPath() {
        // Cancels any pending delayed clear before clearing right away, so a timer left over from
        // an earlier gesture cannot wipe the path of a new one.
        removeCallbacks(mClearConnectLines);
        mClearConnectLines.run();
    }

    /**
     * Needs mWidth, mHeight and mCheckSize already set, so initOrRefreshLayout calls it only after
     * computing mCheckSize. The margin is one tick plus two text heights on the left and right,
     * and the same width at the bottom.
     */
    private void initFirstPointOffset() {
        // 轴的宽度
        float axisWidth = mAxisLineSize + mAxisTextSize * 2; //这个值求第一个点的x坐标和最后一个点的y坐标有用。

        // 计算手机屏幕的一小格是多大。Check Size: 即 size of check cell,
        /*
            四根轴(0-1-2-3-4),中间一个方格的边长,即格子的宽=格子的高,图中标示的1~4.
            |-----|-----|-----|-----|
            | CHECK_SIZE（方格边长）   |
            |     |     |     |     |
            |-----|-----|-----|-----|
            0     1     2     3     4
         */

        float perCheckWith = (mWidth - axisWidth * 2) * 1.0f / mXTotalNum;
        float perCheckHeight = (mHeight - axisWidth) * 1.0f / mYTotalNum;
        // The first centre is half a cell inside the margin. For example, with a 1080x400 view at
        // density 3, axisWidth is 75 and mCheckSize is min(930/20, 325/5) = 46.5, which gives
        // mOrigX = 98.25 and mOrigY = 23.25.
        mOrigX = axisWidth + mCheckSize / 2.0f; //求手机第一个格子x方向的格子中心位置的x坐标。
        mOrigY = mCheckSize / 2.0f;//求手机第一个格子x方向的格子中心位置的y坐标。

        //按较小的格子边长计算，在另一方向上居中偏移
        if (perCheckWith < perCheckHeight) {
            // The spare space along the looser axis is split evenly. In the 1080x400 example,
            // width limits the cells, so mOrigY grows by (400 - 232.5 - 45) / 2 = 61.25, giving
            // 84.5.
            mOrigY += (mHeight - perCheckWith * mYTotalNum - mAxisTextSize - mAxisLineSize) / 2.0f;
        } else {
            mOrigX += (mWidth - perCheckHeight * mXTotalNum - axisWidth * 2) / 2.0f;
        }
    }

    /**
     * Returns true only when it rebuilt the grid. A rebuild replaces every LightCircle object,
     * which is why the old path is dropped too.
     */
    private boolean initOrRefreshLayout() {

        boolean changed = false;

        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        // An unmeasured view (0 in either dimension) or an unchanged size keeps the current grid.
        if (widthSize == 0 || heightSize == 0 || (widthSize == mWidth && mHeight == heightSize)) {
            changed = false;
        } else {
            mWidth = widthSize;
            mHeight = heightSize;
            // 方格间的间距以铺满屏幕为前提计算实际间距
            float axisWidth = mAxisLineSize + mAxisTextSize * 2;
            mCheckSize = Math.min((mWidth - axisWidth * 2) * 1.0f / mXTotalNum,
                    (mHeight - axisWidth) * 1.0f / mYTotalNum);
            float gap = mCheckSize / 2;
            // Radius is 0.4 of a cell, so neighbouring circles keep 0.2 of a cell between them.
            // For example, a 46.5px cell gives radius 18.6 and an inner radius of about 15.25.
            float lightRadius = mCheckSize * 0.4f;
            float lightSmallRadius = lightRadius * mCircleSmallScale;
            changed = true;

            // 已经改变了~
			/*
             * 坐标说明：
			 * 这里的坐标是以左上角为原点，类比于Excel的坐标布局 x右边增加，y向下增加。
			 */
            initFirstPointOffset();

            // The path holds references to the old circles, so it is emptied along with them.
            mCirclePoint.clear();
            mLightPoint.clear();

            float accurateX = 0;
            float accurateY = 0;
            LightCircle light;
            for (int y = 0; y < mYTotalNum; y++) {
                accurateY = mOrigY + y * mCheckSize;
                for (int x = 0; x < mXTotalNum; x++) {
                    accurateX = mOrigX + x * mCheckSize;
                    // The third argument is the row-major index, the same formula as
                    // BasePositionAdapter.axisToPosition, and resetPositionState looks circles up
                    // by it.
                    light = new LightCircle(x, y, (y * mXTotalNum) + x);
                    light.setAxis(accurateX, accurateY, // 圆心位置
                            lightRadius, // 圆半径
                            lightSmallRadius, // 小圆半径
                            0);
                    mCirclePoint.add(light);
                }
            }
        }
        return changed;
    }

    /**
     * Bottom ticks run from mHeight - mAxisLineSize to the bottom edge under each column centre,
     * with 1-based labels centred just above them. Each row gets a tick at both side edges with a
     * 1-based label inside each tick.
     */
    private void drawLineAxis(Canvas canvas) {

        // 画文字坐标
        int accurateAxisNumTxt = mHeight;
        float accurateY;
        float accurateX = mOrigX;
        // 获取中心点y位置
        float baseLine = getPaintBaseLine(mAxisPaint);
        // 线到边的距离
        int lineEdge = mHeight - mAxisLineSize;
        // Integer division halves the text size before subtracting; this is the vertical centre
        // for the column labels.
        accurateY = lineEdge - mAxisTextSize / 2;

        mAxisPaint.setTextAlign(Paint.Align.CENTER); // 居中文字
        for (int n = 0; n < mXTotalNum; n++) {
            accurateX = mOrigX + n * mCheckSize;
            // 画底部的坐标线以及坐标轴范围值
            canvas.drawLine(accurateX, lineEdge, accurateX, accurateAxisNumTxt,
                    mAxisPaint);
            drawText(canvas, mAxisPaint, baseLine, accurateX, accurateY,
                    String.valueOf(n + 1));
        }
        int lineLength = mAxisLineSize; // 线到边的宽度
        float startX, endX;
        for (int n = 0; n < mYTotalNum; n++) {
            accurateY = mOrigY + n * mCheckSize;
            // 画左边线
            startX = 0;
            endX = lineLength;
            canvas.drawLine(startX, accurateY, endX, accurateY, mAxisPaint);
            // 画右边线
            startX = mWidth - lineLength;
            endX = mWidth;
            canvas.drawLine(startX, accurateY, endX, accurateY, mAxisPaint);
            // 画左右轴坐标
            mAxisPaint.setTextAlign(Paint.Align.LEFT);
            drawText(canvas, mAxisPaint, baseLine, lineLength, accurateY,
                    String.valueOf(n + 1));
            mAxisPaint.setTextAlign(Paint.Align.RIGHT);
            drawText(canvas, mAxisPaint, baseLine, mWidth - lineLength,
                    accurateY, String.valueOf(n + 1));
        }
    }

    /**
     * The font's top is negative and its bottom positive relative to the baseline, so their
     * integer average is the offset from baseline to text centre. For example, top -30 and bottom
     * 8 give -11.
     */
    private float getPaintBaseLine(Paint textPaint) {
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        return (fontMetrics.bottom + fontMetrics.top) / 2;//计算给定轴心位置所要使用的基线（Baseline）
    }

    private void drawText(Canvas canvas, Paint txtPaint, float baseLine,
                          float accurateX, float accurateY, String txt) {
        // Subtracting the centre offset moves the baseline down so the text is vertically centred
        // on accurateY; in the example the baseline goes 11px below it.
        canvas.drawText(txt, accurateX, accurateY - baseLine, txtPaint);
    }

    /**
     * 灯泡的绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is empty before the first layout, so initOrRefreshLayout has to run before
        // circles are drawn; the path is drawn last, on top of the circles.
        super.onDraw(canvas);
        // 必须放到前面
        initOrRefreshLayout();
        // 画灯
        for (LightCircle subPoint : mCirclePoint) {
            subPoint.draw(canvas, mPaint);
        }
        // 画坐标轴
        drawLineAxis(canvas);
        // 画马赛克连线
        if (mLightPoint.size() > 1) {
            // Each consecutive pair of path circles is joined centre to centre in pick order, so
            // at least two entries are needed.
            Iterator<LightCircle> iterator = mLightPoint.iterator();
            LightCircle preCircle = iterator.next();
            LightCircle subCircle;
            while (iterator.hasNext()) {
                subCircle = iterator.next();
                preCircle.drawLineToNextCircle(canvas, mConnectLinePaint,
                        subCircle);
                preCircle = subCircle;
            }
        }
    }

    /**
     * Always returns true, so the view receives the whole gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            // Starting a gesture empties the previous path at once and cancels its pending timed
            // clear.
            case MotionEvent.ACTION_DOWN://手指按下时，就重置状态
                mOnTouched = true;
                isMoving = false;
                clearDrawPath();
                invalidate();
                mDownX = x;
                mDownY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://手指松开时通知更新状态
                // Up and cancel are handled alike: the finger is only compared against the down
                // point, so a drag that ends within mTouchArea of where it started also counts as
                // a tap.
                mOnTouched = false;
                //手指松开时启动延时清除连线
                postDelayed(mClearConnectLines, mDelayDismissLine);
                // 若为点击动作，则通知点击位置
                if (isClickAction(x, y)) {
                    notifyAxisChanged(x, y, true);
                }
                // With this false, the first circle hit in the next gesture is not bridged to
                // whatever path is still shown.
                mMovingTouchAdded = false;
                mDownX = 0;
                mDownY = 0;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE://移动时累积经过的灯泡
                //不是移动动作则不处理
                if (!isMoving) {
                    // The first move beyond the threshold registers the circle under the down
                    // point rather than the current point, so the path starts where the finger
                    // started; this event does not trigger a redraw.
                    isMoving = isMoveAction(x, y);
                    if (isMoving) {
                        //第一次满足条件是移动动作，即第一次触发就补回来
                        notifyAxisChanged(mDownX, mDownY, false);
                    }
                    break;
                }
                notifyAxisChanged(x, y, false);
                invalidate();
                break;
            default:
                break;
        }
        return true;
	}
	
	/*
	 * 判单否为点击事件，通常认为点击时x,y坐标不会有任何偏移，但考虑到屏幕灵敏度、手滑等操作，
	 * 在特定面积范围内均认为是点击事件
	 * 此面积实际上越小才能更细粒度感受两点按压间的区别
	 */

    /**
     * 点击事件
     *
     * @param upX 离开screen的x坐标
     * @param upY 离开screen的y坐标
     * @return 是否是点击事件, true是
     */
    private boolean isClickAction(float upX, float upY) {
        // Strictly inside the threshold on both axes. For example, with threshold 6 and down at
        // (100,100), up at (105,103) is a tap and up at (106,100) is not.
        return Math.abs(mDownX - upX) < mTouchArea
                && Math.abs(mDownY - upY) < mTouchArea;
    }

    /**
     * 是否为拖动事件
     *
     * @param moveX 当前接触x位置
     * @param moveY 当前接触y位置
     * @return 是否是滑动事件, true是
     */
    private boolean isMoveAction(float moveX, float moveY) {
        // The exact complement of isClickAction: reaching the threshold on either axis makes it a
        // drag.
        return Math.abs(mDownX - moveX) >= mTouchArea
                || Math.abs(mDownY - moveY) >= mTouchArea;
    }

    /**
     * 通知轴坐标变更回调
     *
     * @param x        接触屏幕时x位置
     * @param y        接触屏幕时y位置
     * @param isOnTouched 是否为点击通知
     */
    private void notifyAxisChanged(float x, float y, boolean isOnTouched) {
        // Only the first bound circle containing the point is used; points between circles or on
        // unbound circles do nothing.
        LightCircle subPoint;
        for (Iterator<LightCircle> iterator = mCirclePoint.iterator(); iterator
                .hasNext(); ) {
            subPoint = iterator.next();
            //圆方程x,y在圆内
            if (subPoint.inCircleArea(x, y) && !subPoint.isUnbindState()) {
                // A circle already in the path is not added again; only a tap re-sends it to the
                // adapter, with isOnTouched true.
                if (mLightPoint.contains(subPoint)) {
                    //点击灯泡事件
                    if (isOnTouched && mAdapter != null) {
                        //所以这里重复通知是为了更新是否为点击事件之分
                        Log.d(TAG, "touch position x=" + subPoint.xPosition + ",y=" + subPoint.yPosition + ", isClick=" + isOnTouched);
                        mAdapter.onPositionTouched(subPoint.xPosition, subPoint.yPosition, true);
                    }
                    return;
                }
                //加入点  如果是第一次MOVE，不会有问题（此时smoothTouchPath内部判断）
                if (mMovingTouchAdded) {
                    // Gaps are filled from the last path entry before the hit circle is added, so
                    // intermediate circles come before it in the path. After the path has been
                    // cleared, getLastCircle returns null and nothing is filled.
                    LightCircle endPoint = subPoint;
                    LightCircle startPoint = getLastCircle();
                    smoothTouchPath(startPoint, endPoint);
                }
                // Marks that this gesture has added a circle, so later hits are bridged to the
                // previous one.
                mMovingTouchAdded = true;
                notifyCircle(subPoint, isOnTouched);
                return;
            }
        }
    }

    /**
     * Returns null when the path is empty.
     */
    private LightCircle getLastCircle() {
        return mLightPoint.size() > 0 ? mLightPoint.get(mLightPoint.size() - 1) : null;
    }

    /**
     * 按轴通知
     *
     * @param subPoint
     * @param isOnTouched 是否为点击通知
     */
    private void notifyCircle(LightCircle subPoint, boolean isOnTouched) {
        // 判断坐标点是否绑定，如果绑定才会加入路径，并且通知点击反馈
        if (!subPoint.isUnbindState()) {
            // 点击时，添加路径的行为只能执行一次，通知则不受限制
            if (!mLightPoint.contains(subPoint) || isOnTouched) {
                // Unbound circles are skipped. During drags a circle enters the path and notifies
                // the adapter at most once, while a tap adds and notifies even when the circle is
                // already present.
                mLightPoint.add(subPoint);
                if (mAdapter != null) {
                    Log.d(TAG, "touch position x=" + subPoint.xPosition + ",y=" + subPoint.yPosition + ", isClick=" + isOnTouched);
                    mAdapter.onPositionTouched(subPoint.xPosition, subPoint.yPosition, isOnTouched);
                }
            }
        }
    }

    /**
     * 平滑移动时添加轴灯路径
     *
     * @param startPoint 当前按下轴位置
     * @param endPoint   移动后的轴位置
     */
    private void smoothTouchPath(LightCircle startPoint, LightCircle endPoint) {
        // Walks the grid from start toward end, exclusive of end except in the exact-diagonal
        // case. It takes diagonal steps until the remaining offset lies on one axis, then recurses
        // to step straight along that axis. Each step goes through notifyCircle, so unbound cells
        // are passed over but not added.
        if (startPoint == null) return;
        //x差，y差
        int intervalX = endPoint.xPosition - startPoint.xPosition;
        int intervalY = endPoint.yPosition - startPoint.yPosition;

        //如果x差值不等于0就是x差除以x绝对值=1（结果为正）或者-1（结果为负）
        int intervalRatioX = intervalX != 0 ? intervalX / Math.abs(intervalX) : 0;
        
        int intervalRatioY = intervalY != 0 ? intervalY / Math.abs(intervalY) : 0;
        //初始位置为null.
        LightCircle subStartPoint = null;
        // 计算需要补齐的两点经过的中间点，目前采用的是45度角的结果
        int x, y;
        // The longer axis gets the straight run. (x, y) is the corner reached after |minor|
        // diagonal steps; for start (2,1) and end (7,3), the corner is (4,3).
        if (Math.abs(intervalX) > Math.abs(intervalY)) {
            //如果x绝对值差大于y绝对值差，走此逻辑，否则为y轴更偏一些的滑动，则需要走步长为y的循环。
            // X 方向的位移加补齐差
            x = startPoint.xPosition + Math.abs(intervalY) * intervalRatioX;
            // Y 方向的位移平移到目标位，不需要累计计算，如果累计位数过多影响最终定位
            y = startPoint.yPosition + intervalY;

            //从x每个数字累加1
            int i = startPoint.xPosition;
            int j = startPoint.yPosition;
            subStartPoint = startPoint;
            while (true) {
                // 如果是同一条轴线坐标则按X轴位移
                boolean inSmoothYPath = startPoint.isPosition(x, y);
                // startPoint never changes in the loop, so this is true only when the minor offset
                // is 0 and the corner is the start itself; that gives a plain horizontal run that
                // stops before end.
                if (inSmoothYPath) {
                    i += intervalRatioX;
                    subStartPoint = getPointByAxis(i, j);
                    if (subStartPoint == null || subStartPoint.isPosition(endPoint)) {
                        return;
                    }
                    // 执行遍历通知
                    notifyCircle(subStartPoint, false);
                } else {
                    // 否则为斜线的平滑，同时按X轴和Y轴位移
                    i += intervalRatioX;
                    j += intervalRatioY;
                    // In the example, diagonal steps reach (3,2) and then the corner (4,3). The
                    // recursion from (4,3) adds (5,3) and (6,3), and notifyAxisChanged then adds
                    // (7,3).
                    subStartPoint = getPointByAxis(i, j);
                    if (subStartPoint == null) {
                        return;
                    }
                    LightCircle temp;
                    //第一次进来的条件是范围内内第一个满足是点
                    boolean isSamePoint = subStartPoint.isPosition(x, y);
                    // Reaching the corner hands the remaining straight run to a recursive call
                    // whose minor offset is 0.
                    if (isSamePoint) {
                        // 如果是斜率平移，则依次添加斜率行经路径上面所有点
                        notifyCircle(subStartPoint, false);
                        temp = endPoint;
                        if (subStartPoint.isPosition(temp)) {
                            return; // 已经添加完成，不需要递归
                        } else {
                            // 继续添加今后的节点
                            smoothTouchPath(subStartPoint, temp);
                            return;
                        }
                    } else {
                        // 通知斜线途经的中间点
                        notifyCircle(subStartPoint, false);
                    }
                }
            }// end while*******************************
        } else {
            // Y 方向的位移加补齐差
            y = startPoint.yPosition + Math.abs(intervalX) * intervalRatioY;
            // X 方向的位移平移到目标位，不需要累计计算，如果累计位数过多影响最终定位
            x = startPoint.xPosition + intervalX;

            // The mirror case for steeper or exactly diagonal moves. When |dx| equals |dy|, the
            // corner is the end itself, so the diagonal walk adds end and stops.
            int i = startPoint.xPosition;
            int j = startPoint.yPosition;

            subStartPoint = startPoint;
            while (true) {
                // 如果是同一条轴线坐标则按Y轴位移
                boolean inSmoothXPath = startPoint.isPosition(x, y);
                // True only when the column offset is 0, giving a plain vertical run that stops
                // before end.
                if (inSmoothXPath) {
                    j += intervalRatioY;
                    subStartPoint = getPointByAxis(i, j);
                    // 滑动到终点坐标！！
                    if (subStartPoint == null || subStartPoint.isPosition(endPoint)) {
                        return;
                    }
                    // 执行遍历通知
                    notifyCircle(subStartPoint, false);
                } else {
                    // 否则为斜线的平滑，同时按X轴和Y轴位移
                    i += intervalRatioX;
                    j += intervalRatioY;
                    subStartPoint = getPointByAxis(i, j);
                    if (subStartPoint == null) {
                        return;
                    }
                    LightCircle temp;
                    boolean isSamePoint = subStartPoint.isPosition(x, y);
                    // As in the horizontal case, the corner is added and the straight remainder is
                    // finished by recursion unless the corner is already the end.
                    if (isSamePoint) {
                        // 如果是斜率平移，则依次添加斜率行经路径上面所有点
                        notifyCircle(subStartPoint, false);
                        temp = endPoint;
                        if (subStartPoint.isPosition(temp)) {
                            return;
                        }
                        // 继续添加今后的节点
                        smoothTouchPath(subStartPoint, temp);
                        return;
                    } else {
                        // 通知斜线途经的中间点
                        notifyCircle(subStartPoint, false);
                    }
                }
            }// end while*******************************
        }
    }

    /**
     * Linear scan of the grid; returns null for coordinates outside it or before the first layout.
     */
    public LightCircle getPointByAxis(int x, int y) {
        Iterator<LightCircle> iterator = mCirclePoint.iterator();
        LightCircle subPoint;
        while (iterator.hasNext()) {
            subPoint = iterator.next();
            if (subPoint.isPosition(x, y)) {
                return subPoint;
            }
        }
        return null;
    }

    /**
     * Bound-but-off rings brighten while a finger is down.
     */
    private int getOffLightColor() {
        return mOnTouched ? mLightOffTouchColor : mLightOffColor;
    }

    /**
     * Runs both after the 3000 ms delay posted on up and directly from clearDrawPath.
     */
    private Runnable mClearConnectLines = new Runnable() {
        @Override
        public void run() {
            mLightPoint.clear();
            invalidate();
        }
    };

    /**
     * An inner class, so each circle reads the view's adapter, colours and touch state at draw and
     * hit-test time.
     */
    private class LightCircle {

        /**
         * Centre of the circle in pixels.
         */
        float mXAxis;
        float mYAxis;
        /**
         * Square around the circle; it is symmetric about the centre, so its centre always equals
         * (mXAxis, mYAxis).
         */
        private RectF mRect = new RectF();

        // 列的位置，用于点阵初始化计算
        // 行的位置，用于点阵初始化计算
        // 点阵位置坐标
        // 圆，小圆半径
        int xPosition;
        /**
         * Column and row indices; smoothTouchPath and getPointByAxis work in these grid units.
         */
        int yPosition;
        private float mRad;
        private float mRadSmall;
        /**
         * Row-major index y * columns + x, matched by resetPositionState.
         */
        int mPosition;

        LightCircle(int colPosition, int rowPosition, int precisePosition) {
            xPosition = colPosition;
            yPosition = rowPosition;
            mPosition = precisePosition;
        }

        /**
         * 画灯泡
         *
         * @param canvas
         */
        void draw(Canvas canvas, Paint itemPaint) {
            // 绘制前必须获得灯泡状态
            int data = getState();
            // Style goes back to stroke on every call because the lit case leaves the shared paint
            // filled.
            itemPaint.setStyle(Paint.Style.STROKE);
            // State is fetched from the adapter on every draw; a value other than the three
            // SF_STATE constants draws nothing.
            switch (data) {
                case SF_STATE_UNBIND:
                    itemPaint.setColor(mUnbindingColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRad, itemPaint);
                    return;
                case SF_STATE_BIND_OFF:
                    itemPaint.setColor(getOffLightColor());
                    canvas.drawCircle(mXAxis, mYAxis, mRad, itemPaint);
                    return;
                // A lit light is a filled outer disc in the off colour with a smaller filled disc
                // in mLightOnColor on top.
                case SF_STATE_BIND_ON:
                    itemPaint.setStyle(Paint.Style.FILL_AND_STROKE);//实心
                    itemPaint.setColor(mLightOffColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRad, itemPaint);
                    itemPaint.setColor(mLightOnColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRadSmall, itemPaint);
                    return;
            }
        }

        /**
         * 平滑滑动时画灯泡之间的连接线
         *
         * @param canvas
         * @param subPoint
         */
        void drawLineToNextCircle(Canvas canvas, Paint itemPaint, LightCircle subPoint) {
            canvas.drawLine(mXAxis, mYAxis, subPoint.mXAxis, subPoint.mYAxis, itemPaint);
        }

        /**
         * Without an adapter every circle counts as unbound, so nothing can be hit or picked.
         */
        int getState() {
            return mAdapter != null ? mAdapter.getPositionState(xPosition, yPosition) : SF_STATE_UNBIND;
        }

        /**
         * 判断点击灯泡中心点位置，是否落在灯泡圆形的范围内
         *
         * @param newX
         * @param newY
         * @return
         */
        boolean inCircleArea(float newX, float newY) {
            // Euclidean distance from the centre, with the boundary inclusive; the hit radius is
            // mRad and does not grow with setAxis's rate.
            return Math.hypot((double) (mRect.centerX() - newX),
                    (double) (mRect.centerY() - newY)) <= (double) mRad;
        }

        /**
         * Matches the row-major index given at construction.
         */
        boolean isPosition(int position) {
            return mPosition == position;
        }

        boolean isPosition(int newColAxis, int newRowAxis) {
            return xPosition == newColAxis && yPosition == newRowAxis;
        }

        boolean isPosition(LightCircle subPoint) {
            return isPosition(subPoint.xPosition, subPoint.yPosition);
        }

        /**
         * Asks the adapter each time, so binding changes take effect on the next touch without a
         * relayout.
         */
        boolean isUnbindState() {
            return getState() == SF_STATE_UNBIND;
        }

        /**
         * 设置圆的位置和半径
         *
         * @param accurateX
         * @param accurateY
         * @param rad
         * @param radSmall
         * @param rate 圆外扩的范围
         */
        void setAxis(float accurateX, float accurateY, float rad, float radSmall, float rate) {
            // rate widens only the bounding square; the layout passes 0.
            mRect.set(accurateX - rad - rate, accurateY - rad - rate,
                    accurateX + rad + rate, accurateY + rad + rate);
            mXAxis = accurateX;
            mYAxis = accurateY;
            mRad = rad;
            mRadSmall = radSmall;
        }

    }

    /**
     * Supplies grid size and per-position state and receives pick callbacks; setAdapter fills in
     * mAttachedView.
     */
    public abstract static class BasePositionAdapter {

        /**
         * Set by setAdapter; notifyChange does nothing while it is null.
         */
        LightBoardView mAttachedView;

        /**
         * Column and row counts; they are applied to the view only by notifyChange, not by
         * setAdapter.
         */
        public abstract int getXTotalNum();

        public abstract int getYTotalNum();

        /**
         * 返回轴灯状态
         *
         * @param x 轴坐标x, 以0开始
         * @param y 轴坐标y, 以0开始
         * @return 状态值
         */
        public abstract int getPositionState(int x, int y);

        /**
         * 轴灯被点击后触发
         *
         * @param x             当前点击坐标轴x值
         * @param y             当前点击坐标轴y值
         * @param isOnTouched 是否为单击
         */
        public abstract void onPositionTouched(int x, int y, boolean isOnTouched);

        /**
         * 转换轴坐标为某个序号位置，此处以横向第一行为初值，所以x,y为0的时候，position也为0
         * <p>
         * <br>
         * <br>
         * 注意！X坐标是从0开始的哦
         * <br>
         * <br>
         * | 0  | 1  |<br>
         * | 2  | 3  |<br>
         * position = axisToPosition(0, 1); <br>
         * position 输出为--> 2
         *
         * @param x 轴坐标x
         * @param y 轴坐标y
         * @return 所在位置
         */
        public int axisToPosition(int x, int y) {
            // 横向轴坐标
            return getXTotalNum() * y + x;
        }

        /**
         * 通知转态更改,完全刷新
         */
        public final void notifyChange() {
            // setRowInfo only zeroes the cached size, and the invalidate then makes onDraw rebuild
            // the grid with the new counts; the current path is dropped first.
            if (mAttachedView != null) {
                mAttachedView.setRowInfo(getXTotalNum(), getYTotalNum());
                mAttachedView.clearDrawPath();
                mAttachedView.invalidate();
            }
        }
    }

    /**
     * 重置某个位置的点选状态
     *
     * @param position
     */
    public void resetPositionState(int position) {

        // Matches by row-major index under the current column count; before the first layout the
        // grid is empty and nothing happens.
        for (LightCircle point : mCirclePoint) {
            if (point.isPosition(position)) {
                // 点阵Circle唯一，目前以x,y轴的一个特定位置特征值保证唯一性,如果发现点已经存在，则不需要继续处理。
                boolean removed = false;
                // Removing a middle entry makes the polyline join its neighbours directly; the
                // adapter is not called.
                if (mLightPoint.contains(point)) {
                    removed = mLightPoint.remove(point);
                    Log.d(TAG, "remove circle position=" + position + ", enable=" + removed);
                }
                invalidate();
                return;
            }
        }

    }

    /**
     * 点选触发事件处理接口实现初始化
     *
     * @param adapter
     */
    public void setAdapter(BasePositionAdapter adapter) {
        // Links the adapter back to this view so notifyChange can reach it; passing null detaches
        // without clearing the old adapter's link.
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.mAttachedView = this;
        }
    }

    /**
     * 根据布局info重置行/列数目
     *
     * @param colNum
     * @param rowNum
     */
    public void setRowInfo(int colNum, int rowNum) {
        // Non-positive or unchanged counts are ignored, leaving the current grid untouched.
        if (colNum <= 0 || rowNum <= 0) {
            return;
        }
        if (colNum == mXTotalNum && rowNum == mYTotalNum) {
            // 并未改变不用重设
            return;
        }
        mXTotalNum = colNum;
        mYTotalNum = rowNum;
        // 重置宽高，令控件重绘
        mWidth = 0;
        mHeight = 0;
    }
}
