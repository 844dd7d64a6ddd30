/*
 * Base for recognized words. The key is normalized for comparison, items sort by key length and
 * then by a priority for each kind, and numberSwitchItem makes a copy with digits swapped between
 * Arabic and Chinese forms.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * <p>Description:识别数据基类，用来vector排序过滤等</p>
 */
public class SpeechItem implements Comparable<SpeechItem> {

    /**
     * Priority bases added by subclasses: executors 1000 (device executors a further 500), actions
     * 2000, parameters 3000.
     */
    public static final int SF_PRIORITY_DEF = 0;
    public static final int SF_PRIORITY_EXE = 1000;
    public static final int SF_PRIORITY_EXE_DEV = 500;
    public static final int SF_PRIORITY_ACTION = 2000;
    public static final int SF_PRIORITY_PARAM = 3000;

    private static final char[] NUM         = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', };
    private static final char[] CHINESE_NUM = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九', };

    public String mKeyStr;
    public String mOrgKeyStr;
    public int mKeyLength;

    public SpeechItem(@NonNull String keyStr) {
        // 默认值
        mKeyStr = keyStr.toUpperCase(Locale.CHINA).replace(" ", "");
        mKeyLength = keyStr.length();
        mOrgKeyStr = keyStr;
    }

    private char switchNumChar(char ch) {
        for (int j = 0; j < NUM.length; j++) {
            if (NUM[j] == ch) {
                return CHINESE_NUM[j];
            } else if (CHINESE_NUM[j] == ch) {
                return NUM[j];
            }
        }

        // 0 means the character is neither kind of digit.
        return  0;
    }

    @Override
    public int compareTo(@NonNull SpeechItem item) {
        int ret = 0;

        // Longer keys sort first: lengths 3 and 2 give 2 - 3 = -1 for the longer item; ties go to
        // the lower priority.
        if ((ret = item.mKeyLength- mKeyLength) == 0) {
            ret = getPriority() - item.getPriority();
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SpeechItem)) {
            return false;
        }
        // Only the normalized key counts, so items of different kinds with the same key are equal.
        return mKeyStr.equals(((SpeechItem) obj).mKeyStr);
    }

    public String getKeyWord() {
        return mKeyStr;
    }

    protected int getPriority() {
        return 0;
    }

    public SpeechItem numberSwitchItem() {
        // Also overwrites this item's original key with its normalized key.
        mOrgKeyStr = mKeyStr;
        mKeyStr = mOrgKeyStr.toUpperCase(Locale.CHINA).replace(" ", "");

        StringBuilder vals = new StringBuilder();
        boolean found = false;
        for (int i = 0; i < mOrgKeyStr.length(); i++) {
            char val;
            if ((val = switchNumChar(mOrgKeyStr.charAt(i))) != 0) {
                found = true;
                vals.append(val);
            } else {
                vals.append(mOrgKeyStr.charAt(i));
            }
        }

        // Returns null when no digit was found or the subclass does not override simpleClone; for
        // key "空调2" the copy gets "空调二".
        if (found) {
            SpeechItem item = simpleClone();
            if (item != null) {
                item.mOrgKeyStr = vals.toString();
                item.mKeyStr = item.mOrgKeyStr.toUpperCase(Locale.CHINA);
                return item;
            }
        }

        return null;
    }

    protected SpeechItem simpleClone() {
        return null;
    }

    @Override
    public String toString() {
        return mKeyStr;
    }
}
