/*
 * Builds the settings list for a light controlled as a single device, a remote or a group, using
 * IDs and flags passed in the launch bundle. Its one device setting is a four-step seek bar for
 * the power-switch delay. That seek bar reads and writes through `RFLightDelayPowerHelper`, keyed
 * by a target type and ID worked out from the remote and group IDs. `onCreate` fills the step
 * tables before the base class starts. `onProvideItems` adds a desktop-shortcut item only for a
 * single device, not for a remote or group.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.utils.Config;
import com.ixnezo.view.CustomSeekBarSection;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightDelayPowerHelper;

import java.util.ArrayList;

public class YinsuLightSmartSettingActivity extends BaseSmartSettingsActivity {
    /**
     * Delay values for each seek-bar step. Index i pairs with the label at the same index in
     * `sectionDesc`.
     */
    private int[] sectionValue;
    private String[] sectionDesc;

    /**
     * A non-zero `rmtId` takes priority over `groupId`. When both are zero the target is the
     * device itself.
     */
    private int rmtId;
    private int groupId;
    private boolean isGroupSupportDelay;
    private boolean isImmerse = true;
    private boolean isShowTitle = false;
    private String title = "";

    /**
     * 构造设置中的匀速启动功能
     */
    private SmartSettingsItem buildPowerDelaySettingItem() {
        // Returns null when the target does not support the delay. `onProvideItems` then omits the
        // item.
        if (!isSupportPowerDelay()) {
            return null;
        }

        RFLightDelayPowerHelper helper = RFLightDelayPowerHelper.getInstance();
        byte value = helper.getDelayValue(getPowerDelayType(), mHandle, getPowerDelayId());
        // The device value is matched against the step table; the last match wins, and an unknown
        // value leaves step 0. Example: a value of 12 gives pos 2, the "mid" label, on a bar whose
        // maximum is 3.
        int pos = 0;
        for (int i = 0; i < sectionValue.length; i++) {
            if (value == sectionValue[i]) {
                pos = i;
            }
        }

        SmartSettingsItem<Integer> item = SmartSettingsItem.buildSeekBarSectionItem(
                getString(R.string.rf_light_power_switch_delay),
                sectionDesc[pos], pos, sectionValue.length - 1, true,
                new SmartSettingsItem.OnSelectedListener<Integer>() {
            @Override
            public void onSelected(View view, Integer oldValue, Integer newItem) {
                CustomSeekBarSection section = (CustomSeekBarSection) view;
                // Only a finished user drag sends a value, so programmatic updates and mid-drag
                // movement do not reach the helper.
                if (section.isFromUser() && section.isFinished()) {
                    // The step index is bounds-checked before it is turned into a delay value
                    // through `sectionValue`.
                    if (newItem >= 0 && newItem < sectionValue.length) {
                        RFLightDelayPowerHelper instance = RFLightDelayPowerHelper.getInstance();
                        instance.setDelayValue(
                                getPowerDelayType(),
                                mHandle,
                                getPowerDelayId(),
                                sectionValue[newItem]);
                        cmdHandler.doRefresh();
                    }
                }
            }
        });

        return item;
    }

    private int getPowerDelayId() {
        // Matches the order in `getPowerDelayType`: remote ID first, then group ID, else 0 for the
        // device target.
        if (rmtId != 0) {
            return rmtId;
        }
        else if (groupId != 0) {
            return groupId;
        }

        return 0;
    }

    private RFLightDelayPowerHelper.TYPE getPowerDelayType() {
        if (rmtId != 0) {
            return RFLightDelayPowerHelper.TYPE.REMOTER;
        }
        else if (groupId != 0) {
            return RFLightDelayPowerHelper.TYPE.GROUP;
        }

        return RFLightDelayPowerHelper.TYPE.DEVICE;
    }

    private boolean isGroupCtrl() {
        return rmtId != 0 || groupId != 0;
    }

    private boolean isSupportPowerDelay() {
        // For a single device, support is asked of the helper. For a remote or group, the flag
        // passed in the bundle is used.
        if (rmtId == 0 && groupId == 0) {
            return RFLightDelayPowerHelper.isSupportDelay(mHandle);
        }

        return isGroupSupportDelay;
    }

    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType() {
        return BaseSmartSettingsActivity.UIType.SMART_YINSU_LIGHT;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(isShowTitle);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected boolean isAddCommItems() {
        // Common items are only added for a single device, not for a remote or group.
        return !isGroupCtrl();
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        isShowTitle = bundle.getBoolean("is_show_title");
        title = bundle.getString("title");
        // Missing IDs default to 0, which selects device mode.
        rmtId = bundle.getInt("remote_control_id", 0);
        groupId = bundle.getInt("group_id", 0);
        isGroupSupportDelay = bundle.getBoolean("is_group_support_delay");
        isImmerse = bundle.getBoolean("immerse", true);
        // The immersive style is applied only when no title bar is shown and the caller did not
        // turn immersion off.
        if (!isShowTitle && isImmerse) {
            setImmerseAdjustEnable(true);
            setTabImmerseStyle(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both arrays are filled before `super.onCreate` runs; `buildPowerDelaySettingItem`
        // indexes into them. The four entries line up by position: 0 with "close" through 20 with
        // "high".
        sectionDesc = new String[] {
                getString(R.string.rf_light_power_switch_delay_close),
                getString(R.string.rf_light_power_switch_delay_low),
                getString(R.string.rf_light_power_switch_delay_mid),
                getString(R.string.rf_light_power_switch_delay_high)};
        sectionValue = new int[] {0, 8, 12, 20};
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> datas = new ArrayList<>();
        SmartSettingsItem item;

        item = buildPowerDelaySettingItem();
        if (item != null) {
            item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            datas.add(item);
            // The shortcut is added only for a single device when the config allows it.
            if (!isGroupCtrl() && Config.getInstance().is_support_desk_short_cut) {
                item = obtainDeskShortcutItem();
                datas.add(item);
            }
        }
        else if (!isGroupCtrl()) {
            // With no delay item, a single device still gets a shortcut item, built through the
            // two-argument overload.
            item = obtainDeskShortcutItem(true, true);
            datas.add(item);
        }

        // A group or remote without delay support yields an empty list, so the last-item mark is
        // guarded.
        if (datas.size() > 0) {
            datas.get(datas.size() - 1).setLastItem(true);
        }
        return datas;
    }

    @Override
    protected void CallbackHandler(int msgId, int arg1, int arg2) {
    }
}
