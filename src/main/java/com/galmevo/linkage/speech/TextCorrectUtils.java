/*
 * Corrects recognized speech text by pinyin. Every two-character window of the text is spelled out
 * in pinyin, and a window whose pinyin matches one of three fixed patterns gets a replacement
 * word. If that window's pinyin also appears in the spelling of the whole text, every occurrence
 * of the window is replaced. Texts over the pinyin limit are returned unchanged.
 */
package com.galmevo.linkage.speech;

import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextCorrectUtils {

    /**
     * Texts above this many pinyin syllables skip correction, which bounds the time the conversion
     * takes.
     */
    private static final int MAXPY_COUNT = 100;

    public static String textCorrection(String orgText) {
        String adjustText = new String(orgText);
        // Over the limit, the text comes back as it was passed in.
        if (Pinyin4jUtil.getPinyinCount(adjustText, MAXPY_COUNT) > MAXPY_COUNT) {
            return adjustText;
        }

        long time = System.currentTimeMillis();
        Log.Activity.d("--debug speech org text: " + adjustText);

        //会有点耗时
        String pinyins  =  Pinyin4jUtil.converterToSpell(adjustText);
        //语音中出现的拼音表
        String[] spelList = pinyins.split(",");
        List<AdjustWord> adjustWords = new ArrayList<>();

        //将所有可能要调整的词拼音化
        for (int i=0; i<adjustText.length(); i++) {
            if (i+2 <= adjustText.length()) {
                String word = adjustText.substring(i, i+2);
                adjustWords.add(new AdjustWord(word, i, word.length()));
            }
        }

        if (spelList != null) {
            for (String spel : spelList) {

                for (AdjustWord wordItem : adjustWords) {

                    if (wordItem.pinyin != null) {
                        for(String py : wordItem.pinyin) {

                            //当拼音匹配的时候进行调整
                            if (spel.contains(py) && !TextUtils.isEmpty(wordItem.adjustWord)) {
                                // The windows come from the original text and are not rebuilt
                                // after a replacement; replaceAll changes every occurrence of the
                                // window's word at once.
                                adjustText = adjustText.replaceAll(wordItem.word, wordItem.adjustWord);
                            }
                        }
                    }
                }
            }
        }

        Log.Activity.d("--debug speech adj text: " + adjustText);

        time = System.currentTimeMillis() - time;
        Log.Activity.d("--debug speech text correct cost:" + time);

        return adjustText;
    }


    /**
     * One two-character window with its pinyin readings and, when a reading matches a pattern, the
     * word it should become.
     */
    private static class AdjustWord {
        // 要调整的文字词组
        String word;

        // 调整的字符开始索引
        int startIndex;

        // 要调整的长度
        int len;

        // 拼音
        String[] pinyin;

        // 要调换成的文字词组
        String adjustWord;

        public AdjustWord(String wordItem, int startIndex, int len) {
            this.word = wordItem;
            this.startIndex = startIndex;
            this.len = len;

            // Split on commas into alternative readings, each of which is tested below.
            pinyin = Pinyin4jUtil.converterToSpell(wordItem).split(",");

            // Checks run for every reading, so when several match, the last matching check wins.
            // If none match, adjustWord stays null and textCorrection skips the window.
            for (String py : pinyin ) {
                if (py.matches("^(chefang|cefang){1}$")) {
                    adjustWord = "撤防";
                }

                if (py.matches("^(bufang){1}$")) {
                    adjustWord = "布防";
                }

                if (py.matches("^(zixing|zhixing){1}$")) {
                    adjustWord = "执行";
                }
            }
        }

        @Override
        public String toString() {
            return "AdjustWord{" +
                    "word='" + word + '\'' +
                    ", startIndex=" + startIndex +
                    ", len=" + len +
                    ", pinyin=" + Arrays.toString(pinyin) +
                    '}';
        }
    }

}
