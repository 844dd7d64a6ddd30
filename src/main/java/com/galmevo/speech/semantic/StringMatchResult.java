/*
 * Pairs a recognised item with its start offset in the normalized sentence, which can differ from
 * offsets in the raw text.
 */
package com.galmevo.speech.semantic;

/**
 * 语句中识别出的一个词条以及它在语句中的位置
 */
public class StringMatchResult {
    /** 识别出的词条 */
    public StringItem item;
    /** 在(规范化后的)语句中的位置 */
    public int pos;

    public StringMatchResult(StringItem item, int pos) {
        this.item = item;
        this.pos = pos;
    }

    @Override
    public String toString() {
        return item + ", pos=" + pos;
    }
}
