/*
 * Builds the settings screen for a curtain motor and sends its configuration commands through
 * CLib. Rows are built once in onProvideItems and kept in fields. refreshData reloads device and
 * motor info for mHandle, and refreshItemData copies the motor's open type into those rows. A
 * direction or open-type change sends a command and then opens a 10-second window in which status
 * events with ID 4 are dropped; a delayed handler message closes the window and refreshes. onPause
 * cancels that window without refreshing.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTripLimitActivity;

import java.util.ArrayList;
import java.util.List;

public class CurtainSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Length of the post-command window in milliseconds: 10000 ms is 10 seconds.
     */
    private static final int DEF_REFRESH_DELAY = 10000;

    private static final int MSG_DELAY_REFRESH = 1;

    private DevInfo mDev;

    private Obj obj;

    /**
     * Extras passed to obtainExtrasData, kept for the trip-limit page; the timer and bind pages
     * are opened with mBundle instead.
     */
    private Bundle mExtra;

    /**
     * Motor state read by handle in refreshData; while it is null the trip-limit and direction
     * rows are left out and the open-type row is built with empty text.
     */
    private ZhMotorInfo mMotor;

    private SmartSettingsItem mBindItem; // 绑定
    private SmartSettingsItem mTripLimitItem; // 行程限位
    private SmartSettingsItem mDirReverseItem; // 调反电机运动方向
    private SmartSettingsItem mTimerItem; // 定时器

    private SmartSettingsItem mOpenTypeItem; // 开合类型
    private SmartSettingsItem mUpDownItem;
    private SmartSettingsItem mLeftRightItem;
    private List<SmartSettingsItem> mOpenTypeChildren;
    /**
     * Open type last copied from mMotor by refreshItemData, compared with the picked child so that
     * choosing the current type sends no command.
     */
    private byte mCurtainType;

    private SmartSettingsItem mRebootItem;

    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The window is closed before refreshing so that later event 4 callbacks update the
            // rows again.
            isDelaying = false;
            mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
            refreshData();
            cmdHandler.doRefreshNow();
        };
    };

    /**
     * Rows are told apart by comparing their title with the localized string each row was built
     * with.
     */
    private SmartSettingsItem.OnSelectedListener<String> mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {
        @Override
        public void onSelected(View view, String title, String msg) {
            if (getString(R.string.common_timer).equals(title)) {
                Intent it = new Intent(CurtainSmartSettingsActivity.this, ZhCurtainTimerListActivity.class);
                it.putExtras(mBundle);
                startActivity(it);
            } else if (getString(R.string.pop_menu_bind_curtain).equals(title)) {
                // Skips a tap that follows the previous one too closely, so one touch does not
                // open the page twice.
                if (!MyUtils.isFastDoubleClick()) {
                    handleBind();
                }
            } else if (getString(R.string.curtain_dev_setting_trip_limit).equals(title)) {
                if (!MyUtils.isFastDoubleClick()) {
                    setTripLimit();
                }
            }
        }
    };

    /**
     * True while a command's refresh window is open; changeDir and changeOpenType set it, and the
     * handler message and onPause clear it.
     */
    private boolean isDelaying = false;
    /**
     * Expanded state of the open-type row; it is passed to the row only when the row is first
     * built.
     */
    private boolean mOpenTypeExsensible = false;

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_CURTAIN;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {
        mExtra = extras;
        refreshData();
    }

    @Override
    protected boolean obtainDevFlag() {
        // The result is the inverse of the shared isRFDev flag in ZhCurtainTabActivity.
        return !ZhCurtainTabActivity.isRFDev;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        // Rows are created lazily and reused on every call, so each rebuild returns the same
        // objects; the bind row is always present, while the trip-limit, direction, reboot and
        // shortcut rows depend on motor support, device kind and config.
        ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();

        if (mBindItem == null) {
            mBindItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.pop_menu_bind_curtain), null, "", mItemListener);
            mBindItem.setTitleMsg(getString(R.string.device_control),
                    null, true, false, null);
        }
        list.add(mBindItem);

        if (mMotor != null && mMotor.isSupportTripLimit()) {
            if (mTripLimitItem == null) {
                mTripLimitItem = SmartSettingsItem.buildRightMoreItem(
                        getString(R.string.curtain_dev_setting_trip_limit), null, "", mItemListener);
            }
            list.add(mTripLimitItem);
        }

        // mOpenTypeChildren is reused as the child list of the open-type row, so it is cleared and
        // refilled in place rather than replaced.
        if (mOpenTypeChildren == null) {
            mOpenTypeChildren = new ArrayList<SmartSettingsItem>();
        } else {
            mOpenTypeChildren.clear();
        }
        if (mUpDownItem == null) {
            mUpDownItem = SmartSettingsItem.buildExtensibleChild(
                    getString(R.string.curtain_type_updown), null, mMotor != null && (mMotor.type == 1));
        }
        if (mLeftRightItem == null) {
            mLeftRightItem = SmartSettingsItem.buildExtensibleChild(
                    getString(R.string.curtain_type_leftright), null, mMotor != null && (mMotor.type == 0));
        }
        mOpenTypeChildren.add(mUpDownItem);
        mOpenTypeChildren.add(mLeftRightItem);

        if (mOpenTypeItem == null) {
            // The summary text is set only here; later type changes reach the row through
            // mSelectDesc in refreshItemData.
            String txt = "";
            if (mMotor != null && (mMotor.type == 1)) {
                txt = getString(R.string.curtain_type_updown);
            } else if (mMotor != null && (mMotor.type == 0)) {
                txt = getString(R.string.curtain_type_leftright);
            }
            mOpenTypeItem = SmartSettingsItem.buildExtensibleItem(
                   getString(R.string.curtain_type_open), null, txt, mOpenTypeExsensible, mOpenTypeChildren,
                   new SmartSettingsItem.OnSelectedListener<String>() {
                       @Override
                       public void onSelected(View view, String title, String msg) {
                           // An empty title with "true" or "false" as msg is an expand or collapse
                           // of the row, so it only records the state; any other call is a child
                           // being picked. For example, title "" with msg "TRUE" stores expanded
                           // as true.
                           if (!TextUtils.isEmpty(title) || (!"true".equalsIgnoreCase(msg) && !"false".equalsIgnoreCase(msg))) {
                               // When permission check 2101 fails, nothing is sent and an
                               // immediate refresh redraws the unchanged state.
                               if (!PermissionManager.checkPermission(2101)) {
                                   cmdHandler.doRefreshNow();
                                   return;
                               }
                               mOpenTypeExsensible = false;
                               // A command goes out only when the picked type differs from
                               // mCurtainType; for instance, picking up/down while the type is 1
                               // does nothing.
                               if (getString(R.string.curtain_type_updown).equals(msg) && mCurtainType != 1) {
                                   changeOpenType();
                                   cmdHandler.doRefreshNow();
                               } else if (getString(R.string.curtain_type_leftright).equals(msg) && mCurtainType != 0) {
                                   changeOpenType();
                                   cmdHandler.doRefreshNow();
                               }
                           } else {
                               mOpenTypeExsensible = Boolean.valueOf(msg);
                           }
                       }
                   });
        }
        list.add(mOpenTypeItem);

        // 调反电机运动方向
        if (mMotor != null && mMotor.isSupportDir()) {
            if (mDirReverseItem == null) {
                mDirReverseItem = SmartSettingsItem.buildSingleChoiceItem(
                        getString(R.string.curtain_dir_reverse), null,
                        mMotor.isDirReverse(), new SmartSettingsItem.OnSelectedListener<Boolean>() {

                            @Override
                            public void onSelected(View view, Boolean title, Boolean msg) {
                                if (!PermissionManager.checkPermission(2101)) {
                                    cmdHandler.doRefreshNow();
                                    return;
                                }
                                // msg carries the new reverse flag from the single-choice row.
                                changeDir(msg);
                            }
                        });
            } else {
                mDirReverseItem.mSelectStat = mMotor.isDirReverse();
            }
            list.add(mDirReverseItem);
        }

        // The reboot row is offered only for devices that are not RF.
        if(!ZhCurtainTabActivity.isRFDev) {
            if (mRebootItem == null) {
                mRebootItem = obtainRebootItem();
            }
            list.add(mRebootItem);
        }
        if (Config.getInstance().is_support_desk_short_cut) {
            SmartSettingsItem<String> dskIt = obtainDeskShortcutItem();
            // When present, the desktop shortcut is the final row and is marked as last.
            dskIt.setLastItem(true);
            list.add(dskIt);
        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDelaying = false;
        // Cancels a pending window so that no refresh fires while the screen is paused.
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        refreshItemData();
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void CallbackHandler(int eventID, int main_type, int sub_type) {
        // During the window after a command, event 4 is dropped before the base class sees it.
        if (eventID == 4 && isDelaying) {
            // 控制命令下发后延时期间忽略状态刷新
            return;
        }
        super.CallbackHandler(eventID, main_type, sub_type);
        Log.Activity.d("--debug event:"+eventID);
        switch (eventID) {
            case 1:
            case 2:
            case 3:
            case 4:
            // These events reload motor data, copy it into the rows and redraw the list.
            case 11: {
                refreshData();
                refreshItemData();
                cmdHandler.doRefreshNow();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 修改电机运动方向
     */
    private void changeDir(boolean isReverse) {
        int ret = -1;
        // The window is restarted from zero around the command, so a second change made within 10
        // s extends the window rather than being cut short by the earlier message.
        isDelaying = false;
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        byte dir = (byte) (isReverse ? 1 : 0);
        // RF devices take the motor call and other devices take the controller call; both get 1
        // for reversed and 0 for normal.
        if (ZhCurtainTabActivity.isRFDev) {
            ret = CLib.ClZhMotorDirSet(mHandle, dir);
        } else {
            ret = CLib.ClZhclSetDir(mHandle, dir);
        }
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;
        Log.Activity.d("--debug ClZhMotorDirSet ret=" + ret);
        // A return of 0 counts as success; any other value shows the failure toast.
        if (ret == 0) {
            AlertToast.showAlert(this, getString(R.string.common_success));
        } else {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
    }

    private void changeOpenType() {
        // Does nothing when no motor info has been loaded.
        if(mMotor!=null) {
            isDelaying = false;
            mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
            mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
            isDelaying = true;
            boolean isSlave = MyUtils.isSlaveHandle(mHandle);
            // The new type is the opposite of the current one: type 0 sends 1, and any other value
            // sends 0.
            byte type = (byte) (mMotor.type == 0 ? 1 : 0);
            int ret = -1;
            if (isSlave) {
                ret = CLib.ClZhMotorTypeSet(mHandle, type, mMotor.index);
            } else {
                ret = CLib.ClZhclSetType(mHandle, type, mMotor.index);
            }
            // A device bound to this motor, found by its magic and type, gets the same type change
            // through the same kind of call as this handle.
            DevInfo indevInfo = ZhCurtainDevUtils.findBindDev(mHandle, mMotor.magic, mMotor.type);
            if (indevInfo != null) {
                ZhMotorInfo indevMotor = ZhCurtainDevUtils.getMotorInfo(indevInfo.handle);
                if (indevMotor != null) {
                    int bindRet;
                    if (isSlave) {
                        bindRet = CLib.ClZhMotorTypeSet(indevInfo.handle, type, indevMotor.index);
                    } else {
                        bindRet = CLib.ClZhclSetType(indevInfo.handle, type, indevMotor.index);
                    }
                    // With a bound device, success is shown only when both commands return 0; if
                    // that device's motor info is missing, no toast is shown at all.
                    if (ret == 0 && bindRet == 0) {
                        AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.common_fail));
                    }
                }
            } else if (ret == 0) {
                AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }
    }

    private void handleBind() {
        // The bind page opens only if at least one bindable device exists; otherwise a centered
        // tip is shown for 3000 ms.
        boolean hasBind = hasBindableDev();
        if (hasBind) {
            UIHelper.showPage(this, ZhCurtainBindDevActivity.class, mBundle);
        } else {
            AlertToast.showCenterTips(this,
                    this.getString(R.string.curtain_no_bindable_dev_tip), 3000);
        }
    }

    private boolean hasBindableDev() {
        // Motor info is read again here rather than taken from mMotor, so the check uses the
        // current state.
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(mHandle);
        if (motor == null) {
            return false;
        }
        List<DevInfo> devlist = ZhCurtainDevUtils.findAllBindableDev(mHandle, motor.type);
        // A null list and an empty list both count as no bindable device.
        return !(devlist == null || devlist.isEmpty());
    }

    private void refreshData() {
        obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        // When an object is found for the handle, it is cast to Slave and its dev_info is wrapped
        // in a virtual device; otherwise the device is looked up directly by handle.
        if (obj != null) {
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave) obj).dev_info);
        } else {
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
        mMotor = ZhCurtainDevUtils.getMotorInfo(mHandle);
        if (mMotor != null) {
            Log.Activity.d("--debug mMotor.dir:"+mMotor.dir);
        }
    }

    private void refreshItemData() {
        // Types other than 0 and 1 leave the rows as they were, and mCurtainType still takes the
        // new value.
        if (mMotor != null) {
            mCurtainType = mMotor.type;
            if (mMotor.type == 1) {
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_updown);

                mUpDownItem.mSelectStat = true;
                mLeftRightItem.mSelectStat = false;
            } else if (mMotor.type == 0) {
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_leftright);

                mUpDownItem.mSelectStat = false;
                mLeftRightItem.mSelectStat = true;
            }
        }
    }

    private void setTripLimit() {
        // The trip-limit page receives the extras given to obtainExtrasData rather than mBundle.
        UIHelper.showPage(this, ZhCurtainTripLimitActivity.class, mExtra);
    }
}
