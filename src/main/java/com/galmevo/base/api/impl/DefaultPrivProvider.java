/*
 * Supplies a do-nothing PrivProvider: the item, URL, page-class and dialog getters return null,
 * the page-navigation and email-cleanup hooks are empty, and QR parsing always reports
 * ScanQrType.INVALID_UNKNOW. The only methods with visible effects are showPraiseDialog, which
 * just calls UiUtils.Praise.appIgnoreShow, and showWuYunJumpDialog, which shows a generic failure
 * toast. Callers must therefore handle null results from every getter except getParseScanQrType
 * and getDefaultSeverAddress.
 */
package com.galmevo.base.api.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.List;
import java.util.Map;

public class DefaultPrivProvider implements PrivProvider {
    @Nullable
    @Override
    public SimpleCheckData getNotifyDailyItem() {
        return null;
    }

    @Nullable
    @Override
    public SimpleNextData getFeedBackItem(@NonNull final Context context) {
        return null;
    }

    @Nullable
    @Override
    public SimpleNextData getServerDoNameHideItem(@NonNull final Context context) {
        return null;
    }

    @Nullable
    @Override
    public SimpleNextData getPraiseItem(@NonNull final Context context) {
        return null;
    }

    @Override
    public void showPraiseDialog(@NonNull final BaseFragment fragment) {
        // No dialog is shown here; the call is passed straight to UiUtils.Praise.appIgnoreShow.
        UiUtils.Praise.appIgnoreShow();
    }

    @Nullable
    @Override
    public String getDailyFaqUrl(int id) {
        return null;
    }

    @Nullable
    @Override
    public String getAppFaqUrl(boolean isUrlMode) {
        return null;
    }

    @Nullable
    @Override
    public String getDevFaqUrl(@NonNull final BaseDev baseDev) {
        return null;
    }

    @Nullable
    @Override
    public List<BaseHolderData> getDetectNetworkItems(@NonNull Context context,
            @Nullable View.OnClickListener onClickListener) {
        // Returns null rather than an empty list, so the caller must check before iterating.
        return null;
    }

    @Override
    public Class<? extends BaseFragment> getRankListClass() {
        // No ranking page class is given by default, so a caller must check for null before using
        // the returned class.
        return null;
    }

    @Override
    public String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder data) {
        return null;
    }

    @Override
    public String getUploadCrashUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getBoundEmail() {
        return null;
    }

    /**
     * Empty, so nothing is started for reqCode.
     */
    @Override
    public void gotoRetrievePwdPage(@NonNull BaseFragment current, int reqCode) {
    }

    @Override
    public void gotoEmailManagePage(@NonNull BaseFragment current, @NonNull Bundle arg) {
    }

    @Override
    public void cleanLocalEmail() {
    }

    @Override
    public String getCommunityTypeUrl(@NonNull Map<String, String> params) {
        return null;
    }

    @NonNull
    @Override
    public ScanQrType getParseScanQrType(String qrcode) {
        // Every QR string, including null, maps to the unknown type.
        return ScanQrType.INVALID_UNKNOW;
    }

    @Override
    public String getCloudRoomUrl(int index, String subPath) {
        return null;
    }

    @Override
    public String getPolicyTermsUrl() {
        return null;
    }

    @Override
    public PolicyConfirmDialogFragment getPolicyDialog() {
        return null;
    }

    @Override
    public void showWuYunJumpDialog(@NonNull BaseFragment fragment, long position) {
        // The position is ignored; any jump request only shows the common failure message.
        AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
    }

    @Override
    public String getReqAdUrl(@NonNull Map<String, String> params) {
        return null;
    }

    @Override
    public String getLiteKnowRootUrl() {
        return null;
    }

    @Override
    public String getDefaultSeverAddress() {
        // Unlike the URL getters, this returns an empty string rather than null.
        return "";
    }
}
