/*
 * Builds a settings list for a device's electricity statistics. Every refresh rebuilds up to six
 * rows: an optional meter-adjust rate with its note, a clear-statistics row, and, in Chinese only,
 * a peak/valley header plus peak and valley rows. The adjust rate is stored on the device as a
 * scaled integer and shown as one of eleven text rates between 0.5 and 1.5. Editing either peak or
 * valley also rewrites the other period so that the two together cover a full day. Device events
 * refresh the list only between onResume and onPause, and any open peak/valley dialog is dismissed
 * on stop.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.helper.ElectricUtils;
import com.galmevo.electric.ui.ElecPeakVallyDialog;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>描述 ： 电量管理界面</p>
 */

public class WukongElecManagerFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {
    /**
     * Set only when initDatas succeeds; the other methods dereference it without a null check, so
     * they rely on that success.
     */
    private ElectricDev mElectricDev = null;
    /**
     * Held so the confirm listener can read the chosen times and onStop can dismiss it.
     */
    private ElecPeakVallyDialog mPeakVallyDialog = null;
    /** 用于标识是否点击的是peak类型的item */
    private boolean mPeakValleyFlag = false;

    /**
     * Kept as fields, not locals, so the dialog callback can update both rows in place through
     * notifyItemChanged.
     */
    private SimpleNextData mItemPeakData = null;
    private SimpleNextData mItemValleyData = null;
    /**
     * Filled by initAdjustRates with 11 entries; an entry's position is the index that
     * getElecAdjustDesc maps the device value onto.
     */
    private List<String> mAdjustRates =  new ArrayList<>(10);

    /**
     * The title is passed in extras; initField falls back to the device show name when it is
     * empty.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String title, int devHandle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        SimpleActivity.startFragment(fragment.getContext(),
                WukongElecManagerFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);

        if (null == baseDev) {
            return false;
        }

        // Pages for devices without electric support do not initialise.
        if(baseDev instanceof ElectricDev){
            mElectricDev = (ElectricDev) baseDev;
        }else{
            return false;
        }

        return true;
    }

    @Override
    protected void initField() {
        String title = mExtra.getString("bf.k.title");

        if (SysUtils.Text.isEmpty(title)) {
            title = UiUtils.Dev.getDevShowName(mHandle);
        }

        // Must run before the first refresh, because getElecAdjustDesc indexes into the rates it
        // fills.
        initAdjustRates();

        mCtrlBarHelper.setTitle(title);
    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from scratch on every refresh, so row visibility always follows the
        // current device state and UI language.
        List<BaseHolderData> dataList = new ArrayList<>(6);

        if (supportElecAdjust()) {
            SimpleNextData elecAdjustData = new SimpleNextData();
            elecAdjustData.title = ThemeManager.getString(R.string.wukg_elec_adjust);
            elecAdjustData.showArrow = true;
            // Shows the current rate read from the device.
            elecAdjustData.rightDesc = getElecAdjustDesc();
            elecAdjustData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    // The listener gets the row itself, so a successful change can update its text
                    // without a full refresh.
                    showElecAdjustDialog(elecAdjustData);
                }
            };

            dataList.add(elecAdjustData);

            // An explanatory note row placed directly under the adjust row.
            SimpleTextData data = new SimpleTextData();
            data.title = ThemeManager.getString(R.string.wukg_elec_adjust_des);
            data.mTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            data.mBgColorRid = R.color.comm_black_5;

            dataList.add(data);
        }

        SimpleNextData clearElecData = new SimpleNextData();
        clearElecData.title = ThemeManager.getString(R.string.wukg_elec_clear);
        clearElecData.showArrow = true;
        clearElecData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData baseHolderData) {
                showClearElecDialog();
            }
        };

        dataList.add(clearElecData);

        // The peak and valley rows are created again on every refresh, so the fields always point
        // at the rows currently shown.
        if (supportPeakValleyPower()) {
            SimpleTextData data = new SimpleTextData();
            data.title = ThemeManager.getString(R.string.wukg_elec_peak_valley);
            data.mTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            data.mBgColorRid = R.color.comm_black_5;

            dataList.add(data);

            mItemPeakData = new SimpleNextData();
            mItemPeakData.title = ThemeManager.getString(R.string.elec_peak_power);
            mItemPeakData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, true);
            mItemPeakData.showArrow = true;
            // Both rows share this fragment's onItemClick, which tells them apart by title.
            mItemPeakData.mItemClickListener = this;

            dataList.add(mItemPeakData);

            mItemValleyData = new SimpleNextData();
            mItemValleyData.title = ThemeManager.getString(R.string.elec_valley_power);
            mItemValleyData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, false);
            mItemValleyData.showArrow = true;
            mItemValleyData.mItemClickListener = this;

            dataList.add(mItemValleyData);
        }

        updateListDatas(dataList);
    }

    private void initAdjustRates() {
        // 0.5~1.5
        mAdjustRates.clear();
        // Runs i from 0 to 10: for example, i = 0 gives 0.5, i = 5 gives 1.0 and i = 10 gives 1.5,
        // each formatted to one decimal.
        for (int i = 0; i <= 10; ++i) {
            mAdjustRates.add(SysUtils.Format.formatBigDecimal((i / 10.0f) + 0.5f, 1));
        }
    }

    private String getElecAdjustDesc() {
        ElectricInfo electricInfo = mElectricDev.getElectricInterface();

        // The default is the middle entry, index 5, which is the 1.0 rate.
        int adjustIndex = mAdjustRates.size() / 2;
        if (electricInfo != null) {
            // The device value is treated as the rate times 100. For example, 120 / 10 - 5 = 7,
            // which picks "1.2". Integer division drops the last digit, and out-of-range results
            // fall back to the middle entry.
            adjustIndex = (electricInfo.getAdjustValue() / 10) - 5;
            if (adjustIndex < 0 || adjustIndex >= mAdjustRates.size())
                adjustIndex = mAdjustRates.size() / 2;
        }

        return mAdjustRates.get(adjustIndex);
    }

    @Override
    public void onItemClick(View itemView, BaseHolderData holderData) {
        // Only SimpleNextData rows carry a title to match on; anything else is ignored.
        if (!(holderData instanceof SimpleNextData))
            return;

        CharSequence tittle = ((SimpleNextData) holderData).title;
        ElectricInfo electricInfo = mElectricDev.getElectricInterface();
        if (electricInfo == null)
            return;

        ClibElecDayPeriod clibElecDayPeriod = null;
        String dialogTitle = null;

        // Rows are recognised by their displayed title. For any other row the period stays null
        // and no dialog opens.
        boolean isPeak = ThemeManager.getString(R.string.elec_peak_power).equals(tittle);
        boolean isValley = ThemeManager.getString(R.string.elec_valley_power).equals(tittle);

        if (isPeak) {
            clibElecDayPeriod = electricInfo.getPeak();
            dialogTitle = ThemeManager.getString(R.string.elec_peak_manager);
            // Remembers which period the dialog edits, for the confirm listener to use later.
            mPeakValleyFlag = true;
        } else if (isValley) {
            clibElecDayPeriod = electricInfo.getValley();
            dialogTitle = ThemeManager.getString(R.string.elec_valley_manager);
            mPeakValleyFlag = false;
        }

        if (clibElecDayPeriod != null) {
            short startMin = clibElecDayPeriod.getBeginMinute();
            // Splits minutes of the day into hour and minute. For example, 1330 becomes 22:10, and
            // a value of 1440 wraps to 00:00 through the % 24.
            int startHour = startMin / 60;
            startMin = (short) (startMin % 60);

            startHour = startHour % 24;

            short endMin = clibElecDayPeriod.getFinishMinute();
            int endHour = endMin / 60;
            endMin = (short) (endMin % 60);
            endHour = endHour % 24;

            mPeakVallyDialog = ElecPeakVallyDialog.buildElecPeakValleyDialog(this, dialogTitle,
                    startHour, startMin, endHour, endMin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without admin permission the confirmation does nothing.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }

                    ElecCtrlInterface ctrlInterface = mElectricDev.getElecCtrlInterface();

                    if (mPeakVallyDialog != null && ctrlInterface!= null) {
                        // The dialog's times are handled as minutes of the day, as
                        // notifyItemChanged's /60 and %60 show.
                        int endValue = mPeakVallyDialog.getEndTime();
                        int startValue = mPeakVallyDialog.getStartTime();
                        int diff = (short) (endValue - startValue);

                        // A negative span means the period crosses midnight. For example, start
                        // 1320 (22:00) and end 480 (08:00) give -840, and adding 1440 makes it
                        // 600.
                        if (diff < 0) {
                            diff = (short) (24 * 60 + diff);
                        }

                        // The edited period gets start and span, and the other period starts at
                        // its end and takes the rest of the day. With the example above, peak is
                        // 1320 for 600 and valley is 480 for 840.
                        if (mPeakValleyFlag) {
                            ctrlInterface.setPeakTime((short) startValue,
                                                    (short) (diff));
                            ctrlInterface.setValleyTime((short) endValue,
                                                    (short) (24 * 60 - (diff)));

                            notifyItemChanged(mItemPeakData, mItemValleyData, startValue, endValue);
                        } else {
                            ctrlInterface.setValleyTime((short) startValue,
                                                    (short) (diff));
                            ctrlInterface.setPeakTime((short) endValue,
                                                    (short) (24 * 60 - (diff)));

                            notifyItemChanged(mItemValleyData, mItemPeakData, startValue, endValue);
                        }
                    } else {
                        // Shown when the dialog is gone or the device offers no control interface.
                        showAlert("配置失败");
                    }

                }
            });

            mPeakVallyDialog.show(this);
        }
    }

    /**
     * The first row gets start–end and the second gets end–start, matching the complementary
     * periods just sent to the device.
     */
    private void notifyItemChanged(SimpleNextData data, SimpleNextData otherData,
                                   int startValue, int endValue) {
        if (data == null || otherData == null)
            return;

        // The % 24 keeps an end of 1440 displayed as 00:00.
        int startHour = startValue / 60 % 24;
        int startMin = startValue % 60;
        int endHour = endValue / 60 % 24;
        int endMin = endValue % 60;

        data.rightDesc = BsLogicUtils.Business.formatPeriodTime(startHour, startMin, endHour, endMin);
        data.notifyDataChanged();

        otherData.rightDesc = BsLogicUtils.Business.formatPeriodTime(endHour, endMin, startHour, startMin);
        otherData.notifyDataChanged();
    }

    private boolean supportElecAdjust() {
        ElectricInfo electricInfo = mElectricDev.getElectricInterface();

        if (electricInfo == null)
            return false;

        return electricInfo.isSupportAdjust();
    }

    /**
     * Peak/valley rows appear only under the Chinese UI language and when the device reports
     * electric support.
     */
    private boolean supportPeakValleyPower() {
        // 只有中文的时候才支持峰谷电价
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH))
            return false;

        return mElectricDev.isSupportElectric();
    }

    private void showElecAdjustDialog(final SimpleNextData elecAdjustData) {
        // The wheel is registered under id 2, and the confirm listener reads its selection back
        // with the same id.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(mAdjustRates)
                .currentValue(getElecAdjustDesc());

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.wukg_elec_adjust), null);

        dialogFragment.addItems(item);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                String selectRate = dialogFragment.getSelectedValue(2);

                // The chosen text is scaled back to the device form. For example, "1.2" goes out
                // as 120, which getElecAdjustDesc maps back to index 7.
                short rateValue = (short) (SysUtils.Format.formatFloat(selectRate) * 100);

                ElecCtrlInterface ctrlInterface = mElectricDev.getElecCtrlInterface();
                // The value stays -2 when there is no control interface, so only a device result
                // of 0 updates the row text.
                int result = -2;
                if (ctrlInterface != null) {
                    result = ctrlInterface.setElecAdjust(rateValue);
                }

                if (result == 0) {
                    elecAdjustData.rightDesc = selectRate;
                    elecAdjustData.notifyDataChanged();
                }

                Log.Tools.i("control set elec adjust value,result : " + result);
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialogFragment.show(this);
    }

    private void showClearElecDialog() {
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.wukg_elec_alert_clear), 0);

        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                ElecCtrlInterface ctrlInterface = mElectricDev.getElecCtrlInterface();
                int result = -2;
                if (ctrlInterface!= null)
                    result = ctrlInterface.clearStatInfo(3);

                Log.Tools.i("control clear elec stat info, result : " + result);
            }
        });

        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        msgDialogFragment.show(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int param1, int param2) {
        switch (eventId) {
            // Events 1 to 4 rebuild the whole list; all other ids are ignored.
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so refreshes happen only while the page is in
        // the foreground.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0,
                99);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop so that no dialog stays bound to a page that is no longer visible.
        if (mPeakVallyDialog != null)
            mPeakVallyDialog.dismiss();
    }
}
