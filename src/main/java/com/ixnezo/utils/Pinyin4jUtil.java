/*
 * Turns Chinese text into lowercase pinyin without tones, as either full syllables or first
 * letters. Each character's readings are expanded into every combination, duplicates are dropped
 * in first-seen order, and the results are joined with commas. getPinyinCount predicts the size of
 * that expansion and stops early once it passes a limit.
 */
package com.ixnezo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 汉字转拼音: 多音字的每种读法组合都列出, 以逗号分隔。
 */
public class Pinyin4jUtil {

    /**
     * Shared output format, set once in the static block: lowercase, with no tone marks.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /** 一个字的各种读法(非汉字为其本身) */
    private static String[] readings(char c, boolean firstLetter) {
        String[] py = null;
        try {
            py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (Exception e) {
            py = null;
        }
        if (py == null || py.length == 0) {
            return new String[]{String.valueOf(c)};
        }
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String p : py) {
            // In first-letter mode, readings that start alike collapse: "zhong" and "chong" give
            // "z" and "c", while "zhong" and "zhuang" give only "z".
            set.add(firstLetter ? p.substring(0, 1) : p);
        }
        return set.toArray(new String[0]);
    }

    private static String combine(String text, boolean firstLetter) {
        if (text == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        // Starts from one empty prefix so the first character's readings become the first results;
        // an empty text therefore returns "".
        result.add("");
        for (int i = 0; i < text.length(); i++) {
            String[] rs = readings(text.charAt(i), firstLetter);
            // Each character multiplies the list: one with 2 readings followed by one with 3 gives
            // 6 strings.
            List<String> next = new ArrayList<>(result.size() * rs.length);
            for (String prefix : result) {
                for (String r : rs) {
                    next.add(prefix + r);
                }
            }
            result = next;
        }
        StringBuilder sb = new StringBuilder();
        // The set removes repeated combinations while keeping first-seen order.
        for (String s : new LinkedHashSet<>(result)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** 全拼, 如"重庆"为"zhongqing,chongqing" */
    public static String converterToSpell(String text) {
        return combine(text, false);
    }

    /** 首字母, 如"重庆"为"zq,cq" */
    public static String converterToFirstSpell(String text) {
        return combine(text, true);
    }

    /**
     * 全拼的组合数, 超过max后不再计算
     *
     * @return 组合数, 超过max时为max + 1
     */
    public static int getPinyinCount(String text, int max) {
        if (text == null) {
            return 0;
        }
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            // Multiplies full-spelling reading counts without the final dedupe that combine does;
            // e.g. max 10 with readings 2, 3, 2 gives 2, then 6, then 12 > 10, so it returns 11.
            // Empty text gives 1.
            count *= readings(text.charAt(i), false).length;
            if (count > max) {
                return max + 1;
            }
        }
        return count;
    }
}
