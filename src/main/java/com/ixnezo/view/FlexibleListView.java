/*
 * Lets the user drag the list past its first or last item and springs it back on release.
 * dispatchTouchEvent records the down Y and, on each move, compares the drag with
 * mListScrollDistance. Once the list sits at its top or bottom edge, the extra distance divided by
 * three is applied with scrollTo and the event is consumed instead of reaching ListView. On up or
 * cancel the view posts itself as a Runnable, and run steps mOverScrollY back to 0 with a growing
 * step. Other methods add an optional blank footer and replace the edge glow drawables of
 * AbsListView through reflection.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class FlexibleListView extends ListView implements Runnable{
    
    /**
     * Added to mBackStep after each spring-back frame, so the return speeds up: 20, 23, 26 and so
     * on.
     */
    private static final int DF_BACK_ADD_STEP = 3; //快速回弹增量
    private static final int DF_BACK_REFRESH_STEP = 20; //快速回弹起始位移
    /**
     * Delay in ms between spring-back frames.
     */
    private static final int DF_BACK_REFRESH_TIME = 5;  //快速回弹时间
    private static final int DF_EMPTY_FOOTER_VIEW_HEIGHT = 50;  //空脚部控件高度
    /**
     * Divides the drag and also serves as the dead zone: the divided offset must go beyond 3
     * either way before over-scrolling starts.
     */
    private static final int DF_MIN_SCROLL_OFFSET = 3;  //最小滚动增量
    private int mBackStep = DF_BACK_REFRESH_STEP; //快速回弹起始位移
    private float mLastDownY = 0.0f;    //上次按下Y值
    /**
     * Current scrollTo offset: positive shifts content up (past the bottom), negative shifts it
     * down (past the top). Any nonzero value means this view consumes the touch stream.
     */
    private int mOverScrollY = 0;   //上下过度滚屏值
    private boolean mIsScrollUp = false; //是否上滚
    /**
     * Drag distance from mLastDownY at the last move that did not over-scroll; over-scroll is
     * measured from here, so it begins near 0 when the edge is reached.
     */
    private int mListScrollDistance = 0; //列表滑动距离
    private View mEmptyFooterView = null;   //空白脚部控件
    private RelativeLayout mEmptyFooterContainer = null; //空白脚部容器
    private boolean mIsAddedEmptyFooterView = false; //是否添加了空白脚部控件
    
    public FlexibleListView(Context context) {
        super(context);
        
        //1.设置不绘制到屏幕外 如果不设置当ListView重叠到边界后可以画出屏幕
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    
    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    
    public FlexibleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    
    /**
     * 添加空脚部
     */
    public void addEmptyFooterView(){
    	// The flag makes repeated calls add the footer only once; the view and its container are
    	// kept and reused.
    	if(!mIsAddedEmptyFooterView){
            if(null == mEmptyFooterView){
                mEmptyFooterView = new View(getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                // 50 dp rounded to pixels, e.g. 50 * 2 + 0.5 truncates to 100 px at density 2.
                params.height = (int) (DF_EMPTY_FOOTER_VIEW_HEIGHT * getContext().getResources().getDisplayMetrics().density + 0.5f);
                mEmptyFooterView.setLayoutParams(params);
            }
            if(null == mEmptyFooterContainer){
                mEmptyFooterContainer = new RelativeLayout(getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                mEmptyFooterContainer.setLayoutParams(params);
                mEmptyFooterContainer.addView(mEmptyFooterView);
            }
            
	        this.addFooterView(mEmptyFooterContainer);
	        mIsAddedEmptyFooterView = true;
        }
    }
    
    /* (non-Javadoc)
     * @see android.widget.AbsListView#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // Records the down point only when no gesture is pending; during a running
                // spring-back the earlier anchor is kept, so the drag continues from it.
                if(!(mLastDownY != 0 || mOverScrollY != 0)){
                    mLastDownY = ev.getY();
                }
            }break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if(mOverScrollY != 0){
                    //快速回弹
                    mBackStep = DF_BACK_REFRESH_STEP;
                    // The sign sets the direction run moves back toward 0; any queued spring-back
                    // is removed first, so only one runs.
                    mIsScrollUp = mOverScrollY >= 0;
                    this.removeCallbacks(FlexibleListView.this);
                    this.post(FlexibleListView.this);
                }else{
                    // With no over-scroll the gesture state is simply cleared.
                    mLastDownY = 0.0f;
                    mOverScrollY = 0;
                    mListScrollDistance = 0;
                }
            }break;
            case MotionEvent.ACTION_MOVE:{
                //存在落点，才进行滑动处理
                if(mLastDownY != 0){
                    // moveY is positive when the finger moves up. Example: a downward drag of 30
                    // px with mListScrollDistance 0 gives offset -10, beyond -3, so with the first
                    // item fully shown the content shifts down by 10 px.
                    int moveY = (int)(mLastDownY - ev.getY());
                    int incrementOffset = (moveY - mListScrollDistance) / DF_MIN_SCROLL_OFFSET;
                    // Reset on every move, so the over-scroll lasts only while the drag stays past
                    // the edge; otherwise this move goes on to ListView.
                    mOverScrollY = 0;
                    if (-DF_MIN_SCROLL_OFFSET > incrementOffset && isFirstChildAllShowed() || // 初始即上滑
                            DF_MIN_SCROLL_OFFSET < incrementOffset && (isAllChildShowed() || isLastChildAllShowed())) { // 初始即下滑
                        mOverScrollY = incrementOffset;
                        scrollTo(0, mOverScrollY);
                    }else{
                        //更新已滑动距离
                        mListScrollDistance = moveY;
                    }
                }
            }break;
        }
        // While over-scrolled the event stops here and never reaches ListView, so the list itself
        // does not scroll.
        if(mOverScrollY != 0){
            dispatched = true;//当前View过度滚动时，消耗事件，不向上一层传递
        }else if(super.dispatchTouchEvent(ev)){
            dispatched = true;
        }
        return dispatched;
    }
    
    /**
     * 当前列表内容是否全部展现（视觉上无空白）
     * @return
     */
    public boolean isAllChildShowed(){
        return isFirstChildAllShowed() && isLastChildAllShowed();
    }
    
    /**
     * 第一个元素是否全部显示
     * @return 
     */
    public boolean isFirstChildAllShowed(){
        // Also requires a first child, so an empty list gives false.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getPaddingTop() <= getChildAt(0).getTop();
    }
    
    /**
     * 最后一个元素是否全部显示
     * @return 
     */
    public boolean isLastChildAllShowed(){
        // True when the last adapter item is on screen and its bottom fits within the height less
        // the bottom padding.
        return getCount() - 1 == getLastVisiblePosition() && getChildAt(getChildCount() - 1) != null && 
                 getHeight() - getPaddingBottom()>= getChildAt(getChildCount() - 1).getBottom();
    }
    
    @Override
    public void run() {
        // Example from mOverScrollY 50 with mIsScrollUp true: 50 goes to 30, then 7, then below 0,
        // so the third frame snaps to 0.
        mOverScrollY += (mIsScrollUp ? -mBackStep : mBackStep);
        // Crossing 0 ends the spring-back, resets the scroll and clears the anchor, so the next
        // down records a fresh one.
        if ((mIsScrollUp && mOverScrollY <= 0) || (!mIsScrollUp && mOverScrollY >= 0)) {
            scrollTo(0, 0);
            mOverScrollY = 0;
            mLastDownY = 0;
            mListScrollDistance = 0;
        } else {
            mBackStep += DF_BACK_ADD_STEP;
            scrollTo(0, mOverScrollY);
            postDelayed(FlexibleListView.this, DF_BACK_REFRESH_TIME);
        }
    } 
    
    /**
     * 设置上沿阴影Drawable
     * @param drawable
     */
    public void setTopEdgeDrawable(Drawable drawable){
        try{
            // Reads AbsListView's private mEdgeGlowTop and replaces the mEdge drawable of that
            // object; any failure, such as a field missing on the running platform, is only
            // printed.
            Field fEdgeGlowTop = Class.forName(AbsListView.class.getName()).getDeclaredField("mEdgeGlowTop");
            fEdgeGlowTop.setAccessible(true);
            Object edgeGlowTopObj = fEdgeGlowTop.get(this);
            Field fEdge =  Class.forName(edgeGlowTopObj.getClass().getName()).getDeclaredField("mEdge");
            fEdge.setAccessible(true);
            fEdge.set(edgeGlowTopObj, drawable);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置上沿发光Drawable
     * @param drawable
     */
    public void setTopGlowDrawable(Drawable drawable){
        try{
            // Same reflection path as setTopEdgeDrawable, but sets mGlow.
            Field fEdgeGlowTop = Class.forName(AbsListView.class.getName()).getDeclaredField("mEdgeGlowTop");
            fEdgeGlowTop.setAccessible(true);
            Object edgeGlowTopObj = fEdgeGlowTop.get(this);
            Field fGlow =  Class.forName(edgeGlowTopObj.getClass().getName()).getDeclaredField("mGlow");
            fGlow.setAccessible(true);
            fGlow.set(edgeGlowTopObj, drawable);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置下沿阴影Drawable
     * @param drawable
     */
    public void setBottomEdgeDrawable(Drawable drawable){
        try{
            // Same path through mEdgeGlowBottom, setting its mEdge.
            Field fEdgeGlowTop = Class.forName(AbsListView.class.getName()).getDeclaredField("mEdgeGlowBottom");
            fEdgeGlowTop.setAccessible(true);
            Object edgeGlowTopObj = fEdgeGlowTop.get(this);
            Field fEdge =  Class.forName(edgeGlowTopObj.getClass().getName()).getDeclaredField("mEdge");
            fEdge.setAccessible(true);
            fEdge.set(edgeGlowTopObj, drawable);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置下沿发光Drawable
     * @param drawable
     */
    public void setBottomGlowDrawable(Drawable drawable){
        try{
            // Same path through mEdgeGlowBottom, setting its mGlow.
            Field fEdgeGlowTop = Class.forName(AbsListView.class.getName()).getDeclaredField("mEdgeGlowBottom");
            fEdgeGlowTop.setAccessible(true);
            Object edgeGlowTopObj = fEdgeGlowTop.get(this);
            Field fGlow =  Class.forName(edgeGlowTopObj.getClass().getName()).getDeclaredField("mGlow");
            fGlow.setAccessible(true);
            fGlow.set(edgeGlowTopObj, drawable);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置空白脚部显示
     * @param visiableState
     */
    public void setEmptyFooterView(int visiableState){
        if(null != mEmptyFooterView){
            // Does nothing until a footer view exists.
            mEmptyFooterView.setVisibility(visiableState);
        }
    }
    
    /**
     * 设置空白脚部高度
     * @param height
     */
	public void setEmptyFooterViewHeight(int height) {
		// Creates the view if needed but does not add it to the list; a later addEmptyFooterView
		// reuses it and keeps this height. The params are RelativeLayout ones because the view
		// sits inside the RelativeLayout container.
		if (null == mEmptyFooterView) {
			mEmptyFooterView = new View(getContext());
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		params.width = AbsListView.LayoutParams.MATCH_PARENT;
		params.height = height;
		mEmptyFooterView.setLayoutParams(params);
	}
	
}
