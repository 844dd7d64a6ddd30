/*
 * Turns linkage-template JSON into a rule made of trigger devices ("if"), executor devices
 * ("then"), a description split into if and then parts, a background color and per-side icon URLs
 * with matching local paths. registerRuleGenerator validates the JSON with the nested checker and
 * only converts it with fastjson when the result is PERFECT; the annotated setters then fill the
 * fields and request icons from the memory cache with this rule as the callback. The onSucess and
 * onFail callbacks later patch the path lists slot by slot, locking the same list objects the
 * setters and accompleteImagesAbsolutePath lock. makeComplete rebuilds a fresh rule from the
 * cached template and carries the user's chosen devices over. toJson prunes this rule in place and
 * folds global trigger config into an enable period before the base class serializes it.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 联动模板的规则数据模型，该数据模型直接由联动模板生成
 */
public class LnkgTemplateRule extends LnkgRuleBase implements CacheCallback, LnkgRuleType {
    public static final String KEY_DESC_DELIMITER = "desc_delimiter";
    public static final String KEY_IF_IMAGE = "if_image";
    public static final String KEY_THEN_IMAGE = "then_image";
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_DESC = "desc";
    public static final String KEY_IF = "if";
    public static final String KEY_THEN = "then";

    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    /**
     * One static checker is shared by every conversion that the registered generator performs.
     */
    private static ModuleRuleJsonChecker sModuleRuleJsonChecker = new ModuleRuleJsonChecker();
    /**
     * if的描述
     */
    private String mIfDesc;
    /**
     * if分段图标的下载路径
     */
    private ArrayList<String> mIfImageUrl;
    /**
     * if分段图标的本地路径
     */
    private ArrayList<String> mIfImagePath;
    /**
     * then的描述
     */
    private String mThenDesc;
    /**
     * then分段图标的下载路径
     */
    private ArrayList<String> mThenImageUrl;
    /**
     * then分段图标的本地路径
     */
    private ArrayList<String> mThenImagePath;
    /**
     * 卡片显示的背景色
     */
    private int mBgColor;
    /**
     * 描述，由"if描述（分隔符）then描述"组成
     */
    private String mDesc;
    /**
     * 描述的分隔符
     */
    private String mDescDelimiter;
    /**
     * 触发设备列表
     */
    private ArrayList<LnkgTemplateRuleTrigDev> mTrigDevs;
    /**
     * 执行设备列表
     */
    private ArrayList<LnkgTemplateRuleExecDev> mExecDevs;

    /**
     * JSONObject.toJavaObject in registerRuleGenerator creates instances through this constructor
     * and then fills them through the annotated setters.
     */
    public LnkgTemplateRule() {
    }

    /**
     * Used only for JSON that failed the check; fields stay unset and the base class records the
     * raw JSON and the result.
     */
    LnkgTemplateRule(JSONObject json, JsonCompatibleChecker.Result checkResult) {
        super(json, checkResult);
    }

    /**
     * 拷贝用户配置的信息
     *
     * @param other
     */
    private void copyCfgValue(LnkgTemplateRule other) {
        // 拷贝触发设备
        if (other.mTrigDevs != null) {
            for (LnkgTemplateRuleTrigDev otherTrigDev : other.mTrigDevs) {
                // Only devices the user actually chose are copied, and only onto a device with the
                // same id in this rule; chosen devices whose id is missing here are dropped
                // without notice.
                if (otherTrigDev.hasDeviceChoozen()) {
                    LnkgTemplateRuleTrigDev trigDev = findTrigDev(otherTrigDev.getDevId());
                    if (trigDev != null) {
                        trigDev.copyRuleTrigInfo(otherTrigDev);
                    }
                }
            }
        }
        // 拷贝全局定时
        List<LnkgEnablePeriod> enablePeriods = other.getEnablePeriodV1();
        if (!SysUtils.Arrays.isEmpty(enablePeriods)) {
            // Only the first enable period of the other rule is kept, and it goes onto the trigger
            // with id "global_config"; if this rule has no such trigger, the period is lost.
            LnkgEnablePeriod enablePeriod = enablePeriods.get(0);
            LnkgTemplateRuleTrigDev globalTrigDev = findTrigDev("global_config");
            if (globalTrigDev != null) {
                globalTrigDev.setEnablePeriod(enablePeriod);
            }
        }
        // 拷贝执行设备
        if (other.mExecDevs != null) {
            for (LnkgTemplateRuleExecDev otherExecDev : other.mExecDevs) {
                if (otherExecDev.hasDeviceChoozen()) {
                    LnkgTemplateRuleExecDev execDev = findExecDev(otherExecDev.getDevId());
                    if (execDev != null) {
                        execDev.copyRuleExecInfo(otherExecDev);
                    }
                }
            }
        }
    }

    /**
     * Returns true on the first pairing of any filter with any authorized device; an empty or null
     * filter list returns false without reading the device list.
     */
    private boolean doHasQuqlifiedDev(List<LnkgDevFilter> trigDevs, boolean checkOlineState) {
        if (SysUtils.Arrays.isEmpty(trigDevs)) {
            return false;
        }

        List<DevInfoInterface> cloneAllInfoInterface = ShareData.sDataManager.cloneAllInfoInterface();
        for (LnkgDevFilter filter : trigDevs) {
            for (DevInfoInterface dev : cloneAllInfoInterface) {
                // When checkOlineState is false, offline devices and devices without linkage
                // support can still qualify.
                if (checkOlineState && (!dev.isOnline() || !dev.isSupportLnkg())) {
                    // 需要校验设备状态，且离线或者不支持联动，直接跳过
                    continue;
                }

                ClibDevDigest digest = dev.getDigest();
                // A device with a null or unauthorized digest never qualifies, whatever the
                // filter.
                if (digest != null &&
                        digest.isAuthorized() &&
                        filter.isMyDev(digest)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void doSplitDesc() {
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // strings. For example, "Door opens#Light on" with "#" gives two parts, but "Door opens#"
        // gives one part, so the if and then descriptions keep their earlier values.
        String[] ifAndThen = mDesc.split(mDescDelimiter);
        if (ifAndThen != null && ifAndThen.length == 2) {
            mIfDesc = ifAndThen[0];
            mThenDesc = ifAndThen[1];
        }
    }

    /**
     * Linear search that returns the first device with this id; devId must be non-null because
     * equals is called on it.
     */
    private LnkgTemplateRuleExecDev findExecDev(String devId) {
        if (mExecDevs != null) {
            for (LnkgTemplateRuleExecDev execDev : mExecDevs) {
                if (devId.equals(execDev.getDevId())) {
                    return execDev;
                }
            }
        }

        return null;
    }

    private LnkgTemplateRuleTrigDev findTrigDev(String devId) {
        if (mTrigDevs != null) {
            for (LnkgTemplateRuleTrigDev trigDev : mTrigDevs) {
                if (devId.equals(trigDev.getDevId())) {
                    return trigDev;
                }
            }
        }

        return null;
    }

    /**
     * Only -1 is remapped; any other category, for example 3, is returned unchanged as the rule
     * type.
     */
    private int mapCategoryToType(int category) {
        if (category == -1) {
            // 全局规则类型算为其他类
            return TYPE_OTHER;
        }
        return category;
    }

    public static void registerRuleGenerator() {
        // The generator is registered under key 1. Any check result other than PERFECT yields a
        // rule built with the JSON constructor and marked FAILED, so none of its fields are
        // deserialized.
        addRuleGenerator(1, new RuleGenerator() {
            @Override
            public LnkgTemplateRule generateRule(JSONObject json) {
                JsonCompatibleChecker.Result result = sModuleRuleJsonChecker.check(json, null);
                if (result != JsonCompatibleChecker.Result.PERFECT) {
                    return new LnkgTemplateRule(json, JsonCompatibleChecker.Result.FAILED);
                }

                // Conversion runs the @JSONField setters, so the icon setters already start cache
                // lookups and callbacks during this call.
                LnkgTemplateRule rule = JSONObject.toJavaObject(json, LnkgTemplateRule.class);
                rule.putCheckResult(result);
                return rule;
            }
        });
    }

    /**
     * 补全图标的绝对路径
     */
    @JSONField(serialize = false)
    void accompleteImagesAbsolutePath() {
        // 拼装if图标路径
        String parentPath = LnkgShareData.sFileManager.absDir();
        // Prefixes every non-null path with the file manager's directory, for example "a.png"
        // becomes absDir + "/" + "a.png". Null slots stay null. A second call would prefix again,
        // so call it once per set of relative paths.
        if (mIfImagePath != null) {
            // Locks the same list object that the download callbacks lock, so a callback cannot
            // overwrite a slot while it is being rewritten.
            synchronized (mIfImagePath) {
                for (int i =0; i < mIfImagePath.size(); ++i) {
                    String image = mIfImagePath.get(i);
                    if (image != null) {
                        mIfImagePath.set(i, parentPath + File.separator + image);
                    }
                }
            }
        }

        // 拼装then图标路径
        if (mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int i =0; i < mThenImagePath.size(); ++i) {
                    String image = mThenImagePath.get(i);
                    if (image != null) {
                        mThenImagePath.set(i, parentPath + File.separator + image);
                    }
                }
            }
        }

    }

    /**
     * Not serialized; JSON input arrives through the String overload of setBgColor.
     */
    @JSONField(serialize = false)
    public int getBgColor() {
        return mBgColor;
    }

    @JSONField(name = KEY_DESC)
    public String getDesc() {
        return mDesc;
    }

    @JSONField(name = KEY_DESC_DELIMITER)
    public String getDescDelimiter() {
        return mDescDelimiter;
    }

    @JSONField(name = KEY_THEN)
    public ArrayList<LnkgTemplateRuleExecDev> getExecDevs() {
        // Returns null when no executors were set; otherwise a new list, so callers can change its
        // structure without affecting this rule, although the elements are shared.
        if (mExecDevs == null) {
            return null;
        }

        ArrayList<LnkgTemplateRuleExecDev> execDevs = new ArrayList<>();
        execDevs.addAll(mExecDevs);
        return execDevs;
    }

    @JSONField(serialize = false)
    public String getIfDesc() {
        return mIfDesc;
    }

    @JSONField(serialize = false)
    public List<String> getIfImagePath() {
        // Never returns null; an unset path list gives an empty list.
        List<String> result = new ArrayList<>();
        if (mIfImagePath != null) {
            result.addAll(mIfImagePath);
        }
        return result;
    }

    @Nullable
    public LnkgTemplateRuleTrigDev getPrimTrigDev() {
        // The primary device is taken from index 1, so a rule with fewer than two triggers has
        // none, for example a single trigger gives null.
        if (mTrigDevs != null && mTrigDevs.size() > 1) {
            // 主设备取索引为1的触发器
            return mTrigDevs.get(1);
        }
        return null;
    }

    @JSONField(serialize = false)
    public String getPrimeIconPath() {
        // Uses the same index 1 as getPrimTrigDev, so the icon lines up with the primary trigger
        // only when the two lists have the same order.
        if (mIfImagePath != null && mIfImagePath.size() > 1) {
            // 主设备的图标取索引为1的触发器的图标
            return mIfImagePath.get(1);
        }

        return null;
    }

    @Override
    @JSONField(serialize = false)
    public int getRuleType() {
        // Global triggers are skipped and the first non-global trigger alone decides the type;
        // with only global triggers, or none, the type is TYPE_OTHER.
        if (mTrigDevs != null) {
            for (LnkgTemplateRuleTrigDev trigDev : mTrigDevs) {
                if (LnkgManifestV1.isGlobalDev(trigDev.getDevId())) {
                    // 全局规则，不用取设备的分类
                    continue;
                }

                return mapCategoryToType(LnkgManifestV1.getCategory(trigDev.getDevId()));
            }
        }

        // 默认为其他设备
        return TYPE_OTHER;
    }

    @JSONField(serialize = false)
    public String getThenDesc() {
        return mThenDesc;
    }

    @JSONField(serialize = false)
    public List<String> getThenImagePath() {
        List<String> result = new ArrayList<>();
        if (mThenImagePath != null) {
            result.addAll(mThenImagePath);
        }
        return result;
    }

    @JSONField(name = KEY_IF)
    public ArrayList<LnkgTemplateRuleTrigDev> getTrigDevs() {
        if (mTrigDevs == null) {
            return null;
        }

        ArrayList<LnkgTemplateRuleTrigDev> trigDevs = new ArrayList<>();
        trigDevs.addAll(mTrigDevs);
        return trigDevs;
    }

    @JSONField(serialize = false)
    @Override
    public boolean hasExecDevices() {
        // True if any executor has a serial number or a rule group; otherwise the base class
        // decides.
        List<LnkgTemplateRuleExecDev> execDevs = getExecDevs();
        if (SysUtils.Arrays.isEmpty(execDevs)) {
            return false;
        } else {
            for (LnkgTemplateRuleExecDev execDev : execDevs) {
                List sns = execDev.getSn();
                if (!SysUtils.Arrays.isEmpty(sns)) {
                    return true;
                }

                List<LnkgRuleGroup> ruleGroups = execDev.getRuleGroup();
                if (!SysUtils.Arrays.isEmpty(ruleGroups)) {
                    return true;
                }
            }
        }

        return super.hasExecDevices();
    }

    public boolean hasQualifiedDev() {
        // The trigger side is checked with the online and linkage-support filter, the executor
        // side without it.
        return hasQualifiedTrigDev() && hasQualifiedExecDev();
    }

    /**
     * 是否有可联动的执行设备，该方法不校验设备是否在线
     *
     * @return true 有，false 没有
     */
    public boolean hasQualifiedExecDev() {
        ArrayList<LnkgTemplateRuleExecDev> execDevs = getExecDevs();
        List<LnkgDevFilter> filters = new ArrayList<>();
        if (execDevs != null) {
            filters.addAll(execDevs);
        }
        return doHasQuqlifiedDev(filters, false);
    }

    /**
     * 是否有触发设备，该方法会校验设备是否在线且支持联动
     *
     * @return true 有，false 没有
     */
    public boolean hasQualifiedTrigDev() {
        // The trigger devices serve directly as filters, and true is passed so that offline
        // devices and devices without linkage support are skipped.
        ArrayList<LnkgTemplateRuleTrigDev> execDevs = getTrigDevs();
        List<LnkgDevFilter> filters = new ArrayList<>();
        if (execDevs != null) {
            filters.addAll(execDevs);
        }
        return doHasQuqlifiedDev(filters, true);
    }

    /**
     * 构建完整的联动规则
     *
     * @return LnkgTemplateRule 联动模板生成的联动规则
     * @throws LnkgRuleException 规则异常
     */
    public LnkgTemplateRule makeComplete() throws LnkgRuleException {
        // The module must be in the memory cache, must be an LnkgTemplate and must be fully
        // compatible; each failure throws with the module id.
        LnkgTemplateBase templateBase = LnkgShareData.sLnkgMemCache.getModule(getModuleId());
        if (templateBase == null) {
            throw new LnkgRuleException("cannot find linkage template, module id = " + getModuleId());
        }

        if (!(templateBase instanceof LnkgTemplate)) {
            throw new LnkgRuleException("the template is not LnkgTemplate" + getModuleId());
        }

        LnkgTemplate template = (LnkgTemplate) templateBase;
        if (template.getCompatibleResult() != JsonCompatibleChecker.Result.PERFECT) {
            throw new LnkgRuleException("module isnot compatible, module id = " + getModuleId());
        }

        // 将模板转换成联动模板规则
        final LnkgTemplateRule rule = template.toModuleRule();
        // Copying comes after toModuleRule, so template values are overwritten only for devices
        // the user chose.
        rule.copyCfgValue(this);
        rule.setRuleId(getRuleId());
        rule.setModuleName(getModuleName());
        rule.setEnable(isEnable());
        return rule;
    }

    @Override
    public void onFail(String url, LnkgFileManager.FileType type) {
        // 验证所下载图片是否归属if
        if (mIfImageUrl != null && mIfImagePath != null) {
            // Path slots line up with URLs by index. Every slot of the URL, in both lists, is
            // updated.
            synchronized (mIfImagePath) {
                // The loop runs to the length of the path list and reads the URL list at the same
                // index, so the two lists must be the same length, as setIfImageUrl makes them.
                for (int index = 0; index < mIfImagePath.size(); ++index) {
                    if (url.equals(mIfImageUrl.get(index))) {
                        // A null slot means no local icon, so the getters and getPrimeIconPath
                        // return null for it.
                        mIfImagePath.set(index, null);
                    }
                }
            }
        }

        // 验证所下载图片是否归属then
        if (mThenImageUrl != null && mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int index = 0; index < mThenImagePath.size(); ++index) {
                    if (url.equals(mThenImageUrl.get(index))) {
                        mThenImagePath.set(index, null);
                    }
                }
            }
        }
    }

    @JSONField(serialize = false)
    @Override
    public void onSucess(String url, String path, LnkgFileManager.FileType type) {
        // 验证所下载图片是否归属if
        if (mIfImageUrl != null && mIfImagePath != null) {
            synchronized (mIfImagePath) {
                // Every slot holding this URL gets the path, so an icon used twice on one side is
                // filled in both places.
                for (int index = 0; index < mIfImagePath.size(); ++index) {
                    if (url.equals(mIfImageUrl.get(index))) {
                        mIfImagePath.set(index, path);
                    }
                }
            }
        }

        // 验证所下载图片是否归属then
        if (mThenImageUrl != null && mThenImagePath != null) {
            synchronized (mThenImagePath) {
                for (int index = 0; index < mThenImagePath.size(); ++index) {
                    if (url.equals(mThenImageUrl.get(index))) {
                        mThenImagePath.set(index, path);
                    }
                }
            }
        }
    }

    @JSONField(serialize = false)
    void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    @JSONField(name = KEY_BG_COLOR)
    public void setBgColor(String bgColor) {
        // The first two characters are replaced by "#", for example "0xFF336699" becomes
        // "#FF336699", parsed as ARGB. Strings shorter than two characters or malformed colors
        // throw.
        int color = Color.parseColor("#" + bgColor.substring(2));
        setBgColor(color);
    }

    @JSONField(name = KEY_DESC)
    public void setDesc(String desc) {
        mDesc = desc;
        // The description and the delimiter may arrive in either order; the split runs when the
        // second one is set, and again on any later change.
        if (mDescDelimiter != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_DESC_DELIMITER)
    public void setDescDelimiter(String descDelimiter) {
        mDescDelimiter = descDelimiter;
        if (mDesc != null) {
            doSplitDesc();
        }
    }

    @JSONField(name = KEY_THEN)
    public void setExecDevs(ArrayList<LnkgTemplateRuleExecDev> execDevs) {
        // A null argument throws from addAll; the rule keeps its own list, separate from the
        // argument list.
        mExecDevs = new ArrayList<>();
        mExecDevs.addAll(execDevs);
    }

    @JSONField(serialize = false)
    void setIfDesc(String ifDesc) {
        mIfDesc = ifDesc;
    }

    @JSONField(serialize = false)
    void setIfImage(ArrayList<String> ifImageUrl, ArrayList<String> ifImagePath) {
        mIfImageUrl = ifImageUrl;
        mIfImagePath = ifImagePath;
    }

    @JSONField(name = KEY_IF_IMAGE)
    public void setIfImageUrl(ArrayList<String> imageUrls) {
        // 保存图片地址
        mIfImageUrl = new ArrayList<>();
        mIfImageUrl.addAll(imageUrls);
        // 生成路径列表
        mIfImagePath = new ArrayList<>(mIfImageUrl.size());

        // 获取图片路径
        synchronized (mIfImagePath) {
            for (String imageUrl : mIfImageUrl) {
                // Each slot starts with whatever the cache returns now; onSucess or onFail may
                // replace it later.
                mIfImagePath.add(LnkgShareData.sLnkgMemCache.getImage(imageUrl, this));
            }
        }
    }

    @JSONField(serialize = false)
    void setThenDesc(String thenDesc) {
        mThenDesc = thenDesc;
    }

    @JSONField(serialize = false)
    void setThenImage(ArrayList<String> thenImageUrl, ArrayList<String> thenImagePath) {
        mThenImageUrl = thenImageUrl;
        mThenImagePath = thenImagePath;
    }

    @JSONField(name = KEY_THEN_IMAGE)
    public void setThenImageUrl(ArrayList<String> imageUrls) {
        // 保存图片地址
        mThenImageUrl = new ArrayList<>();
        mThenImageUrl.addAll(imageUrls);
        // 生成路径列表
        mThenImagePath = new ArrayList<>(mThenImageUrl.size());

        // 获取图片路径
        synchronized (mThenImagePath) {
            for (String imageUrl : mThenImageUrl) {
                mThenImagePath.add(LnkgShareData.sLnkgMemCache.getImage(imageUrl, this));
            }
        }
    }

    @JSONField(name = KEY_IF)
    public void setTrigDevs(ArrayList<LnkgTemplateRuleTrigDev> trigDevs) {
        // Like setExecDevs: a null argument throws, and the rule keeps its own copy of the list.
        mTrigDevs = new ArrayList<>();
        mTrigDevs.addAll(trigDevs);
    }

    @Override
    @JSONField(serialize = false)
    public String toJson() {
        // Changes this rule in place. Invalid serial numbers are removed, global triggers and
        // unchosen triggers are dropped from mTrigDevs, and the configs of global triggers are
        // collected first.
        ArrayList<LnkgCfgItemBase> globalConfigs = new ArrayList<>();
        if (mTrigDevs != null) {
            for (int i = 0; i < mTrigDevs.size(); ++i) {
                LnkgTemplateRuleTrigDev trigDev = mTrigDevs.get(i);
                trigDev.removeInvalidSn();
                if (LnkgManifestV1.isGlobalDev(trigDev.getDevId())) {
                    // 全局设备，配置列入全局配置后从触发设备中移除
                    ArrayList<LnkgCfgItemBase> cfgItems = trigDev.getFixedConfigs();
                    // The fixed configs of a global trigger take priority; its user configs are
                    // used only when the fixed list is null.
                    if (cfgItems != null) {
                        globalConfigs.addAll(cfgItems);
                    } else {
                        cfgItems = trigDev.getUserConfigs();
                        if (cfgItems != null) {
                            globalConfigs.addAll(cfgItems);
                        }
                    }
                } else if (trigDev.hasDeviceChoozen()) {
                    // Only chosen, non-global triggers are kept; every other case reaches the
                    // removal below.
                    continue;
                }
                mTrigDevs.remove(i);
                // Stepping back keeps the loop on the element that shifted into slot i, for
                // example removing at 0 sets i to -1 and the next pass reads index 0 again.
                --i;
            }
        }

        if (mExecDevs != null) {
            LnkgManifestV1 manifest = LnkgShareData.sLnkgMemCache.getManifestV1();
            for (int i = 0; i < mExecDevs.size(); ++i) {
                LnkgTemplateRuleExecDev execDev = mExecDevs.get(i);
                execDev.removeInvalidSn();
                if (!execDev.hasDeviceChoozen()) {
                    mExecDevs.remove(i);
                    --i;
                    continue;
                }

                // Only executors that are kept are formatted against the cached manifest.
                execDev.ruleFormat(manifest);
            }
        }

        if (!SysUtils.Arrays.isEmpty(globalConfigs)) {
            // Only the first collected config counts, and only when its array holds exactly two
            // values; for example [480, 1020] becomes the two arguments of setPeriodV1 and the
            // rule's single enable period.
            List<Integer> timePeriod = globalConfigs.get(0).getArrValue();
            if (timePeriod != null && timePeriod.size() == 2) {
                ArrayList<LnkgEnablePeriod> enablePeriods = new ArrayList<>();
                LnkgEnablePeriod enablePeriod = new LnkgEnablePeriod();
                enablePeriod.setPeriodV1(timePeriod.get(0), timePeriod.get(1));
                enablePeriods.add(enablePeriod);
                setEnablePeriodV1(enablePeriods);
            }
        }
        return super.toJson();
    }

    /**
     * 联动模板的规则数据模型的JSON兼容性检测器
     */
    private static class ModuleRuleJsonChecker extends JsonCompatibleChecker {

        /**
         * These are the only top-level keys the checker accepts; any other key fails the whole
         * rule.
         */
        ModuleRuleJsonChecker() {
            // 支持的字段
            Collections.addAll(mKeys, "module_id",
                    "module_name",
                    "enable_period",
                    KEY_IF_IMAGE, KEY_THEN_IMAGE, KEY_BG_COLOR,
                    KEY_DESC, KEY_DESC_DELIMITER,
                    KEY_IF, KEY_THEN);
        }

        @Override
        protected Result check(JSONObject json, Set<String> unknownKeys) {
            // 校验是否有未知的字段
            if (hasUnknownKey(json, null)) {
                return Result.FAILED;
            }

            // 校验模板id是否存在，并判断模板是否兼容
            int moduleId = json.getIntValue("module_id");
            LnkgTemplateBase templateBase = LnkgShareData.sLnkgMemCache.getModule(moduleId);
            if (templateBase == null ||
                    templateBase.getCompatibleResult() != Result.PERFECT) {
                return Result.FAILED;
            }

            // 校验if的格式是否正确
            JSONArray arr = json.getJSONArray(KEY_IF);
            if (arr != null) {
                for (int i = 0; i < arr.size(); ++i) {
                    JSONObject item = arr.getJSONObject(i);
                    Result result = LnkgTemplateRuleTrigDev.checkJson(item);
                    if (result != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            // 校验then的格式是否正确
            arr = json.getJSONArray(KEY_THEN);
            if (arr != null) {
                for (int i = 0; i < arr.size(); ++i) {
                    JSONObject item = arr.getJSONObject(i);
                    Result result = LnkgTemplateRuleExecDev.checkJson(item);
                    if (result != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            return Result.PERFECT;
        }
    }
}
