/*
 * Collects a single name for one of three flows chosen by the style extra: naming a new AP
 * template strategy, renaming an existing template, or renaming an AP. showThisPage packs the
 * handle, style, template id, AP id and name into a Bundle and opens this fragment in a
 * SimpleActivity. initField unpacks them, initDatas resolves the IFunsAcDev and, for template
 * edits, the template item, and initView fills the input and button from that state. The button
 * either forwards the name to the WLAN page (create) or writes it to the device and closes
 * (edits); in create mode this page also closes when the WLAN page returns RESULT_OK.
 */
package com.galmevo.ifunsac.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcNameEditFragment extends BaseFragment {
    /**
     * Bundle keys for the extras that showThisPage writes and initField reads back; both sides
     * must use the same key.
     */
    private static final String KEY_TEMPLATE_ID = "nf.k.template_id";
    private static final String KEY_AP_ID       = "nf.k.ap_id";
    private static final String KEY_AP_NAME     = "nf.k.name";
    /**
     * Request code passed to the WLAN page and matched in onActivityResult, to tell that page's
     * result apart from others.
     */
    private static final int REQUEST_CODE_WLAN = 0x0FFF;

    /** 新增策略类型 */
    public static final int STYLE_STRATEGY_CREATE = 1;
    /** 编辑策略类型 */
    public static final int STYLE_STRATEGY_EDIT = 2;
    /** 编辑AP列表类型 */
    public static final int STYLE_AP_LIST_EDIT = 3;

    private IFunsAcDev mIFunsAcDev = null;
    private ClibRouterStat mRouterStat = null;
    /**
     * Template being renamed; initDatas sets it only in STYLE_STRATEGY_EDIT, so it stays null in
     * the other styles.
     */
    private ClibApTemplateItem mTemplateItem;

    private byte mTemplateId;
    private byte mApId;
    /**
     * Only a default; initField overwrites it with the style extra.
     */
    private int mStyle = STYLE_STRATEGY_CREATE;
    private String mApName;
    /**
     * Kept so that back press and onStop can dismiss it; reset to null once dismissed.
     */
    private MsgDialogFragment mDialogFragment = null;

    private ClearableLinedEditText mClEdtInput;
    private Button mBtnOkOrNext;
    private TextView mTxtTips;

    /**
     * 显示名称修改页面.
     * <p>
     *     {@link #STYLE_STRATEGY_CREATE}: 新建策略时输入策略名称;<br/>
     *     {@link #STYLE_STRATEGY_EDIT}: 编辑策略时修改策略名称;<br/>
     *     {@link #STYLE_AP_LIST_EDIT}: 修改AP名称;<br/>
     * </p>
     *
     * @param calledFragment 调用此页面Fragment
     * @param handle 设备句柄
     * @param style 显示样式，参考本类中的宏定义
     * @param templateId Ap模板Id，用于{@link #STYLE_STRATEGY_CREATE}和{@link #STYLE_STRATEGY_EDIT}，默认请传0
     * @param apId AP的Id，仅当样式是{@link #STYLE_AP_LIST_EDIT} 时有效，默认请传0
     * @param name 用于显示的名称
     */
    public static void showThisPage(BaseFragment calledFragment, int handle, int style, byte templateId, byte apId, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.style", style);
        bundle.putByte(KEY_TEMPLATE_ID, templateId);
        bundle.putByte(KEY_AP_ID, apId);
        bundle.putString(KEY_AP_NAME, name);

        SimpleActivity.startFragment(calledFragment.getContext(), IFunsAcNameEditFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Reads the text once and branches on mStyle; every branch that does not return ends at
        // finish() below.
        if (R.id.btn_ifac_next_or_ok == v.getId()) {
            String input = mClEdtInput.getInputText();
            if (STYLE_STRATEGY_CREATE == mStyle) {
                // 新建策略命名完成，进入下一步，即选择WLAN页面
                IFunsAcWlanSettingFragment.showThisPageForResult(this, mHandle, mTemplateId, input, REQUEST_CODE_WLAN);
                return;

            } else if (STYLE_STRATEGY_EDIT == mStyle) {
                // Both edit styles need ADMIN permission; on refusal the page stays open and
                // nothing is written.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 编辑策略改名
                if (mTemplateItem != null) {
                    String oldName = mTemplateItem.getName();
                    // The name goes onto the item before the device call because
                    // ctrlApTemplateItem takes the whole item; a non-zero errno puts the old name
                    // back, e.g. renaming "A" to "B" with errno 5 leaves the item named "A",
                    // though the page still finishes.
                    mTemplateItem.setName(input);
                    int errno = mIFunsAcDev.ctrlApTemplateItem(mTemplateItem);
                    Log.Tools.d("modify name template item : " + errno);
                    if (errno != 0) {
                        mTemplateItem.setName(oldName);
                    }
                }
            } else if (STYLE_AP_LIST_EDIT == mStyle) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The result is only logged: the page closes whether or not setApName reports an
                // error.
                int errno = mIFunsAcDev.setApName(mApId, input);
                Log.Tools.d("modify name ap list : " + errno);

            } else {
                // An unknown style, such as 0 when the style extra is missing, does nothing and
                // leaves the page open.
                return;
            }

            finish();
        }

    }

    @Override
    protected boolean initDatas() {
        // Fails unless the handle maps to an IFunsAcDev; every later device call relies on
        // mIFunsAcDev being set here.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof IFunsAcDev)) {
            return false;
        }
        mIFunsAcDev = (IFunsAcDev) dev;
        // Depends on mStyle already filled by initField.
        if (STYLE_STRATEGY_EDIT == mStyle) {
            // 编辑模板模式
            mRouterStat = mIFunsAcDev.getRouterStat();
            // The lookup runs only when the router reports template support; a missing router
            // stat, no support, or an unknown id all leave mTemplateItem null and make initDatas
            // return false.
            if (mRouterStat != null && mRouterStat.isSupportApTemplate()) {
                mTemplateItem = mRouterStat.findTemplateItem(mTemplateId);
            }

            if (mTemplateItem == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initField() {
        mStyle = mExtra.getInt("bf.k.style");
        mApId = mExtra.getByte(KEY_AP_ID);
        mTemplateId = mExtra.getByte(KEY_TEMPLATE_ID);
        mApName = mExtra.getString(KEY_AP_NAME, "");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_name_edit);
    }

    @Override
    protected void initView() {

        mClEdtInput = (ClearableLinedEditText) findViewById(R.id.cledt_input_content);
        mTxtTips = (TextView) findViewById(R.id.txt_ifac_input_tip);
        mBtnOkOrNext = (Button) findViewById(R.id.btn_ifac_next_or_ok);

        setOnClickListener(mBtnOkOrNext);

        // Create mode starts empty with the button disabled, since an empty name cannot go
        // forward; the text listener below enables it once something is typed.
        if (STYLE_STRATEGY_CREATE == mStyle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_add_strategy));
            mClEdtInput.setInputText("");
            mBtnOkOrNext.setText(ThemeManager.getString(R.string.bsvw_comm_next));
            mBtnOkOrNext.setEnabled(false);

        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_edit_name));
            mBtnOkOrNext.setText(ThemeManager.getString(R.string.bsvw_comm_ok));

            // Edit modes prefill the current name: the template's name, or the AP name from the
            // extras (empty string if the extra was absent).
            if (STYLE_STRATEGY_EDIT == mStyle) {
                if (mTemplateItem != null) {
                    mClEdtInput.setInputText(mTemplateItem.getName());
                }
            } else {
                mClEdtInput.setInputText(mApName);
            }
        }

        mClEdtInput.setInputTextSize(16);
        // Caps input at 32 and passes whether the current language is Chinese as the second
        // argument; the lines after it turn on the length counter and the limit.
        mClEdtInput.setMaxLength(32, ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH));
        mClEdtInput.setShowLenLimit(true);
        mClEdtInput.setLimitInputLength(true);
        mClEdtInput.setColorLenText(ThemeManager.getColor(R.color.comm_black_60));

        EditText editText = mClEdtInput.getInputEditView();
        editText.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        UiUtils.View.tryShowSoftInput(getContext(), editText, 200);
        // Keeps the button in step with the text: any empty value, including a cleared prefilled
        // name, disables it.
        mClEdtInput.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String strOld, String strNew) {
                if (SysUtils.Text.isEmpty(strNew)) {
                    mBtnOkOrNext.setEnabled(false);

                } else {
                    mBtnOkOrNext.setEnabled(true);
                }
            }
        });

        // The AP style gets the AP-name hint; both strategy styles share the strategy-name hint.
        if (STYLE_AP_LIST_EDIT == mStyle) {
            mClEdtInput.setHint(ThemeManager.getString(R.string.ifac_ap_name));
        } else {
            mClEdtInput.setHint(ThemeManager.getString(R.string.ifac_strategy_name));
        }
        mClEdtInput.setColorInputHint(ThemeManager.getColor(R.color.comm_black_20));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the WLAN page closes this page; any other result leaves it
        // open for another try.
        if (requestCode == REQUEST_CODE_WLAN && resultCode == Activity.RESULT_OK) {
            // WLAN页面结束后，也要同时结束命名页面
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible dialog takes the back press instead of the page leaving.
        if (dismissDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Returns true only when a dialog existed and was dismissed.
     */
    private boolean dismissDialog() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes back to the input on every resume.
        mClEdtInput.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps a dialog from outliving the visible page.
        dismissDialog();
    }
}
