package com.galmevo.aprivate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.GridCenterDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键跳转到应用商店，如果有多个应用商店，则会弹框选择去哪一个；指定商店则直接跳转
 */
public final class MarketUtil {
    /**
     * Package names of the stores a channel can select. They are compared with the package of each
     * installed activity that handles the market intent.
     */
    private static final String PACKAGE_360_MARKET = "com.qihoo.appstore";
    private static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    private static final String PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    private static final String PACKAGE_BAIDU_MARKET = "com.baidu.appsearch";
    private static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    private static final String PACKAGE_MI_MARKET = "com.xiaomi.market";
    private static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore";

    /**
     * 弹框时GridView每行显示的数目
     */
    private static final int DIALOG_DEF_SPAN = 3;

    /**
     * 指定应用商店的映射表，key为渠道号。
     */
    private Map<String, String> mMarketPackageMaps = new HashMap<>();

    /**
     * Each call creates a fresh instance with its own channel map, since the constructor is
     * private.
     */
    public static MarketUtil newInstance() {
        return new MarketUtil();
    }

    /**
     * 跳转到指定应用商店的详情页面
     *
     * @param context        界面的context
     * @param targetChannel  指定应用商店的渠道号
     * @return true 找到该商店并跳转到该商店的详情页面，否则返回false
     */
    public boolean gotoMarket(@NonNull Context context, String targetChannel) {
        // Defaults the target to this app's own package name.
        return gotoMarket(context, targetChannel, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 跳转到指定应用商店的详情页面
     *
     * @param context        界面的context
     * @param targetChannel  指定应用商店的渠道号
     * @param targetPackage  指定app，该app的包名
     * @return true 找到该商店并跳转到该商店的详情页面，否则返回false
     */
    public boolean gotoMarket(@NonNull Context context, String targetChannel, @NonNull String targetPackage) {
        // 检查单个商店，如果需要展示多个商店供选择，则缓存起来，等下文罗列展示。
        List<MarketInfo> checkedMarkets = checkSingleMarket(context, targetChannel, targetPackage);
        // checkSingleMarket returns null when no store was found and a toast was already shown. It
        // returns an empty list when a page was already started, and otherwise the stores to
        // choose from.
        if (checkedMarkets == null) {
            // 已经弹过toast，终止以下操作
            return false;
        }
        if (checkedMarkets.isEmpty()) {
            // 已经跳转，终止以下操作
            return true;
        }
        // 如果走到这里，说明不仅仅找到了一个商店
        Intent gotoIntent = getMarketIntent(targetPackage);
        // With several stores and no matching channel, this starts the implicit intent without a
        // component, so Android resolves it among the matching stores. It returns true even if
        // starting fails, because startMarketPage only shows a toast.
        startMarketPage(context, gotoIntent);
        return true;
    }

    /**
     * 跳转到指定应用商店的详情页面
     *
     * @param fragment       fragment当前Fragment
     * @param targetChannel  指定应用商店的渠道号
     * @return true 找到该商店并跳转到该商店的详情页面，否则返回false
     */
    public boolean gotoMarket(@NonNull BaseFragment fragment, String targetChannel) {
        return gotoMarket(fragment, targetChannel, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 跳转到指定应用商店的详情页面
     *
     * @param fragment       fragment当前Fragment
     * @param targetChannel  指定应用商店的渠道号
     * @param targetPackage  指定app，该app的包名
     * @return true 找到该商店并跳转到该商店的详情页面，否则返回false
     */
    public boolean gotoMarket(@NonNull BaseFragment fragment, String targetChannel, @NonNull String targetPackage) {
        // This overload differs from the Context one only when several stores remain: it shows the
        // choice dialog attached to this fragment.
        Context context = fragment.getContext();
        // 检查单个商店，如果需要展示多个商店供选择，则缓存起来，等下文罗列展示。
        List<MarketInfo> checkedMarkets = checkSingleMarket(context, targetChannel, targetPackage);
        // isEmpty covers both null and empty, so the null check below separates failure (false)
        // from an already started page (true).
        if (SysUtils.Arrays.isEmpty(checkedMarkets)) {
            // 已经跳转（空列表）或者弹过toast（null），终止以下操作
            return checkedMarkets != null;
        }
        showChoseMarketDialog(fragment, targetPackage, checkedMarkets);
        return true;
    }

    private MarketUtil() {
        // Keys are the channel names passed as targetChannel. A channel missing from this map
        // selects no store.
        mMarketPackageMaps.put("360", PACKAGE_360_MARKET);
        mMarketPackageMaps.put("xiaomi", PACKAGE_MI_MARKET);
        mMarketPackageMaps.put("yingyongbao", PACKAGE_TENCENT_MARKET);
        mMarketPackageMaps.put("wandoujia", PACKAGE_WANDOUJIA_MARKET);
        mMarketPackageMaps.put("baidu", PACKAGE_BAIDU_MARKET);
        mMarketPackageMaps.put("huawei", PACKAGE_HUAWEI_MARKET);
        mMarketPackageMaps.put("meizu", PACKAGE_MEIZU_MARKET);
    }

    /**
     * 检查没有指定商店或者只找到指定商店，如果没有找到指定商店，或者找了多个商店，则返回这些应用商店的列表；
     *
     * @param context        界面的context
     * @param targetChannel  指定应用商店的渠道号
     * @param targetPackage  指定app，该app的包名
     * @return @{@link MarketUtil.MarketInfo}列表
     */
    @Nullable
    private List<MarketInfo> checkSingleMarket(@NonNull Context context, String targetChannel, @NonNull String targetPackage) {
        // The same intent is used for the lookup and for any direct start below, so the stores
        // found are exactly those that can open it.
        Intent gotoIntent = getMarketIntent(targetPackage);
        List<MarketInfo> checkedMarkets = getInstalledMarkets(context, gotoIntent);
        // No store means nothing can be opened: a toast is shown and null tells callers to stop.
        if (SysUtils.Arrays.isEmpty(checkedMarkets)) {
            // 如果一个市场都没找到，就弹个toast，提示没有手机应用市场
            AlertToast.showAlert(context, ThemeManager.getString(R.string.bsvw_open_market_fail));
            return null;
        }
        // With exactly one store the channel is ignored, the intent is started as is, and an empty
        // list marks the work as done.
        if (checkedMarkets.size() == 1) {
            // 只有一个市场的话，不管有没有传指定的渠道号，都直接启动页面并退出
            startMarketPage(context, gotoIntent);
            return new ArrayList<>();
        }
        // 走到这里表示有多个应用商店
        if (!TextUtils.isEmpty(targetChannel)) {
            // targetChannel不为空表示需要指定应用商店，遍历可用应用商店去映射表中找是否存在对应的渠道商店
            String packageName = mMarketPackageMaps.get(targetChannel);
            // For an unknown channel packageName is null, so equals never matches and the whole
            // list is returned. For example, channel "meizu" with two stores installed, neither of
            // them com.meizu.mstore, falls through to the choice.
            MarketInfo targetMarketInfo = null;
            for (MarketInfo marketInfo : checkedMarkets) {
                if (marketInfo.mPackageName.equals(packageName)) {
                    targetMarketInfo = marketInfo;
                    break;
                }
            }
            if (targetMarketInfo != null) {
                // 多个应用商店中，找到了指定的应用商店，那么跳转即可
                gotoIntent.setClassName(targetMarketInfo.mPackageName, targetMarketInfo.mClazz);
                startMarketPage(context, gotoIntent);
                return new ArrayList<>();
            }
        }
        // 走到这里表示找的的商店不仅仅有一个，那么返回给用户去选择跳转到哪一个
        return checkedMarkets;
    }

    /**
     * 弹框选择商店并转到该商店
     *
     * @param fragment      添加跳转Dialog的Fragment
     * @param targetPackage 要去商店的app包名
     * @param arrayList     商店列表
     */
    private void showChoseMarketDialog(@NonNull BaseFragment fragment, @NonNull String targetPackage,
                                       @NonNull List<MarketInfo> arrayList) {
        // 组装数据源
        List<Drawable> drawables = new ArrayList();
        // drawables and titles stay parallel to arrayList, so one grid position indexes all three
        // lists.
        List<String> titles = new ArrayList();
        for (MarketInfo item : arrayList) {
            drawables.add(item.mIcon);
            titles.add(item.mName);
        }
        // 创建dialog
        final GridCenterDialogFragment dialogFragment = DialogFactory.buildGridCenterFragment(DIALOG_DEF_SPAN, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_open_market_way));
        dialogFragment.setDrawables(drawables);
        dialogFragment.setTexts(titles);
        dialogFragment.setOnItemClickListener(new GridCenterDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String s, int pos) {
                // 跳转到选择的商店
                if (pos >= 0 && pos < arrayList.size()) {
                    MarketInfo marketInfo = arrayList.get(pos);
                    // Builds a fresh intent on each click and pins it to the chosen store's
                    // package and activity.
                    Intent gotoIntent = getMarketIntent(targetPackage);
                    gotoIntent.setClassName(marketInfo.mPackageName, marketInfo.mClazz);
                    // Uses the fragment's context at click time, not one captured when the dialog
                    // was built.
                    startMarketPage(fragment.getContext(), gotoIntent);
                }
                // Runs for any position, so a click outside the list's range still closes the
                // dialog.
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(fragment);
    }

    /**
     * 获取本地安装的应用市场
     *
     * @param context    调用的context
     * @param gotoIntent 跳转的intent：{"market://details?id=" + getCurrentPackageName}
     * @return 应用市场列表
     */
    private List<MarketInfo> getInstalledMarkets(@NonNull Context context, @NonNull Intent gotoIntent) {
        PackageManager manager = context.getPackageManager();
        // 检索本地安装的应用商店
        List<ResolveInfo> infos = manager.queryIntentActivities(gotoIntent, 0);
        List<MarketInfo> returnList = new ArrayList();
        if (!SysUtils.Arrays.isEmpty(infos)) {
            for (ResolveInfo info : infos) {
                // Entries without activity info, application info, package name or activity name
                // are skipped, because the package and activity name later pin the intent. The
                // returned list is never null, only possibly empty.
                if (info.activityInfo == null
                        || info.activityInfo.applicationInfo == null
                        || TextUtils.isEmpty(info.activityInfo.packageName)
                        || TextUtils.isEmpty(info.activityInfo.name)) {
                    continue;
                }
                ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                MarketInfo marketInfo = new MarketInfo()
                        .icon(appInfo.loadIcon(manager))
                        .name(appInfo.loadLabel(manager).toString())
                        .packageName(info.activityInfo.packageName)
                        .clazz(info.activityInfo.name);
                returnList.add(marketInfo);
            }
        }
        return returnList;
    }

    /**
     * 启动指定页面
     *
     * @param context 使用的context
     * @param intent  指定页面的intent
     */
    private void startMarketPage(@NonNull Context context, @NonNull Intent intent) {
        try {
            // Any failure to start, such as no activity for the intent, is logged and shown as the
            // same toast as when no store was found.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AlertToast.showAlert(context, ThemeManager.getString(R.string.bsvw_open_market_fail));
        }
    }

    /**
     * 通过指定包名获取跳转到应用市场页面的intent
     *
     * @param packageName 要跳转商店页面的app包名
     * @return 跳转到指定包名app的应用市场页面
     */
    private Intent getMarketIntent(@NonNull String packageName) {
        // The package name is appended unencoded after the id= of the market URI.
        Uri url = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, url);
    }

    /**
     * 手机应用市场msg
     */
    private static final class MarketInfo {
        /**
         * Filled through the chained setters in getInstalledMarkets. mPackageName and mClazz later
         * set the intent component, while mIcon and mName feed the choice dialog.
         */
        @NonNull
        private String mClazz;
        private Drawable mIcon;
        @NonNull
        private String mName;
        @NonNull
        private String mPackageName;

        public MarketInfo clazz(String clazz) {
            mClazz = clazz;
            return this;
        }

        public MarketInfo icon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public MarketInfo name(String name) {
            mName = name;
            return this;
        }

        public MarketInfo packageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

    }
}
