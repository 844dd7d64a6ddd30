/*
 * Picks and loads avatar images for lock users. Picture ids below MAX_USER_ICON, except 49, map to
 * bundled drawables. Id 49 and ids of 50 or more refer to images on a server, whose URLs are
 * fetched through CommUploadHelper and displayed with Picasso. Three static maps keyed by the
 * string from buildUserIconUUID hold shared state: the resolved URL, the last request time, and
 * the view waiting for a request. showUserIcon reuses a cached URL if it was requested within 10
 * seconds, and otherwise calls requestIconSummary. postIconToServer uploads a file and caches the
 * returned URL with time 0, so the next display request goes to the server.
 */
package com.galmevo.htllock.helper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 门锁图标管理类
 */
public final class HtlLockIconManager {

    /**
     * Picture ids at or above this value are loaded from the server instead of the bundled array.
     */
    public static final int MAX_USER_ICON = 50;
    /**
     * This id selects the icon_v2 path, and requestIconSummary uses the user's index rather than
     * the id as the file's picture index.
     */
    public static final short PIC_INDEX_SPECIAL = 49;

    private static final String[] ICON_PATH_DEF = {"htllock", "icon"};
    private static final String[] ICON_PATH_V2_DEF = {"htllock", "icon_v2"};
    /**
     * The reuse window in milliseconds that showUserIcon compares against System.currentTimeMillis
     * differences.
     */
    private static final int DEX_REQ_ICON_TIME = 10000;

    /**
     * Maps user icon UUID to the last URL returned by the server.
     */
    private static final Map<String, String> sCacheIconUrls = new HashMap<>();
    /**
     * Maps user icon UUID to the time of the last summary request. A value of 0 marks the entry as
     * stale.
     */
    private static final Map<String, Long> sCacheLastReqTimes = new HashMap<>();
    /**
     * Maps user icon UUID to the most recent view waiting for that icon. A later request for the
     * same UUID replaces the earlier view.
     */
    private static final Map<String, ImageView> sCacheReqViews = new HashMap<>();

    /**
     * Holds the 13 bundled avatars. Index 0 is the fallback used for out-of-range ids and while no
     * URL is known.
     */
    private static final int[] sUserIcons = {
            R.drawable.hlck_user_icon_0,
            R.drawable.hlck_user_icon_1,
            R.drawable.hlck_user_icon_2,
            R.drawable.hlck_user_icon_3,
            R.drawable.hlck_user_icon_4,
            R.drawable.hlck_user_icon_5,
            R.drawable.hlck_user_icon_6,
            R.drawable.hlck_user_icon_7,
            R.drawable.hlck_user_icon_8,
            R.drawable.hlck_user_icon_9,
            R.drawable.hlck_user_icon_10,
            R.drawable.hlck_user_icon_11,
            R.drawable.hlck_user_icon_12
    };

    /**
     * 构建一个图标名称
     */
    public static String buildIconFileName(final long sn, final int picIndex) {
        // For example, sn 123 and picIndex 7 give 123_7.png.
        return sn + "_" + picIndex + ".png";
    }

    /**
     * 构建一个唯一的标识符
     */
    public static String buildUserIconUUID(final long sn, final ClibUserManage manage) {
        StringBuilder builder = new StringBuilder();
        // The prefix follows the picture id. For picId 49, index 3 and sn 123 the UUID is
        // htllock_icon_v2_123_49_3. For picId 60 it is htllock_icon_123_60_3.
        for (String path : manage.getPicId() == PIC_INDEX_SPECIAL ? ICON_PATH_V2_DEF : ICON_PATH_DEF) {
            builder.append(path).append("_");
        }
        builder.append(sn).append("_").append(manage.getPicId()).append("_").append(manage.getIndex());
        return builder.toString();
    }

    /**
     * 获取默认用户头像图标id
     *
     * @param picIndex 图标索引
     * @return 图片id
     */
    public static int getDefUserIconRid(final short picIndex) {
        // The modulo wraps larger indices onto the array, so picIndex 15 gives 15 % 13 = 2.
        return sUserIcons[picIndex % sUserIcons.length];
    }

    /**
     * 获取默认用户头像图标列表
     */
    public static int[] getUserIcons() {
        // Returns the class's own array, so a change made by a caller affects every later lookup.
        return sUserIcons;
    }

    /**
     * 上传图标
     *
     * @param iconFile 图标本地文件
     */
    public static boolean postIconToServer(final File iconFile, final int picIndex,
                                           final String uuid) {
        // The upload path follows the same id-49 rule as buildUserIconUUID. The result is whatever
        // the upload helper returns for starting the upload.
        CommUploadHelper.UrlBuilder builder = new CommUploadHelper
                .UrlBuilder("post");
        builder.filePath(picIndex == PIC_INDEX_SPECIAL ? ICON_PATH_V2_DEF : ICON_PATH_DEF)
                .uploadFile(iconFile);
        Log.Tools.i("post icon to server,the file : %s ,pic_index : %d.", iconFile.getAbsoluteFile(), picIndex);
        return CommUploadHelper.getHelper().upload(builder, new UploadCallBack() {
            @Override
            public void onSuccess(UploadResponse response) {
                // On a successful upload the URL is cached and its request time set to 0. This
                // makes the next showUserIcon treat the entry as stale and refresh it from the
                // server. The local file is then deleted.
                if (response.isSuccessful()) {
                    sCacheIconUrls.put(uuid, response.getResponseUrl());
                    sCacheLastReqTimes.put(uuid, 0L);
                    iconFile.delete();
                }
            }
        });
    }

    /**
     * 请求图标概要列表
     *
     * @param sn sn
     * @param callBack callBack
     */
    public static boolean requestIconSummary(final long sn, final ClibUserManage manage,
                                             final ICallBack<String> callBack) {
        // Returns false for missing arguments. For bundled ids it returns true without a request
        // and without ever calling callBack.
        if (manage == null || callBack == null) return false;
        final String reqUuid;
        int picIndex;
        if (manage.getPicId() == PIC_INDEX_SPECIAL) {
            // 是自持自定义头像
            picIndex = manage.getIndex();
        } else if (manage.getPicId() >= MAX_USER_ICON) {
            // 从服务器获取图标
            picIndex = manage.getPicId();
        } else {
            // 使用默认图标，不需要去加载， 直接返回
            return true;
        }
        // The request time is recorded before sending, so showUserIcon can reuse a URL that
        // arrives within the next 10 seconds.
        reqUuid = buildUserIconUUID(sn, manage);
        sCacheLastReqTimes.put(reqUuid, System.currentTimeMillis());
        CommUploadHelper.UrlBuilder builder = new CommUploadHelper
                .UrlBuilder("get");
        // For id 49 the file name uses the user's index, so user index 3 of sn 123 asks for
        // 123_3.png under the icon_v2 path.
        builder.filePath(manage.getPicId() == PIC_INDEX_SPECIAL ? ICON_PATH_V2_DEF : ICON_PATH_DEF)
                .fileName(buildIconFileName(sn, picIndex));
        return CommUploadHelper.getHelper().request(builder, new UploadCallBack() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callBack.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callBack.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onSuccess(UploadResponse response) {
                // Only a successful response updates the URL cache and reaches the caller's
                // onSuccess.
                if (response.isSuccessful()) {
                    sCacheIconUrls.put(reqUuid, response.getResponseUrl());
                    callBack.onSuccess(response.getResponseUrl());
                }
            }
        });
    }

    /**
     * 显示用户图标
     *
     * @param sn sn
     * @param manage 绑定的用户对象
     * @param iconView 图标控件
     */
    public static boolean showUserIcon(final long sn, final ClibUserManage manage,
                                       final ImageView iconView) {
        // Returns false for missing arguments and true when a bundled icon is shown or a cached
        // URL is reused. Otherwise it returns the request helper's result.
        if (manage == null || iconView == null) return false;
        short index = manage.getPicId();
        final String reqUuid = buildUserIconUUID(sn, manage);
        if (index == PIC_INDEX_SPECIAL || index >= MAX_USER_ICON) {
            String tmpUrl = sCacheIconUrls.get(reqUuid);
            // The cache is reused only if a URL exists and was requested less than 10,000 ms ago.
            // Just after an upload the time is 0, so the request goes ahead.
            if (!SysUtils.Text.isEmpty(tmpUrl)
                    && (System.currentTimeMillis() - sCacheLastReqTimes.get(reqUuid) < DEX_REQ_ICON_TIME)) {
                Picasso.get().load(tmpUrl).into(iconView);
                Log.Tools.d("set user icon but the time too short,the cache url : " + tmpUrl);
                return true;
            }
            // Registering the view lets onSuccess draw into the most recent view for this UUID,
            // even if this call's view has been replaced.
            sCacheReqViews.put(reqUuid, iconView);
            return requestIconSummary(sn, manage, new CallBack<String>() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The entry is removed only if it still holds this call's view, so a newer
                    // request's registration is left alone.
                    if (sCacheReqViews.get(reqUuid) == iconView) {
                        sCacheReqViews.remove(reqUuid);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Before the network answer arrives, the view shows the default avatar or the
                    // cached URL. NetworkPolicy.OFFLINE makes Picasso load that URL only from its
                    // local cache.
                    String tmpUrl = sCacheIconUrls.get(reqUuid);
                    if (SysUtils.Text.isEmpty(tmpUrl)) {
                        // 设置默认的图标
                        iconView.setImageResource(sUserIcons[0]);
                    } else {
                        Log.Tools.d("start to request icon summary,cache url : " + tmpUrl);
                        Picasso.get().load(tmpUrl).noPlaceholder().networkPolicy(NetworkPolicy.OFFLINE).into(iconView);
                    }
                }

                @Override
                public void onSuccess(String iconUrl) {
                    Log.Tools.i("the user icon summary is : " + iconUrl);
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Falls back to this call's view when no view is registered for the UUID.
                        ImageView temp = sCacheReqViews.get(reqUuid);
                        if (temp == null) {
                            temp = iconView;
                        }
                        // The view's current image becomes the placeholder, so the avatar does not
                        // flash back to the default while loading. Avatar 0 is used only if the
                        // view is empty.
                        Drawable placeholder = temp.getDrawable();
                        if (placeholder == null) {
                            placeholder = ThemeManager.getDrawable(sUserIcons[0]);
                        }
                        Picasso.get().load(iconUrl).placeholder(placeholder).into(temp);
                    }
                }
            });
        } else {
            int resource;
            // Ids outside 0..12 fall back to avatar 0, so a negative id shows the default.
            if (index >= 0 && index < sUserIcons.length) {
                resource = sUserIcons[index];
            } else {
                resource = sUserIcons[0];
            }
            iconView.setImageResource(resource);
            // Clearing this UUID's cache entries means that if the id later switches back to a
            // server icon, it is fetched fresh.
            sCacheIconUrls.remove(reqUuid);
            sCacheLastReqTimes.remove(reqUuid);
            sCacheReqViews.remove(reqUuid);
        }
        return true;
    }

}
