/*
 * Plugs the community feature into the host module framework through ModuleInterface. init
 * installs the community data managers, permission manager, API factory and component manager into
 * the static ShareData and UiShareData slots, attaches event hooks and mappers, then loads the
 * native module and records the classes it exchanges with native code. run registers permissions,
 * the speech item builder, a data generator, global event handlers and an account validator, and
 * most of their callbacks cast UiShareData.sApiFactory to the CmntyApiFactory that init installed,
 * so init must come first. release undoes the dictionary manager and the generator registration.
 * The public static methods build the main tab pages and their title-bar buttons for callers
 * elsewhere.
 */
package com.galmevo.community;

import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.CmpgSplashFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.CrashHandler;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.activity.SplashActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.dict.event.DictDataHook;
import com.galmevo.community.dict.event.DictEventMapper;
import com.galmevo.community.event.ClibCmntyDataHook;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.tm.ClibTmDictData;
import com.galmevo.community.tm.ClibTmDictInfo;
import com.galmevo.community.tm.ClibTmDictItem;
import com.galmevo.community.tm.ClibTmDictSummary;
import com.galmevo.community.tm.event.UserTmDictHook;
import com.galmevo.community.ui.CmtyDevListFragment;
import com.galmevo.community.ui.CmtyLabelFragment;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
import com.galmevo.community.ui.label.CmtyLabelListFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.community.ui.menu.CmtyMenuFragment;
import com.galmevo.community.ui.menu.utils.CmtyMenuCacheUtils;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.protocol.channel.IDataGenerator;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区模块入口。
 */
public class CommunityModule implements ModuleInterface {
    /**
     * Filled by loadJniClass at the end of init, so it stays empty until init has passed
     * initEventProc without throwing.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Hands out this same list object rather than a copy, so callers see whatever loadJniClass
        // has appended.
        return mClassCopyInfos;
    }

    /**
     * The order matters: the global managers and the API factory are assigned before any hook or
     * listener is registered, and initEventProc can throw a RuntimeException, in which case
     * initEventMapper and loadJniClass never run.
     */
    @Override
    public int init() {
        // 初始化全局唯一的社区数据管理器
        ShareData.sDataManager = CmntyDataManager.getInstance();
        ShareData.sExtDataManager = CmntyDevExtDataManager.getInstance();
        ShareData.sAppConfigHelper.setLnkgApp();

        // 社区权限管理类
        ShareData.sPmsManager = new CmntyPermissionManager();
        // Api工厂
        UiShareData.sApiFactory = new CmntyApiFactory();

        // 注册崩溃监听器
        registerCrashListener();
        // 注册多语言适配器
        registerLanguageAssociator();
        // 组件管理器
        UiShareData.sCmpgManager = new CmntyCmpgManager();
        // 初始化事件处理链
        initEventProc();
        // 初始化事件映射链
        initEventMapper();
        // 加载JNI类
        loadJniClass();
        // Success is always reported as 0; the one failure path in this method is the exception
        // from initEventProc.
        return 0;
    }

    /**
     * Registrations here expect init to have run, because the speech, generator, validator and
     * global event callbacks read the API factory that init installs.
     */
    @Override
    public void run() {
        // 注册社区权限
        registerPermission();
        // 注册语音助手控制器
        registerSpeechCtrl();
        // 设置主页面引导图
        setMainPageGuideImg();
        // 注册自定义数据提供器
        registerUserInfoMediator();
        // 注册全局事件
        registerCheckGlobalEvent();
        // 注册验证器
        registerAccountValidListener();
    }

    @Override
    public void release() {
        // Releases the dictionary data manager; the other singletons assigned in init are left in
        // ShareData.
        CmntyDictDataManager.getInstance().release();

        // Must use the same key passed to CustomMediator.register in registerUserInfoMediator, or
        // the generator stays registered.
        CustomMediator.getMediator().unregisterGenerator(KEY_GENERA_USERINFO);
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * The literal comes first in equals, so a null oldVersion simply skips the migration; any
     * value other than exactly "0.0" does nothing.
     */
    @Override
    public void procCompatible(String oldVersion) {
        if ("0.0".equals(oldVersion)) {
            transferSharedPrf();
        }
    }

    /* 初始化事件处理链 */
    private void initEventProc() {
        // The hooks below are attached to an existing processor looked up by name, not created
        // here.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc == null) {
            // Failing hard here aborts init before the event mappers and native classes are set
            // up.
            throw new RuntimeException("cannot find proc : wukit_ue_proc_thread");
        }

        // The community hook is registered for events 2100 to 2299, the same bounds given to
        // addEventRange and CmntyEventMapper below.
        ClibCmntyDataHook hook = new ClibCmntyDataHook(CME_DATA_HOOK);
        hook.registerCareEvent(0, 2100, 2299);
        proc.addEventHook(hook);

        DictDataHook dictHook = new DictDataHook(DICT_DATA_HOOK);
        // The dictionary hook uses DICT_EVENT_BEGIN and DICT_EVENT_END, the same pair passed to
        // DictEventMapper.
        dictHook.registerCareEvent(0, DICT_EVENT_BEGIN, DICT_EVENT_END);
        proc.addEventHook(dictHook);

        UserTmDictHook tmDictHook = new UserTmDictHook(TM_DICT_HOOK);
        // The user dictionary hook covers 2417 to 2419; no mapper in initEventMapper is registered
        // for these values.
        tmDictHook.registerCareEvent(0, 2417, 2419);
        proc.addEventHook(tmDictHook);

        // The processor itself is given the community range after all three hooks are attached.
        proc.addEventRange(2100, 2299);
    }

    /* 初始化事件映射链 */
    private void initEventMapper() {
        // Mappers go on the event pump with the same names' counterparts and ranges as the hooks
        // registered in initEventProc.
        ShareData.sClibEventPump.addEventMapper(new CmntyEventMapper(CME_MAPPER,
                2100, 2299));
        ShareData.sClibEventPump.addEventMapper(new DictEventMapper(DICT_MAPPER,
                DICT_EVENT_BEGIN, DICT_EVENT_END));
    }

    /**
     * 0x0873 and 0x087d are 2163 and 2173 in decimal, which lie inside the 2100 to 2299 range used
     * for the community hook.
     */
    private static final int DICT_EVENT_BEGIN = 0x0873;
    private static final int DICT_EVENT_END = 0x087d;
    /**
     * Returned by moduleName.
     */
    private static final String NAME = "module_community";
    // 社区事件钩子
    private static final String CME_DATA_HOOK = "cmnty_cme_data_hook";
    // 字典数据事件钩子
    private static final String DICT_DATA_HOOK = "cmnty_dict_data_hook";
    /**
     * Name given to the UserTmDictHook created in initEventProc.
     */
    private static final String TM_DICT_HOOK = "cmnty_tm_dict_hook";
    // 社区事件映射
    private static final String CME_MAPPER = "cmnty_cme_mapper";
    // 字典事件映射
    private static final String DICT_MAPPER = "cmnty_dict_event_mapper";
    // 自定义数据提供接口key，用于获取原生(java)自身的数据
    private static final String KEY_GENERA_USERINFO = "cmty.genera.userinfo";
    /** 自定义数据提供接口key，用于获取原生(java)自身的数据 */
    public static final String KEY_GENERA_SDL_KEY = "cmty.genera.sdl";

    /** 退出家庭动作 */
    public static final int EXIT_FAMILY_ACTION = 1;
    /** 存储当前是否为退出家庭动作的自定义 TAG。值类型为 int,值含义为 1 退出家庭 0 不是退出家庭 */
    public static final String TAG_FAMILY_RECYCLE = "cmty.tag.family.recycle";

    /** 社区设置权限 */
    public static final String CMTY_PMS_COMMUNITY_EDIT = "cmty_community_edit";
    /** 社区删除权限 */
    public static final String CMTY_PMS_COMMUNITY_DEL = "cmty_community_del";
    /** 社区成员编辑权限 */
    public static final String CMTY_PMS_MEMBER_EDIT = "cmty_member_edit";
    /** 社区成员删除权限 */
    public static final String CMTY_PMS_MEMBER_DEL = "cmty_member_del";
    /** 社区标签添加权限 */
    public static final String CMTY_PMS_TAGS_ADD = "cmty_tags_add";
    /** 社区标签删除权限 */
    public static final String CMTY_PMS_TAGS_DEL = "cmty_tags_del";
    /** 社区标签编辑权限 */
    public static final String CMTY_PMS_TAGS_EDIT = "cmty_tags_edit";
    /** 灯光组添加权限 */
    public static final String CMTY_PMS_LIGHT_GROUP_ADD = "cmty_light_group_add";
    /** 灯光组删除权限 */
    public static final String CMTY_PMS_LIGHT_GROUP_DEL = "cmty_light_group_del";
    /** 灯光组编辑权限 */
    public static final String CMTY_PMS_LIGHT_GROUP_EDIT = "cmty_light_group_edit";
    /** 综合权限： h5登录 */
    public static final String CMTY_PMS_AUTH_H5_LOGIN = "cmty_auth_h5_login";

    /** 用户菜单切换家庭事件 */
    public static String LOCAL_MSG_MENU_COMMUNITY_CHANGE = "action.menu.cmty.change";

    /* 加载JNI类信息 */
    private void loadJniClass() {
        // The native module is initialised before any copy info is collected; its int result is
        // not read.
        jniInitModule();

        // Thirteen classes are appended in this fixed order, and getJniClass returns them in that
        // order.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmnty.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyDict.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyDictItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyLabel.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyMember.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CmntyUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibServerNotify.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyHomeHis.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictData.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictSummary.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictItem.class));
    }

    /* 初始化待注册的权限列表 */
    private void registerPermission() {
        // Each key is bound to the level required to use it; the swipe edit handler later checks
        // ADMIN directly with checkPermission rather than through a key.
        PermissionManager.registerPermission(CMTY_PMS_COMMUNITY_EDIT, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_COMMUNITY_DEL, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_MEMBER_EDIT, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_MEMBER_DEL, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_EDIT, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_EDIT, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_AUTH_H5_LOGIN, PermissionLevel.ADMIN);
    }

    /* 语音助手设置器 */
    private void registerSpeechCtrl() {
        // The builder turns each community label into a tag speech item; the allIntegratedDevice
        // list it receives is not read.
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @Override
            @NonNull
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> allIntegratedDevice) {
                List<SpeechItem> itemList = new ArrayList<>();

                // The factory is cast without an instanceof check, so this relies on init having
                // installed a CmntyApiFactory.
                CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
                if (cmntyInterface == null) {
                    // An empty list is returned for both a missing community interface and a null
                    // label list, so the @NonNull result holds on these paths.
                    return itemList;
                }

                List<ClibCmntyLabel> labelList = cmntyInterface.getLabels();
                if (labelList == null) {
                    return itemList;
                }

                for (ClibCmntyLabel tag : labelList) {
                    // One item per label, in label order, built from its name, device serials and
                    // id; two labels give a list of two items.
                    SpeechItem item = ExecutorItem.buildTagItem(tag.getName(), tag.getDevsSn(), tag.getId());
                    itemList.add(item);
                }
                return itemList;
            }
        });
    }

    /*关注家庭页面的引导图添加*/
    private void setMainPageGuideImg() {
        // Shows the guide image once: when the flag is false the image is set and the flag is
        // stored as true, so later runs skip this branch.
        if (!CmtyLogicUiUtil.getInstance().isShowMainPageGuide()) {
            CmpgMainTabFragment.setGuideImgRes(R.drawable.cmty_img_main_page_guide);
            CmtyLogicUiUtil.getInstance().setShowMainPageGuide(true);
        }
    }



    /**
     * 家庭页面设置
     */
    public static void registerCommunityPageTab() {
        // 注册家庭的标题
        CmpgMainTabFragment.registerTabTitle(ThemeManager.getString(R.string.cmty_def_community_name));
        // 注册菜单
        CmpgMainTabFragment.registerMenuFragment(CmtyMenuFragment.class, 1);
        // 注册关注页面
        registerCmtyDevListTab();
        // 注册标签页面
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(
                        CmtyLabelFragment.class,
                        R.drawable.cmty_tab_label,
                        R.string.cmty_tab_label),
                new MainTabData.TopTitleItem(
                        2,
                        new MainTabData.OnItemClickListener() {
                            // The add button on the label tab opens the label modify page and
                            // returns true; the tab click listener below returns false after
                            // recording the click.
                            @Override
                            public boolean onClick(BaseFragment fragment, View view,
                                                   int position, @Nullable String extra) {
                                //创建标签
                                CmtyLabelModifyFragment.showThisPage(fragment, 0, null, false);
                                return true;
                            }
                        }).buildDrawable(R.drawable.bsvw_comm_add)
        ).buildWeight(33).buildClickListener(
                new MainTabData.OnItemClickListener() {
                    // Tab clicks are only recorded for user behaviour statistics.
                    @Override
                    public boolean onClick(BaseFragment fragment, View v, int position, @Nullable String extra) {
                        // 添加用户行为分析统计
                        UserAnalysisAgent.Click.tagTab(fragment.getContext());
                        return false;
                    }
                }));
        // 只有wifi 设备才能够添加到标签中
        SwipeItemHelper.getInstance().setCommSwipeEditListener(new OnDefaultSwipeEditListener() {
            // Returns null, meaning no swipe items, for any device that is neither a WifiDev nor a
            // Slave bound to a master; a null device from getDev fails both instanceof tests and
            // also yields null. For example a Slave whose isUnBound() is true gets null, while a
            // WifiDev gets the single edit-label item.
            @Override
            public List<SwipeEditItem> getEditItems(int handle) {
                BaseDev device = UiShareData.sApiFactory.getDev(handle);
                if (!(device instanceof WifiDev) && !(device instanceof Slave && !((Slave) device).isUnBound())) {
                    // 目前只有wifi 设备(包括wifi 从设备) 可以设置和编辑到组合
                    return null;
                }
                // Capacity 1 because exactly one entry, the edit-label item, is added.
                List<SwipeEditItem> items = new ArrayList<>(1);
                items.add(buildEditLabel().setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev device) {
                        // The permission is checked at click time, so users below ADMIN see the
                        // item but the click does nothing.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // The label list page is opened for the device's serial number.
                        CmtyLabelListFragment.showThisPage(fragment, device.getSn());
                    }
                }));
                return items;
            }
        });
    }

    /**
     * Builds the device list tab with three title items: share, add and menu; its weight is 1
     * against 33 for the label tab.
     */
    public static void registerCmtyDevListTab(){
        // 社区关注页面
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(
                        CmtyDevListFragment.class,
                        R.drawable.bsvw_tab_home,
                        R.string.bsvw_tab_home),
                new MainTabData.TopTitleItem(
                        2,
                        new MainTabData.OnItemClickListener() {
                            @Override
                            public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String extra) {
                                // The QR share page is hosted in a SimpleActivity started from the
                                // fragment's context.
                                SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                                return true;
                            }
                        }).buildDrawable(R.drawable.bsvw_title_share),
                new MainTabData.TopTitleItem(
                        2,
                        new MainTabData.OnItemClickListener() {
                            @Override
                            public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String extra) {
                                // Any open swipe row is closed with its animation before the popup
                                // is shown from the clicked view.
                                SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                DialogFactory.showPopupDialog(fragment, view,
                                        255);
                                return true;
                            }
                        }).buildDrawable(R.drawable.bsvw_comm_add),
                new MainTabData.TopTitleItem(1,
                        new MainTabData.OnItemClickListener() {
                            @Override
                            public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String extra) {
                                SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                // The menu title item also closes an open swipe row first, then
                                // opens the fragment's drawer.
                                fragment.openDrawer();
                                return true;
                            }
                        }).buildDrawable(R.drawable.bsvw_title_menu))
        .buildWeight(1));
    }

    /**
     * 数据迁移，和0.0版本无关，而是考虑到0.0版本的数据可能还有残留，做以下数据迁移操作
     */
    private void transferSharedPrf() {
        // 本地临时保存的手势密码相关信息
        CompatConfigHelper configHelper = CompatConfigHelper.getHelper();
        // Each gesture setting and the guide flag are copied one way from the old config helper
        // into CmtyLogicUiUtil; the old values are only read here.
        CmtyLogicUiUtil logicUiUtil = CmtyLogicUiUtil.getInstance();
        logicUiUtil.setGestureEnable(configHelper.isGestureEnable());
        logicUiUtil.setGestureAuthTime(configHelper.getGestureAuthTime());
        logicUiUtil.setGesturePwd(configHelper.getGesturePwd());
        logicUiUtil.setGestureFailName(configHelper.getGestureUserName());
        logicUiUtil.setGestureForget(configHelper.isGestureOverTime());
        //关注家庭页面的引导图显示途径
        logicUiUtil.setShowMainPageGuide(configHelper.isMainGuideSlide());
        //家庭创建上一个输入的值
        CmtyMenuCacheUtils.getInstance().setCmtyCreateLastInputName(configHelper.getLastCommunityName());
    }

    /**
     * 注册崩溃监听,主要是登陆信息和当前家庭
     */
    private void registerCrashListener() {
        // The map stays empty when the factory is not a CmntyApiFactory, so a crash report is
        // still produced without community data.
        CrashHandler.getInstance().addCrashListener(new CrashHandler.OnCrashListener() {
            @Override
            public Map<String, Object> onCollectCrash() throws Exception {
                Map<String, Object> map = new HashMap<>();
                if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
                    return map;
                }
                // User id, names and the current community handle are stored under fixed LINKAGE_
                // keys.
                CmntyUserInterface cmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
                //  用户信息
                map.put("LINKAGE_USER_ID", cmntyUserInterface.getUserId());
                map.put("LINKAGE_USER_NAME", cmntyUserInterface.getUserName());
                map.put("LINKAGE_USER_NICKNAME", cmntyUserInterface.getUserNickName());
                map.put("LINKAGE_CURRENT_COMMUNITY_ID", cmntyUserInterface.getCurCmntyHandle());
                //  用户所有社区信息
                List<CmntyUiInfo> cmntys = cmntyUserInterface.getCmntyList();
                // The all-community entry is added only for a non-empty list; null elements are
                // skipped.
                if (!SysUtils.Arrays.isEmpty(cmntys)) {
                    StringBuilder cmtyLinkage = new StringBuilder();
                    for (CmntyUiInfo cmntyUiInfo : cmntys) {
                        if (cmntyUiInfo != null) {
                            // Each community becomes "[name:id]" followed by the one-character
                            // separator 、, so two communities A with id 1 and B with id 2 give
                            // "[A:1]、[B:2]、".
                            cmtyLinkage.append("[").append(cmntyUiInfo.getName())
                                    .append(":").append(cmntyUiInfo.getId()).append("]、");
                        }
                    }
                    if (cmtyLinkage.length() > 0) {
                        // Cutting one character removes the trailing separator, turning
                        // "[A:1]、[B:2]、" into "[A:1]、[B:2]"; the check avoids a negative length
                        // when every element was null.
                        cmtyLinkage.setLength(cmtyLinkage.length() - 1);
                    }
                    // The StringBuilder object itself is stored as the value.
                    map.put("LINKAGE_ALL_COMMUNITY", cmtyLinkage);
                }
                return map;
            }
        });
    }

    /**
     * 注册多语言监听
     */
    private void registerLanguageAssociator() {
        ShareData.sLanguageManager.registerAssociator(new LanguageManager.LangAssociator() {
            @Override
            public void switchLanguage(LanguageManager.LanguageId languageId) {
                // Each language switch is forwarded to the native layer after mapping the
                // LanguageId through CmntyUserInfo.LanguageMap.
                CmntyUserInfo.jniSetLanguage(CmntyUserInfo.LanguageMap(languageId));
            }
        });
    }

    /**
     * 注册自定义数据提供器
     */
    private void registerUserInfoMediator() {
        // The generator ignores the incoming Parcel and always builds a new one.
        CustomMediator.getMediator().register(KEY_GENERA_USERINFO, new IDataGenerator() {
            @Override
            @NonNull
            public Parcel getGeneraData(@Nullable Parcel in) {
                // The factory is cast directly, so this expects the CmntyApiFactory installed by
                // init.
                CmntyUserInterface userInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
                String name = userInterface.getUserName();
                Parcel pcl = Parcel.obtain();
                // Two strings are written, the user name and then an empty string, so readers must
                // read two strings in that order.
                pcl.writeString(name);
                pcl.writeString("");
                return pcl;
            }
        });
    }

    /**
     * 注册全局验证器
     */
    private void registerAccountValidListener() {
        CmtyAccountHelper.getHelper().register(new AccountValidInterface() {
            @Override
            public boolean checkAccountValid() {
                // The account counts as valid only when the factory is a CmntyApiFactory and it
                // currently returns a community interface.
                return UiShareData.sApiFactory instanceof CmntyApiFactory
                        && ((CmntyApiFactory)UiShareData.sApiFactory).getCmntyInterface() != null;
            }
        });
    }

    /**
     * 捕捉全局事件,只捕捉处理自己的即可
     */
    private void registerCheckGlobalEvent() {
        // 用于监听服务器的全局提示信息
        GlobalEventHelper.getInstance().register(543,
                new GlobalEventHelper.GlobalEvent() {
            // The server notice is shown only when there is a top fragment, a community user
            // interface, a notice and a message text in the chosen language; each missing piece
            // ends the handler, two of them with an error log.
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int fId, int dataFlag) {
                final BaseFragment topFragment = GlobalEventHelper.getTopFragment();
                if (topFragment == null) {
                    return;
                }

                CmntyUserInterface cmntyUserInterface =
                        ((CmntyApiFactory)UiShareData.sApiFactory).getLnkgInterface();
                if (cmntyUserInterface == null) {
                    return;
                }
                ClibServerNotify serverNotify = cmntyUserInterface.getServerNotify();
                if(serverNotify == null){
                    Log.Fragment.e("global msg server notify is null");
                    return;
                }
                // 根据当前的语言环境，选择提示中文还是英文
                String serverMsg = serverNotify.mCnMsg;
                // Any current language other than LANG_ZH uses mEnMsg, so an English user with a
                // null mEnMsg gets no dialog even if mCnMsg is set.
                if(ShareData.sLanguageManager.getCurLanguage() !=
                        LanguageManager.LanguageId.LANG_ZH){
                    serverMsg = serverNotify.mEnMsg;
                }
                if(serverMsg == null){
                    Log.Fragment.e("global msg server notify msg is null, type = " + (int) serverNotify.mTYpe);
                    return;
                }
                final MsgDialogFragment dialogFragment =
                        DialogFactory.buildMsgDialog(serverMsg, 0);
                dialogFragment.setTitle(R.string.bsvw_comm_new_msg);
                // The positive button only dismisses the dialog.
                dialogFragment.setPositiveMsg(R.string.cmty_msg_dialog_i_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                });
                dialogFragment.show(topFragment);
            }
        });

        // 捕捉用户信息被踢等事件,进行重新登录的场景
        GlobalEventHelper.getInstance().register(544,
                new GlobalEventHelper.GlobalEvent() {
            // Handles the events for which the user must log in again; the dataFlag value decides
            // which branch runs.
            @Override
            public void onEventReceived(@NonNull final GlobalEventHelper helper, final int fId, final int dataFlag) {
                final BaseFragment topFragment = GlobalEventHelper.getTopFragment();
                if (topFragment == null) {
                    return;
                }

                // While the splash fragment is on top, the same event id, fId and dataFlag are
                // re-dispatched after 1000 ms, which repeats until another fragment is on top.
                if (topFragment instanceof CmpgSplashFragment) {
                    // 现在处于启动页,需要等待模式初始化完成后才能处理
                    Handler handler = new Handler();
                    Runnable dispatchEvent = new Runnable() {
                        @Override
                        public void run() {
                            ShareData.sKitEventDispatcher.dispatchEvent(
                                    544, fId, dataFlag);
                        }
                    };
                    handler.postDelayed(dispatchEvent, 1000);
                    return;
                }
                // For -23 the upgrade dialog is shown unless a SplashActivity is still open, the
                // low-version flag is set on the helper either way, and the handler stops.
                if (dataFlag == -23) {
                    if (ActivityManager.getInstance().findActivityByClass(SplashActivity.class) == null) {
                        // 如果不是启动页，就弹出升级提示
                        GlobalEventHelper.showAppVersionLowDialog(topFragment);
                    }
                    // 设置版本过低标记
                    helper.setAppVersionLow();
                    return;
                } else if (dataFlag != -24 &&
                        dataFlag != -18) {
                    // Any flag other than -23, -24 and -18 is ignored.
                    return;
                }

                // The dialog is skipped while the login fragment is already present.
                if (ActivityManager.getInstance().findFragment(CmtyLoginFragment.class) == null) {
                    // 非登陆页,才提示用户
                    final MsgDialogFragment dialogOffline = DialogFactory.buildMsgDialog(
                            ThemeManager.getString(R.string.cmty_kicked_by_other_tip),
                            0);
                    dialogOffline.setTitle(R.string.cmty_kicked_by_other_tip_title);
                    // Neither back nor an outside touch can close it; the relogin button is the
                    // way out.
                    dialogOffline.setCancelable(false);
                    dialogOffline.setTouchCancelEnable(false);
                    dialogOffline.setPositiveMsg(R.string.cmty_kicked_relogin, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 被踢的情况下，尝试重新登录
                            String toast = null;
                            int ret = -1;
                            if (dataFlag == -24) {
                                ret = ((CmntyApiFactory) UiShareData.sApiFactory)
                                        .getLnkgInterface().reloginUser();
                                if (ret != 0) {
                                    toast = ThemeManager.getString(R.string.bsvw_comm_login_err);
                                }
                            } else {
                                toast = ThemeManager.getString(R.string.bsvw_comm_bad_password);
                            }

                            if (toast != null) {
                                AlertToast.showAlert(toast);
                            }
                            // On failure the login page is started before all activities are
                            // finished, and the dialog is dismissed in every case.
                            if (ret != 0) {
                                CmtyLoginFragment.showThisPage(topFragment.getContext(),
                                        1);
                                ActivityManager.getInstance().finishAllActivity();
                            }
                            dialogOffline.dismiss();
                        }
                    });
                    // The handler and its dialog are passed to the helper before the dialog is
                    // shown.
                    helper.interceptEvent(this, dialogOffline);
                    dialogOffline.show(topFragment);
                }
            }
        });

        // 删除家庭跳转到首页特殊处理
        GlobalEventHelper.getInstance().registerExtraImpl(TAG_FAMILY_RECYCLE,
                new GlobalEventHelper.HookEventInterface() {
                    @Override
                    public void onEventReceived(int eventId, int cmntyHandle) {
                        // The exit message is chosen only when the last action equals
                        // EXIT_FAMILY_ACTION and isOverTime() is false; otherwise the member
                        // deletion message is used.
                        boolean isExitFamily = (getLastAction() == EXIT_FAMILY_ACTION) && !isOverTime();
                        // 弹提示,包含几个分支
                        CmntyUiInfo info = CmtyMenuUtils.getCmtyById(cmntyHandle);
                        String content;
                        // A community that is not found or has no name gets the text without a
                        // name; otherwise its name is formatted into the chosen string, giving
                        // four possible messages.
                        if (info == null || info.getName() == null) {
                            content = ThemeManager.getString(isExitFamily ?
                                    R.string.cmty_exit_family_success_tip_no_info :
                                    R.string.cmty_del_mem_tip_def);
                        } else {
                            content = String.format(ThemeManager.getString(isExitFamily ?
                                            R.string.cmty_exit_family_success_tip :
                                            R.string.cmty_del_mem_tip),
                                    info.getName());
                        }
                        // After the toast the last action is reset to 0, so a later event shows a
                        // deletion message unless the exit action is set again.
                        AlertToast.showAlertCenter(content);
                        // 退出家庭动作使用一次以后就还原
                        setLastAction(0);
                    }
                });
    }

    /**
     * native 层模块初始化
     */
    private static native int jniInitModule();
}
