/*
 * Lets the user pick a light colour and brightness for a linkage config and returns both packed
 * into one int. showThisPage passes the start colour and panel style. initView splits the colour
 * into a 24-bit panel value and an alpha byte used as slider progress. The OK button packs them
 * back together and finishes with the result.
 */
package com.galmevo.lnkg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.LinkageLightColorView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区联动-UI类型-灯光(彩色)
 *
 */
public class CmtyLnkgUiTypeColorFragment extends BaseFragment {
    private static final String KEY_STYLE = "lcf.k.style";
    /**
     * Panel styles passed to the view's setPanelStyle; initView seeds the panel colour and slider
     * only for these two values.
     */
    public  static final int STYLE_RGB = 0;
    public  static final int STYLE_WARM = 1;
    private static final String KEY_COLOR = "lcf.k.color";

    private LinkageLightColorView mLightColorView;
    private int mLightColor = 0;
    private int mViewStyle = STYLE_RGB;

    private String mConfigName;

    /**
     * Stores the arguments under the keys initField reads back. The reply for requestCode carries
     * the chosen colour under "k.ui_type.single" beside the config name.
     */
    public static void showThisPage(@NonNull BaseFragment from, String title, String mConfigName, int lightColor, int viewStyle, int requestCode) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putString("bf.k.title", title);
        args.putString("k.ui_type.config", mConfigName);
        args.putInt(KEY_COLOR, lightColor);
        args.putInt(KEY_STYLE, viewStyle);

        SimpleActivity.startFragmentForResult(from, CmtyLnkgUiTypeColorFragment.class, args, requestCode);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        mLightColor = mExtra.getInt(KEY_COLOR);
        mViewStyle = mExtra.getInt(KEY_STYLE);
        mConfigName = mExtra.getString("k.ui_type.config");

        // 显示标题
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            if (!SysUtils.Text.isEmpty(title)) {
                mCtrlBarHelper.setTitle(title);
            }
        }

        // 右侧"确认"按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts brightness in the top byte and the colour in the low 24 bits: progress 128
                // and panel 0xFF0000 give 0x80FF0000, the same layout initView splits.
                int color = mLightColorView.getProgress() << 24
                        | (mLightColorView.getPanelValue() & 0x00FFFFFF);
                Intent data = new Intent();
                data.putExtra("k.ui_type.config", mConfigName);
                data.putExtra("k.ui_type.single", color);
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, data);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mLightColorView.setPanelStyle(mViewStyle);
        if (STYLE_RGB == mViewStyle || STYLE_WARM == mViewStyle) {
            // Splits the stored colour: 0x80FF0000 seeds the panel with 0xFF0000 and the slider
            // with alpha 0x80, that is 128.
            mLightColorView.setPanelValue(mLightColor & 0x00FFFFFF);
            mLightColorView.setProgress(Color.alpha(mLightColor));
        }
    }

    @Override
    protected void setContent() {
        // The view is only created here, so initView and the OK click depend on this having run
        // first.
        mLightColorView = new LinkageLightColorView(getContext());
        setContentView(mLightColorView);
    }
}
