/*
 * Builds the items shown in the scene grid and manages scene shortcuts in the notification bar,
 * keeping per-home settings in a local preference file. getSceneData reads scenes from the
 * community interface through getSceneRawData, which trims them to the app maximum. It turns them
 * into holder items with createSceneData, reorders them by the order saved by saveSortResult,
 * appends an add item and then rearranges slots for horizontal or paged display. Notification
 * choices are saved by saveSceneNotiSetResult and read back by getSceneNotiSetData.
 * checkSceneNotifyData, showSceneNoti and the remove methods post or cancel one ongoing
 * notification per rule id, tracking posted ids in mSceneNotifyIds.
 */
package com.galmevo.lnkg.ui.scene.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.data.SceneManageData;
import com.galmevo.lnkg.ui.scene.data.SceneNotiBarSetData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 场景的数据工具类
 */
public class SceneDataManager {
    /**
     * Broadcast action carried by the notification button; showSceneNoti limits it to this app's
     * package.
     */
    public static final String ACTION_EXEC_NOTI_SCENE = "gwcd.com.ACTION_EXEC_NOTI_SCENE";
    public static final String KEY_BIND_RULE_ID = "scene_noti_rule_id";
    public static final String KEY_CUR_HOME_ID = "scene_home_id";
    public static final String KEY_CUR_USER_ID = "scene_user_id";
    /**
     * Items per page in manage mode, and the number of default items built when there are no
     * scenes.
     */
    private static final int SCENE_PAGE_SIZE = 6;
    /**
     * The first this many raw scene slots are always shown, bound or not; later slots are shown
     * only when bound.
     */
    private static final int SCENE_MIN_SHOW_SIZE = 5;
    /**
     * Notification ids are this base plus the rule id, so rule 5 gets id 0xff0005.
     */
    private static final int SCENE_NOTIFY_ID_BASE = 0xff0000;
    private static final String FILE_NAME = "scene_local_config";
    /**
     * Preference keys below get the current home handle appended, so each home keeps its own order
     * and notification settings.
     */
    private static final String KEY_SORT_RESULT = "scene_sort_result_";
    private static final String KEY_NOTI_SET_RESULT = "scene_noti_set_";
    protected static final int SCENE_INDEX_A = 0;
    protected static final int SCENE_INDEX_B = 1;
    protected static final int SCENE_INDEX_C = 2;
    protected static final int SCENE_INDEX_D = 3;
    protected static final int SCENE_INDEX_E = 4;
    private static final float COLOR_THRESHOLD = 180;
    private static final int SCENE_MAX = 24;
    /**
     * Volatile so the double-checked locking in getManager never hands out a partly built
     * instance.
     */
    private static volatile SceneDataManager sManager;

    private ISharedPrf mSharedPrf;
    /** 用于记录正在显示的通知栏场景ID */
    private List<Integer> mSceneNotifyIds = new ArrayList<>();


    protected SceneDataManager() {
        // Every read and write in this class goes to this one preference file.
        mSharedPrf = StoreManager.getInstance().getCustomSharedPrfInterface(FILE_NAME);
    }

    public static SceneDataManager getManager() {
        if (sManager == null) {
            synchronized (SceneDataManager.class) {
                if (sManager == null) {
                    sManager = new SceneDataManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Only CmtySceneItemData items take part in local sorting and saving; callers then cast them
     * to BaseSceneHolderData.
     */
    protected boolean checkHolderDataValid(BaseHolderData holder) {
        return  holder != null
                && holder instanceof CmtySceneItemData;
    }

    /**
     * 获取默认场景的描述字母(A-E)
     *
     * @param index
     *          场景索引
     * @return
     *      描述字母, 超出范围时返回空字符串
     */
    public String getDefaultDesc(int index) {
        String desc = "";
        switch (index) {
            case SCENE_INDEX_A:
                desc = "A"; break;
            case SCENE_INDEX_B:
                desc = "B"; break;
            case SCENE_INDEX_C:
                desc = "C"; break;
            case SCENE_INDEX_D:
                desc = "D"; break;
            case SCENE_INDEX_E:
                desc = "E"; break;
        }
        return desc;
    }

    /**
     * Indexes 0 to 2 get their own preset names; index 3, 4 and any other value share the generic
     * scene name.
     */
    public String getDefaultName(int index) {
        int resId;
        switch (index) {
            case SCENE_INDEX_A:
                resId =  R.string.cmty_scene_def_return_home;
                break;
            case SCENE_INDEX_B:
                resId =  R.string.cmty_scene_def_away_from_home;
                break;
            case SCENE_INDEX_C:
                resId =  R.string.cmty_scene_def_rest;
                break;
            default:
                resId =  R.string.cmty_scene_def_name;
                break;
        }
        return ThemeManager.getString(resId);
    }
    /**
     * 根据场景规则id获取场景名字
     */
    public String getSceneNameByRuleId(LnkgCmntyInterface cmntyInterface,
                                       int sceneRuleId) {
        // A rule id of 0 is treated as no scene and never matched.
        if (cmntyInterface == null || sceneRuleId == 0) {
            return null;
        }
        // 遍历获取场景列表数据, 找到匹配的场景规则id对象
        ClibLnkgScene[] scenes = cmntyInterface.getScenes();
        if (scenes != null && scenes.length > 0){
            for (ClibLnkgScene scene : scenes){
                if (scene.isValid() && scene.getRuleId() == sceneRuleId){
                    return scene.getName();
                }
            }
        }
        return null;
    }

    /**
     * 根据场景规则id获取场景
     */
    public ClibLnkgScene getSceneByRuleId(LnkgCmntyInterface cmntyInterface,
                                          int sceneRuleId) {
        if (cmntyInterface == null || sceneRuleId == 0) {
            return null;
        }
        // 遍历获取场景列表数据, 找到匹配的场景规则id对象
        ClibLnkgScene[] scenes = cmntyInterface.getScenes();
        if (scenes != null && scenes.length > 0){
            for (ClibLnkgScene scene : scenes){
                if (scene.isValid() && scene.getRuleId() == sceneRuleId){
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Indexes the untrimmed scene array directly, with no validity check, so an unbound slot still
     * returns its name field.
     */
    public String getSceneName(LnkgCmntyInterface cmntyInterface, int index) {
        if (cmntyInterface == null) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        // 遍历获取场景列表数据, 找到匹配的场景索引下表
        ClibLnkgScene[] scenes = cmntyInterface.getScenes();
        // An index at or past the array length returns null.
        if (scenes != null && scenes.length > index) {
            return  scenes[index].mName;
        }
        return null;
    }

    /**
     * 管理模式下按页补齐占位数据, 并调整第二页起每页的显示顺序
     */
    private void convertToManageShowData(List<BaseHolderData> holderDatas) {
        final int sceneSize = holderDatas.size();
        final int pageSize = getScenePageSize();
        // Counts pages so that the add item fits; a full list of getAppMaxScene items or an exact
        // multiple of the page size needs no extra page. With 6 per page: 13 items give (13+6)/6 =
        // 3 pages, 12 items give 2.
        int pageNum = (sceneSize + pageSize) / pageSize;
        if (sceneSize == getAppMaxScene() || sceneSize % pageSize == 0) {
            pageNum = sceneSize / pageSize;
        }
        // Page 1 is left as is; only pages from the second on are padded and reordered.
        for (int i = 2; i <= pageNum; i++) {
            // 最后一页用空占位补满
            if (i == pageNum) {
                // Fills the last page up to the page size: 13 items on 3 pages need 6 - (13 - 12)
                // = 5 placeholders.
                int needCount = pageSize - (sceneSize - (pageNum - 1) * pageSize);
                for (int z = 0; z < needCount; z++) {
                    SceneManageData data = new SceneManageData();
                    data.isShowNone = true;
                    holderDatas.add(data);
                }
            }
            // Points at the second slot of page i, e.g. position 7 for page 2.
            int index = (i - 1) * pageSize + 1;
            // The three swaps turn page slots 1..4 from a,b,c,d into b,d,a,c, so the page needs at
            // least five filled slots, which the padding above guarantees.
            Collections.swap(holderDatas, index, index + 2);
            Collections.swap(holderDatas, index, index + 3);
            Collections.swap(holderDatas, index, index + 1);
        }
    }

    public void checkSceneNotifyData() {
        List<SceneNotiBarSetData> datas = getSceneNotiSetData();
        if (SysUtils.Arrays.isEmpty(datas)) {
            return;
        }
        for (SceneNotiBarSetData data : datas) {
            // The same id that showSceneNoti posts under, so the tracked-id check matches.
            int notifyId = getSceneMofityId(data.mRuleId);
            if (data.isChecked()) {
                // Scenes already posted are not posted again, which avoids rebuilding a visible
                // notification.
                if (!mSceneNotifyIds.contains(notifyId)) {
                    showSceneNoti(data);
                }
            } else {
                // Unchecked scenes are cancelled even when they were never shown; cancelling an
                // unknown id has no effect.
                removeSceneNoti(data);
            }
        }
    }

    @NonNull
    protected BaseHolderData createSceneData(@Nullable ClibLnkgScene scene,
                                             int rawIndex, boolean manageMode) {
        CmtySceneItemData holder;
        if (manageMode) {
            holder = new SceneManageData();
        } else {
            holder = new CmtySceneItemData();
        }
        // A null scene makes the add item, which keeps only its raw index so the add action knows
        // which slot to fill.
        if (scene == null) {
            holder.isAdd = true;
            holder.mRawIndex = rawIndex;
            return holder;
        }
        holder.mTitle = scene.mName;
        holder.mRawIndex = rawIndex;
        // Only bound items are written by saveSortResult and always kept by handleLocalSort.
        holder.isBound = scene.mIsValid;
        holder.mRuleId = scene.mRuleId;
        holder.isLastExec = scene.isLastExec();
        return holder;
    }

    /**
     * 获取本地存储的排序结果, 并在界面初始化时作本地排序
     */
    private void handleLocalSort(List<BaseHolderData> holderDatas) {
        // The cast requires the shared api factory to be a CmntyApiFactory; the home handle
        // selects the saved order.
        int curHomeId = ((CmntyApiFactory) UiShareData.sApiFactory)
                .getCurCmntyHandle();
        // 获取本地排序结果数据
        String sortResultString = mSharedPrf.take(KEY_SORT_RESULT + curHomeId, "");
        // Without a saved order or any items, the list keeps the order built by getSceneData.
        if (TextUtils.isEmpty(sortResultString) || SysUtils.Arrays.isEmpty(holderDatas)) {
            return;
        }

        try {
            // The saved JSON maps each rule id, as a string, to the position the item had when
            // saveSortResult ran.
            JSONObject jsonObject = JSONObject.parseObject(sortResultString);

            // 在holderDatas删除符合条件，移动到新的列表中SceneTmpData
            List<BaseHolderData> holderDatasRemove = new ArrayList<>();
            List<BaseHolderData> holderDatasLeft = new ArrayList<>(holderDatas); // 没有保存排序结果的数据
            List<SceneTmpData> sceneTmpDatas = new ArrayList<>();
            BaseSceneHolderData holderData;

            for (int i = 0; i < holderDatas.size(); i++) {
                if (!checkHolderDataValid(holderDatas.get(i))) {
                    continue;
                }
                holderData = (BaseSceneHolderData) holderDatas.get(i);
                // Items whose rule id has no saved position stay in holderDatasLeft.
                Integer sort = jsonObject.getInteger("" + holderData.mRuleId);
                if (sort != null) {
                    sceneTmpDatas.add(new SceneTmpData<>(holderData, sort));
                    holderDatasRemove.add(holderData);
                }
            }
            holderDatasLeft.removeAll(holderDatasRemove);
            // Ascending by saved position; only the relative order matters. Saved {"7":0,"3":2}
            // puts rule 7 before rule 3.
            Collections.sort(sceneTmpDatas, new Comparator<SceneTmpData>() {
                @Override
                public int compare(SceneTmpData t0, SceneTmpData t1) {
                    return t0.sortValue - t1.sortValue;
                }
            });
            // The list is rebuilt from scratch, so items failing checkHolderDataValid are dropped
            // here.
            holderDatas.clear();
            for (SceneTmpData tmp : sceneTmpDatas) {
                holderDatas.add(tmp.holderData);
            }

            int padNum = getSceneMinSHowSize();
            for (int i = 0; i < holderDatasLeft.size(); i++) {
                if (!checkHolderDataValid(holderDatasLeft.get(i))) {
                    continue;
                }
                holderData = (BaseSceneHolderData) holderDatasLeft.get(i);
                // An unsaved item is appended if the list still has at most padNum items, or it is
                // bound, or it came from a slot past the first padNum; so unbound early slots are
                // dropped once the list already has more than padNum items.
                if (holderDatas.size() <= padNum || holderData.isBound
                        || holderData.mRawIndex >= padNum) {
                    holderDatas.add(holderData); // 添加到最后
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地数据中的场景
     */
    public List<ClibLnkgScene> getSceneRawData() {
        List<ClibLnkgScene> scenes = new ArrayList<ClibLnkgScene>();
        // 获取小区接口及场景接口
        LnkgCmntyInterface cmntyIf = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyIf == null) {
            return scenes;
        }
        ClibLnkgScene[] tmpScenes = cmntyIf.getScenes();
        // Returns the empty list when the interface has no scenes, which makes getSceneData fall
        // back to default items.
        if (SysUtils.Arrays.isEmpty(tmpScenes)) {
            return scenes;
        }

        // 根据APP支持的场景最大数裁剪数据
        int appMaxScene = getAppMaxScene();
        List<ClibLnkgScene> sceneList;
        // 如果模组的场景数大于APP支持的最大场景数, 裁剪多余的场景
        if (tmpScenes.length > appMaxScene) {
            ClibLnkgScene[] tmpScenes2 = new ClibLnkgScene[appMaxScene];
            System.arraycopy(tmpScenes, 0, tmpScenes2, 0, appMaxScene);
            sceneList = Arrays.asList(tmpScenes2);
        } else {
            sceneList = Arrays.asList(tmpScenes);
        }
        // Arrays.asList返回的列表长度固定, 复制到新的列表中返回
        scenes.addAll(sceneList);

        return scenes;
    }

    /**
     * 获取通知栏场景的设置数据
     */
    public List<SceneNotiBarSetData> getSceneNotiSetData() {
        List<ClibLnkgScene> rawData = getSceneRawData();
        List<SceneNotiBarSetData> results = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(rawData)) {
            return results;
        }

        int curHomeId = ((CmntyApiFactory) UiShareData.sApiFactory)
                .getCurCmntyHandle();
        // 获取本地保存的通知栏设置数据
        String sortResultString = mSharedPrf.take(KEY_NOTI_SET_RESULT + curHomeId, "");
        JSONObject jsonObject = null;
        try {
            // An empty or bad string leaves jsonObject null, which is replaced by an empty object
            // below.
            jsonObject = JSONObject.parseObject(sortResultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject(); // 如果没有保存过配置，则默认为空
        }

        // 遍历获取场景列表数据, 得到返回值
        for (int i = 0; i < rawData.size(); i++) {
            ClibLnkgScene scene = rawData.get(i);
            // Unbound or unnamed scenes are not offered for the notification bar.
            if (!scene.mIsValid || TextUtils.isEmpty(scene.mName)) {
                continue;
            }
            SceneNotiBarSetData data = new SceneNotiBarSetData();
            data.mIndex = i;
            data.mName = scene.mName;
            data.mRuleId = scene.mRuleId;
            // fastjson's getBooleanValue gives false for a missing key, so scenes never saved
            // start unchecked.
            Boolean show = jsonObject.getBooleanValue("" + scene.mRuleId);
            data.setChecked(show ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
            results.add(data);
        }
        return results;
    }

    /**
     * 只获取返回最多24场景的结果集(某些模组可能会修改最大场景数量)
     */
    public List<BaseHolderData> getSceneData() {
        // Normal, non-manage display.
        return getSceneData(false);
    }
    /**
     * 只获取返回最多24场景的结果集(某些模组可能会修改最大场景数量)
     * @param isManageMode false 普通模式，true 管理模式
     */
    public List<BaseHolderData> getSceneData(boolean isManageMode) {
        // 返回值赋初值
        List<BaseHolderData> sceneList = new ArrayList<>();
        // 获取原始场景数据
        List<ClibLnkgScene> rawData = getSceneRawData();
        if (SysUtils.Arrays.isEmpty(rawData)) {
            // With no scenes, a page of default items is returned and none of the sorting below
            // runs.
            return getDefScenePadData(isManageMode);
        }

        // The first getSceneMinSHowSize raw slots become items even when unbound; this reads those
        // slots directly from rawData.
        for (int i = 0; i < getSceneMinSHowSize(); i++) {
            BaseHolderData data = createSceneData(rawData.get(i), i, isManageMode);
            sceneList.add(data);
        }

        // 按绑定时间顺序放后面
        List<BaseHolderData> sortDatas = getSortByTimeData(isManageMode, rawData);
        if (!sortDatas.isEmpty()) {
            sceneList.addAll(sortDatas);
        }

        // 根据本地存储的排序结果排序
        handleLocalSort(sceneList);

        // The add item is offered only while fewer than getAppMaxScene items are shown.
        if (sceneList.size() < getAppMaxScene()) {
            sceneList.add(createSceneData(null, getAddRawIndex(rawData), isManageMode));
        }
        // 调整显示顺序
        if (isManageMode) {
            convertToManageShowData(sceneList);
        } else {
            // Needs at least five items, since the swaps reach index 4.
            setFirstPageDataToHorizontal(sceneList);
        }
        return sceneList;
    }

    /**
     * The add item targets the first unbound raw slot, or slot 0 when every slot is bound.
     */
    private int getAddRawIndex(List<ClibLnkgScene> rawData) {
        for (int i = 0; i < rawData.size(); i++) {
            if (!rawData.get(i).mIsValid) {
                return i;
            }
        }
        return 0;
    }

    protected List<BaseHolderData> getDefScenePadData(boolean isManageMode) {
        List<BaseHolderData> sceneList = new ArrayList<>();
        // One page of items; the last one is the add item.
        int size = getScenePageSize();
        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        for (int i = 0; i < size; i++) {
            CmtySceneItemData holder;
            if (isManageMode) {
                holder = new SceneManageData();
            } else {
                holder = new CmtySceneItemData();
            }
            // Items are marked as padding when the interface is missing or offline.
            holder.isPadItem = cmntyInterface == null || !cmntyInterface.isOnline();
            holder.isAdd = i == (size - 1);
            // 在线时的增加按钮，rawIndex设置成0
            holder.mRawIndex = holder.isPadItem || !holder.isAdd ? i : SCENE_INDEX_A;
            sceneList.add(holder);
        }
        return sceneList;
    }

    /**
     * 按绑定时间顺序排序
     */
    private List<BaseHolderData> getSortByTimeData(boolean isManageMode, List<ClibLnkgScene> rawData) {
        List<BaseHolderData> results = new ArrayList<>();
        // 按绑定时间顺序放后面
        int padNum = getSceneMinSHowSize();
        // Only slots after the first padNum are handled here; smaller lists give an empty result.
        if (rawData.size() > padNum) {
            List<SceneTmpData<BaseHolderData>> sceneTmpDatas = new ArrayList<>();
            ClibLnkgScene scene;
            for (int i = padNum; i < rawData.size(); i++) {
                scene = rawData.get(i);
                if (!scene.mIsValid) {
                    continue;
                }
                BaseHolderData data = createSceneData(scene, i, isManageMode);
                // Each bound scene is paired with its timestamp so the sort below orders them by
                // it.
                sceneTmpDatas.add(new SceneTmpData<>(data, scene.mTimestamp));
            }
            Collections.sort(sceneTmpDatas, new Comparator<SceneTmpData<BaseHolderData>>() {
                @Override
                public int compare(SceneTmpData<BaseHolderData> t0, SceneTmpData<BaseHolderData> t1) {
                    // Ascending, so the earliest bound scene comes first.
                    return t0.sortValue - t1.sortValue;
                }
            });
            for (SceneTmpData<BaseHolderData> tmp : sceneTmpDatas) {
                results.add(tmp.holderData);
            }
        }
        return results;
    }

    /**
     * 调整首页数据的顺序, 使其按横向排列显示
     */
    private void setFirstPageDataToHorizontal(List<BaseHolderData> holderDatas) {
        // The three swaps turn slots 0..4 from a,b,c,d,e into a,d,b,e,c, so items read across the
        // page instead of down.
        Collections.swap(holderDatas, SCENE_INDEX_C, SCENE_INDEX_E);
        Collections.swap(holderDatas, SCENE_INDEX_B, SCENE_INDEX_C);
        Collections.swap(holderDatas, SCENE_INDEX_B, SCENE_INDEX_D);
    }

    protected int getSceneMinSHowSize() {
        return SCENE_MIN_SHOW_SIZE;
    }
    protected int getAppMaxScene() {
        return SCENE_MAX;
    }
    protected int getScenePageSize() {
        return SCENE_PAGE_SIZE;
    }

    /**
     * Cancels by rule id alone, without the name check of the overload below.
     */
    public void removeSceneNoti(int ruleId) {
        Context context = ShareData.sAppContext;
        NotificationManagerCompat notiManagerCompat = NotificationManagerCompat.from(context);
        int id = getSceneMofityId(ruleId);
        if (mSceneNotifyIds.contains(id)) {
            // Boxing the id removes it by value; the int overload of List.remove would remove by
            // position.
            mSceneNotifyIds.remove(Integer.valueOf(id));
        }
        notiManagerCompat.cancel(id);
    }

    public void removeSceneNoti(SceneNotiBarSetData data) {
        // Data without a name is ignored, matching getSceneNotiSetData, which never builds such
        // entries.
        if (null == data || TextUtils.isEmpty(data.mName)) {
            return;
        }
        Context context = ShareData.sAppContext;
        NotificationManagerCompat notiManagerCompat = NotificationManagerCompat.from(context);
        int id = getSceneMofityId(data.mRuleId);
        if (mSceneNotifyIds.contains(id)) {
            mSceneNotifyIds.remove(Integer.valueOf(id));
        }
        notiManagerCompat.cancel(id);
    }

    public void removeAllNotiScene() {
        Context context = ShareData.sAppContext;
        NotificationManagerCompat notiManagerCompat = NotificationManagerCompat.from(context);

        for (Integer sceneId : mSceneNotifyIds) {
            notiManagerCompat.cancel(sceneId);
        }
        mSceneNotifyIds.clear();
        // cancelAll also cancels this app's other notifications, not only the tracked scene ones.
        notiManagerCompat.cancelAll();
    }

    private int getSceneMofityId(int ruleId) {
        return SCENE_NOTIFY_ID_BASE + ruleId;
    }

    public void showSceneNoti(SceneNotiBarSetData data) {
            final Context context = ShareData.sAppContext;
            // The id doubles as the PendingIntent request code, so each scene gets its own
            // PendingIntent.
            int id = getSceneMofityId(data.mRuleId);
            // 点击按键时发送广播，在通知条上执行场景
            Intent onlightIntent = new Intent(ACTION_EXEC_NOTI_SCENE);
            // Manifest receivers get only broadcasts aimed at this package.
            onlightIntent.setPackage(context.getPackageName());
            onlightIntent.putExtra(KEY_BIND_RULE_ID, data.mRuleId);
            // Home and user ids are added only when the factory is a CmntyApiFactory, so a
            // receiver may find them absent.
            if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
                onlightIntent.putExtra(KEY_CUR_HOME_ID, ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface().getId());
                onlightIntent.putExtra(KEY_CUR_USER_ID, ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().getUserId());
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the newest home and user ids are sent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, id, onlightIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews contentView;
            // On a dark notification background the white layout is used, otherwise the dark one.
            if (isDarkNotificationTheme(context)) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.lnkg_item_scene_noti_white);
            } else {
                contentView = new RemoteViews(context.getPackageName(), R.layout.lnkg_item_scene_noti_dark);
            }
            contentView.setOnClickPendingIntent(R.id.cmty_btn_scene_noti_exec, pendingIntent);
            contentView.setTextViewText(R.id.cmty_tv_scene_noti_name, data.mName);
            // Posts to a fixed channel id; this code does not create that channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "gwcd.channel_id.scene");
            builder.setContent(contentView);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.cmty_ic_scene_notification);
            builder.setOngoing(true);

            Notification notification = builder.build();
            //A notification that is ongoing is one that the user has been notified of as part of an ongoing process
            // such as a file download, music playback
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // Together with ongoing, this keeps the notification from being swiped or cleared by
            // the user; only the remove methods cancel it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // The id is tracked before posting so checkSceneNotifyData won't post it again.
            if (!mSceneNotifyIds.contains(id)) {
                mSceneNotifyIds.add(id);
            }
            NotificationManagerCompat.from(context).notify(id, notification);
    }

    /**
     * 保存通知栏场景的设置结果
     */
    public void saveSceneNotiSetResult(List<SceneNotiBarSetData> data) {
        // Overwrites the whole map for the current home, so scenes missing from the list lose
        // their saved choice.
        int curHomeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
        JSONObject obj = new JSONObject();
        for (SceneNotiBarSetData it : data) {
            obj.put("" + it.mRuleId, it.isChecked());
        }
        mSharedPrf.save(KEY_NOTI_SET_RESULT + curHomeId, obj.toString());
    }

    /**
     * 保存本地排序，主要是保存已绑定的场景排序，未绑定的场景不需要排序，也不目前支持
     */
    public void saveSortResult(List<BaseHolderData> holderDatas) {
        // An empty list saves nothing and keeps the previous order.
        if (SysUtils.Arrays.isEmpty(holderDatas)) {
            return;
        }
        JSONObject obj = new JSONObject();
        BaseHolderData data;
        BaseSceneHolderData holderData;
        for (int i = 0; i < holderDatas.size(); i++) {
            data = holderDatas.get(i);
            if (checkHolderDataValid(data) &&
                    ((BaseSceneHolderData) data).isBound) {
                holderData = (BaseSceneHolderData) data;
                // Stores each bound item's position in the given list, which handleLocalSort later
                // uses only as a sort key.
                obj.put("" + holderData.mRuleId, i);
            }
        }
        // 存在已绑定的场景
        if (!obj.isEmpty()) {
            int curHomeId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
            String sortJson = obj.toString();
            Log.Activity.d("--debug sortJson:" + sortJson);
            mSharedPrf.save(KEY_SORT_RESULT + curHomeId, sortJson);
        }
    }

    /**
         * 获取通知标题的文字颜色，以此来判断通知背景为深色或浅色
         */
        private static int getNotificationColor(Context context) {
            try {
                // Builds a default notification only to inflate its standard layout and read the
                // system text color.
                Notification notification = new NotificationCompat.Builder(context, context.getPackageName()).build();
                if (notification.contentView == null) {
                    // No standard layout gives 0, which isSimilarColor treats as black, so the
                    // theme counts as light.
                    return 0;
                }
                int layoutId = notification.contentView.getLayoutId();
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context)
                        .inflate(layoutId, null, false);
                TextView title = (TextView) viewGroup.findViewById(android.R.id.title);
                if (title != null) {
                    // The standard title view's color is preferred over searching the layout.
                    return title.getCurrentTextColor();
                }
                return findColor(viewGroup);
            } catch (Exception e) {
                Log.Tools.e("find notification color exception : %s.", e.getMessage());
                // Any failure also returns 0, giving the same light-theme result.
                return 0;
            }
        }

    /**
     * 遍历通知布局, 查找其中文字的颜色
     */
    private static int findColor(ViewGroup viewGroup) {
        LinkedList<ViewGroup> viewLinkedList = new LinkedList<>();
        viewLinkedList.add(viewGroup);
        int currentColor = 0;
        // Walks the layout breadth first, taking the first queued group each round and removing it
        // after its children are queued.
        while (viewLinkedList.size() > 0) {
            ViewGroup _viewGroup = viewLinkedList.getFirst();
            for (int i = 0; i < _viewGroup.getChildCount(); i++) {
                if (_viewGroup.getChildAt(i) instanceof ViewGroup) {
                    viewLinkedList.add((ViewGroup) _viewGroup.getChildAt(i));
                } else if (_viewGroup.getChildAt(i) instanceof TextView) {
                    // The color value -1 is skipped; the last other TextView color found wins.
                    if (((TextView) _viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        currentColor = ((TextView) _viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            viewLinkedList.remove(_viewGroup);
        }
        return currentColor;
    }



    /**
     * 判断是否为相近的颜色
     */
    private static boolean isSimilarColor(int color1, int color2) {
        int alpha = 255;
        // Alpha is forced to 255 so only the RGB parts are compared.
        int color1A = color1 | (alpha << 24);
        int color2A = color2 | (alpha << 24);
        int db = Color.blue(color1A) - Color.blue(color2A);
        int dr = Color.red(color1A) - Color.red(color2A);
        int dg = Color.green(color1A) - Color.green(color2A);
        // Euclidean RGB distance; white title text against black gives about 441.7, well above the
        // threshold.
        double distance = Math.sqrt(dr * dr + dg * dg + db * db);
        return COLOR_THRESHOLD > distance;
    }


    /**
     * 判断是否是深色主题
     */
    private static boolean isDarkNotificationTheme(Context context) {
        // A title color far from black means light text, so the background is taken to be dark.
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }
}
