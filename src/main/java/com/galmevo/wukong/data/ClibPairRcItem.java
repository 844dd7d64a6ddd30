package com.galmevo.wukong.data;

/**
 * 遥控器
 */
public class ClibPairRcItem implements Cloneable {

    /**遥控器ID*/
    public byte mId;
    /**是否已匹配（TV）*/
    public boolean mIsMatched;
    /**红外基准ID*/
    public short mMatchedIrId;
    /**遥控器名字*/
    public String mName;
    /**固定键*/
    public ClibPairRcFixedKey[] mFixedKeys;
    /**用户自定义键*/
    public ClibPairRcUserKey[] mUserKeys;

    /** 添加遥控器，加号的按键ID，非实际的遥控器按键ID */
    public static final byte ADD_KEY = -1;

    // 新红外定义
    /** 电视 - 开关*/
    public static final byte TV_KEY_ONOFF = 0;
    /** 电视 - 电视机音量增加*/
    public static final byte TV_KEY_VOLUP = 33;
    /** 电视 - 电视机音量减小*/
    public static final byte TV_KEY_VOLDOWN = 34;
    /** 电视 - 电视机静音*/
    public static final byte TV_KEY_MUTE = 37;
    /** 电视 - 频道增加*/
    public static final byte TV_KEY_CHUP = 35;
    /** 电视 - 频道减小*/
    public static final byte TV_KEY_CHDOWN = 36;
    /** 电视 - 向上*/
    public static final byte TV_KEY_UP = 25;
    /** 电视 - 向下*/
    public static final byte TV_KEY_DOWN = 26;
    /** 电视 - 电视左*/
    public static final byte TV_KEY_LEFT = 27;
    /** 电视 - 电视右*/
    public static final byte TV_KEY_RIGHT = 28;
    /** 电视 - TV/AV*/
    public static final byte TV_KEY_TVAV = 31;

    // 机顶盒遥控器按键
    /** 机顶盒 - 开关 */
    public static final byte STV_KEY_ONOFF = 12;
    /** 机顶盒 - 频道加 */
    public static final byte STV_KEY_CHUP = 13;
    /** 机顶盒 - 频道减 */
    public static final byte STV_KEY_CHDOWN = 14;
    /** 机顶盒 - 音量加 */
    public static final byte STV_KEY_VOLUP = 15;
    /** 机顶盒 - 音量减 */
    public static final byte STV_KEY_VOLDOWN = 16;
    /** 机顶盒 - 向上 */
    public static final byte STV_KEY_UP = 17;
    /** 机顶盒 - 向下 */
    public static final byte STV_KEY_DOWN = 18;
    /** 机顶盒 - 向左 */
    public static final byte STV_KEY_LEFT = 19;
    /** 机顶盒 - 向右 */
    public static final byte STV_KEY_RIGHT = 20;
    /** 机顶盒 - 确定 */
    public static final byte STV_KEY_OK = 21;
    /** 机顶盒 - 退出 */
    public static final byte STV_KEY_EXIT = 22;
    /** 机顶盒 - 菜单 */
    public static final byte STV_KEY_MENU = 23;
    /** 机顶盒 - 返回 */
    public static final byte STV_KEY_BACK = 28;
    /** 机顶盒 - 翻页+ */
    public static final byte STV_KEY_PAGEUP = 29;
    /** 机顶盒 - 翻页- */
    public static final byte STV_KEY_PAGEDOWN = 30;
    /** 机顶盒 - 主页 */
    public static final byte STV_KEY_HOME = 46;

    /** 机顶盒 - 静音 */
    public static final byte STV_KEY_MUTE = (byte)33;

    /**
     * Names the fields in their declared order, arrays included. Keep it in step with the fields.
     */
    public static String[] memberSequence() {
        return new String[] {"mId", "mIsMatched", "mMatchedIrId", "mName", "mFixedKeys", "mUserKeys"};
    }

    @Override
    protected ClibPairRcItem clone() throws CloneNotSupportedException {
        // super.clone copies only the array references, so the arrays and their elements are
        // replaced below so that the copy shares nothing mutable with this item.
        ClibPairRcItem item = (ClibPairRcItem) super.clone();
        if (mFixedKeys != null) {
            // An array clone still shares its elements, so each key is cloned as well. A null
            // element here throws NullPointerException.
            item.mFixedKeys = mFixedKeys.clone();
            for (int i = 0; i < mFixedKeys.length; i++) {
                item.mFixedKeys[i] = mFixedKeys[i].clone();
            }
        }

        if (mUserKeys != null) {
            // Each element is cloned through ClibPairRcUserKey.clone, so the copy keeps mKeyName
            // along with the inherited fields.
            item.mUserKeys = mUserKeys.clone();
            for (int i = 0; i < mUserKeys.length; i++) {
                item.mUserKeys[i] = mUserKeys[i].clone();
            }
        }
        return item;
    }

    /**
     * Returns the live array, so changes made through it change this item. Key ids overlap between
     * the TV and set-top-box sets: 28 is TV right and box back, and 33 is TV volume up and box
     * mute. Read an id together with the kind of remote it belongs to.
     */
    public ClibPairRcFixedKey[] getFixedKeys() {
        return mFixedKeys;
    }
    public byte getId() {
        return mId;
    }
    public short getMatchedIrId() {
        return mMatchedIrId;
    }
    public String getName() {
        return mName;
    }
    /**
     * Returns the live array, so changes made through it change this item.
     */
    public ClibPairRcUserKey[] getUserKeys() {
        return mUserKeys;
    }
    public boolean isMatched() {
        return mIsMatched;
    }
}
