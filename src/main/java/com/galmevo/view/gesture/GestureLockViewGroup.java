/*
 * Tracks a finger over a 3x3 grid of dots, records each dot it enters once and in order, and draws
 * the dots with a line joining them. ACTION_DOWN clears the previous attempt. On ACTION_UP or
 * ACTION_CANCEL the recorded sequence is compared in order with the answer, the listener gets the
 * result, and a miss lowers the remaining-tries count. mResetRunnable clears the grid after a
 * delay. The release handler, setToMismatchStatus and setToNormalStatus all schedule that same
 * runnable, each removing any pending one first, so at most one reset is queued.
 */
package com.galmevo.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码盘: 3x3个点, 编号1到9(从左上按行), 手指划过的点依次选中, 抬起时与答案比较
 */
public class GestureLockViewGroup extends View {
    private static final int COUNT = 3;
    private static final int DEF_TRY_TIMES = 5;
    private static final int DEF_SHOW_TIME_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<Integer> mSelected = new ArrayList<>();
    /**
     * May be null, in which case isMatched fails every attempt.
     */
    private int[] mAnswer;
    /**
     * The remaining number of consecutive misses allowed. It is restored to mMaxTryTimes on a
     * match.
     */
    private int mTryTimes = DEF_TRY_TIMES;
    private int mMaxTryTimes = DEF_TRY_TIMES;
    private int mShowTime = DEF_SHOW_TIME_MS;
    /**
     * Switches the selection colour in onDraw from the main colour to red.
     */
    private boolean mMismatch;
    /**
     * Set on release. It stops onDraw from extending the line to the last touch point.
     */
    private boolean mFinished;
    private float mTouchX;
    private float mTouchY;
    private OnGestureLockViewListener mListener;

    private final Runnable mResetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswer(int[] answer) {
        mAnswer = answer;
    }

    /**
     * @param showTime 抬起后保留绘制结果的时间, 单位ms
     */
    public void setShowTime(int showTime) {
        mShowTime = showTime;
    }

    /**
     * @param tryTimes 允许连续不匹配的次数, 用完时回调{@link OnGestureLockViewListener#onUnmatchedExceedBoundary()}
     */
    public void setUnMatchExceedBoundary(int tryTimes) {
        // Sets both the current count and the maximum, so the countdown restarts from the new
        // value.
        mTryTimes = tryTimes;
        mMaxTryTimes = tryTimes;
    }

    /**
     * 当前结果显示为不匹配(错误色), 保留一段时间后复位
     */
    public void setToMismatchStatus() {
        // Lets a caller force the error colour. The drawing then stays for mShowTime ms before the
        // grid clears.
        mMismatch = true;
        invalidate();
        removeCallbacks(mResetRunnable);
        postDelayed(mResetRunnable, mShowTime);
    }

    /**
     * @param delay 延时复位, 单位ms
     */
    public void setToNormalStatus(int delay) {
        removeCallbacks(mResetRunnable);
        postDelayed(mResetRunnable, delay);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        mListener = listener;
    }

    private void reset() {
        mSelected.clear();
        mMismatch = false;
        mFinished = false;
        invalidate();
    }

    /**
     * The cell is a third of the smaller padded side. The centres below place the three-cell
     * square in the middle of the full view.
     */
    private float getCellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) COUNT;
    }

    private float getCenterX(int id) {
        float size = getCellSize();
        float left = (getWidth() - size * COUNT) / 2;
        // For id 6, the column is (6-1)%3 = 2 and the row is (6-1)/3 = 1, giving the right dot of
        // the middle row.
        return left + ((id - 1) % COUNT) * size + size / 2;
    }

    private float getCenterY(int id) {
        float size = getCellSize();
        float top = (getHeight() - size * COUNT) / 2;
        return top + ((id - 1) / COUNT) * size + size / 2;
    }

    private int findDot(float x, float y) {
        // The hit radius is a third of the cell. Centres are one cell apart, so two hit circles
        // never overlap and at most one dot matches a point; 0 means no dot.
        float radius = getCellSize() / 3;
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float dx = x - getCenterX(id);
            float dy = y - getCenterY(id);
            if (dx * dx + dy * dy <= radius * radius) {
                return id;
            }
        }
        return 0;
    }

    private boolean isMatched() {
        // Both length and order must match: an answer of {1,2,3} does not match the selection
        // 3,2,1.
        if (mAnswer == null || mAnswer.length != mSelected.size()) {
            return false;
        }
        for (int i = 0; i < mAnswer.length; i++) {
            if (mAnswer[i] != mSelected.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pending reset from the previous attempt is cancelled so it cannot clear this
                // gesture while it is being drawn.
                removeCallbacks(mResetRunnable);
                reset();
                // Keeps parent views, such as a scrolling container, from taking over the move
                // events of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                mTouchX = event.getX();
                mTouchY = event.getY();
                int id = findDot(mTouchX, mTouchY);
                // A dot is added only the first time the finger is inside its hit circle. A point
                // between circles selects nothing, so a fast stroke can pass a dot without
                // selecting it.
                if (id != 0 && !mSelected.contains(id)) {
                    mSelected.add(id);
                    if (mListener != null) {
                        mListener.onBlockSelected(id);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mFinished = true;
                // A touch that selected no dot reports nothing, uses up no try and schedules no
                // reset.
                if (mSelected.isEmpty()) {
                    invalidate();
                    return true;
                }
                boolean matched = isMatched();
                if (matched) {
                    mTryTimes = mMaxTryTimes;
                }
                mMismatch = !matched;
                invalidate();
                if (mListener != null) {
                    mListener.onGestureEvent(matched);
                    // The count only drops while a listener is set. With 5 tries, the fifth miss
                    // in a row takes it to 0 and fires onUnmatchedExceedBoundary. Later misses
                    // keep it at or below 0 and fire it again until a match restores the count.
                    if (!matched && --mTryTimes <= 0) {
                        mListener.onUnmatchedExceedBoundary();
                    }
                }
                removeCallbacks(mResetRunnable);
                postDelayed(mResetRunnable, mShowTime);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getCellSize();
        int selectColor = ThemeManager.getColor(mMismatch ? R.color.comm_red : R.color.comm_main);
        // The stroke width is at least 2 px and grows with the cell size.
        mPaint.setStrokeWidth(Math.max(2, size / 40));
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean selected = mSelected.contains(id);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(selected ? selectColor : ThemeManager.getColor(R.color.comm_black_20));
            canvas.drawCircle(getCenterX(id), getCenterY(id), size / 3, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getCenterX(id), getCenterY(id), size / 9, mPaint);
            }
        }
        if (mSelected.isEmpty()) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < mSelected.size(); i++) {
            int id = mSelected.get(i);
            if (i == 0) {
                mPath.moveTo(getCenterX(id), getCenterY(id));
            } else {
                mPath.lineTo(getCenterX(id), getCenterY(id));
            }
        }
        // While the finger is still down, the line continues from the last selected dot to the
        // current touch point.
        if (!mFinished) {
            mPath.lineTo(mTouchX, mTouchY);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(selectColor);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 手势监听
     */
    public interface OnGestureLockViewListener {
        /** 选中一个点 */
        void onBlockSelected(int cId);

        /** 手指抬起, 一次手势结束 */
        void onGestureEvent(boolean matched);

        /** 连续不匹配次数用完 */
        void onUnmatchedExceedBoundary();
    }
}
