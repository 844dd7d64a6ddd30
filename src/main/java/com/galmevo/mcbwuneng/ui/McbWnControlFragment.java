/*
 * A fragment with one power checkbox for the device under mHandle, which initDatas looks up and
 * keeps only if it is a McbWunengSlave. A click on the checkbox sends the checked state to the
 * device through doCmdPower and plays a sound. While the page is resumed it listens for kit events
 * on the handle. Events 1 to 3 redraw the checkbox from the device's switch state. Event 4, and
 * any failed power command, first looks the device up again and then hands off to the base
 * refresh.
 */
package com.galmevo.mcbwuneng.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

@Deprecated
public class McbWnControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Set by initDatas and used for both commands and state, so the other methods expect initDatas
     * to have succeeded first.
     */
    private McbWunengSlave mWunengSlave = null;
    private CheckBox mChbPower = null;
    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_control_fragment);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // On a missing device or a device of another type this returns false and leaves the
        // previously resolved device in place.
        if (baseDev == null || !(baseDev instanceof McbWunengSlave)) {
            return false;
        }

        mWunengSlave = (McbWunengSlave) baseDev;
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mChbPower = (CheckBox) findViewById(R.id.chb_wuneng_power);
        setOnClickListener(mChbPower);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int viewId = view.getId();
        if (viewId == R.id.chb_wuneng_power) {
            // The checkbox's checked state at click time is sent as the wanted power state.
            doCmdPower(mChbPower.isChecked());
            CommSoundHelper.getInstance().playSound(1);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so events reach this page only while it
        // is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int kwhat, int arg1, int arg2) {
        // Every event is logged before the switch, including kinds this page ignores.
        UiUtils.Dev.logKitEvent(this, kwhat, arg1, arg2);
        switch (kwhat) {
            case 1:
            case 2:
            case 3:
                refreshPageUi();
                break;

            case 4:
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Re-enabling before setting the state keeps the checkbox usable after any refresh; its
        // checked state comes from switch 0 of the device.
        mChbPower.setEnabled(true);
        mChbPower.setChecked(mWunengSlave.isSwitchOpen(0));
    }

    @Override
    protected void refreshPageUi(boolean fromRecv) {
        // Only event-driven refreshes look the device up again; if that lookup fails, the whole
        // refresh is skipped.
        if (fromRecv) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(fromRecv);
    }

    private void doCmdPower(boolean isOpen) {
        if (mWunengSlave != null) {
            int ret = mWunengSlave.ctrlPower(isOpen);
            // A nonzero result is treated as failure, so the page reloads instead of showing the
            // toast.
            if (ret != 0) {
                refreshPageUi(true);
            }else{
                Toast.makeText(getContext(), "控制成功！！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
