/*
 * Picks the longest or the shortest prefix of a key string that fully matches a regular
 * expression, as the constructor flag chooses, and hands it to the subclass's buildSpeechItem; no
 * match yields null.
 */
package com.galmevo.wukit.protocol.speech.data.regex;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;

/**
 * <p>Description:正则匹配数据</p>
 */
public abstract class RegexItem {

    private boolean mMaxLenMatch;   // true表示最大长度匹配，false表示最小长度匹配。默认false。
    private String mRgStr;              // 正则表达式

    public RegexItem(@NonNull String rgStr) {
        this(rgStr, false);
    }

    public RegexItem(@NonNull String rgStr, boolean maxLenMatch) {
        mRgStr = rgStr;
        mMaxLenMatch = maxLenMatch;
    }

    protected abstract SpeechItem buildSpeechItem(@NonNull String matchStr);


    /**
     * Tries prefixes from full length down to one character, never the empty one; with a digits
     * pattern, key "12a" gives "12".
     */
    private String maxMatchStr(String keyStr) {
        int matchLen = keyStr.length();
        while (matchLen > 0) {
            String substr = keyStr.substring(0, matchLen);
            if (substr.matches(mRgStr)) {
                return substr;
            }
            matchLen--;
        }

        return null;
    }

    /**
     * Starts at the empty prefix, so a pattern that accepts "" returns ""; with a digits pattern,
     * key "12a" gives "1".
     */
    private String minMatchStr(String keyStr) {
        int matchLen = 0;
        while (matchLen <= keyStr.length()) {
            String substr = keyStr.substring(0, matchLen);
            if (substr.matches(mRgStr)) {
                return substr;
            }
            matchLen++;
        }

        return null;
    }

    public SpeechItem match(@NonNull String keyStr) {
        String name = mMaxLenMatch ? maxMatchStr(keyStr) : minMatchStr(keyStr);
        return name != null ? buildSpeechItem(name) : null;
    }
}
