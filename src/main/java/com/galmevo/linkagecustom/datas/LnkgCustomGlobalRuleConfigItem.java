/*
 * Stored form of a global rule setting: the export constructor keeps the name and rebuilds each
 * value item, converting it from local time to UTC according to the setting's ui_type.
 */
package com.galmevo.linkagecustom.datas;

import java.util.ArrayList;

public class LnkgCustomGlobalRuleConfigItem {
    public String config_name;
    public ArrayList<LnkgCustomMutexItem> set_value;

    public LnkgCustomGlobalRuleConfigItem() {
        set_value = new ArrayList<>();
    }

    public LnkgCustomGlobalRuleConfigItem(LnkgCustomGlobalRuleConfigItemExport inner) {
        config_name = inner.config_name.config_name;
        // An empty export list leaves set_value null here, unlike the no-arg constructor, which
        // sets an empty list.
        if (!LnkgCustomUtils.isEmpty(inner.set_value)) {
            set_value = new ArrayList<>(inner.set_value.size());
            for (LnkgCustomMutexItem item : inner.set_value) {
                LnkgCustomMutexItem inner_item = new LnkgCustomMutexItem(item);
                inner_item.convertLocalToUtc(inner.config_name.ui_type);
                set_value.add(inner_item);
            }
        }
    }
}
