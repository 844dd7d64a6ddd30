package com.ixnezo.view.LayoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * LinearLayoutManager whose only change is the layout params it gives children that have none of
 * their own.
 */
public class ChoiseFamilyTypeManager extends LinearLayoutManager {


    /**
     * Defaults to a vertical layout that is not reversed.
     */
    public ChoiseFamilyTypeManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public ChoiseFamilyTypeManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Constructor used when layout manager is set in XML by RecyclerView attribute
     * "layoutManager".
     *
     * @param context     Current context, will be used to access resources.
     * @param attrs       AttributeSet containing styleable fields.
     * @param defStyle    Style attribute which defines the LayoutManager values.
     * @param defStyleRes Style resource ID which defines the LayoutManager values.
     */
    public ChoiseFamilyTypeManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    /**
     * Children without their own params fill the parent's width and wrap their height, so in a
     * vertical list each row spans the full list width.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
