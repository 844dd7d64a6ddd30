package simhome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgRuleInfo;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.ClibLnkgUserInfo;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.LanguageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native SDK library's linkage part (the families' scenes and rules in the
 * vendor's cloud), not a rebuild of it. A Robolectric shadow of {@link LnkgInfo} answering from the
 * simulated home of {@link ShadowClib} (stubs/home.json): the logged user's families, each a
 * linkage community, and "lnkg": the linkage manifest the cloud serves ("manifest": its file, url
 * and time), the widget key, and for each family ("homes", by family id) its rules (mId, mEnable,
 * mLastExecTime and the rule's JSON) and its scenes in 24 slots ("scenes": slot 1..24, rule id,
 * name). Changes are reported through ShareData.sClibEventDispatcher.procEvent as the native
 * library does: the family's new data (2102) first, then the operation's result, so that a page
 * that redraws on the result finds the new data. The manifest is handed to the app where the app keeps a downloaded one; widget,
 * shortcut and notification scenes reach the home through {@link SimHomeQuery}.
 */
@Implements(LnkgInfo.class)
public class ShadowLnkgInfo {
    /** SDK事件: 社区规则变化, 规则执行失败/成功, 场景保存成功, 场景删除成功, 场景改名成功, 小部件信息 */
    private static final int EVENT_CMNTY_RULES = 2102;
    private static final int EVENT_EXEC_FAIL = 2112;
    private static final int EVENT_EXEC_OK = 2115;
    private static final int EVENT_SCENE_SET_OK = 2159;
    private static final int EVENT_SCENE_DEL_OK = 2161;
    private static final int EVENT_SCENE_NAME_OK = 2167;
    private static final int EVENT_WIDGET_INFO = 2174;
    private static final int SCENE_SLOTS = 24;
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    static JSONObject lnkg() {
        return ShadowClib.home().getJSONObject("lnkg");
    }

    /** The linkage data of the family with this id, empty at first. */
    static synchronized JSONObject home(int familyId) {
        JSONArray homes = lnkg().getJSONArray("homes");
        for (Object home : homes) {
            if (((JSONObject) home).getIntValue("family") == familyId) {
                return (JSONObject) home;
            }
        }
        JSONObject home = new JSONObject();
        home.put("family", familyId);
        home.put("rules", new JSONArray());
        home.put("scenes", new JSONArray());
        homes.add(home);
        return home;
    }

    private static JSONObject familyByHandle(int handle) {
        for (Object family : ShadowClib.home().getJSONArray("families")) {
            if (((JSONObject) family).getIntValue("mHandle") == handle) {
                return (JSONObject) family;
            }
        }
        return null;
    }

    static JSONObject familyById(int id) {
        for (Object family : ShadowClib.home().getJSONArray("families")) {
            if (((JSONObject) family).getIntValue("mId") == id) {
                return (JSONObject) family;
            }
        }
        return null;
    }

    private static JSONObject findRule(JSONObject home, int ruleId) {
        for (Object rule : home.getJSONArray("rules")) {
            if (((JSONObject) rule).getIntValue("mId") == ruleId) {
                return (JSONObject) rule;
            }
        }
        return null;
    }

    private static JSONObject findScene(JSONObject home, int slot) {
        for (Object scene : home.getJSONArray("scenes")) {
            if (((JSONObject) scene).getIntValue("slot") == slot) {
                return (JSONObject) scene;
            }
        }
        return null;
    }

    /** The cloud's clock for modify times: it runs on from home to home read, never back. */
    private static int sModifyTime;

    /** Every change of a family's rules moves its modify time on. */
    private static void touch(JSONObject home) {
        sModifyTime = Math.max(sModifyTime, home.getIntValue("modifyTime")) + 1;
        home.put("modifyTime", sModifyTime);
    }

    /** A new rule, with the next free id, in the family's rules. */
    private static JSONObject addRule(JSONObject home) {
        int id = lnkg().getIntValue("nextRuleId");
        lnkg().put("nextRuleId", id + 1);
        JSONObject rule = new JSONObject();
        rule.put("mId", id);
        rule.put("mEnable", true);
        home.getJSONArray("rules").add(rule);
        return rule;
    }

    private static void reportRules(JSONObject family) {
        ShadowClib.report(EVENT_CMNTY_RULES, family.getIntValue("mHandle"), 0);
    }

    /** Runs a rule of the family: the home's rule engine stamps its execution. */
    static synchronized boolean exec(JSONObject family, int ruleId) {
        JSONObject home = home(family.getIntValue("mId"));
        JSONObject rule = findRule(home, ruleId);
        if (rule == null) {
            return false;
        }
        rule.put("mLastExecTime", (int) (System.currentTimeMillis() / 1000));
        touch(home);
        return true;
    }

    private static synchronized void fillCmnty(JSONObject family, int userId, ClibLnkgCmntyInfo info) {
        JSONObject home = home(family.getIntValue("mId"));
        info.mHandle = family.getIntValue("mHandle");
        info.mId = family.getIntValue("mId");
        info.mIsOnline = family.getBooleanValue("mIsOnline");
        info.mName = family.getString("mName");
        info.mScenes = new ClibLnkgScene[SCENE_SLOTS];
        for (int i = 0; i < SCENE_SLOTS; i++) {
            JSONObject slot = findScene(home, i + 1);
            ClibLnkgScene scene = new ClibLnkgScene(userId, info.mId, slot == null ? 0 : slot.getIntValue("mRuleId"));
            scene.mIsValid = slot != null;
            scene.mName = slot == null ? "" : slot.getString("mName");
            scene.mTimestamp = slot == null ? 0 : slot.getIntValue("mTimestamp");
            info.mScenes[i] = scene;
        }
        info.mRuleInfo = new ClibLnkgRuleInfo();
        info.mRuleInfo.mModifyTime = home.getIntValue("modifyTime");
        List<ClibLnkgRule> rules = new ArrayList<>();
        for (Object item : home.getJSONArray("rules")) {
            JSONObject json = (JSONObject) item;
            ClibLnkgRule rule = new ClibLnkgRule();
            rule.mId = json.getIntValue("mId");
            rule.mEnable = json.getBooleanValue("mEnable");
            rule.mLastExecTime = json.getIntValue("mLastExecTime");
            rule.rule = json.getJSONObject("rule").toJSONString();
            rules.add(rule);
        }
        info.mRuleInfo.mRules = rules.toArray(new ClibLnkgRule[0]);
    }

    /**
     * The manifest the cloud serves, put where the app keeps a downloaded one
     * (lnkg/json/&lt;language&gt;/&lt;time&gt;_&lt;file&gt; in its inner store), so that the app reads it there.
     */
    private static ClibLnkgManifest manifest() {
        JSONObject cfg = lnkg().getJSONObject("manifest");
        ClibLnkgManifest manifest = new ClibLnkgManifest();
        manifest.mUrl = cfg.getString("url");
        manifest.mModifyTime = cfg.getIntValue("time");
        String lang = ShareData.sLanguageManager.getCurLanguage() == LanguageManager.LanguageId.LANG_ZH ? "cn" : "en";
        File file = new File(LnkgShareData.sFileManager.absDir(), FileHelper.DIR_FMWK_LNKG_JSON + File.separator + lang
                + File.separator + manifest.mModifyTime + "_" + new File(manifest.mUrl).getName());
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(Paths.get(cfg.getString("file")), file.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException("linkage manifest not readable", e);
        }
        return manifest;
    }

    @Implementation
    protected static int jniUpdate(String key, LnkgInfo info) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        info.mLnkgUserInfo = new ClibLnkgUserInfo();
        List<ClibLnkgCmntyInfo> cmntys = new ArrayList<>();
        if (user != null) {
            info.mLnkgUserInfo.mUserId = user.getIntValue("id");
            info.mLnkgUserInfo.mCustomManifest = manifest();
            for (JSONObject family : ShadowCmntyUserInfo.families(user)) {
                ClibLnkgCmntyInfo cmnty = new ClibLnkgCmntyInfo();
                fillCmnty(family, user.getIntValue("id"), cmnty);
                cmntys.add(cmnty);
            }
            // the user's widget info comes with the user's linkage info
            ShadowClib.report(EVENT_WIDGET_INFO, 0, 0);
        }
        info.mCmntyInfos = cmntys.toArray(new ClibLnkgCmntyInfo[0]);
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateCmnty(String key, ClibLnkgCmntyInfo info, int handle) {
        JSONObject family = familyByHandle(handle);
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        if (family == null || user == null) {
            return RS_NOT_FOUND;
        }
        fillCmnty(family, user.getIntValue("id"), info);
        return RS_OK;
    }

    /** 添加 (rule id 0: the home gives the rule its id) 或修改规则. */
    @Implementation
    protected static int jniLnkgRuleAdd(int handle, int familyId, int ruleId, String json) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            JSONObject rule = ruleId == 0 ? addRule(home) : findRule(home, ruleId);
            if (rule == null) {
                return RS_NOT_FOUND;
            }
            rule.put("rule", JSON.parseObject(json));
            touch(home);
        }
        reportRules(family);
        return RS_OK;
    }

    @Implementation
    protected static int jniLnkgRuleDel(int handle, int familyId, int ruleId) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            if (!home.getJSONArray("rules").remove(findRule(home, ruleId))) {
                return RS_NOT_FOUND;
            }
            touch(home);
        }
        reportRules(family);
        return RS_OK;
    }

    @Implementation
    protected static int jniLnkgRuleEnable(int handle, int familyId, int ruleId, boolean enable) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            JSONObject rule = findRule(home, ruleId);
            if (rule == null) {
                return RS_NOT_FOUND;
            }
            rule.put("mEnable", enable);
            touch(home);
        }
        reportRules(family);
        return RS_OK;
    }

    @Implementation
    protected static int jniLnkgRuleExec(int handle, int familyId, int ruleId) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        boolean done = exec(family, ruleId);
        if (done) {
            reportRules(family);
        }
        ShadowClib.report(done ? EVENT_EXEC_OK : EVENT_EXEC_FAIL, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniLnkgRuleQuery(int handle, int familyId) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        reportRules(family);
        return RS_OK;
    }

    /** 场景保存: slot 1..24 holds the scene; rule id 0 gives the scene a new rule. */
    @Implementation
    protected static int jniLnkgSceneSet(int familyId, int slot, int ruleId, boolean isSmart, String name, String json) {
        JSONObject family = familyById(familyId);
        if (family == null || slot < 1 || slot > SCENE_SLOTS) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            JSONObject rule = ruleId == 0 ? null : findRule(home, ruleId);
            if (rule == null) {
                rule = addRule(home);
            }
            rule.put("rule", JSON.parseObject(json));
            ruleId = rule.getIntValue("mId");
            JSONObject scene = findScene(home, slot);
            if (scene == null) {
                scene = new JSONObject();
                scene.put("slot", slot);
                home.getJSONArray("scenes").add(scene);
            }
            scene.put("mRuleId", ruleId);
            scene.put("mName", name);
            scene.put("mTimestamp", (int) (System.currentTimeMillis() / 1000));
            touch(home);
        }
        reportRules(family);
        ShadowClib.report(EVENT_SCENE_SET_OK, family.getIntValue("mHandle"), ruleId);
        return RS_OK;
    }

    @Implementation
    protected static int jniLnkgSceneModName(int familyId, int slot, String name) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            JSONObject scene = findScene(home, slot);
            if (scene == null) {
                return RS_NOT_FOUND;
            }
            scene.put("mName", name);
            touch(home);
        }
        reportRules(family);
        ShadowClib.report(EVENT_SCENE_NAME_OK, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 场景删除: the slot is emptied and the scene's rule goes with it. */
    @Implementation
    protected static int jniLnkgSceneDel(int familyId, int slot) {
        JSONObject family = familyById(familyId);
        if (family == null) {
            return RS_NOT_FOUND;
        }
        synchronized (ShadowLnkgInfo.class) {
            JSONObject home = home(familyId);
            JSONObject scene = findScene(home, slot);
            if (scene == null) {
                return RS_NOT_FOUND;
            }
            home.getJSONArray("scenes").remove(scene);
            home.getJSONArray("rules").remove(findRule(home, scene.getIntValue("mRuleId")));
            touch(home);
        }
        reportRules(family);
        ShadowClib.report(EVENT_SCENE_DEL_OK, family.getIntValue("mHandle"), 0);
        return RS_OK;
    }

    /** 小部件信息: the key that the home query checks, and its address on this machine. */
    @Implementation
    protected static int jniGetWidgetInfo(String key, ClibWidgetInfo info) {
        info.mKey = lnkg().getJSONObject("widget").getString("key");
        info.mDoname = SimHomeQuery.address();
        return RS_OK;
    }

    @Implementation
    protected static int jniWidgetQuery() {
        ShadowClib.report(EVENT_WIDGET_INFO, 0, 0);
        return RS_OK;
    }
}
