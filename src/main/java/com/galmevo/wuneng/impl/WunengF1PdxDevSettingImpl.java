/*
 * Settings page for the F1Pdx variant. It builds its own shorter list: smart alarm, remote reboot,
 * shortcut, and two protection thresholds, one for load power and one for load current. Each
 * threshold row has a checkbox that toggles the enable flag and a row tap that opens a wheel
 * dialog in whole kilowatts; both paths send ids 161–164 through mCmdHandler. doCmdAction sends
 * the changed half together with the stored other half, so each ctrl call carries both the enable
 * flag and the value. Thresholds are handled in milliwatts and shown truncated to whole kilowatts.
 */
package com.galmevo.wuneng.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengF1PdxDev;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids 161–164 do not overlap the parent's 1–4, so any other id falls through to
 * WunengDevSettingImpl.doCmdAction.
 */
public class WunengF1PdxDevSettingImpl extends WunengDevSettingImpl {
    private static final int CMD_LOAD_THRESHOLD_ENABLE = 161;
    private static final int CMD_LOAD_THRESHOLD_VALUE = 162;
    private static final int CMD_CURRENT_THRESHOLD_ENABLE = 163;
    private static final int CMD_CURRENT_THRESHOLD_VALUE = 164;

    /**
     * Set only when initData finds a WunengF1PdxDev; while it is null, doCmdAction hands every
     * command to the parent.
     */
    private WunengF1PdxDev mWunengF1PdxDev;

    /**
     * Builds the row's right-hand text. For example, 2500 becomes "2" followed by the localized kW
     * unit.
     */
    private String getThresholdDesc(int value) {
        // 当前功率数据的转换
        return transferMw2Kw(value) + ThemeManager.getString(R.string.elec_unit_kw_en);
    }

    /**
     * The cmd argument chooses which threshold the confirmed value is sent for, and data is the
     * row whose text is updated afterwards.
     */
    private void showThresholdDialog(String title, int value, final SimpleCheckData data, final int cmd) {
        // 构建对话框
        WheelDialogFragment fragment = DialogFactory.buildWheelDialog(title, "");
        // The id 2 given here must match the id passed to getSelectedValue in the OK handler, or
        // the chosen value can't be read back.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2); // kw
        // The wheel starts on the current threshold truncated to kW, so 3700 preselects "3".
        item.setDataSource(SysUtils.Arrays.getNumValues(1, 14, 1)).label(ThemeManager.getString(R.string.elec_unit_kw_en))
                .currentValue(String.valueOf(transferMw2Kw(value))); // kw
        fragment.addItems(item);
        // 设置确定item事件
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedItem = 2;
                String selectedValue = fragment.getSelectedValue(selectedItem);
                // 转毫瓦
                int mw = (int) (SysUtils.Format.formatInt(selectedValue) * 1000.0F);
                // The int boxes to an Integer, which the (Integer) casts in doCmdAction expect for
                // the value commands.
                mCmdHandler.onHappened(cmd, mw);
                // 刷新数据
                data.rightDesc = getThresholdDesc(mw);
                data.notifyDataChanged();
            }
        });
        fragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        fragment.show(mBaseFragment);
    }

    /**
     * The checkbox toggles the load threshold on or off, and a tap on the row opens the value
     * dialog seeded with the stored threshold.
     */
    private SimpleCheckData buildLoadThresholdItem() {
        SimpleCheckData loadThresholdItem = buildCheckItem(
                ThemeManager.getString(R.string.wung_load_threshold_desc),
                        getThresholdDesc(mWunengF1PdxDev.getLoadThreshold()),
                mWunengF1PdxDev.isLoadThresholdEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = (v instanceof CheckBox) ? ((CheckBox) v).isChecked() : false;
                        mCmdHandler.onHappened(CMD_LOAD_THRESHOLD_ENABLE, isChecked);
                    }
                });
        // This row listener is separate from the checkbox listener, so a tap on the row edits the
        // value without changing the enable flag.
        loadThresholdItem.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View v, SimpleCheckData simpleCheckData) {
                showThresholdDialog(ThemeManager.getString(R.string.wung_load_threshold_title),
                        mWunengF1PdxDev.getLoadThreshold(), simpleCheckData, CMD_LOAD_THRESHOLD_VALUE);
            }
        };
        return loadThresholdItem;
    }

    /**
     * Works the same way as the load row, but reads and writes the current threshold through its
     * own enable and value commands.
     */
    private SimpleCheckData buildCurrentThresholdItem() {
        SimpleCheckData currentThresholdItem = buildCheckItem(
                ThemeManager.getString(R.string.wung_current_threshold_desc),
                getThresholdDesc(mWunengF1PdxDev.getCurrentThreshold()),
                mWunengF1PdxDev.isCurrentThresholdEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = (v instanceof CheckBox) ? ((CheckBox) v).isChecked() : false;
                        mCmdHandler.onHappened(CMD_CURRENT_THRESHOLD_ENABLE, isChecked);
                    }
                });
        currentThresholdItem.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View v, SimpleCheckData simpleCheckData) {
                showThresholdDialog(ThemeManager.getString(R.string.wung_current_threshold_title),
                        mWunengF1PdxDev.getCurrentThreshold(), simpleCheckData, CMD_CURRENT_THRESHOLD_VALUE);
            }
        };
        return currentThresholdItem;
    }

    /**
     * The int cast truncates toward zero, so 1999 becomes 1.999f and then 1, and -1500 becomes -1.
     */
    private int transferMw2Kw(int mw) {
        float kw = mw / 1000.0F;
        return (int) kw;
    }

    @Override
    public boolean doCmdAction(int cmd, Object arg) {
        // Without an F1Pdx device, even ids 161–164 go to the parent, which does not handle them.
        if (mWunengF1PdxDev != null) {
            int ret = -1;
            switch (cmd) {
                case CMD_LOAD_THRESHOLD_ENABLE :
                    boolean loadEnable = (Boolean) arg;
                    // Toggling the flag sends the stored threshold along with it, because
                    // ctrlLoadThreshold always takes both.
                    ret = mWunengF1PdxDev.ctrlLoadThreshold(loadEnable, mWunengF1PdxDev.getLoadThreshold());
                    break;
                case CMD_LOAD_THRESHOLD_VALUE:
                    int loadThreshold = (Integer) arg;
                    // Setting a new value keeps the device's current enable flag.
                    ret = mWunengF1PdxDev.ctrlLoadThreshold(mWunengF1PdxDev.isLoadThresholdEnable(), loadThreshold);
                    break;
                case CMD_CURRENT_THRESHOLD_ENABLE :
                    boolean currentEnable = (Boolean) arg;
                    ret = mWunengF1PdxDev.ctrlCurrentThreshold(currentEnable, mWunengF1PdxDev.getCurrentThreshold());
                    break;
                case CMD_CURRENT_THRESHOLD_VALUE:
                    int currentThreshold = (Integer) arg;
                    ret = mWunengF1PdxDev.ctrlCurrentThreshold(mWunengF1PdxDev.isCurrentThresholdEnable(), currentThreshold);
                    break;
                default:
                    // 非本设备特有命令,交给父类处理
                    return super.doCmdAction(cmd, arg);
            }
            // The ctrl calls report success as 0.
            return ret == 0;
        }

        return super.doCmdAction(cmd, arg);
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The parent must succeed first, which means the device is a WunengDev, before the device
        // is narrowed to F1Pdx; then mWunengDev and mWunengF1PdxDev refer to the same device.
        if (!super.initData(fragment)) {
            return false;
        }
        // 检查设备合法性
        if (!(mBaseDev instanceof WunengF1PdxDev)) {
            return false;
        }
        mWunengF1PdxDev = (WunengF1PdxDev) mBaseDev;
        return true;
    }


    @Override
    public List<BaseHolderData> provideItemData(Void parameter) {
        // super.provideItemData is not called, so the parent's LED, relay, LCD, alarm limit,
        // device type, power management and power recover rows do not appear; only
        // buildMsgConfigItem and the common builders are reused.
        List<BaseHolderData> datas = new ArrayList<>();
        // title-设备控制
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));
        // 智能告警
        SimpleCheckData simpleCheckData = buildMsgConfigItem();
        if (simpleCheckData != null) {
            datas.add(simpleCheckData);
        }
        // 远程重启按钮
        datas.add(buildWiFiRemoteReboot());
        // 生成桌面快捷方式
        datas.add(buildCommDesktopShortcut());
        // title-智能保护
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_protect),
                null, null));

        // 负载功率阀值
        simpleCheckData = buildLoadThresholdItem();
        if (simpleCheckData != null) {
            datas.add(simpleCheckData);
        }
        // 负载电流阀值
        simpleCheckData = buildCurrentThresholdItem();
        if (simpleCheckData != null) {
            datas.add(simpleCheckData);
        }

        // 更多属性items
        datas.addAll(buildCommDevInfoItems(mWunengF1PdxDev));
        // The common info rows are built from the F1Pdx device, which is also the device stored in
        // mWunengDev.
        return datas;
    }
}
