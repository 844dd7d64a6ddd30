/*
 * Builds a checklist row from list_item_checkbox around a real CheckBox, next to the shared
 * CommView widgets. The constructor fills the inherited fields, so base methods such as
 * setLeftCheckBox and setCommViewTitle work on this row. Callers then wire the click listener, the
 * checked and enabled state, and the indent lines.
 */
package com.ixnezo.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class CheckboxView extends CommView {

    public View vLineSpaceTop;
    public View vLineTop;

    public CheckBox itemCheckbox;

    /**
     * Inflated with a null parent, so the root has no layout params until a container attaches it.
     */
    public CheckboxView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_checkbox, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        itemCheckbox = (CheckBox) itemRoot.findViewById(R.id.item_checkbox);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);

        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);
    }


    /**
     * Only the CheckBox gets the listener; a null listener is ignored rather than clearing an
     * earlier one.
     */
    public void setOnClickListener(View.OnClickListener listener){
        if(listener != null){
            if(itemCheckbox != null){
                itemCheckbox.setOnClickListener(listener);
            }
        }
    }

    public void setCheckBoxChecked(boolean isChecked){
        if(itemCheckbox != null) itemCheckbox.setChecked(isChecked);
    }

    public void setCheckBoxEnable(boolean enable){
        if(itemCheckbox != null) itemCheckbox.setEnabled(enable);
    }

    /**
     * Indented rows keep the indent image and spacer INVISIBLE so they still take space, and an
     * indented row at position 0 drops the top line. Example: isIndent true, position 3 leaves the
     * indent and spacer invisible and the top line visible.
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
