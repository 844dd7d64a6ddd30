/*
 * Pairs a holder item with an integer key so scene lists can be sorted by that key.
 */
package com.galmevo.lnkg.ui.scene.tools;

import com.galmevo.view.recyview.BaseHolderData;

public class SceneTmpData<T extends BaseHolderData> {
    public T holderData;
    public int sortValue;

    public SceneTmpData(T holderData, int sortValue) {
        this.holderData = holderData;
        this.sortValue = sortValue;
    }
}
