/*
 * An action word in recognized speech, with its action type and an optional parameter type that
 * the action carries with it.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

/**
 * <p>Description:操作语义数据</p>
 */
public class ActionItem extends SpeechItem {
    private ActionType mActionType;

    private ParamType mAttachParamType;

    private ActionItem(@NonNull String keyStr, @NonNull ActionType at) {
        super(keyStr);

        mActionType = at;
    }

    /**
     * ActionType.valueOf throws IllegalArgumentException for an unknown name.
     */
    public static ActionItem buildItem(String key, String action) {
        return new ActionItem(key, ActionType.valueOf(action));
    }

    public static ActionItem buildItem(String key, String action, String attach) {
        ActionItem actionItem = new ActionItem(key, ActionType.valueOf(action));
        // A null or empty attach name leaves no attached parameter type.
        if (attach != null && !attach.isEmpty()) {
            actionItem.setAttachParamType(ParamType.valueOf(attach));
        }
        return actionItem;
    }

    /**
     * Builds a parameter item with an empty key, which ParamItem.toString prints as the type name;
     * throws NullPointerException when no attached type was set.
     */
    public ParamItem buildAttachParamItem() {
        ParamType paramType = getAttachParamType();
        if (paramType == null) {
            throw new NullPointerException("getAttachParamType is null");
        }
        return ParamItem.buildItem("", paramType);
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public ParamType getAttachParamType() {
        return mAttachParamType;
    }

    @Override
    protected int getPriority() {
        // Actions rank above executors (1000) and below parameters (3000), offset by the enum
        // position.
        return super.getPriority() + SF_PRIORITY_ACTION + mActionType.ordinal();
    }

    public void setAttachParamType(ParamType attachType) {
        mAttachParamType = attachType;
    }
}
