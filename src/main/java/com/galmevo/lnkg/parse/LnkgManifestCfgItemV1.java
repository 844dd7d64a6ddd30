/*
 * Holds one control entry of a linkage rule, parsed from JSON by fastjson through the annotated
 * setters, each named by a KEY_ constant. checkJson screens a raw JSON object before parsing: it
 * rejects unregistered keys and any ui_type outside the open range between NONE and MAX. When
 * image URLs arrive, setImageUrls asks the shared memory cache for each image and registers this
 * object as the callback. onSucess or onFail later overwrites the matching slots in mImagePaths.
 * The getters return copies and apply defaults, such as a step of 1 when none was set.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 联动规则中控制配置项的大类
 */
public class LnkgManifestCfgItemV1 extends LnkgCfgItemBase implements CacheCallback {
    public static final String KEY_TITLE = "title";
    public static final String KEY_UI_TYPE = "ui_type";
    public static final String KEY_SELECT_TYPE = "select_type";
    public static final String KEY_RANGE_DESC = "range_desc";
    public static final String KEY_RANGE_VALUE = "range_value";
    public static final String KEY_RANGE = "range";
    public static final String KEY_STEP = "step";
    public static final String KEY_SET_PARAMS = "set_params";
    public static final String KEY_UNIT = "unit";
    public static final String KEY_START_DESC = "start_desc";
    public static final String KEY_END_DESC = "end_desc";
    public static final String KEY_IMAGE_ARRAY = "image_array";

    // UI 类型
    public enum UiType {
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
        DHX,
        WUKONG_LEARNING_KEY,
        STB_KEY,
        TV_KEY,
        EHWUKONG_LEANING_KEY,
        WC_L,
        SEEKBAR_TWO_ENDS, // 联动界面 两端seekbar
        MAX,
    }

    /**
     * Returned by getStep when mStep is still 0, that is, unset.
     */
    private static final int DEF_STEP = 1;

    private String mTitle;
    private int mUiType;
    private ArrayList<String> mRangeDesc;
    private ArrayList<Integer> mRangeValue;
    private ArrayList<Integer> mRange;
    /**
     * Zero means no step was given; setRange and getStep both treat 0 as "use 1".
     */
    private int mStep;
    private String mUnit;
    private String mEndDesc;
    private String mStartDesc;
    /**
     * mImageUrls and mImagePaths are parallel lists: slot i of mImagePaths holds the local file
     * for URL i, or null. mImagePaths also serves as the lock for every access to those slots.
     */
    @JSONField(serialize = false)
    protected ArrayList<String> mImageUrls;
    @JSONField(serialize = false)
    protected ArrayList<String> mImagePaths;

    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * Passes no extra keys, so only the keys registered in JsonChecker are allowed.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject obj) {
        return sJsonChecker.check(obj, null);
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            // Registers the allowed top-level keys; a JSON object carrying any other key fails the
            // check.
            Collections.addAll(mKeys, KEY_TITLE, KEY_UI_TYPE, KEY_SELECT_TYPE
                    , KEY_SET_PARAMS
                    , KEY_RANGE_DESC, KEY_RANGE_VALUE, KEY_RANGE, KEY_STEP
                    , KEY_UNIT, KEY_START_DESC, KEY_END_DESC
                    , KEY_IMAGE_ARRAY);
        }

        @Override
        protected Result check(JSONObject obj, Set<String> extras) {
            if (hasUnknownKey(obj, extras)) {
                return Result.FAILED;
            }

            // fastjson's getIntValue yields 0 for a missing key, and 0 equals NONE, so an object
            // without ui_type fails. For example, ui_type 19 passes and ui_type 20 fails.
            int ui_type = obj.getIntValue(KEY_UI_TYPE);
            if (ui_type >= UiType.MAX.ordinal()
                    || ui_type <= UiType.NONE.ordinal()) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }

    @Override
    @JSONField(serialize=false)
    public void onSucess(String sourceUrl, String desPath, LnkgFileManager.FileType type) {
        if (mImageUrls != null) {
            // Every slot of the URL receives the path. mImagePaths is created together with
            // mImageUrls in setImageUrls with matching indices.
            synchronized (mImagePaths) {
                for (int pos = 0; pos < mImagePaths.size(); ++pos) {
                    if (sourceUrl.equals(mImageUrls.get(pos))) {
                        mImagePaths.set(pos, desPath);
                    }
                }
            }
        }
    }

    @Override
    public void onFail(String sourceUrl, LnkgFileManager.FileType type) {
        if (mImageUrls != null) {
            synchronized (mImagePaths) {
                for (int pos = 0; pos < mImagePaths.size(); ++pos) {
                    if (sourceUrl.equals(mImageUrls.get(pos))) {
                        mImagePaths.set(pos, null);
                    }
                }
            }
        }
    }

    @JSONField(serialize=false)
    public String getEndDesc() {
        return mEndDesc;
    }

    @JSONField(serialize=false)
    public List<String> getImageLocalPath() {
        ArrayList<String> paths = new ArrayList<>();
        if (mImagePaths == null) {
            return paths;
        }
        synchronized (mImagePaths) {
            paths.addAll(mImagePaths);
        }
        return paths;
    }

    @JSONField(serialize=false)
    public List<Integer> getRange() {
        List<Integer> ranges = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRange)) {
            ranges.addAll(mRange);
        }
        return ranges;
    }

    @JSONField(serialize=false)
    public List<String> getRangeDesc() {
        List<String> descs = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRangeDesc)) {
            descs.addAll(mRangeDesc);
        }
        return descs;
    }

    @JSONField(serialize=false)
    public List<Integer> getRangeValue() {
        List<Integer> values = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRangeValue)) {
            values.addAll(mRangeValue);
        }
        return values;
    }

    @JSONField(serialize=false)
    public String getStartDesc() {
        return mStartDesc;
    }

    @JSONField(serialize=false)
    public int getStep() {
        if (mStep == 0) {
            return DEF_STEP;
        }
        return mStep;
    }

    @JSONField(serialize=false)
    public String getTitle() {
        return mTitle;
    }

    @JSONField(serialize=false)
    public int getUiType() {
        return mUiType;
    }

    @JSONField(serialize=false)
    public String getUnit() {
        return mUnit;
    }

    @JSONField(name=KEY_END_DESC)
    public void setEndDesc(String endDesc) {
        mEndDesc = endDesc;
    }

    @JSONField(name=KEY_IMAGE_ARRAY)
    public void setImageUrls(ArrayList<String> imageUrls) {
        mImageUrls = new ArrayList<>();
        mImageUrls.addAll(imageUrls);

        mImagePaths = new ArrayList<>(mImageUrls.size());
        synchronized (mImagePaths) {
            for (String url : mImageUrls) {
                mImagePaths.add(LnkgShareData.sLnkgMemCache.getImage(url, this));
            }
        }
    }

    @JSONField(name= KEY_RANGE)
    public void setRange(ArrayList<Integer> range) {
        mRange = new ArrayList<>();
        mRange.addAll(range);
        if (mStep == 0) {
            mStep = 1;
        }
    }

    @JSONField(name=KEY_RANGE_DESC)
    public void setRangeDesc(ArrayList<String> rangeDesc) {
        mRangeDesc = new ArrayList<>();
        mRangeDesc.addAll(rangeDesc);
    }

    @JSONField(name=KEY_RANGE_VALUE)
    public void setRangeValue(ArrayList<Integer> rangeValue) {
        mRangeValue = new ArrayList<>();
        mRangeValue.addAll(rangeValue);
    }

    @JSONField(name=KEY_START_DESC)
    public void setStartDesc(String startDesc) {
        mStartDesc = startDesc;
    }

    @JSONField(name=KEY_STEP)
    public void setStep(int step) {
        mStep = step;
    }

    @JSONField(name=KEY_TITLE)
    public void setTitle(String title) {
        mTitle = title;
    }

    @JSONField(name=KEY_UI_TYPE)
    public void setUiType(int uiType) {
        mUiType = uiType;
    }

    @JSONField(name=KEY_UNIT)
    public void setUnit(String unit) {
        mUnit = unit;
    }
}
