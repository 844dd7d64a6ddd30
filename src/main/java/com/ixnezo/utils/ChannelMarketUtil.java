/*
 * Opens this app's detail page in an app store installed on the device, and chooses which store to
 * use when there are several. gotoMarket reads the channel string and the app's own package name,
 * then goToMarketReal builds a market details view intent and asks the package manager for every
 * activity that can handle it. With no handler it shows a failure alert. With one handler it
 * launches the intent as is. With several, it first tries the store package mapped from the
 * channel, and otherwise shows a grid dialog of the stores, backed by MarketDialogAdapter. Every
 * launch goes through startMarketPage, which turns a failed start into the same failure alert.
 */
package com.ixnezo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelMarketUtil {

    /**
     * Number of columns in the chooser grid; isLastRow also uses it to find which items sit in the
     * bottom row.
     */
    private static final int DIALOG_SPAN = 3;

    /**
     * 小米应用商店包名
     */
    private static final String PACKAGE_MI_MARKET = "com.xiaomi.market";
    /**
     * 华为应用商店包名
     */
    private static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    /**
     * 魅族应用商店包名
     */
    private static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore";
    /**
     * 应用宝包名
     */
    private static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    /**
     * 360应用商店包名
     */
    private static final String PACKAGE_360_MARKET = "com.qihoo.appstore";
    /**
     * 豌豆荚包名
     */
    private static final String PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    /**
     * 百度应用商店包名
     */
    private static final String PACKAGE_BAIDU_MARKET = "com.baidu.appsearch";
    // 市场包名Map
    private static Map<String, String> mMarketPackageMap = new HashMap<>();

    static {
        // Channel strings are the keys and store package names are the values; a channel that is
        // not listed here yields null and leads to the chooser dialog.
        mMarketPackageMap.put("360", PACKAGE_360_MARKET);
        mMarketPackageMap.put("xiaomi", PACKAGE_MI_MARKET);
        mMarketPackageMap.put("yingyongbao", PACKAGE_TENCENT_MARKET);
        mMarketPackageMap.put("wandoujia", PACKAGE_WANDOUJIA_MARKET);
        mMarketPackageMap.put("baidu", PACKAGE_BAIDU_MARKET);
        mMarketPackageMap.put("huawei", PACKAGE_HUAWEI_MARKET);
        mMarketPackageMap.put("meizu", PACKAGE_MEIZU_MARKET);
    }

    /**
     * 获取手机中安装的市场列表
     * @return 市场列表
     */
    private static List<MarketInfo> getInstalledMarkets(Context ctx, Intent intent) {
        PackageManager pm = ctx.getPackageManager();
        // Flags of 0 return every activity that matches the intent, so the result can include apps
        // other than the ones in the map above.
        List<ResolveInfo> rList = pm.queryIntentActivities(intent, 0);
        List<MarketInfo> result = new ArrayList<>();
        if (rList != null && !rList.isEmpty()) {
            for (ResolveInfo info : rList) {
                // Entries without activity info, application info, a package name or a class name
                // are dropped, because an explicit launch later needs both names.
                if (info.activityInfo != null && info.activityInfo.applicationInfo != null
                        && !TextUtils.isEmpty(info.activityInfo.packageName) && !TextUtils.isEmpty(info.activityInfo.name)) {
                    ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                    // The icon and label are loaded for each store here, before any dialog exists,
                    // so the adapter only binds ready values.
                    Drawable icon = appInfo.loadIcon(pm);
                    String name = appInfo.loadLabel(pm).toString();
                    MarketInfo market = new MarketInfo(icon, name, info.activityInfo.packageName, info.activityInfo.name);
                    result.add(market);
                }
            }
        }
        return result;
    }

    /**
     * 跳转到应用市场
     */
    private static void goToMarketReal(final Context ctx, String channel, String packageName) {
        // 设定Data字段
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // The intent is final because the selection listener below captures it and sets its target
        // class after the user picks a store.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The handler count decides the branch: none, exactly one, or several.
        final List<MarketInfo> marketInfos = getInstalledMarkets(ctx, intent);
        if (marketInfos.isEmpty()) {
            // 无市场，弹窗提示
            AlertToast.showAlert(ctx.getString(R.string.open_market_fail));
        } else if (marketInfos.size() == 1) {
            // 仅一个市场，直接跳转
            startMarketPage(ctx, intent);
        } else {
            boolean gotoSuccess = false;
            // 多个市场可以跳转，先按渠道标识跳转
            if (!TextUtils.isEmpty(channel)) {
                // If the channel is not in the map, marketPackage is null; equals(null) is then
                // false for every store, market stays null and the dialog is shown.
                String marketPackage = mMarketPackageMap.get(channel);
                MarketInfo market = null;
                for (MarketInfo info : marketInfos) {
                    if (info.mPackage.equals(marketPackage)) {
                        market = info;
                        break;
                    }
                }
                if (market != null) {
                    // Setting an explicit component sends the intent straight to that store and
                    // skips the system's own chooser.
                    intent.setClassName(market.mPackage, market.mClass);
                    startMarketPage(ctx, intent);
                    gotoSuccess = true;
                }
            }
            // Reached when there is no channel, when the channel is unmapped, or when the mapped
            // store is not installed.
            if (!gotoSuccess) {
                RecyclerView rvView = new RecyclerView(ctx);
                rvView.setLayoutManager(new GridLayoutManager(ctx, DIALOG_SPAN));
                MarketDialogAdapter adapter = new MarketDialogAdapter(ctx, marketInfos);
                rvView.setAdapter(adapter);
                final AlertDialog dialog = new AlertDialog.Builder(ctx)
                        .setTitle(R.string.open_market_way)
                        .setView(rvView)
                        .create();
                dialog.show();
                // A tap on a grid item dismisses the dialog, aims the shared intent at that
                // store's activity and launches it.
                adapter.setMarketSelectedListener(new MarketDialogAdapter.OnMarketSelectedListener() {
                    @Override
                    public void onMarketSelected(MarketInfo info) {
                        dialog.dismiss();
                        intent.setClassName(info.mPackage, info.mClass);
                        startMarketPage(ctx, intent);
                    }
                });
            }
        }
    }

    /**
     * 应用市场显示下载界面
     */
    public static void gotoMarket(Context context) {
        // Channel and package name are read at each call; an empty channel skips the channel
        // lookup in goToMarketReal.
        String channel = WalleChannelReader.getChannel(context);
        String mPackage = SystemInfo.getInstance().packageName;
        goToMarketReal(context, channel, mPackage);
    }


    /**
     * Any exception from startActivity, such as no activity matching the component, is caught and
     * shown as the same alert used when no store is found.
     */
    private static void startMarketPage(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AlertToast.showAlert(ctx.getString(R.string.open_market_fail));
        }
    }

    /**
     * Binds each MarketInfo to a grid cell showing its icon and name, and reports taps through
     * OnMarketSelectedListener.
     */
    static class MarketDialogAdapter extends RecyclerView.Adapter<MarketDialogAdapter.MarketDialogHolder> {

        private Context mContext;
        private List<MarketInfo> mListData;
        private int mBottomMargin;
        private OnMarketSelectedListener mMarketSelectedListener;

        class MarketDialogHolder extends RecyclerView.ViewHolder {
            ImageView mIvIcon;
            TextView mTvName;
            /**
             * Holds the listener that the adapter had when this holder was created in
             * onCreateViewHolder.
             */
            private OnMarketSelectedListener mMarketSelectedListener;

            public MarketDialogHolder(View itemView, OnMarketSelectedListener listener) {
                super(itemView);
                mIvIcon = (ImageView) itemView.findViewById(R.id.iv_market_item_icon);
                mTvName = (TextView) itemView.findViewById(R.id.tv_market_item_name);
                mMarketSelectedListener = listener;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMarketSelectedListener != null) {
                            // getAdapterPosition maps the tapped cell back to its entry in the
                            // adapter's list.
                            mMarketSelectedListener.onMarketSelected(mListData.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }

        public MarketDialogAdapter(Context context, List<MarketInfo> data) {
            mContext = context;
            mListData = data;
            // Bottom margin in pixels, added under the names in the last row only.
            mBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_main);
        }

        /**
         * The last row holds count % DIALOG_SPAN items, or a full DIALOG_SPAN when that remainder
         * is 0. For 7 items: remainder 1, so the last row is position 6 and up. For 6 items:
         * remainder 0, so it is positions 3 to 5.
         */
        private boolean isLastRow(int position) {
            int count = getItemCount();
            int rawCount = count % DIALOG_SPAN;
            return position >= (count - (rawCount == 0 ? DIALOG_SPAN : rawCount));
        }

        @Override
        public int getItemCount() {
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public void onBindViewHolder(MarketDialogHolder holder, int position) {
            MarketInfo info = mListData.get(position);
            holder.mIvIcon.setImageDrawable(info.mIcon);
            holder.mTvName.setText(info.mName);
            // The cast requires the name view's parent in the item layout to be a LinearLayout;
            // the margin is set on every bind because recycled views keep their old value.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTvName.getLayoutParams();
            if (isLastRow(position)) {
                params.bottomMargin = mBottomMargin;
            } else {
                params.bottomMargin = 0;
            }
            holder.mTvName.setLayoutParams(params);
        }

        @Override
        public MarketDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MarketDialogHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_market_dialog_item, parent, false), mMarketSelectedListener);
        }

        public void setMarketSelectedListener(OnMarketSelectedListener listener) {
            mMarketSelectedListener = listener;
        }

        public interface OnMarketSelectedListener {
            void onMarketSelected(MarketInfo info);
        }
    }

    /**
     * Data for one store activity: what the dialog shows and the package and class names that an
     * explicit launch needs.
     */
    private static class MarketInfo {
        // 图标
        Drawable mIcon;
        // 名称
        @NonNull
        String mName;
        // 包名
        @NonNull
        String mPackage;
        // 类名
        @NonNull
        String mClass;

        MarketInfo(@NonNull Drawable icon, @NonNull String name, @NonNull String pkg, @NonNull String cls) {
            mIcon = icon;
            mName = name;
            mPackage = pkg;
            mClass = cls;
        }

        @Override
        public String toString() {
            // The icon is left out, so only the three strings appear in the text.
            return "MarketInfo{" +
                    "mName='" + mName + '\'' +
                    ", mPackage='" + mPackage + '\'' +
                    ", mClass='" + mClass + '\'' +
                    '}';
        }
    }
}
