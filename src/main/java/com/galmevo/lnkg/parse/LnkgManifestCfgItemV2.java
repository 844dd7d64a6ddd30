/*
 * Extends the V1 control entry with device filters (subtype, exttype, extratype), a selection
 * mode, a union item name and an exclusion link. It also adds value maps, sections, two-axis
 * ranges and icons. Unlike V1, images are not fetched through the cache. setImageUrls only stores
 * file names, the cache callbacks do nothing, and getImageLocalPath and getLiteIconPath join names
 * to the icon directory of the V2 manifest held in the shared memory cache. isMyDev decides
 * whether one device matches the filters; hasQualifiedDev and checkSelectType apply it, or the
 * selection mode, to a device list. Index, chosen, prime and exclusion state are set at run time
 * by package code.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestCfgItemV2 extends LnkgManifestCfgItemV1 implements LnkgDevFilter {
    public static final String KEY_ICON = "icon";
    public static final String KEY_LITE_ICON = "lite_icon";
    public static final String KEY_EXTRA_TYPE = "extra_type";
    public static final String KEY_SUB_TYPE = "subtype";
    public static final String KEY_EXT_TYPE = "exttype";
    public static final String KEY_UNION_CONFIG = "union_config";
    public static final String KEY_VALUE_MAP = "value_map";
    public static final String KEY_VALUE_DESC = "value_desc";
    public static final String KEY_SECT_DESC = "sect_desc";
    public static final String KEY_SECT_NODE = "sect_node";
    public static final String KEY_HORIZONTAL_RANGE = "horizon_range";
    public static final String KEY_VERTICAL_RANGE = "vertical_range";
    public static final String KEY_SUPPORT_BIT = "support_bit";

    /**
     * setSingle treats only 1 as single selection. Any other value, including 2, makes the item
     * not single.
     */
    private static final int SELECT_TYPE_SINGLE = 1;
    private static final int SELECT_TYPE_MULTI = 2;

    /**
     * Shadows V1's UiType; CfgItemJsonChecker uses this one. Here MAX is 32, so ui_type 1 through
     * 31 (SCENE_PANEL) is accepted. A new type must go just before MAX to pass the check.
     */
    public enum UiType {
        // 与前面一样，无法删改
        NONE,
        TEMP,
        SEEKBAR,
        CHECKBOX,
        WHEEL,
        TIMER,
        TIMER_PERIOD,
        DURATION,
        TEMPECURVE,
        IMAGE,
        RGB_L,
        TIMER_PERIOD_NOREAPT,
        LIGHT_GROUP, // 中控屏

        // 始终从这里新增UI类型
        DHX,
        WUKONG_LEARNING_KEY,
        STB_KEY,
        TV_KEY,
        EHWUKONG_LEANING_KEY,
        WC_L,
        SEEKBAR_TWO_ENDS, // 联动界面 两端seekbar
        IRREPEATER_LEARNING_KEY,
        MACBEE_GRADUAL_ONOFF,
        SECTIONS,
        VIDEO_ANGLE,
        WC_WIFI,
        WC_L5,  // WC_L5中控
        PAD_MUSIC, // PAD音乐
        DBOX,
        LUMIN_SENSOR,
        MUL_6IN1_IRT_KEY, // 多合一组合式
        BLD_IRT_KEY,
        SCENE_PANEL, // 情景模式
        MAX
    }

    private String mIconPath;
    private String mLiteIconPath;
    /**
     * For each of the three filter lists, null means no filter on that attribute. A list set from
     * an empty JSON array rejects every device, because contains never succeeds.
     */
    private ArrayList<Integer> mSubTypes;
    private ArrayList<Integer> mExtTypes;
    private ArrayList<Integer> mExtraTypes;
    /**
     * True only when select_type was 1; checkSelectType then demands exactly one device.
     */
    private boolean mSingle;
    private String mUnionCfgItemName;
    private ArrayList<Integer> mValueMap;
    private ArrayList<String> mValueDesc;
    private ArrayList<String> mSectDesc;
    private ArrayList<Integer> mSectNodes;
    private ArrayList<Integer> mHorizontalRange;
    private ArrayList<Integer> mVerticalRange;
    private int mSupportBit;

    /**
     * mIndex, mIsChoosen, mIsprime and mExcludeItemRef are set only through the setters below, not
     * by fastjson from JSON keys.
     */
    private int mIndex; // 记录本规则项的序号
    private boolean mIsChoosen; // 记录界面中选中的状态
    private boolean mIsprime; // 此控制项是主项还是联合替代项？ 可选
    private LnkgManifestCfgItemV2 mExcludeItemRef; // 互斥项

    private static CfgItemJsonChecker sJsonChecker = new CfgItemJsonChecker();

    /**
     * The caller's extra keys are allowed in addition to the fixed set below, which also admits
     * "config_name" and "set_value".
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject obj, Set<String> externs) {
        return sJsonChecker.check(obj, externs);
    }

    private static class CfgItemJsonChecker extends JsonCompatibleChecker {
        CfgItemJsonChecker() {
            Collections.addAll(mKeys, "config_name", KEY_TITLE, KEY_UI_TYPE, "set_value"
                    , KEY_SUB_TYPE, KEY_EXT_TYPE, KEY_EXTRA_TYPE, KEY_SELECT_TYPE
                    , KEY_SET_PARAMS, KEY_IMAGE_ARRAY, KEY_ICON, KEY_LITE_ICON, KEY_UNION_CONFIG
                    , KEY_RANGE_DESC, KEY_RANGE_VALUE, KEY_RANGE, KEY_STEP, KEY_UNIT
                    , KEY_VALUE_MAP, KEY_VALUE_DESC, KEY_SECT_DESC, KEY_SECT_NODE
                    , KEY_START_DESC, KEY_END_DESC
                    , KEY_HORIZONTAL_RANGE, KEY_VERTICAL_RANGE
                    , KEY_SUPPORT_BIT);
        }

        @Override
        protected Result check(JSONObject obj, Set<String> extras) {
            if (hasUnknownKey(obj, extras)) {
                return Result.FAILED;
            }

            // Same range rule as V1, but against this class's UiType, whose MAX is 32.
            int ui_type = obj.getIntValue(KEY_UI_TYPE);
            if (ui_type >= UiType.MAX.ordinal()
                    || ui_type <= UiType.NONE.ordinal()) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }

    /**
     * Both callbacks are empty because this class's setImageUrls never registers with the cache,
     * so no download results are tracked.
     */
    @Override
    public void onSucess(String sourceUrl, String desPath, LnkgFileManager.FileType type) {
    }

    @Override
    public void onFail(String sourceUrl, LnkgFileManager.FileType type) {

    }

    @JSONField(serialize=false)
    boolean checkSelectType(List<DevInfoInterface> devList) {
        if (isSingle() && devList.size() != 1) {
            return false;
        }
        return true;
    }

    @JSONField(serialize=false)
    public LnkgManifestCfgItemV2 getExcludeItem() {
        return mExcludeItemRef;
    }

    @JSONField(serialize=false)
    public List<Integer> getExtTypes() {
        ArrayList<Integer> extTypes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExtTypes)) {
            extTypes.addAll(mExtTypes);
        }
        return extTypes;
    }

    @JSONField(serialize=false)
    public List<Integer> getExtraTypes() {
        ArrayList<Integer> extraTypes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExtraTypes)) {
            extraTypes.addAll(mExtraTypes);
        }
        return extraTypes;
    }

    @JSONField(serialize=false)
    public List<Integer> getHorizontalRange() {
        ArrayList<Integer> ranges = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mHorizontalRange)) {
            ranges.addAll(mHorizontalRange);
        }
        return ranges;
    }

    @JSONField(serialize=false)
    public String getIcon() {
        // Returns the raw icon value as parsed; unlike getLiteIconPath, no base directory is
        // prepended.
        return mIconPath;
    }

    @Override
    @JSONField(serialize=false)
    public List<String> getImageLocalPath() {
        // Builds paths from the image names rather than from cached downloads. Example: base
        // "icons" and name "a.png" give "icons" + File.separator + "a.png". The result is empty
        // when there is no V2 manifest, its icon path is null, or no images were set.
        ArrayList<String> paths = new ArrayList<>();

        LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
        String basePath;
        if (manifest != null) {
            basePath = manifest.getIconPath();
        } else {
            basePath = null;
        }

        if (basePath==null || SysUtils.Arrays.isEmpty(mImageUrls)) {
            return paths;
        }
        for (String name : mImageUrls) {
            paths.add(basePath + File.separator + name);
        }
        return paths;
    }

    @JSONField(serialize=false)
    public int getIndex() {
        return mIndex;
    }

    @JSONField(serialize=false)
    public String getLiteIconPath() {
        LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
        String basePath;
        if (manifest != null) {
            basePath = manifest.getIconPath();
        } else {
            basePath = null;
        }

        if (basePath==null || mLiteIconPath==null) {
            return null;
        }
        return basePath + File.separator + mLiteIconPath;
    }

    @JSONField(serialize=false)
    public List<String> getSectDesc() {
        ArrayList<String> descs = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSectDesc)) {
            descs.addAll(mSectDesc);
        }
        return descs;
    }

    @JSONField(serialize=false)
    public List<Integer> getSectNodes() {
        ArrayList<Integer> nodes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSectNodes)) {
            nodes.addAll(mSectNodes);
        }
        return nodes;
    }

    @JSONField(serialize=false)
    public List<Integer> getSubTypes() {
        ArrayList<Integer> subTypes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSubTypes)) {
            subTypes.addAll(mSubTypes);
        }
        return subTypes;
    }

    @JSONField(serialize=false)
    public int getSupportBit() {
        return mSupportBit;
    }

    @JSONField(serialize=false)
    String getUnionCfgItemName() {
        return mUnionCfgItemName;
    }

    @JSONField(serialize=false)
    public List<String> getValueDesc() {
        ArrayList<String> descs = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValueDesc)) {
            descs.addAll(mValueDesc);
        }
        return descs;
    }

    @JSONField(serialize=false)
    public List<Integer> getValueMap() {
        ArrayList<Integer> values = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValueMap)) {
            values.addAll(mValueMap);
        }
        return values;
    }

    @JSONField(serialize=false)
    public List<Integer> getVerticalRange() {
        ArrayList<Integer> ranges = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mVerticalRange)) {
            ranges.addAll(mVerticalRange);
        }
        return ranges;
    }

    @JSONField(serialize=false)
    boolean hasQualifiedDev(List<DevInfoInterface> devList) {
        for (DevInfoInterface dev : devList) {
            if (isMyDev(dev.getDigest())) {
                return true;
            }
        }
        return false;
    }

    @JSONField(serialize=false)
    public  boolean isChoosen() {
        return mIsChoosen;
    }

    @Override
    @JSONField(serialize=false)
    public boolean isMyDev(ClibDevDigest devInfo) {
        if (devInfo == null) {
            return false;
        }
        if(mSubTypes != null && !mSubTypes.contains(devInfo.getSubtype())) {
            return false;
        }
        if (mExtTypes != null && !mExtTypes.contains(devInfo.getExttype())) {
            return false;
        }
        if (mExtraTypes != null && !mExtraTypes.contains(devInfo.getExtratype())) {
            return false;
        }
        return true;
    }

    @JSONField(serialize=false)
    public  boolean isPrimeCfg() {
        return mIsprime;
    }

    @JSONField(serialize=false)
    public boolean isSingle() {
        return mSingle;
    }

    @JSONField(serialize=false)
    public void setChoosen(boolean choosen) {
        mIsChoosen = choosen;
    }

    @JSONField(serialize=false)
    public void setExcludeItem(LnkgManifestCfgItemV2 excludeItem) {
        mExcludeItemRef = excludeItem;
    }

    @JSONField(name = KEY_EXT_TYPE)
    public void setExtTypes(ArrayList<Integer> extTypes) {
        mExtTypes = new ArrayList<>();
        mExtTypes.addAll(extTypes);
    }

    @JSONField(name = KEY_EXTRA_TYPE)
    public void setExtraTypes(ArrayList<Integer> extraTypes) {
        mExtraTypes = new ArrayList<>();
        mExtraTypes.addAll(extraTypes);
    }

    @JSONField(name = KEY_HORIZONTAL_RANGE)
    public void setHorizontalRange(ArrayList<Integer> horizontalRange) {
        mHorizontalRange = new ArrayList<>();
        mHorizontalRange.addAll(horizontalRange);
    }

    @JSONField(name = KEY_ICON)
    public void setIcon(String iconPath) {
        mIconPath = iconPath;
    }

    @Override
    @JSONField(name=KEY_IMAGE_ARRAY)
    public void setImageUrls(ArrayList<String> imageUrls) {
        // Deliberately skips super, so no cache lookup happens and mImagePaths stays null. Local
        // paths come from getImageLocalPath instead.
        mImageUrls = new ArrayList<>();
        mImageUrls.addAll(imageUrls);
    }

    @JSONField(serialize=false)
    void setIndex(int index) {
        mIndex = index;
    }

    @JSONField(name = KEY_LITE_ICON)
    public void setLiteIconPath(String litePath) {
        mLiteIconPath = litePath;
    }

    @JSONField(serialize=false)
    void setPrime(boolean prime) {
        mIsprime = prime;
    }

    @JSONField(name = KEY_SECT_DESC)
    public void setSectDesc(ArrayList<String> sectDesc) {
        mSectDesc = new ArrayList<>();
        mSectDesc.addAll(sectDesc);
    }

    @JSONField(name = KEY_SECT_NODE)
    public void setSectNodes(ArrayList<Integer> nodes) {
        mSectNodes = new ArrayList<>();
        mSectNodes.addAll(nodes);
    }

    @JSONField(name = KEY_SELECT_TYPE)
    public void setSingle(int select) {
        mSingle = select == SELECT_TYPE_SINGLE;
    }

    @JSONField(name = KEY_SUB_TYPE)
    public void setSubTypes(ArrayList<Integer> subTypes) {
        mSubTypes = new ArrayList<>();
        mSubTypes.addAll(subTypes);
    }

    @JSONField(name = KEY_SUPPORT_BIT)
    public void setSupportBit(int supportBit) {
        mSupportBit = supportBit;
    }

    @JSONField(name = KEY_UNION_CONFIG)
    public void setUnionCfgItem(String union) {
        mUnionCfgItemName = union;
    }

    @JSONField(name = KEY_VALUE_DESC)
    public void setValueDesc(ArrayList<String> valueDesc) {
        mValueDesc = new ArrayList<>();
        mValueDesc.addAll(valueDesc);
    }

    @JSONField(name = KEY_VALUE_MAP)
    public void setValueMap(ArrayList<Integer> valueMap) {
        mValueMap = new ArrayList<>();
        mValueMap.addAll(valueMap);
    }

    @JSONField(name = KEY_VERTICAL_RANGE)
    public void setVerticalRange(ArrayList<Integer> verticalRange) {
        mVerticalRange = new ArrayList<>();
        mVerticalRange.addAll(verticalRange);
    }
}
