/*
 * Groups the cities that share one initial letter, and sorts groups by that letter. The city list
 * is null until the first addCity call creates it.
 */
package com.galmevo.citypicker.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市分组数据
 *
 */
public class CityGroupData implements Comparable<CityGroupData> {
    public String letter;//字母表

    public List<CityData> cities;//大写字母下的城市

    public void addCity(CityData cityData) {
        if (cities == null) {
            cities = new ArrayList<>();
        }

        cities.add(cityData);
    }

    @Override
    public int compareTo(@NonNull CityGroupData another) {
        // Throws if either group's letter is still null.
        return letter.compareTo(another.letter);
    }
}
