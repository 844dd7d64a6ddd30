/*
 * An action that runs a list of scene IDs, mapped to exec_scenes. The setter always leaves a fresh
 * list, which stays empty when the input is empty. The getter returns that same list, so callers
 * can change it in place. Its checker adds exec_scenes as its key.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgScene implements LnkgRuleAction {

    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObj, Set<String> compatibleKeys) {
        return sJsonChecker.check(jsonObj, compatibleKeys);
    }

    /** 执行的场景 */
    public static final String KEY_SCENE = "exec_scenes";
    private ArrayList<Integer> mExecScenes;
    @JSONField(name = KEY_SCENE)
    public ArrayList<Integer> getExecScenes() {
        return mExecScenes;
    }
    @JSONField(name = KEY_SCENE)
    public void setExecScenes(ArrayList<Integer> sceneIds) {
        mExecScenes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(sceneIds)) {
            mExecScenes.addAll(sceneIds);
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_SCENE);
        }

    }
}
