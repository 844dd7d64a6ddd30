/*
 * Splits a spoken sentence into an ordered list of StringMatchResult items by greedy
 * longest-prefix matching. The constructor loads the built-in words once, while household words
 * can be replaced at any time through updateImportItems. parse normalizes the sentence the same
 * way StringItem normalizes keys. At each offset it compares word items against the regex-based
 * temperature, brightness and fan-speed matches and keeps the longest. Unmatched characters are
 * skipped one at a time, so filler words produce no results.
 */
package com.galmevo.speech.semantic;

import android.content.Context;

import com.galmevo.speech.semantic.types.ActionType;
import com.galmevo.speech.semantic.types.DevType;
import com.galmevo.speech.semantic.types.ItemType;
import com.galmevo.speech.semantic.types.ParamType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语义引擎: 把识别出的语句切分成词条.
 * 词条有内置的(动作, 设备类别, 所有, 固定的参数词)和导入的(家庭的设备昵称, 情景, 灯组, 标签);
 * 温度, 亮度, 风速按格式识别. 从语句头开始, 每个位置取最长的匹配词条, 不认识的字跳过.
 */
public class WuSemanticEngine {

    /** 温度: 26度, 26.5℃, 77华氏度, 零下5度 */
    private static final Pattern PATTERN_TEMP = Pattern.compile("(-|负|零下)?[0-9]{1,2}(\\.5)?(摄氏度|华氏度|度|℃|℉)");
    /** 亮度: 亮度50%, 亮度一百 */
    private static final Pattern PATTERN_BRIGHT = Pattern.compile("亮度(100%?|[0-9]{1,2}%?|一百|百分之百|百分之一百)");
    /** 风速: 风速高, 低风速 */
    private static final Pattern PATTERN_FAN_SPEED = Pattern.compile("风速(低|中|高|开启|打开|开|关闭|关)|(低|中|高|开启|打开|开|关闭|关)风速");

    /**
     * Keys are normalized when items are built, so "turn on" is matched as "turnon" against the
     * normalized sentence.
     */
    private static final String[] WORDS_ON = {"打开", "开启", "开", "启动", "turn on", "switch on", "open"};
    private static final String[] WORDS_OFF = {"关闭", "关掉", "关", "turn off", "switch off", "close"};
    private static final String[] WORDS_ARM = {"布防", "arm"};
    private static final String[] WORDS_DISARM = {"撤防", "disarm"};
    private static final String[] WORDS_EXECUTE = {"执行", "run"};
    private static final String[] WORDS_REFRESH = {"检测", "刷新", "check"};
    /**
     * Overlapping words such as "设备" and "所有设备" both exist; the longest-match rule consumes all of
     * "所有设备" when the whole phrase is present.
     */
    private static final String[] WORDS_ALL = {"所有", "全部", "所有设备", "全部设备", "设备", "all", "all devices", "everything"};

    private static final String[] WORDS_AC_MODE = {"制冷", "制热", "送风", "除湿", "自动", "换气"};
    private static final String[] WORDS_COLOR = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色"};
    private static final String[] WORDS_COLOR_TEMP = {"暖光", "白光", "冷光", "中性光"};

    /** 内置词条 */
    private final List<StringItem> mInnerItems = new ArrayList<StringItem>();
    /** 导入的家庭词条 */
    private final List<StringItem> mImportItems = new ArrayList<StringItem>();

    /**
     * Built-in items are created per engine instance; importList may be null.
     */
    public WuSemanticEngine(Context context, StringItem[] importList) {
        initInnerItems();
        updateImportItems(importList);
    }

    private void addActions(String[] words, ActionType action) {
        for (String word : words) {
            mInnerItems.add(new StringItem(word, action));
        }
    }

    private void addDevType(DevType type, String... words) {
        for (String word : words) {
            mInnerItems.add(new StringItem(word, ItemType.ITEM_DEV_TYPE, 0, 0, 0, type));
        }
    }

    private void addParams(String[] words, ParamType type) {
        for (String word : words) {
            mInnerItems.add(new StringItem(word, type));
        }
    }

    /**
     * Insertion order matters only for ties: among items of equal key length matching at the same
     * offset, the one earlier in the list is kept.
     */
    private void initInnerItems() {
        addActions(WORDS_ON, ActionType.ACTION_ON);
        addActions(WORDS_OFF, ActionType.ACTION_OFF);
        addActions(WORDS_ARM, ActionType.ACTION_ARM);
        addActions(WORDS_DISARM, ActionType.ACTION_DISARM);
        addActions(WORDS_EXECUTE, ActionType.ACTION_EXECUTE);
        addActions(WORDS_REFRESH, ActionType.ACTION_REFRESH);
        for (String word : WORDS_ALL) {
            mInnerItems.add(new StringItem(word, ItemType.ITEM_ALL, 0, 0, 0));
        }

        addDevType(DevType.DEV_LIGHT, "灯", "电灯", "灯光", "照明", "light", "lights", "lamp");
        addDevType(DevType.DEV_SOCKET, "插座", "智能插座", "socket", "plug");
        addDevType(DevType.DEV_AIRCON, "空调", "air conditioner", "aircon");
        addDevType(DevType.DEV_CAMERA, "摄像头", "摄像机", "camera");
        addDevType(DevType.DEV_CH2O, "甲醛", "甲醛检测仪", "formaldehyde");
        addDevType(DevType.DEV_CURTAIN, "窗帘", "curtain", "curtains");
        addDevType(DevType.DEV_GATEWAY, "网关", "gateway");
        addDevType(DevType.DEV_HEATING, "温控阀", "地暖", "heating valve");
        addDevType(DevType.DEV_INDUCTION, "人体感应", "人体感应器", "motion sensor");
        addDevType(DevType.DEV_LOCK, "门锁", "锁", "lock");
        addDevType(DevType.DEV_MAGNET, "门磁", "door sensor");
        addDevType(DevType.DEV_BOX, "智能盒子", "盒子", "smart box");
        addDevType(DevType.DEV_SOUND_LIGHT, "声光报警器", "声光", "siren");
        addDevType(DevType.DEV_WK_RC_TV, "电视", "tv");
        addDevType(DevType.DEV_WK_RC_STB, "机顶盒", "set-top box");
        addDevType(DevType.DEV_LIGHT_RC, "灯遥控器", "light remote");
        addDevType(DevType.DEV_SWITCH_PANNEL, "开关面板", "面板", "switch panel");
        addDevType(DevType.DEV_SWITCH_FANLAMP, "风扇灯", "fan lamp");
        addDevType(DevType.DEV_SMART_SWITCH, "智能开关", "smart switch");

        addParams(WORDS_AC_MODE, ParamType.PARAM_AC_MODE);
        addParams(WORDS_COLOR, ParamType.PARAM_COLOR);
        addParams(WORDS_COLOR_TEMP, ParamType.PARAM_COLOR_TEMP);
    }

    /**
     * 更新导入的家庭词条, null表示没有
     */
    public void updateImportItems(StringItem[] importList) {
        // Replaces rather than appends: earlier imports are discarded even when the new array is
        // null. Null items and items whose normalized key is empty are dropped.
        mImportItems.clear();
        if (importList != null) {
            for (StringItem item : importList) {
                if (item != null && item.matchKey != null && !item.matchKey.isEmpty()) {
                    mImportItems.add(item);
                }
            }
        }
    }

    /**
     * 所有词条, 导入的在前
     */
    public List<StringItem> getAllItems() {
        // Builds a new list on each call, so adding or removing entries does not affect the
        // engine's own lists.
        List<StringItem> all = new ArrayList<StringItem>(mImportItems);
        all.addAll(mInnerItems);
        return all;
    }

    /**
     * 切分语句
     *
     * @param text 识别出的语句
     * @return 按语句顺序的词条, 没有时为空列表
     */
    public List<StringMatchResult> parse(String text) {
        if (text == null) {
            // Null yields an immutable empty list; any other input yields a new mutable list, even
            // when nothing matched.
            return Collections.emptyList();
        }
        List<StringMatchResult> results = new ArrayList<StringMatchResult>();
        String str = StringItem.normalize(text);
        int pos = 0;
        // Example with an imported nickname "客厅灯": "打开客厅灯" yields 打开 (ACTION_ON) at 0 and then 客厅灯
        // at 2; "开关面板" yields a single DEV_SWITCH_PANNEL item rather than 开 followed by other
        // words, because the four-character key is longer than "开".
        while (pos < str.length()) {
            StringItem best = null;
            int bestLen = 0;
            // 导入的词条优先: 同样长度时不被内置词条替换
            for (StringItem item : mImportItems) {
                if (item.matchKey.length() > bestLen && str.startsWith(item.matchKey, pos)) {
                    best = item;
                    bestLen = item.matchKey.length();
                }
            }
            // Within each list, the first item of a given length wins, because a later one must be
            // strictly longer to replace it.
            for (StringItem item : mInnerItems) {
                if (item.matchKey.length() > bestLen && str.startsWith(item.matchKey, pos)) {
                    best = item;
                    bestLen = item.matchKey.length();
                }
            }
            // Each pattern counts only if it is longer than the best word match. Between patterns,
            // orLonger keeps the earlier one on ties, so temperature wins over brightness and
            // brightness over fan speed. Example: in "开风速" the action word 开 has length 1, but the
            // fan-speed pattern matches 开风速 with length 3 and replaces it.
            StringItem param = matchParam(str, pos, PATTERN_TEMP, ParamType.PARAM_TEMP, bestLen);
            param = orLonger(param, matchParam(str, pos, PATTERN_BRIGHT, ParamType.PARAM_BRIGHT, bestLen));
            param = orLonger(param, matchParam(str, pos, PATTERN_FAN_SPEED, ParamType.PARAM_FAN_SPEED, bestLen));
            if (param != null) {
                best = param;
                // The parameter's keyStr is the text from pos to matcher.end(), so this length is
                // exactly how far the pattern consumed.
                bestLen = param.keyStr.length();
            }

            if (best != null) {
                results.add(new StringMatchResult(best, pos));
                pos += bestLen;
            } else {
                // Advancing by one character keeps the loop moving when nothing matches, for
                // example on polite words that are in no list.
                pos++;
            }
        }
        return results;
    }

    private static StringItem orLonger(StringItem a, StringItem b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.keyStr.length() > a.keyStr.length() ? b : a;
    }

    /**
     * Uses a region plus lookingAt, so the pattern must start exactly at pos while still seeing
     * the whole string. Each hit creates a fresh parameter item whose keyStr is the matched text,
     * such as "26.5℃" for temperature; these items are not added to either list.
     */
    private static StringItem matchParam(String str, int pos, Pattern pattern, ParamType type, int minLen) {
        Matcher matcher = pattern.matcher(str);
        matcher.region(pos, str.length());
        if (matcher.lookingAt() && matcher.end() - pos > minLen) {
            return new StringItem(matcher.group(), type);
        }
        return null;
    }
}
