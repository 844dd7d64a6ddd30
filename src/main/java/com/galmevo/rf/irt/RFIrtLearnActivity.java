/*
 * Name entry page for a key, used both for new keys (key id 0) and for existing ones. getExtraData
 * reads the handle, key id and learn flag, then finds the key state and the key itself;
 * initSubView pre-fills the name with the key's name or a hint built from the key count. Saving
 * either sends a learn request and moves on to the wait page, or, for a rename only, sends the
 * name and shows progress until callback 2005. There, err 0 closes the page and err 1 only clears
 * the waiting state. isSavingName blocks further taps in the meantime.
 */
package com.galmevo.rf.irt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RFIrtState;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class RFIrtLearnActivity extends BaseActivity {

    private View snapShotTitleContainer;
    private ClearableLinedEditText mEtFamilyName;
    private Button mNextStepButton;
    /**
     * Original name of an existing key. It stays "" for a new key, so any non-empty name counts as
     * a change.
     */
    private String   mSrcName      = "";
    /**
     * Current text, kept up to date by the text-change listener and pre-filled in initSubView.
     */
    private String   mInputName;
    private int mHandle;
    private int      mKeyId;
    private RFIrtKey mKey;
    private Slave mSlave;
    private RFIrtState rfIrtState;

    /**
     * 是是否需要学习码 ,true：新建和修改都需要继续学习码流程
     */
    private boolean mNeedLearnCode = false;
    private TextView suggestTv;
    private CustomProgressBarDialog customProgressBarDialog;
    /**
     * True from sending a rename until callback 2005 arrives with err 0 or 1.
     */
    private boolean isSavingName = false;

    private void getExtraData() {
        Bundle bd = getIntent().getExtras();
        // Expects the extras that showThisPage puts.
        mHandle = bd.getInt("handle", 0);
        mKeyId  = bd.getInt("key_id", 0);
        mNeedLearnCode = bd.getBoolean("key_action");
        mSlave = MyUtils.getSlaveBySlaveHandle(mHandle, false);
        if(mSlave !=null){
            if(mSlave.rfdev.dev_priv_data instanceof RfWukongInfo)
            {
                RfWukongInfo priv_data = (RfWukongInfo) (mSlave.rfdev.dev_priv_data);
                rfIrtState = priv_data.irt_state;
            }else if(mSlave.rfdev.dev_priv_data instanceof RFMultiSensorInfo){
                RFMultiSensorInfo sensorInfo = (RFMultiSensorInfo) mSlave.rfdev.dev_priv_data;
                rfIrtState = sensorInfo.irt_key_info;
            }
        }
        // The key is looked up only for a non-zero id; for a new key, mKey stays null.
        if (mKeyId != 0 && rfIrtState != null) {
            mKey = rfIrtState.findKeyById(mKeyId);
        }
    }

    /**
     * 显示学习码等待界面
     */
    private void showLearnWaitActivity() {
        RFIrtLearnWaitActivity.showThisPage(this, mHandle);
        // Finishing here means leaving the wait page skips back past this page.
        finish();
    }

    /**
     * 取消提示和进度框
     */
    private void showPageAlert(boolean finishCallBack) {
        // Clears the saving state before the optional finish, so after err 1 the page accepts
        // input again.
        isSavingName = false;
        dismissProgressWaitDialog();

        if(finishCallBack){
            finish();
        }
    }

    public static void showThisPage(Activity activity, int handle, int keyId, boolean isNew) {
        // A zero id always forces learning: showThisPage(a, h, 0, false) still sends key_action
        // true.
        if(keyId == 0)
        {
            isNew = true;
        }
        Intent intent = new Intent(activity, RFIrtLearnActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("key_id", keyId);
        intent.putExtra("key_action", isNew);
        activity.startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int eid, int handler, int err) {
        super.CallbackHandler(eid, handler, err);
        if (handler != mHandle || isFinishing()) {
            return;
        }
        switch (eid) {
            case 2005:
                Log.Activity.d("call back event=" + eid + ", err_no=" + err);
                // Any other err value is ignored, which leaves the progress dialog showing.
                switch (err){
                    case 0:
                        showPageAlert(true);
                        break;
                    case 1:
                        showPageAlert(false);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(isFinishing()){
            return;
        }
        // Taps are ignored while a rename is waiting for its result.
        if(isSavingName){
            return;
        }

        switch (v.getId()){
            case R.id.wukong_learn_next_step:
                if(PermissionManager.checkPermission(3001)) {
                    onClickSave(mNeedLearnCode);
                }

        }
    }

    /**
     * 点击了学习码或者保存
     * @param learnCode true ：学习码，耗时间，需要进入lean wait page，false：仅仅修改名称
     */
    private void onClickSave(boolean learnCode){
        // TextUtils.isEmpty also covers null; in that case a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(mInputName)) {
            AlertToast.showAlertCenter(getApplicationContext(),
                    getString(R.string.rf_irt_key_input_name_remind));
            return;
        }
        ViewUtils.tryHideSoftInput(this , mEtFamilyName.getEditText());

        // The learn path sends flag 1 with the key id (0 for a new key) and opens the wait page
        // without waiting for a reply.
        if(learnCode){
            //rename && save name
            CLib.ClRfDevIrtKeyLearn(mHandle, (byte)1, mKeyId, mInputName);
            showLearnWaitActivity();
        }else if(mInputName.equals(mSrcName)){  //nothing change
            showPageAlert(true);
        } else {
            // The flag and the progress dialog are set before the request, so taps stay blocked
            // until the callback.
            isSavingName = true;
            showProgressWaitDialog();
            CLib.ClRfDevIrtKeyLearn(mHandle, (byte)0, mKeyId, mInputName);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        snapShotTitleContainer = subFindViewById(R.id.wukong_learn_container);
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.wukong_learn_edit_name);
        mNextStepButton = (Button) subFindViewById(R.id.wukong_learn_next_step);
        suggestTv = (TextView) subFindViewById(R.id.wukong_learn_suggest);

        mEtFamilyName.setAlwaysShowLenAndClear(true);
        // Caps the name at 31 characters.
        mEtFamilyName.setMaxLength(31);

        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
        //整个UI样式的修改配置
        ImageView imageView = mEtFamilyName.getClearImageView();
        RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        cParams.height = viewSizeUtils.getDesiredHeight(96);
        cParams.width = viewSizeUtils.getDesiredWidth(96);
        imageView.setLayoutParams(cParams);

        imageView.setColorFilter(getResources().getColor(R.color.black_50));


        TextView textView = mEtFamilyName.getLenTextView();
        textView.setTextColor(getResources().getColor(R.color.black_50));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        RelativeLayout.LayoutParams lenParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lenParams.rightMargin = viewSizeUtils.getDesiredWidth(24);
        textView.setLayoutParams(lenParams);

        EditText editText = mEtFamilyName.getEditText();
        textView.setLayoutParams(lenParams);
        editText.setGravity(Gravity.LEFT);
        editText.setPadding(0,0,0,0);

        editText.setTextColor(getResources().getColor(R.color.black_60));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The hint is the base text plus the key count padded to two digits: num 7 gives "…07", 12
        // gives "…12", and with no state it is "…00".
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.rf_irt_key_hint_name));
        if(rfIrtState!=null) {
            if (rfIrtState.num < 10) {
                sb.append("0").append(rfIrtState.num);
            } else {
                sb.append(rfIrtState.num);
            }
        }else{
            sb.append("00");
        }
        editText.setHint(sb.toString());

        snapShotTitleContainer.setVisibility(View.GONE);
        suggestTv.setVisibility(View.GONE);

        mEtFamilyName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String s, boolean isChange) {
                mInputName = s;
            }
        });

        if(mNeedLearnCode)
        {
            mNextStepButton.setText(R.string.rf_irt_key_learn_info);
        }else {
            mNextStepButton.setText(R.string.common_ok);
        }

        if (mKey!=null && mKey.key_name != null) {
            mEtFamilyName.getEditText().setText(mKey.key_name);
            mInputName = mKey.key_name;
            mSrcName = mInputName;
        } else {
            mInputName = sb.toString();
            mEtFamilyName.getEditText().setText(mInputName);
        }

        ViewUtils.tryShowSoftInput(mEtFamilyName.getEditText(), 50);
        setSubViewOnClickListener(mNextStepButton);
        // In learn mode, the title-bar OK button saves only the name, with learnCode false.
        if(mNeedLearnCode){
            addCtrlBarBtn();
        }
    }

    private void addCtrlBarBtn(){
        addTitleImageButton(R.drawable.ctrl_bar_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(PermissionManager.checkPermission(3001)) {
                            onClickSave(false);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_wukong_learn);

        if (mKeyId == 0) {
            setTitle(getString(R.string.rf_irt_key_learn));
        } else {
            setTitle(getString(R.string.rf_irt_key_rename));
        }
        Log.Activity.d("handle=" + mHandle + ", key=" + mKey +
                ", mNeedLearnCode=" + mNeedLearnCode);
    }


    private void showProgressWaitDialog() {
        // Created once and reused. Touching outside closes it, but isSavingName stays set until
        // the callback.
        if (customProgressBarDialog == null) {
            customProgressBarDialog = new CustomProgressBarDialog(this);
            customProgressBarDialog.setCanceledOnTouchOutside(true);
        }
        customProgressBarDialog.show();
    }

    private void dismissProgressWaitDialog() {
        if (customProgressBarDialog != null && customProgressBarDialog.isShowing()) {
            customProgressBarDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destroy so it does not outlive the activity.
        dismissProgressWaitDialog();
        super.onDestroy();
    }
}
