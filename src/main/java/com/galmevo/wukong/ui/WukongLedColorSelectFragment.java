/*
 * Lets the user pick an LED colour index and hands it back to the caller. The starting index comes
 * from extras and is drawn in a preview image; both the picker callback and the reset button
 * change it. The picker's colour codes become indices 1 to 7, and any other code becomes 0. On
 * back, the current index is returned under "select_color_index" with RESULT_OK, and the screen is
 * closed.
 */
package com.galmevo.wukong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomColorPicker;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

/**
 * <p>
 * LED灯颜色选择界面（已废弃）
 * </p>
 */
@Deprecated
public class WukongLedColorSelectFragment extends BaseFragment implements CustomColorPicker.ColorSelectorCallback {
    /** 界面标题 */
    private String mTitle = null;
    /** 实际的颜色值 */
    private int[] mLedColorValues = null;
    /** 当前LED灯颜色索引 */
    private int mCurrentColorIndex = 0;

    /**
     * Preview of the selected colour. Index 7 is drawn as a plain white drawable over black; other
     * indices show their colour behind a black-and-white overlay.
     */
    private ImageView mImgvCurrentColor = null;
    private Button mBtnResetColor = null;
    private CustomColorPicker mCcpColorPicker = null;

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_led_color);
    }

    @Override
    protected boolean initDatas() {
        if (!SysUtils.Text.isEmpty(mTitle)) {
            mCtrlBarHelper.setTitle(mTitle);
        }

        // The colour array's length bounds the indices that setSelectColor accepts.
        mLedColorValues = ThemeManager.getIntArray(R.array.wukg_led_color_values);

        return true;
    }

    @Override
    protected void initField() {
        mTitle = mExtra.getString("bf.k.title");
        // A missing extra defaults to index 0.
        mCurrentColorIndex = mExtra.getInt("select_color_index", 0);
    }

    @Override
    protected void initView() {
        mImgvCurrentColor = (ImageView) findViewById(R.id.imgv_current_color);
        mBtnResetColor = (Button) findViewById(R.id.btn_reset_color);
        mCcpColorPicker = (CustomColorPicker) findViewById(R.id.ccp_color_picker);

        // The reset button is the only view registered for clicks here, so
        // baseViewOnClickListerCallBack treats every click as a reset.
        setOnClickListener(mBtnResetColor);

        mCcpColorPicker.setCallback(this);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        // Reset sets index 0 and draws a black background with the overlay image, without going
        // through setSelectColor.
        mCurrentColorIndex = 0;
        mImgvCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.comm_black));
        mImgvCurrentColor.setImageResource(R.drawable.bsvw_color_picker_color_bw);

        sendSetColorCmd();
    }

    @Override
    public boolean onBackPressed() {
        // The index is put in an OK result on every back press, and true is returned so the press
        // counts as handled.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.putExtra("select_color_index", mCurrentColorIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setSelectColor(mCurrentColorIndex);
    }

    private void setSelectColor(int colorIndex) {
        // Out-of-range indices are ignored, so neither the current index nor the preview changes.
        if (colorIndex >= 0 && colorIndex < mLedColorValues.length) {
            mCurrentColorIndex = colorIndex;
            //如果是最后一个颜色，使用白色图片
            if (mCurrentColorIndex == 7) {
                mImgvCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.comm_black));
                mImgvCurrentColor.setImageDrawable(new ColorDrawable(
                        ThemeManager.getColor(R.color.comm_white)));
            } else {
                mImgvCurrentColor.setBackgroundColor(mLedColorValues[mCurrentColorIndex]);
                mImgvCurrentColor.setImageResource(R.drawable.bsvw_color_picker_color_bw);
            }
        }
    }

    @Override
    public void colorSelectedListener(View colorSelector, int color) {
        int index = 0;
        // Only the seven listed codes map to indices 1 to 7; any other code falls back to index 0.
        switch (color) {
            case 1:
                index = 1;
                break;

            case 10:
                index = 2;
                break;

            case 100:
                index = 3;
                break;

            case 11:
                index = 4;
                break;

            case 101:
                index = 5;
                break;

            case 110:
                index = 6;
                break;

            case 111:
                index = 7;
                break;

            default:
                break;
        }

        setSelectColor(index);
        sendSetColorCmd();
    }

    private void sendSetColorCmd() {
    }
}
