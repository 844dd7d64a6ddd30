/*
 * Monthly electricity page that backs its chart with a history-curve UI object shared per device
 * handle through HistoryRecordAgent. A query starts on each resume and stops on pause, and event
 * 402 triggers a full refresh.
 */
package com.galmevo.mcbwnf1pdx.ui;

import com.galmevo.electric.ui.CommElecMonthFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMacbeeV2UIImpl;
import com.galmevo.wukit.ShareData;

public class WnF1PdxElecMonthFragment extends CommElecMonthFragment{
	private IHisRecdTmGCurveUI mHisRecdTmGUI;

	public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        // Built once per fragment: an existing curve UI registered for the handle is reused;
        // otherwise a new one keeping 366 entries is created and saved with the agent, so later
        // pages for the same handle get it.
        if(mHisRecdTmGUI == null){
            IHisRecdUI agentIf = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (agentIf instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) agentIf;
            }
            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMacbeeV2UIImpl(getHandle());
                mHisRecdTmGUI.setSaveCount(366);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
		return mHisRecdTmGUI;
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Relies on onCompatResume having set the field.
		mHisRecdTmGUI.stopQuery();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 注册历史记录事件范围 400~499
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
		mHisRecdTmGUI = getHisRecdUiInterface();
		mHisRecdTmGUI.startSingleQuery();
	}

	@Override
	public void onKitEventReceived(int event, int handle, int errType) {
		super.onKitEventReceived(event, handle, errType);
		switch (event) {
			case 402:
				refreshPageUi(true);
				break;
			default:
				break;
		}
	}
}
