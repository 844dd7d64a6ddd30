/*
 * Lets the user rename the keys of an RF device, up to four of them, found by an integer handle
 * passed in the launching intent. refreshData looks up the slave and its RFSwitchStat. onCreate
 * closes the screen with an offline alert when that lookup fails, and onResume reloads the current
 * names into the edit fields. Each field's text listener records edits into names. When permission
 * 2401 is granted, the title OK button passes each changed name either to the device-type object's
 * storeKeyName or to a rename control command, and then closes the screen.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class MlRenameActivity extends BaseActivity {
    /**
     * Character limit applied to every name field by resetSize, which also shows the current
     * length next to the text.
     */
    private final static int MAXLENGTH = 21;
    private int handle;
    private Slave slave;
    private DevInfo dev;
    private RFSwitchStat rfSwitchStat;

    private TextView road1,road2,road3,road4;
    private ClearableLinedEditText name1,name2,name3,name4;
    private SoundUtls soundUtls ;
    private WuDev mWuDev;
    /**
     * Latest text per key index, compared with keys[i].name by editRoadName; entries stay empty
     * strings until that field's listener fires.
     */
    private String[] names = new String[] {"", "", "", ""};

    private void getExtraData() {
        Intent intent = getIntent();
        // A missing extra yields handle 0, which is passed unchanged to the lookup in refreshData.
        handle = intent.getIntExtra("handle", 0);
    }

    private boolean refreshData() {
        slave = (Slave) UserManager.getObjByHandle(handle,isPhoneUser);
        if (slave != null) {
            if(mWuDev == null) {
                // The device-type object is resolved once from dev_type and ext_type and reused on
                // later refreshes.
                mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            }

            dev = slave.dev_info;
            if (slave.rfdev != null) {
                if (slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                    rfSwitchStat = (RFSwitchStat)slave.rfdev.dev_priv_data;
                    // Only RFLHXSwitchDev types get restoreServerName applied to the freshly read
                    // state before it is used.
                    if(mWuDev != null && mWuDev instanceof RFLHXSwitchDev) {
                        ((RFLHXSwitchDev)mWuDev).restoreServerName(slave, rfSwitchStat);
                    }

                }
            }
        }
        // rfSwitchStat is never cleared, so this stays true after an earlier successful lookup
        // even when the slave is now missing.
        return rfSwitchStat != null;
    }

    private void refreshUI() {
        if(rfSwitchStat.keys != null) {
            // Entries 0 through 3 are read whenever keys is non-empty, then each field is restyled
            // through resetSize.
            if(rfSwitchStat.keys.length > 0) {
                name1.setText(rfSwitchStat.keys[0].name);
                name2.setText(rfSwitchStat.keys[1].name);
                name3.setText(rfSwitchStat.keys[2].name);
                name4.setText(rfSwitchStat.keys[3].name);
                resetSize(name1);
                resetSize(name2);
                resetSize(name3);
                resetSize(name4);
            }
        }
    }

    private boolean editRoadName() {
        int result = 0;

        // Only keys whose entered text differs from the stored name are acted on.
        for (int i=0; i< names.length; i++) {
            if(!names[i].equals(rfSwitchStat.keys[i].name)) {
                // Lhx and Ys variants keep the name through storeKeyName; others send a rename
                // command with a 1-based key number, so index 2 becomes key 3.
                if(mWuDev != null && mWuDev instanceof RFLHXSwitchDev && (((RFLHXSwitchDev)mWuDev).isLhxType(slave) || ((RFLHXSwitchDev)mWuDev).isYsType(slave))) {
                    ((RFLHXSwitchDev)mWuDev).storeKeyName(slave, i, names[i]);
                } else {
                    result = rfSwitchStat.sendCtrlRename(handle, (byte)(i + 1), names[i]);
                }
            }
        }

        // result holds only the status of the last sendCtrlRename call, so true means that call
        // returned 0 or no command was sent.
        return result == 0;
    }

    private void resetSize(ClearableLinedEditText et){
        ViewSizeUtils helper=ViewSizeUtils.getInstance();
        et.setMaxLength(MAXLENGTH);
        et.setAlwaysShowLenAndClear(true);
        et.getLenTextView().setTextColor(getResources().getColor(R.color.black_20));
        et.getClearImageView().setVisibility(View.INVISIBLE);
        et.setTextLenVisible(true);
        TextView len_text_view = et.getLenTextView();
        len_text_view.setTextColor(getResources().getColor(R.color.black_60));
        len_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // The length counter is moved in from the right edge by the width ViewSizeUtils computes
        // for 24.
        RelativeLayout.LayoutParams lenlp=(RelativeLayout.LayoutParams) len_text_view.getLayoutParams();
        lenlp.rightMargin = helper.getDesiredWidth(24);
        len_text_view.setLayoutParams(lenlp);

        EditText edit_text =et.getEditText();
        len_text_view.setLayoutParams(lenlp);

        //再设置颜色
        edit_text.setTextColor(getResources().getColor(R.color.black_70));
        edit_text.setHintTextColor(getResources().getColor(R.color.black_20));
        edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP ,14);


        //设置下划线颜色
        et.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.black_20));
        RelativeLayout.LayoutParams llp =(RelativeLayout.LayoutParams) et.getUnderLineView().getLayoutParams();
        // The underline's top margin is 16dp, converted to pixels for the current screen.
        llp.topMargin= ScreenUtil.dp2px(this,16);
        et.getUnderLineView().setLayoutParams(llp);

        et.adjustEditTextPosition();
        et.setHint(getResources().getString(R.string.health_enter_name));
    }

    @SuppressLint("NewApi")
    private void setViewAlpha(View v,float alpha){
        // View.setAlpha exists only from API 11, so older devices keep their current alpha.
        if (Build.VERSION.SDK_INT >= 11) {
            v.setAlpha(alpha);
        }
    }

    @Override
    protected void CallbackHandler(int nHander,int nErrorId,int nExitCmd)
    {
        super.CallbackHandler(nHander, nErrorId, nExitCmd);
        // Only event code 4 gets extra handling, passing the current dev_info to checkStatus;
        // other codes get just the base handling above.
        switch(nHander){
            case 4:
                checkStatus(nHander,nErrorId,dev);
                break;
            default:
                break;
        }
    }

    protected void addTitleBtn(){
        cleranTitleButton();
        this.addTitleButton(this.getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Names are saved and the screen closed only when permission 2401 is granted;
                // otherwise the click does nothing here.
                if (PermissionManager.checkPermission(2401)) {
                    editRoadName();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundUtls=new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(true, false);
        getExtraData();
        // State is loaded before the layout is set, since initSubView builds the fields only when
        // rfSwitchStat is present.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }

        this.setContentView(R.layout.activity_rf_ml_rename);
        this.setTitle(this.getString(R.string.equip_modname));
        addTitleBtn();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads state on every return to the screen and overwrites the fields with the current
        // key names.
        if (refreshData()) {
            refreshUI();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void initSubView() {
        // Fields and listeners are created only when state was found; refreshUI relies on name1 to
        // name4 being set.
        if(rfSwitchStat != null) {
            road1 = (TextView)findViewById(R.id.img_list_rf_ml_textView1);
            road2 = (TextView)findViewById(R.id.img_list_rf_ml_textView2);
            road3 = (TextView)findViewById(R.id.img_list_rf_ml_textView3);
            road4 = (TextView)findViewById(R.id.img_list_rf_ml_textView4);

            name1 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name1);
            name2 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name2);
            name3 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name3);
            name4 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name4);

            // group_num sets how many rows stay visible: 3 hides row 4, 2 hides rows 3 and 4, and
            // 1 hides rows 2 to 4, while any other value shows all four.
            if(rfSwitchStat.group_num == 3) {
                road4.setVisibility(View.GONE);
                name4.setVisibility(View.GONE);
            } else if(rfSwitchStat.group_num == 2) {
                road4.setVisibility(View.GONE);
                name4.setVisibility(View.GONE);
                road3.setVisibility(View.GONE);
                name3.setVisibility(View.GONE);
            }else if(rfSwitchStat.group_num==1){
                road4.setVisibility(View.GONE);
                name4.setVisibility(View.GONE);
                road3.setVisibility(View.GONE);
                name3.setVisibility(View.GONE);
                road2.setVisibility(View.GONE);
                name2.setVisibility(View.GONE);
            }

            // Each listener copies its field's text into the matching names slot, so editRoadName
            // compares against the latest input.
            name1.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean has_focus) {
                    names[0] = text;
                }
            });

            name2.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean has_focus) {
                    names[1] = text;
                }
            });

            name3.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean has_focus) {
                    names[2] = text;
                }
            });

            name4.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean has_focus) {
                    names[3] = text;
                }
            });
        }
    }

    private void onClickView(View v) {

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // A click is dropped when clickInTime(300) reports true, before it reaches onClickView.
        if(AppTimerManager.clickInTime(300))
            return;
        onClickView(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound pool set up in onCreate; the null check covers teardown before it was
        // created.
        if(soundUtls != null){
            soundUtls.release();
        }
    }
}
