/*
 * Pairs a matched speech item with the position where it was found, and lets callers test which
 * kind of item matched: action, executor or parameter.
 */
package com.galmevo.wukit.protocol.speech.data;

import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * <p>Description:指定数据匹配返回</p>
 */
public class StringMatchResult {
    public StringMatchResult(SpeechItem item, int position) {
        mSpeechItem = item;
        mPosition = position;
    }

    /**
     * Uses the item's original key length, spaces included, not the length of the normalized key.
     */
    public int getLength() {
        return mSpeechItem.mKeyLength;
    }

    private SpeechItem mSpeechItem;

    public SpeechItem getSpeechItem() {
        return mSpeechItem;
    }
    
    public boolean isAction() {
        return mSpeechItem instanceof ActionItem;
    }

    public boolean isExecutor() {
        return mSpeechItem instanceof ExecutorItem;
    }

    public boolean isParam() {
        return mSpeechItem instanceof ParamItem;
    }
    
    /**
     * True for any executor whose type is not EXE_TAG, so tag executors count as executors but not
     * as primary ones.
     */
    public boolean isPrimaryExecutor() {
        return isExecutor() && ((ExecutorItem) mSpeechItem).getExeType() != ExecutorType.EXE_TAG;
    }
    
    private int mPosition;

    @Override
    public String toString() {
        return mSpeechItem.toString() + ", pos=" + mPosition;
    }

}
