/*
 * A fastjson object that holds a scene rule. Construction stores the scene module id and rule
 * version 2. The setters put the module id, module name and then array under fixed keys.
 */
package com.galmevo.lnkg.ui.scene.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SceneRuleJson extends JSONObject {

    private static final int SCENE_MODULE_ID = 1879048191;
    private static final int RULE_VERSION_V2 = 2;

    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_RULE_VER = "rule_version";
    private static final String KEY_THEN = "then";

    public SceneRuleJson() {
        // 设置场景模块ID
        setModuleId(SCENE_MODULE_ID);
        // 设置使用版本2的规则
        setRuleVersionAsV2();
    }

    /**
     * Reads back what setThen stored, converted by fastjson's getJSONArray.
     */
    public JSONArray getThen() {
        return getJSONArray(KEY_THEN);
    }

    public void setModuleId(int id) {
        put(KEY_MODULE_ID, id);
    }

    public void setModuleName(String name) {
        put(KEY_MODULE_NAME, name);
    }

    public void setRuleVersionAsV2() {
        put(KEY_RULE_VER, RULE_VERSION_V2);
    }

    public void setThen(JSONArray then) {
        put(KEY_THEN, then);
    }
}
