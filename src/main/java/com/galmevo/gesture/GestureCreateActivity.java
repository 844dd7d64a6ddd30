/*
 * Starting point for creating a gesture. The create button opens the drawing page for a result,
 * and this page closes once that result is RESULT_OK. Each time the page starts with no cached
 * user email, a notice dialog asks the user to bind one. Confirming opens the binding page and
 * cancelling closes this page.
 */
package com.galmevo.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.user.LnkgUserBindEmailActivity;
import com.galmevo.linkage.user.LnkgUserInfoCache;

public class GestureCreateActivity extends BaseActivity {
    /**
     * This request code lets onActivityResult pick out the drawing page's result.
     */
    private static final int    REQUEST_CODE    =   0x152;
    //   未绑定邮箱提醒对话框
    private NoticeDialog        mDialog;
    //   创建按钮
    private TextView            mCreate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_create_layout);
        setTitle(getString(R.string.v3_app_sys_gesture_text));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mCreate =   (TextView) findViewById(R.id.gesture_create_button);
        setOnClickListner(mCreate);
    };

    @Override
    protected void baseViewOnClickListerCallBack(View paramView) {
        super.baseViewOnClickListerCallBack(paramView);
        if (paramView   ==  mCreate) {
            startActivityForResult(new Intent(this, GestureDrawActivity.class), REQUEST_CODE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gesture drawn and saved on the drawing page closes this page as well.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs in onStart rather than onCreate. Coming back from the binding page
        // therefore checks the email again, and the dialog returns while it is still empty.
        isShowDialog();
    }

    /**
     * 设置是否弹出对话框.
     * */
    private void isShowDialog() {
        String email    =   LnkgUserInfoCache.getLnkgUserEmail();
        if (TextUtils.isEmpty(email)) {
            // The dialog is built on the first start without an email and reused on later starts.
            if (mDialog ==  null) {
                String title    =   getString(R.string.app_gesture_account_login);
                String content  =   getString(R.string.app_gesture_dialog_content);
                mDialog =   new NoticeDialog(this, title, content);
                mDialog.showCancle();
                mDialog.setTitleColor(R.color.dark);
                mDialog.setSureText(getString(R.string.rf_gw_bind));
//           用户绑定邮箱回调
                mDialog.setBirthdayListener(new NoticeDialog.OnCateGoryListener() {

                    @Override
                    public void onClick() {
//                      跳转绑定邮箱界面；
                        Intent  intent  =   null;
                        intent = new Intent(GestureCreateActivity.this, LnkgUserBindEmailActivity.class);
                        // The "from" extra tells the binding page which page opened it.
                        intent.putExtra("from", "GestureCreateActivity");
                        startActivity(intent);
                    }
                });
//          绑定取消回调
                mDialog.setCancleListener(new NoticeDialog.OnCateGoryListener() {

                    @Override
                    public void onClick() {
                        // Declining to bind closes this page instead of leaving it open behind the
                        // dialog.
                        finish();
                    }
                });
            }
            mDialog.show();
        }
    }
}
