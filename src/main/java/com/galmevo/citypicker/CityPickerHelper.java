/*
 * Keeps the selected city for each device handle in an in-memory SparseArray backed by private
 * SharedPreferences, and answers province and city list queries from a province table read once
 * from CLib. getCurrCity checks memory first, then preferences, and asks the device through
 * obtainCity only when both are empty. setCurrCity sends the city to the device first, and caches
 * and saves it only on success. The index helpers map the current city to positions in the city
 * and province lists, falling back to 0. Callers share one instance made lazily by getInstance.
 */
package com.galmevo.citypicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvProvinceInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 城市选择辅助类
 *
 */
public class CityPickerHelper {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CityPickerHelper _instance;

    private static final String DF_PREF_NAME = "City.name";

    /**
     * Preference key prefix for the saved city. The full key is this prefix plus the device
     * serial, so serial 1234 gives "city_1234".
     */
    private static final String KEY_PRE_CITY = "city_";
    /**
     * Prefix for the boolean flag written by setIgnoreCitySet, keyed by device serial in the same
     * way.
     */
    private static final String KEY_DEF_CITY = "ignore_";

    private SharedPreferences mSharedPreferences;

    /**
     * Province table from CLib.ClEnvGetCityList, fetched on first use and fetched again on each
     * call while it is null or empty.
     */
    private EnvProvinceInfo[] mCacheEnvProvinceInfo;
    /**
     * Current city per handle. An empty string, as written by clearCache, counts as no cached
     * city.
     */
    private SparseArray<String> mCacheCityMaps = new SparseArray<>();

    public CityPickerHelper() {
        mSharedPreferences = CLibApplication.getAppContext().getSharedPreferences(DF_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static CityPickerHelper getInstance() {
        // Not synchronized, so the instance should be first requested from a single thread.
        if (_instance == null) {
            _instance = new CityPickerHelper();
        }
        return _instance;
    }

    /**
     * Returns 0 when LinkageManager knows no device for the handle, so every unknown handle reads
     * and writes the same "_0" preference keys.
     */
    private long getSn(int handle) {
        DevInfo devInfo = LinkageManager.getInstance().findDevByHandle(handle);
        return devInfo != null ? devInfo.sn : 0;
    }

    /**
     * 检查设备下，是有已经保存了选择的城市
     */
    public boolean checkHasCacheCity(int handle) {
        // Memory is checked first; an empty entry falls through to preferences.
        if (!TextUtils.isEmpty(mCacheCityMaps.get(handle))) {
            return true;
        }
        // 拿本地保存的城市缓存
        String city = getLocCity(handle);
        // A saved city is copied into memory so later calls skip the preference read.
        if (!TextUtils.isEmpty(city)) {
            mCacheCityMaps.put(handle, city);
            return true;
        }

        return false;
    }

    /**
     * 清除城市缓存
     */
    public void clearCache(int handle) {
        // Writes an empty string instead of removing the entry. checkHasCacheCity then falls back
        // to preferences, so the saved city returns unless removeLocCity is also called.
        mCacheCityMaps.put(handle, "");
    }

    /**
     * 获取城市名称列表通过某个城市的名称
     */
    @NonNull
    public List<String> getCityNameListByCityName(@Nullable String cityName) {
        List<String> temp = new ArrayList<>();

        EnvProvinceInfo[] infos = getEnvProvinceInfoList();
        if (infos == null || infos.length == 0) {
            return temp;
        }

        for (EnvProvinceInfo info : infos) {
            if (info == null || info.cityArray == null) {
                continue;
            }

            String[] cityArray = info.cityArray;
            // With no city name, the result is the city list of the first province that has a
            // non-null city array.
            if (TextUtils.isEmpty(cityName)) {
                // Arrays.asList gives a fixed-size view over the cached array, so callers can't
                // add to the list and writes would change the cache.
                return Arrays.asList(cityArray);
            }

            for (String name : cityArray) {
                // Returns the whole city list of the first province that contains the name, or an
                // empty list if no province does.
                if (cityName.equals(name)) {
                    return Arrays.asList(cityArray);
                }
            }
        }

        return temp;
    }

    /**
     * 获取城市名称列表通过省份名称
     */
    @NonNull
    public List<String> getCityNameListByProvinceName(@Nullable String provinceName) {
        List<String> temp = new ArrayList<>();

        if (TextUtils.isEmpty(provinceName)) {
            return temp;
        }

        EnvProvinceInfo[] infos = getEnvProvinceInfoList();
        if (infos == null || infos.length == 0) {
            return temp;
        }

        for (EnvProvinceInfo info : infos) {
            // If the matching province has a null city array, later entries with the same name are
            // still tried.
            if (info == null || !provinceName.equals(info.provinceName)) {
                continue;
            }

            if (info.cityArray != null) {
                return Arrays.asList(info.cityArray);
            }
        }

        return temp;
    }

    /**
     * 获取当前城市
     */
    @Nullable
    public String getCurrCity(int handle) {
        if (!checkHasCacheCity(handle)) {
            // Reached only when neither memory nor preferences holds a city; null means the device
            // reported no city either.
            if (!obtainCity(handle)) {
                return null;
            }
        }

        return mCacheCityMaps.get(handle);
    }

    /**
     * 获取当前城市在城市列表中的序号
     */
    public int getCurrCityIndex(int handle) {
        String cityName = getCurrCity(handle);
        List<String> cityNameList = getCityNameListByCityName(cityName);
        // The contains check avoids indexOf's -1. With no current city, the list of the first
        // province is searched for null, giving 0. A city third in its province list gives 2.
        if (cityNameList.contains(cityName)) {
            return cityNameList.indexOf(cityName);
        }

        return 0;
    }

    /**
     * 获取当前请求的城市列表
     */
    public List<String> getCurrCityNameList(int handle) {
        // When there is no current city, this returns the first province's city list.
        return getCityNameListByCityName(getCurrCity(handle));
    }

    /**
     * 获取当前城市的省份的排序号
     */
    public int getCurrProvinceIndex(int handle) {
        String currCity = getCurrCity(handle);
        String provinceName = getProvinceNameByCityName(currCity);
        List<String> provinceNameList = getProvinceNameList();
        // Returns 0 when the city or its province can't be found.
        if (provinceNameList.contains(provinceName)) {
            return provinceNameList.indexOf(provinceName);
        }

        return 0;
    }

    @Nullable
    public EnvProvinceInfo[] getEnvProvinceInfoList() {
        if (mCacheEnvProvinceInfo == null || mCacheEnvProvinceInfo.length == 0) {
            mCacheEnvProvinceInfo = CLib.ClEnvGetCityList();
        }
        return mCacheEnvProvinceInfo;
    }

    /**
     * 获取本地保存的城市
     */
    public String getLocCity(int handle) {
        // Returns "" when nothing is saved for the device's serial.
        return mSharedPreferences.getString(KEY_PRE_CITY + getSn(handle), "");
    }

    /**
     * 通过城市名称获取省份名称
     */
    @Nullable
    public String getProvinceNameByCityName(@Nullable String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }

        EnvProvinceInfo[] infos = getEnvProvinceInfoList();
        if (infos == null || infos.length == 0) {
            return null;
        }

        // A city name listed under two provinces resolves to the earlier one.
        for (EnvProvinceInfo info : infos) {
            if (info == null || info.cityArray == null) {
                continue;
            }

            String[] cityArray = info.cityArray;
            for (String name : cityArray) {
                if (cityName.equals(name)) {
                    return info.provinceName;
                }
            }
        }

        return null;
    }

    /**
     * 获取省份名称列表
     */
    @NonNull
    public List<String> getProvinceNameList() {
        List<String> provinceNames = new ArrayList<>();

        EnvProvinceInfo[] infos = getEnvProvinceInfoList();
        if (infos == null || infos.length == 0) {
            return provinceNames;
        }

        for (EnvProvinceInfo info : infos) {
            // Provinces without a name are skipped, so positions in this list can differ from
            // positions in the cached array.
            if (info == null || TextUtils.isEmpty(info.provinceName)) {
                continue;
            }

            provinceNames.add(info.provinceName);
        }

        return provinceNames;
    }

    /**
     * 本地是否设置忽略城市设置
     */
    public boolean isIgnoreCitySet(int handle) {
        // False until setIgnoreCitySet has run for this serial; nothing in this class clears it.
        return mSharedPreferences.getBoolean(KEY_DEF_CITY + getSn(handle), false);
    }

    /**
     * 从设备获取城市数据
     */
    public boolean obtainCity(int handle) {
        // Reads the city from the device through CLib.
        String city = CLib.ClEmGetCity(handle);
        if (TextUtils.isEmpty(city)) {
            return false;
        }

        // Also returns false when the device city equals the cached one, so false doesn't always
        // mean the device has no city.
        if (city.equals(mCacheCityMaps.get(handle))) {
            return false;
        }

        mCacheCityMaps.put(handle, city);
        saveLocCity(handle, city);

        return true;
    }

    /**
     * 查询当前城市
     */
    public boolean queryCurrCity(int handle) {
        // Only the native return code is checked; neither the cache nor preferences change here.
        return CLib.ClEmQueryCity(handle) == 0;
    }

    /**
     * 移除本地保存的城市
     */
    public void removeLocCity(int handle) {
        // Removes only the preference entry. The in-memory entry stays until clearCache is called.
        mSharedPreferences.edit().remove(KEY_PRE_CITY + getSn(handle)).apply();
    }

    /**
     * 保存城市到本地
     */
    public void saveLocCity(int handle, String city) {
        // apply() commits to memory at once and writes to disk in the background.
        mSharedPreferences.edit().putString(KEY_PRE_CITY + getSn(handle), city).apply();
    }

    /**
     * 设置当前城市
     */
    public boolean setCurrCity(int handle, String city) {
        String cachedCity = mCacheCityMaps.get(handle);
        // An unchanged city skips the native call and returns false, the same result as a failed
        // set.
        if (!TextUtils.isEmpty(cachedCity) && cachedCity.equals(city)) {
            return false;
        }

        // Memory and preferences are updated only after the native call returns 0.
        if (CLib.ClEmSetCity(handle, city) == 0) {
            mCacheCityMaps.put(handle, city);
            saveLocCity(handle, city);
            return true;
        }

        return false;
    }

    /**
     * 设置本地忽略城市设置
     */
    public void setIgnoreCitySet(int handle) {
        mSharedPreferences.edit().putBoolean(KEY_DEF_CITY + getSn(handle), true).apply();
    }
}
