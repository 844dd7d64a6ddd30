/*
 * Turns the configuration items of a device linkage rule into short display text. parseCustomItem
 * and parseSceneItem read a LnkgRuleDev's config list and pass each item, with the rule's serial
 * objects, to parseLnkgConfigItem. That method switches on the UiType of a LnkgManifestCfgItemV2:
 * times are converted from UTC day-minutes to local time and formatted, while ranges and lists are
 * mapped to labels or percentages. Key-like types are resolved through LnkgUiMediator after
 * parseDevSns flattens MCB objects into slave serials. Apart from the lazily created instance from
 * getParser, the class holds no state.
 */
package com.galmevo.lnkg.ui.helper;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析联动动作的帮助类
 *
 */
public final class LnkgActionParser {
    /**
     * Serves both as the minimum list length for a value pair and, in parseCustomItem, as the
     * count of configs at which "..." is appended.
     */
    private final static int MIN_ARR_SIZE = 2;
    private final static int INDEX_0 = 0;
    private final static int INDEX_1 = 1;

    /**
     * Volatile so the double-checked locking in getParser never hands out a partly built instance.
     */
    private static volatile LnkgActionParser sActionParser;

    private LnkgActionParser() {
    }

    /**
     * 获取解析帮助类实例.
     *
     * @return 实例对象
     */
    public static LnkgActionParser getParser() {
        if (sActionParser == null) {
            synchronized (LnkgActionParser.class) {
                if (sActionParser == null) {
                    sActionParser = new LnkgActionParser();
                }
            }
        }
        return sActionParser;
    }

    private boolean checkUiTypeV2Valid(int uiType) {
        // Both bounds are exclusive, so NONE and MAX are rejected and the later values()[uiType]
        // lookup stays inside the enum.
        return uiType > LnkgManifestCfgItemV2.UiType.NONE.ordinal()
                && uiType < LnkgManifestCfgItemV2.UiType.MAX.ordinal();
    }

    /**
     * 过滤Sns, 将mcb的从设备拿出来返回
     * @param uidObjs Uids, 可能有从机设备sn, mcb对象
     * @return 从机设备sn集合
     */
    private List<Long> parseDevSns(List<Object> uidObjs) {
        List<Long> uids = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(uidObjs)) {
            // Long entries are kept as they are, each LnkgMcbSn is replaced by its slave serials,
            // and any other object is dropped; order is preserved.
            for (Object obj : uidObjs) {
                if (obj instanceof Long) {
                    uids.add((Long) obj);
                } else if (obj instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbUid = (LnkgMcbSn) obj;
                    uids.addAll(mcbUid.getSlaves());
                }
            }
        }
        return uids;
    }

    /**
     * 联动配置准换为文本
     * @param cfgItem 联动配置
     * @param uidObjs 所有的设备和子设备的uid
     * @return 解析后的文本
     */
    private String parseLnkgConfigItem(@NonNull LnkgCfgItemBase cfgItem,
            ArrayList<Object> uidObjs) {
        // The text is built as a prefix in desc followed by valueDesc. A non-V2 item, an invalid
        // UI type or a case that breaks early without a value yields only whatever prefix was
        // already appended, often an empty string.
        StringBuilder desc = new StringBuilder();
        if (cfgItem instanceof LnkgManifestCfgItemV2) {
            LnkgManifestCfgItemV2 cfgItemV2 = (LnkgManifestCfgItemV2) cfgItem;
            int uiType = cfgItemV2.getUiType();
            String valueDesc = "";
            if (checkUiTypeV2Valid(uiType)) {
                LnkgManifestCfgItemV2.UiType ui = LnkgManifestCfgItemV2.UiType.values()[uiType];
                switch (ui) {
                    case TIMER: {
                        int value = cfgItemV2.getIntValue();
                        // The stored value is minutes from midnight in UTC and is shifted to local
                        // time before it is formatted.
                        value = SysUtils.Time.daytimeUtc2Local(value);
                        valueDesc = SysUtils.Time.formatMinuteFromZero(value);
                        break;
                    }
                    case TIMER_PERIOD: {
                        List<Integer> values = cfgItemV2.getArrValue();
                        // The first two array values are start and end minutes; with fewer than
                        // two, nothing is shown.
                        if (SysUtils.Arrays.isEmpty(values) || values.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // 一个定时器表达式
                        desc.append(SysUtils.Time.formatMinuteFromZero(
                                SysUtils.Time.daytimeUtc2Local(values.get(INDEX_0))))
                                .append("-");
                        valueDesc = SysUtils.Time.formatMinuteFromZero(
                                SysUtils.Time.daytimeUtc2Local(values.get(INDEX_1)));
                        break;
                    }
                    case TIMER_PERIOD_NOREAPT: {
                        List<Integer> values = cfgItemV2.getArrValue();
                        if (SysUtils.Arrays.isEmpty(values) || values.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // 结束时间比开始时间早一分钟, 视为全天
                        if ((values.get(INDEX_0) - values.get(INDEX_1) + 1440) % 1440 == 1) {
                            valueDesc = ThemeManager.getString(R.string.lnkg_time_all_day);
                            break;
                        }
                        desc.append(SysUtils.Time.formatMinuteFromZero(
                                SysUtils.Time.daytimeUtc2Local(values.get(INDEX_0))))
                                .append("-");
                        valueDesc = SysUtils.Time.formatMinuteFromZero(
                                SysUtils.Time.daytimeUtc2Local(values.get(INDEX_1)));
                        break;
                    }
                    case TEMP: {
                        List<Integer> range = cfgItemV2.getRangeValue();
                        if (SysUtils.Arrays.isEmpty(range)) {
                            break;
                        }
                        // The current value is looked up in the allowed temperatures; if it is not
                        // found, the first entry is used.
                        int index = range.indexOf(cfgItemV2.getIntValue());
                        if (index < 0 || index > range.size()) {
                            index = 0;
                        }
                        valueDesc = UiUtils.TempHum.getFahTempDesc(range.get(index));
                        break;
                    }
                    case SEEKBAR: {
                        int value = cfgItemV2.getIntValue();
                        List<Integer> range = cfgItemV2.getRange();
                        if (SysUtils.Arrays.isEmpty(range) || range.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        int min = range.get(0);
                        int max = range.get(1);
                        // The value is mapped to a percentage of the inclusive range; for example
                        // min 0, max 99 and value 49 give (49 - 0 + 1) * 100 / 100 = 50, shown as
                        // "title 50%".
                        int perc = (int) ((float) (value - min + 1) * 100 / (float) (max - min + 1));
                        desc.append(cfgItemV2.getTitle())
                        .append(" ")
                        .append(perc);
                        valueDesc = "%";
                        break;
                    }
                    case WHEEL:
                    case IMAGE:
                    case MACBEE_GRADUAL_ONOFF: {
                        int value = cfgItemV2.getIntValue();
                        List<Integer> range = cfgItemV2.getRangeValue();
                        if (SysUtils.Arrays.isEmpty(range)) {
                            break;
                        }
                        // The value's position in the range list picks the label at the same
                        // position in rangeDesc; a value that is not found, or an index past the
                        // labels, leaves the text empty.
                        int index = range.indexOf(value);
                        List<String> rangeDesc = cfgItemV2.getRangeDesc();
                        if (SysUtils.Arrays.isEmpty(rangeDesc)) {
                            break;
                        }
                        if (index < 0 || index >= rangeDesc.size()) {
                            break;
                        }
                        valueDesc = rangeDesc.get(index);
                        break;
                    }
                    case RGB_L: {
                        int value = cfgItemV2.getIntValue();
                        desc.append(ThemeManager.getString(R.string.bsvw_comm_light))
                                .append(Color.alpha(value));
                        valueDesc = "%";
                        break;
                    }
                    case WC_WIFI:
                    case WC_L:
                    case WC_L5: {
                        List<Integer> values = cfgItemV2.getArrValue();
                        if (SysUtils.Arrays.isEmpty(values) || values.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // The first value chooses the label: above 50 gives the cold-light string,
                        // 50 or below gives the heat-light string. The second value is appended as
                        // the brightness percentage.
                        int heat = values.get(INDEX_0);
                        String heatCold = heat > 50
                                ? ThemeManager.getString(R.string.bsvw_comm_cold_light)
                                : ThemeManager.getString(R.string.bsvw_comm_heat_light);
                        desc.append(heatCold)
                                .append(" ")
                                .append(ThemeManager.getString(R.string.bsvw_comm_light))
                                .append(values.get(INDEX_1));
                        valueDesc = "%";
                        break;
                    }
                    case CHECKBOX: {
                        int value = cfgItemV2.getIntValue();
                        // The first entry of the value map is the "on" value; any other value
                        // counts as the second state.
                        List<Integer> range = cfgItemV2.getValueMap();
                        if (SysUtils.Arrays.isEmpty(range) || range.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        List<String> summarys = cfgItemV2.getValueDesc();
                        // Without at least two custom summaries, the generic open and close
                        // strings are used instead.
                        if (SysUtils.Arrays.isEmpty(summarys) || summarys.size() < MIN_ARR_SIZE) {
                            valueDesc = range.get(INDEX_0).equals(value) ?
                                    ThemeManager.getString(R.string.bsvw_swipe_menu_open)
                                    : ThemeManager.getString(R.string.bsvw_swipe_menu_close);
                            break;
                        }
                        valueDesc = range.get(INDEX_0).equals(value) ?
                                summarys.get(INDEX_0) : summarys.get(INDEX_1);
                        break;
                    }
                    case SEEKBAR_TWO_ENDS: {
                        int value = cfgItemV2.getIntValue();
                        List<Integer> range = cfgItemV2.getRange();
                        // The title is appended before the range check, so an item with a missing
                        // range still shows its title.
                        desc.append(cfgItemV2.getTitle());
                        if (SysUtils.Arrays.isEmpty(range) || range.size() < MIN_ARR_SIZE) {
                            break;
                        }

                        // 值离起始端更近则显示起始端描述, 否则显示末端描述
                        if (Math.abs(value - range.get(INDEX_0)) < Math.abs(range.get(INDEX_1) - value)) {
                            desc.append(":");
                            valueDesc = SysUtils.Text.stringNotNull(cfgItemV2.getStartDesc());
                        } else {
                            desc.append(":");
                            valueDesc = SysUtils.Text.stringNotNull(cfgItemV2.getEndDesc());
                        }
                        break;
                    }
                    case DURATION: {
                        int value = cfgItemV2.getIntValue();
                        List<Integer> range = cfgItemV2.getRange();
                        if (SysUtils.Arrays.isEmpty(range) || range.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // A value outside the inclusive range is replaced by the range start; for
                        // example range [60, 3600] with value 10 formats as 60 seconds.
                        if (value < range.get(INDEX_0) || value > range.get(INDEX_1)) {
                            value = range.get(INDEX_0);
                        }
                        valueDesc = UiUtils.TimeEnh.durationFormatSecond(value);
                        break;
                    }
                    case SECTIONS: {
                        List<Integer> arrs = cfgItemV2.getArrValue();
                        List<Integer> nodes = cfgItemV2.getSectNodes();
                        List<String> descs = cfgItemV2.getSectDesc();
                        // Nodes are section boundaries, so they must number one more than the
                        // descriptions; each description labels the span between two neighbouring
                        // nodes.
                        if (SysUtils.Arrays.isEmpty(descs) || SysUtils.Arrays.isEmpty(nodes)
                                || nodes.size() != descs.size() + 1) {
                            break;
                        }
                        int index = -1;
                        boolean hasPair = !SysUtils.Arrays.isEmpty(arrs) && arrs.size() >= MIN_ARR_SIZE;
                        // The stored pair must equal two consecutive nodes exactly; for example
                        // nodes [0, 30, 70, 100] with pair [30, 70] give index 1, the second
                        // description. With no pair or no match, the first description is used.
                        for (int i = 0; hasPair && i < nodes.size() - 1; i++) {
                            if (arrs.get(0).equals(nodes.get(i))
                                    && arrs.get(1).equals(nodes.get(i + 1))) {
                                index = i;
                                break;
                            }
                        }
                        if (index < 0 || index >= descs.size()) {
                            index = 0;
                        }
                        desc.append(cfgItemV2.getTitle())
                                .append(":");
                        valueDesc = descs.get(index);
                        break;
                    }
                    case LUMIN_SENSOR: {
                        List<Integer> arrValue = cfgItemV2.getArrValue();
                        if (SysUtils.Arrays.isEmpty(arrValue) || arrValue.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // The first two array values and the item's unit fill the range format
                        // string.
                        valueDesc = ThemeManager.getString(R.string.lnkg_lumin_range_desc_format,
                                arrValue.get(0),
                                arrValue.get(1),
                                cfgItemV2.getUnit());
                        break;
                    }
                    case DBOX: {
                        List<Integer> arrValue = cfgItemV2.getArrValue();
                        if (SysUtils.Arrays.isEmpty(arrValue) || arrValue.size() < MIN_ARR_SIZE) {
                            break;
                        }
                        // Only the second array value is passed to SysUtils.Format.countBinaryBit,
                        // and its result fills the selection format string.
                        valueDesc = ThemeManager.getString(R.string.lnkg_dbox_selt_format,
                                SysUtils.Format.countBinaryBit(arrValue.get(1), 1));
                        break;
                    }
                    case WUKONG_LEARNING_KEY:
                    case STB_KEY:
                    case TV_KEY:
                    case EHWUKONG_LEANING_KEY:
                    case IRREPEATER_LEARNING_KEY:
                    case DHX:
                    case VIDEO_ANGLE:
                    case MUL_6IN1_IRT_KEY:
                        // These types hand the flattened slave serials, the UI type ordinal and
                        // the single int value to LnkgUiMediator, and its returned text becomes
                        // the value.
                        valueDesc = LnkgUiMediator.getInstance().uiDataParse(
                                parseDevSns(uidObjs), ui.ordinal(), cfgItemV2.getIntValue());
                        break;
                    case BLD_IRT_KEY:
                    case PAD_MUSIC:
                        // These types pass the whole value array to LnkgUiMediator instead of a
                        // single int.
                        valueDesc = LnkgUiMediator.getInstance().uiDataParse(
                                parseDevSns(uidObjs), ui.ordinal(),
                                SysUtils.Arrays.toArray(cfgItemV2.getArrValue()));
                        break;
                    default:
                        break;
                }
                // Whatever valueDesc holds after the switch, including an empty string, is
                // appended after the prefix.
                desc.append(valueDesc);
            }
        }
        return desc.toString();
    }

    /**
     * 解析自由配置器联动规则动作, 返回联动描述.
     *
     * @param rule 联动规则
     * @return 联动描述
     */
    public String parseCustomItem(@NonNull LnkgRuleDev rule) {
        List<LnkgCfgItemBase> cfgs = rule.getDevConfigs();
        if (SysUtils.Arrays.isEmpty(cfgs)) {
            return "";
        }
        // Only the first config is described, and "..." is appended when there are two or more.
        String desc = parseLnkgConfigItem(cfgs.get(0), rule.getSn());
        if (cfgs.size() >= MIN_ARR_SIZE) {
            desc = desc + "...";
        }
        return desc;
    }

    /**
     * 解析情景联动项，返回联动描述
     * @param rule 联动规则
     * @return 联动描述
     */
    public String parseSceneItem(@NonNull LnkgRuleDev rule) {
        List<LnkgCfgItemBase> cfgs = rule.getDevConfigs();
        StringBuilder desc = new StringBuilder();
        if (SysUtils.Arrays.isEmpty(cfgs)) {
            return desc.toString();
        }
        LnkgCfgItemBase cfgBase = cfgs.get(0);
        try {
            // parseLnkgConfigItem produces text only for LnkgManifestCfgItemV2 items, so when the
            // first item is of another kind, rule.makeComplete() is called first. Its exceptions
            // are printed and parsing continues.
            if (!(cfgBase instanceof LnkgManifestCfgItemV2)) {
                rule.makeComplete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // 多条配置中，以空格隔开显示
        for (LnkgCfgItemBase cfgItem : cfgs) {
            String item = parseLnkgConfigItem(cfgItem, rule.getSn());
            // Items that produce empty text are skipped, so they add no extra separators.
            if (!SysUtils.Text.isEmpty(item)) {
                desc.append(item).append(" ");
            }
        }
        // 去除最末尾的空格
        if (desc.length() > 0) {
            // Each appended item ends with a space, so a non-empty builder always ends in one, and
            // only that last space is removed.
            desc.setLength(desc.length() - 1);
        }
        return desc.toString();
    }

}
