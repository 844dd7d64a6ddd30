package com.ixnezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * Walle 渠道包信息读取器
 * 渠道信息写在渠道打包出来的 apk 中，通过传入的 context 找到当前 apk 的路径后读取。
 */
public final class WalleChannelReader {

    /**
     * Static helpers only; no instances are created.
     */
    private WalleChannelReader() {
    }

    /**
     * 获取渠道信息
     *
     * @param key 所取键值
     * @return 值
     */
    @Nullable
    public static String get(@NonNull Context context, @NonNull String key) {
        // Null when the apk path can't be read or no channel block is found; a missing key also
        // gives null.
        Map<String, String> channelMap = getChannelInfoMap(context);
        if (channelMap == null) return null;

        return channelMap.get(key);
    }

    /**
     * 获取当前程序的 Apk 文件路径
     *
     * @return Apk 路径
     */
    @Nullable
    private static String getApkPath(@NonNull Context context) {
        // Any failure while reading ApplicationInfo yields null, the same result as an apk with no
        // channel.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // sourceDir is the installed base apk, which is the file the channel block was written
            // into at packaging time.
            return appInfo != null ? appInfo.sourceDir : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * 获取渠道名称
     *
     * @param context 调用的上下文
     * @return 渠道名称
     */
    @Nullable
    public static String getChannel(@NonNull Context context) {
        return getChannel(context, null);
    }

    /**
     * 获取渠道名称
     *
     * @param context        调用的上下文
     * @param defaultChannel 如果读取失败，默认值
     * @return 渠道名称
     */
    @Nullable
    public static String getChannel(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelInfo channelInfo = getChannelInfo(context);
        // defaultChannel is used only when no ChannelInfo is read at all; whatever channel a
        // ChannelInfo holds is returned as is.
        return channelInfo != null ? channelInfo.getChannel() : defaultChannel;
    }

    /**
     * 获取渠道信息
     *
     * @param context 指定的上下文
     * @return 渠道信息
     */
    @Nullable
    public static ChannelInfo getChannelInfo(@NonNull Context context) {
        String apkPath = getApkPath(context);
        // An empty path returns null before any File is built from it.
        if (TextUtils.isEmpty(apkPath)) return null;

        return ChannelReader.get(new File(apkPath));
    }

    /**
     * 获取渠道 Map 完整信息
     *
     * @param context 指定的上下文
     * @return 渠道 Map 完整信息
     */
    @Nullable
    public static Map<String, String> getChannelInfoMap(@NonNull Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) return null;

        return ChannelReader.getMap(new File(apkPath));
    }
}
