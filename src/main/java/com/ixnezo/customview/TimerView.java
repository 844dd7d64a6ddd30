/*
 * Inflates a timer-period list row and keeps references to its child views, then offers small
 * setters that change those children's visibility and text. The constructor must run before any
 * setter, because every setter works on the fields it fills. It also fills fields declared in
 * CommView (itemRoot, txvTitle, imvDown, viewBottom, imgCheckbox, imgIndent). Row clicks go to the
 * bar layout only, and each description line collapses when it is given empty text.
 */
package com.ixnezo.customview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class TimerView extends CommView
{
    public RelativeLayout bar;
    public TextView txvDesc1;
    public TextView txvDesc2;
    public View vLineTop;
    public View vLineSpaceTop;
    
    public TimerView(LayoutInflater inflater)
    {
        // The parent is null, so the row gets its layout params only when a container attaches it.
        itemRoot = inflater.inflate(R.layout.list_item_timer_period, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        // txvDesc1 is bound to the txv_time view and txvDesc2 to txv_date, so settxvDesc1 writes
        // the time line and settxvDesc2 the date line.
        txvDesc1 = (TextView) itemRoot.findViewById(R.id.txv_time);
        txvDesc2 = (TextView) itemRoot.findViewById(R.id.txv_date);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);
        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
    }

    /**
     * The listener goes on the bar, not the whole row. A null listener is ignored, so an earlier
     * listener stays in place instead of being cleared.
     */
    public void setOnClickListener(android.view.View.OnClickListener ls)
    {
        if(ls != null && bar != null)
        {
            bar.setOnClickListener(ls);
        }
    }
    
    /**
     * With indent on, the indent image and top spacer become INVISIBLE, so they still take space,
     * and the top line is removed only at position 0. For example, indent=true with position=2
     * shows the top line. With indent off, the image and spacer become GONE and the top line is
     * always shown. Nothing changes if any of the three views was not found.
     */
    @Override
    public void setViewIndentSplit(boolean indent, int position)
    {
        if(imgIndent != null && vLineSpaceTop != null && vLineTop != null)
        {
            if(indent)
            {
                imgIndent.setVisibility(View.INVISIBLE);
                vLineSpaceTop.setVisibility(View.INVISIBLE);
                if(position == 0){
                    vLineTop.setVisibility(View.GONE);
                }else {
                    vLineTop.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                imgIndent.setVisibility(View.GONE);
                vLineSpaceTop.setVisibility(View.GONE);
                vLineTop.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Null or empty text hides the view with GONE, so it takes no space. Any earlier text stays in
     * the view while it is hidden.
     */
    public void settxvDesc1(String desc)
    {
        if(TextUtils.isEmpty(desc))
        {
            txvDesc1.setVisibility(View.GONE);
        }
        else
        {
            txvDesc1.setVisibility(View.VISIBLE);
            txvDesc1.setText(desc);
        }
    }
    
    /**
     * Same rule as settxvDesc1, applied to the date view.
     */
    public void settxvDesc2(String desc)
    {
        if(TextUtils.isEmpty(desc))
        {
            txvDesc2.setVisibility(View.GONE);
        }
        else
        {
            txvDesc2.setVisibility(View.VISIBLE);
            txvDesc2.setText(desc);
        }
    }
}
