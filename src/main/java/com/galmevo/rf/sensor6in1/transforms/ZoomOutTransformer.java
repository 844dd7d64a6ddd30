/*
 * Zooms pages out around their center as they leave the middle, shrinking by the offset; for
 * example, position 0.25 gives scale 0.75 and alpha 0.5.
 */
package com.galmevo.rf.sensor6in1.transforms;

import android.view.View;

import com.galmevo.multisensor6.view.BaseTransformer;

public class ZoomOutTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = 1 - Math.abs(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Alpha falls twice as fast as scale and reaches zero at offset 0.5.
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - Math.abs(position) * 2f);

        if (position == -1){
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
