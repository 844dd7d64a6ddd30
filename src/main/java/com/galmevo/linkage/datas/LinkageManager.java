/*
 * Keeps the app's copy of the linkage state that the native CLib layer owns. That state is the
 * current CLibLinkageInfo, the active community id and handle, the login status flags, rule-log
 * histories per community, and drafts of custom rules being edited. clibEventCallback takes native
 * events and passes them to private do* handlers, which mostly reload data from JniDataPool and
 * merge it with the previous copy. Public methods either read the cached state or forward commands
 * to CLib, usually looking up a community first and returning 2 when none matches. Custom rules
 * are edited through draft maps keyed by millisecond timestamps: create or edit a draft, change it
 * by uid, then finish it.
 */
package com.galmevo.linkage.datas;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageCommunityMember;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LanUserInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.LnkgRuleLog;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WidgetConfig;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.dict.DictUpdateHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.JniDataPool;
import com.galmevo.common.transfer.SlaveTrsHelper;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeNoti;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomEnablePeriodExport;
import com.galmevo.linkagecustom.datas.LnkgCustomGlobalRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomIfConditionExport;
import com.galmevo.linkagecustom.datas.LnkgCustomInValidParamException;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomMutexItem;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联动数据管理类
 */
public class LinkageManager {

    /**
     * Built on the first getInstance call and returned by every later call.
     */
    private static LinkageManager _instance = null;
    /**
     * Five seconds, in milliseconds.
     */
    private static final long DEF_VERSION_OLD_DELAY = 5 * 1000;

    /**
     * 当前联动信息
     */
    private CLibLinkageInfo cLibLinkageInfo;

    /**
     * Set to true by doUserKicked and cleared by doUserLoginSuccess; isUserKicked reads it.
     */
    private boolean isUserKicked = false;
    /**
     * 当前家庭ID
     */
    private int activeCommunityId = 0;
    /**
     * 当前家庭HANDLE
     */
    private int activeCommunityHandle = 0;

    /**
     * 用户ID
     */
    private int userId = 0;
    /**
     * Handles of gateway devices on which ClLanuserSetUerInfo returned 0. doSetLanUserInfo skips
     * these handles, so each gateway is registered once. Nothing in this class removes entries.
     */
    private HashSet<Integer> lanUserSet = new HashSet<Integer>();
    /**
     * Becomes true only when a server-failure event carries LA_APP_VER_IS_TOO_SMALL, and nothing
     * in this class sets it back to false.
     */
    private boolean appVersionLow = false;
    /**
     * Set by the login-failed and password-error handlers. Cleared on login success, or when
     * doUserChanged finds that the server default user is signed in.
     */
    private boolean userLoginFailed = false;
    /**
     * Set only by doUserPwdError; cleared in the same places as userLoginFailed.
     */
    private boolean userPwdErr = false;

    /**
     * Read once from Config in the constructor. When false, getCustomManifest returns null, the
     * custom device lists return null, and isCustomManifestReady reports true, so callers never
     * wait for a custom manifest.
     */
    private boolean support_custom_linkage = false; // 是否支持自定义联动

    /**
     * The four built-in labels. The same list object is returned by getDefLabels, which refills
     * the names and device members on every call.
     */
    private ArrayList<LnkgLabelExport> defLabels = new ArrayList<LnkgLabelExport>();
    /**
     * Rule-log histories keyed by community id (home_id). setCurrentCommunity creates them for
     * online communities, and putRuleLogHelper can also insert them.
     */
    private HashMap<Integer, CommLocHisHelper<LnkgRuleLogItem>> ruleLogs =
            new HashMap<Integer, CommLocHisHelper<LnkgRuleLogItem>>();
    /**
     * Draft trigger or action device items, keyed by the System.currentTimeMillis value returned
     * to the caller. Entries leave through finishCustomConfig or removeCustomConfig, or are
     * trimmed by checkCustomConfigSize.
     */
    private Map<Long, LnkgCustomRuleDeviceItemExport> mCustomRuleConfigMap =
            new HashMap<Long, LnkgCustomRuleDeviceItemExport>();
    /**
     * Draft custom rules keyed by timestamp uid; finishCustomRule takes a draft out of the map.
     */
    private Map<Long, LnkgCustomRuleExport> mCustomRuleMap = new HashMap<Long, LnkgCustomRuleExport>();
    /**
     * Draft enable periods keyed by timestamp uid; finishCustomEnablePeriodV2 consumes them.
     */
    private Map<Long, LnkgCustomEnablePeriodExport> mCustomEnablePeriodMap =
            new HashMap<Long, LnkgCustomEnablePeriodExport>();
    /**
     * Community handles for which queryLnkgRule has already called ClLkCommunityRuleQuery. The set
     * is never cleared, so each handle is queried at most once per instance.
     */
    private Set<Integer> queriedRuleCommunity = new HashSet<Integer>();

    /**
     * Size limit for each draft map. The check runs before an insert, so a map can hold 101
     * entries before the next trim.
     */
    private static final int MAX_CACHE_SIZE = 100;

    /**
     * Share of MAX_CACHE_SIZE removed per trim: 100 * 0.2 = 20 oldest keys.
     */
    private static final float RATE_CLEAR_CACHE = 0.2f;

    // 本地保存的规则日志最大条数
    private static final int RULE_LOG_MAX = 200;
    // 单次查询规则日志的最大条数
    private static final int RULE_LOG_QUERY_COUNT = 50;
    /**
     * Item count for queryRuleLogDigest, which fetches only the newest entry.
     */
    private static final int RULE_LOG_QUERY_DIGEST = 1;

    /**
     * Zero handle, matching the 0 returned by lookups that find nothing.
     */
    public static final int DANGLING_COMMUNITY_HANDLE = 0;
    /**
     * Zero id, the same value activeCommunityId holds before a community is chosen.
     */
    public static final int DANGLING_COMMUNITY_ID = 0;

    /**
     * 是否正常结束
     */
    public static final int READY_OK = 0xF0000;

    /**
     * 公版联动模型是否正常
     */
    public static final int READY_MAINFEST_ERR = 0xF0;

    /**
     * 自定义联动模型是否正常
     */
    public static final int READY_MAINFEST_CUSLINK_ERR = 0xF000;

    /**
     * Flag bit set by isLinkageReady while the public manifest is null or incomplete; the other
     * READY_* values occupy separate hex digits, so flags can be ORed together.
     */
    public static final int READY_DOWNLOADING = 0xF;
    /**
     * Flag bit for an incomplete custom manifest. For example, a missing public manifest plus an
     * unsupported custom manifest gives 0xF | 0xF000 = 0xF00F.
     */
    public static final int READY_DOWNLOADING_CUSLINK = 0xF00;

    // 新增和删除事件
    public static final int WHAT_CLEAR = 0;
    public static final int WHAT_ADD = 1;
    public static final int WHAT_CUT = 2;

    public static final int RULE_ALL = 0;

    // 答应APP版本太低
    public static final int LA_APP_VER_IS_TOO_SMALL = 99;
    // 创建用户失败，用户名存在
    public static final int LA_PHONE_ACOUNT_EXIST = 1;
    // 没有可用的服务器
    public static final int LA_PHONE_ALL_SESSION_OFFLINE = 2;
    // 创建用户失败，用户名存在，并替换密码失败
    public static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
    // 登录密码错误
    public static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;


    // 登录失败，用户已经登录!!!
    public static final int LA_PHOME_LOGIN_FAILED_LOGINED = 3;
    // 用户不存在
    public static final int LA_PHONE_NOT_EXIST = 4;
    // 缺省家庭删除失败
    public static final int LA_HOME_DEL_FAILED_DEF = 9;
    // 家庭注册会话不存在，或者不可用
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 10;
    ///< 默认家庭服务器不可用
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
    public static final int LA_ERR_OTHER_HOME = 0;

    ///< 请求超时
    public static final int LA_NET_TIMEOUT = 11;

    public static final int LA_PHONE_REPLACE_FAILED = 6;

    /**
     * Share of probed LAN devices that must belong to one community before likelyCommunityId picks
     * it.
     */
    private static final double LIKELY_COMMUNITY_RATIO = 0.5;

    public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";

    /**
     * Language code values for CLib; langMap produces them and getLanguage falls back to
     * LA_LANG_EN.
     */
    static final byte LA_LANG_CN = 0x1;
    static final byte LA_LANG_EN = 0x2;
    static final byte LA_LANG_PL = 0x4;

    /**
     * Creates the default labels with ids 2, 1, 3, 4 in that order. getDefLabels assigns names
     * from R.array.lnkg_def_labels by position, so this order must match the array.
     */
    private LinkageManager() {
        // 默认标签的ID
        int[] defLabelIds = {2, 1, 3, 4};
        for (int i = 0; i < defLabelIds.length; i++) {
            defLabels.add(new LnkgLabelExport(defLabelIds[i], null));
        }
        // Reads the feature flag once; changing the Config value later has no effect on this
        // instance.
        support_custom_linkage = Config.getInstance(CLibApplication.getAppContext()).is_support_custom_linkage;
    }

    /**
     * Maps Chinese to LA_LANG_CN, Polish to LA_LANG_PL and every other language to LA_LANG_EN. The
     * initial CN value is always overwritten by the switch.
     */
    public static byte langMap(LanguageManager.LanguageId langId){
        byte retval = LA_LANG_CN;
        switch (langId){
            case LANG_ZH:
                retval = LA_LANG_CN;
                break;
            case LANG_PL:
                retval = LA_LANG_PL;
                break;
            default:
                retval = LA_LANG_EN;
                break;
        }
        return retval;
    }

    // clib定义的联动规则中域的最大个数
    public static final int DICT_MAX = 64;
    // 标签最多个数
    public static final int LABLE_MAX = 255;

    /**
     * Runs only while Config reports the linkage first run. It registers every locally stored
     * device with UserManager, using the device's local serial, as a string, as the user name and
     * the stored password.
     */
    private boolean addLocalDevOnce() {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        boolean add = false;
        if (config.isLinakgeFirstRun()) {
            // The first-run flag is cleared before the import, so the import is not attempted
            // again even if adding a user fails partway.
            config.setLinkageFirstRun();

            SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance();
            ArrayList<UserInfo> arrayList = sqLiteHelper.getLocalDevType(CLibApplication.getAppContext());
            if ((arrayList != null) && (arrayList.size() > 0)) {
                for (int i = 0; i < arrayList.size(); i++) {
                    UserManager.sharedUserManager().addUser(String.valueOf(arrayList.get(i).local_devsn),
                            arrayList.get(i).password);
                }
            }

        }

        return add;
    }

    /**
     * Removes manifest device types that match no real device. A type survives if a master device
     * or a gateway slave has the same sub type, ext type and extra type, or if it is marked
     * isAlwayShowDevice. With checkOnline set, only online devices that support linkage count, and
     * slaves must also have status 2. If UserManager reports no master devices at all, every type
     * is cleared, including always-shown ones.
     */
    private void checkAndDeleteUnExistDeviceType(List<LnkgCustomManifestDeviceExport> devices, boolean checkOnline) {
        if (!LnkgCustomUtils.isEmpty(devices)) {
            DevInfo[] devInfos = UserManager.sharedUserManager().getAllMasterDevInfo();
            List<DevInfo> realDevInfoList = Arrays.asList(devInfos);
            if (LnkgCustomUtils.isEmpty(realDevInfoList)) {   // 真实设备为空, 就把所有的设备类型都删除
                devices.clear();
            } else {
                for (DevInfo devInfo : realDevInfoList) {
                    if (checkOnline) {
                        if (!devInfo.isSupportLa() || !devInfo.isDevOnline()) {
                            continue;
                        }
                    }
                    // 标记云设备存在
                    modifyDeviceTypeFlag(devices, devInfo.sub_type, devInfo.ext_type, -1, devInfo.isUdpDev());

                    Obj[] objs = devInfo.getObjs();
                    if (objs != null && objs.length > 0) {
                        for (Obj obj : objs) {
                            if (obj instanceof Slave && obj.slaveBelongsGateway()) {
                                Slave slave = (Slave) obj;
                                if (checkOnline) {
                                    if (!slave.isSupportLa() || slave.status != 2) {
                                        continue;
                                    }
                                }
                                // 标记从设备存在
                                modifyDeviceTypeFlag(devices, slave.dev_type, slave.ext_type, slave.getRfLightLampType(), false);
                            }
                        }
                    }
                }

                // 将没有真实设备的数据删除
                for (int i = 0; i < devices.size(); i++) {
                    LnkgCustomManifestDeviceExport deviceExport = devices.get(i);
                    if (!deviceExport.isAlwayShowDevice()) {
                        if (!deviceExport.existRealDevice) {
                            // Decrementing i after the removal makes the element that shifted into
                            // slot i get checked as well.
                            devices.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys are creation timestamps, so sorting them ascending and dropping the first 20 discards
     * the oldest drafts. For example, 101 drafts shrink to 81 before the new one is inserted.
     */
    private void checkCustomConfigSize() {
        if (mCustomRuleConfigMap.size() > MAX_CACHE_SIZE) {
            Set<Long> keySet = mCustomRuleConfigMap.keySet();
            ArrayList<Long> keyList = new ArrayList<Long>(keySet.size());
            keyList.addAll(keySet);
            Collections.sort(keyList);
            // The bound is the float 100 * 0.2 = 20.0, so exactly 20 removals happen, and the size
            // check above guarantees at least 101 keys exist.
            for (int i = 0; i < MAX_CACHE_SIZE * RATE_CLEAR_CACHE; i++) {
                mCustomRuleConfigMap.remove(keyList.get(i));
            }
        }
    }

    /**
     * Same oldest-first trim as checkCustomConfigSize, applied to enable-period drafts.
     */
    private void checkCustomEnablePeriodV2Size() {
        if (mCustomEnablePeriodMap.size() > MAX_CACHE_SIZE) {
            Set<Long> keySet = mCustomEnablePeriodMap.keySet();
            ArrayList<Long> keyList = new ArrayList<Long>(keySet.size());
            keyList.addAll(keySet);
            Collections.sort(keyList);
            for (int i = 0; i < MAX_CACHE_SIZE * RATE_CLEAR_CACHE; i++) {
                mCustomEnablePeriodMap.remove(keyList.get(i));
            }
        }
    }

    /**
     * Same oldest-first trim, applied to rule drafts.
     */
    private void checkCustomRuleSize() {
        if (mCustomRuleMap.size() > MAX_CACHE_SIZE) {
            Set<Long> keySet = mCustomRuleMap.keySet();
            ArrayList<Long> keyList = new ArrayList<Long>(keySet.size());
            keyList.addAll(keySet);
            Collections.sort(keyList);
            for (int i = 0; i < MAX_CACHE_SIZE * RATE_CLEAR_CACHE; i++) {
                mCustomRuleMap.remove(keyList.get(i));
            }
        }
    }

    /**
     * Appends a timer config to a type-2 draft item. The config name is looked up in the custom
     * manifest under "link_server"/"timer", and the value and value type are stored through
     * setConfigValue. Existing configs are kept, unlike configCustomAction, which replaces them.
     * Returns false when the draft is missing, of another type, or there is no custom manifest.
     */
    private boolean configCustomTimerActionPri(long uid, int value, int valueType) {
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(uid);
        if (deviceItem != null && deviceItem.getItemType() == 2) {
            LnkgCustomManifest customManifest = getCustomManifest();
            if (customManifest != null) {
                LnkgCustomRuleConfigItemExport itemExport = new LnkgCustomRuleConfigItemExport();
                itemExport.checked = true;
                itemExport.config_name = customManifest.findDeviceConfigExport("link_server", "timer");
                itemExport.setConfigValue(valueType, value);
                if (deviceItem.configs == null) {
                    deviceItem.configs = new ArrayList<LnkgCustomRuleConfigItemExport>();
                }
                deviceItem.configs.add(itemExport);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the repeat week into slot 1 of each config on a type-2 item. Configs marked nextDay
     * get TimeUtils.getNextDayWeek(week) instead of the raw week. Items that are not type 2 or
     * have no configs are left untouched and give false.
     */
    private boolean configCustomTimerRepeatPri(LnkgCustomRuleDeviceItemExport deviceItem, int week) {
        if (deviceItem != null && deviceItem.getItemType() == 2
                && !LnkgCustomUtils.isEmpty(deviceItem.configs)) {
            for (LnkgCustomRuleConfigItemExport configItem : deviceItem.configs) {
                if (configItem.nextDay) {
                    configItem.modifyConfigValue(1, TimeUtils.getNextDayWeek(week));
                } else {
                    configItem.modifyConfigValue(1, week);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Re-sends the event to CLib after the given delay. The no-argument Handler binds to the
     * calling thread's Looper, so this must be called from a thread that has one. The method
     * itself always returns false.
     */
    private boolean delayPass(final int message, final int handle, final int errorno, long time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CLib.sendEvent(0, message, handle, errorno);
            }
        }, time);
        return false;
    }

    /**
     * Removes the community record for this handle through ClLkCommunityDel when the cached info
     * knows the handle; unknown handles are ignored.
     */
    private boolean doCommunitAddFailed(int event, int handle, int errorno) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity != null) {
            CLib.ClLkCommunityDel(cLibLinkageCommunity.handle, cLibLinkageCommunity.home_id);
        }
        return true;
    }

    /**
     * Swaps in the pool's copy of the community without merging old data, then refreshes the
     * dictionary if the active community is online.
     */
    private boolean doCommunitDictUpdate(int event, int handle, int errorno) {
        doReplaceCommunityData(handle, false);
        doUpdateDict(event);
        return true;
    }

    private boolean doCommunitUpdateLiteral(int event, int handle, int errorno) {
        doReplaceCommunityData(handle, false);
        return true;
    }

    /**
     * Replaces the cached community with the pool's copy and lets it take state over from the
     * previous copy. When the community is online, it imports local devices once and checks slave
     * transfers. It then refreshes the dictionary, notification scenes and LAN user registration.
     * Returns false only when the pool has no community for the handle.
     */
    private boolean doCommunityChanged(int event, int handle, int errorno) {
        CLibLinkageCommunity newCLibLinkageCommunity =
                JniDataPool.getInstance().getLinkageCommunity(handle);
        if (newCLibLinkageCommunity == null) {
            return false;
        }
        // The old copy must be fetched before replaceCommunityInfo; after the replacement the same
        // lookup would return the new object.
        CLibLinkageCommunity oldCLibLinkageCommunity = findCommunityByHandle(handle);
        cLibLinkageInfo.replaceCommunityInfo(newCLibLinkageCommunity);
        newCLibLinkageCommunity.updateData(oldCLibLinkageCommunity);
        if (newCLibLinkageCommunity.online) {
            addLocalDevOnce();
            SlaveTrsHelper.getInstance().checkLocalSlaveTrs();
        }

        doUpdateDict(event);

        doUpdateNotiBarScene();

        doSetLanUserInfo(event, handle, errorno);

        // UserManager is updated only for the active community, and only when its Wi-Fi device
        // handles differ from those of the previous copy.
        if ((handle == activeCommunityHandle) && (isCommunitDevChanged(newCLibLinkageCommunity, oldCLibLinkageCommunity))) {
            UserManager.sharedUserManager().setCommunityDevs(newCLibLinkageCommunity.getWifiDevHandles());
        }

        return true;
    }

    /**
     * Replaces the cached community, clears the rules on the new copy, then rebuilds them through
     * updateLnkgRules from the previous copy. The old copy is looked up before the replacement for
     * the same reason as in doCommunityChanged.
     */
    private boolean doCommunityRuleChanged(int event, int handle, int errorno) {
        CLibLinkageCommunity newCLibLinkageCommunity =
                JniDataPool.getInstance().getLinkageCommunity(handle);
        if (newCLibLinkageCommunity == null) {
            return false;
        }
        CLibLinkageCommunity oldCLibLinkageCommunity = findCommunityByHandle(handle);
        cLibLinkageInfo.replaceCommunityInfo(newCLibLinkageCommunity);
        newCLibLinkageCommunity.removeLnkgRules();
        newCLibLinkageCommunity.updateLnkgRules(oldCLibLinkageCommunity);
        return true;
    }

    /**
     * For this event, errorno carries the server's newest log index. Storing it as the last index
     * is what getUnreadRuleLogCount, isLogComplete and queryRuleLog compare against.
     */
    private boolean doCommunityRuleLogPush(int event, int handle, int errorno) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        // int errorNo ， 用来表示日志索引
        int upLogIndex = errorno;

        if (cLibLinkageCommunity != null) {
            CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(cLibLinkageCommunity.home_id);
            if (ruleLogHelper != null) {
                ruleLogHelper.setLastIndex(upLogIndex);
            } else {
                Log.CLibService.e("doCommunityRuleLogPush, cannot find loghelper, community id = " + cLibLinkageCommunity.home_id);
            }
        }

        return true;
    }

    /**
     * For this event, errorno carries the community id. Fetched entries are merged with the stored
     * history through a HashSet, so duplicates by LnkgRuleLogItem equality collapse. The result is
     * re-sorted and cut to RULE_LOG_MAX. For example, 180 stored plus 50 fetched with 10 overlaps
     * gives 220 unique entries, of which the first 200 are kept. An empty history just takes the
     * sorted batch.
     */
    private boolean doCommunityRuleLogUpdate(int event, int handle, int errorno) {
        int home_id = errorno;
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(home_id);
        if (ruleLogHelper != null) {
            LnkgRuleLog ruleLog = CLib.ClLkCommunityRuleLogGet(home_id);
            if (ruleLog != null) {
                ruleLogHelper.setLastIndex(ruleLog.latestIndex);
                if (ruleLog.plog != null && ruleLog.plog.length > 0) {
                    // Sorting uses LnkgRuleLogItem's natural order. The rest of this class reads
                    // element 0 as the newest entry with the highest index.
                    Arrays.sort(ruleLog.plog);
                    List<LnkgRuleLogItem> oldLog = ruleLogHelper.getHistories();
                    if (oldLog.size() > 0) {
                        Set<LnkgRuleLogItem> logItemSet = new HashSet<>();
                        logItemSet.addAll(oldLog);
                        logItemSet.addAll(Arrays.asList(ruleLog.plog));
                        // HashSet.toArray yields Object[], so the entries are copied into a typed
                        // array before sorting.
                        Object[] newObjs = logItemSet.toArray();
                        LnkgRuleLogItem[] newlogItems = new LnkgRuleLogItem[newObjs.length];

                        for (int i = 0; i < newlogItems.length; i++) {
                            newlogItems[i] = (LnkgRuleLogItem) newObjs[i];
                        }
                        Arrays.sort(newlogItems);
                        List<LnkgRuleLogItem> newLog = Arrays.asList(newlogItems);
                        if (newLog.size() <= RULE_LOG_MAX) {
                            ruleLogHelper.setHistory(newLog);
                        } else {
                            ruleLogHelper.setHistory(newLog.subList(0, RULE_LOG_MAX));
                        }
                    } else {
                        ruleLogHelper.addHistory(ruleLog.plog);
                    }
                }
            }
        } else {
            Log.CLibService.e("doCommunityRuleLogUpdate, cannot find loghelper, community id = " + errorno);
        }
        return true;

    }

    /**
     * Only the app-version error is recorded; other server failures leave every flag unchanged.
     */
    private boolean doLnkgServerFail(int event, int handle, int errorno) {
        if (errorno == LA_APP_VER_IS_TOO_SMALL) {
            appVersionLow = true;
        }
        return true;
    }

    private boolean doLoginFailed(int event, int handle, int errorno) {
        userLoginFailed = true;
        return true;
    }

    /**
     * Reloads the linkage info from the pool and asks CLib to fill in the manifest. updateManifest
     * runs only when that call returns 0. The previous info object is dropped without merging.
     */
    private boolean doManifestChanged(int event, int handle, int errorno) {
        cLibLinkageInfo = JniDataPool.getInstance().getLinkageInfo();
        if (cLibLinkageInfo != null) {
            int manifestRet = CLib.ClLkUpdateManifest(cLibLinkageInfo);
            if (manifestRet == 0) {
                cLibLinkageInfo.updateManifest();
            }
        }
        return true;
    }

    private boolean doNothing() {
        return true;
    }

    /**
     * Does nothing unless both the pool copy and the cached copy exist. setData decides whether
     * the new copy also takes state over from the old one.
     */
    private void doReplaceCommunityData(int handle, boolean setData) {
        CLibLinkageCommunity newCLibLinkageCommunity =
                JniDataPool.getInstance().getLinkageCommunity(handle);
        CLibLinkageCommunity oldCLibLinkageCommunity = findCommunityByHandle(handle);
        if (newCLibLinkageCommunity != null && oldCLibLinkageCommunity != null) {
            cLibLinkageInfo.replaceCommunityInfo(newCLibLinkageCommunity);
            if (setData) {
                newCLibLinkageCommunity.updateData(oldCLibLinkageCommunity);
            }
        }
    }

    /**
     * Registers this phone on the gateways of an online community. A Wi-Fi device is a candidate
     * when isMcbGw3 or isMcbGw10 is true and its handle is not already in lanUserSet. Among
     * candidates, only logged-in, online masters receive a LanUserInfo holding the linkage user id
     * and the phone description. Only handles that return 0 are remembered, so failed ones are
     * retried on the next community event.
     */
    private void doSetLanUserInfo(int event, int handle, int errorno) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity != null) {
            if (!cLibLinkageCommunity.online) {
                return;
            }

            int[] wifiDevHandles = cLibLinkageCommunity.getWifiDevHandles();
            int[] wifiDevSubTypes = cLibLinkageCommunity.getWifiDevSubTypes();
            int[] wifiDevExtTypes = cLibLinkageCommunity.getWifiDevExtType();

            if (wifiDevHandles == null || wifiDevSubTypes == null || wifiDevExtTypes == null) {
                return;
            }
            ArrayList<Integer> storeLanUserSet = new ArrayList<Integer>();
            // The three arrays are read in parallel by index, and the loop stops at the shortest
            // one.
            for (int i = 0; i < wifiDevHandles.length && i < wifiDevSubTypes.length
                    && i < wifiDevExtTypes.length; i++) {
                int subType = wifiDevSubTypes[i];
                int extType = wifiDevExtTypes[i];

                if (DevInfo.isMcbGw3(subType, extType) || DevInfo.isMcbGw10(subType, extType)) {
                    if (!lanUserSet.contains(wifiDevHandles[i])) {
                        storeLanUserSet.add(wifiDevHandles[i]);
                    }
                }
            }

            if (!storeLanUserSet.isEmpty()) {
                // This local shadows the userId field; it is 0 when no linkage info is loaded.
                int userId = findLanUserSetUid();
                String key = DevUtils.getPhoneDesc();

                int setUserInfoRet;
                for (Integer dev_handle : storeLanUserSet) {
                    UserInfo userInfo = JniDataPool.getInstance().getUserInfo(dev_handle.intValue());
                    if (userInfo == null) {
                        continue;
                    }

                    DevInfo dev = userInfo.getMasterDeviceInfo();
                    if (dev == null) {
                        continue;
                    }

                    if (!dev.is_login || !dev.is_online) {
                        continue;
                    }

                    setUserInfoRet = CLib.ClLanuserSetUerInfo(dev_handle.intValue(),
                            new LanUserInfo(userId, key));

                    if (setUserInfoRet == 0) {
                        lanUserSet.add(dev_handle);
                    }
                }
            }
        }
    }

    /**
     * Clears the kicked and failure flags first, then reloads the user name; the method returns
     * the name-refresh result.
     */
    private boolean doSwithUserSuccess(int event, int handle, int errorno) {
        doUserLoginSuccess(event, handle, errorno);
        return doUpdateUserName(event, handle, errorno);
    }

    /**
     * Always refreshes the dictionary for the active community, whichever community the event was
     * about, and only while that community is online.
     */
    private void doUpdateDict(int event) {
        if (isCommunityOnline()) {
            DictUpdateHelper helper = DictUpdateHelper.getInstance();
            helper.updateDictOnce(activeCommunityId, event);
        }
    }

    /**
     * Replaces the cached info with the pool's copy without merging old data, then lets CLib fill
     * user_name. On a 0 result the name is saved in Config, which is where getLastUserName and
     * getUserNameStored read it.
     */
    private boolean doUpdateUserName(int event, int handle, int errorno) {
        cLibLinkageInfo = JniDataPool.getInstance().getLinkageInfo();
        if (cLibLinkageInfo!= null) {
            int ret = CLib.ClLkUserGetName(cLibLinkageInfo);
            if (ret == 0) {
                Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(cLibLinkageInfo.user_name);
            }
        }

        return true;
    }

    /**
     * Swaps in new linkage info and merges the old one into it, then runs the follow-up steps in
     * order. Active-community selection must precede the online check and the dictionary refresh,
     * because both read activeCommunityId. User-id persistence and the first-run device import
     * come between them.
     */
    private boolean doUserChanged(int event, int handle, int errorno) {
        CLibLinkageInfo oldCLibLinkageInfo = cLibLinkageInfo;
        cLibLinkageInfo = JniDataPool.getInstance().getLinkageInfo();
        if (cLibLinkageInfo != null) {
            cLibLinkageInfo.updateData(oldCLibLinkageInfo);

            String oldUserName = "";
            // With no previous info, the old name is the empty string, so any non-empty new name
            // counts as a fresh sign-in for analytics.
            if (oldCLibLinkageInfo != null) {
                oldUserName = oldCLibLinkageInfo.user_name;
            }

            String newUserName = getUserName();
            if (!TextUtils.isEmpty(newUserName) && !newUserName.equals(oldUserName)) {
                UserAnalysisAgent.onAppUserSignIn(newUserName);
            }

            // Signing in as the server default user clears both failure flags.
            if (MyUtils.isServerDefUser(getUserName())) {
                userLoginFailed = false;
                userPwdErr = false;
            }

            trySetActiveCommunity();

            trySetUserId();

            if (isCommunityOnline()) {
                addLocalDevOnce();
            }

            doUpdateDict(event);
        }
        return true;
    }

    /**
     * Merges the previous info into the pool's copy; no community, user-id or dictionary work
     * happens here.
     */
    private boolean doUserInfoChanged(int event, int handle, int errorno) {
        CLibLinkageInfo oldCLibLinkageInfo = cLibLinkageInfo;
        cLibLinkageInfo = JniDataPool.getInstance().getLinkageInfo();
        if (cLibLinkageInfo != null) {
            cLibLinkageInfo.updateData(oldCLibLinkageInfo);
        }
        return true;
    }

    /**
     * Dropping the cached info makes every lookup in this class return null, 0 or false until a
     * later user event reloads it.
     */
    private boolean doUserKicked(int event, int handle, int errorno) {
        isUserKicked = true;
        cLibLinkageInfo = null;
        return true;
    }

    private boolean doUserLoginSuccess(int event, int handle, int errorno) {
        isUserKicked = false;
        userLoginFailed = false;
        userPwdErr = false;
        return true;
    }

    private boolean doUserPwdError(int event, int handle, int errorno) {
        userLoginFailed = true;
        userPwdErr = true;
        return true;
    }

    /**
     * Null-safe lookup; returns null while no linkage info is loaded.
     */
    private CLibLinkageCommunity findCommunityByHandle(int handle) {
        if (cLibLinkageInfo != null) {
            return cLibLinkageInfo.findCommunityByHandle(handle);
        }
        return null;

    }

    private CLibLinkageCommunity findCommunityById(int community_id) {
        if (cLibLinkageInfo != null) {
            return cLibLinkageInfo.findCommunityById(community_id);
        }
        return null;
    }

    /**
     * Returns 0 when no linkage info is loaded; getUserId turns that 0 into -1.
     */
    private int findLanUserSetUid() {
        if (cLibLinkageInfo == null) {
            return 0;
        }

        return cLibLinkageInfo.getUserId();
    }

    /**
     * The constructor reads Config through CLibApplication.getAppContext(), so the application
     * context must exist before the first call.
     */
    public static LinkageManager getInstance() {
        if (_instance == null) {
            _instance = new LinkageManager();
        }
        return _instance;
    }

    /**
     * Arrays are compared with MyUtils.isIntArrayEqual; a missing community contributes null.
     */
    private static boolean isCommunitDevChanged(CLibLinkageCommunity newCommunity, CLibLinkageCommunity oldCommunity) {
        return !MyUtils.isIntArrayEqual(
                newCommunity != null ? newCommunity.getWifiDevHandles() : null,
                oldCommunity != null ? oldCommunity.getWifiDevHandles() : null);
    }

    /**
     * True when the first entry of the community's share list has the current user's id. getUserId
     * yields -1 when no id is known.
     */
    private boolean isSuperInCommunity(CLibLinkageCommunity community) {

        return community != null
                && community.share_desc_array != null
                &&community.share_desc_array.length > 0
                && community.share_desc_array[0].user_id == getUserId();
    }

    /**
     * Marks the first manifest entry whose type and extra type match. Its is_udp must be unset or
     * equal to udpDevice for the mark to be set. The loop stops at that first type match even when
     * the UDP check fails, so at most one entry is marked per call.
     */
    private void modifyDeviceTypeFlag(List<LnkgCustomManifestDeviceExport> devices, int subType, int extType,
                                      int extraType, boolean udpDevice) {
        for (LnkgCustomManifestDeviceExport deviceExport : devices) {
            if (!deviceExport.isSameDeviceType(subType, extType) || !deviceExport.isSameDeviceExtraType(extraType)) {
                continue;
            }
            if (deviceExport.is_udp == null || deviceExport.is_udp.booleanValue() == udpDevice) {
                deviceExport.existRealDevice = true;
            }
            break;
        }
    }

    /**
     * Builds a trigger draft without a region and points it at the manifest's "link_server" device
     * with udpDevice false. It then sets the trigger-device relation to "and". The returned uid
     * keys mCustomRuleConfigMap, even when no custom manifest is available.
     */
    private Long newCustomTimerConfigPri() {
        Long uid = newCustomConfig(false, true);
        LnkgCustomManifest customManifest = getCustomManifest();
        if (customManifest != null) {
            configCustomRuleTriggerRelation(uid, "or");
            LnkgCustomManifestDeviceExport deviceExport = customManifest.findDeviceConfigExport("link_server");
            configCustomDeviceType(uid.longValue(), deviceExport, false);
            configCustomTriggerDeviceRelation(uid, "and");
            LnkgCustomRuleExport ruleExport = peekCustomRule(uid);
            if (ruleExport != null) {
                ruleExport.clearDefaultGlobalConfig();
            }
        }
        return uid;
    }

    /**
     * When no community is active, starts from the id saved in Config. If that id is not in the
     * current info, the first community's id and handle are used instead. For example, a saved id
     * of 12 that still exists becomes active; if 12 was deleted, the first community is used.
     * setCurrentCommunity runs only when the id differs from its value on entry.
     */
    private void trySetActiveCommunity() {
        if (cLibLinkageInfo != null) {
            int oldCommunityId = activeCommunityId;
            if (activeCommunityId == 0) {
                activeCommunityId = Config.getInstance().getCurLinkageCommunityId();
            }
            CLibLinkageCommunity cLibLinkageCommunity = cLibLinkageInfo.findCommunityById(activeCommunityId);
            if (cLibLinkageCommunity == null) {
                activeCommunityId = cLibLinkageInfo.getFirstCommunityId();
                activeCommunityHandle = cLibLinkageInfo.getFirstCommunitHandle();
            } else {
                activeCommunityHandle = cLibLinkageCommunity.handle;
            }
            if (activeCommunityId != oldCommunityId) {
                setCurrentCommunity(activeCommunityId);
            }
        }
    }

    /**
     * Writes the user id to Config only when it changes; it becomes 0 when no linkage info is
     * loaded.
     */
    private void trySetUserId() {
        int oldUserId = userId;
        userId = cLibLinkageInfo == null ? 0 : cLibLinkageInfo.getUserId();
        if (userId != oldUserId) {
            Config.getInstance().setAppUserId(userId);
        }
    }

    public int bindDevToLabels(long devSn, short[] lableIds) {
        return CLib.ClLaBindDevToLabel(activeCommunityId, devSn, lableIds);
    }

    /**
     * Checks whether an edited enable period conflicts with the rule's other periods. An existing
     * period with the same periodUnionID is first removed from the schedule so it cannot conflict
     * with itself, then added back. New periods, marked Long.MAX_VALUE, have no stored copy to
     * remove. Returns true when the rule or period draft cannot be found.
     */
    public boolean checkCustomEnablePeriodRepeat(Long ruleUID, Long periodUID) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport != null) {
            LnkgCustomEnablePeriodExport editingPeriod = peekCustomEnablePeriod(periodUID);
            if (editingPeriod != null) {
                LnkgCustomEnablePeriodExport oldPeriod = null;
                if (editingPeriod.periodUnionID != Long.MAX_VALUE) {  // 周期新建未完成暂不删除
                    for (LnkgCustomEnablePeriodExport period : ruleExport.enable_period_v2) {
                        if (period.periodUnionID == editingPeriod.periodUnionID) {
                            oldPeriod = period;
                            break;
                        }
                    }
                    if (oldPeriod != null) {
                        ruleExport.removeEnablePeriodSchedule(oldPeriod);
                    }
                }

                boolean repeat = ruleExport.checkEnablePeriodConflict(editingPeriod);

                // 检查完还要放回去
                if (oldPeriod != null) {
                    ruleExport.addEnablePeriodSchedule(oldPeriod);
                }

                return repeat;
            }
        }
        return true;
    }

    /**
     * Delegates the term check to the active community's log helper, and returns false when that
     * community has no helper.
     */
    public boolean checkRuleLogItemValid(LnkgRuleLogItem logItem) {
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper != null) {
            return ruleLogHelper.checkTermValid(logItem);
        }
        return false;
    }

    /**
     * Looks for a trigger config whose set-value list has exactly two entries, equal to valueType
     * then value. For example, valueType 3 and value 720 match a list [3, 720] but not [720, 3].
     */
    public boolean checkTimerRepeat(long ruleUID, int value, int valueType) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport != null && ruleExport.if_condition != null &&
                !LnkgCustomUtils.isEmpty(ruleExport.if_condition.triggers)) {
            for (LnkgCustomRuleDeviceItemExport deviceItem : ruleExport.if_condition.triggers) {
                if (!LnkgCustomUtils.isEmpty(deviceItem.configs)) {
                    for (LnkgCustomRuleConfigItemExport itemExport : deviceItem.configs) {
                        ArrayList<Integer> arraySetValue = itemExport.getArraySetValue();
                        if (arraySetValue != null && arraySetValue.size() == 2
                                && arraySetValue.get(0) == valueType && arraySetValue.get(1) == value) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Routes native events to handlers and returns the handler's result. Unlisted events and event
     * 2174 return true. False comes only from the community handlers, when the pool has no
     * community for the handle.
     */
    public boolean clibEventCallback(int event, int handle, int errorno) {
        Log.CLib.d("---xxxddd linkage event = " + event + " handle = "
                + handle + " errro = " + errorno);

        // For these four events the widget broadcast and notification scenes are refreshed before
        // the switch, so for 2101 they run before doUserChanged reloads the data.
        if (event == 2101
                || event == 2159
                || event == 2161
                || event == 2167) {
            // 广播widget更新
            sendWidgetUpdateNotes();
            doUpdateNotiBarScene();
        }

        boolean handled = true;
        switch (event) {
            case 2101:
            case 2121:
            case 2139:
            case 2152:
                handled = doUserChanged(event, handle, errorno);
                break;
            case 2102:
            case 2105:
                handled = doCommunityChanged(event, handle, errorno);
                break;
            case 2110:
                handled = doCommunitAddFailed(event, handle, errorno);
                break;
            case 2113:
            case 2193:
                handled = doCommunitUpdateLiteral(event, handle, errorno);
                break;
            case 2122:
                handled = doLoginFailed(event, handle, errorno);
                break;
            case 2123:
                handled = doUserLoginSuccess(event, handle, errorno);
                break;
            case 2125:
            case 2128:
                handled = doUpdateUserName(event, handle, errorno);
                break;
            case 2129:
                handled = doSwithUserSuccess(event, handle, errorno);
                break;
            case 2132:
                handled = doUserKicked(event, handle, errorno);
                break;
            case 2151:
                handled = doLnkgServerFail(event, handle, errorno);
                break;
            case 2154:
                handled = doUserPwdError(event, handle, errorno);
                break;
            case 2163:
            case 2164:
            case 2166:
                handled = doCommunitDictUpdate(event, handle, errorno);
                break;
            case 2169:
                handled = doCommunityRuleLogUpdate(event, handle, errorno);
                break;
            case 2173:
                handled = doCommunityRuleLogPush(event, handle, errorno);
                break;
            case 2174:
                // 保存widget配置信息
                WidgetConfig widgetConfig =  CLib.ClGetWidgetInfo();
                if (widgetConfig != null) {
                    Config.getInstance().setWidgetKey(widgetConfig.key);
                    Config.getInstance().setWidgetDoname(widgetConfig.doname);
                }
                break;
            case 2197:
                handled = doCommunityRuleChanged(event, handle, errorno);
                break;
            case 2198:
            case 2200:
                handled = doUserInfoChanged(event, handle, errorno);
                break;
            default:
                break;
        }
        return handled;
    }

    public int communityAutoLogin(int communityId, long[] wifiDevSns) {
        return CLib.ClLkCommunityAutoLogin(communityId, wifiDevSns);
    }

    public int communityCreate(String name) {
        return CLib.ClLkCommunityCreate(name);
    }

    public int communityCreateWithType(byte subtype, byte type, String name) {
        return CLib.ClLkCommunityCreateWithType(subtype, type, name);
    }

    /**
     * Returns 2 for an unknown id. On success, deleting the active community resets the id to 0,
     * so trySetActiveCommunity starts again from Config and falls back to the first community. The
     * community's local fast history is then deleted.
     */
    public int communityDel(int community_id) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(community_id);
        if(cLibLinkageCommunity == null){
            return 2;
        }
        int retval = CLib.ClLkCommunityDel(cLibLinkageCommunity.handle, cLibLinkageCommunity.home_id);
        if (retval == 0) {
            if(community_id == activeCommunityId)
            {
                activeCommunityId = 0;
                trySetActiveCommunity();
            }
            CommLocHisHelper.deleteFastHistory(CLibApplication.getAppContext(), community_id);
        }
        return retval;
    }

    /**
     * Returns -5 for an empty or null list and 2 when there is no active community. UserManager
     * forgets the devices only after CLib returns 0.
     */
    public int communityDelDev(long[] devSnList, byte flag) {

        if (devSnList == null || devSnList.length == 0) {
            return -5;
        }

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityDelDev(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, devSnList, flag);
        if (ret == 0) {
            UserManager userManager = UserManager.sharedUserManager();
            userManager.removeLnkgDevs(devSnList);
        }
        return ret;
    }

    /**
     * Like most community commands here, looks up the community by handle, returns 2 when it is
     * unknown, and otherwise returns CLib's code.
     */
    public int communityEventConfig(int handle, int event, int level) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityConfigEvent(cLibLinkageCommunity.handle,
                    event, cLibLinkageCommunity.home_id, level);

        return ret;
    }

    public int communityNameEdit(int handle, String newName) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityEdit(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, newName);
        return ret;
    }

    /**
     * On success the rule is also removed from LinkageCache, keyed by community id and the
     * community's current rule timestamp.
     */
    public int communityRuleDel(int rule_id) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }
        int retval = CLib.ClLkCommunityRuleDel(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, rule_id);
        if(retval == 0){
            LinkageCache.getInstance(CLibApplication.getAppContext())
                    .removeRule(activeCommunityId, rule_id, cLibLinkageCommunity.getRuleTimestamp());
        }
        return retval;
    }

    /**
     * Returns 2 without an active community, otherwise CLib's result; the cached rule list is not
     * changed here.
     */
    public int communityRuleEnable(int rule_id, boolean enable) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityRuleEnable(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, rule_id, enable);
        return ret;
    }

    public int communityRuleExec(int rule_id) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityRuleExec(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, rule_id);
        return ret;
    }

    /**
     * Custom rules are serialized against the custom manifest and all others against the public
     * manifest. Any exception during serialization or the native add leaves the result at -1.
     * Returns 2 when there is no active community.
     */
    public int communityRuleSet(LnkgRuleBase rule_export) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ruleAddRet = -1;
        try {
            String jsonDataString = null;

            if (rule_export instanceof LnkgCustomRuleExport) {
                jsonDataString = rule_export.ruleJsonString(getCustomManifest());
            } else {
                jsonDataString = rule_export.ruleJsonString(getManifest());
            }
            Log.CLibService.d("rule json = " + jsonDataString);

            ruleAddRet = CLib.ClLkCommunityRuleAdd(cLibLinkageCommunity.handle,
                    cLibLinkageCommunity.home_id, rule_export.ruleId, jsonDataString, true);

            if (ruleAddRet == 0) {
                Log.CLibService.d("set rule ok, id = " + rule_export.ruleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.CLibService.e("convert rule to json error, e = " + e);
        }

        return ruleAddRet;
    }

    public int communityShareDel(int handle, int share_id) {

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareDel(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, share_id);
        return ret;
    }

    public int communityShareEdit(int handle, int share_id, byte level, String newName) {

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareEdit(cLibLinkageCommunity.handle,
                cLibLinkageCommunity.home_id, share_id, level, newName);
        return ret;
    }

    /**
     * An unknown handle is not an error here: registration proceeds with handle 0 and id 0.
     */
    public int communityShareJoin(int handle, String code, String nickName) {

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return CLib.ClLkCommunityShareRegister(0, 0, code, nickName);
        } else {
            return CLib.ClLkCommunityShareRegister(cLibLinkageCommunity.handle, cLibLinkageCommunity.home_id,
                    code, nickName);
        }
    }

    public int communityShareQuery(int handle) {

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareQuery(cLibLinkageCommunity.handle, cLibLinkageCommunity.home_id);
        return ret;
    }

    public int communityShareRequest(int handle) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareRequest(cLibLinkageCommunity.handle, cLibLinkageCommunity.home_id);
        return ret;
    }

    /**
     * Replaces all configs of a type-2 draft with the given items; an empty or null argument
     * leaves the draft untouched.
     */
    public boolean configCustomAction(long uid, LnkgCustomRuleConfigItemExport... configItems) {
        if (configItems == null || configItems.length <= 0) {
            return false;
        }
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(uid);
        if (deviceItem != null && deviceItem.getItemType() == 2) {
            deviceItem.configs = new ArrayList<LnkgCustomRuleConfigItemExport>();
            deviceItem.configs.addAll(Arrays.asList(configItems));
            return true;
        }
        return false;
    }

    /**
     * Only positive minutes on a type-1 draft are accepted; 0 or a negative value keeps the
     * previous delay and returns false.
     */
    public boolean configCustomDelay(long configUid, int minute) {
        if (minute > 0) {
            LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(configUid);
            if (deviceItem != null && deviceItem.getItemType() == 1) {
                deviceItem.delay = minute;
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the selected serial list of a type-2 draft; checkSelectDeviceForConfigs then runs
     * so configs can react to the new selection.
     */
    public boolean configCustomDeviceSn(long configUid, LnkgCustomDevSn... devSn) {
        if (devSn == null || devSn.length <= 0) {
            return false;
        }
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(configUid);
        if (deviceItem == null || deviceItem.getItemType() != 2) {
            return false;
        }
        deviceItem.sn = new ArrayList<LnkgCustomDevSn>();
        deviceItem.sn.addAll(Arrays.asList(devSn));
        deviceItem.checkSelectDeviceForConfigs();      // 更新配置时需要检测唯一选择设备
        return true;
    }

    /**
     * Defaults udpDevice to true.
     */
    public boolean configCustomDeviceType(long configUid, LnkgCustomManifestDeviceExport triggerDevice) {
        return configCustomDeviceType(configUid, triggerDevice, true);
    }

    /**
     * Clears any selected serials before switching the device type, so serials chosen for a
     * previous type do not carry over.
     */
    public boolean configCustomDeviceType(long configUid, LnkgCustomManifestDeviceExport triggerDevice, boolean udpDevice) {
        if (triggerDevice == null) {
            return false;
        }
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(configUid);
        if (deviceItem == null || deviceItem.getItemType() != 2) {
            return false;
        }
        deviceItem.clearSelectSn();
        deviceItem.setConfigDevice(triggerDevice, udpDevice);
        return true;
    }

    /**
     * Removes the period from the list by equals and, only if that succeeded, from the schedule
     * too.
     */
    public boolean configCustomEnablePeriodDelete(Long ruleUID, LnkgCustomEnablePeriodExport period) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport != null && !LnkgCustomUtils.isEmpty(ruleExport.enable_period_v2)) {
            if (ruleExport.enable_period_v2.remove(period)) {
                ruleExport.removeEnablePeriodSchedule(period);
                return true;
            }
        }
        return false;
    }

    /**
     * Only swaps the time range; conflicts are checked separately by
     * checkCustomEnablePeriodRepeat.
     */
    public boolean configCustomEnablePeriodModify(Long periodUID, LnkgCustomMutexItem timeRange) {
        LnkgCustomEnablePeriodExport period = peekCustomEnablePeriod(periodUID);
        if (period == null) {
            return false;
        }
        period.period = timeRange;
        return true;
    }

    /**
     * Applies the week to every period, shifting nextDay periods through TimeUtils.getNextDayWeek,
     * then rebuilds the schedule from the updated list.
     */
    public boolean configCustomEnablePeriodRepeat(Long ruleUID, int week) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || LnkgCustomUtils.isEmpty(ruleExport.enable_period_v2)) {
            return false;
        }
        for (LnkgCustomEnablePeriodExport period : ruleExport.enable_period_v2) {
            if (period.nextDay) {
                period.week = TimeUtils.getNextDayWeek(week);
            } else {
                period.week = week;
            }
        }
        ruleExport.createEnablePeriodSchedule();
        return true;
    }

    /**
     * Each item overwrites the set_value of the global config with the same config name string.
     * Names the rule does not have are ignored, and the method still returns true. A rule without
     * global configs gives false.
     */
    public boolean configCustomRuleGlobalConfig(Long ruleUID, LnkgCustomGlobalRuleConfigItemExport... configItemExports) {
        if (configItemExports == null || configItemExports.length == 0) {
            return false;
        }
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null ||  LnkgCustomUtils.isEmpty(ruleExport.global_config)) {
            return false;
        }
        for (LnkgCustomGlobalRuleConfigItemExport configItem: configItemExports) {
            for (LnkgCustomGlobalRuleConfigItemExport ruleConfig: ruleExport.global_config) {
                if (configItem.config_name.config_name.equals(ruleConfig.config_name.config_name)) {
                    ruleConfig.set_value = configItem.set_value;
                    break;
                }
            }
        }
        return true;
    }

    public boolean configCustomRuleName(Long ruleUID, String name) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || TextUtils.isEmpty(name)) {
            return false;
        }
        ruleExport.module_name = name;
        return true;
    }

    public boolean configCustomRuleTriggerRelation(Long ruleUID, String trigger_relation) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || TextUtils.isEmpty(trigger_relation)) {
            return false;
        }
        ruleExport.if_condition.setTriggerRelation(trigger_relation);
        return true;
    }

    /**
     * Only type-3 (scene) drafts accept scenes; the list is stored as given rather than copied.
     */
    public boolean configCustomScene(long configUid, ArrayList<Integer> scenes) {
        if (LnkgCustomUtils.isEmpty(scenes)) {
            return false;
        }
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(configUid);
        if (deviceItem == null || deviceItem.getItemType() != 3) {
            return false;
        }
        deviceItem.exec_scenes = scenes;
        return true;
    }

    /**
     * Rejects a timer whose value and type already exist among the rule's triggers. Otherwise it
     * builds a timer draft, fills it, and moves it into the rule's trigger list through
     * finishCustomConfig, which also removes the draft from the map.
     */
    public boolean configCustomTimerAction(long ruleUID, int value, int valueType) {
        if (checkTimerRepeat(ruleUID, value, valueType)) {
            return false;
        }
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null) {
            return false;
        }
        long uid = newCustomTimerConfigPri();
        configCustomTimerActionPri(uid, value, valueType);
        finishCustomConfig(ruleUID, uid);
        return true;
    }

    /**
     * The item's trigger flag picks the triggers list or the then list; removal uses equals, and
     * the result is true even when the item was not in the list.
     */
    public boolean configCustomTimerDelete(long ruleUID, LnkgCustomRuleDeviceItemExport deviceItem) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || deviceItem == null) {
            return false;
        }
        if (deviceItem.getConfigTrigger()) {
            if (ruleExport.if_condition == null || LnkgCustomUtils.isEmpty(ruleExport.if_condition.triggers)) {
                return false;
            }
            ruleExport.if_condition.triggers.remove(deviceItem);
        } else {
            if (LnkgCustomUtils.isEmpty(ruleExport.then_condition)) {
                return false;
            }
            ruleExport.then_condition.remove(deviceItem);
        }
        return true;
    }

    /**
     * Applies the week to every trigger; configCustomTimerRepeatPri skips items that are not type
     * 2, so only timer-style items change.
     */
    public boolean configCustomTimerRepeat(long ruleUID, int week) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || ruleExport.if_condition == null ||
                LnkgCustomUtils.isEmpty(ruleExport.if_condition.triggers)) {
            return false;
        }
        for (LnkgCustomRuleDeviceItemExport deviceItem : ruleExport.if_condition.triggers) {
            configCustomTimerRepeatPri(deviceItem, week);
        }
        return true;
    }

    public boolean configCustomTriggerDeviceRelation(Long configUID, String device_relation) {
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(configUID);
        if (deviceItem == null) {
            return false;
        }
        deviceItem.setTriggerRelation(device_relation);
        return true;
    }

    public int delDictOfCommunity(int communityId, byte[] dict_ids) {
        return CLib.ClLaDictDel(communityId, dict_ids);
    }

    public int delLableOfCurCommunity(short labelId) {
        return CLib.ClLaLabelDel(activeCommunityId, labelId);
    }

    /**
     * The shortcut id is narrowed to a byte, so values above 127 wrap; for example, 200 becomes
     * -56.
     */
    public int delShortcutOfCurCommunity(int shortcutId) {
        return CLib.ClLaShortcutDel(activeCommunityId, (byte) shortcutId);
    }

    /**
     * Unlike configCustomTimerDelete, this removes only the exact object (identity comparison)
     * from the list chosen by the item's trigger flag.
     */
    public boolean deleteCustomConfig(Long ruleUID, LnkgCustomRuleDeviceItemExport ruleDevice) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (ruleExport == null || ruleDevice == null) {
            return false;
        }
        ArrayList<LnkgCustomRuleDeviceItemExport> datas = null;
        if (ruleDevice.getConfigTrigger()) {
            if (ruleExport.if_condition == null || LnkgCustomUtils.isEmpty(ruleExport.if_condition.triggers)) {
                return false;
            }
            datas = ruleExport.if_condition.triggers;
        } else {
            if (LnkgCustomUtils.isEmpty(ruleExport.then_condition)) {
                return false;
            }
            datas = ruleExport.then_condition;
        }
        int index = -1;
        boolean found = false;
        for (LnkgCustomRuleDeviceItemExport item : datas) {
            index++;
            if (item == ruleDevice) {
                found = true;
                break;
            }
        }
        if (found && index >= 0 && index < datas.size()) {
            datas.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Shows or removes each scene notification according to isShowNotification; nothing happens
     * when there are no scenes.
     */
    public void doUpdateNotiBarScene() {

        List<LnkgSceneModeNoti> scenes = SceneUtils.getSceneNotiData();
        if (!LnkgCustomUtils.isEmpty(scenes)) {
            boolean show;
            for (LnkgSceneModeNoti scene : scenes) {
                show = scene.isShowNotification();
                if (show) {
                    SceneUtils.showNotiScene(CLibApplication.getAppContext(), scene.data);
                } else {
                    SceneUtils.removeNotiScene(CLibApplication.getAppContext(), scene.data);
                }
            }
        }
    }

    /**
     * Stamps the uid on the passed item before cloning. The rule's own item thus carries it, and
     * finishCustomConfig can later find and replace that item by configUid. If cloning fails, the
     * original is stored, and edits then change the rule's item directly. Returns 0 for null.
     */
    public Long editCustomConfig(LnkgCustomRuleDeviceItemExport deviceItem) {
        if (deviceItem != null) {
            long uid = System.currentTimeMillis();
            checkCustomConfigSize();
            deviceItem.configUid = uid;
            LnkgCustomRuleDeviceItemExport deviceItem2 = deviceItem.deepCloneToNewObject();
            if (deviceItem2 == null) {
                Log.Activity.e("Edit custom rule config and deep clone object failed.");
            } else {
                deviceItem = deviceItem2;
            }
            mCustomRuleConfigMap.put(uid, deviceItem);
            return uid;
        }
        return 0L;
    }

    /**
     * A null argument starts from a default period. periodUnionID is stamped on the passed object
     * before cloning, so the rule's copy shares it and finishCustomEnablePeriodV2 can replace it.
     * The returned map key comes from a second clock read and is independent of periodUnionID.
     */
    public long editCustomEnablePeriodV2(LnkgCustomEnablePeriodExport period) {
        if (period == null) {
            period = new LnkgCustomEnablePeriodExport();
            period.initDefaultEnablePeriod();
        }
        period.periodUnionID = System.currentTimeMillis();
        LnkgCustomEnablePeriodExport period2 = period.deepCloneToNewObject();
        if (period2 != null) {
            period = period2;
        }
        checkCustomEnablePeriodV2Size();
        long id = System.currentTimeMillis();
        mCustomEnablePeriodMap.put(id, period);
        return id;
    }

    /**
     * Builds an editable export of a custom rule in the active community. Returns 0 when there is
     * no active community, when the rule is not custom, or when the export constructor throws.
     */
    public Long editCustomRule(int rule_id) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if(cLibLinkageCommunity == null){
            return 0L;
        }
        LnkgRuleBase ruleBase = cLibLinkageCommunity.getRule(rule_id);
        if(!(ruleBase instanceof LnkgCustomRule)){
            return 0L;
        }

        LnkgCustomRule rule = null;
        Long ruleUid = 0L;
        try {
            rule = (LnkgCustomRule) ruleBase;
            if (rule != null) {
                LnkgCustomRuleExport export = new LnkgCustomRuleExport(rule, getCustomManifest());
                ruleUid = System.currentTimeMillis();
                export.ruleUid = ruleUid;
                checkCustomRuleSize();
                mCustomRuleMap.put(ruleUid, export);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ruleUid;
    }

    /**
     * Same stamping-before-clone scheme as editCustomConfig, applied to whole rules; a failed
     * clone stores the caller's object itself.
     */
    public Long editCustomRule(LnkgCustomRuleExport ruleExport) {
        if (ruleExport != null) {
            long uid = System.currentTimeMillis();
            checkCustomRuleSize();
            ruleExport.ruleUid = uid;
            LnkgCustomRuleExport ruleExport2 = (LnkgCustomRuleExport) ruleExport.deepCloneToNewObject();
            if (ruleExport2 == null) {
                Log.Activity.e("Edit custom rule and deep clone object failed.");
            } else {
                ruleExport = ruleExport2;
            }
            mCustomRuleMap.put(uid, ruleExport);
            return uid;
        }
        return 0L;
    }

    /**
     * True when any of the signed-in user's ids is a member of the community.
     */
    public boolean existMemberInfoOfMe(int community_id) {
        if (cLibLinkageInfo == null
                || cLibLinkageInfo.user_id == null
                || cLibLinkageInfo.user_id.length == 0) {
            return false;
        }

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(community_id);
        if (cLibLinkageCommunity == null) {
            return false;
        }

        for (int userid : cLibLinkageInfo.user_id) {
            if (cLibLinkageCommunity.getMember(userid) != null) {
                return true;
            }
        }
        return false;
    }

    public LinkageCommunityExport findCommmunityById(int communityId) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(communityId);
        if(cLibLinkageCommunity == null){
            return null;
        }

        return new LinkageCommunityExport(cLibLinkageCommunity);
    }

    /**
     * Resolves the device's community handle through JniDataPool, then returns its home_id, or 0
     * when unknown.
     */
    public int findCommunityByDevHandle(int dev_handle) {
        CLibLinkageCommunity cLibLinkageCommunity =
                findCommunityByHandle(JniDataPool.getInstance().getCommunityHandleByDevhandle(dev_handle));
        if (cLibLinkageCommunity != null) {
            return cLibLinkageCommunity.home_id;
        }
        return 0;
    }

    /**
     * Falls back to the localized default family name when the stored name is empty.
     */
    public String findCommunityNameById(int community_id) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(community_id);
        if(cLibLinkageCommunity == null){
            return null;
        }

        String name = cLibLinkageCommunity.home_name;

        if (MyUtils.isEmpty(name)) {
            name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
        }

        return name;
    }

    @Nullable
    public List<LnkgShortcutExport> findCommunityShorcutsById(int communityId) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(communityId);
        if (cLibLinkageCommunity != null) {
            return cLibLinkageCommunity.generateShortcutExport();
        }

        return null;
    }

    public DevInfo findDevByHandle(int dev_handle) {
        UserInfo userInfo = JniDataPool.getInstance().getUserInfo(dev_handle);
        if (userInfo == null) {
            return null;
        }

        return userInfo.findDevInfoByDevHandle(dev_handle);
    }

    /**
     * Looks the device up through its owning UserInfo; null when the pool knows no user for the
     * serial.
     */
    public DevInfo findDevBySn(long dev_sn) {
        UserInfo userInfo = JniDataPool.getInstance().getUserInfo(dev_sn);
        if (userInfo == null) {
            return null;
        }

        return userInfo.findDevInfoByDevSn(dev_sn);
    }

    public int findDevCommunity(long dev_sn) {
        CLibLinkageCommunity cLibLinkageCommunity =
                findCommunityByHandle(JniDataPool.getInstance().getCommunityHandleByDevSn(dev_sn));
        if (cLibLinkageCommunity != null) {
            return cLibLinkageCommunity.home_id;
        }

        return 0;
    }

    /**
     * Module lookups go through LinkageCache and use the active community's module timestamp.
     */
    LnkgModule findInnerModule(int rule_id){
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if(cLibLinkageCommunity == null){
            return null;
        }
        return LinkageCache.getInstance(CLibApplication.getAppContext())
                .getModuleParsed(rule_id, cLibLinkageCommunity.getModuleTimestamp());
    }

    LnkgModule findInnerModule(String module_id){
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(activeCommunityId);
        if(cLibLinkageCommunity == null){
            return null;
        }

        return LinkageCache.getInstance(CLibApplication.getAppContext())
                .getModule(module_id, cLibLinkageCommunity.getModuleTimestamp());
    }

    public Obj findObjByHandle(int obj_handle) {
        return JniDataPool.getInstance().getSlaveInfo(obj_handle);
    }

    public Obj findObjBySn(long obj_sn) {
        return JniDataPool.getInstance().getSlaveInfo(obj_sn);
    }

    /**
     * Removes the draft before checking the rule, so a missing rule still discards it. The draft's
     * trigger flag picks the triggers list or the then list, creating lists as needed. An entry
     * with the same configUid is replaced in place; otherwise the draft is appended. For example,
     * editing an item with uid 5000 overwrites the entry stamped 5000.
     */
    public boolean finishCustomConfig(Long ruleUID, long configUID) {
        LnkgCustomRuleDeviceItemExport deviceItem = removeCustomConfig(configUID);
        LnkgCustomRuleExport ruleExport = peekCustomRule(ruleUID);
        if (deviceItem == null || ruleExport == null) {
            return false;
        }
        if (deviceItem.getConfigTrigger()) {
            if (ruleExport.if_condition == null) {
                ruleExport.if_condition = new LnkgCustomIfConditionExport();
            }
            if (ruleExport.if_condition.triggers == null) {
                ruleExport.if_condition.triggers = new ArrayList<LnkgCustomRuleDeviceItemExport>();
            }
            int index = -1;
            boolean editConfig = false;
            for (LnkgCustomRuleDeviceItemExport item : ruleExport.if_condition.triggers) {
                index++;
                if (item.configUid == configUID) {
                    editConfig = true;
                    break;
                }
            }
            if (editConfig) {
                ruleExport.if_condition.triggers.set(index, deviceItem);
            } else {
                ruleExport.if_condition.triggers.add(deviceItem);
            }
        } else {
            if (ruleExport.then_condition == null) {
                ruleExport.then_condition = new ArrayList<LnkgCustomRuleDeviceItemExport>();
            }
            int index = -1;
            boolean editConfig = false;
            for (LnkgCustomRuleDeviceItemExport item : ruleExport.then_condition) {
                index++;
                if (item.configUid == configUID) {
                    editConfig = true;
                    break;
                }
            }
            if (editConfig) {
                ruleExport.then_condition.set(index, deviceItem);
            } else {
                ruleExport.then_condition.add(deviceItem);
            }
        }
        return true;
    }

    /**
     * A missing rule leaves the draft in the map; otherwise the draft is removed. A periodUnionID
     * of Long.MAX_VALUE marks a new period, which is reset to 0 and appended. Other periods
     * replace the entry with the same periodUnionID, or are dropped if none matches. The schedule
     * is rebuilt in every case that gets past the checks.
     */
    public boolean finishCustomEnablePeriodV2(Long rule_uid, Long period_id) {
        LnkgCustomRuleExport ruleExport = peekCustomRule(rule_uid);
        if(ruleExport == null){
            return false;
        }

        LnkgCustomEnablePeriodExport enablePeriod = removeCustomEnablePeriod(period_id);
        if(enablePeriod == null || ruleExport.enable_period_v2 == null) {
            return false;
        }

        if (enablePeriod.periodUnionID != Long.MAX_VALUE) {
            int index = -1;
            boolean found = false;
            for (LnkgCustomEnablePeriodExport period : ruleExport.enable_period_v2) {
                index++;
                if (period.periodUnionID == enablePeriod.periodUnionID) {
                    found = true;
                    break;
                }
            }
            if (found && index >= 0 && index < ruleExport.enable_period_v2.size()) {
                ruleExport.enable_period_v2.set(index, enablePeriod);
            }
        } else {
            enablePeriod.periodUnionID = 0L;
            ruleExport.enable_period_v2.add(enablePeriod);
        }

        ruleExport.createEnablePeriodSchedule();
        return true;
    }

    /**
     * Removes and returns the draft; null when the uid is unknown.
     */
    public LnkgCustomRuleExport finishCustomRule(Long rule_uid) {
        return mCustomRuleMap.remove(rule_uid);
    }

    /**
     * The module may be null when there is no active community; the export is built regardless.
     */
    public LnkgRuleExport generateEmptyRule(int moduleId) {
        LnkgModule lnkgModule = findInnerModule(moduleId);

        return new LnkgRuleExport(new LnkgModuleExport(lnkgModule, getManifest()));
    }

    public ArrayList<LnkgCommunityDigestExport> getCommunityDigests() {

        ArrayList<LnkgCommunityDigestExport> lnkgCommunityDigests = new ArrayList<LnkgCommunityDigestExport>();

        if (cLibLinkageInfo != null) {
            if (cLibLinkageInfo.communities != null) {
                for (CLibLinkageCommunity cLibLinkageCommunity : cLibLinkageInfo.communities) {
                    lnkgCommunityDigests.add(new LnkgCommunityDigestExport(
                            cLibLinkageCommunity.home_name, cLibLinkageCommunity.home_id,
                            cLibLinkageCommunity.handle));
                }
            }
        }

        return lnkgCommunityDigests;
    }

    public int getCommunityNum() {

        if (cLibLinkageInfo != null) {
            if (cLibLinkageInfo.communities != null) {
                return cLibLinkageInfo.communities.length;
            }
        }
        return 0;
    }

    /**
     * Default labels come first, followed by the active community's own labels.
     */
    public ArrayList<LnkgLabelExport> getCurCommunityLabels() {
        ArrayList<LnkgLabelExport> curCommunityExports = getCurCommunityLabelsNoDef();
        curCommunityExports.addAll(0, getDefLabels());

        return curCommunityExports;
    }

    public ArrayList<LnkgLabelExport> getCurCommunityLabelsNoDef() {
        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity == null) {
            return new ArrayList<LnkgLabelExport>();
        }
        return linkageCommunity.generateLabelExport();
    }

    public int getCurrentCommunityHandle() {
        return activeCommunityHandle;
    }

    public int getCurrentCommunityId() {
        return activeCommunityId;
    }

    /**
     * Counts custom rules whose getCustomType() is 1; getCustomRules never returns null, so the 0
     * fallback applies only when no rules match.
     */
    public int getCusTimersCount() {
        ArrayList<LnkgCustomRuleExport> ruleExportList = getCustomRules();
        if (ruleExportList != null) {
            int count = 0;
            for (LnkgCustomRuleExport ruleExport : ruleExportList) {
                if (ruleExport != null) {
                    if (ruleExport.getCustomType() == 1) {
                        count++;
                    }
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * 自定义联动中执行设备的可配置设备列表
     */
    public List<LnkgCustomManifestDeviceExport> getCustomExecuteDevices() {
        // Execute devices are pruned without the online check, so offline devices can still be
        // chosen as actions.
        if (support_custom_linkage) {
            LnkgCustomManifest customManifest = getCustomManifest();
            if (customManifest != null) {
                List<LnkgCustomManifestDeviceExport> deviceList = customManifest.findExecuteManifestDevice();
                checkAndDeleteUnExistDeviceType(deviceList, false);
                return deviceList;
            }
        }
        return null;
    }

    public List<LnkgCustomConfigItemExport> getCustomExtraThenConfigs() {
        LnkgCustomManifest customManifest = getCustomManifest();
        if (customManifest != null) {
            return customManifest.findAllThenExtraConfigs();
        }
        return null;
    }

    public LnkgCustomManifest getCustomManifest() {
        if (support_custom_linkage && cLibLinkageInfo != null) {
            return cLibLinkageInfo.getCustomManifest();
        }
        return null;
    }

    /**
     * Returns null when the custom manifest is not ready, when there is no active community, when
     * the rule is not custom, or when the export fails.
     */
    public LnkgCustomRuleExport getCustomRuleCopy(int ruleId) {
        LnkgCustomRuleExport ruleExport = null;
        if (isCustomManifestReady()) {
            CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
            if (linkageCommunity != null) {
                LnkgRuleBase ruleBase = linkageCommunity.getRule(ruleId);
                if (ruleBase instanceof LnkgCustomRule) {
                    try {
                        ruleExport = new LnkgCustomRuleExport((LnkgCustomRule) ruleBase, getCustomManifest());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ruleExport;
    }

    /**
     * Rules whose export throws LnkgCustomInValidParamException are logged and left out of the
     * list.
     */
    public ArrayList<LnkgCustomRuleExport> getCustomRules() {
        ArrayList<LnkgCustomRuleExport> lnkgCustomRuleExports = new ArrayList<LnkgCustomRuleExport>();
        if (support_custom_linkage && isCustomManifestReady()) {
            CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
            if (linkageCommunity != null) {
                for (LnkgRuleBase ruleBase : linkageCommunity.getRules()) {
                    if (ruleBase instanceof LnkgCustomRule) {
                        LnkgCustomRule rule = (LnkgCustomRule) ruleBase;
                        try {
                            lnkgCustomRuleExports.add(new LnkgCustomRuleExport(rule, getCustomManifest()));
                        } catch (LnkgCustomInValidParamException e) {
                            e.printStackTrace();
                            Log.CLibService.e("generate export custom rule error, e = " + e.getMessage());
                        }
                    }
                }
            }
        }
        return lnkgCustomRuleExports;
    }

    /**
     * 自定义联动中触发设备的可配置设备列表
     */
    public List<LnkgCustomManifestDeviceExport> getCustomTriggerDevices() {
        // Trigger devices are pruned with checkOnline set, so only online devices that support
        // linkage remain.
        if (support_custom_linkage) {
            LnkgCustomManifest customManifest = getCustomManifest();
            if (customManifest != null) {
                List<LnkgCustomManifestDeviceExport> deviceList = customManifest.findTriggerManifestDevice();
                checkAndDeleteUnExistDeviceType(deviceList, true);
                return deviceList;
            }
        }
        return null;
    }

    /**
     * Refreshes the shared default labels. Names are assigned by position, and each master device
     * and each gateway slave joins the first label whose appliance type matches. Slaves whose
     * serial equals their master's serial are skipped.
     */
    public ArrayList<LnkgLabelExport> getDefLabels() {
        String[] labelNames = CLibApplication.getAppContext().getResources().getStringArray(R.array.lnkg_def_labels);
        for (int i = 0; i < defLabels.size() && i < labelNames.length; i++) {
            LnkgLabelExport labelExport = defLabels.get(i);
            labelExport.name = labelNames[i];
            labelExport.clearDev();
        }

        ArrayList<DevInfo> devInfos = UserManager.getAllDevInfo(false);
        if (devInfos != null) {
            for (DevInfo devInfo : devInfos) {
                WuDev d = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                // break conentDev ends the label search for the master only, so its slaves are
                // still processed below.
                conentDev: {
                    if (d != null) {
                        int appliType = d.getAppliType();
                        for (LnkgLabelExport labelExport : defLabels) {
                            if (labelExport.isSameAppliType(appliType)) {
                                labelExport.addDev(devInfo.sn);
                                break conentDev;
                            }
                        }
                    }
                }
                if (devInfo.getObjs() != null) {
                    conentSlave: for (int i = 0; i < devInfo.getObjs().length; i++) {
                        if (devInfo.getObjs()[i] == null) {
                            continue;
                        }
                        if (devInfo.getObjs()[i] instanceof Slave) {
                            Slave slave = (Slave) devInfo.getObjs()[i];
                            if (slave.sn != devInfo.sn && slave.slaveBelongsGateway()) {
                                d = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
                                if (d != null) {
                                    int appliType = d.getAppliType();
                                    for (LnkgLabelExport labelExport : defLabels) {
                                        if (labelExport.isSameAppliType(appliType)) {
                                            labelExport.addDev(slave.sn);
                                            // continue conentSlave moves on to the next slave once
                                            // one label has taken the current slave.
                                            continue conentSlave;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return defLabels;
    }

    public int getDictMax() {
        return DICT_MAX;
    }

    public ArrayList<LnkgDicExport> getDictOfCommunity(int communityId) {
        CLibLinkageCommunity communityInfo = findCommunityById(communityId);
        if (communityInfo == null) {
            return null;
        }

        return communityInfo.generateDictsExport();
    }

    public int getFirstCommunityId() {

        if (cLibLinkageInfo == null) {
            return 0;
        }

        return cLibLinkageInfo.getFirstCommunityId();
    }

    public ArrayList<Integer> getHmScenePanelKeyRules(long keyType, long key_mac, int key_id) {
        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity == null) {
            return null;
        }

        LnkgRuleExec lnkgRuleExec = linkageCommunity.getScenePanelRule(keyType, key_mac, key_id);
        if (lnkgRuleExec == null) {
            return null;
        }

        return lnkgRuleExec.getRulesId();
    }

    public int getLabelMax() {
        return LABLE_MAX;
    }

    /**
     * A negative code from CLib is treated as English.
     */
    public byte getLanguage() {
        int lang = CLib.ClLkGetLanguage();
        if (lang < 0) {
            lang = LA_LANG_EN;
        }

        return (byte) lang;
    }

    public int getLastCommunityId() {
        if(cLibLinkageInfo == null || cLibLinkageInfo.communities == null || cLibLinkageInfo.communities.length == 0) {
            return 0;
        }

        // Uses array order, so the last entry in communities is returned.
        return cLibLinkageInfo.communities[cLibLinkageInfo.communities.length - 1].home_id;
    }

    public String getLastUserName() {
        return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser();
    }

    public int getLogLastIndex() {
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper != null) {
            return ruleLogHelper.getLastIndex();
        }
        return 0;

    }

    public LnkgManifest getManifest() {
        if (cLibLinkageInfo != null) {
            return cLibLinkageInfo.getManifest();
        }
        return null;
    }

    /**
     * Returns 0 when the handle is not a known slave.
     */
    public int getMasterHandle(int subHandle) {
        Slave slave = JniDataPool.getInstance().getSlaveInfo(subHandle);
        if (slave == null) {
            return 0;
        }

        return slave.masterDevHandle;
    }

    /**
     * Returns the membership of the first of the user's ids that is a member of the community.
     */
    public LinkageCommunityMemberExport getMemberInfoOfMe(int community_id) {

        LinkageCommunityMemberExport info = null;
        if (cLibLinkageInfo == null
                || cLibLinkageInfo.user_id == null
                || cLibLinkageInfo.user_id.length == 0) {
            return null;
        }

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(community_id);
        if (cLibLinkageCommunity == null) {
            return null;
        }

        CLibLinkageCommunityMember member = null;
        for (int userid : cLibLinkageInfo.user_id) {
            member = cLibLinkageCommunity.getMember(userid);

            if (member != null) {
                return new LinkageCommunityMemberExport(member);
            }
        }
        return info;
    }

    public int getMemberInfoRoleIdOfMe(int community_id) {
        if (cLibLinkageInfo == null
                || cLibLinkageInfo.user_id == null
                || cLibLinkageInfo.user_id.length == 0) {
            return 0;
        }

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(community_id);
        if (cLibLinkageCommunity == null) {
            return 0;
        }

        CLibLinkageCommunityMember member = null;
        for (int userid : cLibLinkageInfo.user_id) {
            member = cLibLinkageCommunity.getMember(userid);

            if (member != null) {
                return member.role_id;
            }
        }
        return 0;
    }

    /**
     * Empty unless the public manifest is ready and a community is active.
     */
    public ArrayList<LnkgModuleExport> getModuels() {
        ArrayList<LnkgModuleExport> lnkgModuleExports = new ArrayList<LnkgModuleExport>();

        if (isManifestReady()) {
            CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
            if (linkageCommunity != null) {
                for (LnkgModule lnkgModule : linkageCommunity.getModules()) {
                    lnkgModuleExports.add(new LnkgModuleExport(lnkgModule, getManifest()));
                }
            }
        }

        return lnkgModuleExports;
    }

    public LnkgModuleExport getModule(int ruleId) {
        LnkgModule lnkgModule = findInnerModule(ruleId);

        return new LnkgModuleExport(lnkgModule, getManifest());
    }

    public LinkageNotify getNotify() {
        return CLib.ClLkGetNotify();
    }

    /**
     * Null unless the public manifest is ready and a community is active.
     */
    public LnkgRuleExport getRuleCopy(int ruleId) {

        if (isManifestReady()) {
            CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
            if (linkageCommunity != null) {
                return linkageCommunity.generateRuleExport(ruleId);
            }
        }

        return null;
    }

    /**
     * Returns the active community's stored history, newest first, or null without a helper.
     */
    public List<LnkgRuleLogItem> getRuleLog() {
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper != null) {
            return ruleLogHelper.getHistories();
        }
        return null;
    }

    public CommLocHisHelper<LnkgRuleLogItem> getRuleLogHelper(int community) {
        return ruleLogs.get(community);
    }

    public ArrayList<LnkgRuleExport> getRules() {
        ArrayList<LnkgRuleExport> lnkgRuleExports = new ArrayList<LnkgRuleExport>();

        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity != null) {
            for (LnkgRuleBase ruleBase : linkageCommunity.getRules()) {
                if (ruleBase instanceof LnkgRule) {
                    LnkgRule rule = (LnkgRule) ruleBase;
                    lnkgRuleExports.add(new LnkgRuleExport(rule));
                }
            }
        }

        return lnkgRuleExports;
    }

    public String getShareCode(int handle) {
        CLibLinkageCommunity cLibLinkageCommunity = findCommunityByHandle(handle);
        if(cLibLinkageCommunity == null){
            return null;
        }

        return cLibLinkageCommunity.share;
    }

    /**
     * Resolves the shortcut's bound rule and copies its device serials into the shortcut. Returns
     * null when any step is missing or the rule has another type.
     */
    public ArrayList<Long> getShortcutDevSnOfCurCommunity(int shortcutId){

        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if(linkageCommunity == null){
            return null;
        }

        LnkgShortcutExport shortcutExport = linkageCommunity.generateShortcutExport(shortcutId);
        if(shortcutExport == null){
            return null;
        }

        LnkgRuleBase ruleBase = linkageCommunity.getRule(shortcutExport.bindRuleId);
        if(!(ruleBase instanceof LnkgShortcutRuleExport)){
            return null;
        }
        shortcutExport.setRuleSn(((LnkgShortcutRuleExport) ruleBase).includeDevSns);

        return shortcutExport.ruleSns;
    }

    /**
     * Unread count is the server index minus the last read index, capped at RULE_LOG_MAX. For
     * example, 530 - 300 = 230 is reported as 200.
     */
    public int getUnreadRuleLogCount() {
        int logCount = 0;
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper == null) {
            return 0;
        }

        int lastIndex = ruleLogHelper.getLastIndex();
        int lastReadIndex = ruleLogHelper.getLastReadIndex();
        logCount = lastIndex - lastReadIndex;
        if (logCount > RULE_LOG_MAX) {
            logCount = RULE_LOG_MAX;
        }
        return logCount;
    }

    /**
     * Turns the 0 returned when no info is loaded into -1.
     */
    public int getUserId() {
        // 总使用注册到设备上的userId, 没有则使用 -1
        int lnkgUserId = findLanUserSetUid();
        if (lnkgUserId == 0) {
            lnkgUserId = -1;
        }
        return lnkgUserId;
    }

    public String getUserName() {
        return cLibLinkageInfo != null ? cLibLinkageInfo.user_name : null;
    }

    public String getUserNameStored() {
        return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser();
    }

    public String getUserNickName() {
        return cLibLinkageInfo != null ? cLibLinkageInfo.nick_name : null;
    }

    public byte getUserRole() {
        return cLibLinkageInfo != null ? cLibLinkageInfo.rold_id : 0;
    }

    /**
     * Scans every community in which the current user is the first share entry, and reports true
     * as soon as any share member has level 0.
     */
    public boolean hasNewJoinInfo() {

        boolean hasNewJoin = false;

        if (cLibLinkageInfo != null && cLibLinkageInfo.communities != null) {
            for (CLibLinkageCommunity cLibLinkageCommunity : cLibLinkageInfo.communities) {
                if (cLibLinkageCommunity == null) {
                    continue;
                }

                if (isSuperInCommunity(cLibLinkageCommunity)) {
                    if (cLibLinkageCommunity.share_desc_array == null
                            || cLibLinkageCommunity.share_desc_array.length <= 0) {
                        continue;
                    }

                    for (CLibLinkageCommunityMember cLibLinkageCommunityMember : cLibLinkageCommunity.share_desc_array) {
                        if (cLibLinkageCommunityMember == null) {
                            continue;
                        }

                        if (cLibLinkageCommunityMember.level == 0) {
                            hasNewJoin = true;
                            break;
                        }
                    }

                    if (hasNewJoin) {
                        break;
                    }
                }
            }
        }

        return hasNewJoin;
    }

    /**
     * Same check as hasNewJoinInfo, limited to one community.
     */
    public boolean hasNewJoinInfoByCommunityId(int communityId) {

        boolean hasNewJoin = false;

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(communityId);
        if (cLibLinkageCommunity == null) {
            return false;
        }

        if (isSuperInCommunity(cLibLinkageCommunity)) {
            if (cLibLinkageCommunity.share_desc_array == null
                    || cLibLinkageCommunity.share_desc_array.length <= 0) {
                return false;
            }

            for (CLibLinkageCommunityMember cLibLinkageCommunityMember : cLibLinkageCommunity.share_desc_array) {
                if (cLibLinkageCommunityMember == null) {
                    continue;
                }

                if (cLibLinkageCommunityMember.level == 0) {
                    hasNewJoin = true;
                    break;
                }
            }
        }

        return hasNewJoin;
    }

    /**
     * An empty or null rule list deletes the key's existing exec rule and its cache entry, or
     * returns 0 when there is none. Otherwise the exec rule is created or updated, serialized with
     * fastjson and submitted through ClLkCommunityRuleAdd. Returns 2 without an active community.
     */
    public int hmScenePanelKeyBind(long keyType, long key_mac, int key_id, int[] rules_id) {
        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity == null) {
            return 2;
        }

        LnkgRuleExec lnkgRuleExec = linkageCommunity.getScenePanelRule(keyType, key_mac, key_id);
        if (rules_id == null || rules_id.length == 0) {
            if (lnkgRuleExec != null) {
                int ret = CLib.ClLkCommunityRuleDel(linkageCommunity.handle, linkageCommunity.home_id, lnkgRuleExec.ruleId);
                if (ret == 0) {
                    LinkageCache.getInstance(CLibApplication.getAppContext())
                            .removeRule(linkageCommunity.home_id, lnkgRuleExec.ruleId, linkageCommunity.last_rule_time);
                }
                return ret;
            }
        } else {
            if (lnkgRuleExec == null) {
                lnkgRuleExec = LnkgRuleExec.newHmRuleExec(keyType, key_mac, key_id, rules_id);
            } else {
                lnkgRuleExec.setScenePanelRules(rules_id);
            }

            String jsonString = JSON.toJSONString(lnkgRuleExec);
            System.out.println("--hhhh-ruleJson: " + jsonString + ",ruleIds len:" + rules_id.length);
            return CLib.ClLkCommunityRuleAdd(linkageCommunity.handle, linkageCommunity.home_id,
                    lnkgRuleExec.ruleId, jsonString, true);
        }

        return 0;
    }

    public boolean isAppVersionLow() {
        return appVersionLow;
    }

    /**
     * Accepts events 2101 through 2398.
     */
    public boolean isCareEvent(int event) {
        return event > 2100 && event < 2399;
    }

    public boolean isCommunityOnline() {
        CLibLinkageCommunity community = findCommunityById(activeCommunityId);
        return community != null && community.online;
    }

    /**
     * Compares the device's community handle with the active one; devices the pool cannot place
     * get whatever handle it returns.
     */
    public boolean isCurCommunityDevHandle(int devHandle) {
        int communityHandle = JniDataPool.getInstance().getCommunityHandleByDevhandle(devHandle);

        return communityHandle == activeCommunityHandle;
    }

    /**
     * 判断自定义联动模型是否下载完成
     */
    boolean isCustomManifestReady () {
        // Reports ready when the custom feature is off, so callers do not block on a manifest that
        // will never load.
        if (!support_custom_linkage) {
            return true;
        }
        LnkgCustomManifest customManifest = getCustomManifest();
        if (customManifest == null) {    // manifest没下载完成前是null
            return false;
        }
        return customManifest.isAppSupport()
                && customManifest.isComplete();
    }

    public boolean isHaveLabel(long dev_sn) {

        boolean isHaveLabel = false;

        CLibLinkageCommunity communityInfo = findCommunityById(activeCommunityId);
        if (communityInfo == null) {
            return isHaveLabel;
        }

        isHaveLabel = communityInfo.isLabelContainSn(dev_sn);
        return isHaveLabel;
    }

    /**
     * A last index of 0 means nothing is known yet and counts as up to date. Otherwise the newest
     * stored entry must have exactly the server's last index.
     */
    public boolean isLatestRuleLogDownloaded() {
        boolean latest = true;
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(activeCommunityId);
        if (ruleLogHelper != null) {
            int lastIndex = ruleLogHelper.getLastIndex();
            if (lastIndex != 0) {
                List<LnkgRuleLogItem> logs = ruleLogHelper.getHistories();
                if (logs.size() == 0) {
                    latest = false;
                } else {
                    latest = logs.get(0).index == lastIndex;
                }
            }
        }
        return latest;
    }

    /**
     * 检查联动整体模型是否都正常, 正常返回READY_OK, 异常时对应的标志位置位
     */
    public int isLinkageReady () {
        // Each failed check sets its own hex digit. For example, an incomplete public manifest
        // with custom linkage off gives 0xF. Custom checks add bits only when the feature is on.
        int code =
                (
                    ((getManifest() == null || !getManifest().isComplete()) ? READY_DOWNLOADING : 0x0)
                    |
                    ((getManifest() != null && !getManifest().isAppSupport()) ? READY_MAINFEST_ERR : 0x0)
                )
                |
                (
                    (support_custom_linkage ? (
                        ((getCustomManifest() == null || !getCustomManifest().isComplete()) ? READY_DOWNLOADING_CUSLINK : 0x0)
                                |
                        ((getCustomManifest() != null && !getCustomManifest().isAppSupport()) ? READY_MAINFEST_CUSLINK_ERR : 0x0)
                    ) : 0x0)
                );
        // A zero code becomes READY_OK (0xF0000), which shares no bit with the flags, so callers
        // can test flags with a bitwise AND.
        return code == 0 ? READY_OK : code; // 为了区分正常返回, 0置为READY_OK
    }

    /**
     * 联动信息是否已加载
     */
    public boolean isLnkgDataLoaded() {
        return cLibLinkageInfo != null;
    }

    /**
     * Complete means three things hold. The newest stored index equals the server index. The
     * stored indices are contiguous (first - last + 1 == size). Either RULE_LOG_MAX entries are
     * held or the count equals the server index. For example, server index 500 with entries
     * 500..301 is complete; so is 120 with 120..1. An empty history gives false.
     */
    public boolean isLogComplete() {

        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(activeCommunityId);

        if (ruleLogHelper == null) {
            return true;
        }

        int lastIndex = ruleLogHelper.getLastIndex();
        List<LnkgRuleLogItem> logs = ruleLogHelper.getHistories();
        int firstIndex = logs.size() > 0 ? logs.get(0).index : 0;
        int lastLogIndex = logs.size() > 0 ? logs.get(logs.size() - 1).index : 0;

        return firstIndex == lastIndex
                && (firstIndex - lastLogIndex + 1) == logs.size()
                && (logs.size() == RULE_LOG_MAX || logs.size() == lastIndex);
    }

    /**
     * 判断联动公版模型是否下载完成
     */
    public boolean isManifestReady() {
        // Null until the manifest arrives; after that it must also be supported and complete.
        LnkgManifest manifest = getManifest();
        if (manifest == null) {
            return false;
        }
        return manifest.isAppSupport()
                && manifest.isComplete();
    }

    /**
     * Modules can be edited only in an online active community whose module timestamp is positive.
     */
    public boolean isModuleEditable() {

        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity == null) {
            return false;
        }

        if (!linkageCommunity.online) {
            return false;
        }

        return linkageCommunity.getModuleTimestamp() > 0;
    }

    /**
     * True when either manifest flag reports that the app does not support it; download flags are
     * ignored.
     */
    public boolean isOutOfDate() {
        int lnkgReady = isLinkageReady();
        return (lnkgReady & READY_MAINFEST_ERR) != 0 || (lnkgReady & READY_MAINFEST_CUSLINK_ERR) != 0;
    }

    /**
     * Same conditions as isModuleEditable, but based on the rule timestamp.
     */
    public boolean isRuleEditable() {
        CLibLinkageCommunity linkageCommunity = findCommunityById(activeCommunityId);
        if (linkageCommunity == null) {
            return false;
        }

        if (!linkageCommunity.online) {
            return false;
        }

        return linkageCommunity.getRuleTimestamp() > 0;
    }

    public boolean isSameUserPassword(String password) {
        return CLib.ClLkIsSameUserPwd(getUserName(), password);
    }

    /**
     * True only when the given name is the signed-in user and that user is a member of the active
     * community.
     */
    public boolean isUserInfoReady(String userName) {

        boolean isReady = false;
        String loginUserName = getUserName();
        if (userName != null && userName.equals(loginUserName)) {
            if (existMemberInfoOfMe(activeCommunityId)) {
                isReady = true;
            } else {
                Log.CLibService.d("xxxddd linkage member of me");
            }
        }

        return isReady;
    }

    public boolean isUserKicked() {
        return isUserKicked;
    }

    public boolean isUserLoginFailed() {
        return userLoginFailed;
    }

    public boolean isUserPwdErr() {
        return userPwdErr;
    }

    /**
     * Picks the first community, in array order, whose Wi-Fi devices make up at least half of the
     * devices probed on the LAN. For example, 2 of 4 probed devices gives 0.5 and qualifies.
     * Returns 0 when nothing is probed or nothing qualifies.
     */
    public int likelyCommunityId() {
        int likelyCommunityId = 0;

        if (cLibLinkageInfo == null || cLibLinkageInfo.communities == null
                || cLibLinkageInfo.communities.length == 0) {
            return likelyCommunityId;
        }

        LanDevInfo[] talkList = CLib.ClGetProbeList();
        if (talkList == null || talkList.length == 0) {
            return likelyCommunityId;
        }

        for (CLibLinkageCommunity cLibLinkageCommunity : cLibLinkageInfo.communities) {
            long[] wifiDevSn = cLibLinkageCommunity.getWifiDevSns();
            if (wifiDevSn == null || wifiDevSn.length == 0) {
                continue;
            }

            int containWifiSn = 0;
            for (LanDevInfo lanDevInfo : talkList) {
                for (long devSn : wifiDevSn) {
                    if (lanDevInfo.dev_sn == devSn) {
                        containWifiSn++;
                        break;
                    }
                }
            }

            if ((((double) containWifiSn) / talkList.length) >= LIKELY_COMMUNITY_RATIO) {
                likelyCommunityId = cLibLinkageCommunity.home_id;
                break;
            }
        }

        return likelyCommunityId;
    }

    public int modShortcutNameOfCurCommunity(int shortcutId, String newName) {
        return CLib.ClLaShortModName(activeCommunityId, (byte) shortcutId, newName);
    }

    /**
     * 生成一个自定义联动触发/执行设备
     * @param includeRegion 是否包含区域
     * @param isTriggerConfig 是否是触发设备
     * @return 配置的uid
     */
    public Long newCustomConfig(boolean includeRegion, boolean isTriggerConfig) {

        // With a region, the item is built from the custom manifest; otherwise only the trigger
        // flag is set. The draft is keyed by the current millisecond.
        LnkgCustomRuleDeviceItemExport deviceItem = null;
        if (includeRegion) {
            deviceItem = new LnkgCustomRuleDeviceItemExport(0, getCustomManifest());
        } else {
            deviceItem = new LnkgCustomRuleDeviceItemExport(isTriggerConfig);
        }
        long uid = System.currentTimeMillis();

        checkCustomConfigSize();
        mCustomRuleConfigMap.put(uid, deviceItem);
        return uid;
    }

    /**
     * The period starts from defaults with the given week. Long.MAX_VALUE in periodUnionID is what
     * finishCustomEnablePeriodV2 uses to decide to append instead of replace.
     */
    public long newCustomEnablePeriodV2(int week) {
        LnkgCustomEnablePeriodExport enablePeriod;
        enablePeriod = new LnkgCustomEnablePeriodExport();
        enablePeriod.initDefaultEnablePeriod();
        enablePeriod.week = week;
        // MAX_VALUE表示新建未保存的周期
        enablePeriod.periodUnionID = Long.MAX_VALUE;

        checkCustomEnablePeriodV2Size();
        long uid = System.currentTimeMillis();
        mCustomEnablePeriodMap.put(uid, enablePeriod);
        return uid;
    }

    /**
     * Starts an empty rule draft; its ruleUid field is not stamped here, unlike the editCustomRule
     * variants.
     */
    public Long newCustomRule() {
        LnkgCustomRuleExport ruleExport = new LnkgCustomRuleExport();
        long uid = System.currentTimeMillis();

        checkCustomRuleSize();
        mCustomRuleMap.put(uid, ruleExport);
        return uid;
    }

    /**
     * Turns a plain action draft into a type-3 scene item, which configCustomScene then accepts.
     */
    public Long newCustomSceneConfig () {
        Long uid = newCustomConfig(false, false);
        LnkgCustomRuleDeviceItemExport deviceItem = peekCustomConfig(uid);
        deviceItem.setItemType(3);
        return uid;
    }

    public LnkgCustomRuleDeviceItemExport peekCustomConfig(long uid) {
        return mCustomRuleConfigMap.get(uid);
    }

    public LnkgCustomEnablePeriodExport peekCustomEnablePeriod(Long ruleUID) {
        return mCustomEnablePeriodMap.get(ruleUID);
    }

    public LnkgCustomRuleExport peekCustomRule(Long ruleUID) {
        return mCustomRuleMap.get(ruleUID);
    }

    public void putRuleLogHelper(int community, CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper) {
        ruleLogs.put(community, ruleLogHelper);
    }

    public int queryDictOfCommunity(int communityId, byte[] dict_ids) {
        return CLib.ClLaDictQuery(communityId, dict_ids);
    }

    /**
     * Returns 1 without a native call when the handle was queried before. The handle is recorded
     * before the call, so a failed query is not retried.
     */
    public int queryLnkgRule(int home_handle, int ruleId) {
        if (queriedRuleCommunity.contains(home_handle)) {
            return 1;
        }

        Log.CLibService.d("query rule handle =" + home_handle);
        queriedRuleCommunity.add(home_handle);
        return CLib.ClLkCommunityRuleQuery(home_handle, ruleId, 0);
    }

    /**
     * Works out the next slice of rule logs to request. Returns -2 without a helper, 1 when
     * complete, and -1 when the server index is below the newest stored one. If the server is
     * ahead, the range runs from the server index down to the stored head; for example, 130
     * against 100 asks 30 items from 130. The count is capped at RULE_LOG_QUERY_COUNT.
     */
    public int queryRuleLog() {
        // 根据服务器日志索引查询
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(activeCommunityId);
        if (ruleLogHelper == null) {
            return -2;
        }
        if (isLogComplete()) {
            return 1;
        }
        int curServerIndex = ruleLogHelper.getLastIndex();
        int logIndex = 0;
        int itemCount = 0;
        List<LnkgRuleLogItem> logs = ruleLogHelper.getHistories();

        if (logs.size() > 0) {
            logIndex = logs.get(0).index;
        }

        if (curServerIndex < logIndex) {
            Log.CLibService.e("index error: lastIndex = " + curServerIndex + " curindex = " + logIndex);
            return -1;
        }

        itemCount = curServerIndex - logIndex;
        // When the head is current, the scan looks for the first hole. For example, 100, 99, 98,
        // 90 stops at 90 with preLog 98, which requests 8 items from 98.
        if (curServerIndex == logIndex) {
            // 查找本地日志中第一个不连续的位置
            int preLog = logIndex + 1;
            boolean foundGap = false;
            for (LnkgRuleLogItem log : logs) {
                if (preLog - log.index == 1) {
                    preLog = log.index;
                } else {
                    itemCount = preLog - log.index;
                    foundGap = true;
                    break;
                }
            }
            logIndex = foundGap ? preLog : curServerIndex;
            // No hole found: the request continues below the oldest entry. Server 100 with 60
            // entries asks 40 items from 40; server 500 with 150 entries asks 50 from 350.
            if (itemCount == 0) {
                logIndex = curServerIndex - logs.size();
                itemCount = curServerIndex < RULE_LOG_MAX ? logIndex
                        : RULE_LOG_MAX - logs.size();
            }

        } else {
            logIndex = curServerIndex;
        }

        if (!logs.isEmpty()) {
            LnkgRuleLogItem item = logs.get(logs.size() - 1);
            // Stops with 1 when the oldest stored entry fails the term check and the request would
            // not go past it.
            if (!ruleLogHelper.checkTermValid(item) && logIndex <= item.index) {
                return 1;
            }
        }

        if (itemCount > RULE_LOG_QUERY_COUNT) {
            itemCount = RULE_LOG_QUERY_COUNT;
        }

        return CLib.ClLkCommunityRuleLogQuery(activeCommunityId, logIndex, itemCount);
    }

    /**
     * Requests only the newest entry, starting from index 0; the reply comes back through the
     * log-update event.
     */
    public int queryRuleLogDigest() {
        return CLib.ClLkCommunityRuleLogQuery(activeCommunityId, 0, RULE_LOG_QUERY_DIGEST);
    }

    public LnkgCustomRuleDeviceItemExport removeCustomConfig(long configUID) {
        return mCustomRuleConfigMap.remove(configUID);
    }

    public LnkgCustomEnablePeriodExport removeCustomEnablePeriod(Long perid2ruleUID) {
        return mCustomEnablePeriodMap.remove(perid2ruleUID);
    }

    /**
     * Saves the helper under its current version; does nothing without a helper.
     */
    public void saveRuleLog() {
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper != null) {
            ruleLogHelper.saveVersion(ruleLogHelper.getVersion());
        }

    }

    public void sendWidgetUpdateNotes() {
        Intent updateWidget = new Intent();
        // setPackage limits the broadcast to this app's own package.
        updateWidget.setAction("android.fastrules.widgets.need.UPDATE");
        updateWidget.setPackage(CLibApplication.getAppContext().getPackageName());
        CLibApplication.getAppContext().sendBroadcast(updateWidget);
    }

    /**
     * Returns 2 for an unknown id, otherwise CLib's code. State changes only on success: the id
     * and handle are updated, saved to Config and announced to widgets. UserManager then gets the
     * community's devices, and event 100001 is pumped with the handle. For an online community a
     * log helper is created if missing, and the newest log entry is queried.
     */
    public int setCurrentCommunity(int communityId) {

        CLibLinkageCommunity cLibLinkageCommunity = findCommunityById(communityId);
        if (cLibLinkageCommunity == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunitySetActive(communityId);
        if (ret == 0) {
            activeCommunityId = communityId;
            activeCommunityHandle = cLibLinkageCommunity.handle;

            Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
            sendWidgetUpdateNotes();

            UserManager.sharedUserManager().setCommunityDevs(
                    cLibLinkageCommunity.getWifiDevHandles());

            CLib.pumpEvent(100001, activeCommunityHandle, 0);
            if (cLibLinkageCommunity.online) {
                CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = getRuleLogHelper(activeCommunityId);
                if (ruleLogHelper == null) {
                    // New helpers are set with setSaveLeftItem(true), the term limit from Config,
                    // and both term checks enabled.
                    ruleLogHelper = new CommLocHisHelper<LnkgRuleLogItem>(CLibApplication.getAppContext(),
                            activeCommunityId, LnkgRuleLogItem.class);
                    ruleLogHelper.setSaveLeftItem(true);
                    ruleLogHelper.setMaxTerm(Config.getInstance().getHisStoreTerm());
                    ruleLogHelper.setSaveCheckByTerm(true);
                    ruleLogHelper.setCheckHistoryAll(true);
                    this.putRuleLogHelper(activeCommunityId, ruleLogHelper);
                }
                queryRuleLogDigest();
            }
        }

        return ret;
    }

    public int setDictOfCommunity(int communityId, byte[] dict_ids, byte[] dicts) {
        return CLib.ClLaDictSet(communityId, dict_ids, dicts);
    }

    /**
     * A label without members sends null rather than an empty array.
     */
    public int setLabelOfCurCommunity(LnkgLabelExport labelExport) {
        long[] devSns = null;
        if (labelExport.devMembers.size() > 0) {
            devSns = new long[labelExport.devMembers.size()];
            for (int i = 0; i < labelExport.devMembers.size(); i++) {
                devSns[i] = labelExport.devMembers.get(i);
            }

        }
        return CLib.ClLaLabelSet(activeCommunityId, labelExport.id, labelExport.name, devSns);
    }

    /**
     * Skips the native call when the language is unchanged, and clears LinkageCache's memory cache
     * after a successful change.
     */
    public int setLanguage(LanguageManager.LanguageId langId) {
        byte lang = langMap(langId);
        if (lang == getLanguage()) {
            return 0;
        }
        int retval = CLib.ClLkSetLanguage(lang);
        if (retval == 0) {
            LinkageCache.getInstance(CLibApplication.getAppContext()).clearMemCache();
        }
        return retval;
    }

    public void setLastUserName(String userName) {
        Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(userName);
    }

    /**
     * Marks everything up to the server's last index as read, which brings getUnreadRuleLogCount
     * to 0.
     */
    public void setRuleLogRead() {
        CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = ruleLogs.get(activeCommunityId);
        if (ruleLogHelper != null) {
            ruleLogHelper.setLastReadIndex(ruleLogHelper.getLastIndex());
        }

    }

    /**
     * The shortcut id is narrowed to a byte in the same way as in delShortcutOfCurCommunity.
     */
    public int setShortcutOfCurCommunity(int shortcutId, String shortcutName,
                                          int includeDevITemExportCount, String sns) {
        return CLib.ClLaShortcutSet(activeCommunityId, (byte) shortcutId, true,
                shortcutName, includeDevITemExportCount, sns);
    }

    /**
     * Returns 2 when the device's community is unknown, otherwise setCurrentCommunity's result.
     */
    public int switchToDevCommunity(long devSn) {
        CLibLinkageCommunity cLibLinkageCommunity =
                findCommunityByHandle(JniDataPool.getInstance().getCommunityHandleByDevSn(devSn));
        if (cLibLinkageCommunity != null) {
            return setCurrentCommunity(cLibLinkageCommunity.home_id);
        }
        return 2;
    }

    /**
     * Applies the new term limit to every existing helper; helpers created later read the limit
     * from Config.
     */
    public void updateRuleLogHelperTerm(int maxTerm) {
        for (CommLocHisHelper<LnkgRuleLogItem> logHelper : ruleLogs.values()) {
            logHelper.setMaxTerm(maxTerm);
        }
    }

    /**
     * The user commands below return CLib's code directly. The login and kicked flags in this
     * class change only when the matching events reach clibEventCallback.
     */
    public int userCreate(String userName, String password) {
        return CLib.ClLkUserCreate(userName, password);
    }

    public int userCreateWithNick(String userName, String password, String nick) {
        return CLib.ClLkUserCreateExt(userName, password, nick);
    }

    public int userDel(String userName) {
        return CLib.ClLkUserDel(userName);
    }

    public int userLogin(String userName, String password) {
        return CLib.ClLkUserLogin(userName, password);
    }

    public int userLogout(String userName) {
        return CLib.ClLkUserLogout(userName);
    }

    public int userModify(String userName, String password) {
        return CLib.ClLkUserModify(userName, password);
    }

    public int userNickModify(String nick) {
        return CLib.ClLkUserModifyNick(nick);
    }

    public int userRelogin() {
        return CLib.ClLkUserReLogin();
    }

    public int userRoleModify(byte role) {
        return CLib.ClLkUserModifyRole(role);
    }

    public int userSwitch(String dstName) {
        return CLib.ClLkUserSwitch(dstName);
    }

}
