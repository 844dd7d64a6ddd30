/*
 * Introduces creating a gesture password. Tapping the create button starts CmtyGestureDrawFragment
 * for a result under REQUEST_CODE. When that returns RESULT_OK with the same code, this screen
 * finishes too. Any other result leaves it open so the user can try again. initField sets the
 * title bar text.
 */
package com.galmevo.community.ui.gesture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;

/**
 * 创建手势密码引导界面
 */
public class CmtyGestureCreateFragment extends BaseFragment{

    /* 请求手势密码 */
    private static final int REQUEST_CODE = 0x0338;

    private TextView mCreate;

    public static void showThisPage(BaseFragment baseFragment) {
        SimpleActivity.startFragment(baseFragment.getContext(),
                                    CmtyGestureCreateFragment.class.getName());
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_create_layout);
    }

    @Override
    protected boolean initDatas(){
        return true;
    }

    @Override
    protected void initView() {
        mCreate = (TextView) findViewById(R.id.cmty_gesture_create_button);
        setOnClickListener(mCreate);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The base handler runs before this screen checks for its own button.
        super.baseViewOnClickListerCallBack(v);
        if (v == mCreate) {
            SimpleActivity.startFragmentForResult(this,
                                            CmtyGestureDrawFragment.class.getName(),
                                            null, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result is ignored, so this screen stays on top.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

}
