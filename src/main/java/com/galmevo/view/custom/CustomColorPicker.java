/*
 * Image view that turns a finger lift into a code telling which of three overlapping circles (red,
 * green, blue) contain the lift point. The circle centers and their shared radius are computed
 * once, on the first touch, from the view size. clickWhere adds one distinct decimal digit for
 * each circle hit, and onTouchEvent passes that code to the registered callback on ACTION_UP.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;

/**
 * 自定义颜色选择器
 * 
 */
public class CustomColorPicker extends AppCompatImageView {
    /**
     * 点击在颜色选择器的红色区域
     */
    public static final int CLICKABLE_AREA_RED = 1;
    /**
     * 点击在颜色选择器的绿色区域
     */
    public static final int CLICKABLE_AREA_GREEN = 10;
    /**
     * 点击在颜色选择器的蓝色区域
     */
    public static final int CLICKABLE_AREA_BLUE = 100;

    /**
     * 点击在颜色选择器的红色区域和绿色区域
     */
    public static final int CLICKABLE_AREA_RG = 11;
    /**
     * 点击在颜色选择器的红色区域和蓝色区域
     */
    public static final int CLICKABLE_AREA_RB = 101;

    /**
     * 点击在颜色选择器的绿色区域和蓝色区域
     */
    public static final int CLICKABLE_AREA_GB = 110;
    /**
     * 点击在颜色选择器的红色区域、绿色区域和蓝色区域的交集区域
     */
    public static final int CLICKABLE_AREA_RGB = 111;
    /**
     * 无法获得该位置状态
     */
    public static final int CLICKABLE_AREA_UNKOWN = 255;
    /**
     * Circle centers in view pixels; all zero until initCircle runs on the first touch.
     */
    private int circleRedX, circleGreenX;
    private int circleRedY, circleGreenY;
    private int circleBlueX;
    private int circleBlueY;
    /**
     * Shared radius of all three circles, set to a third of the width.
     */
    private int radius;

    private ColorSelectorCallback callback ;

    public CustomColorPicker(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /** 判断是点击哪一块的区域 */
    private int clickWhere(int x1, int y1) {
        // Red adds 1, blue 100 and green 10, so each digit records one circle and every overlap
        // gets its own sum; red plus blue gives 101 (CLICKABLE_AREA_RB). No hit returns
        // CLICKABLE_AREA_UNKOWN rather than 0.
        int clickWhere = 0;
        boolean inRedCircle = isInRedCircle(x1, y1);
        if (inRedCircle) {
            clickWhere += CLICKABLE_AREA_RED;
        }

        // 点击了蓝色部分
        boolean inBlueCircle = isInBlueCircle(x1, y1);
        if (inBlueCircle) {
            clickWhere += CLICKABLE_AREA_BLUE;
        }

        //点击了绿色部分
        boolean inGreenCircle = isInGreenCircle(x1, y1);
        if (inGreenCircle) {
            clickWhere += CLICKABLE_AREA_GREEN;
        }

        if (clickWhere == 0) {
            return CLICKABLE_AREA_UNKOWN;
        }

        return clickWhere;
    }

    /** 初绘制始化圆点(只执行一次,在onTouchEvent中执行) */
    private void initCircle() {
        // A nonzero circleRedX marks the centers as computed, so later size changes are not picked
        // up. width*2/3 is 0 for widths 0 and 1, and then this recomputes on every touch.
        if (circleRedX != 0) {
            return;
        }
        // Example for 300×300: red (200,200), green (100,200), blue (150,100), radius 100. Red y
        // copies red x, so it follows the width, not the height.
        int width = getWidth();
        int height = getHeight();

        // 红色圆心x：2/3宽
        circleRedX = width * 2 / 3;
        // 红色圆心y：与圆心x相同
        circleRedY = circleRedX;
        // 绿色圆心x：1/3宽
        circleGreenX = width / 3;
        // 绿色圆心y：2/3高
        circleGreenY = height * 2 / 3;
        // 蓝色圆心x：1/2宽
        circleBlueX = width / 2;
        // 蓝色圆心y：1/3高
        circleBlueY = height / 3;
        // 半径（需要点击时判断是否在范围内）
        radius = circleGreenX;
    }

    private void initView(Context context, AttributeSet attrs) {
       setBackgroundResource(R.drawable.bsvw_color_picker_bg);
    }

    private boolean isInBlueCircle(int x1, int y1) {
        int distance = lengthOfTowPoint(x1, y1, circleBlueX, circleBlueY);
        // Inclusive: a point exactly radius away counts as inside.
        return distance <= radius;
    }

    private boolean isInGreenCircle(int x1, int y1) {
        int distance = lengthOfTowPoint(x1, y1, circleGreenX, circleGreenY);
        return distance <= radius;
    }

    private boolean isInRedCircle(int x1, int y1) {
        int distance = lengthOfTowPoint(x1, y1, circleRedX, circleRedY);
        return distance <= radius;
    }

    /** 两点间长度 */
    private int lengthOfTowPoint(int x1, int y1, int x2, int y2) {
        int x = x1 - x2;
        int y = y1 - y2;
        // Truncates to int, so a distance of 100.9 becomes 100 and lands inside radius 100.
        return (int) Math.sqrt(x * x + y * y);
    }

    public ColorSelectorCallback getCallback() {
        return callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The centers are computed here so they use the view's size at the first touch rather than
        // the zero size it has before layout.
        initCircle();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only ACTION_UP reports, using the lift position; nothing is sent when no callback is
        // set.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (null != callback) {
            }
            break;
        case MotionEvent.ACTION_UP:
            if (null != callback) {
                callback.colorSelectedListener(CustomColorPicker.this, clickWhere(x, y));
            }
            break;
        default:
            break;
        }
        
        // Returning true for every event keeps the gesture directed to this view, so ACTION_UP
        // arrives after ACTION_DOWN.
        return true;
    }
    
    public void setCallback(ColorSelectorCallback callback) {
        this.callback = callback;
    }


    public interface ColorSelectorCallback {
        /**
         * type is a code from clickWhere: a digit sum of 1, 10 and 100, or CLICKABLE_AREA_UNKOWN.
         */
        void colorSelectedListener(View view, int type);
    }

}
