/*
 * Builds a slider row around a HorizontalProgressTextSeekbar, with a title, value text and
 * optional end labels. The constructor wires the CommView fields, then styles the seekbar and
 * caches the main and disabled bar colours for later use. Callers set the range, value and labels,
 * and register one listener for live progress and another for finished changes.
 */
package com.ixnezo.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class SeekBarView extends CommView {
    public HorizontalProgressTextSeekbar seekbar;
    public TextView txvValue;
    public TextView txvSeekbarLeft;
    public TextView txvSeekbarRight;


    public View vLineSpaceTop;
    public View vLineTop;

    /**
     * Cached by initSeekbarStyle; both stay 0 if the layout has no seekbar.
     */
    private int mainColor, disableColor;

    public SeekBarView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_seekbar,null);
        txvTitle = (TextView)itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView)itemRoot.findViewById(R.id.txv_value);
        seekbar = (HorizontalProgressTextSeekbar) itemRoot.findViewById(R.id.seekbar_setting);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        txvSeekbarLeft = (TextView) itemRoot.findViewById(R.id.seekbar_left_desc);
        txvSeekbarRight = (TextView) itemRoot.findViewById(R.id.seekbar_right_desc);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);

        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);

        initSeekbarStyle(inflater.getContext());
    }

    /**
     * The bar colour starts from the app style colour, not mainColor, so it can change shade once
     * setSeekbarDisable(false) runs. The thumb stroke here matches the one setSeekbarDisable
     * reapplies.
     */
    public void initSeekbarStyle(Context context) {
        if (seekbar != null) {
            seekbar.setIsShowProgressText(false);
            seekbar.setThumbStroke(2, 0x12000000);
            seekbar.setBarColor(AppStyleManager.getStyleRGBColor(context));
            mainColor = CLibApplication.getAppContext().getResources().getColor(R.color.main_color);
            disableColor = CLibApplication.getAppContext().getResources().getColor(R.color.gray_disable);
        }
    }

    /**
     * Reports progress as it changes; a null listener is ignored and does not clear an earlier
     * one.
     */
    public void setProgressChangeListener(HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener listener) {
        if (listener != null) {
            if (seekbar != null) seekbar.setProgressChangedListener(listener);
        }

    }
    /**
     * Registered apart from the live listener; a null listener is likewise ignored.
     */
    public void setProgressChangeFinishListener(HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener listener) {
        if (listener != null) {
            if (seekbar != null) seekbar.setProgressChangeFinishListener(listener);
        }

    }

    /**
     * Null or empty text hides the value view with GONE.
     */
    public void seTtxvValue(String value) {
        if (TextUtils.isEmpty(value)) {
            txvValue.setVisibility(View.GONE);
        } else {
            txvValue.setVisibility(View.VISIBLE);
            txvValue.setText(value);
        }
    }

    /**
     * The minimum is set before the maximum, and both go straight to the seekbar.
     */
    public void setSeekbarRange(int min, int max) {
        if (seekbar != null) {
            seekbar.setMinProgress(min);
            seekbar.setMaxProgress(max);
        }
    }

    public void setSeekbarValue(int value) {
        if (seekbar != null) seekbar.setProgress(value);
    }
    /**
     * Toggles interaction on the seekbar itself; its colour is handled separately by
     * setSeekbarDisable.
     */
    public void setSeekbarEnable(boolean enable) {
        if (seekbar != null) seekbar.setSeekBarEnable(enable);
    }

    /**
     * Changes colour only: true paints the bar with disableColor and false with mainColor, so the
     * flag reads as "disabled". Example: setSeekbarDisable(ctx, true) gives the gray_disable bar.
     */
    public void setSeekbarDisable(Context context, boolean enable) {
        if (seekbar != null) {
            if (enable) {
                seekbar.setThumbStroke(2, 0x12000000);
                seekbar.setBarColor(disableColor);

            } else {

                seekbar.setThumbStroke(2, 0x12000000);
                seekbar.setBarColor(mainColor);
            }
        }
    }

    /**
     * Each end label hides itself on null or empty text, so a row can show either label, both or
     * none.
     */
    public void setSeekBarLeftText(String text) {
        if (TextUtils.isEmpty(text)) {
            txvSeekbarLeft.setVisibility(View.GONE);
        } else {
            txvSeekbarLeft.setVisibility(View.VISIBLE);
            txvSeekbarLeft.setText(text);
        }
    }
    public void setSeekBarRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            txvSeekbarRight.setVisibility(View.GONE);
        } else {
            txvSeekbarRight.setVisibility(View.VISIBLE);
            txvSeekbarRight.setText(text);
        }
    }

    /**
     * Indented rows keep the indent and spacer INVISIBLE; position 0 hides the top line only when
     * the row is indented.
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
