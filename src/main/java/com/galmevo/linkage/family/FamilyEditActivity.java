/*
 * Lets the user rename either a family (community) or one member's nickname. The "from" extra
 * picks which: "FamilyMemberManagerActivity" selects the family name, and anything else selects
 * the nickname. onCreate reads the extras, onResume reloads the community and member from
 * LinkageManager and fills the text field, and the button sends the rename through LinkageManager.
 * A zero return only starts the edit; the screen then waits behind a loading dialog for an event
 * in CallbackHandler, and mClickedOk ties those events to a request made here. On a success event
 * the screen finishes, returning a result only for nickname edits.
 */
package com.galmevo.linkage.family;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class FamilyEditActivity extends BaseActivity{
	private ClearableLinedEditText mEtName;
	private Button mBtnExit;
	private Bundle Extras;
	/**
	 * Latest text reported by the edit field's listener; it stays null until the listener first
	 * fires, and it is the value both rename paths submit.
	 */
	private String mName;
	private String from;
	private int mCommunityId;
	private int mMemberId;
	private LinkageCommunityExport mCommunity;
	private LinkageCommunityMemberExport mMemberInfo;
	private LoadingDialog mLoadingDialog;
	/**
	 * True when renaming the family and false when renaming a member; it is set from the "from"
	 * extra and left false when the intent carries no extras.
	 */
	private boolean isModifyFamily = false;
	/**
	 * Set once a rename request has been accepted and is waiting for its result event; while it is
	 * false, handleChange returns at once and the failure branch of CallbackHandler shows no
	 * toast.
	 */
	private boolean mClickedOk = false;
	
	/**
	 * Returns false and finishes the screen when the community is missing or has no members, or
	 * when no member matches mMemberId while editing a nickname. A null name becomes "" so later
	 * equals() and setText() calls get a string. If several members share mMemberId, the last one
	 * wins.
	 */
	private boolean initCommunityData()
	{
		boolean ret = true;
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if(mCommunity == null)
		{
			noMemerInfoExit();
			ret = false;
		}else{
			if(mCommunity.name == null)
			{
				mCommunity.name = "";
			}
			
			if(mCommunity.members.size() == 0)
			{
			    noMemerInfoExit();
                ret = false;
			}else{
                for(int i = 0; i < mCommunity.members.size(); ++i)
                {
                    LinkageCommunityMemberExport user = mCommunity.members.get(i);
                    if(user.id == mMemberId)
                    {
                        mMemberInfo = user;
                    }
                }
                if(!isModifyFamily && mMemberInfo == null)
                {
                    noMemerInfoExit();
                    ret = false;
                }
			}
		}
		return ret;
	}
	
	/**
	 * Missing keys fall back to community id 0, member id 0 and an empty from string; with no
	 * extras at all, from stays null, which initData tolerates through TextUtils.isEmpty.
	 */
	private void initExtras()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
			from = Extras.getString("from", "");
			mMemberId = Extras.getInt("MemberId", 0);
			if(from.equals("FamilyMemberManagerActivity")) {
				isModifyFamily = true;
			}
			else{
				isModifyFamily = false;
			}
		}
	}
	
	/**
	 * Runs on every onResume, so coming back to this screen reloads the community and overwrites
	 * whatever was typed with the stored name. The title and field text follow the same from test
	 * that set isModifyFamily.
	 */
	private void initData()
	{
		if(initCommunityData())
		{
			if(!TextUtils.isEmpty(from) && from.equals("FamilyMemberManagerActivity"))
			{
				setTitle(getString(R.string.edit_family_name));
				mEtName.getEditText().setText(mCommunity.name);
			}else {
				setTitle(getString(R.string.edit_nick_name));
				mEtName.getEditText().setText(MyUtils.getDefultUserName(this, mMemberInfo.getDesc()));
			}
		}
	}
	
	private void noMemerInfoExit()
	{
		finish();
	}
	
	/**
	 * Called for success events. Events that arrive while no request from this screen is pending
	 * are ignored, so edits made elsewhere do not close this screen. For a member edit the caller
	 * gets RESULT_OK with OpType 4, the success flag and the current family name; a family-name
	 * edit just finishes with no result set.
	 */
	private void handleChange(boolean success)
	{
	    if(!mClickedOk)
	    {
	        return;
	    }
	    if(mLoadingDialog != null && mLoadingDialog.isShowing())
	    {
	        mLoadingDialog.dismiss();
	    }
	    if(!isModifyFamily)
	    {//修改成员
	    	Intent intent = new Intent();
	    	intent.putExtra("OpType", 4);
	    	intent.putExtra("EditMemSuccess", success);
	    	intent.putExtra("FamilyName", mCommunity.name);
	    	setResult(RESULT_OK, intent);
	    }
	    finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_family_edit);
        initExtras();
        // This generic title is replaced in initData once onResume has loaded the community.
        setTitle(getString(R.string.edit_family));
    }

    @Override
    protected void initSubView() {
        mEtName = (ClearableLinedEditText)findViewById(R.id.clearable_family_name_edit);
        mBtnExit = (Button)findViewById(R.id.btn_family_edit_next);
        
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean enable) {
                // When enable is true the text switches to the darker colour; every change,
                // enabled or not, is kept in mName.
                if(enable)
                {
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                }
                mName = text;
            }
        });
        
        // Margins and sizes go through ViewSizeUtils, which scales widths and heights separately,
        // so the clear icon is getDesiredWidth(96) wide and getDesiredHeight(96) tall.
        ViewSizeUtils vsu = ViewSizeUtils.getInstance();
        ImageView ivClear = mEtName.getClearImageView();
        RelativeLayout.LayoutParams paramClear = (RelativeLayout.LayoutParams)ivClear.getLayoutParams();
        paramClear.rightMargin = vsu.getDesiredWidth(48);
        paramClear.height = vsu.getDesiredHeight(96);
        paramClear.width = vsu.getDesiredWidth(96);
        ivClear.setLayoutParams(paramClear);
        
        TextView tvLen = mEtName.getLenTextView();
        tvLen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        tvLen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        RelativeLayout.LayoutParams paramLen = (RelativeLayout.LayoutParams)tvLen.getLayoutParams();
        // 48/2 gives 24 before scaling, half the clear icon's right margin.
        paramLen.rightMargin = vsu.getDesiredWidth(48/2);
        tvLen.setLayoutParams(paramLen);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mEtName.getLayoutParams();
        params.topMargin = vsu.getDesiredHeight(232);
        mEtName.setLayoutParams(params);
        
        EditText edit = mEtName.getEditText();
        tvLen.setLayoutParams(paramLen);
        edit.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        View line = mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineParam = (RelativeLayout.LayoutParams)line.getLayoutParams();
        lineParam.topMargin = vsu.getDesiredWidth(48);
        // The underline is a raw 2 pixels high and is not scaled by ViewSizeUtils.
        lineParam.height = 2;
        line.setLayoutParams(lineParam);
        line.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));
        popInputMethod(edit);
        setOnClickListner(mBtnExit);
    }
    
    /**
     * Posts the keyboard request on a Handler with a 500 ms delay, so it runs after view setup has
     * finished instead of during it.
     */
    private void popInputMethod(final EditText etInput) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) etInput.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etInput, 0);
            }
        }, 500);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Only the one button is handled, and the rename it runs follows isModifyFamily.
        if(v == mBtnExit) {
        	if (isModifyFamily) {
				editFamilyName();
			}else{
				editMenberName();
			}
        }
    }
    
    /**
     * Sends the nickname change with the member's current id and roleId. A non-zero return is
     * reported at once and nothing else changes. A zero return marks the request pending and shows
     * the loading dialog; the screen then stays open until CallbackHandler sees a result event.
     */
    private void editMenberName(){
		if (mName.isEmpty()){
			AlertToast.showAlertCenter(this, getString(R.string.linkage_family_mem_name_empty));
		}else {
			int ret = LinkageManager.getInstance().communityShareEdit(mCommunity.handle,mMemberInfo.id,mMemberInfo.roleId,mName);
			if (ret != 0){
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}else {
				mClickedOk = true;
				if(mLoadingDialog == null) {
					mLoadingDialog = LoadingDialog.getInstance(this);
					mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
				}
				mLoadingDialog.show(getBaseView());
			}
		}
    }
    
    /**
     * Returns false only for a null or empty name, and the click handler does not read the value.
     * An unchanged name finishes without any request. For a new name, mClickedOk is set before
     * communityNameEdit and cleared again if that returns non-zero, so only an accepted request
     * leaves the screen waiting for an event.
     */
    private boolean editFamilyName()
    {
        boolean ret = true;
        if(mName == null || mName.isEmpty())
        {
            ret = false;
            AlertToast.showAlert(this, getString(R.string.linkage_family_name_empty_tip));
        }else if(!mName.equals(mCommunity.name))
        {
            mClickedOk = true;
            int editRet = LinkageManager.getInstance().communityNameEdit(mCommunity.handle, mName);
            if(mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.getInstance(this);
                mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
            }
            mLoadingDialog.show(getBaseView());
            Log.Activity.d("communityNameEdit ret:" + editRet);
            if(editRet != 0)
            {
                mClickedOk = false;
                mLoadingDialog.dismiss();
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }else{
            finish();
        }
        return ret;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes the field reflect the community's current
        // state each time the screen returns to the foreground.
        initData();
    }
	
    @Override
    protected void CallbackHandler(int type, int param1, int param2) {
        super.CallbackHandler(type, param1, param2);
        Log.Activity.d("family event:" + type);
        // 2101 and 2102 both count as success and go through handleChange, which checks mClickedOk
        // itself.
        switch(type) {
            // edit succeeded
            case 2101:
            case 2102:
                handleChange(true);
                break;
            // edit failed
            case 2103:
            case 2104:
            case 2106:
            case 2108:
            case 2109:
            case 2110:
            case 2116:
            case 2118:
                // Failure events close the loading dialog and clear mClickedOk, so the screen
                // stays open for another attempt.
                if(mClickedOk)
                {
                    if(mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                }
                mClickedOk = false;
                break;
        }
    }
    
}
