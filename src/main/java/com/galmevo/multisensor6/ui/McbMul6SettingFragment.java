/*
 * Shows and changes the alarm switches and alarm thresholds of one McbMul6Slave device as a flat
 * RecyclerView list. showThisPage packs a handle, title and style type into a Bundle. initField
 * and initDatas read them back and resolve the device. refreshPageUi rebuilds every row from the
 * device getters, using one of four builders chosen by mStyleType. Row clicks check for ADMIN
 * permission and then pass a control key and value to mCmdHandler, whose doAction maps the key to
 * a device ctrl call and rebuilds the page when that call returns 0. Device events, registered on
 * resume and removed on pause, also lead to refreshes.
 */
package com.galmevo.multisensor6.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多传六合一 报警设置
 */
public class McbMul6SettingFragment extends BaseListFragment
        implements KitEventHandler {

    /**
     * Bundle key for the page style. showThisPage writes it and initField reads it into
     * mStyleType.
     */
    private static final String  KEY_STYLE_TYPE = "msf.k.stype_type";

    /**
     * Control keys for the seven on/off alarm switches. Each one is a case in
     * mCmdHandler.doAction, and the value sent with it is the Boolean read from the clicked
     * checkbox.
     */
    private static final int CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE = 1;
    private static final int CTRL_KEY_DANGEROUS_SMOKE_ENABLE = 2;
    private static final int CTRL_KEY_DANGEROUS_CO_ENABLE = 3;
    private static final int CTRL_KEY_HARMFUL_CH2O_ENABLE = 4;
    private static final int CTRL_KEY_HARMFUL_CO2_ENABLE = 5;
    private static final int CTRL_KEY_HARMFUL_TVOC_ENABLE = 6;
    private static final int CTRL_KEY_HARMFUL_PM25_ENABLE = 7;

    /**
     * Control keys for the five thresholds. doAction parses value.toString() as a float, so both a
     * boxed default such as 0.06f or 350 and a wheel dialog's selected string are accepted.
     */
    private static final int CTRL_KEY_HARMFUL_CH2O_VALVE = 8;
    private static final int CTRL_KEY_HARMFUL_CO2_VALVE = 9;
    private static final int CTRL_KEY_HARMFUL_TVOC_VALVE = 10;
    private static final int CTRL_KEY_HARMFUL_PM25_VALVE = 11;
    private static final int CTRL_KEY_NOISE_VALVE = 12;

    /**
     * Page styles passed to showThisPage. refreshPageUi picks its list builder by these, and any
     * other value produces an empty list.
     */
    public static final int TYPE_DANGEROUS_GAS = 1;
    public static final int TYPE_HARMFUL_GAS = 2;
    public static final int TYPE_HARMFUL_STANDARD = 3;
    public static final int TYPE_NOISE_STANDARD = 4;

    /**
     * Custom-threshold wheel ranges, as min, max and step for each sensor, which
     * getCustomValveList expands into strings. For example, CO2 gives 350, 400, ... 4000, which is
     * 74 entries, and noise gives 30 to 130 in steps of 1, which is 101 entries.
     */
    private static final float DF_CH2O_VALVE_MIN = 0.01f;
    private static final float DF_CH2O_VALVE_MAX = 0.2f;
    private static final float DF_CH2O_VALVE_SPACE = 0.01f;
    private static final float DF_CO2_VALVE_MIN = 350;
    private static final float DF_CO2_VALVE_MAX = 4000;
    private static final float DF_CO2_VALVE_SPACE = 50;
    private static final float DF_TVOC_VALVE_MIN = 0.2f;
    private static final float DF_TVOC_VALVE_MAX = 10f;
    private static final float DF_TVOC_VALVE_SPACE = 0.2f;
    private static final float DF_PM25_VALVE_MIN = 10f;
    private static final float DF_PM25_VALVE_MAX = 300f;
    private static final float DF_PM25_VALVE_SPACE = 10f;
    private static final float DF_NOISE_VALVE_MIN = 30f;
    private static final float DF_NOISE_VALVE_MAX = 130f;
    private static final float DF_NOISE_VALVE_SPACE = 1f;

    /**
     * Expanded state of each threshold group. These live in fields because refreshPageUi creates
     * new SimpleExpandData objects on every rebuild, so without them a group would fall back to
     * collapsed after each refresh.
     */
    private boolean mCh2oExpand = false;
    private boolean mCo2Expand = false;
    private boolean mTvocExpand = false;
    private boolean mPm25Expand = false;
    private boolean mNoiseExpand = false;

    /**
     * Device controlled by this page. It is assigned only in initDatas, which returns false when
     * it stays null.
     */
    private McbMul6Slave mMcbMul6Slave;

    private int mStyleType = 0;        // 页面类型, 由启动参数传入
    /**
     * Control-bar title. It is taken from the launch bundle, and initDatas replaces it with the
     * device display name when it is empty.
     */
    private String mTitle;

    /**
     * Turns a control key and value into one device command. A return code of 0 rebuilds the page
     * so the rows show the new device state. Any other code, including the -1 used for unknown
     * keys, is only logged and leaves the rows unchanged.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isImmediate, Object value) {
            int code;
            switch (key) {
                case CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE:
                    // formatBool on value.toString() turns the Boolean passed by the checkbox
                    // listeners back into the flag sent to the device; the other six switch cases
                    // follow the same pattern.
                    code = mMcbMul6Slave.ctrlGasAlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_DANGEROUS_SMOKE_ENABLE:
                    code = mMcbMul6Slave.ctrlSmokeAlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_DANGEROUS_CO_ENABLE:
                    code = mMcbMul6Slave.ctrlCoAlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_HARMFUL_CH2O_ENABLE:
                    code = mMcbMul6Slave.ctrlCh2oAlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_HARMFUL_CO2_ENABLE:
                    code = mMcbMul6Slave.ctrlCo2AlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_HARMFUL_TVOC_ENABLE:
                    code = mMcbMul6Slave.ctrlTvocAlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;
                case CTRL_KEY_HARMFUL_PM25_ENABLE:
                    code = mMcbMul6Slave.ctrlPm25AlarmEnable(SysUtils.Format.formatBool(value.toString()));
                    break;

                // CH2O and TVOC are handled in mg/m³ on the page but sent as ints scaled by 1000.
                // For example, 0.06 becomes 60 and the TVOC default 0.6 becomes 600, and the int
                // cast drops any fraction left after scaling.
                case CTRL_KEY_HARMFUL_CH2O_VALVE:
                    float valveCh2o = SysUtils.Format.formatFloat(value.toString());
                    code = mMcbMul6Slave.ctrlCh2oThreshold((int)(valveCh2o*1000));  // 真实发送值 扩大1000倍
                    break;
                // CO2, PM2.5 and noise thresholds come from whole-number wheel steps or integer
                // defaults, so the parsed float is only cast to int, e.g. "400" becomes 400.
                case CTRL_KEY_HARMFUL_CO2_VALVE:
                    float valveCo2 = SysUtils.Format.formatFloat(value.toString());
                    code = mMcbMul6Slave.ctrlCo2Threshold((int)valveCo2);
                    break;
                case CTRL_KEY_HARMFUL_TVOC_VALVE:
                    float valveTvoc = SysUtils.Format.formatFloat(value.toString());
                    code = mMcbMul6Slave.ctrlTvocThreshold((int)(valveTvoc*1000));  // 真实发送值 扩大1000倍
                    break;
                case CTRL_KEY_HARMFUL_PM25_VALVE:
                    float valvePm25 = SysUtils.Format.formatFloat(value.toString());
                    code = mMcbMul6Slave.ctrlPm25Threshold((int)valvePm25);
                    break;
                case CTRL_KEY_NOISE_VALVE:
                    float valveNoise = SysUtils.Format.formatFloat(value.toString());
                    code = mMcbMul6Slave.ctrlNoiseThreshold((int)valveNoise);
                    break;

                default:
                    code = -1;
            }
            // Only a successful command rebuilds the list. After a failure, a row the user already
            // changed, such as a toggled checkbox, keeps its local state until the next refresh.
            if(code == 0) {
                refreshPageUi();
            }
            Log.Tools.i("ctrl dev enable %d, result : %d", key, code);
        }

        // Refresh path of the handler: rebuilds every row from the device getters, discarding
        // local row changes such as a checkbox the user toggled.
        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    /**
     * 复选框开关项
     *
     * @param title     文字
     * @param checked   true选中 false未选中
     * @param checkListener         设置点击监听器
     * @return 复选框项
     */
    private SimpleCheckData buildCheckItem(String title, boolean checked, View.OnClickListener checkListener){
        // Only stores the values. The click listener reads the new checked state from the clicked
        // CheckBox view itself, not from this object.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = title;
        checkData.checked = checked;
        checkData.checkListener = checkListener;

        return checkData;
    }

    /**
     * 子项
     *
     * @param title     文字
     * @param rightDesc 右侧具体描述
     * @param isSelected 是否选中 true：选中
     * @return 子项
     */
    private SimpleExpChildData buildExpChildItem(@NonNull String title, String rightDesc, boolean isSelected) {
        // selected marks which of a default/custom child pair is active. Every caller here passes
        // isDefault to one child and !isDefault to the other, so exactly one of the two is set.
        SimpleExpChildData childData = new SimpleExpChildData();
        childData.title = title;
        childData.rightDesc = rightDesc;
        childData.selected = isSelected;
        return childData;
    }

    /**
     * 可展开或收起 带多个子描述 的选项
     *
     * @param title             标题
     * @param isExpand          当前状态是否展开
     * @param rightDesc         当前具体描述
     * @param itemClickListener 本项点击事件
     * @param listener          子项点击事件
     * @param childs            子项
     */
    private SimpleExpandData buildExpandItem(@NonNull String title, boolean isExpand
                , String rightDesc, IItemClickListener<BaseHolderData> itemClickListener, IItemClickListener<SimpleExpChildData> listener
                , SimpleExpChildData... childs) {
        // The child rows passed here are later taken out with takeAllChildItems and placed in the
        // flat list directly after this row. mItemClickListener handles expand toggles on the row
        // and childClickListener handles picks on the children.
        SimpleExpandData expandDatas = new SimpleExpandData();
        expandDatas.title = title;
        expandDatas.isExpand = isExpand;
        expandDatas.showChildItem = true;
        expandDatas.rightDesc = rightDesc;
        expandDatas.mItemClickListener = itemClickListener;
        expandDatas.childClickListener = listener;
        expandDatas.setChildItems(childs);

        return expandDatas;
    }

    /**
     * Section header row with no right text and no right-side click, a light background and text
     * aligned to the bottom; extraObj is set to true on every header built here.
     */
    private SimpleTextData buildTipsItems(String title) {
        // 添加提示
        SimpleTextData textData = new SimpleTextData();
        textData.title = title;
        textData.rightDesc = null;
        textData.mRightClickListener = null;
        textData.mBgColorRid = R.color.comm_black_5;
        textData.mTextGravity = Gravity.BOTTOM;
        textData.extraObj = true;

        return textData;
    }

    /**
     * Three switches for the dangerous-gas alarms, added without any isTypeSupport check. Each
     * switch starts from the current device flag and sends its own control key when clicked.
     */
    private void createDangerousGasItems(List<BaseHolderData> items) {
        // 添加提示
        items.add(buildTipsItems(ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_alarm_setting)));

        // 0：可燃气体报警、CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE；
        String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_dangerous_burning_gas_alarm);
        items.add(buildCheckItem(title, mMcbMul6Slave.isGasAlarmEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-admins get a refresh instead of a command, so the checkbox they toggled is
                // rebuilt from the device flag. When the clicked view is not a CheckBox, check
                // stays false and the alarm is sent as disabled.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean check = false;
                if (v instanceof CheckBox) {
                    check = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE, check);
            }
        }));

        // 1：烟雾报警、CTRL_KEY_DANGEROUS_SMOKE_ENABLE；
        title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_dangerous_smoke_gas_alarm);
        items.add(buildCheckItem(title, mMcbMul6Slave.isSmokeAlarmEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate and checkbox read as the gas switch, but sending the smoke
                // key.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean check = false;
                if (v instanceof CheckBox) {
                    check = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_SMOKE_ENABLE, check);
            }
        }));

        // 2：CO报警、CTRL_KEY_DANGEROUS_CO_ENABLE；
        title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_dangerous_co_alarm);
        items.add(buildCheckItem(title, mMcbMul6Slave.isCoAlarmEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate and checkbox read as the gas switch, but sending the CO
                // key.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean check = false;
                if (v instanceof CheckBox) {
                    check = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_CO_ENABLE, check);
            }
        }));
    }

    /**
     * Harmful-gas switches. Each one is added only when isTypeSupport is true for the index used
     * with that sensor, so zero to four switches can follow the header. createHarmfulStandardItems
     * uses the same index for each sensor, so a sensor's switch row and threshold rows appear
     * together.
     */
    private void createHarmfulGasItems(List<BaseHolderData> items) {
        // 添加提示
        items.add(buildTipsItems(ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_alarm_setting)));

        // 支持甲醛检测
        if (mMcbMul6Slave.isTypeSupport(2)) {
            // 3：CH2O报警、CTRL_KEY_HARMFUL_CH2O_ENABLE；
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_ch2o_alarm);
            items.add(buildCheckItem(title, mMcbMul6Slave.isCh2oAlarmEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refused clicks rebuild the list so the checkbox shows the device's CH2O flag
                    // again; allowed clicks send the new checked state.
                    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }
                    boolean check = false;
                    if (v instanceof CheckBox) {
                        check = ((CheckBox) v).isChecked();
                    }
                    mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_ENABLE, check);
                }
            }));
        }

        // 支持CO2检测
        if (mMcbMul6Slave.isTypeSupport(3)) {
            // 4：CO2报警、CTRL_KEY_HARMFUL_CO2_ENABLE；
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_co2_alarm);
            items.add(buildCheckItem(title, mMcbMul6Slave.isCo2AlarmEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate and checkbox read as the CH2O switch, with the CO2 key.
                    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }
                    boolean check = false;
                    if (v instanceof CheckBox) {
                        check = ((CheckBox) v).isChecked();
                    }
                    mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_ENABLE, check);
                }
            }));
        }

        // 支持TVOC检测
        if (mMcbMul6Slave.isTypeSupport(1)) {
            // 5：TVOC报警、CTRL_KEY_HARMFUL_TVOC_ENABLE；
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_tvoc_alarm);
            items.add(buildCheckItem(title, mMcbMul6Slave.isTvocAlarmEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate and checkbox read as the CH2O switch, with the TVOC key.
                    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }
                    boolean check = false;
                    if (v instanceof CheckBox) {
                        check = ((CheckBox) v).isChecked();
                    }
                    mCmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_ENABLE, check);
                }
            }));
        }

        // 支持PM2.5检测
        if (mMcbMul6Slave.isTypeSupport(0)) {
            // 6：PM2.5报警、CTRL_KEY_HARMFUL_PM25_ENABLE；
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_PM25_alarm);
            items.add(buildCheckItem(title, mMcbMul6Slave.isPm25AlarmEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate and checkbox read as the CH2O switch, with the PM2.5 key.
                    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }
                    boolean check = false;
                    if (v instanceof CheckBox) {
                        check = ((CheckBox) v).isChecked();
                    }
                    mCmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_ENABLE, check);
                }
            }));
        }
    }

    /**
     * Threshold groups for the supported harmful sensors. Each group is an expandable row whose
     * right text is the current threshold, followed in the list by a Default child and a Custom
     * child. The child marked selected shows which one is active.
     */
    private void createHarmfulStandardItems(List<BaseHolderData> items) {
        // 添加提示
        items.add(buildTipsItems(ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_alarm_standard_setting)));

        // 支持甲醛检测
        if (mMcbMul6Slave.isTypeSupport(2)) {
            // 7：CH2O报警标准、CTRL_KEY_HARMFUL_CH2O_VALVE；
            float curCh2oValve = mMcbMul6Slave.getCh2oThr();
            // The threshold counts as default only when it equals 0.06 exactly. Any other value,
            // such as 0.07, selects the Custom child and shows "0.07  mg/m³" in that child's right
            // text.
            boolean isDefault = curCh2oValve == 0.06f;

            // 子项
            SimpleExpChildData[] datas = new SimpleExpChildData[2];
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
            datas[0] = buildExpChildItem(title, getValueDesc(0.06f, "mg/m\u00B3"), isDefault);
            title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
            // Custom's right text stays empty while the default is active, so the same value is
            // not shown on both children.
            datas[1] = buildExpChildItem(title, isDefault ? "" : getValueDesc(curCh2oValve, "mg/m\u00B3"), !isDefault);

            // 总项
            String title1 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_ch2o_alarm_criterion);
            String rightDesc = getValueDesc(curCh2oValve, "mg/m\u00B3");
            SimpleExpandData expandData = buildExpandItem(title1, mCh2oExpand, rightDesc,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData item) {
                            // The expand state read from the clicked item is saved in mCh2oExpand,
                            // so the rebuild that follows creates the group in the same state.
                            SimpleExpandData data = (SimpleExpandData) item;
                            mCh2oExpand = data.isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    },
                    new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData item) {
                            // Children are told apart by comparing their title with the same
                            // localized strings used to build them. Default needs ADMIN and sends
                            // 0.06 at once. Custom skips the check here because the dialog's OK
                            // button runs it before anything is sent.
                            String title2 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
                            if (title2.equals(item.title)) {
                                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_VALVE, 0.06f);
                                return;
                            }
                            String title3 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
                            if (title3.equals(item.title)) {
                                // The current threshold is passed as a string so the dialog can
                                // preselect the matching wheel entry.
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_CH2O_VALVE, String.valueOf(mMcbMul6Slave.getCh2oThr()));
                                return;
                            }
                        }
                    },
                    datas);

            // 加入
            items.add(expandData);
            // Child rows go directly after their parent in the flat list given to the adapter.
            List<BaseHolderData> expChildList = expandData.takeAllChildItems();
            items.addAll(expChildList);
        }

        // 支持CO2检测
        if (mMcbMul6Slave.isTypeSupport(3)) {
            // 8：CO2报警、CTRL_KEY_HARMFUL_CO2_VALVE；
            int curCo2Valve = mMcbMul6Slave.getCo2Thr();
            // The CO2 default, 350 ppm, is also the lowest wheel value. Picking 350 under Custom
            // therefore shows as Default after the next rebuild.
            boolean isDefault = curCo2Valve == 350;

            // 子项
            SimpleExpChildData[] datas = new SimpleExpChildData[2];
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
            datas[0] = buildExpChildItem(title, getValueDesc(350, "ppm"), isDefault);
            title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
            datas[1] = buildExpChildItem(title, isDefault ? "" : getValueDesc(curCo2Valve, "ppm"), !isDefault);

            // 总项
            String title1 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_co2_alarm_criterion);
            String rightDesc = getValueDesc(curCo2Valve, "ppm");
            SimpleExpandData expandData = buildExpandItem(title1, mCo2Expand, rightDesc,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData item) {
                            // Saves the toggled state in mCo2Expand before refreshing, for the
                            // same reason as the CH2O group.
                            SimpleExpandData data = (SimpleExpandData) item;
                            mCo2Expand = data.isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    },
                    new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData item) {
                            // Default sends 350 after the ADMIN check. Custom opens the CO2 wheel,
                            // and the permission check happens at its OK button.
                            String title2 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
                            if (title2.equals(item.title)) {
                                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_VALVE, 350);
                                return;
                            }
                            String title3 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
                            if (title3.equals(item.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_CO2_VALVE, String.valueOf(mMcbMul6Slave.getCo2Thr()));
                                return;
                            }
                        }
                    },
                    datas);

            // 加入
            items.add(expandData);
            List<BaseHolderData> expChildList = expandData.takeAllChildItems();
            items.addAll(expChildList);
        }

        // 支持TVOC检测
        if (mMcbMul6Slave.isTypeSupport(1)) {
            // 9：TVOC报警、CTRL_KEY_HARMFUL_TVOC_VALVE；
            float curTvocValve = mMcbMul6Slave.getTvocThr();
            // The TVOC default is 0.6 mg/m³. On the wheel it appears as "0.60", because
            // non-integer steps are formatted with two decimals, and the dialog formats the
            // current value the same way.
            boolean isDefault = curTvocValve == 0.6f;

            // 子项
            SimpleExpChildData[] datas = new SimpleExpChildData[2];
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
            datas[0] = buildExpChildItem(title, getValueDesc(0.6f, "mg/m\u00B3"), isDefault);
            title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
            datas[1] = buildExpChildItem(title, isDefault ? "" : getValueDesc(curTvocValve, "mg/m\u00B3"), !isDefault);

            // 总项
            String title1 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_tvoc_alarm_criterion);
            String rightDesc = getValueDesc(curTvocValve, "mg/m\u00B3");
            SimpleExpandData expandData = buildExpandItem(title1, mTvocExpand, rightDesc,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData item) {
                            // Saves the toggled state in mTvocExpand so the rebuilt group keeps
                            // it.
                            SimpleExpandData data = (SimpleExpandData) item;
                            mTvocExpand = data.isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    },
                    new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData item) {
                            String title2 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
                            if (title2.equals(item.title)) {
                                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_VALVE, 0.6f);
                                return;
                            }
                            String title3 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
                            if (title3.equals(item.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_TVOC_VALVE, String.valueOf(mMcbMul6Slave.getTvocThr()));
                                return;
                            }
                        }
                    },
                    datas);

            // 加入
            items.add(expandData);
            List<BaseHolderData> expChildList = expandData.takeAllChildItems();
            items.addAll(expChildList);
        }

        // 支持PM2.5检测
        if (mMcbMul6Slave.isTypeSupport(0)) {
            // 10：PM2.5报警、CTRL_KEY_HARMFUL_PM25_VALVE；
            int curPm25Valve = mMcbMul6Slave.getPm25Thr();
            // The PM2.5 default, 35 µg/m³, falls between the wheel steps 30 and 40. Only the
            // Default child can set it, and no Custom pick matches it.
            boolean isDefault = curPm25Valve == 35;

            // 子项
            SimpleExpChildData[] datas = new SimpleExpChildData[2];
            String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
            datas[0] = buildExpChildItem(title, getValueDesc(35, "ug/m\u00B3"), isDefault);
            title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
            datas[1] = buildExpChildItem(title, isDefault ? "" : getValueDesc(curPm25Valve, "ug/m\u00B3"), !isDefault);

            // 总项
            String title1 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_harmful_PM25_alarm_criterion);
            String rightDesc = getValueDesc(curPm25Valve, "ug/m\u00B3");
            SimpleExpandData expandData = buildExpandItem(title1, mPm25Expand, rightDesc,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData item) {
                            // Saves the toggled state in mPm25Expand so the rebuilt group keeps
                            // it.
                            SimpleExpandData data = (SimpleExpandData) item;
                            mPm25Expand = data.isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    },
                    new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData item) {
                            String title2 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
                            if (title2.equals(item.title)) {
                                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_VALVE, 35);
                                return;
                            }
                            String title3 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
                            if (title3.equals(item.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_PM25_VALVE, String.valueOf(mMcbMul6Slave.getPm25Thr()));
                                return;
                            }
                        }
                    },
                    datas);

            // 加入
            items.add(expandData);
            List<BaseHolderData> expChildList = expandData.takeAllChildItems();
            items.addAll(expChildList);
        }
    }

    /**
     * A single noise threshold group, built like the harmful groups but without an isTypeSupport
     * check. The default, 50 dB, is one of the 30 to 130 wheel steps.
     */
    private void createDangerousStandardItems(List<BaseHolderData> items) {
        // 添加提示
        items.add(buildTipsItems(ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_alarm_standard_setting)));

        int curNoiseValve = mMcbMul6Slave.getNoiseThr();
        boolean isDefault = curNoiseValve == 50;

        SimpleExpChildData[] datas = new SimpleExpChildData[2];
        String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
        datas[0] = buildExpChildItem(title, getValueDesc(50, "dB"), isDefault);
        title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
        datas[1] = buildExpChildItem(title, isDefault ? "" : getValueDesc(curNoiseValve, "dB"), !isDefault);

        String title1 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_noise_valve);
        String rightDesc = getValueDesc(curNoiseValve, "dB");
        SimpleExpandData expandData = buildExpandItem(title1, mNoiseExpand, rightDesc,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData item) {
                        // Saves the toggled state in mNoiseExpand so the rebuilt group keeps it.
                        SimpleExpandData data = (SimpleExpandData) item;
                        mNoiseExpand = data.isExpand;
                        mCmdHandler.doRefreshNow();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData item) {
                        // Default sends 50 after the ADMIN check. Custom opens the noise wheel
                        // with the current threshold preselected.
                        String title2 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_default);
                        if (title2.equals(item.title)) {
                            if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            mCmdHandler.onHappened(CTRL_KEY_NOISE_VALVE, 50);
                            return;
                        }
                        String title3 = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
                        if (title3.equals(item.title)) {
                            showHarmfulThrDialog(CTRL_KEY_NOISE_VALVE, String.valueOf(mMcbMul6Slave.getNoiseThr()));
                            return;
                        }
                    }
                },
                datas);

        // 加入
        items.add(expandData);
        List<BaseHolderData> expChildList = expandData.takeAllChildItems();
        items.addAll(expChildList);
    }

    /**
     * Builds the wheel strings from min upward in steps of space. The step count is ceil((max -
     * min) / space) and the loop includes both ends, so CO2 (350, 4000, 50) gives 73 steps and 74
     * entries. A range that is not a whole number of steps ends one step past max: 0 to 10 by 3
     * gives 0, 3, 6, 9, 12.
     */
    private List<String> getCustomValveList(float min, float max, float space, boolean isInBigger) {
        List<String> valveList = new ArrayList<>();
        int number = (int) Math.ceil((max - min) / space);
        float valveF = min;

        for (int i = 0; i <= number; i++) {
            // isInBigger forces integer text. Otherwise a value within 0.0001 of an integer is
            // shown as that integer, which also covers the small drift from adding a float step
            // again and again, and other values get two decimals. TVOC gives 0.20, 0.40, 0.60,
            // 0.80, 1, 1.20.
            String valveStr = (isInBigger || Math.abs(valveF - Math.round(valveF)) < 0.0001f) ? String.valueOf(Math.round(valveF)) : SysUtils.Text.format("%.2f", valveF);
            valveList.add(valveStr);
            valveF += space;
        }

        return valveList;
    }

    /**
     * Right-hand text: the value formatted with the 0.### pattern, then two spaces and the unit.
     * For example, 0.06 gives "0.06  mg/m³" and 350 gives "350  ppm".
     */
    private String getValueDesc(float thresholdFloat, String unit) {
        StringBuilder builder = new StringBuilder();
        builder.append(SysUtils.Format.formatFloat("0.###", thresholdFloat))
                .append("  ").append(unit);

        return builder.toString();
    }

    /**
     * Custom-threshold wheel. The control key picks the range and unit label, and the same key is
     * sent with the chosen string when OK is pressed.
     */
    private void showHarmfulThrDialog(int ctrlKeyCode, String curValueStr) {
        // Wheel column id 2. The OK handler reads the selection back with getSelectedValue(2), so
        // the two numbers have to match.
        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        List<String> itemList = null;
        if (CTRL_KEY_HARMFUL_CH2O_VALVE == ctrlKeyCode) {
            itemList = getCustomValveList(DF_CH2O_VALVE_MIN, DF_CH2O_VALVE_MAX, DF_CH2O_VALVE_SPACE, false);
            dialogItem.label("mg/m\u00B3");
        } else if (CTRL_KEY_HARMFUL_CO2_VALVE == ctrlKeyCode) {
            itemList = getCustomValveList(DF_CO2_VALVE_MIN, DF_CO2_VALVE_MAX, DF_CO2_VALVE_SPACE, true);
            dialogItem.label("ppm");
        } else if (CTRL_KEY_HARMFUL_TVOC_VALVE == ctrlKeyCode) {
            itemList = getCustomValveList(DF_TVOC_VALVE_MIN, DF_TVOC_VALVE_MAX, DF_TVOC_VALVE_SPACE, false);
            dialogItem.label("mg/m\u00B3");
        } else if (CTRL_KEY_HARMFUL_PM25_VALVE == ctrlKeyCode) {
            itemList = getCustomValveList(DF_PM25_VALVE_MIN, DF_PM25_VALVE_MAX, DF_PM25_VALVE_SPACE, true);
            dialogItem.label("ug/m\u00B3");
        } else if (CTRL_KEY_NOISE_VALVE == ctrlKeyCode) {
            itemList = getCustomValveList(DF_NOISE_VALVE_MIN, DF_NOISE_VALVE_MAX, DF_NOISE_VALVE_SPACE, true);
            dialogItem.label("dB");
        }

        if (SysUtils.Arrays.isEmpty(itemList)) {
            return;
        }

        // The current value is formatted by the same rule as the wheel entries so it can match
        // one. For example, "0.06" stays "0.06", "0.6" becomes "0.60", and "400" stays "400".
        float floatValve = Float.valueOf(curValueStr);
        String valveStr = Math.abs(floatValve - Math.round(floatValve)) < 0.0001f ?
                String.valueOf(Math.round(floatValve)) : SysUtils.Text.format("%.2f", floatValve);

        dialogItem.setDataSource(itemList).currentValue(valveStr);
        String title = ThemeManager.getString(com.galmevo.multisensor6.R.string.mul6_setting_alarm_criterion_custom);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        dialogFragment.addItems(dialogItem);
        // Permission is checked when OK is pressed, so a non-admin can open and scroll the wheel
        // but confirming only refreshes the page.
        dialogFragment.setPositiveMsg(com.galmevo.multisensor6.R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅管理员可控制
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                // The selected wheel string becomes the value that doAction parses back into a
                // float and scales or casts for the device.
                mCmdHandler.onHappened(ctrlKeyCode, dialogFragment.getSelectedValue(2));
            }
        });
        dialogFragment.setNegativeMsg(com.galmevo.multisensor6.R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * Opens this fragment in a SimpleActivity. The title and style type come back out of the
     * bundle in initField, and a styleType other than the TYPE_ constants leaves the page empty.
     */
    public static void showThisPage(BaseFragment fragment, int handle, String title, int styleType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.force.tab.immerse", true);
        bundle.putString("bf.k.title", title);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_STYLE_TYPE, styleType);
        SimpleActivity.startFragment(fragment.getContext(), McbMul6SettingFragment.class, bundle);
    }

    // ---------------------------- ui过程 ----------------------------
    @Override
    protected boolean initDatas() {
        // Looks the device up by mHandle. Anything that is not a McbMul6Slave leaves the field
        // null, and the method then returns false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbMul6Slave) {
            mMcbMul6Slave = (McbMul6Slave)baseDev;
        }

        // The control-bar title is set only when a title bar is shown and the device exists. It
        // falls back to the device display name when no title was supplied.
        if (mShowTitle && mMcbMul6Slave != null) {
            if (SysUtils.Text.isEmpty(mTitle)) {
                mTitle = UiUtils.Dev.getDevShowName(mMcbMul6Slave);
            }
            mCtrlBarHelper.setTitle(mTitle);
        }
        return mMcbMul6Slave != null;
    }

    @Override
    protected void initField() {
        // Style and title come from the launch bundle that showThisPage writes.
        mStyleType = mExtra.getInt(KEY_STYLE_TYPE);
        mTitle = mExtra.getString("bf.k.title");

        setImmerseTitle(true);
        // Sets a 100 ms command delay on the handler that carries every control and refresh
        // request on this page.
        mCmdHandler.setCmdDelayMs(100);
    }

    @Override
    protected void initView(){
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(com.galmevo.multisensor6.R.color.comm_black_20));
        setItemDecoration(decoration);

        setBackgroundImage(com.galmevo.multisensor6.R.drawable.mul6_shape_panel_bg);
        // The top padding leaves room for the immersive title bar. The bottom padding reserves the
        // tab bar height only when this page shows no title of its own.
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(com.galmevo.multisensor6.R.dimen.fmwk_tab_layout_height));
        mCtrlBarHelper.setBarBackground(Color.TRANSPARENT);

        mRecyclerView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the two registrations in onCompatResume, so no events are handled while the
        // page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册无线设备改变事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // 注册网关改变事件
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbMul6Slave.getMasterHandle(), 0, 99);
    }

    /**
     * Every event is logged. Ids 1 to 4 request a command refresh through mCmdHandler, and all
     * other ids are ignored.
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int param1) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, param1);
        // 设备事件, 刷新界面
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mMcbMul6Slave);

        // init items on memory
        ArrayList<BaseHolderData> items = new ArrayList<>();
        switch (mStyleType) {
            case TYPE_DANGEROUS_GAS:
                createDangerousGasItems(items);
                break;
            case TYPE_HARMFUL_GAS:
                createHarmfulGasItems(items);
                break;
            case TYPE_HARMFUL_STANDARD:
                createHarmfulStandardItems(items);
                break;
            case TYPE_NOISE_STANDARD:
                createDangerousStandardItems(items);
                break;
            default:
                break;
        }

        // An unmatched mStyleType reaches this point with an empty list, which clears any rows
        // shown before.
        updateListDatas(items);
    }
}
