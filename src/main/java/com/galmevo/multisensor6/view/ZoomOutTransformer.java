/*
 * Shrinks a page about its center by 1 − |position| and fades it twice as fast: at 0.5, scale is
 * 0.5 and alpha 0. Beyond ±1 it is hidden, and at exactly −1 it shifts one page width left.
 */
package com.galmevo.multisensor6.view;

import android.view.View;

public class ZoomOutTransformer extends BaseTransformer{

    @Override
    protected void onTransform(View view, float position){

        float scale = 1 - Math.abs(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : (1 - Math.abs(position) * 2));

        // 位置为-1时手动平移一整页宽度
        if(position == -1){
            view.setTranslationX(-1 * view.getWidth());
        }
    }
}
