/*
 * Lets the user enter a name for a linkage scene rule taken from the linkage cache, optionally
 * with a launcher shortcut, and submits it to the community interface. The rule and starting name
 * come from the cache and the scene manager in initDatas; the name field and shortcut checkbox
 * update fields that handleSceneSet writes into the rule before calling addOrSetSceneRule. An
 * accepted submit disables the button and shows a loading dialog armed with a 30-second timeout
 * message. The outcome arrives as kit event 701 or 702, listened for only while the page is
 * resumed; event 701 may create the shortcut and closes both this page and the scene edit page,
 * while 702 or the timeout re-enables the button and shows a failure alert.
 */
package com.galmevo.lnkg.ui.scene;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;

/**
 * 社区-场景-编辑名称页面:
 * 包括:添加名称、修改名称
 */
public class CmtySceneEditNameFragment  extends BaseFragment implements KitEventHandler {

    private static final String KEY_RULE_ID = "k.sef.ri";
    private static final String KEY_RAW_INDEX = "k.sef.index";

    /**
     * A missing or zero rule id means a new scene is being added.
     */
    private static final int NEW_RULE_ID = 0;
    public static final int MSG_TIME_OUT = 20001;
    /**
     * Milliseconds before MSG_TIME_OUT fires after a submit.
     */
    public static final int DEF_TIME_OUT = 30000;

    private LnkgCmntyInterface mCmntyInterface;
    private LnkgSceneRule mSceneRule;
    private ClearableLinedEditText mEtName;
    private Button mBtnOk;
    private MsgDialogFragment mLoadingDialog;

    /**
     * Cache key of the rule being edited; 0 means no rule is looked up.
     */
    private long mLnkgUid = 0;
    private int mInputColor;

    private String mFinalName;
    /**
     * Zero-based scene position; the rule stores it one-based, see initDatas.
     */
    private int mRawIndex;

    private boolean isAddNew = false;

    private MyHandler mDelayHandler = new MyHandler(this);
    /**
     * Holds the page weakly, so a pending timeout message does not keep the fragment alive; once
     * it is collected the message does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CmtySceneEditNameFragment> mPageReference;
        public MyHandler(CmtySceneEditNameFragment page){
            mPageReference = new WeakReference<CmtySceneEditNameFragment>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(mPageReference == null){
                return;
            }

            CmtySceneEditNameFragment page = mPageReference.get();
            if(page == null){
                return;
            }

            switch (msg.what){
                case MSG_TIME_OUT:
                    // Timeout path: restores the button and dialog as if the save had failed.
                    page.mBtnOk.setEnabled(true);
                    page.dismissLoadingDialog();
                    page.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    break;
            }
        }
    }

    private LinearLayout mLlShortcut;
    private CheckBox mCbShortcut;
    private boolean hasShortcut = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_scene_edit_name);
    }

    @Override
    protected void initField() {
        // Defaults to 0 when the extra is missing.
        mRawIndex = mExtra.getInt(KEY_RAW_INDEX);
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        isAddNew = (mExtra.getInt(KEY_RULE_ID, NEW_RULE_ID) == NEW_RULE_ID);
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        if(mCmntyInterface != null){
            // Current custom name of the scene at this position, if any.
            mFinalName = LnkgShareData.sSceneManager.getSceneName(mCmntyInterface, mRawIndex);
            // Handle used to register for kit events in onCompatResume.
            mHandle = mCmntyInterface.getHandle();
        }

        if(mLnkgUid != 0){
            //缓存中获取对应的联动对象
            mSceneRule = (LnkgSceneRule)LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);

            // The default name is used only when a rule uid was given and no custom name exists.
            if(SysUtils.Text.isEmpty(mFinalName)){//获取原来的默认名字
                mFinalName = LnkgShareData.sSceneManager.getDefaultName(mRawIndex);
            }
        }

        if(mSceneRule != null){
            //设置index
            mSceneRule.setIndex(mRawIndex + 1);
            mSceneRule.setModuleName(mFinalName);
        }

        // False when either the interface or the cached rule is missing.
        return !(mCmntyInterface == null || mSceneRule == null);
    }

    @Override
    protected void initView() {
        String title = ThemeManager.getString(isAddNew
                ? R.string.cmty_scene_title_add
                : R.string.cmty_scene_title_edit
        );
        mCtrlBarHelper.setTitle(title);

        // Darker colour applied once the user edits; the initial text is shown in a lighter grey.
        mInputColor = ThemeManager.getColor(R.color.comm_black_85);

        mEtName = (ClearableLinedEditText)findViewById(R.id.cmty_scene_et_name);
        mCbShortcut = (CheckBox) findViewById(R.id.cmty_scene_cb_shortcut);
        mBtnOk = (Button) findViewById(R.id.cmty_scene_btn_complete);

        mEtName.setInputText(mFinalName);
        mEtName.setColorInput(ThemeManager.getColor(R.color.comm_black_40));
        mEtName.setHint(ThemeManager.getString(R.string.cmty_scene_edit_name_hint));
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                mFinalName = newText;
                // An empty name disables the submit button.
                mBtnOk.setEnabled(!TextUtils.isEmpty(newText));
                mEtName.setColorInput(mInputColor);
            }
        });

        mLlShortcut = (LinearLayout) findViewById(R.id.ll_scene_shortcut);
        setOnClickListener(mBtnOk, mLlShortcut);
        // The checkbox starts unchecked; hasShortcut is kept in step by its listener and by taps
        // on the surrounding row.
        mCbShortcut.setChecked(hasShortcut);
        mCbShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                hasShortcut = isChecked;
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if(v == mBtnOk) {
            handleSceneSet();
        }else if (v == mLlShortcut) {
            // Tapping the row flips the checkbox, and the checkbox listener writes the same value
            // again.
            hasShortcut = !mCbShortcut.isChecked();
            mCbShortcut.setChecked(hasShortcut);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events are only received between resume and pause, so a result arriving while paused is
        // missed here; the timeout message still fires.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 监听 700~799 范围内的事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 700, 799);
    }

    @Override
    public void onKitEventReceived(int event, int msg1, int msg2) {
        UiUtils.Dev.logKitEvent(this, event, msg1, msg2);
        switch (event) {
            // Success: if a shortcut was requested, the scene for the rule id in msg2 is looked
            // up, built from the user id, community id and rule id if absent, and given a launcher
            // named with the entered text.
            case 701:
                dismissLoadingDialog();
                if (hasShortcut) {
                    CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
                    if (mCmntyInterface != null) {
                        ClibLnkgScene scene = LnkgShareData.sSceneManager.getSceneByRuleId(mCmntyInterface, msg2);
                        if (scene == null && factory != null) {
                            scene = new ClibLnkgScene(factory.getLnkgInterface().getUserId(), mCmntyInterface.getId(), msg2);
                        }
                        if (scene != null) {
                            scene.createLauncher(mFinalName);
                        }
                    }
                }

                // Closes the activity hosting the scene edit page before finishing this one.
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtySceneEditFragment.class);
                finish();
                break;
            // Failure: clears the dialog and its timeout, then lets the user retry.
            case 702:
                dismissLoadingDialog();
                mBtnOk.setEnabled(true);
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                break;
       }
    }

    private void handleSceneSet(){
        //设置对应的联动自定义名字
        mSceneRule.setSceneName(mFinalName);
        mSceneRule.setModuleName(mFinalName);

        int ret = mCmntyInterface.addOrSetSceneRule(mSceneRule);

        // A return of 0 means the request was accepted and the result will come as event 701 or
        // 702; any other value fails at once without a loading dialog.
        if(ret == 0){
            //打印调试json数据
            String json = JSON.toJSONString(mSceneRule);
            Log.Activity.d("--sy scene rule json : %s.", json);

            mBtnOk.setEnabled(false);

            showLoadingDialog(); //显示等待框
        }else{
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    private void showLoadingDialog(){
        // Clears any earlier dialog and timeout first; because that nulls mLoadingDialog, a new
        // dialog is built on every call.
        dismissLoadingDialog();
        if(mLoadingDialog == null){
            mLoadingDialog = DialogFactory.buildLoadingDialog(
                    ThemeManager.getString(R.string.cmty_scene_save_doing), null);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setTouchCancelEnable(false);
        }

        mLoadingDialog.show(this);
        // Arms the timeout; every path through dismissLoadingDialog cancels it.
        mDelayHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEF_TIME_OUT);
    }

    private void dismissLoadingDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Removes a pending timeout even when no dialog exists.
        mDelayHandler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * Opens the page in the same task; ruleId 0 opens it in add mode, and uid selects the cached
     * rule to edit.
     */
    public static void showThisPage(BaseFragment host, int ruleId, int rawIndex, long uid){
        Bundle bundle = new Bundle(new Bundle());
        bundle.putInt(KEY_RULE_ID, ruleId);
        bundle.putInt(KEY_RAW_INDEX, rawIndex);
        bundle.putLong("key.linkage.uid", uid);
        host.startSameTaskFragment(CmtySceneEditNameFragment.class.getName(), bundle);
    }
}
