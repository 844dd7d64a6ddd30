/*
 * Holds a lite configuration entry parsed from json: an icon file name, a description and a list
 * of config items. Its getters are excluded from serialization, so the values are read from json
 * but not written back through them. mergeManifestInfo turns the icon name into a path under the
 * manifest's icon directory. The nested checker rejects unknown keys and any config element that
 * fails LnkgCfgItemBase.check.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * 简易联动配置项
 */
public class LnkgLiteCfgItem implements Serializable {

    /**
     * 各个配置项
     */
    public static final String KEY_CONFIGS = "configs";

    /**
     * 设备描述
     */
    public static final String KEY_DESC = "desc";

    /**
     * 设备图标
     */
    public static final String KEY_ICON = "icon";

    /**
     * json 格式检查器
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 设备图标, xxx.png
     */
    private String mIcon;

    /**
     * 设备描述
     */
    private String mDesc;

    /**
     * 各个配置项
     */
    private ArrayList<LnkgCfgItemBase> mConfigs;

    /**
     * Lets other checkers validate an item's json with this class's rules.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> ignoreKeys) {
        return sJsonChecker.check(json, ignoreKeys);
    }

    /**
     * 获取各个配置项
     */
    @JSONField(serialize = false)
    public ArrayList<LnkgCfgItemBase> getConfigs() {
        return mConfigs;
    }

    /**
     * 获取设备配置描述
     */
    @JSONField(serialize = false)
    public String getDesc() {
        return mDesc;
    }

    /**
     * 获取设备图标名称, xxx.png
     */
    @JSONField(serialize = false)
    public String getIcon() {
        return mIcon;
    }

    /**
     * 合并 manifest 信息, 完整化 json 各字段信息
     *
     * @param manifest 清单
     */
    @JSONField(serialize = false)
    void mergeManifestInfo(LnkgManifestV2 manifest) {
        // 图标需要合并路径
        if (mIcon != null) {
            // For example, icon "a.png" with manifest icon path "icons" becomes "icons/a.png" on
            // Android. Each call prepends the directory again, and a null icon stays null.
            mIcon = manifest.getIconPath() + File.separator + mIcon;
        }
    }

    /**
     * 设置各配置项
     */
    @JSONField(name = KEY_CONFIGS)
    public void setConfigs(ArrayList<LnkgCfgItemBase> configs) {
        mConfigs = configs;
    }

    /**
     * 设置设备配置描述
     */
    @JSONField(name = KEY_DESC)
    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * 设置设备图标
     */
    @JSONField(name = KEY_ICON)
    public void setIcon(String icon) {
        mIcon = icon;
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys,
                    KEY_ICON,
                    KEY_DESC,
                    KEY_CONFIGS
            );
        }

        /**
         * A null configs array passes. The first element that is not PERFECT fails the whole list.
         */
        private Result checkConfigs(JSONArray configs, Set<String> ignoreKeys) {
            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    JSONObject json = configs.getJSONObject(i);
                    if (LnkgCfgItemBase.check(json, ignoreKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeys) {
            // 检查不兼容字段
            if (hasUnknownKey(json, ignoreKeys)) {
                return Result.FAILED;
            }

            // 检查 configs
            JSONArray jsonConfigs = json.getJSONArray(KEY_CONFIGS);
            if (checkConfigs(jsonConfigs, ignoreKeys) != Result.PERFECT) {
                return Result.FAILED;
            }
            return Result.PERFECT;
        }
    }
}
