/*
 * Holds one city with pinyin forms built by Pinyin4jUtil in the constructor, so cities can be
 * grouped by initial letter and matched by search keys. Full pinyin and initials may each hold
 * several comma-separated readings, which are split into arrays. compareTo orders cities by letter
 * alone, and isSimilar decides whether a typed key matches the name or any reading.
 */
package com.galmevo.citypicker.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.Pinyin4jUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 城市数据
 *
 */
public class CityData implements Serializable, Comparable<CityData> {
    @NonNull
    private String name;//名称

    private String code;

    /**
     * Uppercase first character of the full pinyin, or "" when there is no pinyin.
     */
    private String letter;//所属字母

    private String pyLetter;//拼音首字母
    private String[] pyLetterArray;//拼音首字母列表

    private String pinyin;
    private String[] pyArray;

    public CityData(@NonNull String name, String code) {
        this.name = name;
        this.code = code;
        pinyin = Pinyin4jUtil.converterToSpell(name);
        // With pinyin "beijing", letter becomes "B". Empty pinyin leaves letter "", and
        // isValidData then returns false.
        letter = !TextUtils.isEmpty(pinyin) ? pinyin.substring(0, 1).toUpperCase() : "";

        if (pinyin != null) {
            // The arrays stay null when Pinyin4jUtil returns null.
            pyArray = pinyin.split(",");
        }

        pyLetter = Pinyin4jUtil.converterToFirstSpell(name);
        if (pyLetter != null) {
            pyLetterArray = pyLetter.split(",");
        }

        Log.Activity.d("DEBUG " + toString());
    }

    @Override
    public int compareTo(@NonNull CityData another) {
        // Only the initial is compared, so two cities with the same letter compare as equal. A
        // letter set to null through setLetter would throw here.
        return letter.compareTo(another.letter);
    }

    public String getCode() {
        return code;
    }

    public String getLetter() {
        return letter;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String[] getPyArray() {
        return pyArray;
    }

    public String getPyLetter() {
        return pyLetter;
    }

    public String[] getPyLetterArray() {
        return pyLetterArray;
    }

    /**
     * 是否与key相似
     */
    public boolean isSimilar(String key) {
        // An empty key never matches.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (!TextUtils.isEmpty(name) && name.contains(key)) {
            return true;
        }

        if (pyLetterArray != null) {
            for (String temp : pyLetterArray) {
                if (TextUtils.isEmpty(temp)) {
                    continue;
                }

                // A key matches a reading only if it appears in it and starts with the same
                // character. With initials "bj", key "bj" matches and key "j" does not. The match
                // is case-sensitive.
                if (temp.contains(key) && key.charAt(0) == temp.charAt(0)) {
                    return true;
                }
            }
        }

        if (pyArray != null) {
            for (String temp : pyArray) {
                if (TextUtils.isEmpty(temp)) {
                    continue;
                }

                if (temp.contains(key) && key.charAt(0) == temp.charAt(0)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否有效数据
     */
    public boolean isValidData() {
        // Cities with no name or no pinyin initial count as invalid.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(letter);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * None of the setters recompute the derived pinyin fields, so changing the name leaves letter
     * and pinyin stale.
     */
    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPyArray(String[] pyArray) {
        this.pyArray = pyArray;
    }

    public void setPyLetter(String pyLetter) {
        this.pyLetter = pyLetter;
    }

    public void setPyLetterArray(String[] pyLetterArray) {
        this.pyLetterArray = pyLetterArray;
    }

    @Override
    public String toString() {
        return "CityData{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", letter='" + letter + '\'' +
                ", pyLetter='" + pyLetter + '\'' +
                ", pyLetterArray=" + Arrays.toString(pyLetterArray) +
                ", pinyin='" + pinyin + '\'' +
                ", pyArray=" + Arrays.toString(pyArray) +
                '}';
    }
}
