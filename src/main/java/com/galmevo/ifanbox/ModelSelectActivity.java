/*
 * Lets the user pick between two operating modes of the device given by the "handle" extra, then
 * sends the choice to that device. Each onStart reloads the device's communication info and copies
 * the current mode into a pending field: the AC mode, or the AP mode when AC mode isn't supported.
 * It then redraws the two option panels. Panel taps only change the pending fields and redraw. OK
 * is enabled only while the pending value differs from the device's; it passes a permission check,
 * calls the matching CLib setter and closes the screen.
 */
package com.galmevo.ifanbox;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ModelSelectActivity extends BaseActivity {

    private RelativeLayout relModelBypass;
    private ImageView imvModelBypass;
    private TextView txvModelBypass;
    private RelativeLayout relModelRouting;
    private Button btnOK;

    /**
     * Device handle from the "handle" extra; it stays 0 when the extra is absent and is passed to
     * the device lookup as is.
     */
    private int mHandle;

    private CommUdpInfo mCommInfo;

    /**
     * Pending selections. Each is compared against the device's ac_mode or ap_mode to decide
     * whether OK is enabled, and only the one matching the device's supported feature is sent.
     */
    private byte mAcMode;
    private byte mApMode;

    public static byte TYPE_AP_MODE_ROUTING = 1;
    public static byte TYPE_AP_MODE_TRANSTANT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so mHandle is ready when onStart looks the device up.
        getIntentData();
        setContentView(R.layout.activity_layout_model_select);
        setBackButtonVisibility(true);
        setTitle(R.string.ifanbox_select_model);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen discards an unsent selection and
        // shows the device's current mode again.
        refreshData();
        refreshUI();
    }

    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
        }
    }

    private void refreshAcMode() {
        // The two panels always get opposite colours; a value other than the two known modes
        // leaves both colours unchanged.
        if (mAcMode == IFanBoxControlActivity.TYPE_AC_MODE_ROUTING) {
            relModelBypass.setBackgroundResource(R.color.main_color_dark);
            relModelRouting.setBackgroundResource(R.color.white);
        } else if (mAcMode == IFanBoxControlActivity.TYPE_AC_MODE_BYPASS) {
            relModelBypass.setBackgroundResource(R.color.white);
            relModelRouting.setBackgroundResource(R.color.main_color_dark);
        }
        // Example: the device's ac_mode is bypass and the user taps the routing panel, so the
        // values differ and OK becomes enabled; tapping bypass again disables it.
        if (mAcMode == mCommInfo.ac_mode) {
            btnOK.setEnabled(false);
        } else {
            btnOK.setEnabled(true);
        }
    }

    private void refreshApMode() {
        if (mApMode == TYPE_AP_MODE_ROUTING) {
            relModelBypass.setBackgroundResource(R.color.main_color_dark);
            relModelRouting.setBackgroundResource(R.color.white);
        } else if (mApMode == TYPE_AP_MODE_TRANSTANT) {
            relModelBypass.setBackgroundResource(R.color.white);
            relModelRouting.setBackgroundResource(R.color.main_color_dark);
        }
        if (mApMode == mCommInfo.ap_mode) {
            btnOK.setEnabled(false);
        } else {
            btnOK.setEnabled(true);
        }
    }

    private void refreshData() {
        DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (devInfo != null) {
            mCommInfo = devInfo.com_udp_info;
            if (mCommInfo != null) {
                // AC mode takes precedence: a device reporting both features only has its AC mode
                // loaded, and mApMode keeps its previous value.
                if (mCommInfo.is_support_ac_mode) {
                    mAcMode = mCommInfo.ac_mode;
                } else if(mCommInfo.is_support_ap_mode){
                    mApMode = mCommInfo.ap_mode;
                }
            } else {
                // finish() only schedules the close; onStart still goes on to refreshUI, which is
                // why refreshUI checks mCommInfo for null again.
                finish();
            }
        } else {
            finish();
        }
    }

    private void refreshUI() {
        // Uses the same priority as refreshData, so the icon, label and highlight routine match
        // the field that was loaded.
        if (mCommInfo != null && mCommInfo.is_support_ac_mode) {
            imvModelBypass.setImageResource(R.drawable.ic_ifanbox_model_bypass);
            txvModelBypass.setText(R.string.ifanbox_model_bypass);
            refreshAcMode();
        } else if(mCommInfo != null && mCommInfo.is_support_ap_mode){
            imvModelBypass.setImageResource(R.drawable.ic_ap_model_transtent);
            txvModelBypass.setText(R.string.ifanbox_model_transtant);
            refreshApMode();
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int vid = v.getId();
        if (vid == R.id.rel_model_bypass) {
            // bypass
            mAcMode = IFanBoxControlActivity.TYPE_AC_MODE_BYPASS;
            mApMode = TYPE_AP_MODE_TRANSTANT;
            refreshUI();
        } else if (vid == R.id.rel_model_routing) {
            // routing
            mAcMode = IFanBoxControlActivity.TYPE_AC_MODE_ROUTING;
            mApMode = TYPE_AP_MODE_ROUTING;
            refreshUI();
        } else if(vid == R.id.btn_ok) {
            // A failed permission check returns before finish, leaving the screen open with the
            // selection intact.
            if (!PermissionManager.checkPermission(1001)) {
                return;
            }
            if (mCommInfo != null && mCommInfo.is_support_ac_mode) {
                CLib.ClSaPublicSetAcMode(mHandle, mAcMode);
            } else if(mCommInfo != null && mCommInfo.is_support_ap_mode){
                CLib.ClSaPublicSetApMode(mHandle, mApMode);
                AlertToast.showAlert(this, getString(R.string.ifanbox_ap_switch_mode_tips));
            }
            // Closes even when the device supports neither feature and nothing was sent.
            finish();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        relModelBypass = (RelativeLayout) subFindViewById(R.id.rel_model_bypass);
        imvModelBypass = (ImageView) subFindViewById(R.id.imv_model_bypass);
        txvModelBypass = (TextView) subFindViewById(R.id.txv_model_bypass);
        relModelRouting = (RelativeLayout) subFindViewById(R.id.rel_model_routing);
        btnOK = (Button) subFindViewById(R.id.btn_ok);
        setOnClickListner(relModelBypass, relModelRouting, btnOK);
    }

}
