/*
 * Describes one tab of the main tab screen: the wrapped tab item, an optional title, a sort
 * weight, an intercept flag, a click listener and optional top-bar items. The build methods set a
 * field on the same instance and return it, so they can be chained after a constructor. equals and
 * hashCode look only at mTabItem, while compareTo looks only at mWeight. Two tabs of equal weight
 * therefore compare as 0 without being equal. A Support callback, when set, decides isSupport;
 * without one the tab counts as supported.
 */
package com.galmevo.base.cmpg.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MainTabData implements Comparable<MainTabData> {
    /**
     * Values for TopTitleItem.type.
     */
    public static final int TYPE_LEFT  = 1;// 主左
    public static final int TYPE_RIGHT = 2;// 主右

    @NonNull
    public                  BaseTabFragment.TabItemData mTabItem;
    @Nullable
    public                  String                   mTitle;           // 标题
    /**
     * Unset tabs weigh WEIGHT_DEF, 0, so they sort ahead of every positive weight constant below.
     */
    public                  int                      mWeight   = WEIGHT_DEF;
    public                  boolean                  mTabIntercept  = false;
    @Nullable
    public                  OnItemClickListener      mTabClickListener; // 点击事件
    /**
     * Private, and set only through setSupportImpg; read by isSupport.
     */
    private                 Support                  mSupportImpl;

    public static final int WEIGHT_DEF = 0;
    public static final int WEIGHT_L1 = 1;
    /**
     * Sorted ascending, the constants order as L1 (1), L2 (33), C0 (65), R1 (97), R2 (128).
     */
    public static final int WEIGHT_R2 = 128;
    public static final int WEIGHT_C0 = 65;

    public static final int WEIGHT_L2 = 33;
    public static final int WEIGHT_R1 = 97;

    public List<TopTitleItem> mTopItems;

    /**
     * 设置 tab项是否支持，默认支持
     *
     */
    public interface Support {
        /**
         * 是否支持
         *
         * @return true：支持；false:不支持
         */
        boolean isSupport();
    }

    public static final class TopTitleItem {
        public int                 type;   // 类型，目前有主左 主右
        public OnItemClickListener listener;
        @StringRes
        public int textId;                 // 列表标题文字
        @DrawableRes
        public int drawableId;             // 列表标题图片
        public boolean mBadgeVisible;

        /**
         * The text and drawable ids are optional chained setters, while type and listener can only
         * be given through the constructor.
         */
        public TopTitleItem buildText(@StringRes int textId) {
            this.textId = textId;
            return this;
        }

        public TopTitleItem buildDrawable(@DrawableRes int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public TopTitleItem(int type, OnItemClickListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    public MainTabData(@NonNull BaseTabFragment.TabItemData tabItemData) {
        this.mTabItem = tabItemData;
    }

    public MainTabData(@NonNull BaseTabFragment.TabItemData tabItemData, TopTitleItem... topTitleItems) {
        this.mTabItem = tabItemData;

        // When no top items are given, mTopItems stays null, exactly as with the single-argument
        // constructor. Readers must expect null, not an empty list.
        if (!SysUtils.Arrays.isEmpty(topTitleItems)) {
            // Copying into a new ArrayList gives a list that can grow, unlike the fixed-size view
            // returned by Arrays.asList.
            this.mTopItems = new ArrayList<>(topTitleItems.length);
            this.mTopItems.addAll(Arrays.asList(topTitleItems));
        }
    }

    public MainTabData buildClickListener(OnItemClickListener listener) {
        this.mTabClickListener = listener;
        return this;
    }

    public MainTabData buildIntercept(boolean intercept) {
        this.mTabIntercept = intercept;
        return this;
    }

    public MainTabData buildTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public MainTabData buildWeight(int weight) {
        this.mWeight = weight;
        return this;
    }

    public MainTabData setSupportImpg(Support impg) {
        this.mSupportImpl = impg;

        return this;
    }

    public boolean isSupport() {
        // A null implementation means supported. Otherwise the answer comes from the callback on
        // each call.
        return mSupportImpl == null || mSupportImpl.isSupport();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        else if (!(o instanceof MainTabData)) {
            return false;
        }

        MainTabData item = (MainTabData) o;
        // Title, weight, listeners and top items are ignored, so two tabs wrapping equal tab items
        // are equal. mTabItem is assumed non-null here.
        if (!this.mTabItem.equals(item.mTabItem)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps the two consistent for hash-based
        // collections.
        int result = this.mTabItem.hashCode();

        return result;
    }

    /**
     * @param other   this 和 另一个tab比较大小，若this > other，则结果 > 0；
     *                若this = other，则结果 = 0; 若this < other，则结果 < 0
     * @return this - other
     */
    @Override
    public int compareTo(@NonNull MainTabData other) {
        // For example, a WEIGHT_L2 tab against a WEIGHT_R1 tab gives 33 - 97 = -64, so the L2 tab
        // sorts first.
        return this.mWeight - other.mWeight;
    }

    public interface OnItemClickListener {
        boolean onClick(BaseFragment fragment, View view, int uibits, @Nullable String key);
    }
}
