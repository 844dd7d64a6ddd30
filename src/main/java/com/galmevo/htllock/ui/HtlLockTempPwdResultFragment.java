/*
 * Shows a temporary lock password and its description, and lets the user send them by SMS.
 * showThisPage packs the lock handle, the description and the password into extras; initField
 * reads them back, and initDatas resolves the handle to an HtlLockSlave. On resume the page
 * registers for kit events and asks the lock for its last pin. When event 1118 or 4 arrives,
 * updateShowPwd re-reads the slave's last pin and redraws both texts, or alerts and closes the
 * page if no valid pin is present.
 */
package com.galmevo.htllock.ui;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能锁临时密码显示界面.
 *
 * @see BaseFragment
 */

public class HtlLockTempPwdResultFragment extends BaseFragment implements KitEventHandler {

    // intent extra keys
    private static final String KEY_PWD = "hf.k.pwd";
    /**
     * Both keys are written by showThisPage and read back in initField.
     */
    private static final String KEY_PWD_DESC = "hf.k.pwd.desc";

    /**
     * Holds HTML markup, which refreshPageUi renders through Html.fromHtml; updateShowPwd replaces
     * it with the description of the lock's latest pin.
     */
    private String mPwdDesc = null;
    private String mPwd;// pass word

    /**
     * Set only by initDatas; onCompatResume dereferences it, so it relies on initDatas having
     * returned true.
     */
    private HtlLockSlave mHtlLockSlave = null;

    // views
    private TextView mTxtPwdDesc = null;
    private TextView mTxtPwd = null;
    private Button mBtnNotify = null;

    /**
     * 显示临时密码界面.
     *
     * @param host 当前界面
     * @param hand 智能锁句柄
     * @param pin 临时密码相关信息
     */
    public static void showThisPage(BaseFragment host, int hand, ClibHtlLockSetPin pin) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", hand);
        extra.putBoolean("bf.k.st", true);
        // The description comes from the same helper that updateShowPwd uses, so the first display
        // and later refreshes share one format.
        String showPwdDesc = HtlLockHelper.generateTempPwdDesc(pin);
        extra.putString(KEY_PWD_DESC, showPwdDesc);
        extra.putString(KEY_PWD, pin.getShowPwd());
        SimpleActivity.startFragment(host.getContext(), HtlLockTempPwdResultFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle maps to no device or to a device of another type.
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) dev;
        return true;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_temp_pwd));
        }
        mPwdDesc = mExtra.getString(KEY_PWD_DESC);
        mPwd = mExtra.getString(KEY_PWD);
    }

    @Override
    protected void initView() {
        mTxtPwd = (TextView) findViewById(R.id.txt_temp_pwd_password);
        mTxtPwdDesc = (TextView) findViewById(R.id.txt_temp_pwd_tips);
        mBtnNotify = (Button) findViewById(R.id.btn_htl_temp_pwd_send);
        // Posting defers the gradient until after layout, when getWidth and getHeight are real.
        // For a 300x80 view the gradient runs from (150,0) to (150,80): a vertical fade from start
        // to end colour, with CLAMP holding the end colours beyond it.
        mTxtPwd.post(new Runnable() {
            @Override
            public void run() {
                int centreX = mTxtPwd.getWidth() / 2;
                Shader shader = new LinearGradient(centreX, 0,
                        centreX, mTxtPwd.getHeight(),
                        ThemeManager.getColor(R.color.hlck_temp_pwd_start_color),
                        ThemeManager.getColor(R.color.hlck_temp_pwd_end_color),
                        Shader.TileMode.CLAMP);
                mTxtPwd.getPaint().setShader(shader);
            }
        });
        setOnClickListener(mBtnNotify);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registrations in onCompatResume, so events stop while the page is paused
        // and registrations do not pile up over repeated resumes.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to events 1100 to 1199 on this lock, plus event 4 on both this lock and its
        // master handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 4);

        // query the last pin from the lock
        int retCode = mHtlLockSlave.ctrlSample((byte) 103, 0);
        // retCode is only logged; the shown values change only when event 1118 or 4 reaches
        // onKitEventReceived.
        Log.Tools.i("query the last pin : " + retCode);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);

        // Any other registered event type is only logged.
        switch (eventType) {
            case 1118:
            case 4:
                updateShowPwd();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // A "#" is appended, so a pin "123456" shows as "123456#".
        mTxtPwd.setText(mPwd + "#");
        mTxtPwdDesc.setText(Html.fromHtml(mPwdDesc));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        switch (v.getId()) {
            case R.id.btn_htl_temp_pwd_send:
                String strMsg = ThemeManager.getString(R.string.hlck_reminder);
                // The SMS text fills the reminder template with the app name and the description
                // as shown, i.e. without its HTML tags.
                String strVal = SysUtils.Text.format(strMsg, getStringSafely(R.string.app_name),
                        mTxtPwdDesc.getText().toString());
                Log.Fragment.i("Htl send sms content : " + strVal);
                // "smsto:" carries no number, so the user chooses the recipient; sms_body prefills
                // the message.
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", strVal);
                startActivity(intent);
                break;
        }
    }

    /**
     * 从智能锁的dev,更新显示临时密码的内容.
     */
    private void updateShowPwd() {
        // Re-resolves the device from mHandle; if that fails, the shown values stay as they are.
        if (!initDatas()) {
            return ;
        }
        // 从智能锁dev中提取临时密码
        checkDevOffline(mHtlLockSlave);
        ClibHtlLockSetPin lastPin = mHtlLockSlave.getLastPin();
        // A missing or invalid pin shows an alert and then closes the page, so no stale password
        // remains on screen.
        if (lastPin == null || !lastPin.isDataValid()) {
            showAlert(ThemeManager.getString(R.string.hlck_temp_pwd_invalid));
            finish();
            return ;
        }
        // 更新显示密码和密码描述
        mPwdDesc = HtlLockHelper.generateTempPwdDesc(lastPin);
        mPwd = lastPin.getShowPwd();

        refreshPageUi();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_temp_pwd_result);
    }
}
