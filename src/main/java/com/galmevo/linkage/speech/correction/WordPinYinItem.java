/*
 * Holds one vocabulary word for pinyin matching: the word uppercased with spaces removed, its
 * length, the comma-separated spellings of the whole word, and the first reading of its first
 * character, which TextCorrectUtils sums into a bucket index.
 */
package com.galmevo.linkage.speech.correction;

import com.ixnezo.utils.Pinyin4jUtil;
import com.galmevo.speech.utils.SpeechLog;

import java.util.Arrays;
import java.util.Locale;

public class WordPinYinItem {
    int wordLen;
    String word;
    String[] allPinyin;
    String firstPinyin;


    public WordPinYinItem(String str) {
        this.word = str.toUpperCase(Locale.CHINA).replace(" ", "");
        this.wordLen = word.length();
        this.allPinyin = Pinyin4jUtil.converterToSpell(word).split(",");
        if (wordLen > 0)
        {
            this.firstPinyin = Pinyin4jUtil.converterToSpell(word.substring(0, 1)).split(",")[0]; //只取第一个多音字拼音
        }
    }

    public void dumpInfo()
    {
        SpeechLog.d(this.toString());
    }

    /**
     * Returns 0 for an empty word, where firstPinyin was never set.
     */
    public int getFirstPinyinSum()
    {
        int sum = 0;
        if (this.firstPinyin != null) {
            byte[] bytes = firstPinyin.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                sum += bytes[i];

            }
        }
        return sum;
    }

    /**
     * True when any given spelling starts with any of this word's spellings, and false for null.
     * The break leaves only the inner loop, but a true result is never reset.
     */
    public boolean startWithThis(String[] strList)
    {
        boolean ret = false;
        if (strList == null)
        {
            return ret;
        }

        for (int i = 0; i < allPinyin.length; i++)
        {
            String py = allPinyin[i];

            for (String item : strList)
            {
                if (item.startsWith(py))
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

	@Override
	public String toString() {
		return "WordPinYinItem{" +
				"word='" + word + '\'' +
				", wordLen=" + wordLen +
				", allPinyin=" + Arrays.toString(allPinyin) +
				", firstPinyin='" + firstPinyin + '\'' +
				'}';
	}
}
