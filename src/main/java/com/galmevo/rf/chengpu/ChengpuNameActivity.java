/*
 * Lets the user rename one key of an RF scene panel and submit the rule bindings chosen for that
 * key. The handle, the one-based key id and the rule ids arrive as intent extras. refreashDevInfo
 * turns the handle into the slave, the master and slave serial numbers, the device-type helper and
 * the panel's key configuration, and onCreate closes the screen when that lookup fails. refreshUi
 * fills the field with the stored name and keeps a copy in nameBak, so the done button can rebind
 * the rules every time but write the name only when it changed.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommStatInfo;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.linkage.muduleslist.RulesListNewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 场景面板按键设置名称界面
 */
public class ChengpuNameActivity extends BaseActivity {
    /**
     * Colours are ARGB, and the typed text uses a higher alpha than the hint so the two can be
     * told apart.
     */
    private final int TEXT_COLOR = Color.parseColor("#99000000"); // 实际文字颜色
    private final int HINT_TEXT_COLOR = Color.parseColor("#55000000"); // Hint文字颜色
    private Bundle Extras;
    private EditText mEdName; // 设置页面按键名称EditText
    private TextView mTvNameLen; // 设置页面按键名称字符长度
    private ImageView mIvNameClean; // 设置页面按键名称清除按钮
    private WuDev mWuDev;
    private CpScenePanel mCpScenePanel;
    private DevInfo dev;
    private long masterSn;
    private long slaveSn;
    private int handle;
    /**
     * One-based key number from the extras, or -1 when the extra is absent. refreshUi and
     * storeKeyName index with keyId - 1, while setKey and the bind call take it as is.
     */
    private int keyId; // 当前页面按钮Id
    private List<Integer> mListKeyRulesId; // 当前按键绑定的ruleId集合
    /**
     * Name loaded from the panel by refreshUi, or an empty string when the key has none. It is
     * compared with the edited name to decide whether a name write is needed.
     */
    private String nameBak;

    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        super.CallbackHandler(arg0, arg1, arg2);

        // The listed event codes re-read the slave before checkStatus so that dev is current.
        // Event 1298 shows a failure toast and leaves the screen open.
        switch (arg0) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreashDevInfo();
                checkStatus(arg0, arg1, dev);
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.rf_group_rename));
        mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
        mTvNameLen = (TextView) subFindViewById(R.id.scene_name_len);
        mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);

        // LengthFilter counts UTF-16 chars, not bytes, so up to 18 characters can be typed even
        // when they take more bytes. The counter measures bytes.
        mEdName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        mEdName.setHintTextColor(HINT_TEXT_COLOR);
        mEdName.setTextColor(TEXT_COLOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read first, because refreashDevInfo looks the slave up by the handle they
        // carry.
        getExtraData();

        if (!refreashDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            // Listeners are attached only after the layout is set, since they use the views found
            // in initSubView.
            setContentView(R.layout.activity_scene_name_page);

            addTitleBtn();
            setOnTextChangeListener();
            setOnClickListner(mIvNameClean);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.scene_name_clean:
                mEdName.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the panel on each resume and resets the field to the stored name. With keyId -1
        // the index is -2, and refreshUi falls back to an empty name.
        if (refreashDevInfo()) {
            refreshUi(keyId - 1);
        }

        // Runs even when the lookup failed, passing event 0 and whatever dev was last found.
        checkStatus(0, handle, dev);
    }

    /**
     * 获得传递过来的Extras.
     *
     * @return void
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            keyId = Extras.getInt("keyId", -1);
            mListKeyRulesId = StringToInt(Extras
                    .getStringArray("ruleIds"));
        }
    }

    /**
     * 将ruleId由String数组转化成Int类型的List.
     *
     * @param ss ruleId的String数组
     * @return List<Integer> 存放着每个ruleId的集合
     */
    public List<Integer> StringToInt(String[] ss) {
        List<Integer> list = new ArrayList<Integer>();
        // Integer.parseInt throws NumberFormatException on any non-numeric entry. Order is kept,
        // so {"3","7"} becomes [3, 7].
        for (int i = 0; i < ss.length; i++) {
            int k = Integer.parseInt(ss[i]);
            list.add(k);
        }
        return list;
    }

    /**
     * 添加头部完成按钮以及监听.
     *
     * @return void
     */
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_complete).toString(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the permission the tap does nothing and shows no message.
                if (!PermissionManager.checkPermission(2301)) {
                    return;
                }
                // retSet stays 0 when the name is unchanged, so in that case success depends only
                // on the rule binding.
                int retSet = 0;
                String keyRulesName = mEdName.getText().toString();
                boolean nameEmpty = false != keyRulesName.equals("");
                if (nameEmpty) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
                } else {
                    // The rule binding is sent on every confirmed tap, before and independent of
                    // the name write.
                    int retBind = hmCpScenePanelKeyBind();
                    if (!keyRulesName.equals(nameBak)) {
                        if (mWuDev != null && mWuDev instanceof RFCpRemoterDev) {
                            // For this device type the name goes through storeKeyName with the
                            // zero-based index. It also passes the link's reset count when the
                            // comm stats mark it valid, otherwise 0.
                            int retry_cnt =0;
                            CommStatInfo comm = CLib.ClGetCommStatInfo(handle);
                            if (comm != null && comm.reset_num_valid) {
                                retry_cnt = comm.reset_num;
                            }
                            retSet = ((RFCpRemoterDev) mWuDev).storeKeyName(slaveSn, keyId - 1, keyRulesName, retry_cnt);
                        } else {
                            // Other panels write the name straight to the library, with the
                            // one-based key id narrowed to a byte.
                            retSet = CpScenePanel.setKey(handle, (byte)keyId, keyRulesName);
                        }
                    }

                    if ((retBind == 0) && (retSet == 0)) {
                        // Once both calls return 0, this screen closes together with the rule list
                        // (the new or old variant, chosen by configuration) and the rule editor.
                        finish();
                        if (ConfigUtils.is_support_custom_linkage) {
                            ActivityManagement.getInstance().finishActivity(RulesListNewActivity.rulesList);
                        } else {
                            ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
                        }
                        ActivityManagement.getInstance().finishActivity(ChengpuEditRulesActivity.class);
                    } else {
                        // Either non-zero code is logged, and the user stays on this screen to
                        // retry.
                        Log.Activity.d("CpScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
                        AlertToast.showAlert(getString(R.string.common_fail));
                    }
                }
            }
        });
    }

    /**
     * 计算按键名称长度.
     *
     * @param keyRulesName
     * @return String 按UTF-8字节数折算的字符数与上限6组成的"已用/上限"文字
     */
    private String getKeyNameLen(String keyRulesName) {
        int lenUtf8;
        byte[] utf8;

        // getBytes uses the platform charset, which is UTF-8 on Android, and (bytes + 2) / 3
        // rounds up to three-byte units. For example, "ab" is 2 bytes and gives 1, "abcd" is 4
        // bytes and gives 2, and six CJK characters are 18 bytes and give "6/6".
        utf8 = keyRulesName.getBytes();
        lenUtf8 = (utf8.length + 2) / 3;

        return String.format(Locale.US, "%d/%d", lenUtf8, 6);
    }

    /**
     * 设置名称时发送给协议栈层的ruleId以及所在的主从设备sn.
     *
     * @return int 绑定结果
     */
    private int hmCpScenePanelKeyBind() {

        Log.Activity.d("CpScenePanel --> masterSn = " + masterSn + ", slaveSn = "
                + slaveSn + ", keyId = " + keyId + ", mListKeysRuleId.size() = "
                + mListKeyRulesId.size());

        // The rule list is copied into a plain int array for the linkage call. An empty list sends
        // an empty array.
        int[] rule_id = new int[mListKeyRulesId.size()];
        for (int i = 0; i < rule_id.length; i++) {
            Log.Activity.d("CpScenePanel --> ruleId = " + mListKeyRulesId.get(i));

            rule_id[i] = mListKeyRulesId.get(i);
        }

        // Returns the linkage manager's code unchanged, and the done button treats 0 as success.
        return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, rule_id);
    }

    /**
     * 能用到的设备信息在此处赋值.
     *
     * @return boolean
     */
    private boolean refreashDevInfo() {
        // masterSn is taken from the object's dev_info and slaveSn from the object itself.
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;

            Slave slave = (Slave)obj;
            getWudev(slave);
            // mCpScenePanel is replaced only when the slave's private data is a scene panel. An
            // object found with other data leaves the earlier value in place, and the field is
            // cleared only when the lookup fails.
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;

                // For this device type, restoreServerName runs on every refresh, before refreshUi
                // reads key_conf.
                if (mWuDev != null && mWuDev instanceof RFCpRemoterDev) {
                    ((RFCpRemoterDev) mWuDev).restoreServerName(slaveSn, mCpScenePanel);
                }
            }
        } else {
            mCpScenePanel = null;
        }
        return mCpScenePanel == null ? false : true;
    }

    private void getWudev(Slave slave) {
        // The type helper is resolved once and then reused on later refreshes.
        if (slave != null && mWuDev == null) {
            mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
        }
    }

    /**
     * 加载对应按钮的名称.
     *
     * @return void
     */
    private void refreshUi(int key) {
        // A missing level, an out-of-range index or an empty stored name each yield an empty
        // field.
        if (mCpScenePanel == null || mCpScenePanel.key_conf == null || key < 0 || mCpScenePanel.key_conf.length <= key ||
                mCpScenePanel.key_conf[key] == null || TextUtils.isEmpty(mCpScenePanel.key_conf[key].name)) {
            nameBak = "";
        } else {
            nameBak = mCpScenePanel.key_conf[key].name;
        }
        mEdName.setText(nameBak);
        // Puts the cursor after the last character.
        mEdName.setSelection(mEdName.getText().length());
    }

    /**
     * 按键名称输入监听.
     *
     * @return void
     */
    private void setOnTextChangeListener() {
        mEdName.addTextChangedListener(new EditTextWatcher(18) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is updated only while the text is at most 18 bytes.
                if (s.toString().getBytes().length <= 18) {
                    mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                }
            }
        });

        mEdName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hint is cleared on the first tap release and is not restored. Returning
                // false lets the EditText still handle the touch for focus and cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEdName.setHint("");
                }
                return false;
            }
        });
    }
}
