/*
 * Lets the user pick one of the four scene panel keys and go on to edit the rules bound to it. The
 * slave handle from the intent resolves the panel and the master and slave serial numbers, which
 * are passed with the chosen key number to SceneNameActivity. A tap on a key records its 1-based
 * number in keyId and highlights only that key. The title's Next button moves on only once a key
 * is chosen.
 */
package com.galmevo.rf.scenecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.CircleFlowerBtn.OnBtnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SceneEditActivity extends BaseActivity {
	private Bundle Extras;
	private int handle;

	private DevInfo dev;
	private long masterSn;
	private long slaveSn;

	// 场景面板实际面板
	private ScenePanel mScenePanel;

	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem> mListBtns;
	/**
	 * -1 means no key is chosen yet; otherwise 1 to 4, one more than the button index.
	 */
	private int keyId = -1;

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection, a toast asks for a key instead of opening the rules page.
				if (-1 == keyId) {
					AlertToast.showAlert(
							getApplicationContext(),
							getString(R.string.rf_hm_scenectrl_edit_none_btn));
				} else {
					gotoRulesListActivity(keyId);
				}
			}
		});
	}
	
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	private void gotoRulesListActivity(int keyId) {		
		UIHelper.gotoNewRulesListActivity(this, SceneNameActivity.class, handle, masterSn, slaveSn, keyId);
	}

	private void initBtns(View parent) {
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		// The order top, right, bottom, left matches the control page, so index i is key i + 1
		// there too.
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_left));

		mCircleFlowerBtn.setCircleBgEnable(false);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(int id) {
				// Button index 0 is stored as key 1.
				keyId = id + 1;
				refreshBtnsStat(id);
			}
		});
	}

	private boolean initDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if ((obj != null) && (obj.dev_info != null)) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;

			Slave dSlave = (Slave) obj;
			if (dSlave.rfdev.dev_priv_data != null) {
				mScenePanel = (ScenePanel) dSlave.rfdev.dev_priv_data;
			}
		} else {
			mScenePanel = null;
		}

		return mScenePanel != null;
	}

	/**
	 * 只允许单选
	 * @param id 选中按键的下标
	 */
	private void refreshBtnsStat(int id) {
		for (int i = 0; i < mListBtns.size(); i++) {
			// Clearing every stat before marking one keeps the selection single: tapping right
			// after top leaves only index 1 at stat 2.
			mListBtns.get(i).stat = 0;
		}

		mListBtns.get(id).stat = 2;
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}

	protected void CallbackHandler(int msgId, int subId, int param) {
		super.CallbackHandler(msgId, subId, param);
		switch (msgId) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// Device status messages reload the device so checkStatus sees the current dev.
			initDevInfo();
			checkStatus(msgId, handle, dev);
			break;

		default:
			break;
		}
	}

	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.common_edit));
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		View parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_edit_page, null);
		setContentView(parent);

		// Unlike the control page, the layout is set before the check, so the page is inflated
		// even when it closes at once.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		addTitleBtn();
		initBtns(parent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The result is not checked here, so checkStatus gets whatever dev was last found.
		initDevInfo();
		checkStatus(0, handle, dev);
	}
}
