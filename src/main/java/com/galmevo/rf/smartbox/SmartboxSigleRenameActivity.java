/*
 * Lets the user rename one part of a smart box: a single channel (name_type 0), a remote (1) or a
 * key (2), chosen by intent extras. onCreate reads the extras, then refreshData finds the slave by
 * handle; without KndSmartBoxInfo it shows an offline toast and closes, otherwise it builds a
 * SmartboxDictHelper from the serial number and reset count. initSubView styles the name field,
 * preloads the stored name and copies each edit into mNewName. The finish button saves mNewName to
 * CommonDict or the helper, according to name_type, then closes.
 */
package com.galmevo.rf.smartbox;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class SmartboxSigleRenameActivity extends BaseActivity{
    private Slave slave = null;
    private DevInfo dev = null;
    private KndSmartBoxInfo mBoxInfo;

    private SmartboxDictHelper mHelper;

    private int handle;
    private int group_id;
    private int remote_id;
    private int key_id;
    private int name_type;// 0.单路 1.遥控器 2.按键

    private Button mFinish;
    private ClearableLinedEditText mNameText;

    private String mNewName;

    /**
     * Passed to setMaxLength in resetSize, so a name can hold at most 24 characters.
     */
    private final static int MAXLENGTH= 24;

    private static final int SF_REFRESH_EFECT_TIME = 10 * 1000; // 特效刷新时间默认10s
    /**
     * Gate for the refresh in CallbackHandler; it is set to true in onResume and by
     * mRefreshUiRunner.
     */
    private boolean mRefreshSign;
    /**
     * Turns the refresh gate on, then runs the type-4 callback directly, but only while the page
     * is visible.
     */
    private Runnable mRefreshUiRunner = new Runnable() {

        @Override
        public void run() {
            mRefreshSign = true;
            if (isPageVisible)
                CallbackHandler(4, handle, 0);
        }
    };

    private Handler mEffectRefreshHandler = new Handler();

    /**
     * Defaults of -1 match none of the name_type branches, so a missing name_type leaves the
     * device name as the title and makes the finish button save nothing.
     */
    private void getExtraData() {
        handle = getIntent().getIntExtra("handle", 0);
        group_id = getIntent().getIntExtra("group_id", -1);
        remote_id = getIntent().getIntExtra("remote_id", -1);
        key_id = getIntent().getIntExtra("key_id", -1);
        name_type = getIntent().getIntExtra("name_type", -1);
    }

    @Override
    protected void CallbackHandler(int msgType, int objHandle, int param) {
        super.CallbackHandler(msgType, objHandle, param);
        switch (msgType) {
            case 4:
                // 是否开启了设备状态刷新(此时不一定在该页，因此所有的刷新都必须在该语句下)
                if (mRefreshSign) {
                    if (refreshData())
                        refreshUI();
                }
                checkStatus(msgType, objHandle, dev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mFinish && PermissionManager.checkPermission(1601)) {
            if (!TextUtils.isEmpty(mNewName)) {
                // mNewName is set only by the text-change listener, so if the user never edits the
                // preloaded name, nothing is written.
                if (name_type == 0) {
                    // Channel names are stored in CommonDict, keyed by the slave's serial number
                    // and group_id. Remote and key names go through mHelper.
                    CommonDict.setName(slave.sn, group_id, mNewName, CommonDict.getValidNum(handle));
                } else if (name_type == 1) {
                    mHelper.setRemoteName(group_id, remote_id, mNewName);
                } else if (name_type == 2) {
                    mHelper.setKeyName(group_id, remote_id, key_id, mNewName);
                }
            }

            finish();
        }
    }

    private void initMoreMenu() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        // If the first lookup fails, mHelper and the views are never created, so nothing else may
        // use them before finish takes effect.
        if (!refreshData()) {
            AlertToast.showAlert(this,
                    getString(R.string.sys_dev_offline));
            finish();
        } else {
            // The helper is keyed by the serial number as a string plus the box's reset_cnt.
            mHelper = SmartboxDictHelper.getInstance(String.valueOf(slave.sn), mBoxInfo.reset_cnt);
            setContentView(R.layout.activity_smartbox_sigle_rename);
            setTitleVisibility(true);
            // 分组控制
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                String name = WuDev.getWuDevName(slave);
                if (TextUtils.isEmpty(name)) {
                    name = slave.getObjName();
                }

                // A valid name_type replaces the device name with a fixed rename caption. For
                // example, name_type 2 shows the key caption.
                if (name_type == 0) {
                    name = getString(R.string.smartbox_line_rename_simple);
                } else if (name_type == 1) {
                    name = getString(R.string.smartbox_line_rename_remote);
                } else if (name_type == 2) {
                    name = getString(R.string.smartbox_line_rename_key);
                }
                setTitle(name);

                initMoreMenu();
            } else {
                setTitle(mGroupTitle);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the gate on, so type-4 callbacks refresh the page from now on.
        mRefreshSign = true;
        if (refreshData())
            refreshUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshCenterText() {
    }

    /**
     * The slave is looked up again by handle on every call. slave, dev and mBoxInfo are only
     * updated when that lookup succeeds.
     */
    private boolean refreshData() {
        Slave found = (Slave) UserManager
                .getObjByHandle(handle, isPhoneUser);

        if (found != null) {
            slave = found;
            dev = slave.dev_info;
            if ((slave.rfdev != null)
                    && (slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo)) {
                mBoxInfo = (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
            }
        }
        // Once mBoxInfo has been set, a later failed lookup still returns true, with the earlier
        // objects kept.
        return mBoxInfo != null;
    }

    private void refreshUI() {
        refreshCenterText();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mNameText = (ClearableLinedEditText) findViewById(R.id.edittext_smartbox_sigle_name);
        mFinish = (Button) findViewById(R.id.btn_smartbox_sigle_name_finish);
        setOnClickListner(mFinish);
        resetSize(mNameText);
        // Runs before the listener is attached at the end of this method, so the preloaded text
        // does not reach mNewName. setDefultName reads slave and mHelper, so both must already be
        // set by onCreate.
        setDefultName();
        mNameText.setTextSize(16);
        mNameText.setLengthLimitEnable(true);
        mNameText.setAlwaysShowLenAndClear(true);
        mNameText.setTextLenVisible(true);
        mNameText.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));
        EditText editText = mNameText.getEditText();
        editText.setTextColor(getResources().getColor(R.color.black_60));
        // Puts the cursor after the preloaded name.
        editText.setSelection(editText.getText().length());
        mNameText.adjustEditTextPosition();
        // Tracks the current text, including an empty string after clearing, which makes the
        // finish button skip the save.
        mNameText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isClear) {
                mNewName = text;
            }
        });
    }

    private void resetSize(ClearableLinedEditText clearableLinedEditText) {
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        // 1.resize length
        clearableLinedEditText.setMaxLength(MAXLENGTH);
        clearableLinedEditText.setAlwaysShowLenAndClear(true);
        clearableLinedEditText.getLenTextView().setTextColor(
                getResources().getColor(R.color.black_20));
        // The clear button stays hidden, but setAlwaysShowLenAndClear(true) is called again later
        // in initSubView, so its final state depends on that widget.
        clearableLinedEditText.getClearImageView().setVisibility(View.INVISIBLE);// 清除按钮不显示
        clearableLinedEditText.setTextLenVisible(true);
        TextView lenTextView = clearableLinedEditText
                .getLenTextView();
        lenTextView.setTextColor(getResources().getColor(R.color.black_60));

        lenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lenTextView
                .getLayoutParams();

        // The right margin is scaled from a design width of 24 by ViewSizeUtils.
        params.rightMargin = sizeUtils.getDesiredWidth(24);
        lenTextView.setLayoutParams(params);

        EditText editText = clearableLinedEditText
                .getEditText();
        lenTextView.setLayoutParams(params);
        editText.setTextColor(getResources().getColor(R.color.black_70));
        editText.setHintTextColor(getResources().getColor(R.color.black_20));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        View underLineView = clearableLinedEditText.getUnderLineView();
        underLineView.setBackgroundColor(getResources().getColor(R.color.black_20));

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) clearableLinedEditText
                .getUnderLineView().getLayoutParams();
        // Places the underline 16 dp, converted to pixels for this screen, below the views above
        // it.
        params2.topMargin = ScreenUtil.dp2px(this, 16);
        clearableLinedEditText.getUnderLineView().setLayoutParams(params2);
        clearableLinedEditText.adjustEditTextPosition();
        clearableLinedEditText.setHint(getResources().getString(R.string.health_enter_name));
    }

    /**
     * Reads the stored name from the source that matches name_type. An empty result leaves the
     * field blank with a no-nickname hint instead.
     */
    private void setDefultName() {
        String name = null;
        if (name_type == 0) {
            name = CommonDict.getName(slave.sn, group_id);
        } else if (name_type == 1) {
            name = mHelper.getRemoteName(group_id, remote_id);
        } else if (name_type == 2) {
            name = mHelper.getKeyName(group_id, remote_id, key_id);
        }
        if (!TextUtils.isEmpty(name)) {
            mNameText.getEditText().setText(name);
        } else {
            mNameText.getEditText().setHint(R.string.no_user_nickname);
        }
    }

}
