/*
 * Lets the user type a name for a scene label or a light group, in create or edit mode, and then
 * acts on that name according to mType and mFrom. showThisPage packs the extras, onCreate copies
 * them into fields, initSubView binds the views and calls initView, and onStart reloads the
 * snapshot of current community labels used for the duplicate check. The button runs onClickNext,
 * which checks permissions and duplicates and then does one of four things: saves a label and
 * waits for event 2140 or 2141 in CallbackHandler, opens LabelDevListActivity, or writes a light
 * group through CLib or LampDict. A RESULT_OK from the device list closes this screen as well.
 */
package com.galmevo.linkage.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveCb;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampInfo;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LabelCreateOrEditActivity extends BaseActivity {

	/**
	 * Request code for LabelDevListActivity; onActivityResult finishes this screen only when that
	 * request returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_DEVICE_SELECT = 0x88;
	
	//未知类型
	public static final int TYPE_UNKNOW				= 0;
	//创建情景名称
	public static final int TYPE_CREATE_LABLE_NAME 	= 1;
	//编辑情景名称
	public static final int TYPE_EDIT_LABLE_NAME 	= 2;
	//创建灯组名称
	public static final int TYPE_CREATE_LIGHT_GROUP_NAME 	= 3;
	//编辑灯组名称
	public static final int TYPE_EDIT_LIGHT_GROUP_NAME 	= 4;

	// 表示由列表页面进入创建标签页
	public static final int FROM_LABEL_LIST 		= 0xEE;
	// 表示由标签TAB页面进入创建标签页
	public static final int FROM_LABEL_TAB 		= 0xFF;
	
	// 控件
	private ClearableLinedEditText mClEtName 	= null;
	private TextView mTxtLabelTips 				= null;
	private Button mBtnNextOrOk 				= null;
	// 当前智能社区的情景列表
	private List<LnkgLabelExport> mCurLabelList = new ArrayList<LnkgLabelExport>();
	// 当前的标签名称
	private String mCurLabelName 		= "";
	// 智能社区SN
	private long mSn 			= 0;
	// 设备句柄
	private int mHandle			= 0;
	// 表明是创建还是编辑，情景还是灯组
	private int mType 			= TYPE_UNKNOW;
	// 表明从哪个页面进入
	private int mFrom  			= FROM_LABEL_TAB;
	// 当前编辑标签的ID
	private short mLabelId 		= 0;
	//设置loading框
    private LoadingDialog mLoadingDialog = null;

	/**
	 * Character limit taken from the "max_length" extra, 24 when absent; initView may round it
	 * down.
	 */
	private int mMaxLength;

	/**只有在灯组创建的时候才使用
	 * 所有选中的设备的SN*/
	private long[] sns;
	/**
	 * Chooses between the two light group creation branches in onClickNext; it is only supplied by
	 * the second showThisPage overload.
	 */
	private boolean mIsCbLight;

	// 昵称类型：创建情景；编辑情景；
	public static void showThisPage(Activity activity, int type, int from, short labelId, String labelName, int handle, int maxLength) {
		// Entry for scene labels and for editing a group: passes the label id and the current
		// name, but no device SNs.
		Intent intent = new Intent(activity, LabelCreateOrEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("from", from);
		intent.putExtra("label_id", labelId);
		intent.putExtra("handle", handle);
		intent.putExtra("label_name", labelName);
		intent.putExtra("max_length", maxLength);
		activity.startActivity(intent);
	}
	public static void showThisPage(Activity activity, int type, int from, int handle, ArrayList<String> sns, int maxLength, boolean flag) {
		// Entry for light group creation: device SNs travel as strings and are parsed back to
		// longs in getExtrasData; no label id is put, so mLabelId reads as 0.
		Intent intent = new Intent(activity, LabelCreateOrEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("from", from);
		intent.putExtra("handle", handle);
		intent.putStringArrayListExtra("sns", sns);
		intent.putExtra("max_length", maxLength);
		intent.putExtra("is_cb_light", flag);
		activity.startActivity(intent);
	}

	/**
	 * @Title: getExtrasData
	 * @Description: 获取参数
	 * @param 
	 * @return void
	 */
	private void getExtrasData() {
		// Missing extras fall back to Bundle defaults: 0 for numbers and null for label_name,
		// except max_length (24) and is_cb_light (false).
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mSn = bundle.getLong("sn");
			mType = bundle.getInt("type");
			mFrom = bundle.getInt("from");
			mHandle = bundle.getInt("handle");
			mLabelId = bundle.getShort("label_id");
			mCurLabelName = bundle.getString("label_name");
			mMaxLength = bundle.getInt("max_length", 24);
			mIsCbLight = bundle.getBoolean("is_cb_light", false);
			ArrayList<String> devSn = bundle.getStringArrayList("sns");
			//这里主要是在灯组选择设备界面
			if (devSn != null && !devSn.isEmpty()) {
				// Long.valueOf throws NumberFormatException on any non-numeric SN string; sns
				// stays null when the list is absent or empty.
				sns = new long[devSn.size()];
				for (int i = 0; i < devSn.size(); i++) {
					sns[i] = Long.valueOf(devSn.get(i));
				}
			}
		}
	}
	
	/**
	 * @Title: goBackToLabelList
	 * @Description: 返回列表页面
	 * @param 
	 * @return void
	 */
	private void goBackToLabelList() {
		// Sends the saved name back to the caller as the "label_name" result extra.
		Intent intent = new Intent();
		intent.putExtra("label_name", mCurLabelName);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * @Title: gotoDeviceSelect
	 * @Description: 到设备选择页面
	 * @param 
	 * @return void
	 */
	private void gotoDeviceSelect() {
		// The label is looked up by name because a label created a moment ago in CallbackHandler
		// is known only by name here; if no match is found, no label_id is sent.
		LnkgLabelExport labelExport = LabelHelper.getInstance().getCurCommunityLabelByName(mCurLabelName);
		
		Intent intent = new Intent(this, LabelDevListActivity.class);
		intent.putExtra("model", 1);
		intent.putExtra("label_name", mCurLabelName);
		if (labelExport != null) {
			intent.putExtra("label_id", labelExport.id);
		}
		startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
	}
	
	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * @param @return 
	 * @return boolean
	 */
	private boolean initData() {
		// Rebuilds the local snapshot that labelExist searches, so a duplicate check made after
		// onStart sees labels added elsewhere in the meantime.
		mCurLabelList.clear();
		
		List<LnkgLabelExport> list = LinkageManager.getInstance().getCurCommunityLabels();
		if (list != null && !list.isEmpty()) {
			mCurLabelList.addAll(list);
		}
		
		return true;
	}
	
	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @param 
	 * @return void
	 */
	private void initView() {
		if (mType == TYPE_CREATE_LIGHT_GROUP_NAME
				|| mType == TYPE_EDIT_LIGHT_GROUP_NAME) {
			// 输入提示
			mClEtName.setHint(getString(R.string.label_light_group_hint));
		}  else {
			// 输入提示
			mClEtName.setHint(getString(R.string.label_hint));
			
		}

		//中文环境下，将mMaxLength向下取整为3的倍数
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			// Integer division rounds down: 25 becomes 24, 10 becomes 9, and 2 becomes 0.
			mMaxLength = (mMaxLength / 3) * 3;
		}


		// 设置字体大小，
		mClEtName.setTextSize(16);
		// 设置字数限制，
		mClEtName.setLengthLimitEnable(true);
		// 设置是否一直显示当前长度和清空按钮(默认是只有在获取焦点时才显示)
		mClEtName.setAlwaysShowLenAndClear(true);
		// 设置字数最大限制为mMaxLength，
		mClEtName.setMaxLength(mMaxLength);
		// 设置字数限制-字数可见，
		mClEtName.setTextLenVisible(true);
		// 设置字数限制-字数文字颜色，
		mClEtName.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));
		// 获取输入框
		EditText editText = mClEtName.getEditText();
		// 设置字体颜色，
		editText.setTextColor(getResources().getColor(R.color.black_60));
		// 设置字体左对齐
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// 输入框的监听
		mClEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			
			// The button is enabled for any non-empty text; the duplicate tip here compares the
			// raw text, whereas onClickNext compares the trimmed text.
			@Override
			public void onTextChange(String text, boolean focused) {
				// 显示下一步或者完成按钮的监听
				if (TextUtils.isEmpty(text)) {
					mBtnNextOrOk.setEnabled(false);
				} else {
					mBtnNextOrOk.setEnabled(true);
				}
				
				// 标签是否已存在提示
				if (labelExist(text)) {
					mTxtLabelTips.setVisibility(View.VISIBLE);
				} else {
					mTxtLabelTips.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// The title and initial text depend on the mode; scene creation always starts empty, while
		// the other modes prefill the passed name.
		if (mType == TYPE_CREATE_LABLE_NAME) {
			//创建情景
			setTitle(getString(R.string.label_create));
			mClEtName.setText("");
		} else if (mType == TYPE_EDIT_LABLE_NAME) {
			//编辑情景
			setTitle(getString(R.string.label_edit));
			mClEtName.setText(mCurLabelName);
		} else if (mType == TYPE_CREATE_LIGHT_GROUP_NAME) {
			setTitle(getString(R.string.add_group));
			mClEtName.setText(mCurLabelName);
		} else if (mType == TYPE_EDIT_LIGHT_GROUP_NAME) {
			setTitle(getString(R.string.sys_settings_nickname));
			mClEtName.setText(mCurLabelName);
		} else {
			// An unknown type closes the page, but the rest of initView still runs.
			finish();
		}
		
		// From the list, the button always reads OK; from the tab, it reads OK only for renaming a
		// light group, because every other tab path leads on to another step.
		if (mFrom == FROM_LABEL_TAB) {
			if (mType == TYPE_EDIT_LIGHT_GROUP_NAME) {
				mBtnNextOrOk.setText(getString(R.string.common_ok));
			} else {
				mBtnNextOrOk.setText(getString(R.string.common_next));
			}
		} else if (mFrom == FROM_LABEL_LIST) {
			if (mType == TYPE_CREATE_LIGHT_GROUP_NAME) {
				mBtnNextOrOk.setText(getString(R.string.common_ok));
			} else {
				mBtnNextOrOk.setText(getString(R.string.common_ok));
			}
		}
	}
	
	/**
	 * @Title: labelExist
	 * @Description: 检测标签是否存在
	 * @param @param name
	 * @param @return 存在返回true
	 * @return boolean
	 */
	private boolean labelExist(String name) {
		// In scene edit mode an unchanged name is not treated as a duplicate of itself; in every
		// other case any exact, case-sensitive match in mCurLabelName's snapshot list counts.
		if (mType == TYPE_EDIT_LABLE_NAME && mCurLabelName.equals(name)) {
			// 编辑情景名称页面，情景名未改变时，视为不存在
			return false;
		} else {
			for (LnkgLabelExport lnkgLabelExport : mCurLabelList) {
				if (lnkgLabelExport.name.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @Title: onClickNext
	 * @Description: 点击下一步
	 * @param 
	 * @return void
	 */
	private void onClickNext() {
		// 检测是否有创建或者编辑情景权限
		boolean flag = false;
		// The two permission checks are independent and keyed only on mType; the codes are passed
		// through as written, and a failed check returns without any message from this method.
		if (mType == TYPE_CREATE_LABLE_NAME) {
			flag = PermissionManager.checkPermission(301);
		} else if (mType == TYPE_EDIT_LABLE_NAME) {
			flag = PermissionManager.checkPermission(303);
		} else {
			flag = true; // 非情景操作不需要此权限
		}
		if (!flag) {
			return;// 无权限创建或者编辑情景，直接返回
		}

		// 检测是否有创建或者编辑灯组权限
		if (mType == TYPE_CREATE_LIGHT_GROUP_NAME) {
			flag = PermissionManager.checkPermission(306);
		} else if (mType == TYPE_EDIT_LIGHT_GROUP_NAME) {
			flag = PermissionManager.checkPermission(308);
		} else {
			flag = true; // 非灯组操作不需要此权限
		}
		if (!flag) {
			return;// 无权限创建或者编辑灯组，直接返回
		}
		
		// 输入值
		String name = mClEtName.getEditText().getText().toString().trim();
		
		// 情景名是否已存在(当为灯组相关的标签名称的时候可以重复)
		if (mType != TYPE_CREATE_LIGHT_GROUP_NAME && mType != TYPE_EDIT_LIGHT_GROUP_NAME
				&& labelExist(name)) {
			// 提示已存在情景名
			AlertToast.showAlert(LabelCreateOrEditActivity.this,
					getString(R.string.label_create_exist));
			return;
		}
		
		// The trimmed name becomes the current name for the requests below and for the result sent
		// back to the caller.
		mCurLabelName = name;
		
		LnkgLabelExport labelExport = new LnkgLabelExport();
		labelExport.name = mCurLabelName;
		
		if (mFrom == FROM_LABEL_LIST) {
			// Creating a light group from the list: the group is built from the SNs chosen
			// earlier, with group_type 1, and is refined by buildRealGroupInfo when the handle
			// resolves to a device.
			if (mType == TYPE_CREATE_LIGHT_GROUP_NAME) {
				int ret = -1;
				if (!mIsCbLight) {
					//普通灯组
					RFDevGroupInfo info = new RFDevGroupInfo();
					// dev_cnt is 0 when no SNs were passed.
					info.dev_cnt = (short) (sns != null ? sns.length : 0);
					// The group name uses the untrimmed text, unlike mCurLabelName.
					info.name = mClEtName.getEditText().getText().toString();
					info.group_type = 1;
					info.dev_sn = sns;
					DevInfo dev = MyUtils.getDevByHandle(mHandle, false);
					if (dev != null) {
						info = info.buildRealGroupInfo(dev);
					}
					ret = CLib.ClRFGroupSet(mHandle, info);
				} else {
					DevInfo dev = MyUtils.getDevByHandle(mHandle, false);
					if (dev != null && sns != null && sns.length > 0) {
						List<Long> snList = new ArrayList<>();
						for (long sn : sns) {
							snList.add(sn);
						}
					}
				}
				// On success the two selection screens are closed along with this one, so the user
				// lands before the selection flow.
				if (ret == 0) {
					ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
					//这里继续finish，finish标签设备列表界面
					ActivityManagement.getInstance().finishActivity(LightGroupDevSelectActivity.class);
					finish();
				} else {
					AlertToast.showAlertCenter(LabelCreateOrEditActivity.this, getString(R.string.common_fail));
				}
			} else {
				// Any other type from the list saves a label that has only a name and no members;
				// the outcome arrives as event 2140 or 2141 in CallbackHandler, which hides the
				// loading dialog.
				LinkageManager.getInstance().setLabelOfCurCommunity(labelExport);
				
				// 显示loading
		        // 创建loading框
				if (mLoadingDialog == null) {
					mLoadingDialog = LoadingDialog.getInstance(this);
					mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
				}
				mLoadingDialog.show(getBaseView());
			}
		} else if (mFrom == FROM_LABEL_TAB) {
			if (mType == TYPE_EDIT_LABLE_NAME) {
				// 编辑情景
				Intent intent = new Intent(this, LabelDevListActivity.class);
				intent.putExtra("model", 1);
				intent.putExtra("label_name", mCurLabelName);
				
				// If the edited label is no longer in the local data, it is saved anew under the
				// new name instead of opening the device list; CallbackHandler then only reports
				// and dismisses, because mType is edit.
				LnkgLabelExport lnkgLabelExport = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
				
				if (lnkgLabelExport == null) {
					labelExport = new LnkgLabelExport();
					labelExport.name = mCurLabelName;
					LinkageManager.getInstance().setLabelOfCurCommunity(labelExport);
					
					// 显示loading
			        // 创建loading框
					if (mLoadingDialog == null) {
						mLoadingDialog = LoadingDialog.getInstance(this);
						mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
					}
					mLoadingDialog.show(getBaseView());
				} else {
					// With an existing label, the rename is handed to LabelDevListActivity, whose
					// OK result also closes this screen.
					intent.putExtra("label_id", mLabelId);
					intent.putExtra("is_edit", true); // 编辑情景
					startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
				}
			} else if (mType == TYPE_CREATE_LABLE_NAME) {
				gotoDeviceSelect();
			} else if (mType == TYPE_EDIT_LIGHT_GROUP_NAME) {
				DevInfo dev = MyUtils.getDevByHandle(mHandle, false);
				if (dev == null) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.equip_modname_fail));
					return;
				}
				// Groups are matched by mLabelId, so this path depends on the id given to the
				// first showThisPage overload.
				RFDevGroupInfo info = RFDevGroupInfo.findGroupInfoById(dev, mLabelId);
				if (info == null) {
					Log.Activity.e("mode name can not find RFDevGroupInfo");
					return;
				}
				//修改名字
				int ret;
				// Plain RF groups are renamed through CLib; the other kind is rebuilt through
				// LampDict.
				if (!info.isCbGroup) {
					//RFD灯组
					info.name = mClEtName.getEditText().getText().toString();
					info = info.buildRealGroupInfo(dev);
					ret = CLib.ClRFGroupSet(dev.handle, info);
				} else {
					//创宝灯组
					ArrayList<LampInfo> info2s = new ArrayList<LampInfo>();
					// Only members that are still found under the device as SlaveCb are sent, so
					// missing lamps are dropped from the group.
					if (info.dev_sn != null) {
						for (Long s : info.dev_sn) {
							Slave slave = UserManager.sharedUserManager().findSlaveBySnPair(dev.sn, s);
							//保证当前的灯具在设备下是存在
							if(slave != null && slave instanceof SlaveCb){
								SlaveCb slaveCblampRGBW = (SlaveCb)slave;
								info2s.add(new LampInfo(MyUtils.byteArrayToList(slaveCblampRGBW.id),slaveCblampRGBW.name));
							}
						}
					}
					ret = LampDict.getInstance().modLampGroup(dev.sn, info.group_id, info2s, info.name);
				}
				
				// Only a zero return closes the page; any other code is shown by CLib.showRSErro.
				if (ret == 0) {
					finish();
				} else {
					CLib.showRSErro(getApplicationContext(), ret);
				}
				Log.Activity.d("ClRFGroupSet ret = " + ret);
			}
		}
	}
	
	/**
	 * @Title: refreshUI
	 * @Description: 刷新UI
	 * @param 
	 * @return void
	 */
	private void refreshUI() {
		if (!initData()) {
			return;
		}


		// Rewriting the field with trimmed text and moving the cursor to the end keeps what is
		// shown equal to what onClickNext will use.
		EditText editText = mClEtName.getEditText();
		String str = editText.getText().toString().trim();
		editText.setText(str);
		editText.setSelection(editText.getText().length());
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if (v.getId() == R.id.btn_label_next_or_ok) {
			onClickNext();
		} 
	}

	@Override
	protected void CallbackHandler(int event, int handle, int result) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, result));
		
		super.CallbackHandler(event, handle, result);
		
		switch (event) {
		// This class treats event 2140 as success; a new scene then either goes back to the caller
		// with its name (from the list) or goes on to device selection (from the tab).
		case 2140:// 添加情景回调 
			AlertToast.showAlert(this, getString(R.string.label_create_success));
			
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			
			if(mType ==TYPE_CREATE_LABLE_NAME){
				if (mFrom == FROM_LABEL_LIST) {
					goBackToLabelList();
				} else {
					gotoDeviceSelect();
				}
			}
			
			break;
		// On failure the page stays open, so the user can retry.
		case 2141: // 添加情景失败
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			AlertToast.showAlert(this, getString(R.string.label_create_fail));
			break;

		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		
		mClEtName = (ClearableLinedEditText) subFindViewById(R.id.clearable_create_label_name);
		mBtnNextOrOk = (Button) subFindViewById(R.id.btn_label_next_or_ok);
		mTxtLabelTips = (TextView) subFindViewById(R.id.txt_label_name_tips);
		
		initView();
		
		setOnClickListner(mBtnNextOrOk);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate and setContentView, so mType, mFrom and
		// mMaxLength are already set when initView reads them.
		getExtrasData();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lable_create_edit);
	}
	
	@Override
	public void onBackPressed() {
		// Back first hides a visible loading dialog and only leaves the screen on the next press;
		// the pending request is not cancelled.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_DEVICE_SELECT) {
			if(resultCode == RESULT_OK){
				// 退出
				finish();
			}
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		refreshUI();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Dismisses the dialog returned by LoadingDialog.getInstance, so no loading overlay stays
		// up while the screen is hidden.
		LoadingDialog.getInstance(this).dismiss();
	}
}
