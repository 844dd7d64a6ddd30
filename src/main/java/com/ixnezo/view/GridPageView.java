/*
 * Lays out children as a fixed grid of horItem columns by verItem rows, each cell an equal share
 * of the measured size. onMeasure stores the measured width and height and computes the cell size.
 * onLayout recomputes it, measures each child to exactly one cell and places children row by row,
 * leaving any beyond the grid without layout. Column and row counts come from XML attributes or
 * the setters. A LayoutAnimationController loaded in init can be applied with showLayoutAnimation.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.galmevo.airplug.R;

/**
 * 固定宫格分页控件
 * 最大只能添加，水平列数*垂直行数个元素，多余的元素无效
 */
public class GridPageView extends ViewGroup{
    private static final boolean DEBUG = true;
    private static final String TAG = "GridPageView";
    /**
     * Value for horItem or verItem of 0 or less, which makes the cell size come from the first
     * child's layout params.
     */
    public static final int ITEM_AUTO_SIZE = 0;
    private static final int DEF_ITEM_SIZE = 2;
    private static final int DEF_HOR_ITEM_SIZE = 4;
    private int horItem = DEF_HOR_ITEM_SIZE; //水平方向总个数
    private int verItem = DEF_ITEM_SIZE; //垂直方向总个数
    private int width, height;//布局的宽高值
    private int itemWidth, itemHeight;  //各个元素的宽高值
    private LayoutAnimationController laControler = null;   //布局动画控制器
    private boolean isGroupFull = false;    //分组是否填满，都有对象

    public GridPageView(Context context) {
        super(context);
        init(context, null);
    }

    public GridPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    /**
     * 计算各个元素的宽高信息
     */
    private void computeItemSize(){
        int childCnt = getChildCount() > 0?getChildCount():0;
        ViewGroup.LayoutParams params = null;
        if(childCnt > 0){
            params = getChildAt(0).getLayoutParams();
        }
        //个数未指定时，使用第一个元素的宽高
        if(horItem <= 0){
            if(null != params && params.width > 0){
                itemWidth = params.width;
            }else{
                itemWidth = 0;
            }
        }else{
            // Integer division leaves spare pixels unused: width 1000 with 3 columns gives 333-px
            // cells and 1 px spare.
            itemWidth = width/horItem;
        }
        if(verItem <= 0){
            if(null != params && params.height > 0){
                itemHeight = params.height;
            }else{
                itemHeight = 0;
            }
        }else{
            itemHeight = height/verItem;
        }
    }
    
    /**
     * 初始化
     */
    private void init(Context context ,AttributeSet attrs){
    	if (attrs != null) {
    	    //自定义属性赋值
    		TypedArray a = context.obtainStyledAttributes(attrs,
    				R.styleable.GridPageView);
	       // Attributes replace the defaults of 2 rows and 4 columns only when they are present.
	       verItem = a.getInt(R.styleable.GridPageView_verticalNum,
	                          DEF_ITEM_SIZE);
	       horItem = a.getInt(R.styleable.GridPageView_horizontalNum,
                              DEF_HOR_ITEM_SIZE);
    		a.recycle();
    	}
    	//添加默认动画属性
    	try{
    	    // A missing or failing animation resource leaves laControler null, so
    	    // showLayoutAnimation then does nothing.
    	    Animation animation = AnimationUtils.loadAnimation(
    	    				context, R.anim.grid_def_item_in_anim);
            laControler = new LayoutAnimationController(animation);
            laControler.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // Each child starts half of the animation's duration after the previous one.
            laControler.setDelay(0.5f);
    	}catch (Exception e) {
    	    e.printStackTrace();
    	}
    	isGroupFull = false;
    }

    /**
     * 获得水平方向总个数
     */
    public int getHorItem() {
        return horItem;
    }

    /**
     * 获得垂直方向总个数
     */
    public int getVerItem() {
        return verItem;
    }
    
    /**
     * 获得分组是否填满，都有对象
     */
    public boolean isGroupFull(){
    	return this.isGroupFull;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //计算元素的宽高信息
        computeItemSize();
        // A zero-sized layout places nothing.
        if((r-l) <= 0 || (b - t) <= 0){
            return;
        }
        int totalChild = getChildCount();
        if(itemWidth != 0 && itemHeight != 0){
            // The grid size is derived back from the cell size, which matters in auto-size mode:
            // width 1000 with a 300-px first child gives 3 columns.
            final int horItem = width/ itemWidth;
            final int verItem = height/ itemHeight;
            if(DEBUG)Log.d(TAG, "totalChild = " + String.valueOf(totalChild));
            if(DEBUG)Log.d(TAG, "horizontal item size = " + String.valueOf(horItem));
            if(DEBUG)Log.d(TAG, "vertical item size = " + String.valueOf(verItem));
            // Full only when the child count equals the number of cells exactly; more children
            // than cells also counts as not full.
            if(totalChild == (verItem * horItem)){
                isGroupFull = true;
            }else{
                isGroupFull = false;
            }
            int top = 0, left = 0;
            for(int i = 0; i < verItem; i++){
                for(int j = 0; j < horItem; j++){
                    //当前元素序号
                    int curItemNum = (i*horItem + j);
                    // Stops at the first empty cell, so the rest of the grid stays empty;
                    // isGroupFull is already set by then.
                    if(curItemNum < totalChild){
                        View view = getChildAt(curItemNum);
                        //单个元素的尺寸限定，必须为精确值
                        view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 
                                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)); 
                        view.layout(left, top, itemWidth + left, itemHeight + top);
                        left += itemWidth;
                    }else{
                        return;
                    }
                }
                //起始点进行换行处理
                top += itemHeight;
                left = 0;
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The size is taken from each spec whatever its mode; a zero in either makes the view 0 by
        // 0 and keeps width and height from the previous pass.
        if(measureWidth == 0 || measureHeight == 0){
            setMeasuredDimension(0, 0);
            return;
        }
        this.width = measureWidth;
        this.height = measureHeight;
        //计算元素的宽高信息
        computeItemSize();
        setMeasuredDimension(measureWidth, measureHeight);
    }
    
    /**
     * 显示布局动画
     */
    public void showLayoutAnimation(){
        //添加布局动画
        if(null != laControler){
            // Does nothing when no controller was loaded or set.
            this.setLayoutAnimation(laControler);
        }
    }
    
    /**
     * 设置分页动画
     * @param laControler
     */
    public void setGridPageAnimation(LayoutAnimationController laControler){
        // Kept for the next showLayoutAnimation; null disables it.
        this.laControler = laControler;
    }
    
    /**
     * 设置水平方向总个数
     * @param horItem
     */
    public void setHorItem(int horItem) {
        // No relayout is requested here; the new count applies on the next measure or layout.
        this.horItem = horItem;
    }

    /**
     * 设置垂直方向总个数
     * @param verItem
     */
    public void setVerItem(int verItem) {
        this.verItem = verItem;
    }
}
