/*
 * Lets the user rename one key of a scene panel and bind that key to a list of rule ids passed in
 * the intent. The intent supplies the slave handle, a 1-based key id and the rule ids as strings.
 * On each resume the handle is resolved to the device, the serial numbers and the ScenePanel, and
 * the edit box is filled from the stored key name. The title button always sends the rule binding
 * and sends the new name only when it differs from the one loaded. The page closes, together with
 * the rule-list and scene-edit pages, only when both calls return 0.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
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

public class SceneNameActivity extends BaseActivity{
	
	/**
	 * Serial numbers of the device info and of the slave object, filled by initDevInfo and sent
	 * with the key binding.
	 */
	private long masterSn;
	private long slaveSn;
	private DevInfo dev;
	private ScenePanel mScenePanel;
	private EditText mEdName;
	private TextView mTvNameLen;
	private ImageView mIvNameClean;
	/**
	 * Key name shown when the page loaded, or empty; the title button skips the rename call when
	 * the typed name equals it.
	 */
	private String nameBak;
	private int handle;
	/**
	 * 1-based key id from the intent, -1 when absent; refreshUi receives keyId - 1 as an array
	 * index.
	 */
	private int keyId;
	private Bundle Extras;
	private List<Integer> mListKeyRulesId;
	
	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		setContentView(R.layout.activity_scene_name_page);
		addTitleBtn();
		setOnTextChangeListener();
		setOnClickListner(mIvNameClean);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// Only when a ScenePanel was resolved is the edit box refilled from the stored name, so
    	// text typed before leaving the page is replaced on return.
    	if (initDevInfo()){
    		refreshUi(keyId - 1);
    	}
    	checkStatus(0, handle, dev);
	}
	
	@Override
    protected void CallbackHandler(int type, int handle, int wparam) {
    	super.CallbackHandler( type, handle, wparam);
    	switch (type)
    	{
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	// For these callback types the device info and panel are re-read and the status check
    	// rerun, but the edit box keeps what the user typed.
    	case 11:
    		initDevInfo();
    		checkStatus(type, handle, dev);
        	break;
    	case 1298:
        	AlertToast.showAlert(this, getString(R.string.common_fail));
    		break;
    	default:
    		break;
    	}
	}
	
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// The default of -1 makes refreshUi get index -2, which it treats as an unused key and
			// shows an empty name.
			keyId = Extras.getInt("keyId", -1);
			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
		}
	}
	
	/**
	 * Converts the string rule ids to Integers in the same order, e.g. {"3","12"} becomes [3, 12];
	 * Integer.parseInt throws NumberFormatException on any entry that is not a decimal int.
	 */
	public List<Integer> StringToInt(String[] strs) {
		List<Integer> sequence = new ArrayList<Integer>();
		for (int i = 0; i < strs.length; i++) {
			sequence.add(Integer.parseInt(strs[i]));
		}

		return sequence;
	}
	
	/**
	 * Looks the slave up by its handle on every call, so the fields follow the latest device data.
	 * When the slave has no private data, mScenePanel keeps its earlier value; when the slave or
	 * its device info is missing it is cleared. The return value tells whether a panel is now
	 * held.
	 */
	private boolean initDevInfo() {
		Obj mObj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (mObj != null && mObj.dev_info != null) {
			dev = mObj.dev_info;
			masterSn = dev.sn;
			slaveSn = mObj.sn;
			// The handle is expected to name a slave whose private data is a ScenePanel; any other
			// type makes these casts throw ClassCastException.
			Slave slave = (Slave) mObj;
			if (slave.rfdev.dev_priv_data != null){
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
			}
		}else{
			mScenePanel = null;
		}
		return mScenePanel != null ? true : false;
	}
	
	private void refreshUi(int keyIndex){
		// Only indices 0 to 3 are read from keys, e.g. keyId 2 reads keys[1]; an out-of-range
		// index or an invalid key shows an empty name.
		if (keyIndex < 0 || 4 <= keyIndex || 
			!mScenePanel.keys[keyIndex].valid){
			nameBak = "";
		}else if (mScenePanel.keys[keyIndex].name == null ||
				  TextUtils.isEmpty(mScenePanel.keys[keyIndex].name)){
			nameBak = "";
		}else{
			nameBak = mScenePanel.keys[keyIndex].name;
		}
		
		mEdName.setText(nameBak);
		// Puts the cursor after the loaded text.
		mEdName.setSelection(mEdName.getText().length());
	}
	
	
	private void setOnTextChangeListener() {
		mEdName.addTextChangedListener(new EditTextWatcher(18) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter updates only while the text is at most 18 bytes in the default
				// charset, which is UTF-8 on Android.
				if (s.toString().getBytes().length <= 18) {
					mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
				}
			}
		});
		
		/*
		 *点击输入框后，提示语清空。
		 */
		mEdName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mEdName.setHint("");
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work as usual.
				return false;
			}
		});
	}
	
	/**
	 * Shows the name size as its byte length divided by 3 and rounded up, against 6: a 2-character
	 * Chinese name is 6 UTF-8 bytes, and (6+2)/3 = 2 gives "2/6"; "abcd" is 4 bytes, and (4+2)/3 =
	 * 2 gives "2/6" as well.
	 */
	private String getKeyNameLen(String strName) {
		return String.format(Locale.US, "%d/%d",
				(strName.getBytes().length + 2)/3, 6);
	}
	
	
	/**
	 * 方法描述：将按键与联动规则绑定
	 * @return 绑定结果，0 表示成功
	 */
	private int hmScenePanelKeyBind(){
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn + ", slaveSn = " + 
					   slaveSn + ", keyId = " + keyId + ", mListKeysRuleId.size() = " +
					   mListKeyRulesId.size());
		
		// Copies the rule ids, in order, into the int array that the linkage call takes.
		int[] temp = new int[mListKeyRulesId.size()];
		for (int i=0;i<temp.length;i++){
			Log.Activity.d("ScenePanel --> ruleId = " + String.valueOf(mListKeyRulesId.get(i)));
			temp[i] = mListKeyRulesId.get(i);
		}
		
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, 
				  											    slaveSn, 
				  											    keyId,
				  											    temp
				  											    );
	}
	
	@Override
    protected void initSubView() {
    	super.initSubView();
    	setTitle(getString(R.string.rf_group_rename));
    	mEdName = (EditText)subFindViewById(R.id.scene_name_edit);
    	mTvNameLen = (TextView)subFindViewById(R.id.scene_name_len);
    	mIvNameClean = (ImageView)subFindViewById(R.id.scene_name_clean);
    	
    	// This caps the field at 18 characters, while the counter measures bytes; once the text
    	// passes 18 bytes the counter stops updating and keeps its last value.
    	mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
    	mEdName.setHintTextColor(HINT_TEXT_COLOR);
    	mEdName.setTextColor(TEXT_COLOR);
    }
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int id = v.getId();
		if (R.id.scene_name_clean == id){
			// Setting empty text runs the text watcher, which resets the counter to "0/6".
			mEdName.setText("");
		}
	}
	
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens unless PermissionManager grants permission 1201.
				if (PermissionManager.checkPermission(1201)){
				    String name = mEdName.getText().toString();
				    if (name.equals("")){
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				    }else{
					int retBind = 0;
					int retSet = 0;
					// The binding is sent even when the name is unchanged, so a page opened only
					// to change rules still saves them.
					retBind = hmScenePanelKeyBind();
					
					if (!name.equals(nameBak)){
						retSet = ScenePanel.setKey(handle, (byte)keyId, name);
					}
					// On success the earlier rule-list page (the new or old variant, chosen by
					// ConfigUtils.is_support_custom_linkage) and SceneEditActivity are closed too;
					// on failure the page stays open with the typed text.
					if (retBind == 0 && retSet == 0){
						finish();
						//清空掉前面的页面
						if(ConfigUtils.is_support_custom_linkage){
							ActivityManagement.getInstance().finishActivity(RulesListNewActivity.rulesList);
						}else{
							ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
						}
						ActivityManagement.getInstance().finishActivity(SceneEditActivity.class);
					}else{
						Log.Activity.d("ScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
						AlertToast.showAlert(getString(R.string.common_fail));
						
					}
				   }
				}
			}
		});
		}
	
	/**
	 * Maps key index 0 to 3 to the top, right, bottom and left key strings, and any other index to
	 * an empty name. Outside Chinese only the text before the first space is kept, e.g. "A B"
	 * becomes "A".
	 */
	private String getKeyDefaultName(Context mContext, int keyId){
		String name = "";
		
		switch (keyId) {
		case 0:
			name = mContext.getString(R.string.rf_hm_his_top_key);
			break;
		case 1:
			name = mContext.getString(R.string.rf_hm_his_right_key);
			break;
		case 2:
			name = mContext.getString(R.string.rf_hm_his_bottom_key);
			break;
		case 3:
			name = mContext.getString(R.string.rf_hm_his_left_key);
			break;
		default:
			break;
		}
		if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
			String[] temp = name.split(" ");
			if (temp != null && temp.length != 0){
				name = temp[0];
			}
		}
		return name;
	}

}
