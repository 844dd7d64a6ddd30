/*
 * Builds the data and text behind scene-mode shortcuts for the current community. Shortcut slots
 * are read and split into MIN_SHOWN_SIZE fixed slots, followed by a remainder sorted by timestamp.
 * Bound scenes can then be reordered from a per-community index cache kept in Config. Each rule
 * device's checked config items become a SceneModeDevItem (display text plus an on/off flag),
 * chosen by the device type string. Ongoing scene notifications are posted and cancelled under ids
 * derived from the rule id, the posted ids are tracked in a static list, and each rule's
 * notification switch is persisted as JSON.
 */
package com.galmevo.deviceslist.shortcut;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.airplug.R;
import com.galmevo.airplug.pagehelper.LauncherHelper;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeExport;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeNoti;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the only field whose contents change is mSceneNotifyIds.
 */
public class SceneUtils {

    /**
     * Action of the broadcast fired by a scene notification's exec button; showNotiScene puts the
     * rule id, home id and user id extras under the keys declared below.
     */
    public static final String ACTION_EXEC_NOTI_SCENE = "gwcd.com.ACTION_EXEC_NOTI_SCENE";
    public static final String KEY_CUR_USER_ID = "scene_user_id";
    public static final String KEY_CUR_HOME_ID = "scene_home_id";
    public static final String KEY_BIND_RULE_ID = "scene_bind_rule_id";
    public static final String KEY_IS_EXEC_SCENE = "exec_noti_scene";

    /**
     * Notification ids that showNotiScene has posted and that have not yet been removed.
     * removeNotiScene drops one id, and removeAllNotiScene cancels each id and empties the list.
     * The list lives only in memory, so it starts empty in every new process.
     */
    private static List<Integer> mSceneNotifyIds = new ArrayList<>();    // 已展示的场景通知id

    /***************** 通知栏配置 **********************/
    private static final int SCENE_NOTIFY_ID_BASE = 0xff0000;    // 通知栏的id, 使用ruleId进行加合

    /**
     * 展示起始值
     */
    public static final int MIN_SHOWN_SIZE = 5;

    /**
     * 场景总数
     */
    public static final int SCENE_MAX_NUM = MIN_SHOWN_SIZE + 19;

    /**
     * Raw config values compared against a rule item's value to decide the named state. The wukong
     * and wuneng families use 1 for off, while the RF, i8, 86-wuneng and Wi-Fi light variants use
     * 0, so the same raw value reads oppositely depending on the device family.
     */
    private static final int BOLT_UNLOCK_VALUE = 1;
    /**
     * Largest Euclidean RGB distance (channels 0 to 255) at which isSimilarColor still treats two
     * colors as alike.
     */
    private static final float COLOR_THRESHOLD = 180.0F;
    private static final int CURTAIN_ON_VALUE = 0;
    private static final int PROTECTED_VALUE = 1;
    private static final int RF_86_WUNENG_OFF_VALUE = 0;
    private static final int RF_LIGHT_OFF_VALUE = 0;
    private static final int RF_WK_OFF_VALUE = 0;
    private static final int WIFI_LIGHT_OFF_VALUE = 0;
    private static final int WK_OFF_VALUE = 1;
    private static final int WUNENG_OFF_VALUE = 1;

    /**
     * 创建桌面快捷方式, 并提示是否创建成功
     * @param alias 别名
     * @param ruleId 绑定的规则id
     */
    public static void createDesktopShortcut(Context context, String alias, int ruleId) {
        // Stays false when the alias is empty or the rule id is not positive, so the launcher call
        // is skipped and the failure toast is still shown.
        boolean success = false;
        if (!TextUtils.isEmpty(alias) && (ruleId > 0)) {
            LinkageManager manager = LinkageManager.getInstance();
            // The builder gets the user id, current community id and rule id as strings, plus the
            // same scene icon for every shortcut; create() returns whether the shortcut was made.
            success = new LauncherHelper.Builder(context, alias, R.drawable.ic_launcher_scene_mode_drawable)
                    .setUserId(String.valueOf(manager.getUserId()))
                    .setHomeId(String.valueOf(manager.getCurrentCommunityId()))
                    .setRuleId(String.valueOf(ruleId))
                    .create();
        }
        LauncherHelper.showCreateToast(success);
    }

    /**
     * 判断相同的场景是否存在
     */
    public static boolean existSceneByRuleId(int ruleId) {
        // A slot counts only when it is bound and carries this rule id; a matching bindRuleId on
        // an unbound slot is ignored. A null shortcut list gives false.
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        if (shortcuts != null) {
            for (LnkgShortcutExport item : shortcuts) {
                if (item.bindRuleId == ruleId && item.isBound) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发现视图中的颜色
     *
     * @param rootView
     * @return
     */
    private static int findColor(ViewGroup rootView) {
        // Breadth-first walk of the view tree: child ViewGroups are queued, and each plain
        // TextView's text color is read. Colors equal to -1 (opaque white, 0xFFFFFFFF) are
        // skipped, so the result is the last non-white color in visit order, or 0 when none is
        // found.
        int color = 0;
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(rootView);
        while (queue.size() > 0) {
            ViewGroup viewGroup = queue.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // Dequeues the head: getFirst read it, and remove(Object) deletes its first
            // occurrence, which is that same head.
            queue.remove(viewGroup);
        }
        return color;
    }

    /**
     * Returns the name of the first bound slot with this rule id that has a non-empty name.
     * Returns an empty string when the list is null or empty or nothing matches.
     */
    public static String fingSceneNameById(int bindRuleId){
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        if (shortcuts != null && !shortcuts.isEmpty()){
            for (LnkgShortcutExport item : shortcuts) {
                if (item.bindRuleId == bindRuleId && item.isBound && !TextUtils.isEmpty(item.name)){
                    return item.name;
                }
            }
        }
        return "";
    }

    /**
     * 获取添加场景的原始index
     * @return
     */
    public static int getAddRawIndex(){
        // Finds the raw index of the first unbound slot among the first SCENE_MAX_NUM (24)
        // shortcuts, the slot a new scene can take. For example, slots 0 to 6 bound and slot 7
        // free gives 7. Returns -1 when fewer than 24 slots exist or all 24 are bound.
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        if (shortcuts != null && shortcuts.size() >= SCENE_MAX_NUM){
            for (int i = 0 ; i<SCENE_MAX_NUM ; i++){
                if (shortcuts.get(i).isBound == false){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Lock rules: a checked "garrison" item adds the guard text and sets the flag, and a checked
     * "onoff" item adds lock text. Several texts are joined by two spaces. Only garrison items
     * affect the flag, and a later one overrides an earlier one.
     */
    private static SceneModeDevItem getBoltConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        StringBuffer desc = new StringBuffer("");
        boolean ison = false;
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("garrison".equals(ruleConfig.config_name.config_name)) {
                    if (desc.length() > 0) {
                        desc = desc.append("  ");
                    } else {
                        desc = desc.append("");
                    }
                    if (ruleConfig.getConfigValue().equals(PROTECTED_VALUE)) {
                        ison = true;
                        desc.append(context.getString(R.string.guard_open));
                    } else {
                        desc.append(context.getString(R.string.guard_close));
                        ison = false;
                    }
                } else if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    if (desc.length() > 0) {
                        desc = desc.append("  ");
                    } else {
                        desc = desc.append("");
                    }
                    // An onoff value of BOLT_UNLOCK_VALUE (1) reads as open and any other value as
                    // closed; neither branch touches the ison flag.
                    if (ruleConfig.getConfigValue().equals(BOLT_UNLOCK_VALUE)) {
                        desc.append(context.getString(R.string.lock_open1));
                    } else {
                        desc.append(context.getString(R.string.lock_close1));
                    }
                }
            }
        }
        return new SceneModeDevItem(new SpannableString(desc), ison);
    }

    /**
     * 获取设备的具体配置项的文字描述
     * @param ruleDev
     * @param sns
     * @param item
     * @param value
     * @return
     */
    private static StringBuilder getConfigItemDesc(LnkgCustomRuleDeviceItemExport ruleDev, List<Long> sns,
                                                   LnkgCustomConfigItemExport item, Object value){
        Context context = CLibApplication.getAppContext();
        StringBuilder sceneDesc = new StringBuilder("");
        // ui_type is turned into a ViewType by ordinal only after checkUiID accepts it. Otherwise
        // VIEW_TYPE_NONE reaches the default branch and an empty builder is returned.
        ViewType vType = ViewType.VIEW_TYPE_NONE;
        if (ViewType.checkUiID(item.ui_type)){
            vType = ViewType.values()[item.ui_type];
        }
        switch (vType) {
            case VIEW_TYPE_TIMER_LAST:{
                // A duration outside rangeMin..rangeMax is shown as 0 seconds, not as the default
                // value.
                int seconds = getSetIntValue(value, item.getDefIntSetValue());
                if (seconds < item.rangeMin || seconds > item.rangeMax){
                    seconds = 0;
                }
                sceneDesc.append(TimeUtils.durationFormatSecond(context, seconds));
                break;
            }
            case VIEW_TYPE_CHECKBOX:{
                int intValue = getSetIntValue(value, item.getDefIntSetValue());
                // The item counts as checked only when chbTrueMap equals the boxed int value.
                // Item-supplied descriptions take precedence over the generic open and close
                // strings.
                if (item.chbTrueMap.equals(intValue)){
                    if (!TextUtils.isEmpty(item.chbTrueDesc)){
                        sceneDesc.append(item.chbTrueDesc);
                    }else {
                        sceneDesc.append(context.getString(R.string.linkage_custom_open));
                    }
                }else {
                    if (!TextUtils.isEmpty(item.chbFalseDesc)){
                        sceneDesc.append(item.chbFalseDesc);
                    }else {
                        sceneDesc.append(context.getString(R.string.linkage_custom_close));
                    }
                }
                break;
            }
            case VIEW_TYPE_SEEKBAR:{
                int percent = getSetIntValue(value, item.getDefIntSetValue());
                // Out-of-range values fall back to the default set value before the percentage is
                // computed.
                if (percent < item.rangeMin || percent > item.rangeMax) {
                    percent = item.getDefIntSetValue();
                }
                // Maps the value into 1..100 with both range ends counted. With range 0..99, value
                // 49 gives 100*(49-0+1)/(99-0+1) = 50. rangeMin itself gives 1, not 0, and the
                // float result is truncated by the int cast.
                int alpha = (int) (100f * (percent - item.rangeMin + 1)
                        / (item.rangeMax - item.rangeMin + 1));
                sceneDesc.append(item.title).append(" ").append(alpha).append("%");
                break;
            }
            case VIEW_TYPE_WHEELSELECT:
            case VIEW_TYPE_SCENCE:{
                // The stored value is looked up in range_value and replaced by its position there,
                // because range_desc is indexed by position. For example, range_value [10,20,30]
                // with value 20 selects range_desc.get(1). A value not found in range_value is
                // used directly as a position.
                int pos = getSetIntValue(value, item.getDefIntSetValue());
                if (!LnkgCustomUtils.isEmpty(item.range_value) && item.range_value.contains(pos)) {
                    pos = item.range_value.indexOf(pos);
                }
                // A position outside range_desc falls back to the default set value, which is then
                // also used as a position.
                if (pos >= item.range_desc.size() || pos < 0) {
                    pos = item.getDefIntSetValue();
                }
                sceneDesc.append(item.range_desc.get(pos));
                break;
            }
            case VIEW_TYPE_TIMER:{
                // Needs exactly two values, otherwise the defaults are used. Only the first value
                // is shown, after passing through daytimeUtc2Local and calculateMinuteFromZero.
                ArrayList<Integer> setVals = getSetArrayValue(value, item.getDefArraySetValue());
                if (LnkgCustomUtils.isEmpty(setVals)
                        || (setVals.size() != 2)) {
                    setVals = item.getDefArraySetValue();
                }
                sceneDesc.append(LnkgCustomUtils.calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(setVals.get(0))));
                break;
            }
            case VIEW_TYPE_TIMER_PERIOD:{
                // A period needs three values. The first two are printed as "start - end" after
                // the same local-time conversion, and the third is not shown.
                ArrayList<Integer> setVals = getSetArrayValue(value, item.getDefArraySetValue());
                if (LnkgCustomUtils.isEmpty(setVals)
                        || (setVals.size() != 3)) {
                    setVals = item.getDefArraySetValue();
                }
                sceneDesc.append(LnkgCustomUtils.calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(setVals.get(0)))).append(" - ");
                sceneDesc.append(LnkgCustomUtils.calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(setVals.get(1))));
                break;
            }
            case VIEW_TYPE_TIMER_PERIOD_NOREAPT:{
                ArrayList<Integer> setVals = getSetArrayValue(value, item.getDefArraySetValue());
                if (LnkgCustomUtils.isEmpty(setVals)
                        || (setVals.size() != 2)) {
                    setVals = item.getDefArraySetValue();
                }
                // Values are minutes in a 1440-minute day. When start is one minute after end,
                // wrapping at midnight, the span covers the whole day and the single one-day text
                // replaces the range. For example, start 0 and end 1439 give (0-1439+1440)%1440 =
                // 1.
                if ((setVals.get(0) - setVals.get(1)+24*60)%(24*60) == 1){
                    sceneDesc.append(context.getString(R.string.cuslink_one_day));
                }else {
                    sceneDesc.append(LnkgCustomUtils.calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(setVals.get(0)))).append(" - ");
                    sceneDesc.append(LnkgCustomUtils.calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(setVals.get(1))));
                }
                break;
            }
            case VIEW_TYPE_TEMP:{
                ArrayList<Integer> setVals = getSetArrayValue(value, item.getDefArraySetValue());
                if (LnkgCustomUtils.isEmpty(setVals)
                        || (setVals.size() != 2)) {
                    setVals = item.getDefArraySetValue();
                }
                int temperature = 0;
                // The first value is shown only when range_value lists it; otherwise the first
                // default value is used instead, and it is not checked against range_value.
                if (item.range_value.indexOf(setVals.get(0)) == -1) {
                    temperature = item.getDefArraySetValue().get(0);
                } else {
                    temperature = setVals.get(0);
                }
                sceneDesc.append(MyUtils.getDisplayTempString(
                        CLibApplication.getAppContext(), temperature));
                break;
            }
            case VIEW_TYPE_COLORPICK:{
                int colorValue = getSetIntValue(value, item.getDefIntSetValue());
                // Color.alpha takes the top byte (0 to 255) of the stored int, and it is printed
                // directly before the percent sign.
                sceneDesc.append(context.getString(R.string.linkage_light_light)).append(Color.alpha(colorValue)).append("%");
                break;
            }
            case VIEW_TYPE_DHX:{
                int oper = getSetIntValue(value, item.getDefIntSetValue());
                int dhxCount = 0;
                // The rule device's own line_count_max is preferred. When it is absent or not
                // positive, the branch count is derived from sns before the mutex description is
                // built.
                if (ruleDev != null && ruleDev.line_count_max != null) {
                    dhxCount = ruleDev.line_count_max;
                }

                if (dhxCount <= 0) {    // 计算最多支路数目
                    dhxCount = LnkgCustomUtils.getDHXMaxPath(sns);
                }
                sceneDesc.append(LnkgCustomUtils.getMutexDhxDesc(context, sns,
                        dhxCount, oper));
                break;
            }
            case VIEW_TYPE_SEEKBAR_DESC:{
                int progrss = getSetIntValue(value, item.getDefIntSetValue());
                if (progrss < item.rangeMin || progrss > item.rangeMax) {
                    progrss = item.getDefIntSetValue();
                }
                sceneDesc.append(item.title);
                // Compares the value with the integer midpoint of the range. With range 0..10 the
                // midpoint is 5, so 5 shows start_desc and 6 shows end_desc.
                int mid = (item.rangeMax + item.rangeMin) / 2;
                if (progrss > mid) {
                    sceneDesc.append(":").append(item.end_desc);
                } else {
                    sceneDesc.append(":").append(item.start_desc);
                }
                break;
            }
            case VIEW_TYPE_WUKONG_KEY:{
                // With no sns nothing is appended. Each sn is tried in list order, and the first
                // non-empty key description is used.
                if (LnkgCustomUtils.isEmpty(sns)){
                    break;
                }
                String keyDesc = "";
                int key = getSetIntValue(value, item.getDefIntSetValue());
                for(long sn: sns){
                     keyDesc = LnkgCustomUtils.getWukongKeysDesc(sn,key);
                     if (!TextUtils.isEmpty(keyDesc)){
                         break;
                     }
                }
                if (!TextUtils.isEmpty(keyDesc)){
                    sceneDesc.append(keyDesc);
                }
                break;
            }
            case VIEW_TYPE_WUKONGBSD_KEY:{
                // Same search as the wukong key branch, using the BS key lookup instead.
                if (LnkgCustomUtils.isEmpty(sns)){
                    break;
                }
                String keyDesc = "";
                int key = getSetIntValue(value, item.getDefIntSetValue());
                for(long sn: sns){
                    keyDesc = LnkgCustomUtils.getWukongBSKeysDesc(sn,key);
                    if (!TextUtils.isEmpty(keyDesc)){
                        break;
                    }
                }
                if (!TextUtils.isEmpty(keyDesc)){
                    sceneDesc.append(keyDesc);
                }
                break;
            }
            case VIEW_TYPE_WC_L:{
                // Needs two values. A first value above 50 selects the cold text and 50 or below
                // the warm text; the second value is printed as the brightness percent.
                ArrayList<Integer> setVals = getSetArrayValue(value, item.getDefArraySetValue());
                if (LnkgCustomUtils.isEmpty(setVals)
                        || (setVals.size() != 2)) {
                    setVals = item.getDefArraySetValue();
                }
                if (setVals.get(0) > 50) {
                    sceneDesc.append(context.getString(R.string.linkage_light_cold)).append("   ");
                } else {
                    sceneDesc.append(context.getString(R.string.linkage_light_heat)).append("   ");
                }
                sceneDesc.append(context.getString(R.string.linkage_light_light)).append(setVals.get(1)).append("%");
                break;
            }
            default:{
            }
        }
        return sceneDesc;
    }


    private static SceneModeDevItem getCurtainConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        // Returns at the first checked "onoff" or "percent" item, so later items are ignored. An
        // onoff value of CURTAIN_ON_VALUE (0) means fully open and sets the flag. Percent is
        // clamped to 0..100 and counts as on only above 0: 150 shows 100%, and -5 shows 0% with
        // the flag off. With neither item present the result is empty text and off.
        SceneModeDevItem devItem = new SceneModeDevItem();
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    // 开关
                    if (ruleConfig.getConfigValue().equals(CURTAIN_ON_VALUE)) {
                        desc.append(context.getString(R.string.curtain_dev_desc_full_open));
                        devItem = new SceneModeDevItem(new SpannableString(desc), true);
                    }else{
                        desc.append((context.getString(R.string.curtain_dev_desc_close)));
                        devItem = new SceneModeDevItem(new SpannableString(desc), false);
                    }
                    return devItem;
                } else if ("percent".equals(ruleConfig.config_name.config_name)) {
                    // 比例
                    int percent = (int) ruleConfig.getConfigValue();
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    desc = desc.append(context.getString(R.string.curtain_dev_desc_open)).append(percent + "%");
                    devItem = new SceneModeDevItem(new SpannableString(desc), percent > 0 ? true : false);
                    return devItem;
                }
            }
        }
        devItem = new SceneModeDevItem(new SpannableString(desc), false);
        return devItem;
    }

    /**
     * 获取自定义规则设备的配置文字描述
     * @param ruleDev
     * @return
     */
    public static SceneModeDevItem getCusConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        // This default item, with empty text, is returned when the device has neither sn nor group
        // entries, or has no configs.
        SceneModeDevItem devItem = new SceneModeDevItem();
        devItem.desc = new SpannableString("");
        if (LnkgCustomUtils.isEmpty(ruleDev.sn) && LnkgCustomUtils.isEmpty(ruleDev.group)){
            return devItem;
        }
        // For each sn entry, the slave sns take the place of the master: the master is added only
        // when it is nonzero and has no slaves, otherwise every slave sn is added. Of the
        // describers below, only the wukong, i8 and switch-panel ones read this list.
        List<Long> sns = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(ruleDev.sn)) {    // 遍历inner sn
            for (LnkgCustomDevSn inner : ruleDev.sn) {
                if ((inner.master_sn != 0) && !inner.existSlaveSn()) {    // sn主设备号不为0并且不存在子设备
                    sns.add(inner.master_sn);    // 先存主设备sn
                }
                if (inner.existSlaveSn()) {
                    sns.addAll(inner.getSlave_sn());
                }
            }
        }
        if (LnkgCustomUtils.isEmpty(ruleDev.configs)){
            return devItem;
        }
        // Chooses the describer from the config device's type string; an unlisted type returns the
        // default empty item. i8 reuses the wukong path with off value 0 instead of 1, and
        // mcb_86wuneng reuses the wuneng path with 0 instead of 1.
        final String devType = ruleDev.getConfigDevice().device;
        if ("wukong".equals(devType)) {
            devItem = getWkConfigDesc(ruleDev, sns);
        } else if ("i8".equals(devType)) {
            devItem = getRFWkConfigDesc(ruleDev, sns);
        } else if ("wuneng".equals(devType)) {
            devItem = getWunengConfigDesc(ruleDev);
        } else if ("mcb_86wuneng".equals(devType)) {
            devItem = getRf86WunengConfigDesc(ruleDev);
        } else if ("L5lamp".equals(devType)
                || "magic lamp".equals(devType)) {
            devItem = getWifiLightConfigDesc(ruleDev);
        } else if ("rflamp".equals(devType)
                || "rflamp_belt".equals(devType)) {
            devItem = getRfLightConfigDesc(ruleDev);
        } else if ("magnetometer".equals(devType)
                || "body sensor".equals(devType)
                || "door_sensor_v2".equals(devType)) {
            devItem = getGarrisonConfigDesc(ruleDev);
        } else if ("bolt".equals(devType)){
            devItem = getBoltConfigDesc(ruleDev);
        } else if ("ZH curtain".equals(devType)){
            devItem = getCurtainConfigDesc(ruleDev);
        } else if ("single_line_fire".equals(devType)) {
            devItem = getSwitchPannelConfigDesc(ruleDev, sns);
        }
        return devItem;
    }
    
    /**
     * Positions 0 to 5 map to the letters A to F by adding pos to 'A'; any other position gives an
     * empty string.
     */
    public static String getDefaultLetter(int pos){
        String str = "";
        switch (pos){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                str = String.valueOf((char)('A'+pos));
                break;
        }
        return str;
    }

    /**
     * 获取给定位置的默认名称
     */
    public static int getDefaultName(int pos){
        // Positions 0, 1 and 2 get the preset return-home, away and rest names; every other
        // position gets the generic name resource id.
        switch (pos){
            case 0:{
                return R.string.quick_btn_def_return_home;
            }
            case 1:{
                return R.string.quick_btn_def_away_from_home;
            }
            case 2:{
                return R.string.quick_btn_def_rest;
            }
        }
        return R.string.quick_btn_def_name;
    }

    /**
     * Sensor rules read only checked "garrison" items. The last such item decides the flag, and
     * the texts of several such items are concatenated with no separator.
     */
    private static SceneModeDevItem getGarrisonConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        boolean ison = false;
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("garrison".equals(ruleConfig.config_name.config_name)) {
                    if (ruleConfig.getConfigValue().equals(PROTECTED_VALUE)) {
                        ison = true;
                        desc.append(context.getString(R.string.guard_open));
                    } else {
                        ison = false;
                        desc.append(context.getString(R.string.guard_close));
                    }
                }
            }
        }
        return new SceneModeDevItem(new SpannableString(desc), ison);
    }

    /**
     * 设置字符串颜色
     * @param context
     * @param processDesc
     * @param color
     * @param widthDp
     * @param heightDp
     * @return
     */
    private static SpannableString getImageSpan(Context context,String processDesc,int color,int widthDp,int heightDp){
        // The span covers the last five characters of processDesc, so the text must end with the
        // word "color", which getWifiLightConfigDesc appends; that word is drawn as a color
        // swatch.
        SpannableString desc = new SpannableString(processDesc);
        // Only the RGB bytes are kept and then forced opaque, so any alpha bits in color are
        // ignored.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        int fg_color = Color.argb(255,r,g,b);
        Drawable colorPic = context.getResources().getDrawable(R.drawable.light_color_for);
        Drawable colorBg = context.getResources().getDrawable(R.drawable.light_color_bg);
        colorPic = UiUtils.View.tintDrawable(colorPic, ColorStateList.valueOf(fg_color));
        // Both drawables get the same bounds, with the dp sizes converted to pixels for this
        // context.
        colorPic.setBounds(0, 0, MyUtils.dip2px(context, widthDp),MyUtils.dip2px(context, heightDp));
        colorBg.setBounds(0, 0, MyUtils.dip2px(context, widthDp),MyUtils.dip2px(context, heightDp));
        // Pure white (0xFFFFFF) uses the untinted background drawable; every other color uses the
        // foreground drawable tinted with that color.
        if (r == 0xFF && g == 0xFF && b == 0xFF) {
            desc.setSpan(new ImageSpan(colorBg), processDesc.length() - "color".length(), processDesc.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            desc.setSpan(new ImageSpan(colorPic), processDesc.length() - "color".length(), processDesc.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return desc;
    }
    /**
     * 获取到noti提示结果
     *
     * @param datas
     * @return
     */
    public static void getNotiSetResult(List<LnkgSceneModeNoti> datas) {
        // The cache is a per-community JSON array of {bindRuleId, onoff} objects written by
        // saveNotiSetResult. Each item with data gets the switch stored for its rule id, and rule
        // ids missing from the cache become false. With no cache nothing changes. A malformed
        // cache throws while the map is being built, before any item is touched.
        LinkageManager linkageManager = LinkageManager.getInstance();
        final int currentCommunityId = linkageManager.getCurrentCommunityId();
        Config config = Config.getInstance();
        String cache = config.getSceneModeNotificationOnoff(currentCommunityId);
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONArray array = new JSONArray(cache);
                Map<Integer, Boolean> map = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    int bindRuleId = object.getInt("bindRuleId");
                    boolean onoff = object.getBoolean("onoff");
                    map.put(bindRuleId, onoff);
                }
                for (LnkgSceneModeNoti item : datas) {
                    if (item.data != null) {    // 判断是否存在
                        Boolean bool = map.get(item.data.bindRuleId);
                        item.setShowNotification(bool == null ? false : bool);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前通知栏颜色
     */
    public static int getNotificationColor(Context context) {
        // Builds a blank notification to get the default content layout, inflates it and reads the
        // title TextView's color. Without a title view, findColor's last non-white text color is
        // used. Returns 0 when the built notification has no content view.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        if (notification.contentView == null) {
            return 0;
        }
        int layoutId = notification.contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        TextView textView = (TextView) viewGroup.findViewById(android.R.id.title);
        if (textView != null) {
            return textView.getCurrentTextColor();
        } else {
            return findColor(viewGroup);
        }
    }

    /**
     * 获取i8的描述
     * @param sn
     * @return
     */
    private static SceneModeDevItem getRFWkConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev, List<Long> sn){
        return getWkConfigDesc(ruleDev,sn,RF_WK_OFF_VALUE);
    }

    /**
     * 获取全部数据列表
     *
     * @return
     */
    public static List<LnkgSceneMode> getRawSceneData() {
        // Needs at least SCENE_MAX_NUM (24) shortcuts, otherwise returns an empty list. Slots 0 to
        // 4 keep their raw order and slots 5 to 23 are sorted by timestamp. Each LnkgSceneMode
        // receives its raw index before sorting, so list position and raw index can differ. Slots
        // past 24 are dropped.
        List<LnkgSceneMode> temps = new ArrayList<>();
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        if (shortcuts != null && shortcuts.size() >= SCENE_MAX_NUM) {
            final List<LnkgShortcutExport> preUsed =
                    shortcuts.subList(0, SceneUtils.MIN_SHOWN_SIZE);
            for (int i = 0; i < preUsed.size(); i++) {
                LnkgShortcutExport item = preUsed.get(i);
                temps.add(new LnkgSceneMode(i, item));
            }
            // subList's end is exclusive, so this view holds raw indices 5 through 23, which is 19
            // items.
            final List<LnkgShortcutExport> sectionList =
                    shortcuts.subList(SceneUtils.MIN_SHOWN_SIZE, SceneUtils.MIN_SHOWN_SIZE + 19);
            List<LnkgSceneMode> temps2 = new ArrayList<>();
            for (int i = 0; i < sectionList.size(); i++) {
                LnkgShortcutExport item = sectionList.get(i);
                temps2.add(new LnkgSceneMode(i + MIN_SHOWN_SIZE, item));
            }
            // 中间的也按照创建时间排序
            Collections.sort(temps2, new Comparator<LnkgSceneMode>() {
                @Override
                public int compare(LnkgSceneMode lhs, LnkgSceneMode rhs) {
                    // Ascending timestamp; equal timestamps keep raw order because
                    // Collections.sort is stable.
                    return lhs.timestamp - rhs.timestamp;
                }
            });
            temps.addAll(temps2);
        }
        return temps;
    }

    private static SceneModeDevItem getRf86WunengConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        return getWunengConfigDesc(ruleDev,RF_86_WUNENG_OFF_VALUE);
    }

    private static SceneModeDevItem getRfLightConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        // Only checked "onoff" items count: RF_LIGHT_OFF_VALUE (0) is off and any other value is
        // on. The last such item sets the flag, and several would concatenate their texts.
        SceneModeDevItem devItem = new SceneModeDevItem();
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {

                if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    // 开关
                    if (ruleConfig.getConfigValue().equals(RF_LIGHT_OFF_VALUE)) {
                        devItem.onoff = false;
                        desc.append(context.getString(R.string.lede_timer_set_power_off));
                    } else {
                        devItem.onoff = true;
                        desc.append(context.getString(R.string.lede_timer_set_power_on));
                    }
                }
            }
        }
        devItem.desc = new SpannableString(desc);
        return devItem;
    }

    /**
     * 根据规则id获取场景模型
     * @param ruleId
     * @return
     */
    public static LnkgShortcutExport getSceneModeByRuleId(int ruleId){
        // Returns the first slot that is bound and has this rule id, or null when the list is null
        // or nothing matches.
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        if (shortcuts != null) {
            for (LnkgShortcutExport item : shortcuts) {
                if (item.isBound && (item.bindRuleId == ruleId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 根据规则id获取sn列表
     * @param ruleId
     * @return
     */
    public static List<Long> getSceneModeDevSn(int ruleId){
        // Always returns a new list. It holds the matched slot's ruleSns, or is empty when no
        // bound slot matches or that slot has no ruleSns.
        List<Long> sn = new ArrayList<>();
        LnkgShortcutExport export = getSceneModeByRuleId(ruleId);
        if (export != null && export.ruleSns != null) {
            sn.addAll(export.ruleSns);
        }
        return sn;
    }

    /**
     * 根据规则id获取原始index
     * @param ruleId
     * @return
     */
    public static int getSceneModeRawIndex(int ruleId){
        //遍历原始数据
        List<LnkgShortcutExport> shortcuts = LinkageCommunityUtils.getCurrentCommunityShortcuts();
        // The index is into the raw community shortcut list, not into getRawSceneData's sorted
        // result; -1 means not found.
        if (shortcuts != null && !shortcuts.isEmpty()) {
            for (int i = 0; i < shortcuts.size(); i++) {
                LnkgShortcutExport item = shortcuts.get(i);
                if (item.isBound && (item.bindRuleId == ruleId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取绑定规则的id号
     *
     * @param bindRuleId
     * @return
     */
    private static int getSceneMofityId(int bindRuleId) {
        // Rule id 7 maps to 0xFF0007 (16711687). showNotiScene uses this value as both the
        // notification id and the PendingIntent request code, and removeNotiScene cancels by it.
        return SCENE_NOTIFY_ID_BASE + bindRuleId;
    }

    /**
     * 设置noti通知数据
     *
     * @return
     */
    public static List<LnkgSceneModeNoti> getSceneNotiData() {
        // Only bound slots with a name and a nonzero rule id become entries, in getRawSceneData
        // order. Their show switches are then filled from the per-community cache.
        List<LnkgSceneMode> datas = getRawSceneData();
        List<LnkgSceneModeNoti> resutl = new ArrayList<>();
        if (!datas.isEmpty()) {
            for (LnkgSceneMode item : datas) {
                if (item.isBound && !TextUtils.isEmpty(item.name)
                        && (item.bindRuleId != 0)) {
                    resutl.add(new LnkgSceneModeNoti(item));
                }
            }
            SceneUtils.getNotiSetResult(resutl);    // 显示设置
        }
        return resutl;
    }

    /**
     * 获取支持场景模式的设备
     * @return
     */
    public static List<DevInfo> getSceneSupportDevs(){
        // Walks every user's master device. An online one is added when its linkage type is 2 or 3
        // and its sub and ext types appear in the custom execute-device manifest. RF gateways are
        // also expanded into virtual slave entries, and the gateway itself may still be added on
        // its own merits.
        List<DevInfo> devInfos = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        List<UserInfo> uis = UserManager.sharedUserManager().getAllUserInfo();
        List<LnkgCustomManifestDeviceExport> manifestDevice = LinkageManager.getInstance().getCustomExecuteDevices();    // 获取列表
        for (UserInfo userInfo : uis) {
            final DevInfo parentDevInfo = userInfo.getMasterDeviceInfo();
            if (parentDevInfo != null && parentDevInfo.is_online) {
                final WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(parentDevInfo);
                if (wuDev != null){
                    // 先检查是否是场景模式通用设备
                    if ((wuDev.getLnkgType()  == 2 || wuDev.getLnkgType()  == 3)  && // 设备类型
                            isManifestSupportDevice(parentDevInfo, manifestDevice)) {    // 是否支持列表检查
                       devInfos.add(parentDevInfo);
                    }

                    // 再检查是否是RF类型网关
                    if (wuDev instanceof RFGWDev) {
                        UserInfo[] virtualUi = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
                        if (virtualUi != null) {
                            for (UserInfo rfUserInfo : virtualUi) {
                                final DevInfo rfDevInfo = rfUserInfo.getMasterDeviceInfo();
                                // A slave qualifies when obj_status is 2, it is in the manifest
                                // and its linkage type is 2 or 3. It is then stamped with the
                                // gateway's handle and sn before being added.
                                if (rfDevInfo != null && rfDevInfo.obj_status == 2
                                        && isManifestSupportDevice(rfDevInfo, manifestDevice)) { // 在支持的列表中
                                    final WuDev rfWuDev = ShareData.getDevTypeCallback().getDevTypeClass(rfDevInfo);
                                    if (rfWuDev != null && (rfWuDev.getLnkgType() == 2
                                            || rfWuDev.getLnkgType() == 3)) {
                                        rfDevInfo.main_handle = parentDevInfo.handle;    // 赋值网关handle号
                                        rfDevInfo.main_sn = parentDevInfo.sn;
                                        devInfos.add(rfDevInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Elapsed milliseconds for the scan, used only for the debug log.
        startTime = System.currentTimeMillis() - startTime;
        Log.Activity.d("--sy get devs cost:" + startTime);
        return devInfos;
    }

    /**
     * Any non-ArrayList value, including null, gives defVal; the cast to an Integer list is
     * unchecked.
     */
    private static ArrayList<Integer> getSetArrayValue(Object val, ArrayList<Integer> defVal) {
        if (val instanceof ArrayList) {
            return (ArrayList<Integer>) val;
        }
        return defVal;
    }

    /**
     * Null or any non-Integer value gives defVal.
     */
    private static Integer getSetIntValue(Object val, int defVal) {
        if (val instanceof Integer) {
            return (Integer) val;
        }
        return defVal;
    }

    /**
     * 获取展示数据列表
     * @return
     */
    public static List<LnkgSceneMode> getShownData(){
        // Keeps the first MIN_SHOWN_SIZE slots whether bound or not, then adds only the bound
        // slots from the sorted remainder. An empty raw list (fewer than 24 shortcuts) is returned
        // unchanged.
        List<LnkgSceneMode> sources = getRawSceneData();    // 找到原始数据
        if (!sources.isEmpty()) {
            List<LnkgSceneMode> result = new ArrayList<>();
            result.addAll(sources.subList(0, MIN_SHOWN_SIZE));    // 添加户MIN_SHOWN条数据
            for (int i = MIN_SHOWN_SIZE; i < sources.size(); i++) {
                LnkgSceneMode item = sources.get(i);
                if (item.isBound) {
                    result.add(item);
                }
            }
            sources = result;    // 使用次数据
        }
        return sources;
    }

    /**
     * 获取到排序规则
     *
     * @param datas
     * @return
     */
    public static boolean getSortResult(List<LnkgSceneModeExport> datas) {
        // Reorders datas in place using the per-community order saved by saveSortResult. Bound
        // items whose rule id has a cached index below the list size are sorted by that index, and
        // all other items follow in their original order. Returns false for empty input or when no
        // cache exists; true means a cache string was present.
        if (LnkgCustomUtils.isEmpty(datas)) {
            return false;
        }
        LinkageManager linkageManager = LinkageManager.getInstance();
        final int currentCommunityId = linkageManager.getCurrentCommunityId();
        Config config = Config.getInstance();
        String cache = config.getSceneModeSortResult(currentCommunityId);
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONArray array = new JSONArray(cache);
                Map<Integer, Integer> indexMap = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    int bindRuleId = object.getInt("bindRuleId");
                    int index = object.getInt("index");
                    indexMap.put(bindRuleId, index);
                }
                List<LnkgSceneModeExport> sorted = new ArrayList<>();
                List<LnkgSceneModeExport> unsorted = new ArrayList<>();
                unsorted.addAll(datas);
                for (LnkgSceneModeExport item : datas) {
                    if (item.mInner != null && item.mInner.isBound) {
                        Integer sortIndex = indexMap.get(item.mInner.bindRuleId);
                        // Cached indices at or beyond the list size are ignored. For example, a
                        // cached index of 7 with 5 items leaves that item in the unsorted tail.
                        if ((sortIndex != null) && sortIndex < datas.size()) {
                            item.sortedIndex = sortIndex;
                            sorted.add(item);
                        }
                    }
                }
                unsorted.removeAll(sorted);
                Collections.sort(sorted, new Comparator<LnkgSceneModeExport>() {
                    @Override
                    public int compare(LnkgSceneModeExport lhs, LnkgSceneModeExport rhs) {
                        return lhs.sortedIndex - rhs.sortedIndex;
                    }
                });
                // Result is the cached-order items first, then the rest in their incoming order.
                sorted.addAll(unsorted);

                // 去除排在MIN_SHOWN_SIZE之后的、原本属于前五个的未绑定空位
                List<LnkgSceneModeExport> clear = new ArrayList<>();
                for(int i=0;i<sorted.size();i++){
                    LnkgSceneModeExport export = sorted.get(i);
                    // The test is strictly greater than MIN_SHOWN_SIZE, so an item that lands
                    // exactly at position 5 is kept.
                    if (i>MIN_SHOWN_SIZE && export.mInner != null && !export.mInner.isBound && export.mInner.rawIndex < MIN_SHOWN_SIZE){
                        clear.add(export);
                    }
                }
                if (!clear.isEmpty()){
                    sorted.removeAll(clear);
                }

                // The caller's own list is refilled, so the caller sees the new order without
                // using a return value.
                datas.clear();
                datas.addAll(sorted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 获取已绑定的场景数据, 转为有序列
     * @return
     */
    public static List<LnkgSceneMode> getSortedBoundScene() {
        // Wraps each bound item, applies the cached order, then refills the same list with only
        // the bound items. Unbound slots are therefore dropped from the result.
        List<LnkgSceneMode> result = getRawSceneData();
        if (!result.isEmpty()) {    // 不为空
            List<LnkgSceneModeExport> boundList = new ArrayList<>();
            for (LnkgSceneMode item : result) {
                if (item.isBound) {
                    boundList.add(new LnkgSceneModeExport(item, false));
                }
            }
            SceneUtils.getSortResult(boundList);
            result.clear();
            for (LnkgSceneModeExport item : boundList) {
                if (item.mInner != null && item.mInner.isBound) {
                    result.add(item.mInner);
                }
            }
        }
        return result;
    }

    /**
     * Uses the first checked "onoff" item: its text comes from getConfigItemDesc, and the device
     * counts as on unless that text equals the all-off string. With no such item the result is
     * empty text and off.
     */
    public static SceneModeDevItem getSwitchPannelConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev, List<Long> sn){
        SceneModeDevItem devItem;
        StringBuffer desc = new StringBuffer("");
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null
                    && "onoff".equals(ruleConfig.config_name.config_name)) {
                StringBuilder result = getConfigItemDesc(ruleDev, sn, ruleConfig.config_name, ruleConfig.getConfigValue());
                String allOff = CLibApplication.getAppContext().getString(R.string.rf_dhx_switch_all_off);
                desc.append(result);
                boolean isOn;
                if (!allOff.equals(result.toString())){
                    isOn = true;
                }else {
                    isOn = false;
                }
                devItem = new SceneModeDevItem(new SpannableString(desc), isOn);
                return devItem;
            }
        }
        desc = new StringBuffer("");
        devItem = new SceneModeDevItem(new SpannableString(desc), false);
        return devItem;
    }

    /**
     * An off "onoff" value returns plain power-off text at once. Otherwise power-on text is
     * gathered, and the first checked "bright_rgb" item ends the scan. Its value packs brightness
     * in the top byte and RGB in the low 24 bits: 0x32FF0000 gives 50% brightness and color
     * 0xFF0000.
     */
    private static SceneModeDevItem getWifiLightConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        SceneModeDevItem devItem;
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    if (ruleConfig.getConfigValue().equals(WIFI_LIGHT_OFF_VALUE)) {
                        devItem = new SceneModeDevItem(new SpannableString(context.getString(R.string.lede_timer_set_power_off)), false);
                        return devItem;
                    } else {
                        desc.append(context.getString(R.string.lede_timer_set_power_on));
                    }
                } else if ("bright_rgb".equals(ruleConfig.config_name.config_name)) {
                    if (desc.length() > 0) {
                        desc = desc.append("  ");
                    } else {
                        desc = desc.append("");
                    }
                    int all_color = (int) ruleConfig.getConfigValue();
                    int light = (all_color >> 24) & 0xFF;
                    if (light < 0) {
                        light = 0;
                    }
                    // Brightness above 100 is capped at 100.
                    if (light > 100) {
                        light = 100;
                    }
                    int color = all_color & 0xFFFFFF;
                    desc.append(context.getResources().getString(R.string.rf_light_string_light_value)).append(light+"%");
                    // The trailing word is the placeholder that getImageSpan replaces with the
                    // color swatch.
                    desc.append("   ").append("color");
                    devItem = new SceneModeDevItem(getImageSpan(context, String.valueOf(desc),color,27,
                        18),true);
                    return devItem;
                }
            }
        }
        // Without a checked bright_rgb item, the result is flagged off whatever text was gathered.
        devItem = new SceneModeDevItem(new SpannableString(desc),false);
        return devItem;
    }

    /**
     * 获取悟空的描述
     * @param sn
     * @return
     */
    private static SceneModeDevItem getWkConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev, List<Long> sn){
        return getWkConfigDesc(ruleDev,sn,WK_OFF_VALUE);
    }

    /**
     *
     * @param ruleDev
     * @param sn
     * @param off   i8为0, 悟空为1
     * @return
     */
    private static SceneModeDevItem getWkConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev, List<Long> sn,int off){
        // off is the raw onoff value meaning power down (1 for wukong, 0 for i8); a checked onoff
        // equal to it returns the power-down text immediately. Mode and temp items are described
        // through getConfigItemDesc and joined with two spaces. Once either appears, the generic
        // power-on text is removed so that only the settings show. Any result not returned early
        // is flagged on.
        SceneModeDevItem devItem;
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        String open = context.getString(R.string.v3_board_power_on);
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    if (ruleConfig.getConfigValue().equals(off)) {
                        devItem = new SceneModeDevItem(new SpannableString(context.getString(R.string.v3_board_power_down)), false);
                        return devItem;
                    } else {
                        desc.append(open);
                    }
                } else if ("mode".equals(ruleConfig.config_name.config_name)    // 工作模式
                        || "temp".equals(ruleConfig.config_name.config_name)) {    // 温度配置
                    if (desc.toString().contains(open)) {    // 如果有的话, 先清了
                        desc.setLength(0);    // 用于除去开的文字
                    }
                    if (desc.length() > 0) {
                        desc = desc.append("  ");
                    } else {
                        desc = desc.append("");
                    }
                    desc.append(getConfigItemDesc(ruleDev, sn, ruleConfig.config_name, ruleConfig.getConfigValue()));
                }
            }
        }
        devItem = new SceneModeDevItem(new SpannableString(desc), true);
        return devItem;
    }
    /**
     * 获取细胞的desc
     * @param ruleDev
     * @return
     */
    private static SceneModeDevItem getWunengConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev){
        return getWunengConfigDesc(ruleDev,WUNENG_OFF_VALUE);
    }

    private static SceneModeDevItem getWunengConfigDesc(LnkgCustomRuleDeviceItemExport ruleDev, int off){
        // A checked onoff equal to off gives the power-off text and flag off; any other value
        // gives power-on and on. off is 1 for wuneng and 0 for mcb_86wuneng.
        SceneModeDevItem devItem = new SceneModeDevItem();
        StringBuffer desc = new StringBuffer("");
        Context context = CLibApplication.getAppContext();
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleDev.configs) {
            if (ruleConfig.checked && ruleConfig.config_name != null) {
                if ("onoff".equals(ruleConfig.config_name.config_name)) {
                    if (ruleConfig.getConfigValue().equals(off)) {
                        devItem.onoff = false;
                        desc.append(context.getString(R.string.eplug_power_off));
                    } else {
                        devItem.onoff = true;
                        desc.append(context.getString(R.string.eplug_power_on));
                    }
                }
            }
        }
        devItem.desc = new SpannableString(desc);
        return devItem;
    }

    /**
     * 判断是否所有设备均为未绑定状态
     * @param datas
     * @return
     */
    public static boolean isAllUnbind(List<LnkgShortcutExport> datas) {
        // Null or empty input counts as all unbound.
        if (datas != null && !datas.isEmpty()) {
            int bindCount = 0;

            // 选中的个数
            for (LnkgShortcutExport item : datas) {
                if (item.isBound) {
                    bindCount++;
                }
            }
            return (bindCount == 0);
        }
        return true;
    }

    /**
     * 判断是否是当前是深色通知栏的主题
     * @param context
     * @return
     */
    public static boolean isDarkNotificationTheme(Context context) {
        // The default notification text color is compared with black; text not close to black is
        // taken to sit on a dark background. A color of 0 from getNotificationColor becomes opaque
        // black in isSimilarColor, so it reads as a light theme.
        return !isSimilarColor(Color.BLACK, SceneUtils.getNotificationColor(context));
    }

    /**
     * 判断当前设备可以支持列表中
     * @param parentDevInfo
     * @param manifestDevice
     * @return
     */
    private static boolean isManifestSupportDevice(DevInfo parentDevInfo,
            List<LnkgCustomManifestDeviceExport> manifestDevice) {
        // Null device or empty manifest gives false; otherwise any entry matching the device's
        // sub_type and ext_type gives true.
        if (parentDevInfo == null || LnkgCustomUtils.isEmpty(manifestDevice)) {
            return false;
        }
        for (LnkgCustomManifestDeviceExport inner : manifestDevice) {
            if (inner.isSameDeviceType(parentDevInfo.sub_type, parentDevInfo.ext_type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断相似的颜色
     * @param color1
     * @param color2
     * @return
     */
    private static boolean isSimilarColor(int color1, int color2) {
        // Forces both colors opaque, then measures the RGB Euclidean distance. Black against
        // 0x808080 gives sqrt(3*128*128), about 221.7, so not similar; black against 0x606060
        // gives about 166.3, so similar.
        int base = 0xff000000;
        int opaque1 = base | color1;
        int opaque2 = base | color2;
        int r1 = Color.red(opaque1);
        int g1 = Color.green(opaque1);
        int b1 = Color.blue(opaque1);

        int r2 = Color.red(opaque2);
        int g2 = Color.green(opaque2);
        int b2 = Color.blue(opaque2);

        int delta_r = r1 - r2;
        int delta_g = g1 - g2;
        int delta_b = b1 - b2;
        double delta = Math.sqrt(delta_r * delta_r + delta_g * delta_g + delta_b * delta_b);
        return delta < COLOR_THRESHOLD;
    }

    public static void removeAllNotiScene() {
        // Cancels each tracked id and clears the list; cancelAll then also removes every other
        // notification this app has posted.
        Context context = CLibApplication.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : mSceneNotifyIds) {
            notificationManager.cancel(id);
        }
        mSceneNotifyIds.clear();
        notificationManager.cancelAll();
    }

    /**
     * 移除其中一条场景模式通知栏了
     *
     * @param context
     * @param model
     */
    public static void removeNotiScene(Context context, LnkgSceneMode model) {
        // A null, unbound or nameless model returns without cancelling anything.
        if (model == null || !model.isBound || TextUtils.isEmpty(model.name)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int notificationId = getSceneMofityId(model.bindRuleId);
        if (mSceneNotifyIds.contains(notificationId)) {    // 已存在
            // Removes by Integer value; remove(int) would treat the id as a list index.
            mSceneNotifyIds.remove(Integer.valueOf(notificationId));
        }
        // Cancelled even when the id was not tracked, so a notification from an earlier process is
        // also removed.
        notificationManager.cancel(notificationId);
    }

    /**
     * 缓存noti提示结果
     * @param datas
     */
    public static void saveNotiSetResult(List<LnkgSceneModeNoti> datas){
        // Writes one {bindRuleId, onoff} object per item with data, replacing the current
        // community's cached switches. Nothing is written when the input is empty or no item has
        // data, so the older cache remains.
        if (LnkgCustomUtils.isEmpty(datas)) {
            return;
        }
        JSONArray sets = new JSONArray();
        try {
            for (LnkgSceneModeNoti item : datas) {
                if (item.data != null) {
                    JSONObject object = new JSONObject();
                    object.put("bindRuleId", item.data.bindRuleId);
                    object.put("onoff", item.showNotification);
                    sets.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 保存
        if (sets.length() > 0) {
            LinkageManager linkageManager = LinkageManager.getInstance();
            final int currentCommunityId = linkageManager.getCurrentCommunityId();
            Config config = Config.getInstance();
            config.setSceneModeNotificationOnoff(currentCommunityId, sets.toString());
        }
    }

    /**
     * 缓存排序
     *
     * @param datas
     */
    public static void saveSortResult(List<LnkgSceneModeExport> datas) {
        // Stores each bound item's position in the whole list, with unbound items still counted.
        // Bound items at positions 0 and 3 are saved with indices 0 and 3, which getSortResult
        // later reads back. Nothing is saved when no item is bound.
        if (LnkgCustomUtils.isEmpty(datas)) {
            return;
        }
        JSONArray sorts = new JSONArray();
        try {
            for (int i = 0; i < datas.size(); i++) {    // 排序
                LnkgSceneModeExport item = datas.get(i);
                if (item.mInner != null && item.mInner.isBound) {
                    JSONObject object = new JSONObject();
                    object.put("bindRuleId", item.mInner.bindRuleId);
                    object.put("index", i);
                    sorts.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 保存
        if (sorts.length() > 0) {    // 有排序
            LinkageManager linkageManager = LinkageManager.getInstance();
            final int currentCommunityId = linkageManager.getCurrentCommunityId();
            Config config = Config.getInstance();
            final String json = sorts.toString();
            Log.Activity.d("--debug sortJson:" + json);
            config.setSceneModeSortResult(currentCommunityId, json);
        }
    }

    /**
     * 场景到达最大
     * @param datas
     * @return
     */
    public static boolean sceneDataReachMax(List<LnkgSceneMode> datas){
        // True only when the list has exactly 24 entries and the last is bound. A list from
        // getShownData reaches 24 only when all of slots 5 to 23 are bound.
        return !LnkgCustomUtils.isEmpty(datas) && (datas.size() == SCENE_MAX_NUM) &&
                datas.get(SCENE_MAX_NUM-1).isBound;
    }

    /**
     * 判断场景模式是否达到最大
     *
     * @param datas
     * @return
     */
    public static boolean sceneReachMax(List<LnkgSceneModeExport> datas) {
        // Same test for export lists, except that 24 or more entries are accepted and the item at
        // index 23 is checked.
        boolean reach = false;
        if (!LnkgCustomUtils.isEmpty(datas)
                && datas.size() >= SCENE_MAX_NUM) {
            LnkgSceneModeExport item = datas.get(SCENE_MAX_NUM-1);
            if (item.mInner != null && item.mInner.isBound) {
                reach = true;
            }
        }
        return reach;
    }

    /**
     * 设置提示标识
     * 如果本地传入场景对象显示,则从缓存数据中查找标识设置
     * @param model
     * @param show
     */
    public static void setShowSceneNotiFlag(LnkgSceneMode model, boolean show) {
        // Rebuilds the entries from current data and cache, changes the first entry with this rule
        // id, and saves the whole list. If nothing matches, the cache is rewritten with the same
        // values. model is dereferenced for each entry that has data.
        List<LnkgSceneModeNoti> datas = getSceneNotiData();
        for (LnkgSceneModeNoti item : datas) {
            if (item.data != null && (item.data.bindRuleId == model.bindRuleId)) {
                item.setShowNotification(show);
                break;
            }
        }
        saveNotiSetResult(datas);
    }

    /**
     * 展示其中一条场景模式通知栏
     *
     * @param context
     * @param model
     */
    public static void showNotiScene(Context context, LnkgSceneMode model) {
        // Null, unbound or nameless models are not shown, which matches removeNotiScene's guard.
        if (model == null || !model.isBound || TextUtils.isEmpty(model.name)) {
            return;
        }

        // 展示数据
        final int notificationId = getSceneMofityId(model.bindRuleId);
        Intent intent = new Intent(ACTION_EXEC_NOTI_SCENE);    // bundle数据
        intent.putExtra(KEY_BIND_RULE_ID, model.bindRuleId);
        intent.putExtra(KEY_CUR_HOME_ID, LinkageManager.getInstance().getCurrentCommunityId());
        intent.putExtra(KEY_CUR_USER_ID, LinkageManager.getInstance().getUserId());
        // Using the per-scene request code with FLAG_UPDATE_CURRENT gives each scene its own
        // PendingIntent and refreshes its extras when it is reposted.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews;
        // A dark notification background gets the white layout, and a light one gets the dark
        // layout.
        if (SceneUtils.isDarkNotificationTheme(context)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_scene_notification_item_white);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_scene_notification_item_dark);
        }

        remoteViews.setOnClickPendingIntent(R.id.btn_noti_scene_exec, pendingIntent);
        remoteViews.setTextViewText(R.id.tv_noti_scene_name, model.name);
        remoteViews.setTextViewText(R.id.btn_noti_scene_exec, context.getString(R.string.scene_mode_noti_exec));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(remoteViews);

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.lnkg_scene_notification_small);
        builder.setOngoing(true);    // 不允许被move
        Notification notification = builder.build();
        // FLAG_NO_CLEAR together with the ongoing flag keeps the notification from being swept
        // away by clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is tracked once even on a repost, since notify with the same id replaces the
        // earlier notification.
        if (!mSceneNotifyIds.contains(notificationId)) {    // 不存在
            mSceneNotifyIds.add(notificationId);
        }
        notificationManager.notify(notificationId, notification);
    }
}
