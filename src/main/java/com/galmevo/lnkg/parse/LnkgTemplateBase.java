/*
 * Holds the module ID, name, compatibility result and raw JSON shared by template types. compareTo
 * sorts templates by module ID, ascending.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 联科模块基类
 */
public class LnkgTemplateBase implements Serializable, Comparable<LnkgTemplateBase> {
    protected static final String KEY_MODULE_ID = "module_id";

    /** 联科模块唯一标识 */
    protected int mModuleId;
    /** 联科模块名称 */
    protected String mName;
    /** 兼容性检测结果 */
    private JsonCompatibleChecker.Result mCompatibleResult = JsonCompatibleChecker.Result.PERFECT;
    /** 原json */
    private String mJson;

    @JSONField(serialize = false)
    @Override
    public int compareTo(@NonNull LnkgTemplateBase lnkgTemplateBase) {
        // Explicit comparisons avoid the overflow that subtracting two far-apart IDs could cause.
        if (mModuleId > lnkgTemplateBase.mModuleId) {
            return 1;
        }

        if (mModuleId < lnkgTemplateBase.mModuleId) {
            return -1;
        }

        return 0;
    }

    @JSONField(serialize = false)
    JsonCompatibleChecker.Result getCompatibleResult() {
        return mCompatibleResult;
    }

    @JSONField(serialize = false)
    public String getJson() {
        return mJson;
    }

    @JSONField(serialize = false)
    public int getModuleId() {
        return mModuleId;
    }

    @JSONField(serialize = false)
    public void putJson(String json) {
        mJson = json;
    }

    @JSONField(serialize = false)
    public void setCompatibleResult(JsonCompatibleChecker.Result result) {
        mCompatibleResult = result;
    }

    @JSONField(name = KEY_MODULE_ID)
    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }
}
