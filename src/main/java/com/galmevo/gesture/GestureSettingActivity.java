/*
 * Shows and switches the current user's gesture lock. onStart reads the stored status into the
 * checkbox and shows the modify row only when the lock is on. Checking the box saves the on status
 * at once. Unchecking an enabled gesture opens the drawing page in "close" mode, which turns the
 * gesture off only after the old one matches. The modify row opens that page in "modify" mode.
 */
package com.galmevo.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

/**
 * 手势设置页
 * */
public class GestureSettingActivity extends BaseActivity {

    private String    userName;
    /**
     * Holds the status read by the last refreshView.
     */
    boolean           isOpened;
    /** 打开或关闭滑动块. */
    private CheckBox  mStatus;
    /** 修改手势密码. */
    private RelativeLayout  mModify;
    /** 手势密码设置布局项. */
    private RelativeLayout  mStatusLayout;
    /** 修改手势请求码. */
    private static final int REQUEST_GESTURE    =   0x41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gesture_setting_layout);
            setTitle(getString(R.string.v3_app_sys_gesture_text));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        userName    =   LinkageManager.getInstance().getUserName();
        mStatusLayout   =   (RelativeLayout) findViewById(R.id.rel_gestures_status_layout);
        mModify =   (RelativeLayout) findViewById(R.id.rel_gesture_modify);
        mStatus =   (CheckBox) findViewById(R.id.cb_gesture_status);
        mStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the lock on needs no check and is saved straight away.
                    Config.getInstance().setGestureStatus(userName, isChecked);
                    mModify.setVisibility(View.VISIBLE);
                }else if (Config.getInstance().getGestureStatus(userName)) {
                    // 关闭手势前需验证原手势
                    Intent intent = new Intent(GestureSettingActivity.this, GestureDrawActivity.class);
                    intent.putExtra("methods", "close");
                    // The result is picked up by refreshView when onStart runs on return. If the
                    // old gesture was not confirmed, the stored status is still on and the box is
                    // checked again.
                    startActivityForResult(intent, REQUEST_GESTURE);
                }else {
                    mModify.setVisibility(View.GONE);
                }
            }

        });
        setOnClickListner(mModify);
    };

    @Override
    protected void baseViewOnClickListerCallBack(View paramView) {
        super.baseViewOnClickListerCallBack(paramView);
        if (paramView   ==  mModify) {
            Intent intent = new Intent(this, GestureDrawActivity.class);
            intent.putExtra("methods", "modify");
            startActivity(intent);
        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
        // The view is refreshed on every start, so changes made on the drawing page appear here.
        refreshView();
    }
    
    /**
     * 设置更新视图.
     */
    private void refreshView() {
        isOpened    =   Config.getInstance().getGestureStatus(userName);
        mStatus.setChecked(isOpened);
        if (isOpened) {
            mModify.setVisibility(View.VISIBLE);
        }else {
            mModify.setVisibility(View.GONE);
        }
    }
}
