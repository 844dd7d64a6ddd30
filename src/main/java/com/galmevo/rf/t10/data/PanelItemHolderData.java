/*
 * Keeps the display state of one panel key: its tag, name, bound rule ids and bind type, plus a
 * status derived from them. PanelDataHelper creates one object per tag and reuses it. resetData
 * restores the defaults, then updateData or setName fill the item in, and each recomputes status
 * from isSetting and rulesType. The matching helpers filter bound ids against the scene and rule
 * caches held by the PanelDataHelper singleton.
 */
package com.galmevo.rf.t10.data;

import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class PanelItemHolderData {

    public static final int PANEL_TAG_ONE_TOP = 1;

    public static final int PANEL_TAG_ONE_BOTTOM = 2;

    public static final int PANEL_TAG_TWO_TOP = 3;

    public static final int PANEL_TAG_TWO_BOTTOM = 4;

    public static final int PANEL_TAG_THREE_TOP = 5;

    public static final int PANEL_TAG_THREE_BOTTOM = 6;

    public static final int PANEL_TAG_FOUR_TOP = 7;

    public static final int PANEL_TAG_FOUR_BOTTOM = 8;

    public static final int PANEL_ITEM_NONE = 0;

    public static final int PANEL_ITEM_CLOSE = 1;

    public static final int PANEL_ITEM_OPEN = 2;

    public static final int PANEL_ITEM_ERROR = -1;

    /**
     * 绑定了联动规则
     */
    public static final int PANEL_ITEM_BIND_RULES = 161;

    /**
     * 绑定了场景快捷方式
     */
    public static final int PANEL_ITEM_BIND_SHORT = 162;

    /**
     * <br>Description: 开关的名字</br>
     */
    private String name;

    /**
     * <br>Description: 按键编号，也是业务面板tag</br>
     */
    private int						id;

    //0x00：未设置
    //0x01：已设置，但是没绑定群控规则，0x02：已设置，已绑定群控规则
    private int						status;

    // 如果绑定规则，则绑定规则数不为空
    private List<Integer>			bindRules;

    /**
     * true once the key has a name of its own or bound rules; it must be set before initStatus
     * runs.
     */
    private boolean 				isSetting;

    //PANEL_ITEM_BIND_RULES, PANEL_ITEM_BIND_SHORT
    private int						rulesType;

    /**
     * isSetting is still false here, so a new item always starts as PANEL_ITEM_NONE.
     */
    PanelItemHolderData(int tag, int nameResid) {
        this.id = tag;
        this.rulesType = -1;
        this.name = CLibApplication.getAppContext().getResources().getString(nameResid);
        status = initStatus();
        isSetting = false;
    }

    /**
     * Scenes take priority: if any bound id matches a scene, only the scene matches are kept and
     * the type is PANEL_ITEM_BIND_SHORT; otherwise only the linkage matches are kept, with
     * PANEL_ITEM_BIND_RULES. When nothing matches, bindRules is left as it was and -1 is returned.
     */
    private int initRulesType(List<Integer> bindRules) {
        int rulesType = -1;

        if (bindRules == null || bindRules.isEmpty()) {
            return rulesType;
        }

        List<Integer> matchShortList = matchShortExport(bindRules);
        if (!matchShortList.isEmpty()) {
            this.bindRules = matchShortList;
            rulesType = PANEL_ITEM_BIND_SHORT;
        } else {
            List<Integer> matchLnkgRules = matchLnkgRules(bindRules);
            if (!matchLnkgRules.isEmpty()) {
                this.bindRules = matchLnkgRules;
                rulesType = PANEL_ITEM_BIND_RULES;
            }
        }

        return rulesType;
    }

    /**
     * Unset gives NONE, set with no bind type gives CLOSE, and set with any bind type gives OPEN.
     */
    private int initStatus() {
        int status = PANEL_ITEM_NONE;

        if (isSetting) {
            status = rulesType == -1 ? PANEL_ITEM_CLOSE : PANEL_ITEM_OPEN;
        }

        return status;
    }

    /**
     * <br>Description: match linakge rules</br>
     */
    private List<Integer> matchLnkgRules(List<Integer> binds) {
        // Keeps bound ids in their original order; each occurrence is added at most once, checked
        // against linkage rules first and against custom rules only on a miss.
        List<Integer> tmp = new ArrayList<>();

        // Reads the caches that PanelDataHelper.initList loaded, so the result depends on that
        // call having run.
        List<LnkgRuleExport> matchRules = PanelDataHelper.getInstance().getRules();
        ArrayList<LnkgCustomRuleExport> customRules = PanelDataHelper.getInstance().getCustomRules();
        if (LnkgCustomUtils.isEmpty(matchRules) && LnkgCustomUtils.isEmpty(customRules)) {
            return tmp;
        }

        for (int bind_id : binds) {
            boolean bRet = false;

            if (matchRules != null) {
                for (LnkgRuleExport export : matchRules) {
                    if (export.ruleId == bind_id) {
                        tmp.add(bind_id);
                        bRet = true;
                        break;
                    }
                }
            }

            if (!bRet && customRules != null) {
                for (LnkgCustomRuleExport export : customRules) {
                    if (export.ruleId == bind_id) {
                        tmp.add(bind_id);
                        break;
                    }
                }
            }
        }

        return tmp;
    }

    private List<Integer> matchShortExport(List<Integer> binds) {
        List<Integer> tmp = new ArrayList<>();

        List<LnkgSceneMode> sceneList = PanelDataHelper.getInstance().getSortedBoundScene();
        if (sceneList == null || sceneList.isEmpty()) {
            return tmp;
        }

        // Ids that match no scene's bind rule id are dropped.
        for (int bind_id : binds) {
            for (LnkgSceneMode mode : sceneList) {
                if (mode.getBindRuleId() == bind_id) {
                    tmp.add(bind_id);
                    break;
                }
            }
        }

        return tmp;
    }

    public List<Integer> getBindRules() {
        return bindRules;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRulesType() {
        return rulesType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Restores the default name for the tag and clears rules and status; PanelDataHelper calls
     * this before each reuse of the item.
     */
    public void resetData() {
        this.isSetting = false;
        this.name = PanelDataHelper.getInstance().resetName(id);
        this.status = PANEL_ITEM_NONE;
        this.bindRules = null;
        this.rulesType = -1;
    }

    /**
     * Any explicit name marks the key as set, so status becomes CLOSE or OPEN depending on
     * rulesType.
     */
    public void setName(String name) {
        this.name = name;
        isSetting = true;
        this.status = initStatus();
    }

    /**
     *<br>Description: initialize the attribute of PanelItemHolderData from the key's name and bound rules</br>
     */
    public void updateData(String name, List<Integer> bindRules, int rulesType) {
        // An empty name falls back to the tag's default and counts as unset.
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
            isSetting = true;
        } else {
            this.name = PanelDataHelper.getInstance().resetName(id);
            isSetting = false;
        }

        this.bindRules = bindRules;
        // Bound rules mark the key as set even without a name: the name "" with rules [7] and type
        // PANEL_ITEM_BIND_RULES gives status PANEL_ITEM_OPEN.
        if (this.bindRules != null && !this.bindRules.isEmpty()) {
            isSetting = true;
        }

        // The type is stored before status is computed, since initStatus reads both fields.
        this.rulesType = rulesType;
        this.status = initStatus();
    }
}
