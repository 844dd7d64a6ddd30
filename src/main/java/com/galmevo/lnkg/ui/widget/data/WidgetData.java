/*
 * Holds one widget rule slot: the rule id, name, slot position, timestamp and an enabled flag. The
 * three constructors build an empty placeholder, a filled entry, or a copy moved to a new slot.
 */
package com.galmevo.lnkg.ui.widget.data;

public class WidgetData {
    public int mRuleId;

    public String mRuleName;

    public  int mIndex;
    public  int mTimeStamp;

    /**
     * 是否已启用
     */
    public boolean isValid;

    /**
     * Builds an empty placeholder: rule id -1, an empty name, and not enabled.
     */
    public WidgetData(int id) {
        mRuleId = -1;
        mRuleName = "";
        this.mIndex = id;
        this.mTimeStamp = 0;
        this.isValid = false;
    }

    public WidgetData(int ruleId, String ruleName, int id, int timeStamp ) {
        this.mRuleId = ruleId;
        this.mRuleName = ruleName;
        this.mIndex = id;
        this.mTimeStamp = timeStamp;
        this.isValid = true;
    }

    /**
     * Copies every field of the given entry except the slot, which is taken from index.
     */
    public WidgetData( WidgetData data ,int index ) {
        this.mRuleId = data.mRuleId;
        this.mRuleName = data.mRuleName;
        this.mIndex = index;
        this.mTimeStamp = data.mTimeStamp;
        this.isValid = data.isValid;
    }

    @Override
    public String toString() {
        // mIndex and mTimeStamp are left out of this text.
        return "{"
                + "mRuleId" + ":" + "\"" + mRuleId + "\","
                + "mRuleName" + ":" + "\"" + mRuleName + "\","
                + "isValid" + ":" + "\"" + isValid + "\""
                + "}" + ",";
    }

}
