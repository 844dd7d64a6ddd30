package com.ixnezo.clib;

/**
 * A province and its cities, for choosing the weather's city.
 */
public class EnvProvinceInfo {
	public String provinceName;
	public String[] cityArray;
}
