/*
 * Draws a pill-shaped switch with an icon slot at each end, optional centre text and a thumb
 * drawable that slides between the slots, and reports toggles and slide progress through two
 * listener interfaces. Touch events and the public switch methods only change status and
 * mCurMoveLength and call invalidate. Each onDraw runs calculateThumb, which moves the thumb on by
 * one step per frame. cmpsAnimation then invalidates again while the status is not idle, so the
 * animation is a chain of redraws that stops once calculateThumb reaches an idle status.
 */
package com.galmevo.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 动画效果切换开关
 * An animated switch.
 */
public class AnimSwitchView extends View {
    // STATUS
    /**
     * 空闲状态-左边
     */
    private static final int STATUS_IDLE_LEFT = 0;
    /**
     * 空闲状态-右边
     */
    private static final int STATUS_IDLE_RIGHT = 1;
    /**
     * 移动状态-左边
     */
    private static final int STATUS_MOVE_LEFT = 2;
    /**
     * 移动状态-右边
     */
    private static final int STATUS_MOVE_RIGHT = 3;
    /**
     * 自动处理状态-右边
     */
    private static final int STATUS_AUTO_MOVE_RIGHT = 4;
    /**
     * 自动处理状态-左边
     */
    private static final int STATUS_AUTO_MOVE_LEFT = 5;

    // 参数
    private boolean isTouchOnLeft, isTouchOnRight, isUsedAction;
    /**
     * Both icons must be set before anything but the background and text is drawn, because
     * drawArea returns early while either is null.
     */
    private Drawable mLeftIc, mRightIc;
    private RectF mRectF;
    private Rect mRectLeft, mRectRight, mTempRect;
    private Paint mPaint;

    private Context context;

    private String mCenterLeftDesc, mCenterRightDesc;

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while set, calculateThumb does not
     * advance and cmpsAnimation stops the redraw chain.
     */
    private boolean isTouched;

    /**
     * 最后一次操作引起的状态是否具有需要切换的 图标片
     */
    private boolean mNeedSwitchDrawable;

    /**
     * 透明度,范围为(0,255)
     */
    private int mAlpha = 76;
    /**
     * 背景颜色,默认为0x0D000000
     */
    private int mBackgroudColor = 0x0D000000;
    /**
     * 宽度,默认200
     */
    private int mWidth = 200;
    /**
     * 高度,默认50
     */
    private int mHeight = 50;
    /**
     * 图标开始的padding值,默认2
     */
    private int mPaddingSize = 2;
    /**
     * 移动图标的大小,默认为46
     */
    private int mImgSize = 46;

    private int mTxtWidth, mTxtHeight;

    /**
     * mCurMoveLength is the signed thumb offset: positive values are measured from the left slot,
     * negative values from the right slot, and its magnitude never exceeds mPathLength.
     */
    private float mCurMoveLength, mPathLength;
    /**
     * Pixels added per frame during automatic movement, and the drag distance a released drag must
     * exceed to finish the switch instead of returning.
     */
    private int mAnimSpace,mTriggAnimSpace;
    private int mTouchSlop = 6;
    private boolean isEnable = true;

    private float mLastRecordX;
    /**
     * The move threshold uses the distance from mLastRecordX, which stays equal to the touch-down
     * X until the slop is first exceeded.
     */
    private float mTouchDownX;
    private boolean mIsMoveAction;

    private static final float ANIM_FAC = 0.4F;

    /**
     * Holds one of the six STATUS constants; only the two idle values stop the redraw chain.
     */
    private int status = STATUS_IDLE_LEFT;

    private SwitchStatusChange switchStatusChangeListener;
    private SwitchScrollChange switchScrollChangeListener;

    /**
     * 开关启动/关闭的状态变化回调接口
     */
    public interface SwitchStatusChange {
        /**
         * 滑动开关状态改变时回调的接口
         * @param view 调用响应的滑动开关
         * @param isOn true表示开关开启，false表示开关关闭
         */
        void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOn);
    }

    /**
     * 开关滑动的状态变化回调接口
     */
    public interface SwitchScrollChange {
        /**
         * 滑动开关状态滑动时回调的接口
         * @param view 调用响应的滑动开关
         * @param fraction 滑动完成的百分比，0.0-1.0
         */
        void onScrollChange(AnimSwitchView view, float fraction);
    }

    public AnimSwitchView(Context context) {
        this(context, null);
    }

    public AnimSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 计算当前滑块矩形框的位置
     *
     * @param rect 外部提供的矩形框
     */
    private void calculateThumb(Rect rect) {
        // The thumb is resolved only when no finger is down; during a drag, mCurMoveLength comes
        // straight from onTouchEvent.
        if (!isTouched) {
            if (this.status == STATUS_AUTO_MOVE_LEFT || this.status == STATUS_AUTO_MOVE_RIGHT) {
                // 执行自动化处理的判断
                if (status == STATUS_AUTO_MOVE_RIGHT) {
                    // Each frame moves mAnimSpace pixels, so with a 150 px path and 8 px steps the
                    // thumb arrives after 19 frames.
                    mCurMoveLength += mAnimSpace;
                    if (mCurMoveLength >= mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_RIGHT;
                        // The status callback fires only for a completed toggle, not when the
                        // thumb returns to its starting side.
                        if (!mNeedSwitchDrawable) {
                            if (switchStatusChangeListener != null) {
                                switchStatusChangeListener.onSwitchStatusChangeListener(this, true);
                            }
                        }
                        invalidate();
                    }
                } else if (status == STATUS_AUTO_MOVE_LEFT) {
                    mCurMoveLength -= mAnimSpace;
                    if (mCurMoveLength <= -mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_LEFT;
                        if (!mNeedSwitchDrawable) {
                            if (switchStatusChangeListener != null) {
                                switchStatusChangeListener.onSwitchStatusChangeListener(this, false);
                            }
                        }
                        invalidate();
                    }
                }
            } else {
                if (status == STATUS_MOVE_LEFT) {
                    // When the drag went past the trigger distance, the existing offset carries on
                    // as an automatic move in the same direction.
                    if (Math.abs(mCurMoveLength) > mTriggAnimSpace){
                        // 触发自动操作
                        mNeedSwitchDrawable = false;
                        status = STATUS_AUTO_MOVE_LEFT;
                    } else {
                        // 不触发自动操作，需要重新设定参数
                        mCurMoveLength = mPathLength - Math.abs(mCurMoveLength);
                        status = STATUS_AUTO_MOVE_RIGHT;
                        mNeedSwitchDrawable = true;
                    }
                } else if (status == STATUS_MOVE_RIGHT) {
                    if (Math.abs(mCurMoveLength) > mTriggAnimSpace){
                        // 触发自动操作
                        mNeedSwitchDrawable = false;
                        status = STATUS_AUTO_MOVE_RIGHT;
                    } else {
                        // 不触发自动操作，需要重新设定参数
                        mCurMoveLength = Math.abs(mCurMoveLength) - mPathLength;
                        status = STATUS_AUTO_MOVE_LEFT;
                        mNeedSwitchDrawable = true;
                    }
                } else {
                    // Idle statuses clear the flag, so a bounce-back leaves no effect on the next
                    // gesture once the idle frame has been drawn.
                    mNeedSwitchDrawable = false;
                }
            }
        }

        // Fires on every frame, idle ones included, so listeners should expect repeated values.
        // During a bounce-back the fraction jumps, for example from 50/150 to 100/150, because the
        // offset is re-based.
        if (switchScrollChangeListener != null) {
            switchScrollChangeListener.onScrollChange(this, Math.abs(mCurMoveLength) / mPathLength);
        }

        // A negative offset places the thumb relative to the right slot and a positive one
        // relative to the left slot. When neither case holds, the rect keeps its previous
        // contents.
        if (status == STATUS_MOVE_LEFT || mCurMoveLength < 0) {
            rect.set(mRectRight);
            rect.offset((int) mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_RIGHT || mCurMoveLength > 0) {
            rect.set(mRectLeft);
            rect.offset((int) mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_LEFT) {
            rect.set(mRectRight);
        } else if (status == STATUS_MOVE_RIGHT) {
            rect.set(mRectLeft);
        }
    }

    /**
     * 根据动画需要计算动画
     */
    private void cmpsAnimation() {
        // 手指在屏幕上时,也不会执行动画
        if (isTouched) {
            return;
        }

        // Keeps the redraw chain alive only while the thumb is moving; each resulting onDraw calls
        // calculateThumb again.
        if (status != STATUS_IDLE_LEFT && status != STATUS_IDLE_RIGHT) {
            invalidate();
        }
    }

    /**
     * 绘制切换按钮区域
     */
    private void drawArea(Canvas canvas) {
        if (mRightIc == null || mLeftIc == null) {
            return;
        }
        // While moving, both slot icons are drawn at mAlpha and the thumb at full opacity; an idle
        // switch highlights only its current side.
        int leftAlpha = mAlpha, rightAlpha = mAlpha;
        Drawable expDraw = mLeftIc;

        // The thumb shows the icon of the side the gesture started from. A bounce-back keeps that
        // icon, which is why the automatic cases consult mNeedSwitchDrawable.
        switch (status) {
            case STATUS_IDLE_LEFT:
                expDraw = null;
                leftAlpha = 255;
                rightAlpha = mAlpha;
                break;
            case STATUS_IDLE_RIGHT:
                expDraw = null;
                leftAlpha = mAlpha;
                rightAlpha = 255;
                break;
            case STATUS_MOVE_LEFT:
                expDraw = mRightIc;
                break;
            case STATUS_MOVE_RIGHT:
                break;
            case STATUS_AUTO_MOVE_RIGHT:
                if (mNeedSwitchDrawable) {
                    expDraw = mRightIc;
                }
                break;
            case STATUS_AUTO_MOVE_LEFT:
                if (!mNeedSwitchDrawable) {
                    expDraw = mRightIc;
                }
                break;
            default:
                expDraw = null;
                break;
        }

        drawDrawable(canvas, mLeftIc, mRectLeft, leftAlpha);
        drawDrawable(canvas, mRightIc, mRectRight, rightAlpha);

        // The thumb rect is computed after the status-based choice above, so on the frame where an
        // animation finishes, expDraw still reflects the pre-finish status.
        calculateThumb(mTempRect);
        if (expDraw != null) {
            drawDrawable(canvas, expDraw, mTempRect, 255);
        }
    }

    /**
     * 绘制drawable
     *
     * @param canvas   canvas
     * @param drawable drawable
     * @param rect     rect
     * @param alpha    alpha
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect rect, int alpha) {
        drawable.setBounds(rect);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }

    /**
     * Returns -1 or 1, treating zero as positive; it is used to clamp the offset to plus or minus
     * the path length.
     */
    private int getSign(float num) {
        if (num == 0f) {
            return 1;
        } else {
            return (int) (Math.abs(num) / num);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRectF = new RectF();
        mRectLeft = new Rect();
        mRectRight = new Rect();
        mTempRect = new Rect();

        // The default sizes are in dp and are scaled to pixels here. The public setters store
        // their arguments unscaled.
        float density = getResources().getDisplayMetrics().density;

        mTouchSlop = Math.round(mTouchSlop * density);
        mWidth = Math.round(mWidth * density);
        mHeight = Math.round(mHeight * density);
        mPaddingSize = Math.round(mPaddingSize * density);
        mImgSize = Math.round(mImgSize * density);

        initOrRefreshRect();
        this.context = context;
    }

    private void initOrRefreshRect() {
        // With density 1 the defaults give a left slot of (2,2,48,48), a right slot of
        // (152,2,198,48), a path of 150, a step of round(200/24)=8 and a trigger of 200/3=66.
        mRectLeft.set(mPaddingSize, mPaddingSize, mPaddingSize
                + mImgSize, mPaddingSize + mImgSize);
        mRectRight.set(mWidth - mPaddingSize - mImgSize,
                mPaddingSize, mWidth - mPaddingSize, mPaddingSize
                        + mImgSize);
        mRectF.set(0, 0, mWidth, mHeight);

        // Equals the distance between the left edges of the two slots, so an offset of plus or
        // minus mPathLength lands exactly on the opposite slot.
        mPathLength = mWidth - 2 * mPaddingSize - mImgSize;
        mAnimSpace = Math.round(mWidth / 24f);
        mTriggAnimSpace = mWidth /3;
    }

    private void initOrRefreshTxt() {
        // At least one text must be non-empty; otherwise mTxtWidth and mTxtHeight keep their
        // previous values, which start at 0.
        if ((TextUtils.isEmpty(mCenterLeftDesc) && TextUtils.isEmpty(mCenterRightDesc))) {
            return;
        }

        mTxtHeight = Math.round(mHeight / 3f);
        mPaint.setTextSize(mTxtHeight);

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Converts the stored value into a baseline Y that centres the font's top-to-bottom box
        // vertically in mHeight; top is negative, so subtracting it adds the ascent.
        mTxtHeight = (mHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        mTxtWidth = mWidth;
    }

    /**
     * 执行动画切换状态
     *
     * @param isOn true表示打开，false表示闭合
     */
    public void animSwitch(boolean isOn) {
        // Only an idle switch whose side actually changes starts an animation; calls during a
        // touch or an ongoing animation are ignored.
        if (isTouched) {
            return;
        }
        if (status != STATUS_IDLE_RIGHT && status != STATUS_IDLE_LEFT){
            return;
        }

        if (isOn) {
            if (status != STATUS_IDLE_LEFT){
                return;
            }
            status = STATUS_AUTO_MOVE_RIGHT;
        }else {
            if (status != STATUS_IDLE_RIGHT){
                return;
            }
            status = STATUS_AUTO_MOVE_LEFT;
        }
        invalidate();
    }

    public SwitchScrollChange getSwitchScrollChangeListener() {
        return switchScrollChangeListener;
    }

    public SwitchStatusChange getSwitchStatusChangeListener() {
        return switchStatusChangeListener;
    }

    public int getmAlpha() {
        return mAlpha;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getmImgSize() {
        return mImgSize;
    }

    public Drawable getmLeftIc() {
        return mLeftIc;
    }

    public int getmPaddingSize() {
        return mPaddingSize;
    }

    public Drawable getmRightIc() {
        return mRightIc;
    }

    public int getmWidth() {
        return mWidth;
    }

    /**
     * 立刻执行状态切换
     *
     * @param isOn true表示打开，false表示闭合
     */
    public void immeSwitch(boolean isOn) {
        if (isTouched) {
            return;
        }
        // Jumps straight to the target side without animation and without calling the status
        // listener.
        this.status = (isOn) ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
        mCurMoveLength = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        mPaint.setAlpha(mAlpha);
        mPaint.setColor(mBackgroudColor);
        // Using half the height as both corner radii turns the rectangle into a pill shape.
        canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);

        // 绘制中心描述
        String centerDesc = mCenterLeftDesc;
        // The left description appears only when idle on the left; during any movement and on the
        // right, the right description is shown.
        if (status != STATUS_IDLE_LEFT) {
            centerDesc = mCenterRightDesc;
        }
        mPaint.setTextSize(SysUtils.Dimen.dp2px(context, 13f));

        if (!TextUtils.isEmpty(centerDesc)) {
            mPaint.setColor(0xFF_FFFFFF);
            mPaint.setAlpha(mAlpha);
            // The x coordinate is the horizontal centre because init set the paint's text
            // alignment to centre.
            canvas.drawText(centerDesc, mTxtWidth / 2, mTxtHeight, mPaint);
        }

        // 绘制组件
        drawArea(canvas);

        // 进行动画操作判断
        cmpsAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always requests exactly mWidth by mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return false;
        }

        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                mTouchDownX = x;
                mLastRecordX = mTouchDownX;
                mIsMoveAction = false;

                // Only a press inside the pill can toggle by tap. Only a press on one of the slot
                // icons can drag the thumb.
                isUsedAction = mRectF.contains(x, y);
                isTouchOnLeft = mRectLeft.contains((int) x, (int) y);
                isTouchOnRight = mRectRight.contains((int) x, (int) y);

                // A press moves an idle status to the matching move status right away, so the drag
                // direction is fixed at touch-down.
                if (isUsedAction) {
                    if (status == STATUS_IDLE_LEFT) {
                        status = STATUS_MOVE_RIGHT;
                    } else if (status == STATUS_IDLE_RIGHT) {
                        status = STATUS_MOVE_LEFT;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float interval = x - mLastRecordX;

                // Until the slop is crossed, the gesture still counts as a tap; after that,
                // ACTION_UP will not toggle.
                if (mIsMoveAction) {
                    if (!(isTouchOnLeft || isTouchOnRight)) {
                        break;
                    }
                    // 移动
                    if (Math.abs(interval) < 2) {
                        break;
                    }

                    mCurMoveLength += interval;

                    // Clamps the offset so the thumb cannot be dragged beyond its starting slot,
                    // right from the left slot or left from the right slot.
                    if (status == STATUS_MOVE_RIGHT) {
                        if (mCurMoveLength < 0) {
                            mCurMoveLength = 0;
                        }
                    } else if (status == STATUS_MOVE_LEFT) {
                        if (mCurMoveLength > 0) {
                            mCurMoveLength = 0;
                        }
                    }

                    // At the far slot, the offset is pinned to the full path and mLastRecordX is
                    // left unchanged.
                    if (Math.abs(mCurMoveLength) >= mPathLength) {
                        mCurMoveLength = getSign(mCurMoveLength) * mPathLength;
                        break;
                    }
                } else {
                    if (Math.abs(interval) < mTouchSlop) {
                        break;
                    }
                    // 触发移动事件
                    mIsMoveAction = true;
                }
                // Reached both when the slop is first crossed and after a normal move step, so the
                // distance covered by the slop is never applied to the thumb.
                mLastRecordX = x;
                break;
            case MotionEvent.ACTION_UP:
                // isTouched is cleared before animSwitch runs, because animSwitch ignores calls
                // while a touch is active.
                isTouched = false;
                // 如果是移动事件，不执行这里的判断
                if (!mIsMoveAction) {

                    if (isUsedAction) {
                        // A tap restores the idle status first so that animSwitch's idle check
                        // passes; animSwitch then starts the move to the other side.
                        if (status == STATUS_IDLE_RIGHT || status == STATUS_MOVE_LEFT) {
                            status = STATUS_IDLE_RIGHT;
                            animSwitch(false);
                        } else if (status == STATUS_IDLE_LEFT || status == STATUS_MOVE_RIGHT) {
                            status = STATUS_IDLE_LEFT;
                            animSwitch(true);
                        }
                    }
                }
                mIsMoveAction = false;
                isUsedAction = false;
                break;
            // Cancel keeps any move status, so the following draw settles the thumb the same way
            // as a released drag.
            case MotionEvent.ACTION_CANCEL:
                isTouched = false;
                mIsMoveAction = false;
                isUsedAction = false;
                break;
        }
        // Every handled event redraws and is consumed; only a disabled switch returns false.
        invalidate();
        return true;
    }

    public void setSwitchEnable(boolean enable) {
        this.isEnable = enable;
    }

    public void setSwitchScrollChangeListener(SwitchScrollChange l) {
        this.switchScrollChangeListener = l;
    }

    public void setSwitchStatusChangeListener(SwitchStatusChange l) {
        this.switchStatusChangeListener = l;
    }

    /**
     * 设置透明度
     *
     * @param mAlpha 范围为(0,255)
     */
    public void setmAlpha(int mAlpha) {
        this.mAlpha = mAlpha;
    }

    /**
     * 设置中心描述文字
     *
     * @param left  左侧描述
     * @param right 右侧描述
     */
    public void setmCenterDesc(String left, String right) {
        this.mCenterLeftDesc = left;
        this.mCenterRightDesc = right;

        // 更新本地缓存变量以便更新描述文字
        initOrRefreshTxt();
    }

    /**
     * 设置当前高度
     *
     * @param mHeight 高度
     */
    public void setmHeight(int mHeight) {
        // The setters change only the geometry and pixel values used when drawing. Text metrics
        // are recomputed only through setmCenterDesc.
        this.mHeight = mHeight;
        initOrRefreshRect();
    }

    /**
     * 设置Thumb的大小
     *
     * @param mImgSize 大小，单位px
     */
    public void setmImgSize(int mImgSize) {
        this.mImgSize = mImgSize;
        initOrRefreshRect();
    }

    /**
     * 设置左侧图标
     *
     * @param mLeftIc 图标
     */
    public void setmLeftIc(Drawable mLeftIc) {
        this.mLeftIc = mLeftIc;
    }

    /**
     * 设置图标区域边距
     *
     * @param mPaddingSize 边距大小
     */
    public void setmPaddingSize(int mPaddingSize) {
        this.mPaddingSize = mPaddingSize;
        initOrRefreshRect();
    }

    /**
     * 设置右侧图标
     *
     * @param mRightIc 图标
     */
    public void setmRightIc(Drawable mRightIc) {
        this.mRightIc = mRightIc;
    }

    /**
     * 设置当前宽度
     *
     * @param mWidth 宽度
     */
    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
        initOrRefreshRect();
    }

}
