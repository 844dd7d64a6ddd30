/*
 * Collects a name for one of three flows chosen by the "type" extra: naming a new strategy,
 * renaming an existing strategy template, or renaming an AP. Extras are read into fields before
 * the base onCreate runs. Each onStart looks up the data the flow needs and closes the screen if a
 * strategy template can't be found. Otherwise it sets the hint, length limit, title, button text
 * and prefilled name. The button sends the trimmed name: the create flow stores it in the bundle
 * and opens the Wi-Fi settings page for a result, closing when that page returns OK. The edit
 * flows pass a permission check, write the name through CLib and close.
 */
package com.galmevo.ifanbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApTemplate;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class NameEditActivity extends BaseActivity {

    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_CREATE_STRATEGY_NAME = 1;
    public static final int TYPE_EDIT_STRATEGY_NAME = 2;
    public static final int TYPE_EDIT_AP_NAME = 3;
    private ClearableLinedEditText mClEtName = null;
    private TextView mTxtLabelTips = null;
    private Button mBtnNextOrOk = null;
    /**
     * Defaults to TYPE_UNKNOW (0) when no extras arrive. That type passes initData and gets the
     * edit title with the name extra, but its button click does nothing.
     */
    private int mType = 0;
    private CommApTemplate commApTemplate = null;
    /**
     * Request code for the Wi-Fi settings page. Only a RESULT_OK reply with this code closes this
     * screen too, so backing out of that page returns here with the typed name.
     */
    private static final int REQUEST_CODE_DEVICE_SELECT = 0x1001;
    /**
     * Kept from the intent and reused as the extras of the Wi-Fi settings page, so values put into
     * it are forwarded along with the original ones.
     */
    private Bundle bundle;
    private String name;
    /**
     * Both ids come from getByte, which yields 0 when the key is missing.
     */
    private byte apTemplateId;
    private byte apId;
    private int mHandle;
    private LoadingDialog mLoadingDialog = null;
    public static final String TYPE_KEY = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getExtrasData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lable_create_edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the dialog returned by LoadingDialog.getInstance for this activity whenever
        // the screen stops.
        LoadingDialog.getInstance(this).dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE_SELECT && resultCode == Activity.RESULT_OK) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void getExtrasData() {
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getInt(TYPE_KEY);
            mHandle = bundle.getInt("handle", 0);
            apId = bundle.getByte(IFanBoxControlActivity.KEY_AP_ID);
            apTemplateId = bundle.getByte(IFanBoxControlActivity.KEY_AP_TEMPLATE_ID);
            name = bundle.getString(IFanBoxControlActivity.KEY_NAME, "");
        }
    }

    private void gotoWifiSettingPage() {
        Intent intent = new Intent(this, IFanBoxWlanSettingActivity.class);
        // The stored bundle, now also holding the entered name and the type value 1, becomes the
        // new page's extras.
        bundle.putInt(TYPE_KEY, 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
    }

    private boolean initData() {
        boolean ret = true;
        // Only the edit-strategy flow needs lookup data. The template must exist in the device's
        // template list, otherwise false makes refreshUI close the screen. Example: with count 3
        // and apTemplateId 2, the loop stops at the first item whose idx is 2.
        if (mType == TYPE_EDIT_STRATEGY_NAME) {
            DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if (devInfo != null && devInfo.com_udp_info != null) {
                CommUdpInfo commInfo = devInfo.com_udp_info;
                if (commInfo.is_support_ap_templet && commInfo.ap_templet != null) {
                    for (int i = 0; i < commInfo.ap_templet.count; i++) {
                        if (commInfo.ap_templet.items[i].idx == apTemplateId) {
                            commApTemplate = commInfo.ap_templet.items[i];
                            break;
                        }
                    }
                }
            }
            if (commApTemplate == null) {
                ret = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    private void initView() {
        if (mType == TYPE_EDIT_AP_NAME) {
            mClEtName.setHint(getString(R.string.ifanbox_ap_name));
        } else {
            mClEtName.setHint(getString(R.string.ifanbox_strategy_name));
        }
        int maxLength;
        // Chinese UI text limits the name to 30 characters, any other language to 32.
        boolean isZh = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH);
        if (isZh) {
            maxLength = 30;
        } else {
            maxLength = 32;
        }

        mClEtName.setTextSize(16);
        mClEtName.setLengthLimitEnable(true);
        mClEtName.setAlwaysShowLenAndClear(true);
        mClEtName.setMaxLength(maxLength);
        mClEtName.setTextLenVisible(true);
        mClEtName.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));
        EditText et = mClEtName.getEditText();
        et.setTextColor(getResources().getColor(R.color.black_60));
        et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mClEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

            @Override
            public void onTextChange(String txt, boolean pasted) {
                // Enables the button only while the field holds at least one character; the check
                // runs on the untrimmed text.
                if (TextUtils.isEmpty(txt)) {
                    mBtnNextOrOk.setEnabled(false);
                } else {
                    mBtnNextOrOk.setEnabled(true);
                }
            }
        });
        // The create flow starts with an empty field and keeps what was typed when the Wi-Fi page
        // returns. The edit flows prefill the current name, either from the template or from the
        // extra.
        if (mType == TYPE_CREATE_STRATEGY_NAME) {
            setTitle(getString(R.string.ifanbox_add_strategy));
            mClEtName.setText(mClEtName.getEditText().getText().toString());
            mBtnNextOrOk.setText(getString(R.string.common_next));
        } else {
            setTitle(getString(R.string.ifanbox_edit_name));
            if (mType == TYPE_EDIT_STRATEGY_NAME) {
                if (commApTemplate != null) {
                    // The prefill is skipped if no template was found, though initData has already
                    // led to finish in that case.
                    mClEtName.setText(commApTemplate.name);
                }
            } else {
                mClEtName.setText(name);
            }
            mBtnNextOrOk.setText(getString(R.string.common_complete));
        }
    }

    private void onClickNext() {
        // The name is trimmed before use, so leading and trailing spaces never reach the device or
        // the next page.
        String slabelName = mClEtName.getEditText().getText().toString().trim();
        // The create flow has no permission check here; it only hands the name forward.
        if (mType == TYPE_CREATE_STRATEGY_NAME) {
            bundle.putString(IFanBoxControlActivity.KEY_NAME, slabelName);
            gotoWifiSettingPage();
        } else if (mType == TYPE_EDIT_STRATEGY_NAME) {
            // A failed check returns without finishing, so the user stays on the screen with the
            // name still entered.
            if (!PermissionManager.checkPermission(3101)) {
                return;
            }
            if (commApTemplate != null) {
                // The template object found in the device info is renamed in place and then sent
                // whole to the device.
                commApTemplate.name = slabelName;
                CLib.ClSaPublicConfigApTemplet(mHandle, commApTemplate);
            }
            finish();
        } else if (mType == TYPE_EDIT_AP_NAME) {
            if (!PermissionManager.checkPermission(3101)) {
                return;
            }
            CLib.ClSaPublicSetApName(mHandle, apId, slabelName);
            finish();
        }
    }

    private void refreshUI() {
        // Runs on every onStart, so the template lookup repeats when the Wi-Fi page returns
        // without OK.
        boolean ret = initData();
        if (ret) {
            EditText editText = mClEtName.getEditText();
            // The current text is trimmed and the cursor moved to its end before initView, which
            // may then replace the text with the stored name in the edit flows.
            editText.setText(editText.getText().toString().trim());
            editText.setSelection(editText.getText().length());
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int i = v.getId();
        if (i == R.id.btn_label_next_or_ok) {
            onClickNext();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mClEtName = (ClearableLinedEditText) subFindViewById(R.id.clearable_create_label_name);
        mBtnNextOrOk = (Button) subFindViewById(R.id.btn_label_next_or_ok);
        mTxtLabelTips = (TextView) subFindViewById(R.id.txt_label_name_tips);
        // The tips label is always hidden on this screen.
        mTxtLabelTips.setVisibility(View.GONE);
        setOnClickListner(mBtnNextOrOk);
    }

}
