/*
 * An image view that measures itself as a square and can paint one line of text over the image.
 * The text, color, size and vertical position come from XML attributes or from setters. The text's
 * pixel width is cached in txtWidth and measured again whenever the text or size changes, so
 * onDraw can center the text horizontally. onMeasure stores the square's side in viewSize, and
 * onDraw uses it for both the horizontal centering and the baseline height.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.galmevo.base.R;

public class SquareImageView extends AppCompatImageView {
    /**
     * Text drawn over the image; null or empty means onDraw draws nothing.
     */
    private String drawString;
    /**
     * Text size in pixels. From XML it defaults to 14 px when the attribute is absent, and it
     * stays 0 when the view is built without attributes.
     */
    private int txtSize;
    private int txtColor;
    // 说明为高度偏移量的缩放比例，如：0.8，则表示高度偏移量为控件大小的0.8
    private float txtHeightOffsetScale;

    /**
     * Side length chosen in onMeasure. It is updated only when both dimensions arrive in EXACTLY
     * or UNSPECIFIED mode, and it is 0 until then.
     */
    private int viewSize;

    private TextPaint paint;
    /**
     * Cached width of drawString at txtSize, used to center the text. While drawString is null it
     * keeps its last value.
     */
    private int txtWidth;

    public SquareImageView(Context context) {
        super(context);
        // With no attributes, the text, color, size and offset scale keep their zero defaults
        // until a setter changes them.
        initView(context, null);
    }


    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public String getDrawString() {
        return drawString;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public float getTxtHeightOffsetScale() {
        return txtHeightOffsetScale;
    }

    /**
     * Besides returning the size, this measures txtWidth again for the current text, with the
     * paint set to txtSize.
     */
    public int getTxtSize() {
        if(drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int) paint.measureText(drawString);
        }
        return txtSize;
    }

    /**
     * The attributes are read before the paint is built, because the paint is set up with the size
     * and color that were read. The TypedArray is recycled after reading, as the platform
     * requires.
     */
    public void initView(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
            drawString = ta.getString(R.styleable.SquareImageView_drawTxt);
            txtColor = ta.getColor(R.styleable.SquareImageView_txtColor, 0);
            txtSize = ta.getDimensionPixelSize(R.styleable.SquareImageView_txtSize, 14);
            // The default scale of 0.6 puts the baseline at 60% of the view's side.
            txtHeightOffsetScale = ta.getFloat(R.styleable.SquareImageView_txtHeightOffsetScale, 0.6f);
            ta.recycle();
        }

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(txtSize);
        paint.setColor(txtColor);
        if(drawString != null) {
            txtWidth = (int) paint.measureText(drawString);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawString != null && drawString.length() > 0) {
            // x is the left edge of the centered text, computed with integer division, and y is
            // the baseline. For example, viewSize 100, txtWidth 40 and scale 0.6 give x 30 and
            // baseline 60.
            canvas.drawText(drawString, (viewSize - txtWidth) / 2, viewSize * txtHeightOffsetScale, paint);
        }
    }

    /**
     * Returns the spec size for EXACTLY and UNSPECIFIED modes and 0 for AT_MOST. onMeasure treats
     * 0 as a signal to use the parent class's measuring.
     */
    private int measureSize(int measureSpec){
        int resultSize = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode){
            // 必须尺寸
            case MeasureSpec.EXACTLY:
                resultSize = size;
                break;
            // 未指定尺寸
            case MeasureSpec.UNSPECIFIED:
                resultSize = size;
                break;
        }

        return resultSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec);
        int heightSize = measureSize(heightMeasureSpec);

        // If either dimension is AT_MOST, the normal ImageView measuring is used and viewSize
        // keeps its previous value.
        if (widthSize == 0 || heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The smaller side wins, so a 300x200 spec gives a 200x200 view.
            int size = Math.min(widthSize, heightSize);
            setMeasuredDimension(size, size);
            viewSize = size;
        }
    }

    public void setDrawString(String drawString) {
        this.drawString = drawString;
        // A null text skips measuring; onDraw then draws nothing, so the stale width does not
        // matter.
        if(drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int) paint.measureText(drawString);
        }
        invalidate();
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        paint.setColor(txtColor);
        invalidate();
    }

    public void setTxtHeightOffsetScale(float txtHeightOffsetScale) {
        this.txtHeightOffsetScale = txtHeightOffsetScale;
        // Only the baseline position changes, so the view redraws without measuring again.
        invalidate();
    }

    /**
     * The paint and txtWidth pick up the new size straight away.
     */
    public void setTxtSize(int txtSize) {
        this.txtSize = txtSize;
        // Reuses setDrawString to measure again and redraw; with null text it only redraws.
        setDrawString(drawString);
    }

}
