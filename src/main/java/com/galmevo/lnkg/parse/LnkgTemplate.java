/*
 * Turns a JSON rule template into an object that holds the if/then descriptions, a background
 * color, image URLs with their cached local paths, and the trigger and executor device configs,
 * then turns that object into a LnkgTemplateRule. parseLnkgModule runs ModuleJsonChecker first. A
 * PERFECT result lets fastjson fill the object through the annotated setters and then merges
 * manifest info into each device config. Any other result, or a failed merge, falls back to the
 * JSONObject constructor, which reads only the descriptive fields and marks the object FAILED.
 * Image path lists are filled from the shared memory cache with this object as callback, and
 * onSucess/onFail later rewrite their slots under the path list's lock.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * 联科规则模块类
 */
public class LnkgTemplate extends LnkgTemplateBase implements CacheCallback, Serializable {
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_DESC = "desc";
    public static final String KEY_DESC_DELIMITER = "desc_delimiter";
    public static final String KEY_IF = "if";
    public static final String KEY_IF_IMAGE = "if_image";
    public static final String KEY_MIN_ANDROID_VERSION = "min_android_version";
    public static final String KEY_MIN_IPHONE_VERSION = "min_iphone_version";
    public static final String KEY_MODULE_NAME = "module_name";
    public static final String KEY_THEN = "then";
    public static final String KEY_THEN_IMAGE = "then_image";

    /**
     * One checker instance is shared by every checkJson call.
     */
    private static ModuleJsonChecker sJsonChecker = new ModuleJsonChecker();

    // 最小安卓版本号
    private String mMinVersion;
    // 背景色
    private int mBgColor;
    // 规则描述
    private String mDesc;
    /**
     * When both this and mDesc are set, doSplitDesc fills mIfDesc and mThenDesc from the two
     * parts.
     */
    private String mDescDelimiter;
    private String mIfDesc;
    private String mThenDesc;

    private ArrayList<String> mIfImageUrl;  // if图片url列表
    /**
     * Kept index-aligned with mIfImageUrl: slot i starts as whatever the cache returned for URL i
     * and is rewritten by the callbacks.
     */
    private ArrayList<String> mIfImagePath; // if图片本地路径
    private ArrayList<String> mThenImageUrl;    // then图片url列表
    private ArrayList<String> mThenImagePath;   // then图片本地路径
    private ArrayList<LnkgTemplateDev> mTrigDevCfgs; // if部分的设备cfg列表
    private ArrayList<LnkgTemplateDev> mExecDevCfgs; // then部分的设备cfg列表

    public LnkgTemplate() {
    }

    /**
     * 构造方法, 用于JSON转对象时不符合兼容要求的Json
     * @param jobj JSONObject对象
     */
    public LnkgTemplate(JSONObject jobj) {
        // The fallback path never reads the if/then device arrays, so mTrigDevCfgs and
        // mExecDevCfgs stay null for objects built here.
        mModuleId = jobj.getIntValue(KEY_MODULE_ID);
        mName = jobj.getString(KEY_MODULE_NAME);
        mDesc = jobj.getString(KEY_DESC);
        mDescDelimiter = jobj.getString(KEY_DESC_DELIMITER);
        if (mDesc != null && mDescDelimiter != null) {
            doSplitDesc();
        }
        // setBgColor drops the first two characters, so a string shorter than two characters
        // throws here.
        String bgColor = jobj.getString(KEY_BG_COLOR);
        if (bgColor != null) {
            setBgColor(bgColor);
        }

        JSONArray urlArr = jobj.getJSONArray(KEY_IF_IMAGE);
        if (urlArr != null) {
            mIfImageUrl = new ArrayList<>();
            for (int pos = 0; pos < urlArr.size(); ++pos) {
                mIfImageUrl.add(urlArr.getString(pos));
            }
            mIfImagePath = new ArrayList<>(mIfImageUrl.size());
            // onSucess and onFail take this same lock, so a callback from another thread waits
            // until every slot has been added.
            synchronized (mIfImagePath) {
                for (String url : mIfImageUrl) {
                    mIfImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
                }
            }
        }

        urlArr = jobj.getJSONArray(KEY_THEN_IMAGE);
        if (urlArr != null) {
            mThenImageUrl = new ArrayList<>();
            for (int pos = 0; pos < urlArr.size(); ++pos) {
                mThenImageUrl.add(urlArr.getString(pos));
            }
            mThenImagePath = new ArrayList<>(mThenImageUrl.size());
            synchronized (mThenImagePath) {
                for (String url : mThenImageUrl) {
                    mThenImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
                }
            }
        }

        // Objects built this way are always FAILED, so toModuleRule skips the device configs and
        // marks the rule FAILED.
        setCompatibleResult(JsonCompatibleChecker.Result.FAILED);
    }

    /**
     * 检测json
     * @param jobj json对象
     * @return 兼容性检测结果
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject jobj) {
        // Only top-level keys are checked here; each element of the if/then arrays goes through
        // LnkgTemplateDev.checkJson.
        return sJsonChecker.check(jobj, null);
    }

    private void doSplitDesc() {
        // split takes a regular expression and drops trailing empty strings. With delimiter ",",
        // "Door opens,Light on" gives two parts; "a,b,c" (three parts) or "a," (one part) leaves
        // both descriptions unchanged.
        String[] strDesc = mDesc.split(mDescDelimiter);
        if (strDesc != null && strDesc.length == 2) {
            mIfDesc = strDesc[0];
            mThenDesc = strDesc[1];
        }
    }

    /**
     * 是不是我家的模板ID
     * @param templateId 模板ID
     * @return true-是, false-不是
     */
    public static boolean isMyTemlateID(int templateId) {
        // Both bounds are inclusive, so zero and any negative ID return false.
        return templateId >= 0x00000001 && templateId <= 0x6FFFFFFE;
    }

    /**
     * Stops at the first config whose merge throws. parseLnkgModule then rebuilds from the JSON,
     * so partly merged configs are discarded.
     */
    private void mergeManifestInfo(LnkgManifestV1 manifest) throws LnkgTemplateException {
        if (mTrigDevCfgs != null) {
            for(int pos = 0; pos < mTrigDevCfgs.size(); ++pos) {
                mTrigDevCfgs.get(pos).mergeManifestInfo(manifest);
            }
        }

        if (mExecDevCfgs != null) {
            for(int pos = 0; pos < mExecDevCfgs.size(); ++pos) {
                mExecDevCfgs.get(pos).mergeManifestInfo(manifest);
            }
        }
    }

    /**
     * 解析json为联科模块对象
     * @param jstr json字符串
     * @return 联科模块对象, 失败返回null
     */
    public static LnkgTemplate parseLnkgModule(String jstr) {
        LnkgTemplate tmpModule = null;
        // Without a cached manifest the JSON is not parsed at all.
        LnkgManifestV1 manifest = LnkgShareData.sLnkgMemCache.getManifestV1();
        if (manifest == null) {
            return null; // 没有manifest, 不解析
        }

        try {
            JSONObject jobj = JSONObject.parseObject(jstr);
            if (checkJson(jobj) == JsonCompatibleChecker.Result.PERFECT) {
                // Conversion goes through the @JSONField setters, so the image setters query the
                // cache and the description gets split whatever the key order.
                tmpModule = JSONObject.toJavaObject(jobj, LnkgTemplate.class);
                try {
                    tmpModule.mergeManifestInfo(manifest);
                } catch (LnkgTemplateException e) {
                    e.printStackTrace();
                    // 不兼容，使用json方式转对象
                    tmpModule = new LnkgTemplate(jobj);
                }
            }else {
                // 不兼容, 使用json方式转对象
                tmpModule = new LnkgTemplate(jobj);
            }
        }
        catch (Exception e) {
            Log.Community.e("parse module failed, json = " + jstr);
            e.printStackTrace();
            // If an exception comes after tmpModule was assigned, such as a runtime error in
            // mergeManifestInfo, that object is still returned. A failure in parsing, checking or
            // toJavaObject leaves it null.
            if (tmpModule == null) {
                return null;
            }
        }

        // Keeps the raw input so getJson can hand back exactly what was parsed.
        tmpModule.putJson(jstr);
        return tmpModule;
    }

    @JSONField(serialize = false)
    public int getBgColor() {
        return mBgColor;
    }

    @JSONField(serialize = false)
    public String getIfDesc() {
        return mIfDesc;
    }

    @JSONField(serialize = false)
    public ArrayList<String> getIfImagePath() {
        // Path getters return copies, and an empty list when no images were set, so callers never
        // hold the live list.
        if (mIfImagePath == null) {
            return new ArrayList<>();
        }

        // Copying under the lock keeps a callback from rewriting a slot partway through the copy.
        synchronized (mIfImagePath) {
            ArrayList<String> tmpPath = new ArrayList<>(mIfImagePath.size());
            tmpPath.addAll(mIfImagePath);
            return tmpPath;
        }
    }

    @JSONField(serialize = false)
    ArrayList<String> getIfImageUrl() {
        // No lock is needed here: the URL lists are only replaced by the setters and are never
        // changed in place by the callbacks.
        ArrayList<String> tmpUrl = new ArrayList<>();
        if (mIfImageUrl != null) {
            tmpUrl.addAll(mIfImageUrl);
        }
        return tmpUrl;
    }

    @JSONField(serialize = false)
    public ArrayList<LnkgTemplateDev> getModuleExecDevs() {
        if (mExecDevCfgs == null) {
            return new ArrayList<>();
        }

        synchronized (mExecDevCfgs) {
            ArrayList<LnkgTemplateDev> tmpCfg = new ArrayList<>(mExecDevCfgs.size());
            tmpCfg.addAll(mExecDevCfgs);
            return tmpCfg;
        }
    }

    @JSONField(serialize = false)
    public ArrayList<LnkgTemplateDev> getModuleTrigDevs() {
        if (mTrigDevCfgs == null) {
            return new ArrayList<>();
        }

        synchronized (mTrigDevCfgs) {
            ArrayList<LnkgTemplateDev> tmpCfg = new ArrayList<>(mTrigDevCfgs.size());
            tmpCfg.addAll(mTrigDevCfgs);
            return tmpCfg;
        }
    }

    @JSONField(serialize = false)
    public String getName() {
        return mName;
    }

    @JSONField(serialize = false)
    public String getThenDesc() {
        return mThenDesc;
    }

    @JSONField(serialize = false)
    public ArrayList<String> getThenImagePath() {
        if (mThenImagePath == null) {
            return new ArrayList<>();
        }

        synchronized (mThenImagePath) {
            ArrayList<String> tmpPath = new ArrayList<>(mThenImagePath.size());
            tmpPath.addAll(mThenImagePath);
            return tmpPath;
        }
    }

    @JSONField(serialize = false)
    ArrayList<String> getThenImageUrl() {
        ArrayList<String> tmpUrl = new ArrayList<>();
        if (mThenImageUrl != null) {
            tmpUrl.addAll(mThenImageUrl);
        }
        return tmpUrl;
    }

    @Override
    public void onFail(String url, LnkgFileManager.FileType fileType) {
        // Every slot in the if and then lists whose URL matches is cleared.
        if (mIfImageUrl != null && mIfImagePath != null) {
            synchronized (mIfImagePath) {
                for (int pos = 0; pos < mIfImagePath.size(); ++pos) {
                    // The URL list is read by the path-list position; both lists are built at the
                    // same length in the constructor and setters.
                    if (TextUtils.equals(mIfImageUrl.get(pos), url)) {
                        mIfImagePath.set(pos, null);
                    }
                }
            }
        }

        if (mThenImageUrl != null && mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int pos = 0; pos < mThenImagePath.size(); ++pos) {
                    if (TextUtils.equals(mThenImageUrl.get(pos), url)) {
                        mThenImagePath.set(pos, null);
                    }
                }
            }
        }
    }

    @Override
    @JSONField(serialize = false)
    public void onSucess(String url, String localPath, LnkgFileManager.FileType fileType) {
        // Same lookup as onFail: every matching slot in both lists is replaced with the local
        // path.
        if (mIfImageUrl != null && mIfImagePath != null) {
            synchronized (mIfImagePath) {
                for (int pos = 0; pos < mIfImagePath.size(); ++pos) {
                    if (TextUtils.equals(mIfImageUrl.get(pos), url)) {
                        mIfImagePath.set(pos, localPath);
                    }
                }
            }
        }

        if (mThenImageUrl != null && mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int pos = 0; pos < mThenImagePath.size(); ++pos) {
                    if (TextUtils.equals(mThenImageUrl.get(pos), url)) {
                        mThenImagePath.set(pos, localPath);
                    }
                }
            }
        }
    }

    @JSONField(name = KEY_BG_COLOR)
    public void setBgColor(String bgColor) {
        // 去掉字符串的前两个字符(0x前缀)
        mBgColor = Color.parseColor("#" + bgColor.substring(2));
    }

    @JSONField(name = KEY_DESC)
    public void setDesc(String desc) {
        // The desc and delimiter setters each split only when the other field is present, so
        // whichever fastjson sets second does the split.
        mDesc = desc;
        if (mDescDelimiter != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_DESC_DELIMITER)
    public void setDescDelimiter(String deimiter) {
        mDescDelimiter = deimiter;
        if (mDesc != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_THEN)
    public void setExecDevCfgs(ArrayList<LnkgTemplateDev> moduleExecDevs) {
        // The list is copied into a new one; a null argument throws from addAll.
        mExecDevCfgs = new ArrayList<>();
        mExecDevCfgs.addAll(moduleExecDevs);
    }

    @JSONField(name = KEY_IF_IMAGE)
    public void setIfImageUrl(ArrayList<String> urls) {
        mIfImageUrl = new ArrayList<>();
        mIfImageUrl.addAll(urls);
        // Both lists are replaced, and the new path list becomes the lock that the callbacks use
        // from now on.
        mIfImagePath = new ArrayList<>(mIfImageUrl.size());
        synchronized (mIfImagePath) {
            for (String url : mIfImageUrl) {
                mIfImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
            }
        }
    }

    @JSONField(name = KEY_MIN_ANDROID_VERSION)
    public void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    @JSONField(name = KEY_MODULE_NAME)
    public void setName(String name) {
        mName = name;
    }

    @JSONField(name = KEY_THEN_IMAGE)
    public void setThenImageUrl(ArrayList<String> urls) {
        mThenImageUrl = new ArrayList<>();
        mThenImageUrl.addAll(urls);
        mThenImagePath = new ArrayList<>(mThenImageUrl.size());
        synchronized (mThenImagePath) {
            for (String url : mThenImageUrl) {
                mThenImagePath.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
            }
        }
    }

    @JSONField(name = KEY_IF)
    public void setTrigDevCfgs(ArrayList<LnkgTemplateDev> moduleTrigDevs) {
        mTrigDevCfgs = new ArrayList<>();
        mTrigDevCfgs.addAll(moduleTrigDevs);
    }

    /**
     * 转换为规则模块
     * @return 规则模块
     */
    @JSONField(serialize = false)
    public LnkgTemplateRule toModuleRule() {
        // The rule is always created enabled; images are passed as copies of the URL and path
        // lists, in the same order.
        LnkgTemplateRule tmpRule = new LnkgTemplateRule();
        tmpRule.setModuleId(mModuleId);
        tmpRule.setModuleName(mName);
        tmpRule.setEnable(true);
        tmpRule.setIfImage(this.getIfImageUrl(), this.getIfImagePath());
        tmpRule.setThenImage(this.getThenImageUrl(), this.getThenImagePath());
        tmpRule.setBgColor(mBgColor);
        tmpRule.setDescDelimiter(mDescDelimiter);
        tmpRule.setDesc(mDesc);
        tmpRule.setIfDesc(mIfDesc);
        tmpRule.setThenDesc(mThenDesc);
        // Device configs are copied only for PERFECT templates. Any other result gets a rule with
        // no devices, marked FAILED.
        if (getCompatibleResult() == JsonCompatibleChecker.Result.PERFECT) {
            if (mTrigDevCfgs != null) {
                ArrayList<LnkgTemplateRuleTrigDev> tmpTrigDev = new ArrayList<>();
                for (LnkgTemplateDev trigDev : mTrigDevCfgs) {
                    tmpTrigDev.add(new LnkgTemplateRuleTrigDev(trigDev));
                }
                tmpRule.setTrigDevs(tmpTrigDev);
            }
            if (mExecDevCfgs != null) {
                ArrayList<LnkgTemplateRuleExecDev> tmpExecDev = new ArrayList<>();
                for (LnkgTemplateDev execDev : mExecDevCfgs) {
                    tmpExecDev.add(new LnkgTemplateRuleExecDev(execDev));
                }
                tmpRule.setExecDevs(tmpExecDev);
            }
        }else {
            tmpRule.putCheckResult(JsonCompatibleChecker.Result.FAILED);
        }
        return tmpRule;
    }

    /** 联科模块兼容检测 */
    private static class ModuleJsonChecker extends JsonCompatibleChecker {
        ModuleJsonChecker() {
            // Registers in the inherited mKeys every top-level key this checker knows.
            Collections.addAll(mKeys, KEY_MODULE_ID, KEY_MIN_ANDROID_VERSION,
                    KEY_MIN_IPHONE_VERSION, KEY_MODULE_NAME, KEY_IF_IMAGE,
                    KEY_THEN_IMAGE, KEY_BG_COLOR, KEY_DESC,
                    KEY_DESC_DELIMITER, KEY_IF, KEY_THEN);
        }

        private boolean checkAppVersion(JSONObject jobj) {
            String minVersion = jobj.getString(KEY_MIN_ANDROID_VERSION);
            // A missing min_android_version fails. The comparison against the app version name is
            // numeric for each dot-separated segment.
            return minVersion != null && compareVersion(minVersion, BsLogicUtils.Apk.getAppVersionName()) <= 0;
        }

        private Result checkDevCfgs(JSONArray devCfgs) {
            // A missing array counts as PERFECT; the first element that is not PERFECT fails the
            // whole array.
            if (devCfgs != null) {
                for (int pos = 0; pos < devCfgs.size(); ++pos) {
                    JSONObject devCfg = devCfgs.getJSONObject(pos);
                    if (LnkgTemplateDev.checkJson(devCfg) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }

        @Override
        protected Result check(JSONObject jobj, Set<String> checkedKeys) {
            // Checks run in this order and stop at the first failure: unknown keys, app version,
            // if devices, then devices.
            if (hasUnknownKey(jobj, checkedKeys)) {
                return Result.FAILED;
            }

            // 检测安卓版本号
            if (!checkAppVersion(jobj)) {
                return Result.FAILED;
            }

            if (checkDevCfgs(jobj.getJSONArray(KEY_IF)) != Result.PERFECT) {
                return Result.FAILED;
            }

            if (checkDevCfgs(jobj.getJSONArray(KEY_THEN)) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }
}
