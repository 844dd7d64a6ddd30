/*
 * Corrects recognized speech text by swapping spans whose pinyin matches a known vocabulary word
 * for that word. updateWordItems loads the semantic engine's item strings into a 256-bucket table.
 * Each word goes in the bucket given by the byte sum of its first character's pinyin, and each
 * bucket is kept longest-word-first. doCorrect walks the uppercased input; at each position
 * matchStringCache picks a bucket from the current character's readings and takes the first word
 * whose spelling prefixes the spelling of the rest of the input. The table and the shortest-word
 * length are state shared through the one instance from getInstance, so words must be loaded
 * before any correction can find a match.
 */
package com.galmevo.linkage.speech.correction;

import com.ixnezo.utils.Pinyin4jUtil;
import com.galmevo.speech.WuSpeechFactory;
import com.galmevo.speech.semantic.StringItem;
import com.galmevo.speech.semantic.WuSemanticEngine;
import com.galmevo.speech.utils.SpeechLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextCorrectUtils
{
    private static final short INIT_HASH_NUM = 256;
    private static final short INIT_MIN_STR_LEN = Short.MAX_VALUE;
    private static final int INVALID_INDEX = -1;
    private static final int MAXPY_COUNT = 100;
    private static final int INVALID_LEN = -1;
    private short hashNum = INIT_HASH_NUM;
    /**
     * Length of the shortest stored word; it starts at Short.MAX_VALUE, so with no words loaded
     * doCorrect stops at once for any input shorter than that.
     */
    private int minStrlength = INIT_MIN_STR_LEN;
    /**
     * Filled with one null per bucket in the constructor and in clearHashTable, because an
     * ArrayList's initial capacity holds no elements and get/set by index would throw; a bucket's
     * list is created when its first word arrives.
     */
    private List<List<WordPinYinItem>> hashArray = new ArrayList<>(hashNum);

    private static TextCorrectUtils mInstance;

    public static TextCorrectUtils getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TextCorrectUtils();
        }
        return mInstance;
    }

    private TextCorrectUtils()
    {
        for (int i =0; i < hashNum; i++)
        {
            hashArray.add(null);
        }
    }

    /**
     * Rebuilds the table from each engine item's keyStr. If the engine is null or has no items,
     * the current table is kept. Returns this for chaining.
     */
    public TextCorrectUtils updateWordItems()
    {
        WuSemanticEngine speechEngine = WuSpeechFactory.getSpeechEngine();
        if (speechEngine != null)
        {
            List<StringItem> allItems = speechEngine.getAllItems();

            if (allItems == null || allItems.isEmpty())
            {
                return this;
            }
            clearHashTable();
            for (StringItem item : allItems)
            {
                WordPinYinItem pairItem1 = new WordPinYinItem(item.keyStr);
                addWordToHashTable(pairItem1);
            }

        }
        return this;
    }

    /**
     * Must hash the same way as WordPinYinItem.getFirstPinyinSum so lookups reach the bucket words
     * were stored in; e.g. ASCII "ma" sums to 109 + 97 = 206, bucket 206.
     */
    private int getPinyinSum(String pingyin)
    {
        int sum = 0;
        byte[] bytes = pingyin.getBytes();
        for (int i = 0; i < bytes.length; i++)
        {
            sum += (int)bytes[i];
        }
        return sum;
    }

    /**
     * Index 0 inserts at the front; any other index inserts at that position.
     */
    private void addItemToArray(List<WordPinYinItem> itemList, int newItemIndex, WordPinYinItem newItem)
    {
        if (newItemIndex == 0)
        {
            itemList.add(newItemIndex, newItem);
        }
        else
        {
            itemList.add(newItemIndex, newItem);
        }
    }

    /**
     * Inserts before the first entry whose length is less than or equal to the new one, keeping
     * the bucket longest-first; e.g. lengths [4, 2] plus a 3 give [4, 3, 2], and a new shortest
     * word or an empty list falls through to the append. contains compares by reference, as
     * WordPinYinItem has no equals.
     */
    private void addItemToSortedArray(WordPinYinItem newItem, List<WordPinYinItem> itemList)
    {
        int i = 0;

        for (i = 0; i < itemList.size(); i++)
        {
            WordPinYinItem wordPinYinItem = itemList.get(i);
            if ((wordPinYinItem.wordLen < newItem.wordLen)
                    && (!itemList.contains(newItem)))
            {
                addItemToArray(itemList, i, newItem);
                break;
            }
            else if ((wordPinYinItem.wordLen == newItem.wordLen)
                    && (!itemList.contains(newItem)))
            {
                addItemToArray(itemList, i, newItem);
                break;
            }
        }

        if ((i >= itemList.size()) && (!itemList.contains(newItem)))
        {
            itemList.add(newItem);
        }
    }

    public boolean addWordToHashTable(WordPinYinItem wordPinYinItem)
    {
        List<WordPinYinItem> itemList = null;
        int sum;

        // Null or empty words are refused and leave the table untouched.
        if ((wordPinYinItem == null) || (wordPinYinItem.wordLen == 0))
        {
            return false;
        }

        sum = wordPinYinItem.getFirstPinyinSum();
        int index = sum % hashNum;

        itemList = hashArray.get(index);
        if (itemList == null)
        {
            itemList = new ArrayList<>(32);
            hashArray.set(index, itemList);
        }

        addItemToSortedArray(wordPinYinItem, itemList);

        if (wordPinYinItem.wordLen < minStrlength)
        {
            minStrlength = wordPinYinItem.wordLen;
        }
        return true;
    }

    public void clearHashTable()
    {
        hashArray.clear();
        for (int i =0; i < hashNum; i++)
        {
            hashArray.add(null);
        }
    }

    /**
     * Searches only one bucket and returns its first word whose spelling prefixes one of the
     * input's comma-separated spellings, or null; being longest-first, the longest such word wins.
     */
    private WordPinYinItem matchStringCache(String input, int spkIndex)
    {
        WordPinYinItem ret = null;
        String[] firstPinyins = Pinyin4jUtil.converterToSpell(input.substring(0, 1)).split(",");
        List<WordPinYinItem> itemArray = null;

        int strIndex = 0;

        int index;

        // use the first bucket that holds words for any reading of the first character
        for (String firstPinyin : firstPinyins)
        {
            index = getPinyinSum(firstPinyin) % hashNum;
            itemArray = hashArray.get(index);
            if (itemArray != null)
            {
                break;
            }
        }

        if (itemArray == null)
        {
            return ret;
        }

        String destStrPinyin = Pinyin4jUtil.converterToSpell(input);
        String[] destStr = destStrPinyin.split(",");
        SpeechLog.d("destStrPinyin:" + destStr);

        for (strIndex = 0; strIndex < itemArray.size(); strIndex++)
        {
            WordPinYinItem item = itemArray.get(strIndex);
            if (item.startWithThis(destStr))
            {
                ret = item;
                break;
            }
        }

        return ret;
    }

    public String doCorrect(String src)
    {

        String correctStr = src;

        if (correctStr == null || correctStr.isEmpty())
        {
            return correctStr;
        }

        // Input with more than MAXPY_COUNT pinyin syllables is returned unchanged.
        int pressPyCnt = Pinyin4jUtil.getPinyinCount(src, MAXPY_COUNT);

        if (pressPyCnt > MAXPY_COUNT)
        {
            return correctStr;
        }

        // Uppercased with Locale.CHINA, as stored words are, so replaced text matches their case.
        correctStr = correctStr.toUpperCase(Locale.CHINA);
        int strLen = correctStr.length();
        int index = 0;

        while (index < strLen)
        {
            // Once the tail is shorter than the shortest stored word, no word can fit and the scan
            // ends.
            if (strLen - index >= minStrlength)
            {
                String tempStr = correctStr.substring(index);

                WordPinYinItem item = matchStringCache(tempStr, index);

                if (item != null)
                {
                    String originStr = tempStr.substring(0, item.wordLen);
                    // String.replace swaps every occurrence of originStr, not only the one at
                    // index; both strings are item.wordLen long, so strLen stays correct.
                    correctStr = correctStr.replace(originStr, item.word);
                }

                if (item != null)
                {
                    // E.g. in a 5-character input, a 2-character match at 0 makes the next try
                    // start at index 2; with no match the scan moves one character.
                    index += item.wordLen;
                }
                else
                {
                    index++;
                }
            }
            else
            {
                break;
            }
        }

        SpeechLog.d("final speechString:" + correctStr);

        return correctStr;
    }

    public void dumpHashTable()
    {
        System.out.println("HashTable all data");
        for (int i = 0; i < hashNum; i++)
        {
            List<WordPinYinItem> itemArray = hashArray.get(i);

            if (itemArray == null)
            {
                SpeechLog.d("Table [" + i + "] has zero item");
                continue;
            }

            SpeechLog.d("Table [" + i + "] has [" + itemArray.size() + "] item");
            for (int j = 0; j < itemArray.size(); j++)
            {
                WordPinYinItem item = itemArray.get(j);
                item.dumpInfo();
            }
        }
    }


}
