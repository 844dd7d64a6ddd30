/*
 * Vertical picker that draws adapter items in rows around a highlighted centre row. Drags from the
 * GestureDetector feed doScroll directly, while flings and animated selection run a Scroller that
 * computeScroll drains frame by frame into doScroll. doScroll keeps scrollOffset within about one
 * row by moving currentItem each time a whole row is crossed, and notifies change listeners. When
 * motion ends, computeScroll may run a short snap to the nearest row before reporting that
 * scrolling finished.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮: 中间一行为当前项, 上下各显示几行; 拖动或甩动滚动, 停下时对齐到一项。
 */
public class WheelView extends View {
    /**
     * The measured height is this many rows.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for animated item changes; the snap uses half of it.
     */
    private static final int SCROLL_DURATION = 400;

    private WheelAdapter adapter;
    /**
     * Index of the centre item, kept within 0..count-1 by doScroll and setCurrentItem.
     */
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Requested row height; values not above 1.5 times the text size fall back to that minimum.
     */
    private int itemHeight = 0;
    private int textSize = 0;
    private boolean cyclic = false;
    /**
     * When false, scrolling can come to rest between rows.
     */
    private boolean needAdjust = true;
    private String label;
    /** 定时器滚轮的类型, -1 为普通滚轮 */
    private int timerWheelType = -1;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /** 当前项之外的偏移像素, 向上为正 */
    private int scrollOffset = 0;
    /**
     * Set by the first scroll step and cleared by finishScrolling, so start and finish listeners
     * each fire once per scroll.
     */
    private boolean isScrolling = false;
    /**
     * Last Scroller position already applied, so each frame passes only the step since the
     * previous one.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling so the wheel can be grabbed mid-motion.
                if (isScrolling) {
                    scroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, raising scrollOffset and moving
                // toward later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0, so lastScrollY resets to match.
                lastScrollY = 0;
                int count = adapter != null ? adapter.getItemsCount() : 0;
                int h = getItemHeight();
                // Non-cyclic limits come from the rows above and below currentItem; cyclic wheels
                // get an effectively unbounded range.
                int maxY = cyclic ? 0x7FFFFFFF : (count - 1 - currentItem) * h + scrollOffset;
                int minY = cyclic ? -maxY : -currentItem * h + scrollOffset;
                // Negating velocity makes an upward fling grow Y, the same direction as an upward
                // drag.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, cyclic ? -0x7FFFFFFF : minY, maxY);
                startScrolling();
                // The posted frame calls computeScroll, which consumes the fling.
                postInvalidateOnAnimation();
                return true;
            }
        });
        // Long press is off, so a slow hold then drag is still read as a scroll.
        gestureDetector.setIsLongpressEnabled(false);
        currentPaint.setColor(Color.BLACK);
        itemPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Default text size is 18 sp converted to pixels.
        setTextSize((int) (18 * getResources().getDisplayMetrics().scaledDensity));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            // Clamps the index to the new last item; an empty adapter leaves it at 0.
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollOffset = 0;
        // Layout is requested because width depends on the adapter's longest item.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row is shown.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setTextSize(int size) {
        textSize = size;
        itemPaint.setTextSize(size);
        currentPaint.setTextSize(size);
        invalidate();
    }

    /** 每项的高度; 小于字号时按字号的1.5倍 */
    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void SetTimerWheel(int type) {
        timerWheelType = type;
    }

    /** 停止滚动时是否对齐到一项 */
    public void isNeedAdjust(boolean adjust) {
        needAdjust = adjust;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItems() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        // An empty wheel has nothing to select.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Cyclic wheels wrap out-of-range indexes, e.g. -1 with 10 items becomes 9; non-cyclic
            // wheels ignore them.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            // The animated path leaves updating currentItem and notifying to doScroll as each row
            // is crossed.
            scroll(index - currentItem, SCROLL_DURATION);
            return;
        }
        int old = currentItem;
        currentItem = index;
        // A jump clears any partial offset before listeners run.
        scrollOffset = 0;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    /** 在time毫秒内滚动itemsToScroll项 */
    public void scroll(int itemsToScroll, int time) {
        scroller.forceFinished(true);
        lastScrollY = scrollOffset;
        // Animates from the current offset to the target row, e.g. 2 rows of 60 px from offset 10
        // moves 110 px.
        scroller.startScroll(0, scrollOffset, 0, itemsToScroll * getItemHeight() - scrollOffset, time);
        lastScrollY = scrollOffset;
        startScrolling();
        postInvalidateOnAnimation();
    }

    private int getItemHeight() {
        // Rows are at least 1.5 times the text size, e.g. 48 px text gives 72 px rows.
        int min = (int) (textSize * 1.5f);
        return itemHeight > min ? itemHeight : min;
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    /** 滚动delta像素, 越过整项时改变当前项 */
    private void doScroll(int delta) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        scrollOffset += delta;
        int h = getItemHeight();
        // Whole rows crossed; division truncates toward zero, so -130 with 60 px rows gives -2.
        int items = scrollOffset / h;
        int pos = currentItem + items;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At the first item the index is pinned and the offset may overshoot by at most half a
            // row, which the snap later pulls back to 0.
            items = -currentItem;
            pos = 0;
            scrollOffset = Math.max(scrollOffset, items * h - h / 2);
        } else if (pos >= count) {
            // Same pinning at the last item, with overshoot capped at half a row.
            items = count - 1 - currentItem;
            pos = count - 1;
            scrollOffset = Math.min(scrollOffset, items * h + h / 2);
        }
        // Offset left within the new row, e.g. 130 with 60 px rows and room to move gives 2 rows
        // and 10 px.
        int offset = scrollOffset - items * h;
        // Listeners run only when the index actually changes.
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
        scrollOffset = offset;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Only the step since the last frame is applied.
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            postInvalidateOnAnimation();
        } else if (isScrolling) {
            int h = getItemHeight();
            // A partial offset snaps to the nearer row: beyond half a row goes a full row that
            // way, otherwise back to 0; e.g. 40 with 60 px rows snaps to +60, crossing into the
            // next item.
            if (needAdjust && scrollOffset != 0 && Math.abs(scrollOffset) < h) {
                int target = Math.abs(scrollOffset) > h / 2 ? (scrollOffset > 0 ? h : -h) : 0;
                // The snap scroller starts at 0, so lastScrollY resets to match.
                lastScrollY = 0;
                scroller.startScroll(0, 0, 0, target - scrollOffset, SCROLL_DURATION / 2);
                postInvalidateOnAnimation();
            } else {
                // Scroll-finished listeners run only once no snap is needed.
                finishScrolling();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views or wheels without an adapter ignore touches.
        if (!isEnabled() || adapter == null) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // On finger up with no fling running, a frame is posted so computeScroll can snap and
        // finish a drag.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            lastScrollY = 0;
            postInvalidateOnAnimation();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, sizes to the longest item plus two digit widths, plus the label.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int len = adapter != null ? adapter.getMaximumLength() : 2;
            width = (int) (currentPaint.measureText("0") * (len + 2)
                    + (label != null ? currentPaint.measureText(label) : 0));
        }
        // Height is visibleItems rows, resolved against the parent's constraint.
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Wraps indexes for cyclic wheels and gives null outside the range otherwise, so the ends are
     * left blank.
     */
    private String itemAt(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int centerY = getHeight() / 2;
        float cx = getWidth() / 2f;
        // One extra row on each side fills the edges while scrolling, e.g. 5 visible rows draw
        // offsets -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemAt(currentItem + i);
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? currentPaint : itemPaint;
            // Rows move up as scrollOffset grows; the ascent/descent term centres text vertically
            // on its row.
            float y = centerY + i * h - scrollOffset - (paint.descent() + paint.ascent()) / 2;
            float tw = paint.measureText(text);
            canvas.drawText(text, cx - tw / 2, y, paint);
        }
        // Lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        if (label != null) {
            String cur = itemAt(currentItem);
            float tw = cur != null ? currentPaint.measureText(cur) : 0;
            // The label sits one space right of the current item's text, on the centre row.
            canvas.drawText(label, cx + tw / 2 + currentPaint.measureText(" "),
                    centerY - (currentPaint.descent() + currentPaint.ascent()) / 2, currentPaint);
        }
    }
}
