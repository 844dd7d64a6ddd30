/*
 * An expandable list where a horizontal drag scrolls a row's content left to reveal a panel on its
 * right. Each list position has its own panel width, kept in mSlideWidth. onInterceptTouchEvent
 * records the down point, the touched row and that row's width. onTouchEvent settles the drag
 * direction, follows the finger with scrollTo, and on release opens the panel or snaps it shut.
 * showRight and hiddenRight animate the scroll through MoveHandler messages. The mIsShown,
 * mPreItemView and mCurrentItemView fields track the open row so the next touch can close it.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ExpandableListView {

	private float mFirstX;
	private float mFirstY;	
	private View mPreItemView;
	private View mCurrentItemView;
	/**
	 * Null until a gesture's direction is settled; it is reset on every ACTION_DOWN.
	 */
	private Boolean mIsHorizontal;
	private boolean mIsShown;
	private int mRightViewWidth = 200;

	private final int mDuration = 50;
	private final int mDurationStep = 10;
	/**
	 * Rows at or after this position cannot be swiped. With the default 0, every row is locked
	 * until setUnScrollPos sets a higher value.
	 */
	private int mScrollDisablePos;
	private boolean mPreIsShown = true;
	/**
	 * Index among the visible children, not the adapter position, of the row last opened, or -1.
	 */
	private int mPreShowIndex = -1;
	
	private boolean mScrollEnable = true;
	private List<Integer> mSlideWidth = new ArrayList<Integer>(100);

	private SwipeListner swipeListner;
	private int autoScrollSteps = 1;
	private int autoScrollDuration;
	private boolean autoScrollEnable = false;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}
	public SwipeListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Id that programmatic showRight looks up, for example group 2 and child 3 give 203. The ids
	 * stay distinct only while childPos is below 100.
	 */
	public int getChildViewId(int groupPos,int childPos) {
		return groupPos*100+childPos;
	}

	private void clearPressedState() {
		if (mCurrentItemView != null) {
			mCurrentItemView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
	}

	/**
	 * A direction is fixed only after more than 30 px along one axis and more than twice the
	 * movement on the other. dx = 40 with dy = 15 is horizontal, while dx = 40 with dy = 25 leaves
	 * it undecided.
	 */
	private boolean judgeScrollDirection(float dx, float dy) {
		boolean result = true;
		if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy)) {
			mIsHorizontal = true;
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx)) {
			mIsHorizontal = false;
		} else {
			result = false;
		}

		return result;
	}

	public void setUnScrollPos(int pos) {
		mScrollDisablePos = pos;
	}

	public interface SwipeListner {
		void onSwipeListner(View currentView, int scrollx, int sliderWidth);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsHorizontal = null;			
			mFirstX = x;
			mFirstY = y;
			// Children are indexed from the first visible row, hence the subtraction below.
			int motionPosition = pointToPosition((int)mFirstX, (int)mFirstY);
			if (motionPosition != AdapterView.INVALID_POSITION) {
				mRightViewWidth = getSlideWidth(motionPosition);
				if (motionPosition >= mScrollDisablePos) {
					mScrollEnable = false;
				}else {
					mScrollEnable = true;
				}
				
				mPreItemView = mCurrentItemView;
				mCurrentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
			} else {
				// A touch outside any row closes the panel that was open.
				if (mPreIsShown && mPreItemView != null) {
					hiddenRight(mPreItemView);
					mPreIsShown = false;
				}
				mPreItemView = null;
				mRightViewWidth = 0;
			}
			break;

		case MotionEvent.ACTION_MOVE:	
			float dx = x - mFirstX;
			float dy = y - mFirstY;

			// intercept once the finger has moved on both axes
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:			
			// While a panel is open, releasing on another row or left of the panel closes the
			// panel and consumes the event, so the row gets no click.
			if (mIsShown) {
				if (mPreItemView != mCurrentItemView
						|| isHitCurItemLeft(x)) {
						hiddenRight(mPreItemView);
						return true;
				}
			}
		}

		return super.onInterceptTouchEvent(ev);		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:			
			float dx = x - mFirstX;
			float dy = y - mFirstY;
			if (mScrollEnable && (mIsHorizontal != null || judgeScrollDirection(dx, dy))) {
				if (mIsHorizontal) {
					if (mIsShown && mPreItemView != mCurrentItemView && mPreItemView != null) {
						hiddenRight(mPreItemView);
					}
					
					// Dragging the already-open row starts from its open offset. With a 200 px
					// panel and the finger moved 50 px right, dx = -150 and the row scrolls to
					// 150.
					if (mIsShown && mPreItemView == mCurrentItemView) {
						dx = dx - mRightViewWidth;
					}
					
					// The range check keeps the scroll between fully closed and the panel width.
					if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
						mCurrentItemView.scrollTo((int) - dx, 0);
						if (swipeListner != null) {
							swipeListner.onSwipeListner(mCurrentItemView,
									(int) -dx, 0);
						}
					}
					
					requestDisallowInterceptTouchEvent(true);
					return true;
				} else {
					if (mIsShown && mPreItemView != null) {
						hiddenRight(mPreItemView);						
					}
				}	
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Saves whether a panel was open before this release so that isPreSwiped can report
			// it.
			mPreIsShown = mIsShown;
			clearPressedState();
			
			if (mIsShown && mPreItemView != null
					&& (mPreItemView != mCurrentItemView || mIsHorizontal == null || !mIsHorizontal)) {
				hiddenRight(mPreItemView);
			}
			
			if (mIsHorizontal != null && mIsHorizontal) {
				// Opens the panel when the finger moved left more than half the panel width. With
				// a 200 px panel, a 120 px drag opens it and an 80 px drag closes it.
				if (mFirstX - x > mRightViewWidth / 2) {
					showRight(mCurrentItemView);
				} else {
					if (mCurrentItemView != null) {
						hiddenRight(mCurrentItemView);
					}
				}
				
				requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler {
		int stepX = 0;
		int fromX;
		int toX;
		private boolean mIsInAnimation = false;
		int duration;
		View view;
		
		private void animatioOver() {
			mIsInAnimation = false;
			stepX = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// stepX == 0 marks the first message of an animation, which carries the view and the
			// start and end positions. Later messages are the handler's own and reuse the stored
			// fields. Each showRight or hiddenRight call creates a new MoveHandler, so
			// mIsInAnimation only guards one instance.
			if (stepX == 0) {
				duration = 10;
				if (mIsInAnimation) {
					return;
				}
				mIsInAnimation = true;
				
				view = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;
				
				if (autoScrollEnable && autoScrollSteps > 0) {
					duration = autoScrollDuration / autoScrollSteps;
					stepX = (toX - fromX) / autoScrollSteps;
				} else {
					// By default each step covers a fifth of the distance, so a move from 0 to 200
					// takes steps of 40, 10 ms apart. The fallback to ±1 keeps very short moves
					// from stalling at zero.
					stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);
				}

				if (stepX == 0 && toX < fromX) {
					stepX = -1;
				} else if (stepX == 0 && toX > fromX) {
					stepX = 1;
				}
				
				// Moves shorter than 10 px jump to the end at once.
				if (Math.abs(toX - fromX) < mDurationStep) {
					view.scrollTo(toX, 0);
					animatioOver();
					return;
				}
			}

			fromX += stepX;
			// Overshooting the target counts as the last step and is clamped to toX.
			boolean isLastStep = ((stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX));
			if (isLastStep) {
				fromX = toX;
			}

			view.scrollTo(fromX, 0);
			invalidate();

			if (!isLastStep) {
				this.sendEmptyMessageDelayed(0, duration);
			} else {
				animatioOver();
			}
		}
	}

	public void showRight(int groupPos,int childPos,int slidePos) {
		if (mIsShown) {
			hiddenRightImm(mCurrentItemView);
		}
		mCurrentItemView = this.findViewById(getChildViewId(groupPos,childPos));
		if (null != mCurrentItemView) {
			if (getSlideWidth(slidePos)!=0)
			mRightViewWidth = getSlideWidth(slidePos);
			showRight(mCurrentItemView);
			// This is set after the inner showRight has cleared it. The message is handled later
			// on the looper, so the handler sees auto-scroll enabled when this is called on that
			// looper's thread.
			autoScrollEnable = true;
		}
	}

	public void showRight() {
		if (mCurrentItemView != null) {
			showRight(mCurrentItemView);
		}
	}
	
	public void cancelSwipe() {
		mIsShown = false;
		hiddenRight(mPreItemView);
	}
	
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public int getSlideWidth(int position){
		if(position < mSlideWidth.size()){
			return mSlideWidth.get(position);
		}else{
			return 0;
		}
	}
	
	public void setAutoScrollEnable(boolean enable, int duration, int steps) {
		this.autoScrollEnable = enable;
		this.autoScrollSteps = steps;
		this.autoScrollDuration = duration;
	}
	
	/**
	 * Positions beyond the list are padded with zero widths. With 2 entries and position 5, zeros
	 * fill indices 2 to 4 before the width is stored at 5. If the open row's width drops to 0,
	 * that row is closed first.
	 */
	public void setSlideWidth(int position, int slideWidth){
		if (mIsShown && mCurrentItemView != null && mPreShowIndex >= 0
				&& mPreShowIndex + getFirstVisiblePosition() == position) {
			if (getSlideWidth(position) > 0 && slideWidth == 0) {
				hiddenRight(mCurrentItemView);
			}
		}
		if(position < mSlideWidth.size()){	
			mSlideWidth.set(position, slideWidth);
		}else {
			int i = mSlideWidth.size();
			while(i < position){
				mSlideWidth.add(0);
				++i;
			}
			mSlideWidth.add(slideWidth);
		}		
	}
	
	public void setOnSwipeListner(SwipeListner swipeListner) {
		this.swipeListner = swipeListner;
	}
	
	/**
	 * Opening needs mScrollEnable, so a locked row's panel is not opened. The target scroll is the
	 * current mRightViewWidth.
	 */
	private void showRight(View scrollView) {
		autoScrollEnable = false;
		mPreShowIndex = this.indexOfChild(scrollView);
		if (scrollView != null && mScrollEnable) {
			Message msg = new MoveHandler().obtainMessage();
			msg.obj = scrollView;
			msg.arg1 = scrollView.getScrollX();
			msg.arg2 = mRightViewWidth;
			msg.sendToTarget();
			mIsShown = true;
		}
	}

	private void hiddenRight(View scrollView) {
		autoScrollEnable = false;
		if (scrollView != null) {
			Message msg = new MoveHandler().obtainMessage();
			msg.obj = scrollView;
			msg.arg1 = scrollView.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;
			mPreShowIndex = -1;
		}
	}
	
	/**
	 * Closes the row at once, without animation, and leaves mPreShowIndex unchanged.
	 */
	private void hiddenRightImm(View v) {
		if (null != v) {
			v.scrollTo(0, 0);
			mIsShown = false;
		}
	}
	
	/**
	 * True left of the panel area. With a 1080 px list and a 200 px panel, that means x < 880.
	 */
	private boolean isHitCurItemLeft(float x) {
		return x < getWidth() - mRightViewWidth;
	}

	public boolean isPreSwiped() {
		return mPreIsShown;
	}
	
	public boolean isSwiped() {
		return mIsShown;
	}
}
