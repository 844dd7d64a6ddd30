/*
 * Builds the settings list for a device from only the common device-info items that the base class
 * builds for mBaseDev, in the base class's order.
 */
package com.galmevo.yslt.impl;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class YsLightSettingImpl extends DefaultDevSettingImpl {

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> settings = new ArrayList<>();
        settings.addAll(buildCommDevInfoItems(mBaseDev));
        return settings;
    }
}
