package com.galmevo.lnkg.ui.helper;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * 联动内部公用常量类
 *
 */
public final class CommLnkgData {
    /**
     * 0xFFE is 4094, which fits in the lower 16 bits that the support library allows for a
     * fragment request code.
     */
    public static final int REQUEST_CODE_COMM_LNKG = 0xFFE;
    public static final String KEY_RULE_LIST = "k.rule.list";

    /** 联动携带类型的key */
    public static final String KEY_LNKG_TYPE = "key.linkage.type";
    /** 联动添加、编辑行为的key */
    public static final String KEY_LNKG_ACTION = "key.linkage.action";
    /** 联动唯一的uid key */
    public static final String KEY_LNKG_UID = "key.linkage.uid";
    /** 联动唯一的aid key */
    public static final String KEY_LNKG_AID = "key.linkage.aid";
    /** 联动服务器给的多余数据 */
    public static final String KEY_LNKG_EXTRA = "key.linkage.extra";


    /** LnkgRuleDev 可以配置的内容, 登记列表 */
    public static final String KEY_UI_TYPE_LIST = "k.ui_type.list";
    /** LnkgRuleDev 可以配置的内容, 提供一个实现IUiTypeConfig的类的全路径名 */
    public static final String KEY_UI_TYPE_CONFIG = "k.ui_type.config";
    /** LnkgRuleDev 可以配置的内容, 单一实例, 已经实例化的对象 */
    public static final String KEY_UI_TYPE_SINGLE = "k.ui_type.single";
    /** LnkgRuleDev 可以配置的内容, Mcb合并后的所有从设备sn */
    public static final String KEY_UI_TYPE_SNS = "k.ui_type.dev_sn";

    /** 一个规则的最大字符串长度 */
    public static final int MAX_LNKG_NAME_LENGTH = 0x80;
    /** 一个规则的最大长度 */
    public static final int MAX_LNKG_RULE_SIZE = 0x80;
    /** 定时执行情局的最大表达式数量 */
    public static final int MAX_LNKG_PERIODS = 20;

    /** 联动操作: 新增 */
    public static final byte ACTION_ADD = 0x01;
    /** 联动操作: 编辑 */
    public static final byte ACTION_EDIT = 0x02;

    /** 联动规则类型: 触发器类型 */
    public static final byte TYPE_TRIGGER = 0x01;
    /** 联动规则类型: 执行器类型 */
    public static final byte TYPE_EXECUTER = 0x02;
    /** 联动规则类型: 定时器类型 */
    public static final byte TYPE_TIMER = 0x03;

    /** 设备配置选项最小内容来源: 包含联动类型 */
    public static final byte EXTRA_FROM_TYPE = 0x01;
    /** 设备配置选项最小内容来源: 包含联动类型和配置uid */
    public static final byte EXTRA_FROM_CONFIG = 0x02;

    /** 默认最小延时 */
    public static final int DEF_MIN_DELAY_MS = 0x01;
    /** 默认步进延时 */
    public static final int DEF_STEP_DELAY_MS = 0x01;
    /** 默认最大延时 */
    public static final int DEF_MAX_DELAY_MS = 600;

    /**
     * 构建一个联动的消息体.
     * @param action 添加/修改
     * @param type 类型: 触发器/执行器/定时器
     * @return 消息体
     */
    public @NonNull
    static Bundle buildLnkgBundle(byte action, byte type) {
        // A new bundle is built on every call. The action and the type are stored as bytes, so
        // readers must use getByte with these keys.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        // 操作行为: 添加/修改
        bundle.putByte(CommLnkgData.KEY_LNKG_ACTION, action);
        // 联动类型: 触发器/执行器/定时器
        bundle.putByte(CommLnkgData.KEY_LNKG_TYPE, type);
        return bundle;
    }

}
