/*
 * Turns text into upper-case toneless pinyin with pinyin4j, one UTF-16 char at a time. Each
 * Chinese character contributes its first listed reading and any other char is upper-cased as it
 * is, so spaces and digits pass through.
 */
package com.galmevo.wukit.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtils {

    private PinyinUtils() {
    }

    /**
     * Upper-case pinyin without tones, each Chinese character by its first reading, other
     * characters upper-cased as they are: "长虹TV" gives "CHANGHONGTV". Null gives null.
     */
    public static String getUpperCasePinYin(String text) throws BadHanyuPinyinOutputFormatCombination {
        if (text == null) {
            return null;
        }
        // A fresh format is built on each call. It uses no tone marks, so the declared format
        // exception cannot arise with these settings.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as "V", which keeps the output ASCII; for example, 女 gives "NV".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // Iterates char by char, so a character outside the Basic Multilingual Plane arrives as
        // two surrogates, each appended unchanged.
        for (char c : text.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                // For a character with several readings, only the first one is used.
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
