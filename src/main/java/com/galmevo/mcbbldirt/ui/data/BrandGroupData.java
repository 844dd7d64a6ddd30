/*
 * Groups brands under one index letter; groups sort by comparing their letter strings, so sorting
 * a list orders groups alphabetically.
 */
package com.galmevo.mcbbldirt.ui.data;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * description : 品牌分组数据
 */

public class BrandGroupData implements Comparable<BrandGroupData>{

    public String letter;

    public List<BrandData> brands;

    @Override
    public int compareTo(@NonNull BrandGroupData data) {
        return letter.compareTo(data.letter);
    }
}
