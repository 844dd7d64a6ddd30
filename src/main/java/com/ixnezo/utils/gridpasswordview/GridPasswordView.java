/*
 * Six-digit numeric password field drawn as a row of boxes. The EditText's own text and cursor are
 * hidden, and onDraw paints only the grid and one dot per entered digit, reading the count through
 * getPassWord.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 格子密码输入框: 每位数字一格, 已输入的位显示为圆点。
 */
public class GridPasswordView extends AppCompatEditText {
    private static final int PASSWORD_LENGTH = 6;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at six characters, matching the number of cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        // onDraw never calls the superclass, so with transparent text and background only the grid
        // and dots appear.
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GRAY);
        // Stroke one density-independent pixel wide.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mDotPaint.setColor(Color.BLACK);
    }

    public String getPassWord() {
        // Empty string instead of null when there is no text.
        return getText() != null ? getText().toString() : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) PASSWORD_LENGTH;
        float h = getHeight();
        // Insetting by half the stroke keeps the outer border inside the view bounds.
        float stroke = mLinePaint.getStrokeWidth() / 2;
        canvas.drawRect(stroke, stroke, getWidth() - stroke, h - stroke, mLinePaint);
        // Five dividers split six cells, e.g. 300 px wide gives lines at 50, 100, 150, 200 and
        // 250.
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(i * w, 0, i * w, h, mLinePaint);
        }
        int len = getPassWord().length();
        // Dot radius is one eighth of the smaller cell side; each dot is centred in its filled
        // cell.
        float r = Math.min(w, h) / 8;
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(i * w + w / 2, h / 2, r, mDotPaint);
        }
    }
}
