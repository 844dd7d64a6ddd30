/*
 * Builds a row with a clickable bar, a title and two value texts; the constructor fills the shared
 * CommView fields so base binding applies. The first value hides when empty, while the second is
 * always written as given.
 */
package com.ixnezo.customview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class TextItemView extends CommView {
    public RelativeLayout bar;
    public TextView txvValue1;
    public TextView txvValue2;
    public ImageView imv_color;

    public View vLineSpaceTop;
    public View vLineTop;

    public TextItemView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_text_value, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue1 = (TextView) itemRoot.findViewById(R.id.txv_value_1);
        txvValue2 = (TextView) itemRoot.findViewById(R.id.txv_value_2);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);
    }

    /**
     * Null or empty input collapses the first value with GONE.
     */
    public void setTxvValue1(String value) {
        if (TextUtils.isEmpty(value)) {
            txvValue1.setVisibility(View.GONE);
        } else {
            txvValue1.setVisibility(View.VISIBLE);
            txvValue1.setText(value);
        }
    }

    /**
     * Unlike setTxvValue1, this never changes visibility, so an empty value leaves the view in
     * place.
     */
    public void setTxvValue2(String value) {
        txvValue2.setText(value);
    }

    /**
     * The whole bar takes clicks; a null listener keeps any earlier one.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if(listener != null){
            if(bar != null) bar.setOnClickListener(listener);
        }
    }

    /**
     * The indent image and spacer turn INVISIBLE to keep their width, and with position 0 the top
     * line is hidden only in indented mode. Example: isIndent false hides both pieces and always
     * shows the top line.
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
