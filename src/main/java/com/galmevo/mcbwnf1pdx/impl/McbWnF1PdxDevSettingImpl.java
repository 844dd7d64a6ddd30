/*
 * Builds the settings list for this slave and turns the two protection-threshold controls into
 * command codes that doCmdAction handles. Each threshold row sends its enabled flag when the check
 * box is tapped and a new value when the wheel dialog is confirmed. doCmdAction sends the enable
 * flag and the value together to the slave and writes the cached state only on success. Stored
 * thresholds are whole kW multiplied by 1,000,000. provideItemData reads mMcbWnF1PdxSlave without
 * a null check, so it must only run after initData has returned true.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWnF1PdxDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * The enable codes travel with a Boolean payload and the value codes with an Integer payload;
     * doCmdAction casts msgData to match, so a different type throws ClassCastException and a null
     * throws NullPointerException on unboxing.
     */
    private static final int CMD_LOAD_THRESHOLD_ENABLE = 0xA1;
    private static final int CMD_LOAD_THRESHOLD_VALUE = 0xA2;
    private static final int CMD_CURRENT_THRESHOLD_ENABLE = 0xA3;
    private static final int CMD_CURRENT_THRESHOLD_VALUE = 0xA4;

    /**
     * Set by initData only when the base device is this slave type; while it is null, doCmdAction
     * hands every action to the superclass.
     */
    private McbWnF1PdxSlave mMcbWnF1PdxSlave;

    /**
     * 电量阈值设置项
     */
    private SimpleCheckData buildCurrentThresholdItem(@NonNull final ClibWnF1PdxState f1PdxState){
        // The right-hand text shows the stored threshold in kW and the check mark mirrors the
        // enable flag; a tap on the check box sends only the new checked state, falling back to
        // false if the view is not a CheckBox.
        SimpleCheckData simpleCheckData = buildCheckItem(ThemeManager.getString(R.string.wnf1_power_threshold_desc), 
                getThresholdDesc(f1PdxState.getCurrentThreshold()),
                f1PdxState.isCurrentThresholdEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean enable = false;
                        if (v instanceof CheckBox) {
                            enable = ((CheckBox)v).isChecked();
                        }
                        mCmdHandler.onHappened(CMD_CURRENT_THRESHOLD_ENABLE, enable);
                    }
                });
        // Tapping the row body opens the wheel dialog; the threshold is read from the state object
        // at click time, so a value confirmed earlier becomes the dialog's starting point.
        simpleCheckData.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View view, SimpleCheckData contentData) {
                showThresholdDialog(ThemeManager.getString(R.string.wnf1_power_threshold_title), 
                        f1PdxState.getCurrentThreshold(), contentData, CMD_CURRENT_THRESHOLD_VALUE);
            }
        };

        return simpleCheckData;
    }

    /**
     * Same layout as the power-threshold row, but bound to the load threshold and its two command
     * codes.
     */
    private SimpleCheckData buildLoadThresholdItem(@NonNull final ClibWnF1PdxState f1PdxState){
        SimpleCheckData simpleCheckData = buildCheckItem(ThemeManager.getString(R.string.wnf1_load_threshold_desc), 
                getThresholdDesc(f1PdxState.getLoadThreshold()),
                f1PdxState.isLoadThresholdEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean enable = false;
                        if (v instanceof CheckBox) {
                            enable = ((CheckBox)v).isChecked();
                        }
                        mCmdHandler.onHappened(CMD_LOAD_THRESHOLD_ENABLE, enable);
                    }
                });
        simpleCheckData.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View view, SimpleCheckData contentData) {
                showThresholdDialog(ThemeManager.getString(R.string.wnf1_load_threshold_title), 
                        f1PdxState.getLoadThreshold(), contentData, CMD_LOAD_THRESHOLD_VALUE);
            }
        };

        return simpleCheckData;
    }

    /**
     * Example: a stored 3,000,000 shows as "3" plus the kW unit; fractions are truncated, so
     * 2,500,000 also shows as "2".
     */
    private String getThresholdDesc(int threshold) {
        return transferMw2Kw(threshold) + ThemeManager.getString(R.string.elec_unit_kw_en);
    }
    
    private void showThresholdDialog(String title, int orgValue, final SimpleCheckData contentData, final int cmdType) {
        // The wheel offers whole kW values produced by getNumValues(1, 14, 1) and starts at the
        // stored value converted to kW; column id 2 is used both to build the column and to read
        // the selection back.
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, "");
        WheelDialogFragment.Item orgKw = WheelDialogFragment.buildItem(2);
        orgKw.setDataSource(SysUtils.Arrays.getNumValues(1, 14, 1))
                .label(ThemeManager.getString(R.string.elec_unit_kw_en))
                .currentValue(String.valueOf(transferMw2Kw(orgValue)));
        dialog.addItems(orgKw);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kw = dialog.getSelectedValue(2);
                // The chosen kW is scaled back up, e.g. 5 becomes 5,000,000, which stays well
                // inside int range. The row text is updated right after the command is handed off,
                // without waiting for the command's result.
                int mw = (int) (SysUtils.Format.formatInt(kw) * 1000f * 1000f);
                mCmdHandler.onHappened(cmdType, mw);

                contentData.rightDesc = getThresholdDesc(mw);
                contentData.notifyDataChanged();
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(mBaseFragment);
    }

    /**
     * Divides a stored threshold by 1,000,000 in float and truncates toward zero to get whole kW.
     */
    private int transferMw2Kw(int kw) {
        return (int)(kw / 1000f / 1000f);
    }
    
    @Override
    public boolean doCmdAction(int action, Object msgData) {
        // Without the slave or its state there is nothing to control, so the superclass decides
        // the result.
        if (null == mMcbWnF1PdxSlave) {
            return super.doCmdAction(action, msgData);
        }
        ClibWnF1PdxState f1PdxState = mMcbWnF1PdxSlave.getF1PdxState();
        if (null == f1PdxState) {
            return super.doCmdAction(action, msgData);
        }
        
        // Each case resends both settings: the changed one from msgData and the other read from
        // the cached state. The cache is updated only when the control call returns 0, so a failed
        // call leaves it unchanged and the method returns false. Unknown actions also return
        // false, without involving the superclass.
        int handle = -1;
        boolean success = true;
        switch (action) {
            case CMD_LOAD_THRESHOLD_ENABLE:
                success = false;
                handle = mMcbWnF1PdxSlave.ctrlLoadThreshold((Boolean) msgData, 
                        f1PdxState.getLoadThreshold());

                if (0 == handle) {
                    f1PdxState.setLoadThresholdEnable((Boolean) msgData);
                    success = true;
                }
                break;

            case CMD_LOAD_THRESHOLD_VALUE:
                success = false;
                handle = mMcbWnF1PdxSlave.ctrlLoadThreshold(f1PdxState.isLoadThresholdEnable(),
                        (Integer) msgData);

                if (0 == handle) {
                    f1PdxState.setLoadThreshold((Integer) msgData);
                    success = true;
                }
                break;

            case CMD_CURRENT_THRESHOLD_ENABLE:
                success = false;
                handle = mMcbWnF1PdxSlave.ctrlCurrentThreshold((Boolean) msgData, 
                        f1PdxState.getCurrentThreshold());

                if (0 == handle) {
                    f1PdxState.setCurrentThresholdEnable((Boolean) msgData);
                    success = true;
                }
                break;

            case CMD_CURRENT_THRESHOLD_VALUE:
                success = false;
                handle = mMcbWnF1PdxSlave.ctrlCurrentThreshold(f1PdxState.isCurrentThresholdEnable(),
                        (Integer) msgData);

                if (0 == handle) {
                    f1PdxState.setCurrentThreshold((Integer) msgData);
                    success = true;
                }
                break;

            default :
                success = false;
                break;
        }
        
        return success;
    }

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The slave is kept only when the base init succeeded and the device is this type; the
        // return value tells the caller whether this page can work.
        if (super.initData(baseFragment)) {
            if (mBaseDev instanceof McbWnF1PdxSlave) {
                mMcbWnF1PdxSlave = (McbWnF1PdxSlave) mBaseDev;
            }
        }

        return mMcbWnF1PdxSlave != null;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> result = new ArrayList<>();
        result.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // The desktop shortcut row is optional and is skipped when the builder returns null.
        SimpleNextData commDeskItem = buildCommDesktopShortcut();
        if (commDeskItem != null) {
            result.add(commDeskItem);
        }

        // The smart-protection title and both threshold rows appear only when the slave has state;
        // the common device info items always close the list.
        ClibWnF1PdxState f1PdxState = mMcbWnF1PdxSlave.getF1PdxState();
        if (f1PdxState != null) {
            result.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_protect), null, null));
            SimpleCheckData lbtItem = buildLoadThresholdItem(f1PdxState);
            if (lbtItem != null) {
                result.add(lbtItem);
            }

            SimpleCheckData eptItem = buildCurrentThresholdItem(f1PdxState);
            if (eptItem != null) {
                result.add(eptItem);
            }
        }

        result.addAll(buildCommDevInfoItems(mBaseDev));
        return result;
    }
}
