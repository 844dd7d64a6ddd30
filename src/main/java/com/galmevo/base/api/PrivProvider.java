/*
 * Contract for product-specific behaviour that shared UI code reaches through
 * UiShareData.sPrivProvider. It covers server, policy, FAQ, upload, cloud room and ad URLs, list
 * items for settings pages, dialogs, page jumps and QR code classification. Methods marked
 * Nullable may return null, so callers must check before use.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.List;
import java.util.Map;

public interface PrivProvider {

    /**
     * These string constants are interface fields, so they are implicitly public, static and
     * final.
     */
    String KEY_EMAIL_CHANGE = "k.is_change_email";
    String KEY_EMAIL_UNBOUND = "k.is_unbound_email";

    /**
     * Result type of getParseScanQrType; that method is NonNull, so a code that matches nothing is
     * reported as INVALID_UNKNOW rather than as null.
     */
    enum ScanQrType {
        /**无效的、不认识的*/
        INVALID_UNKNOW,
        /**有效的加入社区码*/
        JOIN_COMMUNITY,
        /**有效的分享社区码*/
        SHARE_COMMUNITY,
        /**有效的自动关联网关码*/
        AUTU_LNKG_DEV,
        /**有效的普通设备码*/
        ADD_NORMAL_DEV,
        /**有效的4G网关码*/
        ADD_4G_GW_DEV,
    }

    // 返回当前使用的默认服务器地址
    String getDefaultSeverAddress();

    // 获取隐私协议链接
    String getPolicyTermsUrl();

    // 设备FAQ的URL
    @Nullable String getDevFaqUrl(@NonNull BaseDev dev);

    // 获取APP的FAQ的URL
    @Nullable String getAppFaqUrl(boolean custom);

    // 获取每日FAQ的URL
    @Nullable String getDailyFaqUrl(int faqId);

    /**
     * Returns a fragment class rather than an instance, so the caller decides when and how the
     * page is created.
     */
    Class<? extends BaseFragment> getRankListClass();

    // 社区类型的URL
    String getCommunityTypeUrl(@NonNull Map<String, String> params);

    // 获取手机联网排查
    @Nullable List<BaseHolderData> getDetectNetworkItems(@NonNull Context context,
                                                         @Nullable View.OnClickListener listener);

    // 显示赞赏弹窗
    void showPraiseDialog(@NonNull BaseFragment parent);

    // 反馈与建议项目
    @Nullable SimpleNextData getFeedBackItem(@NonNull Context context);

    // 显示乌云跳转对话框
    void showWuYunJumpDialog(@NonNull BaseFragment parent, long devSn);

    // 赞赏项目
    @Nullable SimpleNextData getPraiseItem(@NonNull Context context);

    /**
     * 获取基础的上传文件地址
     *
     * @see com.galmevo.base.helper.upload.CommUploadHelper.UrlBuilder
     *
     * @param urlBuilder : 基础地址的构建类,里面包含上传的操作参数
     */
    String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder urlBuilder);

    // 获取崩溃上传的地址
    String getUploadCrashUrl();

    // 获取云房间地址
    String getCloudRoomUrl(int providerId, String snToken);

    // 获取小知识的根地址
    String getLiteKnowRootUrl();

    // 服务器域名隐藏项目
    @Nullable SimpleNextData getServerDoNameHideItem(@NonNull Context context);

    // 每日提醒项目
    @Nullable SimpleCheckData getNotifyDailyItem();

    // 跳转到邮箱管理界面
    void gotoEmailManagePage(@NonNull BaseFragment parent, @NonNull Bundle bundle);

    //解析二维码, 识别该二维码的类型
    @NonNull ScanQrType getParseScanQrType(String qrCode);

    /**
     * phoneState is passed through as an int; this interface does not define its values.
     */
    void gotoRetrievePwdPage(@NonNull BaseFragment parent, int phoneState);

    /**
     * May return null, so check before use.
     */
    @Nullable String getBoundEmail();

    void cleanLocalEmail();

    // 获取广告请求地址
    String getReqAdUrl(@NonNull Map<String, String> params);

    PolicyConfirmDialogFragment getPolicyDialog();
}
