/*
 * Draws a vertical slider centred in the view: a background track, a progress bar that runs from
 * the thumb down to the bottom of the track, and a round thumb with an optional shadow and ring.
 * onMeasure passes the view size to initRect. initRect lays out the three rectangles in
 * coordinates whose origin is the view centre, then places the thumb for the current progress.
 * Touches are shifted into the same centred coordinates. moveToPoint clamps y and moves the thumb
 * and the top of the progress bar, and callListener turns that y back into a progress value
 * through coor2Progress. Many setters only store a value that initRect reads on its next pass.
 */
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

public class CustomVerticalSeekBar extends View {

    // 移动事件屏蔽区
    private static final int MOVE_PROCESS_SPACE = 1;
    // 上下滑动进度条默认颜色
    private static final int DEFAULT_PROGRESS_COLOR = 0xff3e9cde;
    // 上下滑动进度条不可用颜色
    private static final int DEFAULT_FBD_COLOR = 0xff333333;
    // 上下滑动底色条默认颜色
    private static final int DEFAULT_BGCOLOR = 0xff808080;
    // 上下滑动条默认按钮颜色
    private static final int DEFAULT_THUMB_COLOR = 0xffffffff;
    // 上下滑动条默认按钮阴影半径
    private static final int DEFAULT_SHADOW_RADIU = 5;
    // 上下滑动条默认按钮阴影偏移量x
    private static final int DEFAULT_SHADOW_X = 0;
    // 上下滑动条默认按钮阴影偏移量y
    private static final int DEFAULT_SHADOW_Y = 0;
    // 上下滑动条默认按钮阴影颜色
    private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
    // 默认的按钮半径
    private static final int DEFAULT_THUMB_SIZE = -1;
    // 默认的进度条半宽
    private static final int DEFAULT_PROGRESS_SIZE = 3;
    // 进度区域占半高的比例 0.5 ~ 1.0
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
    // 上下偏移距离的默认值
    private static final float DEFAULT_THUMB_OFFSET = 15;
    // 默认最大值
    private static final int DEFAULT_MAX_PROGRESS = 100;

    // 可用
    private boolean isEnable = true;
    // 设置描边可用
    private boolean strokeEnable = false;
    // 描边颜色
    private int strokeColor = DEFAULT_PROGRESS_COLOR;
    // 点击按钮的偏移量
    private int touchOffset = 10;
    // 按钮坐标偏移比例
    private float progressOffset = DEFAULT_PROGRESS_OFFSET;
    // 按钮距离进度条距离
    private float thumbOffset = DEFAULT_THUMB_OFFSET;
    // 进度最大值
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    // 进度最小值
    private int minProgress = 0;
    // 主题色
    private int themeColor = DEFAULT_PROGRESS_COLOR;
    // 不可用色
    private int fbdColor = DEFAULT_FBD_COLOR;
    // 背景色
    private int bgProgressColor = DEFAULT_BGCOLOR;
    // 按钮颜色
    private int thumbColor = DEFAULT_THUMB_COLOR;
    // 按钮阴影半径
    private int shadowRadiu = DEFAULT_SHADOW_RADIU;
    // 按钮阴影偏移量x
    private int shadowX = DEFAULT_SHADOW_X;
    // 按钮阴影偏移量y
    private int shadowY = DEFAULT_SHADOW_Y;
    // 按钮阴影颜色
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    // 按钮半径
    private int thumbRadius = DEFAULT_THUMB_SIZE;
    // 背景半 宽
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
    // 进度半宽
    private int progressWidth = DEFAULT_PROGRESS_SIZE;
    // 背景圆角
    private int bgCorner = DEFAULT_PROGRESS_SIZE;
    // 进度圆角
    private int progressCorner = DEFAULT_PROGRESS_SIZE;

    // 按钮区域
    private Rect tRc;
    // 背景区域
    private Rect bgRc;
    // 进度区域
    private Rect proRc;

    // 背景
    private GradientDrawable backgroundDrawable;
    // 进度
    private GradientDrawable progressDrawable;
    // 背景高度宽度的半值
    private int halfW, halfH;
    // 进度监听器
    private CustomVerticalSeekBarProgressListener changeListener = null;
    // 最终完成监听器
    private CustomVerticalSeekBarProgressListener changeFinishListener = null;
    // 记录最后一次按下的位置
    private float lastX, lastY;
    // 为true时setProgress不移动按钮
    private boolean isPrepearToMove = false;
    // 强制最终监听，任意位置抬起时也触发完成监听
    private boolean forceFinishCallBackEnable = false;
    // 用户是否点击在按钮上
    private boolean isClickOnThumb = false;
    // 画笔
    private Paint paint;
    // 是否使用背景图
    private boolean needDrawBackgroud = false;
    // 当前进度
    private int currentProgress;

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomVerticalSeekBar(Context context) {
        super(context);
        initView(context);
    }

    @TargetApi(11)
    private void initView(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            // 使用软件绘制层，保证shadowLayer生效
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // No colour is set here; onDraw assigns bgProgressColor on each frame unless
        // setBackgroudShape has installed a gradient.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable = bgDrawable;


        // Starts in themeColor because the view starts enabled; setSeekBarEnable and setBarColor
        // switch between themeColor and fbdColor later.
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setColor(themeColor);
        this.progressDrawable = progressDrawable;

        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();

        // One paint serves both the thumb fill and the ring, so onDraw resets its style and colour
        // before each circle.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * With EXACTLY or AT_MOST specs the view takes the whole offered size, and the rectangles are
     * rebuilt on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without a size bound the current size is used, which is 0 before the first layout, so
        // initRect skips that pass.
        int width = (widthMode == MeasureSpec.UNSPECIFIED) ? getWidth() : widthSize;
        int height = (heightMode == MeasureSpec.UNSPECIFIED) ? getHeight() : heightSize;

        initRect(width, height);
        setMeasuredDimension(width, height);
    }

    private void initRect(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        // Halves are truncated, for example a height of 401 gives halfH 200.
        halfH = (int) (h * 0.5);
        halfW = (int) (w * 0.5);

        // The -1 default marks the radius as unset; a width of 200 gives halfW 100 and a radius of
        // 55, which later passes keep.
        if (thumbRadius == DEFAULT_THUMB_SIZE) {
            // 未设置时取半宽的0.55
            thumbRadius = (int) (halfW * 0.55f);
        }

        // A width equal to the default constant 3 is treated as unset, even if a setter passed 3;
        // halfW 100 gives round(6.0) = 6.
        if (bgProgressWidth == DEFAULT_PROGRESS_SIZE) {
            bgProgressWidth = Math.round(halfW * 0.06f);
        }
        if (progressWidth == DEFAULT_PROGRESS_SIZE) {
            progressWidth = Math.round(halfW * 0.06f);
        }

        // A radius of 55 gives an offset of 27.5; any value other than 15 is kept.
        if (thumbOffset == DEFAULT_THUMB_OFFSET) {
            // 如果未设置，则取按钮半径的一半
            thumbOffset = thumbRadius * 0.5f;
        }

        // 对于上下滑动条，若中心点为0，则向上为负，向下为正
        tRc.top = -(thumbRadius - touchOffset);
        tRc.left = -(thumbRadius - touchOffset);
        tRc.right = thumbRadius - touchOffset;
        tRc.bottom = thumbRadius - touchOffset;

        // The track reaches halfH * progressOffset + thumbOffset above and below the centre; with
        // halfH 200 this is 160 + 27.5, cast to 187, so the track spans -187..187.
        bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
        bgRc.left = -bgProgressWidth;
        bgRc.right = -bgRc.left;
        bgRc.bottom = -bgRc.top;

        proRc.top = 0;
        proRc.left = -progressWidth;
        proRc.right = progressWidth;
        // 进度区域从按钮位置延伸到底部
        proRc.bottom = (int) (halfH * progressOffset + thumbOffset);

        // Both bounds are centred on 0; onDraw translates the canvas so they land in the middle of
        // the view.
        backgroundDrawable.setBounds(bgRc);
        progressDrawable.setBounds(proRc);

        // Reapplies the stored progress so the thumb fits the new geometry.
        setProgress(currentProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Every rectangle is centred on 0, so drawing starts from the view centre; integer
        // division drops a half pixel.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // With a gradient background its colours are kept and the progress drawable is not drawn,
        // so only the thumb shows the value.
        if (!needDrawBackgroud) {
            backgroundDrawable.setColor(bgProgressColor);
        }
        backgroundDrawable.setCornerRadius(bgCorner);
        backgroundDrawable.draw(canvas);

        if (!needDrawBackgroud) {
            progressDrawable.setCornerRadius(progressCorner);
            progressDrawable.draw(canvas);
        }

        // 绘制凸起
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        // The ring reuses the same paint, including its shadow layer, with the stroke width that
        // setThumbStroke set.
        if (strokeEnable) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);

        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes every event, so none of them reach the views behind it.
        if (!isEnable) {
            return true;
        }

        ViewParent parent = getParent();
        // Moves touch points into the centred coordinates that the rectangles use; these halves
        // come from the last initRect.
        float x = event.getX() - halfW;
        float y = event.getY() - halfH;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the thumb starts a drag and stops the parent from intercepting the
                // moves that follow. Any other press only records a point for tap detection.
                if (clickOnThumb((int) x, (int) y)) {
                    isClickOnThumb = true;
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    lastX = x;
                    lastY = y;
                    // 上下滑动不必考虑父级的x因此无需禁止
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that began on the thumb moves it; proRc.top then holds the y that
                // moveToPoint has already clamped.
                if (isClickOnThumb) {
                    moveToPoint(x, y);
                    callListener(proRc.top, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px on each axis of an off-thumb press counts as a tap and
                // jumps the thumb there. The end of a drag reports to the finish listener only
                // when forceFinishCallBackEnable is on; that flag also makes any release report.
                if ((!isClickOnThumb && Math.abs(lastX - x) < 10 && Math.abs(lastY - y) < 10)
                        || forceFinishCallBackEnable) {
                    moveToPoint(x, y);
                    callListener(proRc.top, true);
                }

                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            // A cancel only releases the parent and ends the drag; the thumb stays where it was
            // and no listener is called.
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * <p>Title: moveToPoint</p>
     * <p>Description: 滑到y坐标</p>
     */
    private void moveToPoint(float x, float y) {
        // 强制在区域内
        int halfCenter = (int) (halfH * progressOffset);
        // With halfH 200 and offset 0.8 the centre of the thumb is held within -160..160, while
        // the track reaches thumbOffset further; x is ignored.
        if (y > halfCenter) {
            y = halfCenter;
        } else if (y < -halfCenter) {
            y = -halfCenter;
        }

        // Only top and bottom change, using the full radius, so the thumb area keeps its shrunk
        // width.
        tRc.top = (int) y - thumbRadius;
        tRc.bottom = (int) (y + thumbRadius);

        // The progress bar always runs from the centre of the thumb down to its fixed bottom.
        proRc.top = (int) y;
        progressDrawable.setBounds(proRc);

        invalidate();
    }

    private boolean clickOnThumb(int x, int y) {
        return tRc.contains(x, y);
    }

    private void callListener(int y, boolean isFinish) {
        int p = coor2Progress(y);
        // Progress and the change listener are updated only when the value moves by at least
        // MOVE_PROCESS_SPACE, so repeated moves at the same value fire nothing; a finish never
        // calls the change listener.
        if (Math.abs(currentProgress - p) >= MOVE_PROCESS_SPACE) {
            currentProgress = p;
            if (!isFinish) {
                if (changeListener != null) {
                    changeListener.seekBarProgressListener(p);
                }
            }
        }

        // The finish listener fires even if the value did not change, then setProgress snaps the
        // thumb to the exact position of p.
        if (isFinish && changeFinishListener != null) {
            changeFinishListener.seekBarProgressListener(p);
            setProgress(p);
        }
    }

    /**
     * Maps y linearly so the top limit is max and the bottom limit is min: with halfH 200, offset
     * 0.8 and a range of 0..100, y -160 gives 100, 0 gives 50, and 160 gives 0.
     */
    protected int coor2Progress(float y) {
        // 线性计算法
        return minProgress + Math.round((float) (maxProgress - minProgress) * (halfH * progressOffset - y) / (halfH * 2 * progressOffset));
    }

    /**
     * The inverse of coor2Progress: with the same numbers, progress 25 gives 160 - 320 * 25 / 100
     * = 80.
     */
    protected float progress2Coor(int progress) {
        return halfH * progressOffset - halfH * progressOffset * 2 * (progress - minProgress) / (maxProgress - minProgress);
    }

    public void setBarColor(int color) {
        // OR-ing forces full alpha, so 0x3e9cde becomes 0xff3e9cde and any alpha passed in is
        // dropped.
        this.themeColor = 0XFF000000 | color;
        progressDrawable.setColor(isEnable ? themeColor : fbdColor);
    }

    public void setBarFbdColor(int color) {
        // Stored only; it shows at the next setSeekBarEnable(false).
        this.fbdColor = color;
    }

    public void setProgress(int p) {
        // The value is clamped first, so 150 with a max of 100 becomes 100.
        if (p > maxProgress) {
            p = maxProgress;
        } else if (p < minProgress) {
            p = minProgress;
        }

        // While isPrepearToMove is true, the call returns before storing, so both progress and
        // thumb stay unchanged.
        if (isPrepearToMove) {
            return;
        }
        currentProgress = p;
        moveToPoint(0, progress2Coor(p));
    }

    public void setMaxProgress(int max) {
        // Values of zero or below are ignored; the thumb is not moved until the next setProgress
        // or initRect.
        if (max > 0) {
            this.maxProgress = max;
        }
    }

    public void setMinProgress(int min) {
        this.minProgress = min;
    }

    public void setSeekBarEnable(boolean enable) {
        // Returning early on an unchanged state avoids a needless recolour and invalidate.
        if (isEnable == enable) {
            return;
        }
        this.isEnable = enable;

        int color = isEnable ? themeColor : fbdColor;
        progressDrawable.setColor(color);
        invalidate();
    }

    /**
     * <p>Title: setForceFinishCallBackEnable</p>
     * <p>Description: 强制触发完成监听事件，抬起时无论位置都回调</p>
     */
    public void setForceFinishCallBackEnable(boolean enable) {
        forceFinishCallBackEnable = enable;
    }

    public void setProgressChangeListener(CustomVerticalSeekBarProgressListener listener) {
        changeListener = listener;
    }

    public void setProgressChangeFinishListener(CustomVerticalSeekBarProgressListener l) {
        this.changeFinishListener = l;
    }

    public int getProgress() {
        return currentProgress;
    }

    /**
     * <p>Title: setThumbRadius</p>
     * <p>Description: 设置按钮半径</p>
     *
     * @param r 半径大小
     */
    public void setThumbRadius(int r) {
        // Takes effect at the next initRect; -1 means 0.55 of the half width.
        this.thumbRadius = r;
    }

    public void setProgressCorner(int corner) {
        this.progressCorner = corner;
        // onDraw also reapplies progressCorner on each frame, so the field is what counts.
        progressDrawable.setCornerRadius(corner);
    }

    public void setBgCorner(int corner) {
        this.bgCorner = corner;
        backgroundDrawable.setCornerRadius(corner);
    }

    public void setProgressWidth(int width) {
        // Read at the next initRect; the value 3 counts as unset and is replaced.
        this.progressWidth = width;
    }

    public void setBgProgressHalfWidth(int width) {
        this.bgProgressWidth = width;
    }

    public void setThumbOffset(float offset) {
        // Read at the next initRect; the value 15 counts as unset and is replaced by half the
        // thumb radius.
        this.thumbOffset = offset;
    }

    public void setProgressOffset(float offset) {
        // Values outside 0.5..1.0 are ignored. moveToPoint and both conversions read the field
        // live, while the rectangles pick it up at the next initRect.
        if (offset < 0.5f || offset > 1.0f) {
            return;
        }
        this.progressOffset = offset;
    }

    public void setThumbColor(int color) {
        this.paint.setColor(color);
        this.thumbColor = color;
    }

    /**
     * <p>Title: setBackgroudShape</p>
     * <p>Description: 竖向背景渐变色填充</p>
     */
    public void setBackgroudShape(int startColor, int endColor) {
        // The flag makes onDraw keep the gradient colours and skip the progress drawable;
        // startColor is at the top.
        needDrawBackgroud = true;
        int[] colors = new int[2];
        colors[0] = startColor;
        colors[1] = endColor;
        // The new drawable takes the current background bounds.
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        backgroundDrawable.setBounds(bgRc);
        invalidate();
    }

    /**
     * <p>Title: setThumbShadowEnable</p>
     * <p>Description: 设置按钮阴影</p>
     */
    public void setThumbShadowEnable(boolean enable) {
        if (enable) {
            // Turning the shadow back on reuses the current shadow fields.
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * <p>Title: setThumbStroke</p>
     * <p>Description: 设置按钮圆环</p>
     */
    public void setThumbStroke(int width, int color) {
        // Nothing in this class turns strokeEnable off again.
        this.strokeEnable = true;
        paint.setStrokeWidth(width);
        this.strokeColor = color;
    }

    public int getShadowRadiu() {
        return shadowRadiu;
    }

    public void setShadowRadiu(int shadowRadiu) {
        this.shadowRadiu = shadowRadiu;
        // Each shadow setter reapplies all four values, which also turns the shadow back on after
        // setThumbShadowEnable(false).
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * Receives progress values already clamped to min..max, from callListener.
     */
    public interface CustomVerticalSeekBarProgressListener {

        void seekBarProgressListener(int p);
    }
}
