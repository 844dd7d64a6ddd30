/*
 * Logs in to a device with the text from a scanned QR code and shows the outcome. refreshPageUi
 * passes the text to Clib.jniScanQrLogin, and a positive return becomes mHandle. The page then
 * listens for kit events for that handle; it registers on resume and unregisters on pause. Coming
 * online shows success with the back button. A login failure, going offline or a failing native
 * result shows the failure text, and an already-added result alerts and closes the page.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;

public class CmpgScanQrTipsFragment extends BaseFragment implements KitEventHandler{
    private TextView mTxtTitle;
    private TextView mTxtTips;
    private Button mBtnBackList;

    private String mScanText;

    private static final String KEY_SCAN_TEXT = "k.scan.text";

    public static void showThisPage(Context src, int handle, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString(KEY_SCAN_TEXT, text);
        SimpleActivity.startFragment(src, CmpgScanQrTipsFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_sacn_qr_tips);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        mScanText = mExtra.getString(KEY_SCAN_TEXT);
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.zxing_sacn_qr_to_dev));

        mTxtTitle = (TextView) findViewById(R.id.tv_scan_invite_result_title);
        mTxtTips = (TextView) findViewById(R.id.tv_scan_invite_result_tip);
        mBtnBackList = (Button) findViewById(R.id.btn_scan_invite_result_back);

        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_invite_logining));
        // Tips and the back button stay hidden while logging in; loginFailed reveals only the
        // tips, and loginSuccess reveals both.
        mTxtTips.setVisibility(View.INVISIBLE);
        mBtnBackList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Example: a return of 5 becomes the handle. A return of 0 or less is mapped by
        // KitRs.clibRsMap: EXIST alerts and closes, OK keeps waiting, and anything else shows
        // failure.
        int rs = Clib.jniScanQrLogin(mScanText);
        if (rs > 0) {
            mHandle = rs;
        }else{
            int kitRS = KitRs.clibRsMap(rs);
            if (kitRS == KitRs.EXIST) {
                // 已經添加過
                showAlert(ThemeManager.getString(R.string.bsvw_add_dev_exist));
                finish();
            } else if (kitRS != KitRs.OK) {
                loginFailed();
            }
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are filtered by mHandle as it stands when the page resumes; the 0 and 99 bounds
        // are passed as given.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops events from reaching a hidden page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errno) {
        UiUtils.Dev.logKitEvent(this, event, handle, errno);
        // Coming online is success; a login failure or going offline is failure. All other events
        // are only logged.
        switch (event) {
            case UserEventMapper.UE_DEV_LOGIN_ONLINE:
                loginSuccess();
                break;
            case UserEventMapper.UE_LOGIN_FAIL:
            case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
                loginFailed();
                break;
        }
    }

    private void loginFailed() {
        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_qr_scan_failed));
        mTxtTips.setText(ThemeManager.getString(R.string.zxing_qr_scan_failed_tip));
        mTxtTips.setVisibility(View.VISIBLE);
    }

    private void loginSuccess() {
        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_qr_scan_success));
        mTxtTips.setText(ThemeManager.getString(R.string.zxing_invite_scan_success_tip));
        mTxtTips.setVisibility(View.VISIBLE);
        mBtnBackList.setVisibility(View.VISIBLE);
    }
}
