/*
 * A floating TextView shown in its own window through WindowManager. A touch that moves past a
 * threshold drags it; on release it snaps to the left or right screen edge and saves its position
 * and side through PreferebceManager. A touch that never moved counts as a click.
 * setOnClickListener is overridden, so the stored listener is called from onTouchEvent rather than
 * by View's own click handling.
 */
package com.ixnezo.utils.widget;

import com.galmevo.wukong.ui.view.PreferebceManager;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

public class FloatPoint extends TextView {
    private float currX, currY, startX, startY,endX,endY;
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * updateViewPosition changes the x and y of these params before each layout update.
     */
    private WindowManager.LayoutParams windowManagerParams = ((CLibApplication)(getContext().getApplicationContext())).getWindowParams();
    private boolean isMove;
    /**
     * Pixels the finger must move on either axis from the down point before a drag starts.
     */
    public static final int MOVE_THRESHOLD = 50;//how many values to judge dragging action
    private PreferebceManager mPreferenceManager=null;
    private boolean isRight;
    private View.OnClickListener mClickListener;
    public static int MARGIN=100;
    public FloatPoint(Context context) {
        super(context);
        isMove=false;
        isRight=false;
        mPreferenceManager= new PreferebceManager(getContext());
        // Restores the saved side; it changes only when a drag ends.
        isRight=mPreferenceManager.isDisplayRight();
    }

    private void updateViewPosition() {
        //update current view position
        windowManagerParams.x = (int) (currX - startX);
        windowManagerParams.y = (int) (currY - startY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height; subtracting it from the raw y
        // measures currY from below the bar.
        int statusBarHeight = rect.top;
        System.out.println("statusBarHeight:" + statusBarHeight);

        currX = event.getRawX();
        currY = event.getRawY()-statusBarHeight;
        Log.i("tag", "currX" + currX + "====currY" + currY);
        int mRateWidthPixels=getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // These are view-local coordinates, kept as the touch offset within the view.
                startX = event.getX();
                startY = event.getY();

                isMove=false;
                Log.i("tag", "startX" + startX + "====startY" + startY);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                // Before a drag starts the view hasn't moved, so the local delta equals the
                // finger's movement; once isMove is set, every move repositions the view even
                // within the threshold.
                if(isMove||Math.abs(endX-startX)>MOVE_THRESHOLD||Math.abs(endY-startY)>MOVE_THRESHOLD)
                {
                    isMove=true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:

                if(isMove)
                {
                    isMove=false;
                    int mHalfWidth=mRateWidthPixels/2;

                    // With a width of 1080 the half is 540, so releasing at x 700 snaps currX to
                    // 1080 and marks the right side.
                    if(currX<=mHalfWidth)
                    {
                        currX=0;
                        isRight=false;
                    }else
                    {
                        currX=mRateWidthPixels;
                        isRight=true;
                    }
                    updateViewPosition();

                    //记录坐标;
                    mPreferenceManager.setFloatX(currX);
                    mPreferenceManager.setFloatY(currY);
                    mPreferenceManager.setDisplayRight(isRight);
                }else
                {
                    // A touch that never passed the threshold counts as a click.
                    if(mClickListener!=null)
                    {
                        mClickListener.onClick(this);
                    }
                }
                startX = startY = 0;
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Keeps the listener here instead of passing it to super, so clicks come only from the
        // ACTION_UP handling.
        mClickListener=l;
    }
}
