/*
 * Draws a fixed sagging cubic curve across the screen width and places up to five adapter items on
 * it as colored dots, each with two centered text lines, scrolled sideways by drag and fling. All
 * scroll state is one path offset kept between minus mMaxScrollPathOffset and 0. Touch moves and
 * fling frames only store a pending delta in mScrollOffset. drawPathItem adds that delta, clamps
 * the result and derives the first visible item and a shift within one item slot. onDraw also
 * steps the fling and invalidates again, and notifyChanged, reached through the adapter,
 * recomputes the range from the item count.
 */
package com.galmevo.view.custom.curvescroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * 自定义曲线滚动指示
 *
 */
public class CurveScrollView extends View {
    private static final String TAG = "CurveScrollView";
    private static final boolean DEBUG = false;

    /** 默认控件高度 */
    private int mHeight = 100;
    /** 控件宽度 */
    private int mWidth = 0;
    /** 控件底部间隙 */
    private int mPaddingBottom = 10;

    /** 默认速率的基准 */
    private int mVelocityUnits = 800;
    /** 最小响应移动值 */
    private int mMinMoveSpace = 2;
    /** 同时显示的点数 */
    private int maxDispCounter = 5;

    /** 画笔 */
    private Paint mPaint;
    /** 本控件的默认画笔 */
    private TextPaint mTextPaint;
    /** 轨迹画笔宽度 */
    private int mPathStrokeWidth = 2;

    // 描述文本相关数据
    private int mDescTxtMarginTop = 32;
    private int mActionTxtSize = 12;
    private int mTimeTxtMarginTop = 50;
    private int mTimeTxtSize = 12;

    /** 曲线绘制点的直径 */
    private int mPointDia = 9;
    /** 曲线绘制点的位置坐标，方便复用 */
    private float[] mPoint;
    /** 网络对象(开灯对象)适配器 */
    private CurveScrollAdapter mCurveScrollDataAdapter;

    /** 曲线滑动过程中手指的相对偏移 */
    private float mScrollOffset;
    /** 轨迹相对偏移 */
    private float mScrollPathOffset;
    /** 滚动行程的最大轨迹偏移 */
    private float mMaxScrollPathOffset;
    /** 曲线轨迹 */
    private Path mPath;
    /** 曲线轨迹查找器 */
    private PathMeasure mPathMeasure;
    /** 曲线轨迹的长度 */
    private float mPathLength;

    /** 标记后续触摸事件为移动操作 */
    private boolean mIsMoveAction;

    /** 触摸按下时的初始坐标 */
    private float mTouchDownX;
    /** 触摸事件的最后纪录坐标 */
    private float mLastRecordX;

    /** 滚动器 */
    private OverScroller mScroller;
    /** 辅助滚动器，用于微调滚动位置，让滚动到合适的位置 */
    private OverScroller mAdjustScroller;
    /** 自定义最大速度调整 */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 4;
    /** 允许的触摸滑动误差 */
    private int mTouchSlop;
    /** 系统允许的最小计算速率范围 */
    private int mMinimumFlingVelocity;
    /** 系统允许的最大计算速率范围 */
    private int mMaximumFlingVelocity;
    /** 滚动过程中的坐标变化临时记录 */
    private int mPreviousScrollerX;
    /** 速率追踪器 */
    private VelocityTracker mVelocityTracker;

    /** 当前曲线滚动器作用下的第一个显示数据的列表位置 */
    private int mFirsVisiblePosition;
    /** 当前曲线滚动器作用下的最后一个显示数据的列表位置 */
    private int mLastVisiblePosition;

    public CurveScrollView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, so every size is converted to pixels once, at construction.
     */
    public CurveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化控件
     *
     * @param context
     *            上下文对象
     */
    private void init(Context context) {
        // 创建滚动器
        mScroller = new OverScroller(getContext(), null);
        // 微调滚动器使用减速插值
        mAdjustScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

        // 绘制内容依赖画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // 初始化文本画笔
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // 获取密度
        float density = getResources().getDisplayMetrics().density;
        // 根据屏幕的宽度确定曲线路径宽度
        mWidth = getResources().getDisplayMetrics().widthPixels;

        // 按照当前的密度调整各组件的尺寸
        mHeight = Math.round(mHeight * density);

        mMinMoveSpace = Math.round(mMinMoveSpace * density);

        // Each dp default becomes rounded pixels, e.g. at density 2 mPointDia 9 becomes 18 and
        // mDescTxtMarginTop 32 becomes 64.
        mPointDia = Math.round(mPointDia * density);

        mActionTxtSize = Math.round(mActionTxtSize * density);
        mTimeTxtSize = Math.round(mTimeTxtSize * density);
        mDescTxtMarginTop = Math.round(mDescTxtMarginTop * density);
        mTimeTxtMarginTop = Math.round(mTimeTxtMarginTop * density);

        mPathStrokeWidth = Math.round(mPathStrokeWidth * density);

        mPaddingBottom = Math.round(mPaddingBottom * density);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // In onTouchEvent, velocities below this value, measured in pixels per mVelocityUnits
        // milliseconds, count as no fling.
        mMinimumFlingVelocity = 10;
        // 选择器自定义该值
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

        // Reused output buffer for PathMeasure.getPosTan, so no array is allocated per drawn item.
        mPoint = new float[2];

        // 设置画笔属性
        mPaint.setStrokeWidth(mPathStrokeWidth);
        // drawPathItem draws both the action line and the time line at this size.
        mPaint.setTextSize(mActionTxtSize);
        mPaint.setAlpha(255);

        // 初始化曲线
        initCuPath();
    }

    /**
     * 初始化曲线轨迹对象
     */
    private void initCuPath() {
        mPath = new Path();
        // The curve starts and ends one dot diameter outside the view. Both control points sit at
        // 65% of the height, giving a symmetric sag whose lowest point is at the center, at 0.75 *
        // 0.65, about 49% of the height.
        mPath.moveTo(-mPointDia, 0);
        // 根据实际情况，偏移控制点的高度
        mPath.cubicTo(mWidth * 0.25f,        /**/mHeight * 0.65f,
                      mWidth * 0.75f,        /**/mHeight * 0.65f,
                      mWidth + mPointDia,    /**/0);

        // 初始化路径长度测量对象
        mPathMeasure = new PathMeasure();
        // With forceClosed false only the open curve is measured, so mPathLength is the arc length
        // that items are spread over.
        mPathMeasure.setPath(mPath, false);

        // 测量长度
        mPathLength = mPathMeasure.getLength();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the screen width from init, whatever the spec. Height is clamped between
        // mHeight and mHeight plus mPaddingBottom, e.g. at density 2 a 500 px spec gives 220 and a
        // 150 px spec gives 200.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > mHeight + mPaddingBottom) {
            height = mHeight + mPaddingBottom;
        } else if (height < mHeight) {
            height = mHeight;
        }

        setMeasuredDimension(mWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制路径
        mPaint.setStyle(Paint.Style.STROKE);
        // setColor resets alpha to opaque, so the 102 alpha (about 40%) must come after it.
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(102);
        canvas.drawPath(mPath, mPaint);

        // 绘制路径上的点
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255);
        // Items are drawn before compScroll runs, so a fling delta computed in this frame is
        // applied on the next draw.
        drawPathItem(canvas);

        // 处理滚动
        compScroll();
    }

    /**
     * 是否允许滚动
     *
     * @param nextVal
     *            滚动值
     * @return true:可以滚动，滚动值（顺延）有效
     */
    private boolean canScroll(float nextVal) {
        boolean can = false;

        // Valid offsets run from -mMaxScrollPathOffset to 0. A direction is allowed only while
        // there is room left on that side, and a zero value never scrolls.
        if (nextVal == 0) {
            can = false;
        } else if (nextVal < 0) {
            // 手指是向左移动，轨迹是向右移动
            can = (mScrollPathOffset > -mMaxScrollPathOffset);
        } else {
            // 手指是向右移动，轨迹是向左移动
            can = (mScrollPathOffset < 0);
        }

        return can;
    }

    /**
     * 绘制路径上的华表点
     *
     * @param canvas
     *            画布对象
     */
    private void drawPathItem(Canvas canvas) {
        if (mCurveScrollDataAdapter == null) {
            return;
        }

        // 数据长度
        int count = mCurveScrollDataAdapter.getCount();
        
        // 没有数据直接返回
        if (count <= 0) {
            return;
        }

        // 有多少数据绘制多少
        int maxCount = count > maxDispCounter ? maxDispCounter : count;

        // 每个item1所占的长度（大约）
        float item1Len = mPathLength / maxCount;
        // 每个item1点所在的大约位置,从0开始计算,所以需要减一个item1Len的位置

        // 一半长度
        float halfLen = item1Len / 2f;

        // 当前偏移, 强转为整形，去除多余的小数位
        int off = (int) (mScrollPathOffset += mScrollOffset);
        // Consumes the pending delta so it is applied once. The int cast drops the fraction only
        // from off, and mScrollPathOffset keeps it.
        mScrollOffset = 0;
        // The clamped value is written back, so later deltas start from the bound.
        if (off < -mMaxScrollPathOffset) {
            off = (int) (-mMaxScrollPathOffset);
            mScrollPathOffset = off;
        } else if (off > 0) {
            off = 0;
            mScrollPathOffset = 0;
        }

        // 每个单元的整数长度
        int s = (int) item1Len;
        // 计算第一个该绘制的位置
        int index = off / s;
        // off is at most 0, so Java's truncating division gives an index at most 0 and a remainder
        // in (-s, 0], e.g. with item1Len 200, off -520 gives index -2 and remainder -120.
        off = off % s;

        // 第一个显示的数据位置第一次是0
        mFirsVisiblePosition = Math.abs(index);
        // 如果偏移值大于一半，则位置加一
        if (Math.abs(off) >= halfLen) {
            // Past half a slot the next item becomes first and the shift turns positive, e.g. -120
            // plus 200 gives 80.
            mFirsVisiblePosition++;
            off += item1Len;
        }
        // Caps the window so the first item never passes count - maxDispCounter. getItemData is
        // then asked for at most count - 1, and at that last window no leftward shift is kept.
        if (count > maxDispCounter) {
            // 根据实际情况，修正偏移位置
            if (mFirsVisiblePosition == count - maxDispCounter && off < 0) {
                // 第一个数据已经是原始恢复位置，所以左侧滑动偏移是负数，归零
                off = 0;
            }
            if (mFirsVisiblePosition > count - maxDispCounter) {
                // 队列尾部最多只能停留在count - maxDispCounter这个位置
                mFirsVisiblePosition = count - maxDispCounter;
                // 尾部，不允许再偏移
                off = 0;
            }
        } else {
            // With maxDispCounter items or fewer, mMaxScrollPathOffset is 0, so off has already
            // been clamped to 0 and no window shift exists.
            mFirsVisiblePosition = 0;
        }
        // 最后一个可以显示的动作对象
        mLastVisiblePosition = maxCount < maxDispCounter 
                           ? maxCount 
                           : mFirsVisiblePosition + maxCount - 1;

        for (int i = 1; i <= maxCount; i++) {
            // Each item sits at the center of its slot plus the shift, e.g. item1Len 200 and off
            // 80 put items at 180, 380, up to 980. getPosTan pins distances to the path length.
            float a = (i * item1Len) - halfLen + off;
            mPathMeasure.getPosTan(a, mPoint, null);
            
            CurveScrollData data = mCurveScrollDataAdapter.getItemData(mFirsVisiblePosition + i - 1);

            // 绘制点
            mPaint.setColor(data.mPointColor);
            // The item's own color, including its alpha, fills the dot, so an item left at the
            // default transparent color shows no dot.
            canvas.drawCircle(mPoint[0], mPoint[1], mPointDia / 2, mPaint);
            // 切换为白色
            mPaint.setColor(Color.WHITE);

            // 文本居中显示，获取文本长度，乘以一半的系数即为偏移
            float toff = mPaint.measureText(data.mAction) * 0.5f;
            // Text starts half its measured width left of the point, which centers it. The action
            // line is mDescTxtMarginTop below the dot and the time line is mTimeTxtMarginTop below
            // it.
            canvas.drawText(data.mAction, mPoint[0] - toff, mPoint[1] + mDescTxtMarginTop, mPaint);

            // 时间文本同样居中显示
            toff = mPaint.measureText(data.mTime) * 0.5f;
            canvas.drawText(data.mTime, mPoint[0] - toff, mPoint[1] + mTimeTxtMarginTop, mPaint);
        }
    }

    /**
     * 计算滚动
     */
    private void compScroll() {
        // 当前函数改到View的onDraw的函数中使用
        final OverScroller scroller = mScroller;
        if (scroller.isFinished()) {
            // 不处理微调
            return ;
        } 
        
        scroller.computeScrollOffset();
        final int x = scroller.getCurrX();
        
        // fling resets mPreviousScrollerX to 0, so the first frame measures from the start
        // position rather than from zero.
        if (mPreviousScrollerX == 0) {
            mPreviousScrollerX = scroller.getStartX();
        }
        
        // The movement since the previous frame becomes the pending offset that the next
        // drawPathItem applies.
        mScrollOffset = (x - mPreviousScrollerX);
        
        mPreviousScrollerX = x;
        
        // The fling stops once it reaches either end of the offset range, and this frame's delta
        // is dropped.
        if (!canScroll(mScrollOffset)) {
            mScrollOffset = 0;
            mPreviousScrollerX = 0;
            scroller.forceFinished(true);
            return;
        }
        
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            // Requests another frame, which draws with this delta and steps the fling again.
            invalidate();
        }
    }

    /**
     * 滚动中处理<br>
     * 当前有两个滚动器被用来工作，一个工作, 另一个用来微调
     *
     * @param scroller
     *            滚动器
     */
    private void onScrollerFinished(OverScroller scroller) {
        if (mScroller == scroller) {
            scrollAdjusted();
        }
    }

    /**
     * 滚动状态调整
     */
    private void scrollAdjusted() {
    }

    /**
     * 触摸移动
     *
     * @param nowX
     *            当前触摸点坐标
     * @param offX
     *            相对上一次触摸点的偏移
     */
    private void onMoveTouchEvent(float nowX, float offX) {
        // 记录最近触摸点位置
        mLastRecordX = nowX;

        // A rightward drag raises the offset toward 0. A step that would pass 0 pins the offset at
        // 0 instead, e.g. an offset of -30 with offX 50 ends at 0.
        if (offX > 0) {
            // 手指是向右移动
            if (mScrollPathOffset + offX > 0) {
                // 轨迹向左移动，加偏移，不能超过0
                mScrollPathOffset = 0;
                mScrollOffset = 0;
            } else {
                mScrollOffset = offX;
            }
        }
        else if (mScrollPathOffset + offX > -mMaxScrollPathOffset) {
            // 手指是向左移动, 则轨迹向右移动, 即减偏移
            mScrollOffset = offX;
        } else {
            // A leftward step that would pass -mMaxScrollPathOffset is dropped whole, not
            // shortened. A zero step gives a pending offset of 0 in either branch.
            mScrollOffset = 0;
        }

        invalidate();
    }

    /**
     * 当前控件仅用来滚动开灯
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        // Without data the touch is not consumed, so the view gets no further events of this
        // gesture.
        if (mCurveScrollDataAdapter == null) {
            return false;
        }

        if (mCurveScrollDataAdapter.getCount() <= 0) {
            return false;
        }

        // The tracker is obtained lazily for each gesture and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
        final int action = e.getActionMasked();

        final float x = e.getX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any running fling, so the finger takes over from the current
            // offset.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            if (!mAdjustScroller.isFinished()) {
                mAdjustScroller.forceFinished(true);
            }
            mLastRecordX = x;
            mTouchDownX = x;

            mScrollOffset = 0;

            mIsMoveAction = false;
            break;
        case MotionEvent.ACTION_MOVE:
            final float offX = x - mLastRecordX;
            // Clears any pending offset, so nothing moves before the slop is crossed.
            mScrollOffset = 0;
            if (mIsMoveAction) {
                onMoveTouchEvent(x, offX);
            } else {
                // Movement starts only after the touch slop. Resetting mLastRecordX here keeps the
                // slop distance from being applied as a jump.
                if (Math.abs(offX) >= mTouchSlop) {
                    mIsMoveAction = true;
                    mLastRecordX = x;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // 计算滑动速度
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity is in pixels per 800 ms, capped at a quarter of the system's maximum fling
            // velocity.
            velocityTracker.computeCurrentVelocity(mVelocityUnits, mMaximumFlingVelocity);
            int velocity = (int) velocityTracker.getXVelocity();
            // Tiny velocities count as none, and canScroll then rules out a fling toward an end
            // already reached.
            if (Math.abs(velocity) < mMinimumFlingVelocity) {
                velocity = 0;
            }
            if (velocity != 0 && canScroll(velocity)) {
                // 调整滚动
                fling(velocity);
            } else {
                // 滚动即将停止，调整滚动
                scrollAdjusted();
                mScroller.forceFinished(true);
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        return true;
    }

    /**
     * 控制翻滚
     *
     * @param velocity 滚动速度
     */
    private void fling(int velocity) {
        // 0 marks compScroll's previous position as unset. Starting at 1 for positive velocity or
        // Integer.MAX_VALUE for negative, with limits of 0 to Integer.MAX_VALUE, leaves room to
        // travel and keeps currX away from 0.
        mPreviousScrollerX = 0;
        int initX = velocity > 0 ? 1 : Integer.MAX_VALUE;
        mScroller.fling(initX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
        invalidate();
    }

    /**
     * 设置网络对象(开灯对象)适配器
     *
     * @param curveScrollData 开灯对象适配器
     */
    public void setCurveScrollAdapter(CurveScrollAdapter curveScrollData) {
        // Links both ways, so the adapter's notifyDataSetChanged reaches notifyChanged, which runs
        // at once to set the scroll range.
        mCurveScrollDataAdapter = curveScrollData;
        mCurveScrollDataAdapter.setCurveScrollView(this);
        // 数据通知
        mCurveScrollDataAdapter.notifyDataSetChanged();
    }

    /**
     * 数据通知
     */
    public void notifyChanged() {
        // The formula below reduces to (count - maxDispCounter) slots of mPathLength /
        // maxDispCounter, e.g. mPathLength 1000 and count 12 give 1 * 1000 + 200 * 2 = 1400, which
        // is seven slots.
        int count = mCurveScrollDataAdapter.getCount();

        // maxDispCounter items or fewer all fit on the curve, so there is no scroll range.
        if (count <= maxDispCounter) {
            mMaxScrollPathOffset = 0;
        } else {
            // 最大可行进的轨迹偏移量, count - maxCount表示逻辑上一共需要几个单元大小的偏移滚动
            // mPathLength / maxCount等于一个动作单元的长度
            // ((count - maxCount) % maxCount)表示额外的几重一个动作单元大小的偏移滚动
            // 例如：maxCount=5,count=15,(15 - 5) / 5=2,因此是需要10个那种移动一个单元的偏移量(即mPathLength / maxCount);"
            // （15 - 5） % 5 = 0 那么表示还不大于当前移动一轮的问题,例如:这种情况下count等于10,那么此时count - maxCount(10-5)等于5,
            // 取模 5 % 5恰好还得到0,所以这种情况下，后续就只需要移动2倍的一个单位大小长度的偏移即可(count%maxCount,正好第二轮结束);
            // 举例： count=11, maxCount=5那么我们需要再放多一个mPathLength / maxCount

            mMaxScrollPathOffset = (((count - maxDispCounter) / maxDispCounter) * mPathLength + ((mPathLength / maxDispCounter) * ((count - maxDispCounter) % maxDispCounter)));
        }

        // 当前偏移值不能超过最大的偏移计算出来的数,对左滑进行限制，不能进行更多的滑动
        if (mScrollPathOffset < -mMaxScrollPathOffset) {
            // If the data shrank, an offset beyond the new range is pulled back to its limit. The
            // int cast truncates toward zero, which keeps the value inside the range.
            mScrollPathOffset = (int) (-mMaxScrollPathOffset);
        }
        
        invalidate();
    }
}
