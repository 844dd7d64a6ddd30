package com.galmevo.rf.light;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.view.custom.light.LightVerticalSeekBar;

/**
 * The RF light's vertical brightness bar: the kit's vertical light seek bar (bottom is 0, drag up
 * to raise), with its progress listener {@link OnProgressChangeListener}.
 */
public class RFLightVerticalProgressBar extends LightVerticalSeekBar {

    public RFLightVerticalProgressBar(Context context) {
        super(context);
    }

    public RFLightVerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
