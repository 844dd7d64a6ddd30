/*
 * Shows and controls the four switch paths of one RF switch device, or of a group of devices when
 * group handles are present. refreshData looks the device up by mHandle and caches its device-type
 * helper. refreshCircleUI and refreshCtrlUI read each path's on state from that helper. A click on
 * a path control toggles the path through mCommCmdHandler, which calls sendCommCmd. Device
 * callbacks and onResume go back through the same handler to redraw the views, and onStop releases
 * what the handler holds.
 */
package com.galmevo.rf.sfswitch.yinsu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;

@Deprecated
public class YsSwitchPanelActivity extends BaseActivity {
    /**
     * Device-type helper that answers isPathOn and isDataValid; it stays null until refreshData
     * finds the slave, and every refresh method does nothing while it is null.
     */
    private RFLHXSwitchDev mRFLHXSwitchDev;
    /**
     * Comes from the "ShowTitle" extra and decides title visibility only for a single device; a
     * group always shows its title.
     */
    private boolean mShowTitle;
    private ImageView mIvCircle1, mIvCircle2, mIvCircle3, mIvCircle4, mIvCircleCenter;
    private TextView mTvCircleCenterDesc;
    private TextView mTvSwitch1, mTvSwitch2, mTvSwitch3, mTvSwitch4;
    private Slave mSlave;
    /**
     * Device info of the looked-up slave; it is passed to checkStatus with each handled callback
     * result.
     */
    private DevInfo mMasterDevInfo;

    /**
     * Every command goes out through sendCommCmd, so the arg given to onHappened must be a Boolean
     * path state or the casts below throw.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler(){
        @Override
        public void doFirst(int cmdCode, Object arg) {
            // The first and last phases both send the same command, so the device receives the
            // requested state in both cases.
            sendCommCmd(cmdCode, (Boolean) arg);
        }

        @Override
        public void doLast(int cmdCode, Object arg) {
            sendCommCmd(cmdCode, (Boolean) arg);
        }

        @Override
        public void doRefresh() {
            // Views are redrawn only when the device is found and reports valid data, so stale or
            // missing data never reaches the screen.
            if (refreshData()) {
                refreshCircleUI();
                refreshCtrlUI();
            }
        }
    };

    private void getExtraData() {
        // With no "handle" extra the handle is 0, and the lookup in refreshData then decides
        // whether the screen stays open.
        mHandle = getIntent().getIntExtra("handle", 0);
        mShowTitle = getIntent().getBooleanExtra("ShowTitle", false);
    }

    private void onClickCtrlPath(View v) {
        if (mRFLHXSwitchDev != null) {
            // The tag is the path index 0 to 3 set in initSubView; it is passed on as the command
            // code.
            int path = (Integer) v.getTag();
            // Selection mirrors the path's current on state (see refreshCtrlUI), so the new state
            // is the opposite of what is shown.
            boolean newState = !v.isSelected();
            mCommCmdHandler.onHappened(path, newState);
            CommSoundHelper.getInstance().playSound(1);
        }
    }

    /**
     * Picks one of three looks: all four paths on, all off, or mixed, where each path gets its own
     * on or closed image and the text lists the paths that are on.
     */
    private void refreshCircleUI() {
        if (mRFLHXSwitchDev != null) {
            boolean isPass0 = mRFLHXSwitchDev.isPathOn(mHandle, 0);
            boolean isPass1 = mRFLHXSwitchDev.isPathOn(mHandle, 1);
            boolean isPass2 = mRFLHXSwitchDev.isPathOn(mHandle, 2);
            boolean isPass3 = mRFLHXSwitchDev.isPathOn(mHandle, 3);

            StringBuilder sb = new StringBuilder();
            if (isPass0 && isPass1 && isPass2 && isPass3) {
                mIvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
                mIvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
                mIvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
                mIvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4);
                mIvCircleCenter.setImageResource(R.drawable.rf_sf_panel_center);
                sb.append(getString(R.string.rf_dhx_switch_all_on));
            } else if (!(isPass0 || isPass1 || isPass2 || isPass3)) {
                mIvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
                mIvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
                mIvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
                mIvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
                mIvCircleCenter.setImageResource(R.drawable.rf_sf_panel_center_close);
                sb.append(getString(R.string.rf_dhx_switch_all_off));
            } else {
                // Example: paths 0 and 2 on and 1 and 3 off give circles 1 and 3 the "_un" image,
                // circles 2 and 4 the closed image, and the text "1 | 3".
                if (isPass0) {
                    mIvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_un);
                    sb.append(1);
                } else {
                    mIvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1_close);
                }
                if (isPass1) {
                    mIvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_un);
                    // A separator is added only after an earlier number, so the text never starts
                    // with " | ".
                    if (!sb.toString().isEmpty()) {
                        sb.append(" | ");
                    }
                    sb.append(2);
                } else {
                    mIvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2_close);
                }
                if (isPass2) {
                    mIvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_un);
                    if (!sb.toString().isEmpty()) {
                        sb.append(" | ");
                    }
                    sb.append(3);
                } else {
                    mIvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3_close);
                }
                if (isPass3) {
                    mIvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_un);
                    if (!sb.toString().isEmpty()) {
                        sb.append(" | ");
                    }
                    sb.append(4);
                } else {
                    mIvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4_close);
                }
                mIvCircleCenter.setImageResource(R.drawable.rf_sf_panel_center_un);
            }
            mTvCircleCenterDesc.setText(sb.toString());
        }
    }

    /**
     * Path i's control is selected when path i is on; onClickCtrlPath relies on this selection to
     * work out the toggle.
     */
    private void refreshCtrlUI() {
        if (mRFLHXSwitchDev != null) {
            mTvSwitch1.setSelected(mRFLHXSwitchDev.isPathOn(mHandle, 0));
            mTvSwitch2.setSelected(mRFLHXSwitchDev.isPathOn(mHandle, 1));
            mTvSwitch3.setSelected(mRFLHXSwitchDev.isPathOn(mHandle, 2));
            mTvSwitch4.setSelected(mRFLHXSwitchDev.isPathOn(mHandle, 3));
        }
    }

    /**
     * The slave and its device info are read again on each call, while the device-type helper is
     * fetched only once and then reused. If the slave lookup fails, an earlier helper is still
     * used.
     */
    private boolean refreshData() {
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (mSlave != null) {
            if (mRFLHXSwitchDev == null) {
                mRFLHXSwitchDev = (RFLHXSwitchDev) ShareData.getDevTypeCallback().getDevTypeClass(mSlave
                        .dev_type, mSlave.ext_type);
            }
            mMasterDevInfo = mSlave.dev_info;
        }
        // Returns true only when a helper exists and reports valid data for mHandle.
        return (mRFLHXSwitchDev != null) && mRFLHXSwitchDev.isDataValid(mHandle);
    }

    private void sendCommCmd(int cmdCode, boolean newState) {
        int cmdIndex;
        // A non-empty group handle array takes priority, so the command goes to every group member
        // instead of the single device.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            cmdIndex = RFSwitchStat.sendCtrlCmd(cmdCode, newState, mGroupHandles);
        } else {
            cmdIndex = RFSwitchStat.sendCtrlCmd(cmdCode, newState, mHandle);
        }
        // Only when the send call returns 0 are the views redrawn right away from the current path
        // state.
        if (cmdIndex == 0) {
            refreshCtrlUI();
            refreshCircleUI();
        }
    }

    @Override
    protected void CallbackHandler(int TransId, int result, int handle) {
        super.CallbackHandler(TransId, result, handle);
        // Only these transaction ids refresh the panel and report their result through
        // checkStatus; other ids are left to the base class alone.
        switch (TransId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                mCommCmdHandler.doCmdRefresh();
                checkStatus(TransId, result, mMasterDevInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Every click the base class routes here is treated as a path click, so the view must
        // carry an Integer tag.
        onClickCtrlPath(v);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mIvCircle1 = (ImageView) subFindViewById(R.id.iv_ys_switch_circle1);
        mIvCircle2 = (ImageView) subFindViewById(R.id.iv_ys_switch_circle2);
        mIvCircle3 = (ImageView) subFindViewById(R.id.iv_ys_switch_circle3);
        mIvCircle4 = (ImageView) subFindViewById(R.id.iv_ys_switch_circle4);
        mIvCircleCenter = (ImageView) subFindViewById(R.id.iv_ys_switch_circle_center);
        mTvCircleCenterDesc = (TextView) subFindViewById(R.id.tv_ys_switch_circle_center_desc);

        mTvSwitch1 = (TextView) subFindViewById(R.id.tv_ys_switch_ctr1);
        // Tags 0 to 3 match the path indexes that isPathOn reads and that sendCommCmd sends as
        // command codes.
        mTvSwitch1.setTag(0);
        mTvSwitch2 = (TextView) subFindViewById(R.id.tv_ys_switch_ctr2);
        mTvSwitch2.setTag(1);
        mTvSwitch3 = (TextView) subFindViewById(R.id.tv_ys_switch_ctr3);
        mTvSwitch3.setTag(2);
        mTvSwitch4 = (TextView) subFindViewById(R.id.tv_ys_switch_ctr4);
        mTvSwitch4.setTag(3);

        setOnClickListner(mTvSwitch1, mTvSwitch2, mTvSwitch3, mTvSwitch4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Data is loaded before the layout is set so that mSlave is ready for the title below.
        if (!refreshData()) {
            finish();
        }
        setContentView(R.layout.activity_rf_ys_switch_panel);
        // A group uses the group title passed in; a single device uses its own name.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        } else {
            setTitleVisibility(mShowTitle);
            setTitle(WuDev.getWuDevName(mSlave));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCommCmdHandler != null) {
            // Brings the views up to date each time the screen returns to the foreground.
            mCommCmdHandler.doRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the handler drop whatever it still holds once the screen is no longer visible.
        mCommCmdHandler.releaseAll();
    }
}
