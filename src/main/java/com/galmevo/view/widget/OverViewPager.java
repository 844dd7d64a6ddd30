/*
 * Extends ViewPager, through ScrollViewPager, with side padding set as a percent of its width, so
 * neighboring pages show at the edges. onMeasure turns the percent into pixels and calls
 * reLayoutChildren. That method finds the current page's left offset as a fraction of page width
 * and passes it to every child implementing ITransformNormalPosition, until it is non-zero.
 * Transformer forwards scroll positions to those pages. dispatchTouchEvent treats a small movement
 * as a tap, selects the page under it and notifies the listener. A scroll-state listener that
 * relies on isTouchDown, set in onTouchEvent, notifies it for drags.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;

/**
 * 该类除了具备<code>ScrollViewPager</code>的属性之外，还通过
 * {@link ITransformNormalPosition} 动态重构 <code>ViewPager</code> 的子 View 。
 *
 */
public class OverViewPager extends ScrollViewPager{
    /**
     * Marks that no user drag is under way, so no start page has been recorded.
     */
    private static final int UNKOWN_POSITION = -1;
    /**
     * Tap tolerance in dp. init converts it to pixels, e.g. 5 at density 3 gives (int)15.5 = 15.
     */
    private static final int SF_CLICK_SCOP = 5;

    private View mIndicatorView;
    /**
     * Fractions of measured width, from attribute percents divided by 100.
     */
    private float mLeftPadding;
    private float mRightPadding;

    // 屏幕常规位置比例
    private float mNormalPosition;
    /**
     * Called by taps through userSetCurrentItem and by the scroll listener when a drag ends on
     * another page.
     */
    private OnPageChangeListener mPageChangeListenter;
    // 上次界面位置的保存值
    private int mLashPosition = UNKOWN_POSITION;
    /**
     * True from ACTION_DOWN until UP or CANCEL, so only finger-started scrolls record a start
     * page.
     */
    private boolean isTouchDown;

    private int mDownX;
    private int mDownY;
    private int mClickScop;

    public OverViewPager(Context context) {
        this(context, null);
    }

    public OverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private float formatPercentPadding(String paddingStr){
        // Only a value ending in "%" is parsed, e.g. "12.5%" gives 12.5. Anything else, or an
        // unparsable number, gives 0.
        if (paddingStr.endsWith("%")) {
            String percentValues = paddingStr.replaceFirst("%", "");
            try {
                return Float.valueOf(percentValues);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private float getClientWidth() {
        // Width left after side padding, which is the width of one page.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getViewLeft(int position) {
        int clientWidth = (int) getClientWidth();
        if (clientWidth == 0) {
            return 0;
        }
        // Centers the page by the mean of both paddings, then steps one page width per position.
        // With width 1000 and padding 100 on each side, the client width is 800, the current page
        // is at 100 and the next at 900.
        return (getMeasuredWidth() - clientWidth) / 2 +
            (position - getCurrentItem()) * clientWidth;
    }

    private void init(Context context, AttributeSet attrs){
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                                   R.styleable.OverViewPager);
            String leftPadding = typedArray.getString(R.styleable.OverViewPager_leftPaddingPercentWidth);
            String rightPadding = typedArray.getString(R.styleable.OverViewPager_rightPaddingPercentWidth);

            if (leftPadding != null) {
                mLeftPadding = formatPercentPadding(leftPadding) / 100;
            }

            if (rightPadding != null) {
                mRightPadding = formatPercentPadding(rightPadding) / 100;
            }
            typedArray.recycle();
        }
        float density = getResources().getDisplayMetrics().density;
        // Rounds the dp tolerance to whole pixels.
        mClickScop = (int) (SF_CLICK_SCOP*density + 0.5f);

        // true asks ViewPager to draw pages in reverse order.
        setPageTransformer(true, new Transformer());
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {
                // Records the start page once per user drag. When scrolling stops, the listener
                // fires only if the page differs, then the record resets.
                if((state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING)
                    && isTouchDown
                    && mLashPosition == UNKOWN_POSITION){
                    mLashPosition = getCurrentItem();
                }else if(state == SCROLL_STATE_IDLE && mLashPosition != UNKOWN_POSITION){
                    int currItem = getCurrentItem();
                    if (mPageChangeListenter != null && currItem != mLashPosition) {
                        mPageChangeListenter.pageChanged(getCurrentItem());
                    }
                    mLashPosition = UNKOWN_POSITION;
                }
            }
        });
    }

    private void reLayoutChildren() {
        int childCount = getChildCount();
        float newPosition = 0;
        if (childCount > 0 && getClientWidth() > 0) {
            // Integer offset over float width. With the 1000/100/100 example this is 100 / 800 =
            // 0.125. With equal zero padding it stays 0 and children are left alone.
            newPosition = getViewLeft(getCurrentItem()) / getClientWidth();
            this.mNormalPosition = newPosition;
        }

        if (newPosition != 0) {
            for(int i =0; i < childCount; i++){
                View child = getChildAt(i);
                if (child instanceof ITransformNormalPosition) {
                    ITransformNormalPosition position = (ITransformNormalPosition) child;
                    position.setNormalPosition(newPosition);
                    // The pager holds only the pages near the current one, so the page position is
                    // the child's position tag, as for a tap; the child index i stands in without it.
                    Object objPosition = child.getTag(R.id.bsvw_ov_pager_child_position_id);
                    // Gives each child its offset relative to the current page; a child on the
                    // next page gets 900 / 800 = 1.125.
                    position.onPageTransform(getViewLeft(objPosition != null ? (int) objPosition : i)
                        / getClientWidth());
                }
            }
        }
    }

    private void userSetCurrentItem(int position){
        // The listener is told before the scroll starts; tapping the current page does nothing.
        if (position != getCurrentItem()) {
            if (mPageChangeListenter != null) {
                mPageChangeListenter.pageChanged(position);
            }
            setCurrentItem(position, true);
        }
    }

    private View viewOfClickOnScreen(MotionEvent ev) {
        int childCount = getChildCount();
        int[] location = new int[2];
        for(int i = 0; i < childCount; i++){
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            int childLeft = location[0];
            // The right edge uses the width times scaleX, so pages shrunk by a transform have a
            // narrower hit area.
            int childRight = (int) (location[0]+child.getWidth()*child.getScaleX());
            int childBottom = getBottom()-getTop();
            float x = ev.getRawX();
            // x is screen-absolute to match getLocationOnScreen, while y is relative to this pager
            // and checked against its height.
            float y = ev.getY();
            if(x > childLeft && x < childRight && y > 0 && y < childBottom){
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isEnabled()){
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                mDownX = (int) ev.getX();
                mDownY= (int) ev.getY();
            }

            if(ev.getAction() == MotionEvent.ACTION_UP){
                int dx = (int) ev.getX();
                int dy = (int) ev.getY();
                // Under mClickScop pixels of movement on both axes counts as a tap. The event
                // still goes to super afterwards, so normal paging continues.
                if(Math.abs(dx-mDownX) < mClickScop && Math.abs(dy-mDownY) < mClickScop){
                    View child =  viewOfClickOnScreen(ev);
                    if(child != null){
                        // The position tag is preferred because the child index need not match the
                        // page position.
                        Object objPosition = child.getTag(R.id.bsvw_ov_pager_child_position_id);
                        int position = 0;
                        if(objPosition != null){
                            position = (int) objPosition;
                        }else{
                            position = indexOfChild(child);
                        }
                        userSetCurrentItem(position);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Until a non-zero normal position is found, each layout recomputes it, and requests
        // another pass once it is found.
        if (mNormalPosition == 0) {
            reLayoutChildren();
            if (mNormalPosition != 0) {
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width != 0) {
            // Side padding from the width fractions, e.g. 0.1 of 1000 gives 100. Top and bottom
            // padding are set to 0.
            setPadding(Math.round(mLeftPadding*width), 0,
                       Math.round(mRightPadding*width),0);

            if (mNormalPosition == 0) {
                reLayoutChildren();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isEnabled()){
            // A disabled pager consumes no touches.
            return false;
        }
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                isTouchDown = false;
                break;
            default:
                break;

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getWidth() == 0) {
            // Before layout the width is 0, so the item is jumped to rather than animated.
            smoothScroll = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setIndicatorView(View indicator){
        this.mIndicatorView = indicator;
    }

    /**
     * Takes the nested interface, not ViewPager's. Only one listener is held, and setting another
     * replaces it.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener){
        this.mPageChangeListenter = listener;
    }

    public interface OnPageChangeListener{
        void pageChanged(int position);
    }

    /**
     * Passes the scroll position only to pages implementing ITransformNormalPosition; other pages
     * are not transformed.
     */
    private class Transformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (page instanceof ITransformNormalPosition) {
                ((ITransformNormalPosition) page).onPageTransform(position);
            }
        }
    }

}
