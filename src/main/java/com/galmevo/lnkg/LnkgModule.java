/*
 * Connects the linkage feature (scene modes and linkage rules) to the host framework through the
 * ModuleInterface callbacks. init sets the shared extension-data manager, clears the cache when
 * the language changes, and claims event ids 2100–2299 on both the generic event processing thread
 * and the event pump. It also records the JNI data classes for copying and registers the rule
 * generators. run then registers admin-only permissions, the speech controller with its item
 * builder, and the account-valid check, which read the community interface from LnkgShareData when
 * they are called. The static methods add the device-list and history tabs to the main tab page.
 */
package com.galmevo.lnkg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
import com.galmevo.history.ui.CommHistorySettingFragment;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgRuleInfo;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.ClibLnkgTemplate;
import com.galmevo.lnkg.data.ClibLnkgUserInfo;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.event.ClibLnkgDataHook;
import com.galmevo.lnkg.event.LnkgDataManager;
import com.galmevo.lnkg.event.LnkgEventMapper;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteAdvRule;
import com.galmevo.lnkg.parse.LnkgLiteSceneRule;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.CmtyLnkgDevListFragment;
import com.galmevo.lnkg.ui.history.LnkgHistorySetsFragment;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动模块集成类
 *
 */
public class LnkgModule implements ModuleInterface {
    /**
     * Identifier returned by moduleName.
     */
    private static final String NAME = "module_linkage";
    /**
     * Names given to the data hook and the event mapper created in init.
     */
    private static final String LE_DATA_HOOK = "lnkg_data_hook";
    private static final String LKE_MAPPER = "lnkg_lke_mapper";
    // 社区：联动模式的可操作权限
    // 新增场景模式
    public static final String CMTY_PMS_SCENE_MODE_ADD = "cmty_scene_mode_add";
    // 删除场景模式
    public static final String CMTY_PMS_SCENE_MODE_DEL = "cmty_scene_mode_del";
    // 编辑场景模式
    public static final String CMTY_PMS_SCENE_MODE_EDIT = "cmty_scene_mode_edit";
    // 新增联动规则
    public static final String CMTY_PMS_LINKAGE_RULE_ADD = "cmty_linkage_rule_add";
    // 删除联动规则
    public static final String CMTY_PMS_LINKAGE_RULE_DEL = "cmty_linkage_rule_del";
    // 编辑联动规则
    public static final String CMTY_PMS_LINKAGE_RULE_EDIT = "cmty_linkage_rule_edit";
    // 启用/禁用联动规则
    public static final String CMTY_PMS_LINKAGE_RULE_ENABLED = "cmty_linkage_rule_enabled";

    /**
     * Filled by loadJniClass and handed out unchanged by getJniClass, so it is empty until init
     * has run; entries are only appended, never removed.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * The mapper covers the same 2100–2299 range that initEventProc registers on the processing
     * thread, so the two registrations must be changed together.
     */
    private void initEventMapper() {
        ShareData.sClibEventPump.addEventMapper(new LnkgEventMapper(LKE_MAPPER, 2100, 2299));
    }

    private void initEventProc() {
        // 通过事件处理线程名称查找事件处理线程
        BaseClibEventProc eventProc =
                ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // Init stops with an exception here because the data hook below can only be attached to
        // that processing thread.
        if (eventProc == null) {
            throw new RuntimeException("cannot find proc : wukit_ue_proc_thread");
        }

        // The care range is set on the hook before it is added to the processing thread.
        ClibLnkgDataHook clibDataHook = new ClibLnkgDataHook(LE_DATA_HOOK);
        // 将联动，场景模式部分的事件作为数据变更事件
        clibDataHook.registerCareEvent(0, 2100, 2299);
        // 将数据变更事件的处理接口安放在通用事件处理线程中
        eventProc.addEventHook(clibDataHook);

        // 在通用事件处理线程中也维护一份
        eventProc.addEventRange(2100, 2299);
    }

    /**
     * Runs the native module init first, then collects copy info for the eleven linkage data
     * classes into mClassCopyInfos.
     */
    private void loadJniClass() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgScene.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDeviceScene.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDeviceSceneRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgCmntyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgManifest.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgTemplate.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgRuleInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWidgetInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LnkgInfo.class));
    }

    /**
     * The account counts as valid exactly when the API factory currently returns a non-null
     * community interface; the check is made again on each call rather than cached.
     */
    private void registerAccountValidListener() {
        // 联动账号有效性校验
        CmtyAccountHelper.getHelper().register(
                new AccountValidInterface() {
                    @Override
                    public boolean checkAccountValid() {
                        // 联动接口不为空，则为有效
                        return LnkgShareData.sLnkgApiFactory.getCmntyInterface() != null;
                    }
                }
        );
    }

    /**
     * Each language switch drops the linkage memory cache contents through cleanBySwitchLanguage.
     */
    private void registerLanguageAssociator() {
        // 语言管理器
        ShareData.sLanguageManager.registerAssociator(
                new LanguageManager.LangAssociator() {
                    @Override
                    public void switchLanguage(LanguageManager.LanguageId newLanguageId) {
                        // 切换语言后，清除数据
                        LnkgShareData.sLnkgMemCache.cleanBySwitchLanguage();
                    }
                }
        );
    }

    /**
     * Registers the community tab first, then generates the linkage page with false, then adds the
     * device-list tab and finally the history tab.
     */
    public static void registerLinkagePageTab() {
        CommunityModule.registerCommunityPageTab();
        // 生成联动页面
        LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        // 创建联动列表Tab
        registerLnkgDevListTab();
        // 创建联动历史Tab
        registerLnkgHistorySetTab();
    }

    /**
     * @description 创建联动列表Tab
     */
    public static void registerLnkgDevListTab() {
        // The device-list tab has three top icons: share opens the QR share page, add shows the
        // popup dialog anchored to the tapped view, and menu opens the drawer; each icon handler
        // returns true.
        CmpgMainTabFragment.registerTabItem(
                new MainTabData(
                        new BaseTabFragment.TabItemData(
                                CmtyLnkgDevListFragment.class, // Fragment
                                R.drawable.bsvw_tab_home, // 底部TabItem图标
                                R.string.bsvw_tab_home // 底部TabItem名称
                        ),
                        // 第一个Top图标
                        new MainTabData.TopTitleItem(
                                2,
                                // 点击事件-跳转到分享页面
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(final BaseFragment fragment,
                                                           View v, int data, @Nullable String info) {
                                        SimpleActivity.startFragment(
                                                fragment.getContext(), CmtyShareQrFragment.class);
                                        return true;
                                    }
                                }
                        ).buildDrawable(R.drawable.bsvw_title_share),
                        // 第二个Top图标
                        new MainTabData.TopTitleItem(
                                2,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(final BaseFragment fragment,
                                                           View v, int data, @Nullable String info) {
                                        // 关闭滑动设备
                                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                        // 添加弹框列表
                                        DialogFactory.showPopupDialog(fragment, v, 255);
                                        return true;
                                    }
                                }
                        ).buildDrawable(R.drawable.bsvw_comm_add),
                        // 第三个Top图标
                        new MainTabData.TopTitleItem(
                                1,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(final BaseFragment fragment,
                                                           View v, int data, @Nullable String info) {
                                        // 关闭滑动设备
                                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                        fragment.openDrawer();
                                        return true;
                                    }
                                }
                        ).buildDrawable(R.drawable.bsvw_title_menu)
                ).buildWeight(1) // Tab键权重
        );
    }

    /**
     * The history tab has a single settings icon that opens the history settings page.
     */
    public static void registerLnkgHistorySetTab() {
        CmpgMainTabFragment.registerTabItem(
                new MainTabData(
                        new BaseTabFragment.TabItemData(
                                LnkgHistorySetsFragment.class, // Fragment
                                R.drawable.hsry_tab_history, // 底部TabItem图标
                                R.string.hsry_tab_history // 底部TabItem名称
                        ),
                        // 第一个Top图标
                        new MainTabData.TopTitleItem(
                                2,
                                // 点击事件-跳转到设置页面
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(final BaseFragment fragment,
                                                           View v, int data, @Nullable String info) {
                                        CommHistorySettingFragment.showThisPage(fragment);
                                        return true;
                                    }
                                }
                        ).buildDrawable(R.drawable.bsvw_comm_tab_setting)
                ).buildWeight(128) // Tab键权重
                        .buildClickListener(
                                new MainTabData.OnItemClickListener() {
                                    // The tab-level listener only logs the history-tab click for
                                    // analytics and returns false, unlike the icon handlers, which
                                    // return true.
                                    @Override
                                    public boolean onClick(BaseFragment fragment, View v, int data, @Nullable String info) {
                                        UserAnalysisAgent.Click.historyTab(fragment.getContext());
                                        return false;
                                    }
                                }
                        )
        );
    }

    /**
     * All seven scene-mode and linkage-rule operations are registered at ADMIN level.
     */
    private void registerPermission() {
        // 场景模式：新增/删除/编辑，联动规则：新增/删除/编辑/启用禁用
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_ADD,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_DEL,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_EDIT,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_ADD,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_DEL,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_EDIT,PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_ENABLED,PermissionLevel.ADMIN);
    }

    /**
     * The controller serves ExecutorType.EXE_SCENE requests, and the item builder supplies the
     * names the speech layer can match to those scenes.
     */
    private void registerSpeechCtrl() {
        final SpeechControllerManager ctrlManager = SpeechControllerManager.getInstance();
        // 注册控制器
        ctrlManager.registerController(
                new WuSpeechController() {
                    @Override
                    public @NonNull ExecutorType getSpeechExecutorType() {
                        return ExecutorType.EXE_SCENE;
                    }

                    @Override
                    public void speechControl(@NonNull SpeechData data) {
                        // Only requests carrying ACTION_EXECUTE are handled; any other action
                        // leaves data without results.
                        if (!data.hasAction(ActionType.ACTION_EXECUTE)) {
                            return;
                        }

                        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                        // When no community interface is available, or the scene id list is null
                        // or empty, the method returns without adding any result.
                        if (cmntyInterface != null) {
                            List<Integer> sceneIds = data.getSceneId();
                            if (sceneIds == null || sceneIds.size() <= 0) {
                                return;
                            }

                            int result;
                            // Each id is executed in list order and its return code is appended as
                            // its own result; for ids [3, 7] execLnkgRule runs twice and data gets
                            // two ACTION_EXECUTE results, the first for 3 and the second for 7.
                            for (Integer sceneId : sceneIds) {
                                // 执行
                                result = cmntyInterface.execLnkgRule(sceneId);
                                // 填充结果
                                data.addResult(ActionType.ACTION_EXECUTE, result);
                            }
                        }
                    }
                }
        );

        // 添加场景项生成器
        ctrlManager.addSpeechItemBuilderImpl(
                new WuSpeechItemBuilderInterface() {
                    @Override
                    public @NonNull List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devices) {
                        // Returns an empty, non-null list when there is no community interface,
                        // which keeps the @NonNull contract.
                        List<SpeechItem> speechItems = new ArrayList<>();
                        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                        if (cmntyInterface == null) {
                            return speechItems;
                        }

                        // 获取所有可用的场景，添加到列表中
                        ClibLnkgScene[] allScenes = cmntyInterface.getScenes();
                        if (allScenes != null) {
                            // Only scenes whose isValid() is true become items, named by the scene
                            // name and keyed by its rule id.
                            for (ClibLnkgScene scene : allScenes) {
                                if (scene.isValid()) {
                                    speechItems.add(ExecutorItem.buildSceneItem(
                                            scene.getName(), ExecutorType.EXE_SCENE, scene.getRuleId()
                                    ));
                                }
                            }
                        }

                        // 获取所有联动规则，添加到列表中
                        List<LnkgRuleBase> allLnkgRules = cmntyInterface.getLnkgRules();
                        if (allLnkgRules != null) {
                            // Linkage rules are added after the scenes and without a validity
                            // check; each rule uses its module name as the spoken name and its
                            // rule id, so both kinds share the EXE_SCENE executor type.
                            for (LnkgRuleBase lnkgRule : allLnkgRules) {
                                speechItems.add(ExecutorItem.buildSceneItem(
                                        lnkgRule.getModuleName(), ExecutorType.EXE_SCENE, lnkgRule.getRuleId()
                                ));
                            }
                        }
                        return speechItems;
                    }
                }
        );
    }

    /**
     * 迁移旧版本的小部件配置
     */
    private void transferSharedPrf() {
        // Copies the widget enable flag, key and doname from the compatibility config into
        // WidgetHelper; it is called only from procCompatible.
        WidgetHelper widgetHelper = WidgetHelper.getInstance();
        CompatConfigHelper cfgHelper = CompatConfigHelper.getHelper();
        widgetHelper.saveWidgetEnable(cfgHelper.isWidgetEnable());
        widgetHelper.saveWidgetKey(cfgHelper.getWidgetKey());
        widgetHelper.saveDoname(cfgHelper.getWidgetDoname());
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // 初始化全局数据
        ShareData.sExtDataManager = LnkgDevExtDataManager.getInstance();
        // 初始化数据管理器
        LnkgDataManager.getInstance();
        // 注册语言管理器
        registerLanguageAssociator();
        // 初始化事件处理线程
        initEventProc();
        // 初始化事件映射器库实例
        initEventMapper();

        // 将JNI对应的java类拷贝到引用库中
        loadJniClass();

        // 注册自定义联动规则生成器
        LnkgCustomRule.registerRuleGenerator();
        // 注册场景模式联动规则生成器
        LnkgSceneRule.registerRuleGenerate();
        // 注册典型模板联动规则生成器
        LnkgTemplateRule.registerRuleGenerator();
        // 注册面板联动规则生成器
        LnkgPanelRule.registerRuleGenerator();
        // 注册极简设备联动生成器
        LnkgLiteSmpRule.registerRuleGenerator();
        // 注册极简设备高级联动规则生成器
        LnkgLiteAdvRule.registerRuleGenerator();
        // 注册极简场景生成器
        LnkgLiteSceneRule.registerRuleGenerator();
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String verFrom) {
        // Calling equals on the literal avoids a NullPointerException when verFrom is null; only
        // an upgrade from "0.0" triggers the widget migration.
        if ("0.0".equals(verFrom)) {
            this.transferSharedPrf();
        }
    }

    @Override
    public void run() {
        // 注册权限
        registerPermission();
        //注册语音控制器和场景项生成器
        registerSpeechCtrl();
        //注册联动账号有效性监听器
        registerAccountValidListener();
    }

    @Override
    public void release() {
        // Clears all scene notifications held by the shared scene manager.
        LnkgShareData.sSceneManager.removeAllNotiScene();
    }

    /**
     * Native init, called at the start of loadJniClass.
     */
    private static native int jniInitModule();
}
