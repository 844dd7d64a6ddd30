/*
 * Holds a province name and its city names, with a check that both are present.
 */
package com.galmevo.wukit.data;

import android.text.TextUtils;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 省份信息
 */
public class ClibProvinceItem implements Cloneable {
	public String mProvinceName;
	// 此区域下的城市列表
	public String[] mCitys;


    public ClibProvinceItem() {}

	public static String[] memberSequence() {
		return new String[]{
				"mProvinceName", "mCitys"
		};
	}

    public String getProvinceName() {
        return mProvinceName;
    }

    public String[] getCitys() {
        return mCitys;
    }

	/**
	 * Returns false when the name is null or empty, as TextUtils.isEmpty reports, or when
	 * SysUtils.Arrays.isEmpty reports the city array as empty. Otherwise it returns true.
	 */
	public boolean checkValid() {
		if (TextUtils.isEmpty(mProvinceName)) {
			return false;
		}
		if (SysUtils.Arrays.isEmpty(mCitys)) {
			return false;
		}
		return true;
	}

    @Override
    public ClibProvinceItem clone() throws CloneNotSupportedException {
        // Shallow copy: the copy and the source share the same mCitys array.
        return (ClibProvinceItem) super.clone();
    }
}
