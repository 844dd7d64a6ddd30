/*
 * Editable form of a global rule setting: a config description plus value items converted to local
 * time according to the description's ui_type. One constructor starts from a config definition and
 * wraps its single current value. The other starts from a stored LnkgCustomGlobalRuleConfigItem
 * and looks up its definition in the manifest by name. Equality and hashing cover both fields.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;

import java.util.ArrayList;

public class LnkgCustomGlobalRuleConfigItemExport implements ILnkgCustomSerializable {
    public LnkgCustomConfigItemExport config_name;
    public ArrayList<LnkgCustomMutexItem> set_value;

    public LnkgCustomGlobalRuleConfigItemExport() {
        set_value = new ArrayList<>();
    }

    LnkgCustomGlobalRuleConfigItemExport(LnkgCustomConfigItem inner, LnkgCustomManifest manifest) throws LnkgEditException {
        config_name = new LnkgCustomConfigItemExport(inner,manifest);
        set_value = new ArrayList<>();
        // An Integer becomes a one-value item, an ArrayList of Integer becomes an item over its
        // elements, and anything else becomes an empty item, so set_value always ends with exactly
        // one entry.
        Object obj=inner.getSet_value();
        LnkgCustomMutexItem item=null;
        if(obj instanceof Integer){
            Integer value = (Integer)obj;
            item=new LnkgCustomMutexItem(value);
        }else if(obj instanceof ArrayList){
            ArrayList<Integer> value =(ArrayList<Integer>)obj;
            item=new LnkgCustomMutexItem(value.toArray(new Integer[value.size()]));
        }else{
            item=new LnkgCustomMutexItem();
        }
        item.convertUtcToLocal(inner.ui_type);
        set_value.add(item);
    }

    LnkgCustomGlobalRuleConfigItemExport(LnkgCustomGlobalRuleConfigItem inner, LnkgCustomManifest manifest) throws LnkgEditException {
        // Throws LnkgCustomInValidParamException before findGlobalConfig can be reached with a
        // blank name or a null manifest.
        if (TextUtils.isEmpty(inner.config_name) || null == manifest) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGlobalRuleConfigItemExport failed,manifest = "+manifest);
        }
        config_name = new LnkgCustomConfigItemExport(manifest.findGlobalConfig(inner.config_name),manifest);
        set_value = new ArrayList<>();
        // Each new item is converted with the ui_type of the looked-up definition, not with
        // anything stored on inner.
        for (LnkgCustomMutexItem c_item:inner.set_value) {
            LnkgCustomMutexItem item =new LnkgCustomMutexItem(c_item);
            item.convertUtcToLocal(config_name.ui_type);
            set_value.add(item);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomGlobalRuleConfigItemExport that = (LnkgCustomGlobalRuleConfigItemExport) o;

        if (config_name != null ? !config_name.equals(that.config_name) : that.config_name != null)
            return false;
        return set_value != null ? set_value.equals(that.set_value) : that.set_value == null;
    }

    @Override
    public int hashCode() {
        int result = config_name != null ? config_name.hashCode() : 0;
        result = 31 * result + (set_value != null ? set_value.hashCode() : 0);
        return result;
    }
}
