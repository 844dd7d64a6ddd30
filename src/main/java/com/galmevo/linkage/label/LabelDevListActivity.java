/*
 * Device selection list for one scene label, built on BaseDevListActivity. In model 1 a Complete
 * title button calls onClickMakeSure, which stores the label name and the selected device SNs
 * through LinkageManager and shows a loading dialog. CallbackHandler then reacts to event 2140 by
 * setting RESULT_OK and finishing, which in turn closes LabelCreateOrEditActivity, and to 2141 by
 * staying open with a failure message.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LabelDevListActivity extends BaseDevListActivity {
	//设置loading框
    private LoadingDialog mLoadingDialog = null;
    
    /** 情景名称 **/
    private String mLabelName = null;
    /** 当模式等于选择模式时有效，true表示编辑情景*/
    private boolean isEditLabel = false;
	
    // 处理按钮事件
    private void onClickMakeSure() {
    	// 判断当前是创建情景还是编辑情景
    	LnkgLabelExport labelExport;
    	// A positive mLabelId means an existing label, found by id; otherwise the label is looked
    	// up by name, and a new export is made when neither lookup finds one.
    	if (mLabelId > 0) {
    		labelExport = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
		} else {
			labelExport = LabelHelper.getInstance().getCurCommunityLabelByName(mLabelName);
		}

    	if (labelExport == null) {
    		labelExport = new LnkgLabelExport();
		}
		labelExport.name = mLabelName;
		labelExport.devMembers = getAllSelectedSN();
		
		// A null selection is saved as an empty member list, so the label is still written.
		if (labelExport.devMembers == null) {
			labelExport.devMembers = new ArrayList<Long>();
		}
		
	    // 创建或者编辑情景
    	int ret = LinkageManager.getInstance().setLabelOfCurCommunity(labelExport);
    	Log.Activity.i("zzzz setLabelOfCurCommunity ret : " + ret);

        // 创建loading框
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(this);
			// The dialog text is chosen only when the dialog is first created; onBackPressed
			// clears the field so it can be rebuilt.
			if (isEditLabel) {
				mLoadingDialog.setLoadingTxt(R.string.label_edit_loading_tip);
			} else {
				mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
			}
		}
		mLoadingDialog.show(getBaseView());
	}
	
    @Override
    protected void initTitleView(int model) {
    	setTitleVisibility(true);
        
		if (model == 1) { 		
			//普通选择模式，完成按钮
			this.addTitleButton(getString(R.string.common_complete), new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickMakeSure();
				}});
		}
    	
    }

	@Override
	protected void takeBundleParams(Bundle bundle) {
		//获取情景名称及是否编辑
        mLabelName =  bundle.getString("label_name");
        isEditLabel = bundle.getBoolean("is_edit");
	}
	
	@Override
	protected void CallbackHandler(int event, int handle, int result) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, result));
		
		super.CallbackHandler(event, handle, result);
		
		switch (event) {
		case 2140: // 添加情景回调 
			if (isEditLabel) {
				AlertToast.showAlert(this, getString(R.string.label_edit_success));
			} else {
				AlertToast.showAlert(this, getString(R.string.label_create_success));
			}
			
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			// RESULT_OK is what makes the calling name screen finish too.
			setResult(RESULT_OK);
			finish();
			break;
			
		case 2141: // 添加情景失败
			if (isEditLabel) {
				AlertToast.showAlert(this, getString(R.string.label_edit_fail));
			} else {
				AlertToast.showAlert(this, getString(R.string.label_create_fail));
			}
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		//选中的设备列表
		return null;
	}

	@Override
	protected String obtainTopTips() {
		//不显示顶层提示
		return null;
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		return null;
	}

	@Override
	protected String obtainEmptyViewDesc() {
		String tips = "";
		// A description is shown only outside model 1, for mLabelType 0, and when at least one
		// device exists; every other case yields an empty string.
		if (mItemModel == 1) {
			tips = "";
		} else {
			if (mLabelType == 0) {
				List<DevInfo> list = UserManager.getAllDevInfo(false);
				if(list != null && list.size() > 0){
					tips = getString(R.string.common_content_empty);
				}else{
					tips = "";
				}
			} else {
				tips = "";
			}
		}
		
		return tips;
	}

	@Override
	protected boolean handleEmptyViewClick(View view) {
		//对空白提示进行处理
		boolean flag = true;
		// With a saved label and at least one device, tapping the empty view opens this screen
		// again in edit selection mode; otherwise it returns false.
		if (mLabelId > 0) {
			List<DevInfo> list = UserManager.getAllDevInfo(false);
			if (list != null && list.size() > 0) {
				Intent intent = new Intent(this, LabelDevListActivity.class);
				//设置模式
				intent.putExtra("model", 1);
				//情景名称
				intent.putExtra("label_name", mLabelName);
				//设置情景id
				intent.putExtra("label_id", mLabelId);
				//设置为编辑
				intent.putExtra("is_edit", true);
				startActivity(intent);
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	protected String obtainEmptyViewTips() {
		// 无设备
		return getString(R.string.no_info_tip);
	}

	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_info;
	}
	
	@Override
	public void onBackPressed() {
		// The first back press hides this screen's own dialog and drops it; the next one hides the
		// shared dialog after setHandler; only a press with no dialog showing leaves the screen.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		} else {
			if (LoadingDialog.getInstance(this).isShowing()) {
				setHandler();
				LoadingDialog.getInstance(this).dismiss();
			} else {
				super.onBackPressed();
			}
		}
	}
}
