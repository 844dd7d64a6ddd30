/*
 * Grants or denies permission levels by community member rank and can show a toast when access is
 * denied. A resource name is first resolved to a PermissionLevel through the inherited lookup. The
 * base class's local check is answered with the current user's own member info.
 */
package com.galmevo.community;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

public class CmntyPermissionManager extends PermissionManager {

    private boolean checkPermission(PermissionLevel resPl, ClibCmntyMember ccm,
                                    boolean showToast) {
        boolean result = true;
        // A missing level or member grants access.
        if (resPl == null || ccm == null) {
            return result;
        }

        // 按成员等级判断是否满足资源所需的权限等级
        switch (ccm.mLevel){
            // Users pass only EVERY_ONE, admins pass anything except SU, SU passes everything, and
            // unknown levels are denied.
            case ClibCmntyMember.LEVEL_USER:
                result = resPl == PermissionLevel.EVERY_ONE;
                break;
            case ClibCmntyMember.LEVEL_ADMIN:
                result = resPl != PermissionLevel.SU;
                break;
            case ClibCmntyMember.LEVEL_SU:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        if (!result && showToast) {
            AlertToast.showAlert(ShareData.sAppContext, ThemeManager.getString(R.string.cmty_permission_denied_tips));
        }

        return result;
    }

    public boolean checkPermission(String resRes, ClibCmntyMember ccm, boolean showToast) {
        PermissionLevel resPl = getPermissionLevel(resRes);

        return checkPermission(resPl, ccm, showToast);
    }

    @Override
    protected boolean localCheckPermission(PermissionLevel level, boolean showToast) {
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        // With no API factory set, access is granted.
        if (apiFactory == null) {
            return true;
        } else {
            return checkPermission(level,
                    apiFactory.getCmntyInterface().getMyMemberInfo(),
                    showToast);
        }
    }
}
