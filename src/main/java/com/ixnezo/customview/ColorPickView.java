/*
 * Builds a colour-picker row from list_item_colorpick: a clickable bar with a title, optional
 * value text and a tinted colour swatch over a background image. The constructor fills the
 * CommView fields so the shared title, checkbox and indent logic applies. Callers then push the
 * colour, its visibility and the value text.
 */
package com.ixnezo.customview;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class ColorPickView extends CommView {
    public RelativeLayout bar;
    public TextView txvValue;
    public ImageView imv_color;
    public ImageView imgColorBg;

    public View vLineSpaceTop;
    public View vLineTop;

    public ColorPickView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_colorpick, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        imv_color = (ImageView) itemRoot.findViewById(R.id.imv_color);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);
        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);
        imgColorBg = (ImageView) itemRoot.findViewById(R.id.img_color_bg);
    }

    /**
     * Clicks are taken on the whole bar, not only the swatch; a null listener leaves any earlier
     * one in place.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if(listener != null){
            if(bar != null) bar.setOnClickListener(listener);
        }
    }

    /**
     * SRC_IN keeps the swatch image's shape and alpha but replaces its colour with the given ARGB
     * value.
     */
    public void setColorValue(int color){
        imv_color.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    /**
     * The swatch and its background take the same visibility value, so they always show or hide
     * together.
     */
    public void setColorVisible(int visibility){
        imv_color.setVisibility(visibility);
        imgColorBg.setVisibility(visibility);
    }
    /**
     * Null or empty text collapses the value view with GONE instead of leaving a blank gap.
     */
    public void setTxvValue(String value) {
        if (TextUtils.isEmpty(value)) {
            txvValue.setVisibility(View.GONE);
        } else {
            txvValue.setVisibility(View.VISIBLE);
            txvValue.setText(value);
        }
    }

    /**
     * Same indent rules as the other rows: the indent pieces turn INVISIBLE and keep their space,
     * and position 0 hides the top line only when the row is indented.
     */
    public void setViewIndentSplit(boolean isIndent, int position){
        if(imgIndent != null && vLineSpaceTop != null && vLineTop != null){
            if(isIndent){
                imgIndent.setVisibility(View.INVISIBLE);
                vLineSpaceTop.setVisibility(View.INVISIBLE);
                if(position == 0){
                    vLineTop.setVisibility(View.GONE);
                }else {
                    vLineTop.setVisibility(View.VISIBLE);
                }
            }else {
                imgIndent.setVisibility(View.GONE);
                vLineSpaceTop.setVisibility(View.GONE);
                vLineTop.setVisibility(View.VISIBLE);
            }

        }
    }

}
