/*
 * Settings page for the gesture lock. Its checkbox mirrors and writes the stored enable flag in
 * CmtyLogicUiUtil. Tapping the modify row opens CmtyGestureDrawFragment to draw a new pattern.
 */
package com.galmevo.community.ui.gesture;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;

public class CmtyGestureSettingFragment extends BaseFragment {

    private CheckBox mGestureEnable;
    private RelativeLayout mModifyRl;
    private ImageView mModifyArrow;

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_setting_layout);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));
    }

    @Override
    protected void initView() {
        mGestureEnable = (CheckBox) findViewById(R.id.cmty_cb_gesture_status);
        mModifyRl = (RelativeLayout) findViewById(R.id.cmty_rel_gesture_modify);
        mModifyArrow = (ImageView) findViewById(R.id.cmty_rel_gesture_modify_arrow);
        mModifyArrow.setColorFilter(getColor(R.color.comm_gray));
        setOnClickListener(mModifyRl);

        // The listener is attached before the stored state is applied. If restoring that state
        // changes the box, the listener fires and saves back the value just read.
        mGestureEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CmtyLogicUiUtil.getInstance().setGestureEnable(isChecked);
            }
        });
        mGestureEnable.setChecked(CmtyLogicUiUtil.getInstance().getGestureEnable());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Compares by reference against the row registered in initView.
        if (v == mModifyRl){
            CmtyGestureDrawFragment.showThisPage(getContext());
        }
    }
}
