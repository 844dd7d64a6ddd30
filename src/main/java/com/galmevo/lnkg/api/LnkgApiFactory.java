/*
 * Gives UI code a linkage API for one community at a time. The factory turns a community handle,
 * or the handle the shared API factory currently reports, into a ClibLnkgCmntyInfo from
 * LnkgDataManager and wraps it in CmntyInterfaceImp. The wrapper answers identity questions from
 * that info. On every call it reads rules, templates and device manifests from the shared
 * LnkgShareData.sLnkgMemCache, and it builds device lists from ShareData.sDataManager. Rule, scene
 * and device-scene changes go to LnkgInfo native calls, and their raw results are mapped through
 * KitRs.clibRsMap. The same wrapper also serves as the history-record device for linkage records.
 */
package com.galmevo.lnkg.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommLnkgHisRecdUIImpl;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.event.LnkgDataManager;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteAdvRule;
import com.galmevo.lnkg.parse.LnkgLiteSceneRule;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestDevV1;
import com.galmevo.lnkg.parse.LnkgManifestDevV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgManifestV2;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgTemplate;
import com.galmevo.lnkg.parse.LnkgTemplateBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.history.LinkageHistoryFragment;
import com.galmevo.lnkg.ui.history.LnkgHisRecdParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LnkgApiFactory
{
    /**
     * Returns null when the shared API factory is missing or is not a CmntyApiFactory. Otherwise
     * it takes the community handle that factory currently reports and delegates to the handle
     * overload, which can also return null.
     */
    @Nullable
    public LnkgCmntyInterface getCmntyInterface()
    {
        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory))
        {
            return null;
        }

        CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
        int handle = factory.getCurCmntyHandle();
        return getCmntyInterface(handle);
    }

    /**
     * Each call builds a new wrapper around the info that LnkgDataManager gives for the handle.
     * The result is null when no community info is known for that handle. History objects cached
     * by an earlier wrapper reach this one only through HistoryRecordAgent.
     */
    @Nullable
    public LnkgCmntyInterface getCmntyInterface(int handle)
    {
        ClibLnkgCmntyInfo info = LnkgDataManager.getInstance().cloneCmntyInfo(handle);
        if (info == null)
        {
            return null;
        }

        return new CmntyInterfaceImp(info);
    }

    // 社区联动操作接口.
    private class CmntyInterfaceImp implements HistoryRecordDev<ClibLnkgHisRecdItem>, LnkgCmntyInterface
    {
        /**
         * Fixed at construction. getHandle, getId, getName, isOnline, getDeviceScene and getScenes
         * read this object. Rule queries instead pass mCmnty.mId to the shared memory cache, so
         * they always see the cache's current state.
         */
        private ClibLnkgCmntyInfo mCmnty; // 社区对象.
        /**
         * Both start null and are filled on first use. Each lookup first tries the instance that
         * HistoryRecordAgent already holds for this community id.
         */
        private IHisRecdUI<ClibLnkgHisRecdItem>         mHisRecdUI      = null;
        private IHisRecdParser<ClibLnkgHisRecdItem>     mHisRecdParser  = null;


        CmntyInterfaceImp(ClibLnkgCmntyInfo cmnty)
        {
            mCmnty = cmnty;
        }

        @Override
        public int getHandle()
        {
            return mCmnty.getHandle();
        }

        @Override
        public int getId()
        {
            return mCmnty.getId();
        }

        @Override
        public String getName()
        {
            return mCmnty.getName();
        }

        @Override
        public boolean isOnline()
        {
            return mCmnty.isOnline();
        }

        /**
         * Counts only rules of the five listed classes held for this community. A community with
         * nothing but panel rules or LnkgSceneRule entries therefore reports false.
         */
        @Override
        public boolean hasLnkgRule()
        {
            int count = LnkgShareData.sLnkgMemCache.cmntyRuleCount(mCmnty.mId,
                    LnkgTemplateRule.class,   // 旧组件模板.
                    LnkgCustomRule.class,     // 旧V2协议自定义规则模型.
                    LnkgLiteSmpRule.class,       // Lite版的设备联动
                    LnkgLiteAdvRule.class,       // Lite版的面板联动.
                    LnkgLiteSceneRule.class);
            return 0 != count;
        }

        /**
         * The template list is read without any community id, so the result does not depend on
         * this wrapper's community. Only LnkgTemplate instances pass the filter, and each is
         * turned into a rule by toModuleRule, keeping cache order. The result is an empty list
         * when no such template is cached.
         */
        @Override
        // 社区的所有联动模板规则.
        public List<LnkgTemplateRule> getLnkgModules()
        {
            // 获取社区的模板.
            List<LnkgTemplateBase> modules = LnkgShareData.sLnkgMemCache.getModules();
            // 过滤出所有联动模板.
            List<LnkgTemplate> remModules = new ArrayList<>();
            for (LnkgTemplateBase it : modules)
            {
                if (it instanceof LnkgTemplate)
                {
                    remModules.add((LnkgTemplate) it);
                }
            }

            // 转换为模板规则
            List<LnkgTemplateRule> temps = new ArrayList<>();
            for (LnkgTemplate it : remModules)
            {
                temps.add(it.toModuleRule());
            }
            return temps;
        }

        /**
         * Returns whatever SysUtils.Clone.serializeDeepCopy produces, never the cached module
         * itself. An index with no module, or with a module that is not a LnkgLiteTemplate, gives
         * null.
         */
        @Override
        // index: 模块索引.
        @Nullable
        public LnkgLiteTemplate getLiteLnkgModule(int index)
        {
            LnkgTemplateBase rule = LnkgShareData.sLnkgMemCache.getModule(index);
            if (null != rule && rule instanceof LnkgLiteTemplate)
            {
                LnkgLiteTemplate temp = (LnkgLiteTemplate) rule;
                return SysUtils.Clone.serializeDeepCopy(temp);
            }
            return null;
        }

        /**
         * Uses the same type filter as getLnkgModules, but keeps LnkgLiteTemplate entries and runs
         * each one through serializeDeepCopy before adding it. Order follows the cache's module
         * list.
         */
        @Override
        // 获取Lite版的规则模块.
        public List<LnkgLiteTemplate> getLiteLnkgModules()
        {
            // 获取社区的模板.
            List<LnkgTemplateBase> modules = LnkgShareData.sLnkgMemCache.getModules();

            List<LnkgLiteTemplate> temps = new ArrayList<>();
            for (LnkgTemplateBase it : modules)
            {
                if (it instanceof LnkgLiteTemplate)
                {
                    LnkgLiteTemplate temp = (LnkgLiteTemplate) it;
                    temps.add(SysUtils.Clone.serializeDeepCopy(temp));
                }
            }
            return temps;
        }

        /**
         * Picks a branch by exact class name, not instanceof, so a subclass of a listed class
         * falls through to the final copy-only path. Returns null when the cache holds no rule at
         * this index for the community. Any exception thrown inside the try is logged and also
         * turns into null.
         */
        @Override
        // index: 规则索引.
        @Nullable
        public LnkgRuleBase getLnkgRule(int index)
        {
            LnkgRuleBase rule = LnkgShareData.sLnkgMemCache.getRule(mCmnty.mId, index);
            if (null == rule)
            {
                return null;
            }

            // 自定义规则, Lite设备联动, Lite面板联动, Scene,  V2规则模型 : 深度拷贝一份出来.
            String classname = rule.getClass().getName();
            try
            {
                // Five classes share this branch and are handled as LnkgCustomRule. For example, a
                // LnkgLiteSmpRule is copied and makeComplete runs on the copy, so the cached rule
                // is not completed by this call.
                if (classname.equals(LnkgCustomRule.class.getName())
                    || classname.equals(LnkgLiteAdvRule.class.getName())
                    || classname.equals(LnkgLiteSmpRule.class.getName())
                    || classname.equals(LnkgLiteSceneRule.class.getName())
                    || classname.equals(LnkgSceneRule.class.getName()))
                {
                    LnkgCustomRule cust = (LnkgCustomRule) rule;
                    LnkgCustomRule custClone = SysUtils.Clone.serializeDeepCopy(cust);
                    custClone.makeComplete();
                    return custClone;
                }
                else if (classname.equals(LnkgTemplateRule.class.getName()))
                {
                    // 组件模块, 需要填入整个模板的数据.
                    LnkgTemplateRule tempRule = (LnkgTemplateRule) rule;
                    // For template rules, the object makeComplete returns is what the caller gets.
                    // Panel rules in the next branch come back as the cached instance itself.
                    return tempRule.makeComplete();
                }
                else if (classname.equals(LnkgPanelRule.class.getName()))
                {
                    // 面板联动规则直接返回.
                    return (LnkgPanelRule) rule;
                }
            }
            catch (Exception e)
            {
                Log.Community.e(e.getMessage());
                return null;
            }
            // 其他规则模型: 深度拷贝一份.
            return SysUtils.Clone.serializeDeepCopy(rule);
        }

        /**
         * Walks the list the cache returns for this community and changes it in place: it swaps in
         * completed rules and removes anything that is not a V2 model. That same list object is
         * then returned. Unlike getLnkgRule, this method drops LnkgSceneRule and LnkgPanelRule
         * entries.
         */
        @Override
        // 获取该社区的所有联动规则.
        public List<LnkgRuleBase> getLnkgRules()
        {
            // 社区的规则
            List<LnkgRuleBase> cmntyRules = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            // 矫正,. 所有V2的规则模型 需要重新赋值所有的设备数据. 模型为V2的规则才加入.
            for (int i = 0; i < cmntyRules.size(); i++)
            {
                LnkgRuleBase rule = cmntyRules.get(i);
                String classname = rule.getClass().getName();
                try
                {
                    LnkgRuleBase ruleClone;
                    if (classname.equals(LnkgCustomRule.class.getName())
                            || classname.equals(LnkgLiteSmpRule.class.getName())
                            || classname.equals(LnkgLiteSceneRule.class.getName())
                            || classname.equals(LnkgLiteAdvRule.class.getName()))
                    {
                        // 规则库给我们的规则模型直接更换为深度拷贝出来的.
                        ruleClone = (LnkgCustomRule)rule;
                        // The copy is completed and then written back into slot i, so the returned
                        // list holds completed copies instead of the cached rule objects.
                        ruleClone = SysUtils.Clone.serializeDeepCopy(ruleClone);
                        ((LnkgCustomRule) ruleClone).makeComplete();
                        cmntyRules.set(i, ruleClone);
                    }
                    else if (classname.equals(LnkgTemplateRule.class.getName()))
                    {
                        // 组件模块, 需要填入整个模板的数据.
                        ruleClone = (LnkgTemplateRule)rule;
                        // makeComplete's return value, not the original rule, is stored in slot i.
                        ruleClone = ((LnkgTemplateRule) ruleClone).makeComplete();
                        cmntyRules.set(i, ruleClone);
                    }
                    else
                    {
                        // 不属于V2的规则模型，需要移除
                        cmntyRules.remove(i);
                        // Stepping i back makes the next pass read the element that shifted into
                        // slot i. For [Custom, Panel, Template], the Panel at index 1 is removed,
                        // i drops to 0 and returns to 1, and the Template now at index 1 is
                        // processed.
                        i--;
                    }
                }
                catch (Exception e)
                {
                    // A rule whose copy or completion throws is dropped without logging, with the
                    // same index step-back as the removal branch.
                    cmntyRules.remove(i);
                    // 由于发生了移除操作，索引需要--
                    i--;
                }
            }

            return cmntyRules;
        }

        /**
         * With smp true, keeps only LnkgLiteSmpRule entries. With smp false, keeps LnkgLiteAdvRule
         * entries plus panel rules that report Lite exec rule ids. Lite rules are replaced by
         * completed copies, while kept panel rules stay as the cached instances. For example, smp
         * false over [LiteSmp, LiteAdv, Panel with Lite ids] leaves [copy of LiteAdv, Panel].
         */
        @Override
        // 获取Lite版的联动规则. smp为true: Lite设备联动; 为false: Lite面板联动.
        public List<LnkgRuleBase> getLiteLnkgRules(boolean smp)
        {
            List<LnkgRuleBase> cmntyRules = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            for (int i = 0; i < cmntyRules.size(); i++)
            {
                LnkgRuleBase rule = cmntyRules.get(i);
                String classname = rule.getClass().getName();
                try
                {
                    if (smp && classname.equals(LnkgLiteSmpRule.class.getName()))
                    {
                        LnkgLiteSmpRule ruleClone = SysUtils.Clone.serializeDeepCopy((LnkgLiteSmpRule) rule);
                        ruleClone.makeComplete();
                        cmntyRules.set(i, ruleClone);
                    }
                    else if (!smp && classname.equals(LnkgLiteAdvRule.class.getName()))
                    {
                        LnkgLiteAdvRule ruleClone = SysUtils.Clone.serializeDeepCopy((LnkgLiteAdvRule) rule);
                        ruleClone.makeComplete();
                        cmntyRules.set(i, ruleClone);
                    }
                    else if (!smp && classname.equals(LnkgPanelRule.class.getName())
                            && ((LnkgPanelRule) rule).hasLiteExecRuleIds())
                    {
                        // 带有Lite动作规则的面板联动保留.
                        cmntyRules.set(i, rule);
                    }
                    else
                    {
                        cmntyRules.remove(i);
                        i--;
                    }
                }
                catch (Exception e)
                {
                    // As in getLnkgRules, a failing entry is removed and i steps back so no
                    // element is skipped.
                    cmntyRules.remove(i);
                    i--;
                }
            }
            return cmntyRules;
        }

        /**
         * Only the first device in the list is matched against the V2 manifest, by subtype, ext
         * type and extra type. The id of the first entry whose isMyDev accepts that digest is
         * returned, and the other devices in the list are ignored. The result is null when the
         * manifest or its V2 list is missing, when the list passed in is empty, or when no entry
         * matches.
         */
        @Override
        public String getDeviceId(List<BaseDev> devs)
        {
            LnkgManifestV2 manifest2 = LnkgShareData.sLnkgMemCache.getManifestV2();

            if(manifest2 == null)
            {
                return null;
            }

            List<LnkgManifestDevV2> devs2  = manifest2.getLnkgDevsV2();
            if(devs2 == null)
            {
                return null;
            }

            if(devs.isEmpty())
            {
                return null;
            }

            BaseDev dev = devs.get(0);
            ClibDevDigest digest = new ClibDevDigest();
            digest.mSubtype = dev.getSubType();
            digest.mExttype = dev.getExtType();
            digest.mExtratype = dev.getExtraType();

            for(LnkgManifestDevV2 dev2 : devs2)
            {
                if(dev2.isMyDev(digest))
                {
                    return  dev2.getDevId();
                }
            }
            return null;
        }

        /**
         * The V2 manifest is used through the LnkgManifestV1 type, so findLnkgDev runs on
         * whichever manifest v2 selects. Trigger devices must be online, support linkage and be
         * authorized. Action devices only need authorization, and slaves must also not be unbound.
         * The result is an empty list, never null, when the manifest or the device entry is
         * missing.
         */
        @Override
        public List<BaseDev> getLnkgDevs(String devId, boolean v2, boolean isTrigger)
        {
            List<BaseDev> devs = new ArrayList<>();

            LnkgManifestV1 manifest = v2 ? LnkgShareData.sLnkgMemCache.getManifestV2() : LnkgShareData.sLnkgMemCache.getManifestV1();
            if (null == manifest)
            {
                return devs;
            }
            // 清单中对应的联动设备.
            LnkgManifestDevV1 manDev = manifest.findLnkgDev(devId);
            if (null == manDev)
            {
                return devs;
            }

            // 与该设备类型匹配的设备.
            List<DevInfoInterface> devInfos = ShareData.sDataManager.cloneInfoInterfaces(manDev);
            for (DevInfoInterface it : devInfos)
            {
                if (isTrigger)
                {
                    // 1.设备是否支持联动. 在线, 支持联动.
                    if (!it.isOnline() || !it.isSupportLnkg())
                    {
                        continue;
                    }

                    BaseDev ctrlDev = (BaseDev) it.createDevInterface();
                    // 2.必须是已经授权的设备才允许作为联动设备.
                    if (!ctrlDev.isAuthorized())
                    {
                        continue;
                    }
                    devs.add(ctrlDev);
                }
                else
                {
                    // For actions, neither online state nor linkage support is checked; only
                    // authorization and, for slaves, bound state matter.
                    DevInterface ctrlDev = it.createDevInterface();
                    if(ctrlDev.isAuthorized())
                    {
                        if(ctrlDev instanceof Slave)
                        {
                            Slave slave = (Slave)ctrlDev;
                            if (!slave.isUnBound())
                            {
                                devs.add((BaseDev) ctrlDev);
                            }
                        }
                        else
                        {
                            devs.add((BaseDev) ctrlDev);
                        }
                    }
                }
            }
            return devs;
        }

        /**
         * Applies the same device filters as getLnkgDevs, but across every V2 manifest entry, and
         * gates each entry first by canBeLiteTrigger or canBeLiteExec. A missing manifest or empty
         * V2 list gives null. If entries exist but no device passes, the result is an empty list.
         */
        @Override
        // 社区中能作为Lite联动触发/动作的设备.
        public List<BaseDev> getLiteLnkgDevs(boolean isTrigger)
        {
            List<BaseDev> devs = new ArrayList<>();

            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (null == manifest)
            {
                return null;
            }
            // 清单中的v2协议的设备.
            List<LnkgManifestDevV2>devList = manifest.getLnkgDevsV2();
            if(SysUtils.Arrays.isEmpty(devList))
            {
                return null;
            }
            // 支持联动.
            for(LnkgManifestDevV2 devV2 : devList)
            {
                if (isTrigger)
                {
                    if(!devV2.canBeLiteTrigger())
                    {
                        continue;
                    }
                }
                else
                {
                    if(!devV2.canBeLiteExec())
                    {
                        continue;
                    }
                }

                // Each qualifying manifest entry is resolved to device infos by the data manager.
                // Devices from all entries are appended in manifest order.
                List<DevInfoInterface> devInfos = ShareData.sDataManager.cloneInfoInterfaces(devV2);

                for (DevInfoInterface it : devInfos)
                {
                    if (isTrigger)
                    {
                        // 1.设备是否支持联动. 在线, 支持联动.
                        if (!it.isOnline() || !it.isSupportLnkg())
                        {
                            continue;
                        }
                        BaseDev ctrlDev = (BaseDev) it.createDevInterface();
                        // 2.必须是已经授权的设备才允许作为触发设备.
                        if (!ctrlDev.isAuthorized())
                        {
                            continue;
                        }
                        devs.add(ctrlDev);
                    }
                    else
                    {
                        DevInterface ctrlDev = it.createDevInterface();
                        // 过滤设备
                        if(!ctrlDev.isAuthorized())
                        {
                            continue;
                        }
                        if(ctrlDev instanceof Slave)
                        {
                            Slave slave = (Slave)ctrlDev;
                            if (slave.isUnBound())
                            {
                                continue;
                            }
                            devs.add((BaseDev) ctrlDev);
                        }
                        else
                        {
                            devs.add((BaseDev) ctrlDev);
                        }
                    }
                }
            }
            return devs;
        }

        /**
         * Builds a digest from the device's subtype, ext type and extra type, then returns the UI
         * info of the first V2 manifest entry that claims it. The result is null when there is no
         * manifest, no V2 device or no match.
         */
        @Override
        public LnkgDevUiInfo getLiteLnkgDevType(BaseDev baseDev)
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if (null == manifest)
            {
                return null;
            }
            List<LnkgManifestDevV2> devList = manifest.getLnkgDevsV2();
            if (SysUtils.Arrays.isEmpty(devList))
            {
                return null;
            }

            ClibDevDigest deviceDigest = ClibDevDigest.makeDigest(baseDev.getSubType(), baseDev.getExtType(), baseDev.getExtraType());
            for (LnkgManifestDevV2 dev : devList)
            {
                if (dev.isMyDev(deviceDigest))
                {
                    return dev.createUiInfo(manifest);
                }
            }

            return null;
        }

        /**
         * Looks up by manifest device id, unlike getLiteLnkgDevType. It does not check whether any
         * real device of that type exists.
         */
        @Override
        // 获取V2规则下的设备当前支持的可联动信息.
        public LnkgDevUiInfo getCustomLnkgDevType(String devId)
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            LnkgManifestDevV2 dev = manifest.findLnkgDev(devId);
            if(dev == null)
            {
                return null;
            }
            return dev.createUiInfo(manifest);
        }

        /**
         * First removes manifest entries that cannot fill the requested role. It then keeps an
         * entry only if at least one active device of its type exists; for triggers, that device
         * must also be online and support linkage. The result is null when the manifest or V2 list
         * is missing or the data manager knows no devices; otherwise it is a possibly empty list
         * of UI infos.
         */
        @Override
        public List<LnkgDevUiInfo> getCustomLnkgDevTypes(boolean isTrigger)
        {
            LnkgManifestV2 manifest2 = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest2 == null)
            {
                return null;
            }
            List<LnkgManifestDevV2> devs2  = manifest2.getLnkgDevsV2();
            if(devs2 == null)
            {
                return null;
            }

            // 过滤出还是当前可以关联的
            for(int i = 0; i < devs2.size(); ++i)
            {
                LnkgManifestDevV2 dev2 = devs2.get(i);
                if(isTrigger)
                {
                    if(!dev2.canBeTrigger())
                    {
                        // The removal edits the list getLnkgDevsV2 returned, and --i keeps the
                        // next entry from being skipped after the shift.
                        devs2.remove(i);
                        --i;
                    }
                }
                else
                {
                    if(!dev2.canBeExec())
                    {
                        devs2.remove(i);
                        --i;
                    }
                }
            }


            // Used only as a guard: when the data manager reports no devices at all, null is
            // returned before any UI info is built.
            List<DevInfoInterface> devInfos = ShareData.sDataManager.cloneAllInfoInterface();
            if(SysUtils.Arrays.isEmpty(devInfos))
            {
                return null;
            }
            List<LnkgDevUiInfo> devs = new ArrayList<>();

            for(LnkgManifestDevV2 dev2 : devs2)
            {
                List<DevInfoInterface> typeInfos = ShareData.sDataManager.cloneInfoInterfaces(dev2);

                boolean found = false;

                // Authorization is not checked here. The first active device that passes the
                // trigger checks is enough to include the manifest entry.
                for(DevInfoInterface info : typeInfos)
                {
                    if(!info.isActive())
                    {
                        continue;
                    }

                    if(isTrigger)
                    {
                        if(!info.isOnline() || !info.isSupportLnkg())
                        {
                            continue;
                        }
                    }
                    found = true;
                    break;
                }

                if(found == false)
                {
                    continue;
                }

                devs.add(dev2.createUiInfo(manifest2));
            }
            return devs;
        }

        /**
         * Returns null when the manifest or device entry is missing, or when the entry cannot fill
         * the requested role. Handles the data manager cannot resolve are skipped, so a list of
         * only unknown handles still reaches getSupportCfg, with an empty device list.
         */
        @Override
        // 根据V2协议规则的配置信息. 获取当前设备支持的联动规则配置信息.
        public List<LnkgManifestCfgGroup> getCustomLnkgCfsItems(List<Long> handles, String devId, boolean trigger)
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            LnkgManifestDevV2 manDev = manifest.findLnkgDev(devId);
            if (null == manDev)
            {
                return null;
            }

            if ((trigger && !manDev.canBeTrigger())
                    || (!trigger && !manDev.canBeExec()))
            {
                return null;
            }
            List<DevInfoInterface>createDevs = new ArrayList<>();

            for(Long devHandle : handles)
            {
                DevInfoInterface dev =  ShareData.sDataManager.cloneInfoInterface(devHandle);
                if(dev == null)
                {
                    continue;
                }
                createDevs.add(dev);
            }

            return manDev.getSupportCfg(manifest, createDevs, trigger);
        }

        @Override
        // 根据ManifestV2,获取延时配置项.
        public LnkgManifestCfgItemV2 getCustomLnkgDelayCfg()
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            return manifest.getDelayCfg();
        }

        @Override
        // 根据ManifestV2,获取设备定时项.
        public LnkgDevUiInfo getCustomLnkgTimer()
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            return manifest.createTimerDevUiInfo();
        }

        @Override
        // 根据ManifestV2,获取设备定时配置项.
        public LnkgManifestCfgItemV2 getCustomLnkgTimerCfg()
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            return manifest.getTimerCfg();
        }

        @Override
        // 根据ManifestV2,获取设备生效时段配置项.
        public LnkgManifestCfgItemV2 getCustomLnkgEnablePeriodCfg()
        {
            LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest == null)
            {
                return null;
            }
            return manifest.getEnablePeriodCfg();
        }

        /**
         * Marks a group chosen only when every rule config name is found in it, and only then
         * stores the configs on the group. Example: configs named a and b against a group that
         * holds only a give count 1 of 2, so that group is left unchosen. An empty config list
         * gives count 0, which equals size 0, so every group is marked chosen. A null from
         * getCustomLnkgCfsItems is returned as is.
         */
        @Override
        public List<LnkgManifestCfgGroup> getCustomLnkgRuleCfsItems(List<LnkgCfgItemBase> ruleCfgs, List<Long> handles, String devId, boolean trigger)
        {
            // 先得到V2协议规则的配置组概况
            List<LnkgManifestCfgGroup> groups =  getCustomLnkgCfsItems(handles, devId, trigger);

            if(groups != null)
            {
                for(LnkgManifestCfgGroup group : groups)
                {
                    int count = 0;
                    for(LnkgCfgItemBase ruleCfg : ruleCfgs)
                    {
                        // 找到查找字符串
                        if(group.findCfgItem(ruleCfg.getName()) != null)
                        {
                            count++;
                        }
                    }

                    if(count == ruleCfgs.size())
                    {
                        // 这里真正去填充item
                        group.setChoosed(true);
                        group.setRuleCfgs(ruleCfgs);
                    }
                    else
                    {
                        group.setChoosed(false);
                    }
                }
            }
            return groups;
        }

        @Override
        // 下发规则. 新增规则时 id 传 0.
        public int addLnkgRule(String data)
        {
            return editLnkgRule(0, data);
        }

        /**
         * Sends the community handle and id, the rule id and the rule data to the native add call.
         * The raw result is mapped through KitRs.clibRsMap, and the same path serves both adding
         * and editing.
         */
        @Override
        public int editLnkgRule(int id, String data)
        {
            int handle = LnkgInfo.jniLnkgRuleAdd(getHandle(), getId(), id, data);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Asks the native layer to reserve count rule ids for this community and returns the
         * mapped result code.
         */
        @Override
        public int preAllocRuleId(int count)
        {
            int handle = LnkgInfo.jniLnkgPreAllocRuleId(getHandle(), getId(), count);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Stores data under an id that preAllocRuleId reserved; the boolean passed to the native
         * call is fixed to true.
         */
        @Override
        public int addPreAllocRule(int ruleId, String data)
        {
            int handle = LnkgInfo.jniLnkgAddPreAllocRule(getHandle(), getId(), true, ruleId, data);
            return KitRs.clibRsMap(handle);
        }
        /**
         * Unlike the rule calls, the scene calls pass mCmnty.mId instead of the handle and id
         * pair. The save index, rule id, scene name and JSON all come from the rule object, and
         * the boolean is fixed to true.
         */
        @Override
        // 添加或修改场景联动规则.
        public int addOrSetSceneRule(LnkgSceneRule rule)
        {
            int saveId = rule.getIndex();
            int ruleId = rule.getRuleId();
            String sceneName = rule.getSceneName();
            String json = rule.toJson();
            int handle = LnkgInfo.jniLnkgSceneSet(mCmnty.mId, saveId, ruleId, true, sceneName, json);
            return KitRs.clibRsMap(handle);
        }

        @Override
        // 修改场景联动的名字
        public int modSceneRuleName(int index, String newName)
        {
            int handle = LnkgInfo.jniLnkgSceneModName(mCmnty.mId, index, newName);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Deletes the scene rule at the given index for this community and returns the mapped
         * result code.
         */
        @Override
        public int delSceneRule(int index)
        {
            int handle = LnkgInfo.jniLnkgSceneDel(mCmnty.mId, index);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Each rule operation here passes the handle, the id and the rule index to its native call
         * and maps the result code.
         */
        @Override
        public int enableLnkgRule(int index, boolean enable)
        {
            int handle = LnkgInfo.jniLnkgRuleEnable(getHandle(), getId(), index, enable);
            return KitRs.clibRsMap(handle);
        }

        @Override
        public int execLnkgRule(int index)
        {
            int handle = LnkgInfo.jniLnkgRuleExec(getHandle(), getId(), index);
            return KitRs.clibRsMap(handle);
        }

        @Override
        public int delLnkgRule(int index)
        {
            int handle = LnkgInfo.jniLnkgRuleDel(getHandle(), getId(), index);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Returns the first cached panel rule for this community whose trigger matches the device
         * id, sub id and din. It is the cached instance, not a copy, and the result is null when
         * none match.
         */
        @Override
        public LnkgPanelRule getPanleRule(long deviceId, long subid, int din)
        {
            List<LnkgRuleBase> rules = LnkgShareData.sLnkgMemCache.getCmntyRules(mCmnty.mId);
            for(LnkgRuleBase rule : rules)
            {
                if(!(rule instanceof LnkgPanelRule))
                {
                    continue;
                }
                LnkgPanelRule panel = (LnkgPanelRule) rule;
                if(panel.matchPanelTrigger(deviceId, subid, din))
                {
                    return panel;
                }
            }
            return null;
        }

        /**
         * Returns false when the manifest or the device entry is missing; otherwise it returns the
         * entry's answer for the trigger or action role.
         */
        @Override
        public boolean isLnkgDevSingleChoozen(String devId, boolean trigger)
        {
            LnkgManifestV2 manifest2 = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest2 == null)
            {
                return false;
            }
            LnkgManifestDevV2 dev2 = manifest2.findLnkgDev(devId);
            if(dev2 == null)
            {
                return false;
            }
            return dev2.isSingleChoozen(trigger);
        }

        /**
         * With no manifest or device entry the answer is NONE, so callers see no conflict.
         */
        @Override
        // 对比互斥关系. 触发时判断是否互斥, 动作时获取互斥配置.
        public LnkgManifestMutexItem.ExcludeType checkMutex(String devId, List<LnkgManifestCfgItemV2> ruleCfgs, LnkgManifestCfgItemV2 cfg, boolean trigger)
        {
            LnkgManifestV2 manifest2 = LnkgShareData.sLnkgMemCache.getManifestV2();
            if(manifest2 == null)
            {
                return LnkgManifestMutexItem.ExcludeType.NONE;
            }
            LnkgManifestDevV2 manDev = manifest2.findLnkgDev(devId);
            if(manDev == null)
            {
                return LnkgManifestMutexItem.ExcludeType.NONE;
            }

            if(trigger)
            {
                return manDev.isMutexed(ruleCfgs, cfg);
            }

            return manDev.mutexCfgItems(ruleCfgs, cfg);
        }

        /**
         * Returns the array held by the wrapped info directly, so changes to its elements affect
         * that object. Device-scene changes go through the native calls below, keyed by community
         * id.
         */
        @Override
        public ClibDeviceScene[] getDeviceScene()
        {
            return mCmnty.mDevScenes;
        }

        @Override
        public int clearDevScene(int index)
        {
            int handle = LnkgInfo.jniClearDevScene(getId(), index);
            return KitRs.clibRsMap(handle);
        }

        @Override
        public int execDevScene(int index)
        {
            int handle = LnkgInfo.jniExecDevScene(getId(), index);
            return KitRs.clibRsMap(handle);
        }

        /**
         * The index array is passed to the native call unchanged.
         */
        @Override
        public int dispatchDevScene(int[] indexs)
        {
            int handle = LnkgInfo.jniDispatchDevScene(getId(), indexs);
            return KitRs.clibRsMap(handle);
        }

        /**
         * Passes the JNI form of the ClibDeviceSceneRule class name along with the rules and the
         * enable byte.
         */
        @Override
        public int editDevScene(int index, byte enable, ClibDeviceSceneRule[] rules)
        {
            int handle = LnkgInfo.jniEditDevScene(getId(), index, enable, rules, JniUtil.toJniClassName(ClibDeviceSceneRule.class));
            return KitRs.clibRsMap(handle);
        }

        /**
         * Returns null when the wrapped info has no scenes or its rule list is empty. It clones
         * each scene, then calls setLastExec only on the scene whose rule ran most recently.
         * Example: scenes bound to rules 5 and 7, with last exec times 100 and 200, mark scene
         * index 1. The comparison is strict and time starts at 0, so on a tie the scene seen first
         * is kept, and rules that never ran mark nothing.
         */
        @Override
        public ClibLnkgScene[] getScenes()
        {
            if(mCmnty.mScenes == null || SysUtils.Arrays.isEmpty(mCmnty.getRules()))
            {
                return null;
            }
            ClibLnkgScene[] scenes = new ClibLnkgScene[mCmnty.mScenes.length];

            // 先把所有的数据复制一份
            try
            {
                for(int i = 0; i < scenes.length; ++i)
                {
                    scenes[i] = mCmnty.mScenes[i].clone();
                }
            }
            catch (CloneNotSupportedException e)
            {
                // Any clone failure returns null instead of a partly filled array.
                e.printStackTrace();
                return null;
            }

            // 根据规则库的执行时间 寻找最后执行的那个场景
            int sceneIndex = -1;
            int time = 0;
            for(int i = 0; i < scenes.length; ++i)
            {
                ClibLnkgScene scene = scenes[i];
                for(ClibLnkgRule rule : mCmnty.mRuleInfo.mRules)
                {
                    if(rule.mId == scene.mRuleId && rule.mLastExecTime > time)
                    {
                        time = rule.mLastExecTime;
                        sceneIndex = i;
                        // break leaves only the inner rule loop; the scan goes on with the next
                        // scene.
                        break;
                    }
                }
            }

            // sceneIndex stays -1 when no matching rule has a positive exec time, so no scene is
            // marked.
            if(sceneIndex >= 0 && sceneIndex < scenes.length)
            {
                scenes[sceneIndex].setLastExec();
            }
            return scenes;
        }

        /**
         * Once set on this wrapper, the field is returned without asking HistoryRecordAgent again.
         * A new UI object is saved under the community id so other wrappers for the same id reuse
         * it.
         */
        @Override
        public IHisRecdUI<ClibLnkgHisRecdItem> getHisRecdUiInterface()
        {
            if (null == mHisRecdUI)
            {
                mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getId());
                if (null == mHisRecdUI)
                {
                    mHisRecdUI = new CommLnkgHisRecdUIImpl(getHandle(), getId());
                    HistoryRecordAgent.getInstance().saveHisRecdUI(getId(), mHisRecdUI);
                }
            }
            return mHisRecdUI;
        }

        @Override
        public boolean isSupportHisRecd()
        {
            return true;
        }

        @Override
        public Class<ClibLnkgHisRecdItem> getHisItemClass()
        {
            return ClibLnkgHisRecdItem.class;
        }

        /**
         * Ignores the record passed in, opens the linkage history page for this community id and
         * always reports true.
         */
        @Override
        public boolean gotoHisRecdPage(Context context, ClibLnkgHisRecdItem historyRecord)
        {
            LinkageHistoryFragment.showThisPage(context, getId());
            return true;
        }

        /**
         * Follows the same lookup, create and save pattern as getHisRecdUiInterface, keyed by the
         * community id.
         */
        @Override
        public IHisRecdParser<ClibLnkgHisRecdItem> getHisRecdItemParser()
        {
            if (null == mHisRecdParser)
            {
                mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getId());
                if (null == mHisRecdParser)
                {
                    mHisRecdParser = new LnkgHisRecdParser();
                    HistoryRecordAgent.getInstance().saveHisRecdParser(getId(), mHisRecdParser);
                }
            }
            return mHisRecdParser;
        }
    }
}
