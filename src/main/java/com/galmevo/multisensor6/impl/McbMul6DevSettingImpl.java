/*
 * Builds the settings list for a McbMul6Slave and turns the user's taps into control commands.
 * initData must succeed first, because it binds mMcbMul6Slave, which every builder and listener
 * reads. provideItemData assembles a flat list of rows and leaves out any row whose builder
 * returns null when the slave lacks the needed type support. Switch and mode listeners check admin
 * permission, then pass a CTRL key and a value to mCmdHandler.onHappened. doCmdAction handles
 * those same keys by calling the slave's control methods. Rows that lead to threshold or alarm
 * sub-pages open McbMul6SettingFragment with a page number instead.
 */
package com.galmevo.multisensor6.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.McbMul6SettingFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 多功能六合一设备设置
 *
 */
public class McbMul6DevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Command keys given to mCmdHandler.onHappened and matched in doCmdAction. A key without a
     * case there falls through to the parent's doCmdAction.
     */
    private static final int CTRL_KEY_LED =         1;
    private static final int CTRL_KEY_BODY_SENSOR_FREQ = 2;
    private static final int CTRL_KEY_INDUCTION =   3;
    private static final int CTRL_KEY_ALARM_WATER =  4;
    private static final int CTRL_KEY_ALARM_VIBRATE = 5;
    private static final int CTRL_KEY_ALARM_NOISE = 6;
    /**
     * Set only by a successful initData. Builders and listeners use it without a null check, so
     * they depend on initData having returned true.
     */
    private McbMul6Slave mMcbMul6Slave;

    /**
     * Selectable sensing intervals in seconds, ascending from 5 s to 900 s. Every value of 60 or
     * more is a whole number of minutes, so dividing by 60 loses nothing; for example, 900 is
     * labelled 15 minutes.
     */
    private int[] mBodySensorFreqTime = {5, 10, 30, 45, 60, 120, 180, 300, 600, 900};
    /**
     * 灯控制模式是否展开
     */
    private boolean mLightExpand = false;

    /**
     * Returns true only when the parent setup succeeds and the device is a McbMul6Slave. Otherwise
     * it returns false and mMcbMul6Slave is left unset.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        if (super.initData(baseFragment) && mBaseDev instanceof  McbMul6Slave) {
            mMcbMul6Slave = (McbMul6Slave) mBaseDev;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole list on each call, in a fixed order. The order is: device title,
     * light-mode group with its children, sensing interval, harmful-gas threshold, noise
     * threshold, alarm title, then the shock, noise, body-sensing, dangerous-gas and harmful-gas
     * alarm rows, and last the common device info rows.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> itemData = new ArrayList<>();
        itemData.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_tab_device_setting), null, null));

        SimpleExpandData lightMode = buildLightModeItem();
        if (lightMode != null) {
            itemData.add(lightMode);
            // The list is flat, so the group's child rows are added directly after it rather than
            // nested inside it.
            itemData.addAll(lightMode.takeAllChildItems());
        }

        SimpleNextData bodySensorFreq = buildBodySensorFreq();
        if (bodySensorFreq != null) {
            itemData.add(bodySensorFreq);
        }

        SimpleNextData harmful = buildHarmfulItem();
        if (harmful != null) {
            itemData.add(harmful);
        }

        SimpleNextData noise = buildNoiseItem();
        if (noise != null) {
            itemData.add(noise);
        }
        itemData.add(buildTitleItem(ThemeManager.getString(R.string.mul6_alarm_setting), null, null));

        SimpleCheckData shock = buildShockCheckItem();
        if (shock != null) {
            itemData.add(shock);
        }

        SimpleCheckData noiseCheckItem = buildNoiseCheckItem();
        if (noiseCheckItem != null) {
            itemData.add(noiseCheckItem);
        }

        SimpleCheckData bodySensor = buildBodySensorCheckItem();
        if (bodySensor != null) {
            itemData.add(bodySensor);
        }

        SimpleNextData dangerous = buildDangerousCheckItem();
        if (dangerous != null) {
            itemData.add(dangerous);
        }

        SimpleNextData harmful2 = buildHarmfulCheckItem();
        if (harmful2 != null) {
            itemData.add(harmful2);
        }

        // 添加通用设备信息项
        itemData.addAll(buildCommDevInfoItems(mMcbMul6Slave));
        return itemData;
    }

    /**
     * 构建灯模式可展开Item
     * @return 可展开Item
     */
    private SimpleExpandData buildLightModeItem() {
        // One child per light mode. A child is checked when its index matches the slave's current
        // mode: 0 smart, 1 on, 2 off.
        SimpleExpChildData[] items = new SimpleExpChildData[3];
        byte mode = mMcbMul6Slave.getLightMode();
        items[0] = buildExpChildItem(ThemeManager.getString(R.string.mul6_light_smart), ThemeManager.getString(R.string.mul6_light_smart_desc), mode == 0);
        items[1] = buildExpChildItem(ThemeManager.getString(R.string.mul6_light_on), ThemeManager.getString(R.string.mul6_light_on_desc), mode == 1);
        items[2] = buildExpChildItem(ThemeManager.getString(R.string.mul6_light_off), ThemeManager.getString(R.string.mul6_light_off_desc), mode == 2);
        SimpleExpandData expandData = buildExpandItem(ThemeManager.getString(R.string.mul6_light), mLightExpand, new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                // Because provideItemData builds a new group on every refresh, the open state is
                // copied into mLightExpand so the group reopens the same way.
                if (mBaseFragment != null && data instanceof SimpleExpandData) {
                    mLightExpand = ((SimpleExpandData) data).isExpand;
                    mBaseFragment.refreshPageUi();
                }
            }
        }, new IItemClickListener<SimpleExpChildData>() {
            @Override
            public void onItemClick(View view, SimpleExpChildData data) {
                // Without admin rights nothing is sent, and the page refresh puts the checked
                // child back to the slave's current mode.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                // The mode is recovered by matching the clicked child's localized title. A title
                // that matches none of the three leaves state at 0, the smart mode.
                int state = 0;
                if (ThemeManager.getString(R.string.mul6_light_smart).equals(data.title)) {
                    state = 0;
                } else if (ThemeManager.getString(R.string.mul6_light_on).equals(data.title)) {
                    state = 1;
                } else if (ThemeManager.getString(R.string.mul6_light_off).equals(data.title)) {
                    state = 2;
                }

                mCmdHandler.onHappened(CTRL_KEY_LED, (byte) state);
            }
        }, items);
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /**
     * 构建人体接近频率调整项
     * @return 人体接近频率item
     */
    private SimpleNextData buildBodySensorFreq() {
        // Values under 60 show as seconds and others as minutes: 45 becomes 45 seconds and 120
        // becomes 2 minutes. Integer division means a value that is not a whole number of minutes
        // is cut down, so 90 would show as 1 minute.
        int freqTime = mMcbMul6Slave.getBodySensorFreq();
        String value;
        if (freqTime < 60) {
            value = freqTime + ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        } else {
            value = (freqTime / 60) + ThemeManager.getString(R.string.fmwk_timeformat_mins);
        }
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_induction_freq), value, bodyFreqListener);
    }

    /**
     * 人体接近频率调整
     */
    private View.OnClickListener bodyFreqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBodySensorFreqDialog();
        }
    };

    /**
     * 人体感应报警开关
     * @return 人体感应开关Item
     */
    private SimpleCheckData buildBodySensorCheckItem() {
        // Sends the checkbox's new checked state. When the click source is not a CheckBox, open
        // stays false and the command turns body-sensing alarms off.
        return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_induction), null, mMcbMul6Slave.isBodySensorEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean open = false;
                if (v instanceof CheckBox) {
                    // 这里把条目识别成了 checkBox，说明点击到了checkbox
                    open = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_INDUCTION, open);
            }
        });
    }

    /**
     * 是否有可燃气体报警开关
     * @return 可燃气体开关Item
     */
    private SimpleNextData buildDangerousCheckItem() {
        // Listed only when isTypeSupport(5) holds. The row shows no value of its own and opens
        // page 1 of McbMul6SettingFragment.
        if (!mMcbMul6Slave.isTypeSupport(5)) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_dangerous_gas_alarm), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle,
                        ThemeManager.getString(R.string.mul6_setting_dangerous_gas_alarm),
                        1);
            }
        });
    }

    /**
     * 是否有和有害气体相关的报警开关
     * @return Item项
     */
    private SimpleNextData buildHarmfulCheckItem() {
        // Listed when the slave supports at least one of the type indexes 0 to 3. The row opens
        // page 2 of McbMul6SettingFragment.
        if (!mMcbMul6Slave.isTypeSupport(0)
                && !mMcbMul6Slave.isTypeSupport(1)
                && !mMcbMul6Slave.isTypeSupport(2)
                && !mMcbMul6Slave.isTypeSupport(3)) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_harmful_gas_alarm), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle,
                        ThemeManager.getString(R.string.mul6_setting_harmful_gas_alarm),
                        2);
            }
        });
    }

    /**
     * 是否有和有害气体对应的阀值开关
     * @return 有害气体阀值Item
     */
    private SimpleNextData buildHarmfulItem() {
        // Uses the same support test as buildHarmfulCheckItem, so the threshold row and the
        // harmful-gas alarm row appear or disappear together. This row opens page 3.
        if (!mMcbMul6Slave.isTypeSupport(0)
                && !mMcbMul6Slave.isTypeSupport(1)
                && !mMcbMul6Slave.isTypeSupport(2)
                && !mMcbMul6Slave.isTypeSupport(3)) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_harmful_alarm_valve), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle,
                        ThemeManager.getString(R.string.mul6_setting_harmful_alarm_valve),
                        3);
            }
        });
    }

    /**
     * 噪音报警开关
     * @return 噪音报警开关Item
     */
    private SimpleCheckData buildNoiseCheckItem() {
        // Shares the isTypeSupport(4) test with buildNoiseItem, so the noise switch and the noise
        // threshold row are always shown or hidden as a pair. Clicks are handled the same way as
        // the other switches.
        if (!mMcbMul6Slave.isTypeSupport(4)) {
            return null;
        }
        return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_noise_alarm), null, mMcbMul6Slave.isNoiseEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                boolean open = false;
                if (v instanceof CheckBox) {
                    // 这里把条目识别成了 checkBox，说明点击到了checkbox
                    open = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_ALARM_NOISE, open);
            }
        });
    }

    /**
     * 噪音报警阀值
     * @return 噪音报警阀值Item
     */
    private SimpleNextData buildNoiseItem() {
        // Opens page 4 of McbMul6SettingFragment. The row is left out entirely when type index 4
        // is unsupported.
        if (!mMcbMul6Slave.isTypeSupport(4)) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_noise_valve), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle,
                        ThemeManager.getString(R.string.mul6_setting_noise_valve),
                        4);
            }
        });
    }

    /**
     * 创建震动报警开关项
     * @return 振动开关项
     */
    private SimpleCheckData buildShockCheckItem() {
        // Built without any type-support test, so the shock switch is listed for every slave. The
        // permission check and the CheckBox handling match the other switches.
        return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_vibrate_alarm), null, mMcbMul6Slave.isShockEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean open = false;
                if (v instanceof CheckBox) {
                    // 这里把条目识别成了 checkBox，说明点击到了checkbox
                    open = ((CheckBox) v).isChecked();
                }
                mCmdHandler.onHappened(CTRL_KEY_ALARM_VIBRATE, open);
            }
        });
    }

    @Override
    public boolean doCmdAction(int cmd, Object value) {
        // ret starts at -1, so a value of the wrong type skips the control call and the method
        // returns false. Only a control result of exactly 0 counts as success.
        int ret = -1;
        switch (cmd) {
            case CTRL_KEY_LED:
                // 设置灯模式
                if (value instanceof Byte) {
                    ret = mMcbMul6Slave.ctrlLightLedMode((Byte) value);
                    Log.Tools.i("control mul6 sensor led state, result : " + ret);
                }
                break;
            case CTRL_KEY_BODY_SENSOR_FREQ:
                // 设置人体接近频率
                if (value instanceof Integer) {
                    ret = mMcbMul6Slave.ctrlBodySensorFreq((Integer) value);
                    Log.Tools.i("control mul6 sensor body sensor freq, result : " + ret);
                }
                break;
            case CTRL_KEY_INDUCTION:
                // 人体接近报警开关
                if (value instanceof Boolean) {
                    ret = mMcbMul6Slave.ctrlBodyAlarmEnable((Boolean) value);
                    Log.Tools.i("control mul6 sensor body alarm enable, result : " + ret);
                }
                break;
            case CTRL_KEY_ALARM_VIBRATE:
                // 震动报警开关
                if (value instanceof Boolean) {
                    ret = mMcbMul6Slave.ctrlShockAlarmEnable((Boolean) value);
                    Log.Tools.i("control mul6 sensor shock alarm enable, result : " + ret);
                }
                break;
            case CTRL_KEY_ALARM_NOISE:
                // 噪音报警开关
                if (value instanceof Boolean) {
                    ret = mMcbMul6Slave.ctrlNoiseAlarmEnable((Boolean) value);
                    Log.Tools.i("control mul6 sensor noise alarm enable, result : " + ret);
                }
                break;
            default:
                // Any key not handled here is passed to the parent along with its value, and the
                // parent's result is returned unchanged.
                return super.doCmdAction(cmd, value);
        }
        return ret == 0;
    }

    /**
     * 显示人体接近频率滚动选择界面
     */
    private void showBodySensorFreqDialog() {
        // The wheel labels are formatted the same way as the row text. If the current interval is
        // not in mBodySensorFreqTime, defaultIndex stays 0, so the 5-second entry is preselected.
        final int freqTime = mMcbMul6Slave.getBodySensorFreq();
        List<String> dataSource = new ArrayList<>(mBodySensorFreqTime.length);
        int defaultIndex = 0;
        for (int i = 0; i < mBodySensorFreqTime.length; i++) {
            if (mBodySensorFreqTime[i] < 60) {
                dataSource.add(mBodySensorFreqTime[i] + ThemeManager.getString(R.string.fmwk_timeformat_seconds));
            } else {
                dataSource.add((mBodySensorFreqTime[i] / 60) + ThemeManager.getString(R.string.fmwk_timeformat_mins));
            }
            if (mBodySensorFreqTime[i] == freqTime) {
                defaultIndex = i;
            }
        }
        // The key 2 links this wheel column to the getSelectedIndex(2) call in the OK handler, so
        // both must use the same number.
        WheelDialogFragment.Item timeChoiceItem = WheelDialogFragment.buildItem(2);
        timeChoiceItem.setDataSource(dataSource).currentIndex(defaultIndex);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_setting_induction_freq), null);
        dialogFragment.addItems(timeChoiceItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin rights no command is sent; the refresh redraws the row from the
                // slave's value.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                int index = dialogFragment.getSelectedIndex(2);
                // The range check means an index outside the table sends nothing and leaves the
                // row as it was.
                if (index >= 0 && index < mBodySensorFreqTime.length) {
                    // 这里应该发送具体的值
                    mCmdHandler.onHappened(CTRL_KEY_BODY_SENSOR_FREQ, mBodySensorFreqTime[index]);
                    // The choice is written to the slave before refreshThisDataUi, so the redrawn
                    // row reads the newly chosen interval.
                    mMcbMul6Slave.setBodySensorFreq(mBodySensorFreqTime[index]);
                    refreshThisDataUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        // The dialog is shown over mBaseFragment. Cancel only closes it, with no command and no
        // change to the slave.
        dialogFragment.show(mBaseFragment);
    }
}
