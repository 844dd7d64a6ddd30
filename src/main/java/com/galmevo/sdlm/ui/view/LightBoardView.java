/*
 * Draws a grid of mXTotalNum by mYTotalNum circles, with numbered ticks on the bottom, left and
 * right edges, and lets the user light circles by tapping or dragging across them. The grid
 * geometry is rebuilt lazily inside onDraw whenever the measured size changes or setRowInfo zeroes
 * the cached size. Each circle asks the attached BasePositionAdapter for its state on every draw
 * and every hit test, and each circle that becomes lit is reported back through onPositionTouched.
 * Lit circles are kept in mLightPoint in touch order and joined by lines, which are wiped at the
 * next touch down or mDelayDismissLine ms after release.
 */
package com.galmevo.sdlm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LightBoardView extends View {
    // 定义灯状态:未绑定
    public static final int SF_STATE_UNBIND = 0;
    // 定义灯状态:灯关闭
    public static final int SF_STATE_BIND_OFF = 1;
    // 定义灯状态:灯开启
    public static final int SF_STATE_BIND_ON = 2;

    private static String TAG = "LightBoardView";
    private BasePositionAdapter mAdapter;

    private Paint mPaint, mAxisPaint, mConnectLinePaint;

    /**
     * Every grid circle in row-major order, rebuilt by initOrRefreshLayout whenever the layout
     * changes.
     */
    private List<LightCircle> mCirclePoint;
    /**
     * Lit circles in the order they were reached; onDraw joins consecutive entries, so order
     * matters, and each circle appears at most once because every path into notifyCircle checks
     * contains first.
     */
    private List<LightCircle> mLightPoint;
    /**
     * Size the grid was last built for; 0 forces a rebuild on the next draw.
     */
    private int mWidth, mHeight;

    /**
     * Touch-down point, compared with later points against mTouchArea to tell a tap from a drag.
     */
    private float mDownX;
    private float mDownY;

    private float mOrigX; // 星座网格的原点坐标
    private float mOrigY;

    /**
     * Movement threshold in px: moving at least this far on either axis starts a drag, and a
     * release within it on both axes counts as a click.
     */
    private int mTouchArea;
    private float mNormalStrokeSize; // 标准的画笔线宽度
    private int mAxisTextSize; // 文字 px 值
    private int mAxisLineSize; // 坐标线长度 px 值

    /**
     * The smaller of the two per-cell sizes, so the grid fits both ways.
     */
    private float mCheckSize; // 标准校验大小
    private boolean mOnTouched; // 标记是否当前处于触摸状态

    private int mUnbindingColor = 0xFFFF323C; // 未绑定的颜色
    private int mLightOffColor = 0x33FFFFFF; // 灯关闭的颜色
    private int mLightOffTouchColor = 0x7FFFFFFF; // 灯关闭的触摸色颜色
    private int mLightOnColor = 0xFFFFFFFF; // 灯开启的颜色

    /**
     * Once a circle is lit in a gesture, later hits are gap-filled from the last lit circle; reset
     * on release.
     */
    private boolean mMovingTouchAdded = false; // 移动过程中当前坐标是否被添加
    private boolean isMoving; // 标记是否正在移动绘制星座

    private int mXTotalNum = 20;
    private int mYTotalNum = 5;

    /**
     * Radius of the bright inner dot of a lit circle, as a fraction of the ring radius.
     */
    private float mCircleSmallScale = 0.82f;

    public LightBoardView(Context context) {
        this(context, null);
    }

    public LightBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 检查尺寸是否匹配
        initOrRefreshLayout();

        // 绘制所有节点
        for (LightCircle circle : mCirclePoint) {
            circle.draw(canvas, mPaint);
        }

        // 绘制坐标
        drawLineAxis(canvas);

        // 绘制被连接线到一起的点
        if (mLightPoint.size() > 1) {
            // 所有亮起来的节点间连线
            LightCircle previous = mLightPoint.get(0);
            // Lines are drawn last so they sit on top of the circles and axis; n lit circles give
            // n-1 segments.
            for (int i = 1; i < mLightPoint.size(); i++) {
                LightCircle current = mLightPoint.get(i);
                previous.drawLineToNextCircle(canvas, mConnectLinePaint, current);
                previous = current;
            }
        }
    }

    private int getOffLightColor() {
        // Bound but unlit circles are drawn brighter while a finger is down, so the whole board
        // highlights during a gesture.
        return mOnTouched ? mLightOffTouchColor : mLightOffColor;
    }

    /**
     * Column ticks run from mAxisLineSize above the bottom edge down to it, with labels 1 to
     * mXTotalNum centred above them. Row ticks sit on both side edges, with labels placed inside
     * them. E.g. height 400, tick 10 and text 20 give ticks from 390 to 400 and labels centred at
     * y 380.
     */
    private void drawLineAxis(Canvas canvas) {
        int bottom = mHeight;
        float baseLineOffset = getPaintBaseLine(mAxisPaint);
        int lineBottom = bottom - mAxisLineSize;
        int textBottom = lineBottom - mAxisTextSize / 2;

        mAxisPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mXTotalNum; i++) {
            float x = mOrigX + i * mCheckSize;
            canvas.drawLine(x, lineBottom, x, bottom, mAxisPaint);

            drawText(canvas, mAxisPaint, baseLineOffset, x, textBottom, String.valueOf(i + 1));
        }

        float lineWidth = mAxisLineSize;
        for (int i = 0; i < mYTotalNum; i++) {
            float y = mOrigY + i * mCheckSize;
            canvas.drawLine(0, y, lineWidth, y, mAxisPaint);
            canvas.drawLine(mWidth - lineWidth, y, mWidth, y, mAxisPaint);

            // Alignment switches per label because the left labels start at the tick end and the
            // right ones end at it; the column loop sets CENTER again at the next draw.
            mAxisPaint.setTextAlign(Paint.Align.LEFT);
            drawText(canvas, mAxisPaint, baseLineOffset, lineWidth, y, String.valueOf(i + 1));
            mAxisPaint.setTextAlign(Paint.Align.RIGHT);
            drawText(canvas, mAxisPaint, baseLineOffset, mWidth - lineWidth, y, String.valueOf(i + 1));
        }
    }

    /**
     * Offset from the baseline to the vertical middle of the glyph box; top is negative, so the
     * result is usually negative, and the int division drops half pixels, e.g. top -19 and bottom
     * 5 give -7.
     */
    private float getPaintBaseLine(Paint paint) {
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        return (fmi.top + fmi.bottom) / 2;
    }

    /**
     * Subtracting the offset puts the text's vertical middle on the given y; e.g. offset -7 and y
     * 100 put the baseline at 107.
     */
    private void drawText(Canvas canvas, Paint paint, float baseLineOffset,
                          float centerX, float bottom, String txt) {
        canvas.drawText(txt, centerX, bottom - baseLineOffset, paint);
    }

    /**
     * Returning true for every event keeps the rest of the gesture coming to this view; getX and
     * getY read only the first pointer, so extra pointers have no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下坐标
                mOnTouched = true;
                isMoving = false;
                // Cancels a clear scheduled by the previous release, so it cannot wipe the path of
                // this new gesture.
                clearDrawPath();
                invalidate();
                mDownX = touchX;
                mDownY = touchY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoving) {
                    // 检测是否已经是移动，未移动时不做任何响应
                    isMoving = isMoveAction(touchX, touchY);
                    if (isMoving) {
                        // 刚移动触发当用户按下的效果
                        notifyAxisChanged(mDownX, mDownY, false);
                    }
                    // The move that crosses the threshold lights only the circle under the down
                    // point; the current point is handled by the next move.
                    break;
                }
                // 在已经是移动状态，还未亮的圈都会被置亮
                notifyAxisChanged(touchX, touchY, false);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnTouched = false;
                // 清除连线
                postDelayed(mClearConnectLines, mDelayDismissLine);
                if (isClickAction(touchX, touchY)) {
                    // 抬起时，且满足点击行为
                    notifyAxisChanged(touchX, touchY, true);
                }

                // Keeps the first circle of the next gesture from being joined to the last one of
                // this gesture.
                mMovingTouchAdded = false;
                mDownX = 0;
                mDownY = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 通知节点移动到某个坐标
     * @param toX 要移动到的横坐标
     * @param toY 要移动到的纵坐标
     * @param isClick 是否是点击
     */
    private void notifyAxisChanged(float toX, float toY, boolean isClick) {
        // Rings cover 0.4 of the spacing and never overlap, so at most one circle can contain the
        // point. An already lit circle ends the search: a click reports it again without re-adding
        // it, and a drag does nothing. A new circle is first joined to the last lit one, then lit
        // itself.
        for (LightCircle circle : mCirclePoint) {
            // 是否满足区域范围要求
            if (!circle.inCircleArea(toX, toY)) {
                continue;
            }

            if (circle.isUnbindState()) {
                // 未绑定，跳过
                continue;
            }

            // 保持点的状态。已经存在不重新添加
            if (mLightPoint.contains(circle)) {
                if (isClick && mAdapter != null) {
                    Log.d(TAG, "touch position x=" + circle.xPosition
                            + ",y=" + circle.yPosition + ", isClick=" + isClick);
                    mAdapter.onPositionTouched(circle.xPosition, circle.yPosition,
                            true);
                }

                return;
            }
            // 补齐与上一个点之间的路径
            if (mMovingTouchAdded) {
                smoothTouchPath(getLastCircle(), circle);
            }
            mMovingTouchAdded = true;
            notifyCircle(circle, isClick);
            break;
        }
    }

    /**
     * Adds the circle to the path and reports it, skipping unbound circles and, unless isClick,
     * circles already in the path; gap-filled circles pass false.
     */
    private void notifyCircle(LightCircle circle, boolean isClick) {
        if (circle.isUnbindState()
                || (mLightPoint.contains(circle) && !isClick)) {
            return;
        }

        mLightPoint.add(circle);
        if (mAdapter != null) {
            Log.d(TAG, "touch position x=" + circle.xPosition
                    + ",y=" + circle.yPosition + ", isClick=" + isClick);
            mAdapter.onPositionTouched(circle.xPosition, circle.yPosition,
                    isClick);
        }
    }

    /**
     * 通知相邻区域有效
     *
     * @param start 开始的圆
     * @param end 结束的圆
     */
    private void smoothTouchPath(LightCircle start, LightCircle end) {
        // Lights the cells strictly between two circles: a diagonal of min(|dx|,|dy|) steps, then
        // a straight run. E.g. (0,0) to (5,2): the corner is (2,2), so (1,1) and (2,2) are lit,
        // then the recursive call lights (3,2) and (4,2), and the caller lights (5,2). With
        // nothing lit yet, start is null.
        if (start == null) {
            return;
        }

        int diffXPosition = end.xPosition - start.xPosition;
        int diffYPosition = end.yPosition - start.yPosition;
        // Unit step per axis: -1, 0 or 1.
        int xDirection = diffXPosition != 0 ? diffXPosition / Math.abs(diffXPosition) : 0;
        int yDirection = diffYPosition != 0 ? diffYPosition / Math.abs(diffYPosition) : 0;

        // 定点连线移动
        int circleXPosition;
        int circleYPosition;
        // The corner where the diagonal ends lies min(|dx|,|dy|) steps from start on both axes.
        if (Math.abs(diffXPosition) > Math.abs(diffYPosition)) {
            // 斜线行进路径点
            circleXPosition = start.xPosition + Math.abs(diffYPosition) * xDirection;
            circleYPosition = start.yPosition + diffYPosition;
        } else {
            // 斜线行进路径点
            circleXPosition = start.xPosition + diffXPosition;
            circleYPosition = start.yPosition + Math.abs(diffXPosition) * yDirection;
        }

        LightCircle current = start;
        while (true) {
            // Start equals the corner only when one direction component is 0, so these steps walk
            // straight toward end; if start equals end, the first step finds start itself and
            // stops.
            if (start.isPosition(circleXPosition, circleYPosition)) {
                // 起点即为斜线终点，直线前进直到结束点
                current = getPointByAxis(current.xPosition + xDirection,
                        current.yPosition + yDirection);
                // Leaving the grid or reaching end stops the walk; end is not lit here.
                if (current == null || current.isPosition(end)) {
                    return;
                }
            } else {
                // 沿斜线前进
                current = getPointByAxis(current.xPosition + xDirection,
                        current.yPosition + yDirection);
                if (current == null) {
                    return;
                }
                // At the corner the rest is straight, and the recursive call handles it with its
                // own corner at its start.
                if (current.isPosition(circleXPosition, circleYPosition)) {
                    // 到达斜线终点，剩余部分继续补齐
                    notifyCircle(current, false);
                    if (!current.isPosition(end)) {
                        smoothTouchPath(current, end);
                    }
                    return;
                }
            }
            // Unbound cells are skipped by notifyCircle, but the walk still passes over them.
            notifyCircle(current, false);
        }
    }

    private void init(final Context context, AttributeSet attrs) {
        // Sizes are converted from dp to px and rounded; e.g. density 2 gives stroke 2, text 20,
        // tick 10 and touch threshold 4.
        float density = getResources().getDisplayMetrics().density;
        mNormalStrokeSize = Math.round(1 * density);
        mAxisTextSize = Math.round(10 * density);
        mAxisLineSize = Math.round(5 * density);
        mTouchArea = Math.round(2 * density);

        mCirclePoint = new ArrayList<LightCircle>();
        mLightPoint = new LinkedList<LightCircle>();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(mNormalStrokeSize);

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(0x33FFFFFF);
        mAxisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAxisPaint.setTextSize(mAxisTextSize);

        mConnectLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConnectLinePaint.setColor(0xFFFFFFFF);
        mConnectLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mConnectLinePaint.setStrokeWidth(mNormalStrokeSize);
    }

    /**
     * 检查尺寸，若尺寸变化，重新初始化星座圈
     * @return 若尺寸变化，重新初始化，则返回 true
     */
    private boolean initOrRefreshLayout() {
        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();
        if (newWidth == 0 || newHeight == 0) {
            // 未初始化，异常状态
            return false;
        } else if (newWidth == mWidth && mHeight == newHeight) {
            // 没有大小变化
            return false;
        }

        mWidth = newWidth;
        mHeight = newHeight;
        // 坐标轴占用的尺寸
        float axisSize = mAxisTextSize * 2 + mAxisLineSize;
        float minXCheckSize = (mWidth - 2 * axisSize) * 1.0f / mXTotalNum;
        float minYCheckSize = (mHeight - axisSize) * 1.0f / mYTotalNum;

        // E.g. density 2 (axis 50) at 1080 x 400: columns give (1080-100)/20 = 49 and rows give
        // (400-50)/5 = 70, so the spacing is 49, the ring radius 19.6 and the dot radius about
        // 16.07.
        mCheckSize = Math.min(minXCheckSize, minYCheckSize);
        float rad = mCheckSize * 0.4f;
        float smallRad = rad * mCircleSmallScale;

        // 初始化偏移量和原点坐标
        initFirstPointOffset();

        // 清空所有点位
        mCirclePoint.clear();
        // The path is dropped because its circles belong to the old grid.
        mLightPoint.clear();
        for (int j = 0; j < mYTotalNum; j++) {
            float yAxis = mOrigY + j * mCheckSize;
            for (int i = 0; i < mXTotalNum; i++) {
                float xAxis = mOrigX + i * mCheckSize;
                // The index row * columns + column matches the default axisToPosition.
                LightCircle circle = new LightCircle(i, j, mXTotalNum * j + i);
                // Offset 0 makes the hit rectangle exactly the ring's bounds.
                circle.setAxis(xAxis, yAxis, rad, smallRad, 0);
                mCirclePoint.add(circle);
            }
        }

        return true;
    }

    /**
     * Needs mCheckSize already set. Places the first circle half a cell in from the left axis
     * space and the top, then centres the grid along the axis with spare room; at 1080 x 400 the
     * columns limit the spacing, so the origin y grows by (400-245-20-10)/2 = 62.5 to 87 and the
     * origin x stays 74.5.
     */
    private void initFirstPointOffset() {
        // 坐标轴占用的尺寸
        final float axisSize = mAxisTextSize * 2 + mAxisLineSize;
        final float minXCheckSize = (mWidth - 2 * axisSize) * 1.0f / mXTotalNum;
        final float minYCheckSize = (mHeight - axisSize) * 1.0f / mYTotalNum;

        // 设置原点坐标
        mOrigX = axisSize + mCheckSize / 2;
        mOrigY = mCheckSize / 2;
        // x轴大，则偏移y轴
        if (minXCheckSize < minYCheckSize) {
            mOrigY += (mHeight - minXCheckSize * mYTotalNum - mAxisTextSize - mAxisLineSize) / 2;
        } else {
            // y轴大，偏移x轴
            mOrigX += (mWidth - minYCheckSize * mXTotalNum - 2 * axisSize) / 2;
        }
    }

    /**
     * E.g. with a 4 px threshold, down at (100,100) and a move to (100,104) counts as a drag.
     */
    private boolean isMoveAction(float toX, float toY) {
        return Math.abs(mDownX - toX) >= mTouchArea
                || Math.abs(mDownY - toY) >= mTouchArea;
    }

    /**
     * Exact complement of isMoveAction, checked at release.
     */
    private boolean isClickAction(float toX, float toY) {
        return Math.abs(mDownX - toX) < mTouchArea
                && Math.abs(mDownY - toY) < mTouchArea;
    }

    /**
     * 取消延时清除，并立即清除连线
     */
    private void clearDrawPath() {
        removeCallbacks(mClearConnectLines);
        mClearConnectLines.run();
    }

    /**
     * 通过行列位置获取对应的圆
     * @param circleX 圆x坐标
     * @param circleY 圆y坐标
     * @return 返回对应位置的星座圆，不存在时返回null
     */
    public LightCircle getPointByAxis(int circleX, int circleY) {
        // Linear search; returns null for any column or row outside the grid, which ends
        // smoothTouchPath.
        for (LightCircle circle : mCirclePoint) {
            if (circle.isPosition(circleX, circleY)) {
                // 满足条件
                return circle;
            }
        }

        return null;
    }

    /**
     * Last circle in touch order, or null when nothing is lit.
     */
    private LightCircle getLastCircle() {
        int size = mLightPoint.size();
        return size > 0 ? mLightPoint.get(size - 1) : null;
    }

    /**
     * Delay in ms before the path is cleared after release.
     */
    private int mDelayDismissLine = 3000;
    /**
     * 亮起来的点发生变化，移除其中某一位的值
     * @param position 精灵星座的某位
     */
    public void resetPositionState(int position) {
        // Matches by linear index, looks only at the first match, and redraws even if the circle
        // was not lit; removing a middle circle makes its neighbours join directly.
        for (LightCircle circle : mCirclePoint) {
            if (circle.isPosition(position)) {
                if (mLightPoint.contains(circle)) {
                    boolean remove = mLightPoint.remove(circle);
                    Log.d(TAG, "remove circle position=" + position + ", enable=" + remove);
                }
                // 刷新界面
                invalidate();
                break;
            }
        }
    }

    /**
     * 自定义的星座画板适配器
     */
    public static abstract class BasePositionAdapter {

        /**
         * Set by setAdapter; until then notifyChange does nothing.
         */
        LightBoardView mAttachedView;

        /**
         * 通产点击了位置
         *
         * @param xPosition 对应的x坐标
         * @param yPosition 对应的y坐标
         */
        public abstract void onPositionTouched(int xPosition, int yPosition,
                                               boolean isTouch);

        /**
         * 获取坐标为 x和y 的状态
         *
         * @param xPosition 对应的x坐标
         * @param yPosition 对应的y坐标
         * @return 返回可用的星座状态
         */
        public abstract int getPositionState(int xPosition, int yPosition);

        /**
         * 获取X轴点个数
         *
         * @return 返回X轴总个数
         */
        public abstract int getXTotalNum();

        /**
         * 获取Y轴点个数
         *
         * @return 返回Y轴总个数
         */
        public abstract int getYTotalNum();

        /**
         * 将x、y位置转换成相应的位
         * @param circleX 圆x坐标
         * @param circleY 圆y坐标
         * @return 返回相应位置的位
         */
        public int axisToPosition(int circleX, int circleY) {
            // E.g. 20 columns, column 3, row 2 gives 43.
            return getXTotalNum() * circleY + circleX;
        }

        /**
         * 告诉View层布局数据相关已变化，重新布局
         */
        public final void notifyChange() {
            // The grid is rebuilt at the next draw only if the counts changed, but the path is
            // dropped either way.
            if (mAttachedView != null) {
                mAttachedView.setRowInfo(getXTotalNum(), getYTotalNum());
                // 清除错误数据
                mAttachedView.clearDrawPath();
                mAttachedView.invalidate();
            }
        }
    }

    public void setRowInfo(int xNum, int yNum) {
        // Non-positive or unchanged counts are ignored; zeroing the cached size makes the next
        // onDraw rebuild the grid.
        if (xNum > 0 && yNum > 0 && (xNum != mXTotalNum || yNum != mYTotalNum)) {
            mXTotalNum = xNum;
            mYTotalNum = yNum;

            // 重置宽高
            mWidth = 0;
            mHeight = 0;
        }
    }

    /**
     * 移除所有的连接直线
     */
    private Runnable mClearConnectLines = new Runnable() {
        @Override
        public void run() {
            // Runs mDelayDismissLine ms after a release, or at once from clearDrawPath.
            mLightPoint.clear();
            invalidate();
        }
    };

    public void setAdapter(BasePositionAdapter basePositionAdapter) {
        mAdapter = basePositionAdapter;
        if (basePositionAdapter != null) {
            basePositionAdapter.mAttachedView = this;
        }
    }

    /**
     * 用户绘制的可连接的圆点
     */
    private class LightCircle {

        /**
         * Pixel centre of the circle.
         */
        float mXAxis;
        float mYAxis;

        /**
         * Column and row; mPosition is their row-major index.
         */
        int xPosition;
        int yPosition;
        int mPosition;
        private RectF mRect = new RectF();

        private float mRad, mRadSmall;

        LightCircle(int x, int y, int pos) {
            this.xPosition = x;
            this.yPosition = y;
            mPosition = pos;
        }

        /**
         * 绘制节点到画板
         * @param canvas 画板
         * @param paint 画笔
         */
        void draw(Canvas canvas, Paint paint) {
            // The shared paint is reset to STROKE on each call because the lit case switches it to
            // FILL_AND_STROKE, which would otherwise carry over to the next circle. A lit circle
            // is a dim filled disc with a smaller bright dot on top.
            int type = getState();
            paint.setStyle(Paint.Style.STROKE);
            switch (type) {
                case SF_STATE_UNBIND: // 未绑定标记
                    paint.setColor(mUnbindingColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRad, paint);
                    break;
                case SF_STATE_BIND_OFF: // 灯关闭状态
                    paint.setColor(getOffLightColor());
                    canvas.drawCircle(mXAxis, mYAxis, mRad, paint);
                    break;
                case SF_STATE_BIND_ON: // 灯开启状态
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(mLightOffColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRad, paint);

                    paint.setColor(mLightOnColor);
                    canvas.drawCircle(mXAxis, mYAxis, mRadSmall, paint);
                    break;
                default:
                    break;
            }
        }

        /**
         * 连接两个节点之间的连线
         *
         * @param canvas 画板
         * @param paint 画笔
         * @param other 连接到此指定节点
         */
        void drawLineToNextCircle(Canvas canvas, Paint paint, LightCircle other) {
            canvas.drawLine(mXAxis, mYAxis, other.mXAxis, other.mYAxis, paint);
        }

        /**
         * 判断 Circle 的状态
         * @return 返回此Circle状态
         */
        int getState() {
            // State is read fresh on every call; with no adapter every circle is unbound, so
            // nothing can be lit.
            return mAdapter != null ?
                    mAdapter.getPositionState(xPosition, yPosition)
                    : SF_STATE_UNBIND;
        }

        /**
         * 判定坐标是否落入此circle区域
         * @param x 给定的x坐标
         * @param y 给定的y坐标
         * @return 若落入此circle区域，则返回true
         */
        boolean inCircleArea(float x, float y) {
            // The rectangle centre equals the pixel centre because setAxis pads it evenly; points
            // in the gaps between rings hit nothing.
            return Math.hypot(mRect.centerX() - x, mRect.centerY() - y) <= mRad;
        }

        /**
         * 判定位置是否与当前circle位置一致
         * @param x 给定的x坐标
         * @param y 给定的y坐标
         * @return 若点坐标一致，则返回true
         */
        boolean isPosition(int x, int y) {
            return xPosition == x && yPosition == y;
        }

        /**
         * 点位是否与当前circle是同一位置
         * @param circle 点位
         * @return 若点位是同一位置，则返回true
         */
        boolean isPosition(LightCircle circle) {
            return isPosition(circle.xPosition, circle.yPosition);
        }

        /**
         * 判定是否与当前circle的pos一样
         * @param pos 当前位置
         * @return 若位置一致，则返回true
         */
        boolean isPosition(int pos) {
            return mPosition == pos;
        }

        /**
         * 此Circle是否未绑定
         * @return 若Circle未绑定，则返回true
         */
        boolean isUnbindState() {
            return getState() == SF_STATE_UNBIND;
        }

        /**
         * Must run before drawing or hit tests; offset pads the rectangle on all sides.
         */
        void setAxis(float x, float y, float rad, float radSmall, float offset) {
            mRect.set(x - rad - offset, y - rad - offset,
                    x + rad + offset, y + rad + offset);
            mXAxis = x;
            mYAxis = y;
            mRad = rad;
            mRadSmall = radSmall;
        }
    }
}
