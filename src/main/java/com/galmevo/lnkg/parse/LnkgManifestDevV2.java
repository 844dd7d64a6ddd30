/*
 * Turns one device entry of a linkage manifest into config data, using fastjson setters bound to
 * JSON keys, and answers which config items the selected devices can use as trigger (if) or action
 * (then). Before parsing, checkJson edits the raw JSON in place: it drops support_config entries
 * that fail their own check and removes the matching rows and columns of the mutex matrix.
 * setSupportCfgs numbers the surviving items by position, and mMutexMatrix is indexed by those
 * numbers. getSupportCfg and getSupportLiteCfg work on deep copies of the groups and fill them
 * with qualifying items and their union partners. They then pre-select prime items and run
 * mutexCfgItems to settle which items stay chosen.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.exception.LnkgManifestException;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem.ExcludeType;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestDevV2 extends LnkgManifestDevV1 {

    /**
     * setMutexMatrix rejects any mutex value whose ArrayDimention result is not this value.
     */
    private static final int MUTEX_MATRIX_DIMENTION = 2;

    //分类索引
    public static final String KEY_CATEGORY = "category";
    //图标
    public static final String KEY_ICON = "icon";
    //是否为udp设备
    public static final String KEY_IS_UDP = "is_udp";
    //支持的设备分子类型
    public static final String KEY_EXTRA_TYPE = "extra_type";
    //互斥项
    public static final String KEY_MUTEX = "mutex";
    //联动配置项
    public static final String KEY_CUSTOM_LNKG = "custom_linkage";
    //轻联动配置项
    public static final String KEY_LITE_LNKG = "lite_linkage";
    public static final String KEY_LITE_ICON = "lite_icon";
    //if列表使用条件
    public static final String KEY_IF_LIMIT = "if_limit";

    //页面显示的父分类, 具体意义由调用者处理
    private int mCategoryIndex;
    //联动配置项
    private LnkgManifestCustomCfgs mCustomCfgs;
    //轻联动配置项
    private LnkgManifestCustomLiteCfgs mCustomLiteCfgs;
    //图标
    private String mIconPath;
    //轻联动图标
    private String mLiteIconPath;
    //是否为udp设备
    private boolean mIsUdp;
    //支持的设备分子类型
    private ArrayList<Integer> mExtraTypes;
    //互斥矩阵
    private ArrayList<ArrayList<LnkgManifestMutexItem>> mMutexMatrix;
    //if列表使用条件
    private int mIfLimit;

    /**
     * One checker instance is shared by every call, so its key set is built once in the
     * DeviceJsonChecker constructor.
     */
    private static DeviceJsonChecker sJsonChecker = new DeviceJsonChecker();

    /**
     * The checker removes entries from deviceJson's arrays and may remove its custom_linkage or
     * lite_linkage keys, so the caller's object is changed.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject deviceJson, Set<String> cloudSupportInterface) {
        return sJsonChecker.check(deviceJson, cloudSupportInterface);
    }


    /**
     * 是否可以作为 then 的设备
     */
    @JSONField (serialize = false)
    public boolean canBeExec() {
        // Returns false when no custom_linkage was parsed, as well as when it has no then group.
        return mCustomCfgs != null && mCustomCfgs.hasThenGroup();
    }

    /**
     * 是否可以作为 then 的轻联动设备
     */
    @JSONField (serialize = false)
    public boolean canBeLiteExec() {
        return mCustomLiteCfgs != null && mCustomLiteCfgs.hasThenConfig();
    }

    /**
     * 是否可以作为 if 的轻联动设备
     */
    @JSONField (serialize = false)
    public boolean canBeLiteTrigger() {
        return mCustomLiteCfgs != null && mCustomLiteCfgs.hasIfConfig();
    }

    /**
     * 是否可以作为 if 的设备
     */
    @JSONField (serialize = false)
    public boolean canBeTrigger() {
        return mCustomCfgs != null && mCustomCfgs.hasIfGroup();
    }

    /**
     * 获取对应 ui 信息对象
     */
    @JSONField (serialize = false)
    public LnkgDevUiInfo createUiInfo(LnkgManifestV2 parent) {
        // Device icon names are joined under the parent's icon directory. For example, "/res" and
        // "lamp.png" give "/res" + separator + "lamp.png". If the parent has no directory, both
        // paths stay null even when this device names icons.
        String iconPath = parent.getIconPath();
        String imgPath = null;
        String liteImgPath = null;
        if (iconPath != null) {
            imgPath = mIconPath != null ? iconPath + File.separator + mIconPath : null;
            liteImgPath = mLiteIconPath != null ? iconPath + File.separator + mLiteIconPath : null;
        }
        return new LnkgDevUiInfo(getDevId(), getName(), imgPath, liteImgPath);
    }

    @JSONField (serialize = false)
    public int getCategory() {
        return mCategoryIndex;
    }

    /**
     * 获取对应 if/then 支持的配置项群组
     * @return 配置项群组
     */
    @JSONField (serialize = false)
    public List<LnkgManifestCfgGroup> getSupportCfg(LnkgManifestV2 parent,
                                                    List<DevInfoInterface> devInfos,
                                                    boolean isIf) {
        // Returns null rather than an empty list when there is no custom_linkage or no selected
        // device, so callers must test for null.
        if (mCustomCfgs == null || SysUtils.Arrays.isEmpty(devInfos)) {
            return null;
        }

        List<LnkgManifestCfgGroup> groups = isIf ? mCustomCfgs.getIfGroup() : mCustomCfgs.getThenGroup();
        if (SysUtils.Arrays.isEmpty(groups)) {
            return null;
        }

        // Deep copies let the later addCfgItem and setChoosen calls change only the returned
        // groups, leaving the parsed groups intact for the next call.
        List<LnkgManifestCfgGroup> retGroups = new ArrayList<>();
        //深拷贝一份出来用, 避免修改原配置
        for (LnkgManifestCfgGroup group : groups) {
            retGroups.add(SysUtils.Clone.serializeDeepCopy(group));
        }
        //选择每个配置群组中们支持的配置项
        for (LnkgManifestCfgGroup group : retGroups) {
            List<String> cfgNames = group.getCfgNames();
            for (String cfgName : cfgNames) {
                //选中的设备中, 至少有一个设备支持配置项 Item
                LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2) findCfg(cfgName);
                // An item is kept only if at least one selected device qualifies and
                // checkSelectType accepts the selection; names not found in this device are
                // skipped.
                if (item == null || !item.hasQualifiedDev(devInfos) || !item.checkSelectType(devInfos)) {
                    //此配置项不符合要求
                    continue;
                }

                //配置项可用, 关联的配置项不可分割, 如果有的话添加关联项
                LnkgManifestCfgItemV2 unionItem = null;
                // A union item can never be shown alone. It is looked up in this device first and
                // then in the parent's common configs, and it is added only if one of them has it.
                String unionName = item.getUnionCfgItemName();
                if (unionName != null) {
                    //先在设备配置中找, 如果找不到再到公共配置中找
                    unionItem = (LnkgManifestCfgItemV2) findCfg(unionName);
                    if (unionItem == null) {
                        unionItem = (LnkgManifestCfgItemV2) parent.findCfgInComm(unionName);
                    }
                }
                if (unionItem != null) {
                    //如果找到关联的配置项, 先将 index 改为跟正确的主配置项相同, 添加一个副本
                    LnkgManifestCfgItemV2 unionCopy = SysUtils.Clone.serializeDeepCopy(unionItem);
                    // The copy takes the main item's index, so mutex matrix lookups for the pair
                    // use the main item's row and column.
                    unionCopy.setIndex(item.getIndex());
                    unionCopy.setPrime(group.isPrimeCfg(cfgName));
                    // The union copy is added before the main copy, so in getCfgItems the union
                    // item comes just ahead of its main item.
                    group.addCfgItem(unionCopy);
                }

                //关联项处理完毕后再添加一个主配置项, 也是添加一个副本
                LnkgManifestCfgItemV2 itemCopy = SysUtils.Clone.serializeDeepCopy(item);
                itemCopy.setPrime(group.isPrimeCfg(cfgName));
                group.addCfgItem(itemCopy);
            }

            //再去执行一遍互斥处理逻辑
            List<LnkgManifestCfgItemV2> items = group.getCfgItems();
            //首先选中所有必选项
            for (LnkgManifestCfgItemV2 item : items) {
                // Prime items are chosen first so that the mutex pass below checks every other
                // chosen item against them.
                if (item.isPrimeCfg()) {
                    item.setChoosen(true);
                }
            }
            //执行互斥逻辑
            for (LnkgManifestCfgItemV2 item : items) {
                // mutexCfgItems can unselect items later in this same list, and the isChoosen test
                // then makes this loop skip them.
                if (item.isChoosen()) {
                    mutexCfgItems(items, item);
                }
            }
        }

        //默认选中第一组群组
        if (retGroups.size() > 0) {
            // Only the first group is marked chosen; the others are left unmarked.
            retGroups.get(0).setChoosed(true);
        }
        return retGroups;
    }

    /**
     * Lite variant for a single device and a single group. Unlike getSupportCfg it does not call
     * checkSelectType, and it marks the returned group chosen whenever it returns one.
     */
    public LnkgManifestCfgGroup getSupportLiteCfg(LnkgManifestV2 parent,
                                                  DevInfoInterface devInfo,
                                                  boolean isIf) {
        if (mCustomLiteCfgs == null) {
            return null;
        }
        LnkgManifestCfgGroup group = isIf ? mCustomLiteCfgs.getIfCfgs() : mCustomLiteCfgs.getThenCfgs();
        if (group == null) {
            return null;
        }

        // The one device is wrapped in a list because hasQualifiedDev takes a list.
        List<DevInfoInterface> devInfos = new ArrayList<>();
        devInfos.add(devInfo);
        LnkgManifestCfgGroup retGroup = SysUtils.Clone.serializeDeepCopy(group);
        List<String> cfgNames = retGroup.getCfgNames();
        for (String cfgName : cfgNames) {
            //选中的设备中, 至少有一个设备支持配置项 Item
            LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2) findCfg(cfgName);
            if (item == null || !item.hasQualifiedDev(devInfos)) {
                //此配置项不符合要求
                continue;
            }

            //配置项可用, 关联的配置项不可分割, 如果有的话添加关联项
            LnkgManifestCfgItemV2 unionItem = null;
            String unionName = item.getUnionCfgItemName();
            if (unionName != null) {
                //先在设备配置中找, 如果找不到再到公共配置中找
                unionItem = (LnkgManifestCfgItemV2) findCfg(unionName);
                if (unionItem == null) {
                    unionItem = (LnkgManifestCfgItemV2) parent.findCfgInComm(unionName);
                }
            }
            if (unionItem != null) {
                //如果找到关联的配置项, 先将 index 改为跟正确的主配置项相同, 添加一个副本
                LnkgManifestCfgItemV2 unionCopy = SysUtils.Clone.serializeDeepCopy(unionItem);
                unionCopy.setIndex(item.getIndex());
                unionCopy.setPrime(retGroup.isPrimeCfg(cfgName));
                retGroup.addCfgItem(unionCopy);
            }
            //关联项处理完毕后再添加一个主配置项, 也是添加一个副本
            LnkgManifestCfgItemV2 itemCopy = SysUtils.Clone.serializeDeepCopy(item);
            itemCopy.setPrime(retGroup.isPrimeCfg(cfgName));
            retGroup.addCfgItem(itemCopy);
        }

        //再去执行一遍互斥处理逻辑
        List<LnkgManifestCfgItemV2> items = retGroup.getCfgItems();
        //首先选中所有必选项
        for (LnkgManifestCfgItemV2 item : items) {
            if (item.isPrimeCfg()) {
                item.setChoosen(true);
            }
        }
        //执行互斥逻辑
        for (LnkgManifestCfgItemV2 item : items) {
            if (item.isChoosen()) {
                mutexCfgItems(items, item);
            }
        }

        //只有一组, 可直接选中
        retGroup.setChoosed(true);
        return retGroup;
    }

    /**
     * 判断目标配置项是否与给定数组中的选中项互斥
     * @return 返回 NONE 表示不互斥; 其他需主被调者自己判断是谁造成的互斥
     */
    @JSONField (serialize = false)
    public ExcludeType isMutexed(List<LnkgManifestCfgItemV2> src, LnkgManifestCfgItemV2 dst ) {
        // Only chosen items other than dst are compared, using matrix cell [outer index][dst
        // index]. A hit stops the loop and records outer on dst. Without a hit, the value from the
        // last comparison is returned.
        ExcludeType excType = ExcludeType.NONE;
        if (mMutexMatrix == null || SysUtils.Arrays.isEmpty(src)) {
            return excType;
        }

        for (LnkgManifestCfgItemV2 outer : src) {
            if (outer == dst || !outer.isChoosen()) {
                continue;
            }

            // The item indexes from setSupportCfgs must lie within the matrix, so the matrix must
            // have a row and column for every config item.
            excType = mMutexMatrix.get(outer.getIndex()).get(dst.getIndex()).checkMutex(outer, dst);
            // ABSOLUTE blocks only when the other item is prime; a CONDITIONAL result blocks
            // whatever the other item is.
            if (    (excType == ExcludeType.ABSOLUTE && outer.isPrimeCfg())
                 || excType == ExcludeType.CONDITIONAL ) {
                //绝对互斥且是必要配置项, 或者条件互斥条件成立, 就认为互斥
                //记录下互斥的配置项, 用于显示错误
                dst.setExcludeItem(outer);
                break;
            }
        }
        return excType;
    }


    /**
     * 获取所有配置项的互斥关系
     * @param allItems 所有可用配置项
     */
    @JSONField (serialize = false)
    public ExcludeType mutexCfgItems(List<LnkgManifestCfgItemV2> allItems,
                                     LnkgManifestCfgItemV2 choosedItem) {
        ExcludeType excType = ExcludeType.NONE;
        // The partner is found in one of two ways. If choosedItem names a union item, the partner
        // is the item with that name. Otherwise it is an item naming choosedItem as its union, and
        // the two are swapped so that choosedItem is the item that holds the union name.
        String anotherName = choosedItem.getUnionCfgItemName();
        //匹配关联项, 没有返回 null
        LnkgManifestCfgItemV2 anotherItem = null;
        for (LnkgManifestCfgItemV2 item : allItems) {
            //通过关联项名字或者被关联项名字找到关联的另一项
            if (anotherName != null) {
                if (item.getName().equals(anotherName)) {
                    anotherItem = item;
                    break;
                }
            } else {
                String itemUnionName = item.getUnionCfgItemName();
                //反过来, 查找以当前项为关联项的配置项, 并交换两者
                if (itemUnionName != null && itemUnionName.equals(choosedItem.getName())) {
                    anotherItem = choosedItem;
                    choosedItem = item;
                    break;
                }
            }
        }

        if (mMutexMatrix != null && !SysUtils.Arrays.isEmpty(allItems)) {
            for (LnkgManifestCfgItemV2 item : allItems) {
                // The item itself and its partner are never tested against each other, and
                // unchosen items cannot block.
                if (item != choosedItem && item.isChoosen() && item != anotherItem) {
                    //寻找互斥
                    excType = mMutexMatrix.get(item.getIndex()).get(choosedItem.getIndex()).checkMutex(item, choosedItem);
                    if ((excType == ExcludeType.ABSOLUTE && item.isPrimeCfg())
                            || excType == ExcludeType.CONDITIONAL) {
                        //绝对互斥且是必要配置项, 或者条件互斥条件成立, 就认为互斥
                        //记录下互斥的配置项, 用于显示错误
                        choosedItem.setChoosen(false);
                        choosedItem.setExcludeItem(item);
                        if (anotherItem != null) {
                            anotherItem.setChoosen(false);
                            anotherItem.setExcludeItem(item);
                        }
                        break;
                    } else {
                        // A non-blocking result, such as ABSOLUTE from a non-prime item, is reset
                        // so that the NONE test below still selects the pair.
                        excType = ExcludeType.NONE;
                    }
                }
            }
        }

        // Neither item of the pair is blocked, so both are chosen and their exclusion records are
        // cleared.
        if (excType == ExcludeType.NONE) {//未找到互斥
            //默认选中
            choosedItem.setChoosen(true);
            choosedItem.setExcludeItem(null);
            if (anotherItem != null) {
                anotherItem.setChoosen(true);
                anotherItem.setExcludeItem(null);
            }

            //将与当前项互斥的其他已选中非必选项设置为不选中
            if (mMutexMatrix != null) {
                for (LnkgManifestCfgItemV2 item : allItems) {
                    if (    item != choosedItem && item != anotherItem
                            && item.isChoosen() && !item.isPrimeCfg()) {
                        //判断是否会被当前选中的 item 排除
                        if (mMutexMatrix.get(choosedItem.getIndex()).get(item.getIndex()).checkMutex(choosedItem, item) != ExcludeType.NONE) {
                            //重置被排斥的项
                            item.setChoosen(false);
                            item.setExcludeItem(choosedItem);
                        }
                    }
                }
            }
        }
        return excType;
    }

    @Override
    @JSONField (serialize = false)
    public boolean isMyDev(ClibDevDigest digest) {
        // The base class check must pass first; the extra type only narrows the match further.
        if (!super.isMyDev(digest)) {
            return false;
        }

        //额外类型不一致, 表示不是本配置中的设备
        int extraType = digest.getExtratype();
        // A missing or non-array extra_type list, or a digest extra type of 0, matches any device.
        // For example, with list [3,5], extra type 5 matches and 4 does not.
        return mExtraTypes == null || extraType == 0 || mExtraTypes.contains(extraType);
    }

    /**
     * Names are collected from every if or then group. Names not found in this device are ignored,
     * so the result is true unless a found item is not single, and false when there are no groups.
     */
    public boolean isSingleChoozen(boolean isIf) {
        if (mCustomCfgs == null) {
            return false;
        }
        List<LnkgManifestCfgGroup> groups = isIf ? mCustomCfgs.getIfGroup() : mCustomCfgs.getThenGroup();
        if (SysUtils.Arrays.isEmpty(groups)) {
            return false;
        }

        List<String> cfgNames = new ArrayList<>();
        for (LnkgManifestCfgGroup group : groups) {
            cfgNames.addAll(group.getCfgNames());
        }
        //所有项都是单例, 才能选中
        for (String name : cfgNames) {
            LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2) findCfg(name);
            if (item != null && !item.isSingle()) {
                return false;
            }
        }
        return true;
    }

    @JSONField (name = KEY_IF_LIMIT)
    public void setIfLimit(int ifLimit) {
        mIfLimit = ifLimit;
    }

    @JSONField(name = KEY_CATEGORY)
    public void setCategoryIndex(int categoryIndex) {
        mCategoryIndex = categoryIndex;
    }

    @JSONField(name = KEY_CUSTOM_LNKG)
    public void setCustomCfgs(JSONObject custom_linkage) {
        mCustomCfgs = JSONObject.toJavaObject(custom_linkage, LnkgManifestCustomCfgs.class);
    }

    @JSONField(name = KEY_LITE_LNKG)
    public void setCustomLiteCfgs(JSONObject lite_linkage) {
        mCustomLiteCfgs = JSONObject.toJavaObject(lite_linkage, LnkgManifestCustomLiteCfgs.class);
    }

    @JSONField(name = KEY_ICON)
    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    @JSONField(name = KEY_LITE_ICON)
    public void setLiteIconPath(String liteIconPath) {
        mLiteIconPath = liteIconPath;
    }

    @JSONField(name = KEY_IS_UDP)
    public void setUdp(boolean isUdp) {
        mIsUdp = isUdp;
    }

    @JSONField(name = KEY_EXTRA_TYPE)
    public void setExtraTypes(Object extraTypes) {
        // Values that are not arrays, such as a single number, leave mExtraTypes null, which
        // isMyDev treats as accepting every extra type.
        if (extraTypes instanceof JSONArray) {
            mExtraTypes = new ArrayList<>();
            JSONArray extraTypeArray = (JSONArray) extraTypes;
            for (int i = 0; i < extraTypeArray.size(); ++i) {
                mExtraTypes.add(extraTypeArray.getIntValue(i));
            }
        }
    }

    @JSONField(name = KEY_MUTEX)
    public void setMutexMatrix(Object mutex) {
        // A mutex value that is not two-dimensional throws LnkgManifestException and aborts
        // parsing of this device.
        int dimension = ArrayDimention(mutex);
        if (dimension != MUTEX_MATRIX_DIMENTION) {
            throw new LnkgManifestException("parse manifest mutex failed, array dimention = " + dimension);
        }

        mMutexMatrix = new ArrayList<>();
        JSONArray outerArray = (JSONArray) mutex;
        for (int outerIdx = 0; outerIdx < outerArray.size(); ++outerIdx) {
            ArrayList<LnkgManifestMutexItem> innerList = new ArrayList<>();
            mMutexMatrix.add(innerList);

            //二维数组 outer/inner 对应互斥项的 外/内 索引值
            JSONArray innerArray = outerArray.getJSONArray(outerIdx);
            for (int innerIdx = 0; innerIdx < innerArray.size(); ++innerIdx) {
                //innerArray.get 有可能是两种对象, 对应两种互斥关系
                LnkgManifestMutexItem mutexItem = new LnkgManifestMutexItem(outerIdx, innerIdx);
                mutexItem.parseJsonObject(innerArray.get(innerIdx));
                innerList.add(mutexItem);
            }
        }
    }

    @JSONField(name = "support_config")
    @Override
    public void setSupportCfgs(JSONArray config) {
        mSupportCfgs = new ArrayList<>();

        for (int i = 0; i < config.size(); i++) {
            LnkgManifestCfgItemV2 item = JSONObject.toJavaObject(config.getJSONObject(i), LnkgManifestCfgItemV2.class);
            // An item's position in support_config becomes its index, which is the row and column
            // key into mMutexMatrix, so the matrix must list cells in the same order.
            item.setIndex(i);
            mSupportCfgs.add(item);
        }
    }

    private static class DeviceJsonChecker extends JsonCompatibleChecker {

        DeviceJsonChecker() {
            // These are the keys registered in mKeys for the base class check.
            Collections.addAll(mKeys,
                    "device", KEY_IS_UDP, KEY_CATEGORY, KEY_ICON, "show_name",
                    "subtype", "exttype", KEY_EXTRA_TYPE, "support_config",
                    KEY_MUTEX, KEY_CUSTOM_LNKG, KEY_LITE_LNKG, KEY_LITE_ICON, KEY_IF_LIMIT);
        }

        /**
         * Failed items are removed from the array in place and their original positions are
         * recorded in indexRecorder. Returns FAILED when no config name survives, which includes
         * an empty array.
         */
        private Result discardUnknownItems(
                JSONArray scfgsArray, Set<String> cloudSupportInterface, ArrayList<Integer> indexRecorder, ArrayList<String> cfgNameList) {
            if (scfgsArray == null) {
                return Result.PERFECT; //没有这个字段也是 OK 的
            }

            Result subResult = Result.PERFECT;
            for (int i = 0; i < scfgsArray.size(); i++) {
                //每个关联配置项去除无用的字段
                JSONObject singleScfgObj = scfgsArray.getJSONObject(i);
                if (LnkgManifestCfgItemV2.checkJson(singleScfgObj, cloudSupportInterface) == Result.FAILED) {
                    //删除配置项, 记录其原始索引, 之后去掉互斥列表的相关项
                    scfgsArray.remove(i);
                    // Adding the count already removed restores the original position. For
                    // [a,b,c,d] with b and c failing, b is recorded as 1+0=1 and c, now at 1, as
                    // 1+1=2.
                    indexRecorder.add(i + indexRecorder.size());
                    // Stepping back re-reads the same slot, which the removal has filled with the
                    // next element.
                    i--;
                    subResult = Result.OK_BUT_PARTIAL_DISCARD;
                } else {
                    cfgNameList.add(singleScfgObj.getString("config_name"));
                }
            }

            // A missing array returns PERFECT earlier, leaving cfgNameList empty for the linkage
            // checks below.
            if (cfgNameList.size() == 0) { // 没有配置项了，将此设备抛弃
                return Result.FAILED;
            }
            return subResult;
        }

        @Override
        protected JsonCompatibleChecker.Result check(JSONObject originJson, Set<String> cloudSupportInterface) {
            Result result = super.check(originJson, cloudSupportInterface);
            if (result == Result.FAILED) {
                return Result.FAILED;
            }

            JSONArray originScfgs = originJson.getJSONArray("support_config");
            //记录配置源头的名字, 之后检查联动配置项时可以判断是否合法
            ArrayList<Integer> indexRecorder = new ArrayList<>();
            ArrayList<String> cfgNameList = new ArrayList<>();
            Result cfgsResult = discardUnknownItems(originScfgs, cloudSupportInterface, indexRecorder, cfgNameList);
            if (cfgsResult == Result.FAILED) {
                //config 中的 配置项全被抛弃, 整个 device 抛弃
                return Result.FAILED;
            }

            //有配置项被抛弃时才需要处理互斥项的矩阵
            if (indexRecorder.size() != 0) {
                // Ascending order is needed for the shift correction below.
                Collections.sort(indexRecorder);
                // 处理 mutex 矩阵
                JSONArray originMutex = originJson.getJSONArray(KEY_MUTEX);
                if (originMutex != null) {
                    // 删除阉割掉配置项后对应的mutex
                    for (int i = 0; i < indexRecorder.size(); i++) {
                        // 这里要减去 i, 因为删除一个元素后, 后面的 key 全都会自动减去一
                        int index = indexRecorder.get(i) - i;
                        // 删除对应source
                        originMutex.remove(index);

                        // 删除target
                        for (int m = 0; m < originMutex.size(); m++) {
                            originMutex.getJSONArray(m).remove(index);
                        }
                    }
                }
            }

            Result customResult = Result.PERFECT;
            JSONObject originCfgs = originJson.getJSONObject(KEY_CUSTOM_LNKG);
            if (originCfgs != null) {
                // Linkage configs are checked against the surviving config names. On failure only
                // this key is removed; the device is not rejected.
                customResult = LnkgManifestCustomCfgs.checkJson(originCfgs, cloudSupportInterface, cfgNameList);
                if (customResult == Result.FAILED) {
                    //联动配置项检查失败, 直接删除
                    originJson.remove(KEY_CUSTOM_LNKG);
                }
            }

            Result liteResult = Result.PERFECT;
            originCfgs = originJson.getJSONObject(KEY_LITE_LNKG);
            if (originCfgs != null) {
                liteResult = LnkgManifestCustomLiteCfgs.checkJson(originCfgs, cloudSupportInterface, cfgNameList);
                if (liteResult == Result.FAILED) {
                    //轻联动配置项检查失败, 直接删除
                    originJson.remove(KEY_LITE_LNKG);
                }
            }

            // The config, custom linkage and lite linkage results are combined by the base class
            // mergeResult.
            result = mergeResult(cfgsResult, customResult, liteResult);
            return result;
        }

    }
}
