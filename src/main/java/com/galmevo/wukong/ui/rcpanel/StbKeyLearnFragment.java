/*
 * Walks the user through learning one remote key in two steps. At step 0, tapping the step button
 * asks the learn helper to start; a ready event then moves to step 1, and tapping again stops
 * learning and returns to step 0. Learn events arrive through onKitEventReceived after initView
 * registers for them: success shows an alert and closes the page, a busy error returns to step 0,
 * and any other failure closes it. The remote and key ids come from the bundle built by
 * showThisPage, and learning is stopped on back press and when the view is destroyed.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.event.WukongStbLearnHelper;

import java.util.ArrayList;

public class StbKeyLearnFragment extends BaseFragment implements KitEventHandler {
	// ----------FIELD----------
	private WukongRcPanelDev dev;
	private WukongStbLearnHelper mStbLearnHelper;

	private ArrayList<RelativeLayout> rlSteps = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> tvSteps = new ArrayList<TextView>();
	private ArrayList<ImageView> ivSteps = new ArrayList<ImageView>();
	private ArrayList<String> btText = new ArrayList<String>();
	private ArrayList<Integer> ivContentRid = new ArrayList<Integer>();

	private TextView tvStepContent;
	private ImageView ivStepContent;
	private Button btStep;

	private byte rcId = 0;
	private byte keyId = 0;
	private boolean fixKey = false;

	private int learnStep = 0;
	/**
	 * Matches the two entries in each step list; entering this step or any later one closes the
	 * page.
	 */
	private int stepNum = 2;

	private String[] contents;
	private String[] titles;
	private String[] fixKeyNames;

	/**
	 * Step 1, for example, shows both step rows and only the first step image, then loads the
	 * second content text, image and button label; any step from 0 to stepNum - 1 indexes the
	 * contents array and both lists.
	 */
	private void enterStep(int step) {
		learnStep = step;
		if (learnStep >= stepNum) {
			finish();
			return;
		}
		for (int i = 0; i < rlSteps.size(); i++) {
			if (i <= step) {
				rlSteps.get(i).setVisibility(View.VISIBLE);
			} else {
				rlSteps.get(i).setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < ivSteps.size(); i++) {
			if (i < step) {
				ivSteps.get(i).setVisibility(View.VISIBLE);
			} else {
				ivSteps.get(i).setVisibility(View.GONE);
			}
		}
		tvStepContent.setText(contents[step]);
		ivStepContent.setImageResource(ivContentRid.get(step));
		btStep.setText(btText.get(step));
	}

	private void onClickStep() {
		// Offset by one so that step 0 maps to start and step 1 maps to stop.
		switch (learnStep + 1) {
		case 1:
			mStbLearnHelper.startLearn(mHandle, rcId, keyId);
			break;
		case 2:
			mStbLearnHelper.stopLearn(mHandle, rcId, keyId);
			// Stopping by hand returns to the first step instead of closing the page.
			enterStep(0);
			break;
		}
	}

	public static void showThisPage(@NonNull Context context, int handle,
			byte rcId, byte keyId, boolean fixKey) {
		Bundle extra = new Bundle();
		// These keys are the ones initField reads back, so both must change together.
		extra.putInt("bf.k.handle", handle);
		extra.putByte("rc_id", rcId);
		extra.putByte("key_id", keyId);
		extra.putBoolean("fix_key", fixKey);
		SimpleActivity.startFragment(context, StbKeyLearnFragment.class, extra);
	}

	private void stopLearning() {
		if (mStbLearnHelper != null) {
			mStbLearnHelper.stopLearn(mHandle, rcId, keyId);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.step_btn) {
			onClickStep();
		}
	}

	@Override
	protected boolean initDatas() {
		WukongRcPanelDev rcDev = null;
		WukongENHDev enhDev = (WukongENHDev) getBaseDev();
		if (enhDev != null) {
			rcDev = enhDev.getRcPanelDev();
		}
		if (rcDev != null) {
			dev = rcDev;
			mStbLearnHelper = WukongStbLearnHelper.getInstance();
		}
		return rcDev != null;
	}

	@Override
	protected void initField() {
		contents = getResources().getStringArray(R.array.wukg_eh_learn_steps_content);
		titles = getResources().getStringArray(R.array.wukg_eh_learn_steps_title);
		fixKeyNames = getResources().getStringArray(R.array.wukg_eh_fix_keys);
		btText.add(getString(R.string.wukg_keylearn_action_start));
		btText.add(getString(R.string.wukg_keylearn_action_stop));
		ivContentRid.add(R.drawable.wukg_eh_learn_step1);
		ivContentRid.add(R.drawable.wukg_eh_learn_step2);

		// Read after the arrays and lists are filled; the ids are passed to every start and stop
		// call.
		rcId = mExtra.getByte("rc_id");
		keyId = mExtra.getByte("key_id");
		fixKey = mExtra.getBoolean("fix_key");
	}

	@Override
	protected void initView() {
		setTitle(R.string.wukg_learn_dialog_title);
		rlSteps.add((RelativeLayout) findViewById(R.id.rl_step1));
		rlSteps.add((RelativeLayout) findViewById(R.id.rl_step2));
		ivSteps.add((ImageView) findViewById(R.id.iv_step1));
		ivSteps.add((ImageView) findViewById(R.id.iv_step2));
		tvSteps.add((TextView) findViewById(R.id.tv_step1));
		tvSteps.add((TextView) findViewById(R.id.tv_step2));
		tvStepContent = (TextView) findViewById(R.id.tv_step_content);
		ivStepContent = (ImageView) findViewById(R.id.iv_step_content);
		btStep = (Button) findViewById(R.id.step_btn);
		for (int i = 0; i < tvSteps.size(); i++) {
			tvSteps.get(i).setText(titles[i]);
		}
		setOnClickListener(btStep);
		// learn started / learn finished / learn failed
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_READY);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_SUCCESS);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_FAILED);
	}

	@Override
	public boolean onBackPressed() {
		stopLearning();
		return super.onBackPressed();
	}

	@Override
	public void onDestroyView() {
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		stopLearning();
		super.onDestroyView();
	}

	@Override
	public void onKitEventReceived(int evtId, int obj, int result) {
		switch (evtId) {
		case WukongStbLearnHelper.EVENT_LEARN_READY:
			enterStep(1);
			break;
		case WukongStbLearnHelper.EVENT_LEARN_SUCCESS:
			showAlert(getStringSafely(R.string.wukg_rc_learn_success));
			finish();
			break;
		case WukongStbLearnHelper.EVENT_LEARN_FAILED:
			// The default of stepNum makes enterStep close the page; only a busy device sends the
			// user back to step 0 to try again.
			int step = stepNum;
			if (result == WukongStbLearnHelper.ERR_DEV_BUSY) {
				showAlert(getString(R.string.wukg_learn_key_busy));
				step = 0;
			} else {
				showAlert(getString(R.string.cmac_ir_timeout));
				step = stepNum;
			}
			enterStep(step);
			break;
		}
	}

	@Override
	protected void refreshPageUi(boolean newDev) {
		super.refreshPageUi(newDev);
		// Only a new device resets the flow to step 0.
		if (newDev == true) {
			enterStep(0);
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.wukg_fragment_key_learning);
	}
}
