/*
 * Editable form of a group entry for one device, resolving each config key to a full config
 * description through the manifest. Keys the manifest cannot find for dev_uuid are skipped without
 * error, so configs may end up empty, and LnkgCustomGroupExport then drops the entry.
 * checkSameConfig tells whether any of the given rule configs names a config in this entry.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;

import java.util.ArrayList;
import java.util.List;

public class LnkgCustomGroupItemExport implements ILnkgCustomSerializable {
    public String name;
    public ArrayList<LnkgCustomConfigItemExport> configs;
    public boolean existValidConfig = true;
    public ArrayList<String> prime_config;

    public LnkgCustomGroupItemExport(LnkgCustomGroupItem inner, String dev_uuid, LnkgCustomManifest manifest) throws LnkgEditException {
        if (null == inner || null == manifest || TextUtils.isEmpty(dev_uuid)) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGroupItemExport fail,inner="+inner+",manifest="+manifest);
        }
        this.name = inner.name;
        // A null or empty key list leaves configs null; prime_config is likewise either left null
        // or filled into a new list.
        if (!LnkgCustomUtils.isEmpty(inner.configs)) {
            this.configs = new ArrayList<>(inner.configs.size());
            for (String key : inner.configs) {
                LnkgCustomConfigItem config = manifest.findDeviceConfig(dev_uuid, key);
                if (null != config) {
                    this.configs.add(new LnkgCustomConfigItemExport(config, manifest, dev_uuid));
                }
            }
        }
        if (!LnkgCustomUtils.isEmpty(inner.prime_config)) {
            this.prime_config = new ArrayList<>(inner.prime_config.size());
            this.prime_config.addAll(inner.prime_config);
        }
    }

    /**
     * Compares config names as strings and returns at the first match; if either list is empty,
     * the result is false. Cost grows with the product of the two list sizes.
     */
    public boolean checkSameConfig(List<LnkgCustomRuleConfigItemExport> oth_configs) {
        if (LnkgCustomUtils.isEmpty(this.configs) || LnkgCustomUtils.isEmpty(oth_configs)) {
            return false;
        }
        for (LnkgCustomRuleConfigItemExport exp : oth_configs) {
            for (LnkgCustomConfigItemExport exp2 : this.configs) {
                if (exp.config_name.config_name.equals(exp2.config_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomGroupItemExport that = (LnkgCustomGroupItemExport) o;

        // existValidConfig plays no part in equality or hashing.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (configs != null ? !configs.equals(that.configs) : that.configs != null) return false;
        return prime_config != null ? prime_config.equals(that.prime_config) : that.prime_config == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (configs != null ? configs.hashCode() : 0);
        result = 31 * result + (prime_config != null ? prime_config.hashCode() : 0);
        return result;
    }
}
