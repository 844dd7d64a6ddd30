/*
 * Callback that receives the ICheckStateSet whose check state was set.
 */
package com.galmevo.view.recyview.impl;

import android.support.annotation.NonNull;

public interface ICheckListener {
    /**
     * 当设置了ICheckListener就会回调该方法
     * @param checkStateSet
     */
    void onChecked(@NonNull ICheckStateSet checkStateSet);
}
