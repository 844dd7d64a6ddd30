/*
 * Shows one community member's nickname and level and lets the user change either. onResume looks
 * up the community and member from LinkageManager by the ids in the intent extras and fills the
 * two text views. Tapping the role row opens a RoleSelectDialog; its choice is sent through CLib
 * and, on a zero return, applied to the local member. Tapping the nickname row opens
 * FamilyEditActivity in nickname mode, and this screen reloads on its result.
 */
package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.RoleSelectDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;

public class FamilyMemberEditActivity extends BaseActivity{
	private Bundle Extras;
	private int mCommunityId;
	private int mMemberId;
	private LinkageCommunityExport mCommunity;
	private LinkageCommunityMemberExport mMemberInfo;
	private LinearLayout mNickLayout;
	private LinearLayout mRoleLayout;
	private TextView mNickname;
	private ImageView mArrow;
	private TextView mRolename;
	private RoleSelectDialog mSelectDialog;
	
	/**
	 * Never finishes the screen. It clears mMemberInfo before the search and returns false when
	 * the community is missing, has no members or lacks mMemberId, and in those cases the views
	 * keep their previous text.
	 */
	private boolean initCommunityData()
	{
		boolean ret = true;
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if(mCommunity == null)
		{
			ret = false;
		}else{
			if(mCommunity.name == null)
			{
				mCommunity.name = "";
			}
			
			if(mCommunity.members.size() == 0)
			{
                ret = false;
			}else{
                mMemberInfo = null;
                for(int i = 0; i < mCommunity.members.size(); ++i)
                {
                    LinkageCommunityMemberExport user = mCommunity.members.get(i);
                    if(user.id == mMemberId)
                    {
                        mMemberInfo = user;
                    }
                }
                ret = mMemberInfo != null;
			}
		}
		return ret;
	}
	
	private void initExtras()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
			mMemberId = Extras.getInt("MemberId", 0);
		}
	}
	
	private void initData()
	{
		if(initCommunityData())
		{
			revreshView();
		}
	}
	
	/**
	 * Level 1 shows the normal label, level 2 the admin label, and any other value an empty
	 * string.
	 */
	private void revreshView(){
        mNickname.setText(MyUtils.getDefultUserName(this, mMemberInfo.getDesc()));
        String role = "";
        switch (mMemberInfo.level) {
		case 1:
			role = getString(R.string.family_role_normal);
			break;
		case 2:
			role = getString(R.string.family_role_admin);
			break;
		default:
			break;
		}
        mRolename.setText(role);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_family_menber_edit);
        initExtras();
        setTitle(getString(R.string.health_del_member));
    }

    @Override
    protected void initSubView() {
        mNickLayout = (LinearLayout)findViewById(R.id.linkage_family_menber_nick_layout);
        mRoleLayout = (LinearLayout)findViewById(R.id.linkage_family_menber_role_layout);
        mNickname = (TextView)findViewById(R.id.linkage_family_menber_edit_nickname);
        mArrow = (ImageView)findViewById(R.id.linkage_family_menber_edit_right_arrow);
        mRolename = (TextView)findViewById(R.id.linkage_family_menber_edit_role);
        mArrow.setColorFilter(getResources().getColor(R.color.black_10));
        setOnClickListner(mNickLayout,mRoleLayout);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The role row does nothing until a member has been found.
        if(v == mRoleLayout && mMemberInfo != null) {
        	if (mSelectDialog == null) {
        		mSelectDialog = new RoleSelectDialog(this);
        		// The starting level is passed only when the dialog is first built; later clicks
        		// reuse the same dialog instance.
        		mSelectDialog.setRoleid(mMemberInfo.level);
        		mSelectDialog.setRoleListener(new RoleSelectDialog.onRoleListener() {

        			@Override
        			public void onClick(int roleId) {
      				  	// Sends the member's existing roleId and nickname along with the new level
      				  	// byte; only a zero return updates mMemberInfo.level locally and redraws
      				  	// the views.
      				  	int ret = CLib.ClLkCommunityShareEditLevel(mCommunity.handle,mCommunity.id,mMemberInfo.id,mMemberInfo.roleId,(byte)roleId, mMemberInfo.getDesc());
        				String tip = "";
        				if (ret != 0){
        					tip = getString(R.string.common_fail);
        					AlertToast.showCenterTips(FamilyMemberEditActivity.this, tip, 3000);
        				}else {
        					tip =  getString(R.string.common_success);
        					mMemberInfo.level = (byte) roleId;
        					revreshView();
            				AlertToast.showCenterTips(FamilyMemberEditActivity.this, tip, 3000);
						}
						
        			}
        		});
        	}
			mSelectDialog.show();
		}else if(v == mNickLayout){
        	// No "from" extra is added, so FamilyEditActivity runs in nickname mode and sets
        	// RESULT_OK with its outcome when a success event arrives.
        	Intent intent = new Intent(FamilyMemberEditActivity.this, FamilyEditActivity.class);
        	intent.putExtra("SelectedCommunityId", mCommunityId);
        	intent.putExtra("MemberId", mMemberId);
        	startActivityForResult(intent, 10001);
        }
    }
    
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
    	super.onActivityResult(arg0, arg1, arg2);
    	// Only request code 10001 with RESULT_OK reloads here, although onResume also reloads when
    	// this screen returns to the foreground.
    	if (RESULT_OK == arg1) {
			switch (arg0) {
			case 10001:
				initData();
				break;

			default:
				break;
			}
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
	
    @Override
    protected void CallbackHandler(int type, int param1, int param2) {
        super.CallbackHandler(type, param1, param2);
        Log.Activity.d("family event:" + type);
    }

}
