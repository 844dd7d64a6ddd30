/*
 * Implements the PrivProvider hooks for this app: fixed service endpoints, request URLs,
 * settings-list items, QR-text classification and a few dialogs. The class has no instance fields;
 * every field is a static final constant. Methods read shared helpers instead: ThemeManager for
 * strings and colours, ShareData for config and language, and PrivShareData for navigation and
 * local data. The two URL builders that take a Map write their query parameters into the caller's
 * map and return only the base URL, so the caller does the joining. Settings items wrap click
 * listeners that open pages or save flags when the row is tapped later.
 */
package com.galmevo.aprivate.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.PrivAppDetectFragment;
import com.galmevo.aprivate.ui.PrivEmailBindFragment;
import com.galmevo.aprivate.ui.PrivEmailEditFragment;
import com.galmevo.aprivate.ui.PrivRetrievePwdFragment;
import com.galmevo.aprivate.ui.PrivWkRankFragment;
import com.galmevo.aprivate.ui.feedback.FeedBackHelper;
import com.galmevo.aprivate.ui.feedback.PrivFeedBackMainFragment;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.dialog.fragment.PraiseDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.ixnezo.utils.WalleChannelReader;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Wk私有的一些暴露接口
 * */
public class WuPrivProvider implements PrivProvider {
    private static final String DEFAULT_SERVER_DOMAIN = "cn.home-server.example";
    private static final String DEFAULT_LITE_KNOW_URL = "https://www.app-portal.example/app_dev_introduction/";
    private static final String GET_ADV_URL = "https://api.app-portal.example:4331/cgi-bin/i8_adinfo";
    private static final String UPLOAD_CRASH_URL = "http://203.0.113.10/post.php";
    private static final String UPLOAD_ICON_URL = "https://api.app-portal.example:4331/InternalApi/WujiaApp/DataStore?";
    // 服务器验证密钥
    private static final String UPLOAD_SHARED_PWD = "YOUR_UPLOAD_SHARED_SECRET";

    /**
     * 社区类型请求
     * */
    private static class CommunityTypeRequest {
        /**
         * Endpoint for the community-type query; getCommunityTypeUrl puts the mode and lang keys
         * into the caller's map and returns this URL.
         */
        private static final String URL = "https://cn.home-server.example/cgi-bin/homequery";
        private static final String KEY_MODE = "mode";
        private static final String KEY_LANGUAGE = "lang";

        /**
         * Numeric language codes sent as the lang value; any language other than English is sent
         * as LANGUAGE_CN.
         */
        private static final int LANGUAGE_CN = 1;
        private static final int LANGUAGE_EN = 2;

        private static final String MODE_HOME_TYPE = "hometype";
    }

    // ----------------------------------------------------
    // 应用服务器相关
    // ----------------------------------------------------
    @Override
    public String getDefaultSeverAddress() {
        return DEFAULT_SERVER_DOMAIN;
    }

    @Override
    @Nullable
    public SimpleNextData getServerDoNameHideItem(@NonNull final Context context) {
        // Builds a plain next-style row with a gray arrow; the context is captured so that a later
        // tap can open the server-name setting.
        SimpleNextData nextItem = new SimpleNextData();
        nextItem.title = ThemeManager.getString(R.string.priv_setting_la_dns);
        nextItem.arrowColorRid = R.color.comm_gray;
        nextItem.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                PrivShareData.PrivLogic.showLaServerDonameSetting(context);
            }
        };
        return nextItem;
    }

    @Override
    public Class<? extends BaseFragment> getRankListClass() {
        return PrivWkRankFragment.class;
    }

    @Override
    public String getCloudRoomUrl(int phase, String dirName) {
        return null;
    }

    @Override
    public String getCommunityTypeUrl(@NonNull Map<String, String> param) {
        // 纯固定参数
        param.put(CommunityTypeRequest.KEY_MODE, CommunityTypeRequest.MODE_HOME_TYPE);

        // Both checks run against the current language; the nested ternary below prefers Chinese,
        // then English, and falls back to Chinese. For example, French yields lang=1, English
        // yields lang=2.
        boolean chinese = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        boolean english = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_EN);
        // 将自带纯中文标签说明, 如果是英文的话加入英文标签说明
        int clientLang = chinese ? CommunityTypeRequest.LANGUAGE_CN : english ? CommunityTypeRequest.LANGUAGE_EN : CommunityTypeRequest.LANGUAGE_CN;
        param.put(CommunityTypeRequest.KEY_LANGUAGE, String.valueOf(clientLang));

        return CommunityTypeRequest.URL;
    }

    @Override
    public String getReqAdUrl(@NonNull Map<String, String> param) {
        // Writes into the caller's map rather than building a query string; the returned constant
        // is only the base URL.
        param.put("apptype", ShareData.sAppConfigHelper.getAppType());
        param.put("appver", BsLogicUtils.Apk.getAppVersionName());
        param.put("width", String.valueOf(SysUtils.Screen.getScreenWidth()));
        param.put("platform", "android");
        String adId = ShareData.sAppConfigHelper.getAdvertisementId();
        // The adid parameter is omitted entirely when the configured advertisement id is null or
        // empty, instead of being sent blank.
        if (!TextUtils.isEmpty(adId)) {
            param.put("adid", adId);
        }
        return GET_ADV_URL;
    }

    // ----------------------------------------------------
    // 日志及帮助相关
    // ----------------------------------------------------
    @Override
    @Nullable
    public String getAppFaqUrl(boolean isV1) {
        // Version 1 uses the FAQ string resource as is, with no device types or theme colour
        // appended.
        if (isV1) {
            return ThemeManager.getString(R.string.priv_more_menu_faq_v1);
        }

        String url = ThemeManager.getString(R.string.priv_more_menu_faq_url_v3);
        String typeArgs = "&device=" + PrivShareData.PrivLogic.getAllDevTypes();

        int main_color = ThemeManager.getColor(R.color.comm_main);
        // Turns the theme's main colour into an rgba tuple with alpha scaled to 0..1. For example,
        // 0xFF3366CC gives (51,102,204,1.0), since 255/255.0 prints as 1.0.
        String mainArgs = (String.format("(%s,%s,%s,%s)",
                Integer.toString(Color.red(main_color)),
                Integer.toString(Color.green(main_color)),
                Integer.toString(Color.blue(main_color)),
                Double.toString(Color.alpha(main_color) / 255.0)));

        url += typeArgs + "&themecolor=rgba" + mainArgs + "&themecolor=rgba" + mainArgs;

        return url;
    }

    @Override
    @Nullable
    public String getDevFaqUrl(@NonNull BaseDev dev) {
        String url = ThemeManager.getString(R.string.priv_faq_url);
        String appName = ThemeManager.getString(R.string.app_name);
        String appVer = BsLogicUtils.Apk.getAppVersionName();
        // Subtype and ext type are sent as unpadded lowercase hex, so a subtype of 26 is sent as
        // 1a.
        String typeHex = Integer.toHexString(dev.getSubType());
        String extTypeHex = Integer.toHexString(dev.getExtType());
        int main_color = ThemeManager.getColor(R.color.comm_main);

        // The resource URL must already carry a query part, because every parameter here is
        // appended with a leading &.
        String foramtUrl = url + "&platform=android&appname=" + appName +
                "&appver=" + appVer +
                "&subtype=" + typeHex + "&exttype=" + extTypeHex;
        // Same rgba tuple as in getAppFaqUrl: red, green and blue stay 0..255 and alpha is divided
        // by 255.0.
        String mainArgs = String.format("(%s,%s,%s,%s)",
                Integer.toString(Color.red(main_color)),
                Integer.toString(Color.green(main_color)),
                Integer.toString(Color.blue(main_color)),
                Double.toString(Color.alpha(main_color) / 255.0));
        foramtUrl += "&themecolor=rgba" + mainArgs;

        return foramtUrl;
    }

    @Override
    public String getLiteKnowRootUrl() {
        return DEFAULT_LITE_KNOW_URL;
    }

    @Override
    @Nullable
    public String getDailyFaqUrl(int tipsItemIdx) {
        int mainColor = ThemeManager.getColor(R.color.comm_main);
        // This URL takes the colour as six lowercase hex digits without alpha, not as rgba;
        // 0xFF3366CC becomes 3366cc.
        String themecolor = String.format("%02x", Color.red(mainColor)) +
                String.format("%02x", Color.green(mainColor)) +
                String.format("%02x", Color.blue(mainColor));

        String dailyFaq = ThemeManager.getString(R.string.priv_faq_url_daily_tips);
        // faq网页版指定跳转的下标
        String[] dailyTipPaths = ThemeManager.getStringArray(R.array.priv_daily_tips_to_web_idx);
        // The resource string is used as a format with two arguments: the tip path, then the
        // colour. An index below zero or past the end of the array puts an empty string in place
        // of the path instead of throwing.
        dailyFaq = String.format(dailyFaq,
                tipsItemIdx >= 0 && tipsItemIdx < dailyTipPaths.length ? dailyTipPaths[tipsItemIdx] : "", themecolor);
        return dailyFaq;
    }

    // ----------------------------------------------------
    // 邮箱相关
    // ----------------------------------------------------
    @Override
    public void cleanLocalEmail() {
        PrivShareData.sDataManager.cleanUserEmail();
    }

    @Override
    @Nullable
    public String getBoundEmail() {
        return PrivShareData.sDataManager.getEmail();
    }

    @Override
    public void gotoEmailManagePage(@NonNull BaseFragment current, @NonNull Bundle resultData) {
        // Both flags are read from the result bundle and default to false when absent, so a bundle
        // without them leads to the edit (unbind) page.
        boolean isUnbinded = resultData.getBoolean("k.is_unbound_email");
        if (isUnbinded) {// 已经解绑, 去已解绑邮箱重新绑定页
            boolean isFromChange = resultData.getBoolean("k.is_change_email");
            // isFromChange is passed on so the bind page knows whether it was reached by changing
            // an email rather than after a plain unbind.
            PrivEmailBindFragment.showThisPage(current.getContext(), isFromChange);
        } else {// 未解绑,去邮箱解绑
            PrivEmailEditFragment.showThisPage(current.getContext());
        }
    }

    @Override
    public void gotoRetrievePwdPage(@NonNull BaseFragment current, int ucDevId) {
        PrivRetrievePwdFragment.showThisPage(current, ucDevId);
    }

    // ----------------------------------------------------
    // 设置界面相关的show
    // ----------------------------------------------------
    @Override
    @Nullable
    public SimpleNextData getFeedBackItem(@NonNull final Context context) {
        return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_feedback),
                new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, SimpleNextData data) {
                        // 新版反馈界面
                        PrivFeedBackMainFragment.showThisPage(context,
                                ThemeManager.getString(R.string.priv_feedback_title),
                                FeedBackHelper.TYPE_PAGE_MAIN,
                                ThemeManager.getString(R.string.priv_feedback_contact_way));
                    }
                });
    }

    @Override
    @Nullable
    public List<BaseHolderData> getDetectNetworkItems(@NonNull final Context context,
                                                      @Nullable final View.OnClickListener listener) {
        // Sized for at most two rows: the detect switch, and the diagnose entry when detection is
        // on.
        List<BaseHolderData> items = new ArrayList<>(2);
        // The flag is read once when the list is built, so the diagnose row reflects the value at
        // that moment; toggling the switch does not add or remove it from this list.
        boolean detectEnable = ShareData.sUserConfigHelper.getDetectEnable();
        // 检测开关
        items.add(PrivShareData.PrivLogic.buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_detect), detectEnable,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click from a view that is not a CheckBox is treated as switching
                        // detection off.
                        boolean opt = false;
                        if (v instanceof CheckBox) {
                            opt = ((CheckBox) v).isChecked();
                        }

                        // 返回0表示设置成功
                        opt = Clib.jniSetDevDebug(opt) == 0 ? opt : false;
                        // The saved value is the one the native call accepted: any non-zero return
                        // from jniSetDevDebug stores false even when the box was checked.
                        ShareData.sUserConfigHelper.setDetectEnable(opt);

                        // The caller's listener runs only after the flag has been saved, so
                        // anything it reads already sees the new value.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }));
        // 诊断开关
        if (detectEnable) {
            items.add(PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_network_detect),
                    new IItemClickListener<SimpleNextData>() {
                        @Override
                        public void onItemClick(View v, SimpleNextData data) {
                            // The click is reported to analytics before the diagnose page opens.
                            UserAnalysisAgent.Click.diagnose(context);
                            PrivAppDetectFragment.showThisPage(context);
                        }
                    }));
        }
        return items;
    }

    @Override
    @Nullable
    public SimpleCheckData getNotifyDailyItem() {
        SimpleCheckData dailyData = new SimpleCheckData();
        dailyData.title = ThemeManager.getString(R.string.bsvw_notify_everyday);
        // The checkbox starts from the stored daily-notify flag. The listener below saves the new
        // state on each click, and a non-CheckBox view counts as unchecked.
        dailyData.checked = ShareData.sUserConfigHelper.getNotifyDailyEnable();
        dailyData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean dailyEnable = view instanceof CheckBox && ((CheckBox) view).isChecked();
                ShareData.sUserConfigHelper.setNotifyDailyEnable(dailyEnable);
            }
        };
        // Opaque white background (alpha and all channels 0xFF).
        dailyData.bgColor = 0xFFFFFFFF;
        return dailyData;
    }

    @Override
    public String getPolicyTermsUrl() {
        // The language tag comes from the current language id and is the first of three format
        // arguments, followed by the new terms and then the old terms, in that order.
        String lang = ShareData.sLanguageManager.getLangString(ShareData.sLanguageManager.getCurLanguage());
        String appTermsOld = ThemeManager.getString(R.string.priv_policy_terms_old);
        String appTermsNew = ThemeManager.getString(R.string.priv_policy_terms_new);
        String terms = ThemeManager.getString(R.string.priv_policy_terms_url, lang, appTermsNew, appTermsOld);
        return terms;
    }

    @Override
    public PolicyConfirmDialogFragment getPolicyDialog() {
        return null;
    }

    @Override
    @Nullable
    public SimpleNextData getPraiseItem(@NonNull final Context context) {
        return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_praise),
                new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, SimpleNextData data) {
                        // The channel is read from the installed package at click time and passed
                        // to the market helper together with the context.
                        String channel = WalleChannelReader.getChannel(context);
                        PrivShareData.Market.gotoMarket(context, channel);
                    }
                });
    }

    // ----------------------------------------------------
    // 崩溃日志上传相关
    // ----------------------------------------------------
    @Override
    public String getUploadCrashUrl() {
        return UPLOAD_CRASH_URL;
    }

    @Override
    public String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder builder) {
        // UPLOAD_ICON_URL already ends with '?', so the parameters are appended directly, each
        // followed by '&' except the final action.
        StringBuilder sb = new StringBuilder(UPLOAD_ICON_URL);

        long time = System.currentTimeMillis();
        // The nonce is drawn from [100000, 999999], so it is always six digits.
        Random r = new SecureRandom();
        int nonce = 100000 + r.nextInt(900000);
        // The signature is the MD5 of the nonce, the millisecond timestamp and the shared key
        // joined as text in that order. The same nonce and timestamp are sent in clear so they can
        // be checked against it.
        String signature = SysUtils.Crypt.encodeByMd5(String.valueOf(nonce) + time + UPLOAD_SHARED_PWD);
        sb.append("nonce=");
        sb.append(nonce);
        sb.append("&");
        sb.append("timestamp=");
        sb.append(time);
        sb.append("&");
        sb.append("sign=");
        sb.append(signature);
        sb.append("&");
        // The array's length is read directly, so getFilePaths must not return null. An empty
        // array gives dircount=0 and no dir entries.
        String[] dirs = builder.getFilePaths();
        sb.append("dircount=");
        sb.append(dirs.length);
        sb.append("&");
        // Directory parameters are numbered from 1. For example, paths {"a", "b c"} give
        // dircount=2&dir1=a&dir2=b%20c&, with each path URI-encoded.
        for (int i = 1; i <= dirs.length; i++) {
            sb.append("dir");
            sb.append(i);
            sb.append("=");
            sb.append(Uri.encode(dirs[i - 1]));
            sb.append("&");
        }
        String fileName = builder.getFileName();
        File file = builder.getUploadFile();
        // An explicit file name wins; the upload file's own name is used only when no name was
        // given.
        if (TextUtils.isEmpty(fileName) && file != null) {
            fileName = file.getName();
        }
        sb.append("name=").append(Uri.encode(fileName)).append("&");
        sb.append("action=").append(builder.getAction());

        return sb.toString();
    }


    // ----------------------------------------------------
    // 二维码类型相关
    // ----------------------------------------------------
    private static final String PACKAGE_NAME_NAS = "com.galaxwind.nas";
    /**
     * Key passed to CustomMediator to obtain a Parcel holding the user name and then the password,
     * read in that order in showWuYunJumpDialog.
     */
    private static final String KEY_USER_INFO = "cmty.genera.userinfo";

    // 增加普通设备类型规则
    private static final String REGEX_ADD_NORMAL_DEV = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$";
    // 添加接入网关设备
    private static final String REGEX_ADD_DEV_BY_SERVER = "\\d{12}";
    // 加入社区规则
    private static final String REGEX_JOIN_COMMUNITY = "^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    // 分享社区规则
    private static final String REGEX_SHARE_COMMUNITY = "^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    /**
     * Matches text wrapped in braces with type, random and data keys in exactly that order.
     * Protected, unlike the other patterns.
     */
    protected static final String REGEX_AUTH_LNKG_DEV = "^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$";

    @NonNull
    @Override
    public ScanQrType getParseScanQrType(String resultContent) {
        // Null or empty scan text is rejected before any pattern is tried.
        if (SysUtils.Text.isEmpty(resultContent)) {
            return ScanQrType.INVALID_UNKNOW;
        }

        // String.matches needs the whole string to match, so the patterns are full-content checks.
        // The first pattern that matches decides the type.
        if (resultContent.matches(REGEX_ADD_NORMAL_DEV)) {
            // 增加普通设备类型
            return ScanQrType.ADD_NORMAL_DEV;
        } else if (resultContent.matches(REGEX_JOIN_COMMUNITY)) {
            // 加入社区
            return ScanQrType.JOIN_COMMUNITY;
        } else if (resultContent.matches(REGEX_SHARE_COMMUNITY)) {
            // 分享社区
            return ScanQrType.SHARE_COMMUNITY;
        } else if (resultContent.matches(REGEX_ADD_DEV_BY_SERVER)) {
            // 添加接入网关设备
            return ScanQrType.ADD_4G_GW_DEV;
        } else if (resultContent.matches(REGEX_AUTH_LNKG_DEV)) {
            // 联动设备
            return ScanQrType.AUTU_LNKG_DEV;
        }

        // Text that matches none of the patterns is treated the same as empty input.
        return ScanQrType.INVALID_UNKNOW;
    }

    @Override
    public void showWuYunJumpDialog(@NonNull final BaseFragment fragment, final long devSn) {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.priv_jump_content), 0);
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.priv_jump_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parcel is read only when the user confirms. Its two strings are read in
                // order and the parcel is recycled afterwards, so it is not reused.
                Parcel data = CustomMediator.getMediator().getGeneratedData(KEY_USER_INFO, null);
                String userName = null, passWord = null;
                if (data != null) {
                    userName = data.readString();
                    passWord = data.readString();
                    data.recycle();
                }
                PackageManager packageManager = v.getContext().getPackageManager();
                Intent toNasIntent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME_NAS);
                // The launch needs the target app to be installed and both credentials to be
                // present. If either is missing, the same "not installed" toast is shown.
                if (toNasIntent != null && userName != null && passWord != null){
                    toNasIntent.putExtra("username", userName);
                    toNasIntent.putExtra("password", passWord);
                    toNasIntent.putExtra("servicesn", devSn);
                    v.getContext().startActivity(toNasIntent);
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.priv_jump_no_install_app));
                }
                // The dialog is dismissed in both branches, after the launch or the toast.
                dialog.dismiss();
            }
        });
        dialog.show(fragment);
    }

    // ----------------------------------------------------
    // 提供Dialog相关
    // ----------------------------------------------------

    /**
     * 显示夸一夸的对话框
     * */
    @Override
    public void showPraiseDialog(@NonNull final BaseFragment fragment) {
        final PraiseDialogFragment dialogFragment = DialogFactory.buildPraiseDialog();
        // 设置点击
        dialogFragment.setOnItemClickListener(new PraiseDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int idx) {
                // Index 1 only closes the dialog, 2 opens feedback, and 3 opens the market. Any
                // other index does nothing and leaves the dialog open.
                switch (idx) {
                    case 1:
                        // 不再显示弹窗逻辑的处理
                        dialogFragment.dismiss();
                        break;
                    case 2:
                        // 跳转到反馈建议界面
                        dialogFragment.dismiss();
                        PrivFeedBackMainFragment.showThisPage(fragment.getContext(),
                                ThemeManager.getString(R.string.priv_feedback_title),
                                FeedBackHelper.TYPE_PAGE_MAIN,
                                ThemeManager.getString(R.string.priv_feedback_contact_way));
                        break;
                    case 3:
                        // 去应用市场好评
                        dialogFragment.dismiss();
                        // 本地app设置不再显示该意见建议
                        UiUtils.Praise.appIgnoreShow();
                        // 打开市场
                        String channel = WalleChannelReader.getChannel(fragment.getContext());
                        PrivShareData.Market.gotoMarket(fragment, channel);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogFragment.show(fragment);
    }

}
