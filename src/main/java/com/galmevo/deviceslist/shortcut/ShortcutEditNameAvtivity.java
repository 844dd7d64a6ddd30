/*
 * Lets the user name a scene and optionally ask for a desktop shortcut, then submits the scene
 * rule for one shortcut slot of the current community. Extras chosen by the caller set the mode
 * (add or edit), the bound rule, the rule being configured, the slot index and old-version items.
 * When Finish is tapped, doSetScene names the custom rule, marks it as a scene, builds its JSON,
 * merges old items in and strips unrelated nodes, then submits it. A loading dialog with a 30 s
 * timeout stays up until CallbackHandler reports success (2159) or failure (2160). mName is kept
 * current by the text listener and is read both when submitting and when creating the desktop
 * shortcut.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutEditNameAvtivity extends BaseActivity {

    private static final String JSON_KEY_DESC = "desc";
    private static final String JSON_KEY_NAME = "module_name";
    /**
     * Rule id used for a brand-new scene; also the default for the bound_rule_id extra.
     */
    private static final int NEW_RULE_ID = 0;

    private ClearableLinedEditText mEtName;
    private CheckBox mCbCreateShortcut;
    private Button mBtnFinish;
    private String mName;
    private boolean isAddNew;
    private int mBoundRuleId; // 绑定的规则ID, 如果是新增, 则规则ID为 NEW_RULE_ID
    private LnkgShortcutExport mShortcut;
    private long mConfigRuleId; // 需要配置的ID(即新增或编辑), 如果是新增, 则规则ID为NEW_RULE_ID
    /**
     * Slot index from the extras; it picks the default name and is passed plus one when
     * submitting.
     */
    private int mRawDataIndex;
    /**
     * JSON object strings from an older format, merged into the "then" array by
     * convertOldVerItems.
     */
    private ArrayList<String> mOldVerItems;

    private LoadingDialog mLoadingDialog = null;

    /**
     * Timeout in seconds; showLoadingDialog multiplies it by 1000L, so the timeout message fires
     * after 30000 ms.
     */
    public static final int DEF_TIME_OUT = 30;
    public static final int MSG_TIME_OUT = 20001;
    public static final int MSG_SUCCESS = 20002;
    /**
     * Handles both the timeout and the success message; only the timeout shows a failure toast.
     */
    private Handler mDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    AlertToast
                            .showShortAlert(ShortcutEditNameAvtivity.this, getString(R.string.common_fail));
                    break;
            }

            // Runs for every message, so the finish button is re-enabled and the dialog closed
            // after a timeout and after MSG_SUCCESS alike.
            mBtnFinish.setEnabled(true);
            dismissLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so isAddNew is already known when the title is
        // chosen in initSubView.
        getExtras();

        setContentView(R.layout.activity_shortcut_edit_name);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取最新绑定的快捷键信息
        mShortcut = SceneUtils.getSceneModeByRuleId(mBoundRuleId);
        // The shortcut is looked up again on each resume; with no shortcut or an empty name the
        // field falls back to the slot's default name.
        if (mShortcut == null || TextUtils.isEmpty(mShortcut.name)) {
            mEtName.setText(getString(SceneUtils.getDefaultName(mRawDataIndex)));
        } else {
            mEtName.setText(mShortcut.name);
        }
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        // With no extras bundle every field keeps its Java default: isAddNew false, both rule ids
        // 0, slot index 0 (not -1) and mOldVerItems null.
        if (bundle != null) {
            isAddNew = bundle.getBoolean("is_add_new");
            mBoundRuleId = bundle.getInt("bound_rule_id", NEW_RULE_ID);
            mConfigRuleId = bundle.getLong("config_rule_id", 0);
            // -1 applies only when the bundle exists but lacks this key.
            mRawDataIndex = bundle.getInt("raw_data_index", -1);
            mOldVerItems = bundle.getStringArrayList("old_ver_json_obj");
        }
    }

    @Override
    protected void initSubView() {
        if (isAddNew) {
            setTitle(getString(R.string.scene_mode_title_add));
        } else {
            setTitle(getString(R.string.quick_btn_edit_title));
        }

        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_quick_btn_edit_name);
        mCbCreateShortcut = (CheckBox) subFindViewById(R.id.cb_scene_edit_create_shortcut);
        mBtnFinish = (Button) findViewById(R.id.btn_quick_btn_edit_name_finish);

        mEtName.setHint(getString(R.string.quick_btn_edit_name_hint));
        mEtName.setAlwaysShowLenAndClear(true);

        mEtName.getEditText().setGravity(Gravity.LEFT);
        // Starts in the lighter black_40 colour; the listener switches to black_85 once the user
        // actually edits the text.
        mEtName.getEditText().setTextColor(getResources().getColor(R.color.black_40));
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String str, boolean textWasChanged) {
                // mName mirrors the field, and Finish is enabled only while it is non-empty.
                mName = str;
                if (TextUtils.isEmpty(str)) {
                    mBtnFinish.setEnabled(false);
                } else {
                    mBtnFinish.setEnabled(true);
                }
                if (textWasChanged) {
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.black_85));
                }
            }
        });

        // Finish stays disabled until the text listener reports a non-empty name.
        mCbCreateShortcut.setChecked(false);
        mBtnFinish.setEnabled(false);
        setSubViewOnClickListener(mBtnFinish);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Adding and editing are gated by different permission checks; if the check fails the tap
        // does nothing.
        if (isAddNew ? PermissionManager.checkPermission(201) :
                PermissionManager.checkPermission(203))
        {
            if (TextUtils.isEmpty(mName)) {
                AlertToast.showShortAlert(this, getString(R.string.quick_btn_edit_name_hint));
            } else if (!MyUtils.isFastDoubleClick()) {
                doSetScene();
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int src, int result) {
        super.CallbackHandler(type, src, result);

        switch (type) {
            case 2159:
                Log.Activity.d("--debug add scene success, err_no:" + result);
                // The callback's result value is used as the rule id of the desktop shortcut.
                checkCreateShortcut(result);
                dismissLoadingDialog();
                mDialogHandler.sendEmptyMessage(MSG_SUCCESS);

                // The edit screen behind this one is closed too, widgets are told to update, and
                // then this screen finishes.
                ActivityManagement.getInstance().finishActivity(ShortcutEditActivity.class);
                LinkageManager.getInstance().sendWidgetUpdateNotes();
                finish();
                break;
            case 2160:
                // After a failure the button is re-enabled so the user can retry.
                mBtnFinish.setEnabled(true);
                dismissLoadingDialog();
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    // 根据用户勾选情况决定创建桌面快捷方式
    private void checkCreateShortcut(int ruleId) {
        // A desktop shortcut is created only if the box is checked, using the current name and the
        // given rule id.
        if (mCbCreateShortcut.isChecked()) {
            SceneUtils.createDesktopShortcut(this, mName, ruleId);
        }
    }

    private void doSetScene() {
        // 配置并发送规则
        try {
            // 1. 配置规则名
            LinkageManager.getInstance().configCustomRuleName(mConfigRuleId, mName);

            // 2. 标记为场景
            LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
            // peekCustomRule is not null-checked; if it returns null, the exception lands in the
            // catch below and shows the failure toast.
            rule.setAsSceneRule();

            // 3. 完成配置
            String jsonString = rule.ruleJsonString(LinkageManager.getInstance().getCustomManifest());
            // Old items are merged before stripping, so they also lose their trigger_relation and
            // snapshot nodes.
            jsonString = convertOldVerItems(jsonString, mOldVerItems);
            jsonString = removeUnrelatedItems(jsonString);
            Log.Activity.d("--debug ruleJson:" + jsonString);
            // A new scene is sent with NEW_RULE_ID, an edit with the rule already bound to the
            // slot.
            int id = isAddNew ? NEW_RULE_ID : mBoundRuleId;
            UserAnalysisAgent.Click.sceneCreate(ShortcutEditNameAvtivity.this);
            // The slot number is one-based: slot index 2 is sent as 3.
            int ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mRawDataIndex + 1, mName, id, jsonString);

            // A return of 0 only means the request was accepted; the outcome arrives later in
            // CallbackHandler, and the dialog, disabled button and 30 s timeout cover the wait.
            if (ret == 0) {
                showLoadingDialog();
                mBtnFinish.setEnabled(false);
                LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
            } else if (ret == 8) {
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
            } else {
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
            }
        } catch (Exception e) {
            Log.Activity.d("--debug setShortcut exception:" + e.getMessage());
            AlertToast.showShortAlert(this, getString(R.string.common_fail));
        }

    }

    // 将旧版本的条目追加到"then"节点中, "then_result"改为"configs", "then_sn"改为"sn"
    private String convertOldVerItems(String jsonString, ArrayList<String> items) {
        String ret = jsonString;
        if (!LnkgCustomUtils.isEmpty(items)) {
            try {
                JSONObject jsObject = new JSONObject(jsonString);
                JSONArray jsArray;
                if (jsObject.has("then")) {
                    jsArray = jsObject.getJSONArray("then");
                } else {
                    jsArray = new JSONArray();
                    jsObject.put("then", jsArray);
                }
                if (jsArray != null) {
                    List<JSONObject> olds = new ArrayList<>();
                    for (String json : items) {
                        // One unparsable item throws out of the loop, so nothing is merged and the
                        // original string is returned.
                        JSONObject obj = new JSONObject(json);
                        if (obj.has("then_result") && hasDevOrGroup(obj)) { // 有"then_result" 并且含有"then_sn" 或者 "group"
                            Object thenResult = obj.remove("then_result");
                            if (thenResult != null) {
                                obj.put("configs", thenResult);
                            }
                            Object thenSn = obj.remove("then_sn");
                            if (thenSn != null) {
                                obj.put("sn", thenSn);
                            }
                            olds.add(obj);
                        }
                    }
                    if (!olds.isEmpty()) {
                        for (Object obj : olds) {
                            jsArray.put(obj);
                        }
                    }
                    // The result is assigned only after every item has been handled.
                    ret = jsObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * True when the object refers to a device (then_sn) or a group; used to filter old items.
     */
    private boolean hasDevOrGroup(JSONObject object) {
        return object.has("then_sn") || object.has("group");
    }

    // 移除规则JSON字符串中的if节点、enable_period_v2节点以及then下各项的trigger_relation和snapshot节点
    private String removeUnrelatedItems(String jsonString) {
        String ret = jsonString;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsObject = new JSONObject(jsonString);
                if (jsObject.has("if")) {
                    jsObject.remove("if");
                }

                // 移除 "enable_period_v2" 节点
                if (jsObject.has("enable_period_v2")) {
                    jsObject.remove("enable_period_v2");
                }

                if (jsObject.has("then")) {
                    JSONArray jsArray = jsObject.getJSONArray("then");
                    // 移除then下各项的trigger_relation和snapshot节点
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsinObject = jsArray.getJSONObject(i);
                        if (jsinObject.has("trigger_relation")) {
                            jsinObject.remove("trigger_relation");
                        }

                        if (jsinObject.has("snapshot")) {
                            jsinObject.remove("snapshot");
                        }
                    }
                }

                ret = jsObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * The dialog instance is created once and reused, and each show schedules a fresh timeout
     * message.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), "");

        mDialogHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEF_TIME_OUT * 1000L);//30s超时

    }

    /**
     * Removing the pending messages stops a stale timeout from toasting failure after the request
     * has already finished.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mDialogHandler.removeMessages(MSG_TIME_OUT);
        mDialogHandler.removeMessages(MSG_SUCCESS);
    }

    @Override
    public void onBackPressed() {
        // Back first closes only the dialog; the timeout message stays queued and the request
        // keeps going.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
