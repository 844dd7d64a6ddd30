/*
 * Supplies the settings interface for IFunsAcDev; provideItemData returns the list
 * DefaultDevSettingImpl builds and adds no items.
 */
package com.galmevo.ifunsac.impl;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.List;

/**
 * IFunsAc的设备配置接口
 *
 */
public class IFunsAcDevSettingImpl extends DefaultDevSettingImpl {

    @Override
    public List<BaseHolderData> provideItemData(Void data) {
        return super.provideItemData(data);
    }

}
