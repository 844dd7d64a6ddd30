/*
 * Decides whether the current user may perform a numbered operation in a community and shows a
 * toast when not. A static map, filled once when the class loads, pairs each operation code from
 * Permission with a role bit mask. checkPermission returns true at once if the config disables
 * checking. Otherwise it looks up the mask, reads the user's level for the given family id through
 * LinkageCommunityUtils, and tests the single bit that matches that level. The two shorter
 * overloads default the family to the current community from LinkageManager and turn the toast on.
 */
package com.ixnezo.utils.permission;

import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.HashMap;

/**
 * 权限管理器
 * <p>管理权限的键值对、检查当前用户的权限，并在没有权限时Toast提示</p>
 */

public class PermissionManager {
    /**
     * Filled only in the static block below and only read afterwards. Keys are Permission
     * operation codes; values are masks built from bits 0x01 (super user), 0x02 (admin) and 0x04
     * (member).
     */
    private final static HashMap<Integer, Byte> mPermissionMap = new HashMap<Integer, Byte>();
    /**
     * Runs once at class load, before any checkPermission call can read the map; every code passed
     * to checkPermission must be put here, or the call throws.
     */
    static
    {
        // The four community management codes from here on use SU_PERMISSION alone, so admins and
        // members fail them.
        mPermissionMap.put(Permission.DELETE_COMMUNITY, Permission.SU_PERMISSION);
        mPermissionMap.put(Permission.EDIT_COMMUNITY, Permission.SU_PERMISSION);
        mPermissionMap.put(Permission.EDIT_MEMBER, Permission.SU_PERMISSION);
        mPermissionMap.put(Permission.DELETE_MEMBER, Permission.SU_PERMISSION);
        // Sharing takes 0x03, so both super user and admin pass.
        mPermissionMap.put(Permission.SHARE_COMMUNITY, Permission.SU_AND_ADMIN_PERMISSION);

        mPermissionMap.put(Permission.ADD_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.DELETE_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);

        mPermissionMap.put(Permission.ADD_SCENE_MODE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.DELETE_SCENE_MODE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_SCENE_MODE, Permission.SU_AND_ADMIN_PERMISSION);

        mPermissionMap.put(Permission.ADD_TAGS, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.DELETE_TAGS, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_TAGS, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.ADD_LIGHT_GROUP, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.DELETE_LIGHT_GROUP, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_LIGHT_GROUP, Permission.SU_AND_ADMIN_PERMISSION);

        mPermissionMap.put(Permission.ADD_LINKAGE_RULE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.DELETE_LINKAGE_RULE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_LINKAGE_RULE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.ENABLE_DSIABLE_RULE, Permission.SU_AND_ADMIN_PERMISSION);

        // 0x07 is the only mask in this map with the member bit, so this is the single entry a
        // LEVEL_USER member passes.
        mPermissionMap.put(Permission.VIEW_HISTORY, Permission.ALL_GRANTED_PERMISSION);

        mPermissionMap.put(Permission.AUTH_H5_LOGIN, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.PAUSE_ALARM, Permission.SU_AND_ADMIN_PERMISSION);

        mPermissionMap.put(Permission.REBOOT_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SHUTDOWN_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.UPGRADE_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.EDIT_TIMER, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.RESET_DEVICE, Permission.SU_AND_ADMIN_PERMISSION);


        mPermissionMap.put(Permission.WK_LEARN_KEY, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_EDIT_SNAPSHOT, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_CLEAR_PERIOD_ELEC, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_SMART_CTRL, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_CHILD_LOCK, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_LED_CTRL, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_ELE_MANAGE, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_PARAM_ADJUST, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_MATCH_RC, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_ONOFF_ADJUST, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_DIR_ADAPT, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_RC_PANNEL_MATCH, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.WK_SEL_PAN_TYPE, Permission.SU_AND_ADMIN_PERMISSION);

        // Device-type codes are listed in a different order from their declarations; order does
        // not matter because lookups go by key.
        mPermissionMap.put(Permission.EPLUG_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.GW_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.LIGHT_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.HM_RC_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.CAMERA_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.BOLT_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.MAGNET_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SMART_BOX_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.PIR_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.HTL_LOCK_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.HEATING_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SOS_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.CURTAIN_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.CH2O_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SCENE_PANNEL_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SWITCH_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.THERMOST_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.LINKON_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SOUND_LIGHT_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.JD_3IN1_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.JD_4IN1_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.IRT_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.IFANBOX_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.SENSOR_6IN1_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.T10_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
        mPermissionMap.put(Permission.PIR_MAGNET_2IN1_PERMISSION, Permission.SU_AND_ADMIN_PERMISSION);
    }

    /**
     * 检查权限
     * @param perm 要检查的权限对应的序号
     * @return 检查结果
     */
    public static boolean checkPermission(int perm){
        // Uses the community currently selected in LinkageManager and shows the toast on denial.
        return checkPermission(perm, LinkageManager.getInstance().getCurrentCommunityId(), true);
    }

    public static boolean checkPermission(int perm, int familyId){
        // Same as above for an explicit family id; call the three-argument form with false to
        // suppress the toast.
        return checkPermission(perm, familyId, true);
    }

    public static boolean checkPermission(int perm, int familyId, boolean toast){
        // With either config switch off, every operation is allowed before the code is even
        // validated, so an unregistered code throws only while checking is enabled.
        if(!isPermissionCheckEnable()) {
            return true;
        }
        // A code that is not positive or has no map entry is treated as a programming error and
        // throws instead of returning false.
        if(perm <= 0 || !mPermissionMap.containsKey(perm) )
        {
            throw new IllegalArgumentException("permission is not declared in PermissionMap");
        }


        // Example: EDIT_DEVICE (103) gives mask 0x03.
        byte perm_need = mPermissionMap.get(perm).byteValue();
        // The level for the given family is matched against Permission's LEVEL_* values in the
        // switch below.
        int level = LinkageCommunityUtils.getUserLevel(familyId);

        boolean res = false;
        // Each level tests exactly one bit of the mask. With mask 0x03, an admin gets 0x03 & 0x02
        // = 2 > 0, so true, while a user gets 0x03 & 0x04 = 0, so false.
        switch(level){
            case Permission.LEVEL_USER:
                // Members are tested against bit 0x04, not against their level value 0x01.
                res = (perm_need & Permission.MEMBER_PERMISSION) > 0;
                //普通成员
                break;
            case Permission.LEVEL_ADMIN:
                //管理员
                res = (perm_need & Permission.ADMIN_PERMISSION) > 0;
                break;
            case Permission.LEVEL_SU:
                //超级管理员
                res = (perm_need & Permission.SU_PERMISSION) > 0;
                break;
            // LEVEL_NONE and any level not listed leave res false, so the operation is denied.
            default:
                break;
        }

        // The toast appears only on denial and only when requested, using the application context
        // from CLibApplication rather than a caller's context.
        if(!res && toast){
            AlertToast.showAlertCenter(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.permission_denied_tips));
        }

        return res;
    }

    /**
     * config对应的开关打开并且权限校验开关打开，才检查权限
     * @return 是否进行权限校验
     */
    private static boolean isPermissionCheckEnable() {
        // Both flags on the shared Config instance must be true; if either is false,
        // checkPermission grants every operation.
        return Config.getInstance().is_support_linkage && Config.getInstance().is_support_permission_check;
    }

}
