/*
 * Decides whether to swallow a click by reading a permission requirement stored as a view tag
 * under R.id.bsvw_id_intercept_permission and asking PermissionManager whether it is granted.
 */
package com.galmevo.view.listener;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

/**
 * <p>
 * 点击事件拦截器
 * </p>
 */
final class ClickIntercept {


    /**
     * 如果 view 设置了拦截规则, 且判定拦截, 则返回 true
     * @param view 来源 view
     * @return 如果拦截返回 true, 否则 false
     */
    static boolean intercept(@NonNull View view) {
        if (interceptPermission(view.getTag(R.id.bsvw_id_intercept_permission))) {
            return true;
        }
        return false;
    }


    /**
     * A String or PermissionLevel tag blocks the click when the check fails; a null tag or any
     * other tag type lets it through.
     */
    private static boolean interceptPermission(Object permission) {
        if (permission == null) {
            return false;

        } else if (permission instanceof String){
            return !PermissionManager.checkPermission((String) permission);

        } else if (permission instanceof PermissionLevel) {
            return !PermissionManager.checkPermission((PermissionLevel) permission);
        }
        return false;
    }

}
