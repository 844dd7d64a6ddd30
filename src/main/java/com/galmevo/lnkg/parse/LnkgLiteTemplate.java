/*
 * Parses a lite linkage template from JSON: a module name, if and then descriptions, and two lists
 * of LnkgLiteDev device entries under if and then. parseLnkgModule needs the cached manifest
 * first. It validates the parsed object with LiteModuleJsonChecker and binds it with fastjson only
 * on a PERFECT result. It then merges manifest data into every device entry and keeps the source
 * JSON. Any parse, binding or merge exception is logged and yields null.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgLiteTemplate extends LnkgTemplateBase implements Serializable {
    //region static 
    // 模板ID在0x71000000~0x7100FFFF之间
    public static boolean isMyTemplateID(int templateId) {
        // The bounds are inclusive: 1895825408 passes, while 1895890944 is one past the upper end
        // and fails.
        return (templateId >= 1895825408 && templateId <= 1895890943);
    }

    //region json key
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_IF_DESC = "if_desc";
    private static final String KEY_THEN_DESC = "then_desc";
    private static final String KEY_IF = "if";
    private static final String KEY_THEN = "then";
    //endregion

    //region lite json checker
    private static final long serialVersionUID = CloneUtil.serialVersionUID();
    private static LiteModuleJsonChecker sJsonChecker = new LiteModuleJsonChecker();

    /**
     * 检查json值
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> ignoreKeySet) {
        return sJsonChecker.check(json, ignoreKeySet);
    }

    private static class LiteModuleJsonChecker extends JsonCompatibleChecker {
        LiteModuleJsonChecker() {
            // The accepted top-level keys. Anything else outside the ignore set fails the check
            // before the device lists are examined.
            Collections.addAll(mKeys, "module_id", KEY_MODULE_NAME, KEY_IF_DESC, KEY_THEN_DESC,
                    KEY_IF, KEY_THEN);
        }

        private Result checkIfDevCfgs(JSONArray arr, Set<String> ignoreKeySet) {
            // A missing if array is valid, so a template may have no trigger devices.
            if (arr == null) return Result.PERFECT;
            for (int idx = 0; idx < arr.size(); idx++) {
                JSONObject json = arr.getJSONObject(idx);
                Result result = LnkgLiteDev.checkJson(json, ignoreKeySet);
                // Any device that is not PERFECT fails the whole template, and the loop stops
                // there.
                if (result != Result.PERFECT) return Result.FAILED;
            }
            return Result.PERFECT;
        }
        private Result checkThenDevCfgs(JSONArray arr, Set<String> ignoreKeySet) {
            // Same rule as for if: a missing then array is valid and one failing device fails the
            // template.
            if (arr == null) return Result.PERFECT;
            for (int idx = 0; idx < arr.size(); idx++) {
                JSONObject json = arr.getJSONObject(idx);
                Result result = LnkgLiteDev.checkJson(json, ignoreKeySet);
                if (result != Result.PERFECT) return Result.FAILED;
            }
            return Result.PERFECT;
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeySet) {
            // Unknown top-level keys fail at once; otherwise the if entries are checked, then the
            // then entries.
            if (hasUnknownKey(json, ignoreKeySet)) return Result.FAILED;
            if (checkIfDevCfgs(json.getJSONArray(KEY_IF), ignoreKeySet) != Result.PERFECT) {return Result.FAILED;}
            if (checkThenDevCfgs(json.getJSONArray(KEY_THEN), ignoreKeySet) != Result.PERFECT) {return Result.FAILED;}
            return Result.PERFECT;
        }
    }
    //endregion

    /**
     * 解析json获取功能模块实体
     */
    public static LnkgLiteTemplate parseLnkgModule(String json) {
        LnkgManifestV2 manifestBak = LnkgShareData.sLnkgMemCache.getManifestV2();
        // 没有manifest不解析模板
        if (manifestBak == null) return null;

        LnkgLiteTemplate lnkgModule = null;
        try {
            // 解析模板内容
            JSONObject jsonObj = JSONObject.parseObject(json);
            // The manifest's compatible keys form the ignore set, so keys listed there do not
            // count as unknown.
            JsonCompatibleChecker.Result result = checkJson(jsonObj, manifestBak.getCompatibleKeys());
            // A non-PERFECT result leaves lnkgModule null, so the method returns null without
            // logging anything.
            if (result == JsonCompatibleChecker.Result.PERFECT) {
                lnkgModule = JSONObject.toJavaObject(jsonObj, LnkgLiteTemplate.class);
                // The merge must follow binding because it walks the bound device lists. A device
                // missing from the manifest throws here and ends in the catch below.
                lnkgModule.mergeManifestInfo(manifestBak);
                lnkgModule.putJson(json);
            }
        } catch (Exception e) {
            // Reset so that a module already bound but failing the merge is never returned.
            lnkgModule = null;
            Log.Community.e("parse lite module failed, json = " + json);
            e.printStackTrace();
        }
        if (lnkgModule != null) {
            // 记录模板json值
            lnkgModule.putJson(json);
        }
        return lnkgModule;
    }
    //endregion

    private JsonCompatibleChecker.Result mCompatibleResult = JsonCompatibleChecker.Result.PERFECT;
    private ArrayList<LnkgLiteDev> mIfDevCfgs;
    private ArrayList<LnkgLiteDev> mThenDevCfgs;
    private String mIfDesc;
    private String mThenDesc;

    private String mJson;

    /*====================================================================
                        region merge manifest info
    =====================================================================*/
    private void mergeManifestInfo(LnkgManifestV2 manifestV2) throws LnkgTemplateException {
        // Either device list may be absent in JSON and stay null. Each present entry is merged in
        // order, and the first failure stops the rest.
        if (mIfDevCfgs != null) {
            for (LnkgLiteDev dev : mIfDevCfgs) {
                dev.mergeManifestInfo(manifestV2);
            }
        }
        if (mThenDevCfgs != null) {
            for (LnkgLiteDev dev : mThenDevCfgs) {
                dev.mergeManifestInfo(manifestV2);
            }
        }
    }
    //endregion

    //region json key
    @JSONField(name = KEY_MODULE_NAME)
    public void setModuleName(String name) {
        // Stored in mName, which getModuleName returns.
        mName = name;
    }

    @JSONField(name = KEY_IF_DESC)
    public void setIfDesc(String ifDesc) {
        mIfDesc = ifDesc;
    }

    @JSONField(name = KEY_THEN_DESC)
    public void setThenDesc(String thenDesc) {
        mThenDesc = thenDesc;
    }

    @JSONField(name = KEY_IF)
    public void setIfDevCfgs(ArrayList<LnkgLiteDev> ifDevCfgs) {
        mIfDevCfgs = ifDevCfgs;
    }

    @JSONField(name = KEY_THEN)
    public void setThenDevCfgs(ArrayList<LnkgLiteDev> thenDevCfgs) {
        mThenDevCfgs = thenDevCfgs;
    }
    //endregion

    //region get set
    @Override
    @JSONField(serialize = false)
    JsonCompatibleChecker.Result getCompatibleResult() {
        return mCompatibleResult;
    }
    @Override
    @JSONField(serialize = false)
    public void setCompatibleResult(JsonCompatibleChecker.Result compatibleResult) {
        mCompatibleResult = compatibleResult;
    }

    @JSONField(serialize = false)
    public String getModuleName() {
        return mName;
    }
    @JSONField(serialize = false)
    public String getIfDesc() {
        return mIfDesc;
    }
    @JSONField(serialize = false)
    public String getThenDesc() {
        return mThenDesc;
    }

    @JSONField(serialize = false)
    public ArrayList<LnkgLiteDev> getIfDevCfgs() {
        return mIfDevCfgs;
    }
    @JSONField(serialize = false)
    public ArrayList<LnkgLiteDev> getThenDevCfgs() {
        return mThenDevCfgs;
    }
    //endregion
}
