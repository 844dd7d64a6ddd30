/*
 * Tracks which city each device is in, using three layers. There is an in-memory map keyed by
 * device handle, a persistent store keyed by serial number, and the device itself reached through
 * native Clib calls. getCityInDev tries them in that order, and a city read from the device is
 * written to both the map and the store. The province and city table is loaded lazily from the
 * native library and reused by the province and city queries, several of which fall back to the
 * first province. The store also keeps a per-serial ignore flag.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibProvinceItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 城市数据管理类
 */
public final class CityManagerUtil {
    /**
     * Instances come from newInstance; BsLogicUtils holds the shared one.
     */
    private CityManagerUtil() {}
    static CityManagerUtil newInstance() {
        return new CityManagerUtil();
    }

    /**
     * Name of the shared-preferences store. The prefixes below are joined with the serial, so sn
     * 123 uses keys "city_123" and "ignore_123".
     */
    private static final String PRF_CONFIG_NAME = "config_city";
    private static final String KEY_CITY_PRE = "city_";
    private static final String KEY_IGNORE_PRE = "ignore_";

    // 省市列表
    private List<ClibProvinceItem> mProvinceItems = new LinkedList<>();

    // 句柄与城市映射表
    private SparseArray<String> mCacheCityMaps = new SparseArray<>();

    // 本地存储
    private ISharedPrf mSharedPrf = null;
    /**
     * Opens the store on first use; every store accessor calls this first. Synchronization keeps
     * two threads from both seeing null and creating it twice.
     */
    private synchronized void checkSharedPrf() {
        if (mSharedPrf == null) {
            mSharedPrf = StoreManager.getInstance().getCustomSharedPrfInterface(PRF_CONFIG_NAME);
        }
    }

    /**
     * 获取clib的支持的省市列表
     *
     * @return true表示获取到有效数据
     */
    private boolean obtainProvinceItems() {
        // Loads only while the list is empty, so later calls return false without touching native
        // code. true therefore means "loaded on this call", not "data available". Null or invalid
        // items are skipped; if all are skipped the list stays empty and the next call tries
        // again.
        if (SysUtils.Arrays.isEmpty(mProvinceItems)) {
            // The class name is converted to JNI form and passed to the native call that returns
            // the province array.
            String name = JniUtil.toJniClassName(ClibProvinceItem.class);
            ClibProvinceItem[] provinceItems = Clib.jniGetProvinceItem(name);
            if (!SysUtils.Arrays.isEmpty(provinceItems)) {
                for (ClibProvinceItem item : provinceItems) {
                    if (item != null && item.checkValid()) {
                        mProvinceItems.add(item);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean checkHasCacheCity(int devHandle, long sn) {
        // Memory is checked first, then the city persisted for sn. A stored hit is copied into
        // memory under this handle so the next call finds it there. The device is never contacted
        // here.
        if (!TextUtils.isEmpty(mCacheCityMaps.get(devHandle))) {
            return true;
        }

        String city = this.getLocalCity(sn);
        if (!TextUtils.isEmpty(city)) {
            mCacheCityMaps.put(devHandle, city);
            return true;
        }

        return false;
    }

    /**
     * 当设备断开时，需要清空对应句柄的缓存数据。
     *
     * @param devHandle 设备句柄
     */
    public void clearCache(int devHandle) {
        // Removes only the in-memory entry. The city persisted for the serial stays, so
        // checkHasCacheCity can restore it later.
        mCacheCityMaps.remove(devHandle);
    }

    /**
     * 获取设备所在的城市信息。如果找不到则直接返回null。
     *
     * @param devHandle 设备句柄
     * @return 所在城市名称或者为null
     */
    @Nullable
    public String getCityInDev(int devHandle, long sn) {
        // Because of short-circuiting, the device is asked only when neither memory nor the store
        // has a city. Either successful path fills the map, which is then read.
        if(!checkHasCacheCity(devHandle, sn) && !obtainCityInDev(devHandle, sn))
            return null;

        return mCacheCityMaps.get(devHandle);
    }

    /**
     * 获取当前省下所有的城市
     *
     * @param provinceItem  当前省份
     * @return              省份的城市列表
     */
    @NonNull
    public List<String> getCityInProvince(@NonNull String provinceItem) {
        obtainProvinceItems();
        List<String> cityItems = new ArrayList<>();
        // Province names are matched by exact string equality. An unknown province gives an empty
        // list, and items sharing a name have their cities concatenated.
        for (ClibProvinceItem item : mProvinceItems) {
            if(item.getProvinceName().equals(provinceItem)) {
                String[] citys = item.getCitys();
                if (!SysUtils.Arrays.isEmpty(citys)) {
                    cityItems.addAll(Arrays.asList(citys));
                }
            }
        }
        return cityItems;
    }

    /**
     * 获取设备所在城市的城市列表。如果对应的城市找不到，默认返回省列表的第一项。
     *
     * @param city 设备所在的城市
     * @return  返回设备所在省份的城市列表
     */
    @NonNull
    public List<String> getCitysByCityName(String city) {
        obtainProvinceItems();
        List<String> cityItems = new ArrayList<>();

        // A null or empty city returns the first province's cities. Otherwise, every province
        // listing the city adds its whole city list, so an unknown non-empty city gives an empty
        // list.
        if (TextUtils.isEmpty(city) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            cityItems.addAll(Arrays.asList(mProvinceItems.get(0).getCitys()));
        } else {
            for (ClibProvinceItem item : mProvinceItems) {
                String[] citys = item.getCitys();
                if (!SysUtils.Arrays.isEmpty(citys)) {
                    for (String s : citys) {
                        if (city.equals(s)) {
                            cityItems.addAll(Arrays.asList(citys));
                            break;
                        }
                    }
                }
            }
        }

        return cityItems;
    }

    public String getLocalCity(long sn) {
        checkSharedPrf();
        // Returns "" when no city has been saved for this serial.
        return mSharedPrf.take(KEY_CITY_PRE + sn, "");
    }

    /**
     * 通过设备所在城市获取该城市所在的省份。
     *
     * @param city  城市名称
     * @return      返回省份名称，不为null
     */
    @NonNull
    public String getProvinceByCityName(String city) {
        obtainProvinceItems();
        String provinceName = "";
        // For a null or empty city the first province is used. Otherwise break only leaves the
        // inner loop, so if several provinces list the city, the last one wins.
        if (TextUtils.isEmpty(city) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            provinceName = mProvinceItems.get(0).getProvinceName();
        } else {
            for (ClibProvinceItem item : mProvinceItems) {
                String[] citys = item.getCitys();
                if (!SysUtils.Arrays.isEmpty(citys)) {
                    for (String s : citys) {
                        if (city.equals(s)) {
                            provinceName = item.getProvinceName();
                            break;
                        }
                    }
                }
            }
        }

        // An unknown city also falls back to the first province. With no province data, the result
        // stays "".
        if (TextUtils.isEmpty(provinceName) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            provinceName = mProvinceItems.get(0).getProvinceName();
        }

        return provinceName;
    }

    /**
     * 获取全部省份的列表
     *
     * @return 获取省份列表，不为null
     */
    @NonNull
    public List<String> getProvinces() {
        obtainProvinceItems();

        // Province order follows the list loaded from the native library.
        List<String> provinces = new ArrayList<>(mProvinceItems.size());
        for (ClibProvinceItem item : mProvinceItems) {
            provinces.add(item.getProvinceName());
        }
        return provinces;
    }

    public boolean isIgnoreCity(long sn) {
        checkSharedPrf();
        // Defaults to false for a serial that was never flagged.
        return mSharedPrf.take(KEY_IGNORE_PRE + sn, false);
    }

    /**
     * 从设备中获取所在城市信息,并且做持久化缓存处理。
     *
     * @param devHandle 设备句柄
     * @return  返回是否获取成功
     */
    public boolean obtainCityInDev(int devHandle, long sn) {
        // On a non-empty result the city goes into both the map and the store, so it survives
        // clearCache. An empty result changes nothing and returns false.
        String cityName = Clib.jniGetDevInCity(devHandle);
        if (!TextUtils.isEmpty(cityName)) {
            mCacheCityMaps.put(devHandle, cityName);
            setLocalCity(sn, cityName);
            return true;
        }
        return false;
    }

    /**
     * 查询设备城市信息。
     *
     * @param devHandle 设备句柄
     * @return          查询请求包发送是否成功
     */
    public boolean queryCityInDev(int devHandle) {
        // Only the mapped native return code is checked, with 0 meaning success; no city is
        // returned here.
        return KitRs.clibRsMap(Clib.jniQueryDevInCity(devHandle)) == 0;
    }

    public void removeLocalCity(long sn) {
        checkSharedPrf();
        // Deletes only the persisted city. Any in-memory entry for the device's handle is left in
        // place.
        mSharedPrf.remove(KEY_CITY_PRE + sn);
    }

    /**
     * 设置设备所在城市对象到设备中
     *
     * @param devHandle     设备句柄
     * @param cityName      城市对象
     * @return              true表示设置成功，否则表示设置不成功
     */
    public boolean setCityInDev(int devHandle, String cityName) {
        String city = mCacheCityMaps.get(devHandle);
        // The native call is skipped when the cached city already equals cityName. false thus
        // means either unchanged or failed; for example, a cached "A" set to "A" returns false. A
        // success updates memory only, not the store.
        if (TextUtils.isEmpty(city) || !city.equals(cityName)) {
            if (KitRs.clibRsMap(Clib.jniSetDevInCity(devHandle, cityName)) == 0) {
                mCacheCityMaps.put(devHandle, cityName);
                return true;
            }
        }
        return false;
    }

    public void setIgnoreCity(long sn, boolean state) {
        checkSharedPrf();
        // Persists the flag under "ignore_" plus the serial.
        mSharedPrf.save(KEY_IGNORE_PRE + sn, state);
    }

    public void setLocalCity(long sn, String cityName) {
        checkSharedPrf();
        // Persists the city under "city_" plus the serial; getLocalCity and checkHasCacheCity read
        // it back.
        mSharedPrf.save(KEY_CITY_PRE + sn, cityName);
    }
}
