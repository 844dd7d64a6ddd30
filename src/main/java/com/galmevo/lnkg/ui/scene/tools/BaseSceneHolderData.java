/*
 * Plain data for scene list items: a title, rule id, raw index and several public flags.
 */
package com.galmevo.lnkg.ui.scene.tools;

import com.galmevo.view.recyview.BaseHolderData;

public class BaseSceneHolderData extends BaseHolderData {
    public String mTitle;
    public int mRuleId;
    public int mRawIndex;
    public boolean isAdd;
    public boolean isBound;
    public boolean isPadItem;
    public boolean isLastExec;
}
