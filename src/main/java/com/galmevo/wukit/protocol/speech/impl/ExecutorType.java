/*
 * Lists the kinds of target a voice command can act on, plus group constants whose child arrays
 * name their member kinds. Leaf constants get an empty child array, so groups are told apart by
 * whether that array has entries. EXE_ALL has no children, but containType treats it as matching
 * everything.
 */
package com.galmevo.wukit.protocol.speech.impl;

import android.support.annotation.NonNull;

public enum ExecutorType {
    EXE_SCENE,
    EXE_RULE,
    EXE_TAG,
    EXE_WUKONG,
    EXE_MINI_WUKONG,
    EXE_KXM,
    EXE_LK_AIRCON,
    EXE_LIGHT_GROUP,
    EXE_MCB_LIGHT,          /** 金火狼照明 */
    EXE_YS_LIGHT,
    EXE_LEDE_LIGHT,
    EXE_SBOX,
    EXE_MCB_CURTAIN,        /** 窗帘 */
    EXE_WIFI_CURTAIN,       /** WIFI的窗帘 */
    EXE_STB,                /** 机顶盒 */
    EXE_TV,                 /** 电视 */
    EXE_WUNENG,             /** 物能 */
    EXE_SWITCH_PANEL,       /** 金火狼开关面板 */
    EXE_MAGNET,             /** 门磁 */
    EXE_DOOR_LOCK,
    EXE_BODYSENSOR,         /** 人体传感器 */
    EXE_INFR_MAGN_SENSOR,   /** 高级传感器 */
    EXE_HEATING,            /** 地暖 */
    EXE_CH2O,               /** 甲醛检测 */
    EXE_CAMERA,
    EXE_SOUND_LIGHT,        /** 声光报警灯 */
    EXE_GATEWAY,            /** 网关 */
    EXE_LIGHT_RC,           /** 灯插座 */
    EXE_SWITCH_FANLAMP,     /** 风扇灯 */
    EXE_BATH_HEATER,        /** 浴霸 */

    EXE_ALL,
    /**
     * Group constants refer to their children, which are declared above them so the references are
     * already initialized.
     */
    EXE_LIGHTING_PRODUCT(EXE_MCB_LIGHT, EXE_LIGHT_GROUP, EXE_LEDE_LIGHT, EXE_YS_LIGHT),
    EXE_SECURITY(EXE_MAGNET, EXE_DOOR_LOCK, EXE_BODYSENSOR, EXE_INFR_MAGN_SENSOR),
    EXE_AIRCON(EXE_WUKONG, EXE_MINI_WUKONG, EXE_KXM, EXE_LK_AIRCON),
    ;

    /**
     * Returns the first group, in declaration order, that directly lists eType; for example,
     * EXE_KXM gives EXE_AIRCON. Leaf kinds are skipped through their empty arrays, and a group or
     * an unlisted kind such as EXE_SBOX yields null.
     */
    public static ExecutorType findGroupType(ExecutorType eType) {
        for (ExecutorType groupType : values()) {
            ExecutorType[] types = groupType.getChildType();
            for (ExecutorType type : types) {
                if (type == eType) {
                    return groupType;
                }
            }
        }
        return null;
    }

    /**
     * Matches itself, and anything when this is EXE_ALL; otherwise it matches only direct
     * children, so EXE_SECURITY contains EXE_MAGNET but not EXE_TV.
     */
    public boolean containType(ExecutorType type) {
        if (type == this || EXE_ALL == this) {
            return true;
        }

        if (mChildType == null) {
            return false;
        }

        for (ExecutorType itemType : mChildType) {
            if (itemType == type) {
                return true;
            }
        }
        return false;
    }

    private ExecutorType[] mChildType;

    ExecutorType(ExecutorType... childType) {
        mChildType = childType;
        // A constant with no arguments already gets an empty array, so this only catches an
        // explicit null and keeps getChildType non-null.
        if (mChildType == null) {
            mChildType = new ExecutorType[0];
        }
    }

    
    @NonNull
    public ExecutorType[] getChildType() {
        return mChildType;
    }
    
    public boolean isGroupType(){
        return mChildType.length > 0;
    }
}
