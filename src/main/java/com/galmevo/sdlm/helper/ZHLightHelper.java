/*
 * Keeps, per community, a grid of light positions that maps each row and column to a light SN. It
 * also keeps a few light settings: color, delay, auto-off, off seconds, random times and selected
 * gateways. Everything persists in shared preferences under keys prefixed with the community id,
 * and the singleton mirrors the position table in mPosItem, keyed by getKey. Construction loads
 * the grid from preferences, then enables or disables positions according to which gateways are
 * selected. Position edits write memory and preferences together. takeAllLocalConfig and
 * saveAllLocalConfig move the whole stored configuration to and from a plain map, and
 * transferToMap turns JSON text into such a map.
 */
package com.galmevo.sdlm.helper;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.helper.LightDelayValueInterface;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 灯 的辅助类
 */
public class ZHLightHelper extends AbsConfigHelper implements LightDelayValueInterface {
    /** 保存 本地配置 的配置名称 */
    private static final String CONFIG_NAME = "sdl_config";
    /**
     * Joined with the community id and FILE_NAME_CONFIG_SUFFIX by getExportFileName.
     */
    public static final String FILE_NAME_CONFIG_PREFIX = "gwcd_relation_config_";
    private static final String FILE_NAME_CONFIG_SUFFIX = ".conf";
    /** 当前选中小区的id */
    private int mCurCommunityId = 0;
    /** 当前的位置信息 */
    private SparseArray<PosItem> mPosItem = new SparseArray<>();
    /** 当前 灯 矩阵 的最大行 */
    private int mCurMaxRow = 5;
    /** 当前 灯 矩阵 的最大列 */
    private int mCurMaxCol = 10;
    /** 位置上的设备为正常状态 */
    public static final int STATE_NORMAL = 0;
    /** 未设置过 位置了的设备 */
    public static final int STATE_UN_RELATION = 1;
    /** 具有位置冲突(即该设备在位置上但不是主设备) */
    public static final int STATE_CONFLICT = 2;

    /** 默认的 灯 的随机时间 */
    public static final int DEFAULT_LIGHT_RANDOM_TIME = 50;
    /** 默认的 灯 的阿尔法随机时间 */
    public static final int DEFAULT_LIGHT_RANDOM_ALPHA_TIME = 0;
    /** 默认的 关灯时间（单位：秒） */
    public static final int DEFAULT_LIGHT_OFF_SEC = 2;

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never
     * publishes a half-built helper to another thread.
     */
    private static volatile ZHLightHelper sInstance = null;

    public static ZHLightHelper getInstance() {
        if (sInstance == null) {
            synchronized (ZHLightHelper.class) {
                if (sInstance == null) {
                    sInstance = new ZHLightHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Binds the helper to the community current at creation, then loads the position grid and
     * applies gateway selection, so the singleton is usable straight away.
     */
    private ZHLightHelper() {
        this(SdlModule.getCurrentCmntyId());
        updateLocalConfig();
    }

    /**
     * Binds to the given community without loading anything; saveAllLocalConfig uses this to write
     * into any community's preferences without touching the singleton's in-memory grid.
     */
    private ZHLightHelper(int cmntyId) {
        super(CONFIG_NAME);
        mCurCommunityId = cmntyId;
    }

    /**
     * 指定的 位置上 是否存在 sn
     * @param row 行
     * @param col 列
     * @return true 存在
     */
    public boolean checkExistSn(int row, int col) {
        // A position with no PosItem, or whose item reports no SN, counts as empty.
        PosItem item = mPosItem.get(getKey(row, col));
        return (item != null && item.existSn());
    }

    /**
     * 检查 该灯的 网关 所属的 所有子设备 是否有位置冲突
     * @param gwSn 该灯的 网关 sn
     * @return true 有冲突
     */
    public boolean checkGwSnConflict(long gwSn) {
        List<McbLightSlave> list = SdlModule.getAllLightSlaveByGwSn(gwSn);
        for (McbLightSlave slave : list) {
            // Unbound slaves are skipped, so only bound lights can make the gateway report a
            // conflict.
            if (!slave.isUnBound() && checkSnPositionConflict(slave.getSn())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定的 row 与 col 有没有建立关系
     * @param row 行
     * @param col 列
     * @return true 有
     */
    public boolean checkRelation(int row, int col) {
        PosItem item = mPosItem.get(getKey(row, col));
        return (item != null && item.isRelation());
    }

    /**
     * 配置位置信息
     * @param row 位置
     * @param col 位置
     * @param sn 灯的 sn
     * @return true 成功
     */
    public boolean configPosItem(int row, int col, long sn) {
        // Returns false only when buildDevItem rejects the SN, or when the occupied position's
        // item cannot be found.
        boolean ret = false;
        // 先检查有没有当前的灯的sn 关联 着某个位置,有则删除
        clearSnPosition(sn);
        if (!checkExistSn(row, col)) {
            // 当前的row/col 位置没有sn,直接添加到该位置并关联起来
            PosItem.DevItem devItem = PosItem.DevItem.buildDevItem(sn, true, true);
            if (devItem != null) {
                PosItem item = new PosItem(row, col);
                item.devs.add(devItem);
                // Stored under a key derived from the current column count, so later getKey(row,
                // col) lookups find it.
                mPosItem.put(item.getKey(mCurMaxCol), item);
                // 建立关系 灯对应位置
                setZHLightRelation(row, col, sn);
                ret = true;
            }
        } else {
            // 当前的row/col 位置存在 其他的sn,添加到该位置的最前面,位置未关联时才关联起来
            PosItem.DevItem devItem = PosItem.DevItem.buildDevItem(sn, true, true);
            if (devItem != null) {
                PosItem item = mPosItem.get(getKey(row, col));
                if (item != null) {
                    // An already linked position keeps its stored SN in preferences; only the
                    // in-memory order changes below.
                    if (!item.isRelation()) {
                        // 建立关系 灯对应位置
                        setZHLightRelation(row, col, sn);
                    }
                    // 优先级最高
                    item.devs.add(0, devItem);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 统一控制所有已关联的 灯
     * @param isOn true 开
     */
    public void controlAllZHLight(boolean isOn) {
        // Each linked position drives only its primary device, so lights stacked behind it in the
        // same position are not switched.
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            if (item != null && item.isRelation()) {
                PosItem.DevItem inner = item.takePrimaryItem();
                if (inner != null) {
                    controlLight(inner.handle, isOn);
                }
            }
        }
    }

    /**
     * 根据网关sn号 解除 对应 子设备 的位置
     * @param gwSn 网关 SN
     * @return 网关有子设备返回 true
     */
    public boolean disableGwSnPosition(long gwSn) {
        // 该网关的所有子设备
        List<McbLightSlave> list = SdlModule.getAllLightSlaveByGwSn(gwSn);
        // True means the gateway has slaves; it does not mean any position was actually disabled.
        if (list.size() > 0) {
            for (McbLightSlave slave : list) {
                disableSnPosition(slave.getSn());
            }
            return true;
        }
        return false;
    }

    /**
     * 根据网关sn号 以及 是否可用 对应 子设备的 位置
     * @param gwSn 网关 SN
     * @param canEnable 是否可用
     * @return 网关有子设备返回 true
     */
    public boolean enableGwSnPosition(long gwSn, boolean canEnable) {
        // 该网关的所有子设备
        List<McbLightSlave> list = SdlModule.getAllLightSlaveByGwSn(gwSn);
        if (list.size() > 0) {
            for (McbLightSlave slave : list) {
                enableSnPosition(slave.getSn(), canEnable);
            }
            return true;
        }
        return false;
    }

    /**
     * 筛选所有有关联的灯的sn empty表示not contain key
     * @return 按网关 handle 分组的 所有关联了灯的sn
     */
    public SparseArray<List<Long>> filterAllRelationSn() {
        SparseArray<List<Long>> array = new SparseArray<>();
        // Groups the primary SN of every linked position by the primary's gateway handle; e.g. two
        // positions whose primaries sit on gateway handle 5 give {5: [snA, snB]}. A handle of 0 is
        // left out.
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            if (item != null && item.isRelation()) {
                int gwHandle = item.takePrimaryGwHandle();
                if (gwHandle != 0) {
                    List<Long> snList = array.get(gwHandle);
                    if (snList == null) {
                        snList = new ArrayList<>();
                    }
                    snList.add(item.takePrimarySn());
                    // Put on every pass, so a list created just above is also stored.
                    array.put(gwHandle, snList);
                }
            }
        }
        return array;
    }

    /**
     * 获取导出文件的名称
     */
    public String getExportFileName() {
        // For community 7 this gives gwcd_relation_config_7.conf.
        StringBuilder builder = new StringBuilder();
        builder.append(FILE_NAME_CONFIG_PREFIX);
        builder.append(mCurCommunityId);
        builder.append(FILE_NAME_CONFIG_SUFFIX);
        return builder.toString();
    }

    /**
     * 获取一个key,用以在map中唯一标识
     */
    public int getKey(int row, int col) {
        // Row-major index; with 10 columns, row 2 col 3 gives 23. The result changes when the
        // column count changes, so stored relation keys only match the grid size they were written
        // with.
        return getMaxCol() * row + col;
    }

    /**
     * 获取灯 矩阵 的 最大列
     */
    public int getMaxCol() {
        return mCurMaxCol;
    }

    /**
     * 获取灯 矩阵 的 最大行
     */
    public int getMaxRow() {
        return mCurMaxRow;
    }

    /**
     * 获取 该小区 的灯 的自动关闭状态
     */
    public boolean getZHLightAutoOff() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_auto_off"), false);
    }

    /**
     * 获取 该小区 的灯 的颜色
     */
    public int getZHLightColor() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_color"), 0);
    }

    /**
     * 获取 该小区 的灯 的延时
     */
    public int getZHLightDelay() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_delay"), 0);
    }

    /**
     * 获取 该小区 的灯 的所属网关
     */
    public Long[] getZHLightGateway() {
        // Stored as SNs joined by "-", as written by setZHLightGateway.
        String gwSn = mSharedPrfHelper.take(getSharedPfKey("zh_light_selected_gateway"), "");
        // Splitting an empty string yields one empty element, not zero; the filter below drops
        // empty pieces, so an unset value gives an empty array. A non-numeric piece makes
        // Long.valueOf throw NumberFormatException.
        String gwItem[] = gwSn.split("-");
        // 以下是为了防止已分隔，但获取的实际长度为1的虚数据
        if (gwItem.length == 0) {
            return new Long[0];
        }
        List<String> specList = new ArrayList<>();
        for (String gw : gwItem) {
            if (!gw.isEmpty()) {
                specList.add(gw);
            }
        }
        // 按照List的vos转到数组
        Long[] conditionArray = new Long[specList.size()];
        int index = 0;
        for (String spec : specList) {
            conditionArray[index] = Long.valueOf(spec);
            index++;
        }
        return conditionArray;
    }

    /**
     * 获取 该小区 的灯 自动关闭的 定时秒数(s)
     */
    public int getZHLightOffSec() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_off_sec"), DEFAULT_LIGHT_OFF_SEC);
    }

    /**
     * 获取一个操作的灯 handle
     * @return  0 表示没有该位置
     */
    public int getZhLightHandle(int row, int col) {
        // Zero is returned both when the position is unknown and when it exists but is not linked.
        int ret = 0;
        PosItem item = mPosItem.get(getKey(row, col));
        if (item != null && item.isRelation()) {
            ret = item.takePrimaryHandle();
        }
        return ret;
    }

    /**
     * 获取 该小区 的灯 的随机时间
     */
    public int getZhLightRandomTime() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_random_sec"), DEFAULT_LIGHT_RANDOM_TIME);
    }

    /**
     * 获取 该小区 的灯 的阿尔法随机时间
     */
    public int getZhLightRandomTimeAlpha() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_random_alpha_sec"), DEFAULT_LIGHT_RANDOM_ALPHA_TIME);
    }

    /**
     * 设置 是否自动关闭灯
     */
    public void setZHLightAutoOff(boolean autoOff) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_auto_off"), autoOff);
    }

    /**
     * 设置 该小区 灯 的颜色
     * @param color 颜色
     */
    public void setZHLightColor(int color) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_color"), color);
    }

    /**
     * 设置 该小区 灯 的 延时
     * @param delay 延时
     */
    public void setZHLightDelay(int delay) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_delay"), delay);
    }

    /**
     * 设置 所选网关 的 sn
     * @return 成功返回 true
     */
    public boolean setZHLightGateway(Long ... sn) {
        // Example: (11, 22) is saved as "11-22"; an empty varargs call saves an empty string,
        // which reads back as no gateways.
        if (sn != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < sn.length; ++i) {
                builder.append(sn[i]);
                if (i != sn.length - 1) {
                    builder.append("-");
                }
            }
            mSharedPrfHelper.save(getSharedPfKey("zh_light_selected_gateway"), builder.toString());
            return true;
        }
        return false;
    }

    /**
     * 设置 该小区 灯 的 关闭时间
     * @param offSec 关闭时间(s)
     */
    public void setZhLightOffSec(int offSec) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_off_sec"), offSec);
    }

    /**
     * 设置 该小区 灯 的随机时间
     */
    public void setZhLightRandomTime(int second) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_random_sec"), second);
    }

    /**
     * 设置 该小区 灯 的阿尔法随机时间
     */
    public void setZhLightRandomTimeAlpha(int second) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_random_alpha_sec"), second);
    }

    /**
     * 获取指定的 sn 的 上一次的位置信息状态 包括：正常、未设置过、设置位置有冲突
     * @param sn 指定的 sn
     * @return 上一次的位置信息
     */
    public int takeDevState(long sn) {
        // Without a match in any position, the SN is reported as never placed.
        int ret = STATE_UN_RELATION;
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            // Checked before containSn, so a position where the SN is primary always reads as
            // normal. Otherwise the first position found that holds it as a non-primary reads as a
            // conflict.
            if (item.isPrimary(sn)) {
                ret = STATE_NORMAL;
                break;
            }
            if (item.containSn(sn)) {
                ret = STATE_CONFLICT;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取指定的 sn 的 上一次的位置信息
     * @param sn 指定的 sn
     * @return {row, col} 为 {-1073741823, -1073741823} 表示没有位置
     */
    public int[] takePrimaryRowCol(long sn) {
        // Returns the first position holding the SN at any priority, not only as primary.
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            if (item.containSn(sn)) {
                return new int[]{item.row, item.col};
            }
        }
        return new int[]{-1073741823, -1073741823};
    }

    /**
     * Call order matters: positions must exist in memory before handleGwPosition can enable or
     * disable them.
     */
    public void updateLocalConfig() {
        readLocalAndInitPosItem();
        handleGwPosition();
    }

    /**
     * 更新灯 矩阵 的 行列，行列变化时清空所有关联
     */
    public void updateMaxRowCol(int row, int col) {
        // Clearing happens while the old sizes are still set, so clearAllPosItem walks the old
        // grid and deletes exactly the keys that were written with the old column count.
        if (mCurMaxRow != row || mCurMaxCol != col) {
            clearAllPosItem();
        }
        mCurMaxRow = row;
        mCurMaxCol = col;
        setZHLightCol(mCurMaxCol);
        setZHLightRow(mCurMaxRow);
    }

    private boolean checkSnPositionConflict(long sn) {
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            if (item != null && item.checkConflictSn(sn)) {
                return true;
            }
        }
        return false;
    }

    /** 清空所有 按钮对应 灯 的关联*/
    private boolean clearAllPosItem() {
        // Walks every cell of the grid rather than mPosItem, so stored links that were dropped on
        // load as invalid are deleted too.
        for (int i = 0; i < mCurMaxRow; ++i) {
            for (int j = 0; j < mCurMaxCol; ++j) {
                removeZHLightRelation(i, j);
            }
        }
        mPosItem.clear();
        return true;
    }

    /**
     * 清空指定的 sn 占用的位置,如果位置都被删除，则解除其关联
     * @param sn 指定的 sn
     */
    private void clearSnPosition(long sn) {
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            // If the position's device list is left empty, its entry is dropped and its stored
            // link is overwritten with 0.
            if (item.removeSn(sn)) {
                // sn 成功解除位置，并检查位置上是否还有其他可用的设备支持该位置，如果没有则解除关系
                if (item.devs.isEmpty()) {
                    mPosItem.removeAt(i);
                    setZHLightRelation(item.row, item.col, 0);
                    // removeAt shifts later entries down by one; stepping back keeps the next
                    // entry from being skipped.
                    i--;
                }
            }
        }
    }

    /**
     * 控制某一盏灯
     */
    private void controlLight(int handle, boolean isOn) {
        // Quietly does nothing if no slave has this handle or the control helper offers no power
        // interface.
        McbLightSlave slave = SdlModule.findLightSlaveByHandle(handle);
        if (slave != null) {
            McbLightCtrlHelper ctrlHelper = new McbLightCtrlHelper(slave);
            // Registers this helper as the delay source, so the control gets the value from
            // getDelayValue.
            ctrlHelper.setLightDelayValueImpl(this);
            LightPowerInterface agent = ctrlHelper.getLightImpl(LightPowerInterface.class);
            if (agent != null) {
                agent.setPower(isOn);
            }
        }
    }

    /**
     * 解除指定 sn 的位置
     * @param sn 指定的 sn
     */
    private void disableSnPosition(long sn) {
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            // Stops at the first position that reports handling the SN.
            if (item != null && item.disableSn(sn)) {
                return;
            }
        }
    }

    /**
     * 是否可用指定 sn 的位置
     * @param sn 指定的 sn
     */
    private void enableSnPosition(long sn, boolean enable) {
        for (int i = 0; i < mPosItem.size(); ++i) {
            PosItem item = mPosItem.valueAt(i);
            if (item != null && item.enableSn(sn, enable)) {
                return;
            }
        }
    }

    /**
     * For community 7, "zh_light_color" becomes "7_zh_light_color", so each community keeps
     * separate settings in one preferences file.
     */
    private String getSharedPfKey(String key) {
        StringBuilder builder = new StringBuilder();
        builder.append(mCurCommunityId);
        builder.append("_");
        builder.append(key);
        return builder.toString();
    }

    /**
     * 获取保存在本地的 灯 矩阵 的 列
     */
    private int getZHLightCol() {
        // Defaults of 10 columns here and 5 rows in getZHLightRow match the field initial values,
        // so a fresh community gets a 5 by 10 grid.
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_col"), 10);
    }

    private long getZHLightRelation(int key) {
        // A stored value of 0 means the position has no light.
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_p_" + key), 0L);
    }

    private long getZHLightRelation(int row, int col) {
        return getZHLightRelation(getKey(row, col));
    }

    /**
     * 获取保存在本地的 灯 矩阵 的 行
     */
    private int getZHLightRow() {
        return mSharedPrfHelper.take(getSharedPfKey("zh_light_row"), 5);
    }

    private void handleGwPosition() {
        List<Long> saveSn = new ArrayList<>();
        // getZHLightGateway returns an empty array when nothing is saved, so then every gateway
        // below is disabled.
        saveSn.addAll(Arrays.asList(getZHLightGateway()));
        // 该小区的所有网关
        List<McbGwDev> gwDevs = SdlModule.getAllGwDev();
        for (McbGwDev gw : gwDevs) {
            // Gateways on the saved list get their slaves' positions enabled; all others get them
            // disabled.
            if (saveSn.contains(gw.getSn())) {
                // 已选中的网关，启用其子设备的位置
                enableGwSnPosition(gw.getSn(), true);
            } else {
                disableGwSnPosition(gw.getSn());
            }
        }
    }

    /**
     * 从缓存中读取位置信息，检查其有效性并初始化 PosItem
     */
    private void readLocalAndInitPosItem() {
        // Memory is rebuilt from preferences alone; any unsaved in-memory change is discarded.
        mPosItem.clear();
        mCurMaxRow = getZHLightRow();
        mCurMaxCol = getZHLightCol();
        for (int i = 0; i < mCurMaxRow; ++i) {
            for (int j = 0; j < mCurMaxCol; ++j) {
                long sn = getZHLightRelation(i, j);
                if (sn != 0) {
                    // 校验sn是否有效，初始化 关联信息
                    PosItem.DevItem devItem = PosItem.DevItem.buildDevItem(sn, false, false);
                    if (devItem != null) {
                        PosItem item = new PosItem(i, j);
                        item.devs.add(devItem);
                        mPosItem.put(item.getKey(mCurMaxCol), item);
                    }
                }
            }
        }
    }

    private void removeZHLightRelation(int key) {
        mSharedPrfHelper.remove(getSharedPfKey("zh_light_p_" + key));
    }

    private void removeZHLightRelation(int row, int col) {
        removeZHLightRelation(getKey(row, col));
    }

    /**
     * 保存 所有的 本地 配置
     * @param queries 所有的配置信息
     * @return 配置所属小区是当前小区时返回 true
     */
    public static boolean saveAllLocalConfig(Map<String, Object> queries) {
        // Falls back to the current community when the map has no integer community entry.
        int cmntyId = SdlModule.getCurrentCmntyId();
        Object obj = queries.get("zh_light_community");
        if (obj instanceof Integer) {
            cmntyId = (Integer) obj;
        }
        ZHLightHelper helper = new ZHLightHelper(cmntyId);
        // If the map lacks row or column, these stay 0, so the loop at the end writes no position
        // links.
        int maxRow = 0;
        int maxCol = 0;

        obj = queries.get("zh_light_row");
        if (obj instanceof Integer) {
            maxRow = (Integer) obj;
            helper.setZHLightRow(maxRow);
        }

        obj = queries.get("zh_light_col");
        if (obj instanceof Integer) {
            maxCol = (Integer) obj;
            helper.setZHLightCol(maxCol);
        }

        obj = queries.get("zh_light_color");
        if (obj instanceof Integer) {
            helper.setZHLightColor((Integer) obj);
        }
        obj = queries.get("zh_light_delay");
        if (obj instanceof Integer) {
            helper.setZHLightDelay((Integer) obj);
        }
        obj = queries.get("zh_light_off_enable");
        if (obj instanceof Integer) {
            // Stored as 1 or 0 in the map (see takeAllLocalConfig); only 1 turns auto-off on.
            helper.setZHLightAutoOff((Integer) obj == 1);
        }
        obj = queries.get("zh_light_off_sec");
        if (obj instanceof Integer) {
            helper.setZhLightOffSec((Integer) obj);
        }

        // 所选网关的 sn
        obj = queries.get("zh_light_selected_gateway");
        // Accepts either the Long[] that takeAllLocalConfig puts in the map or a fastjson
        // JSONArray, as found in maps parsed from JSON; non-Long elements of the array are
        // skipped.
        if (obj instanceof Long[]) {
            helper.setZHLightGateway((Long[]) obj);
        } else if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            List<Long> selectedSn = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); ++i) {
                obj = array.get(i);
                if (obj instanceof Long) {
                    selectedSn.add((Long) obj);
                }
            }
            helper.setZHLightGateway(selectedSn.toArray(new Long[selectedSn.size()]));
        }

        // Keys run from 0 to row*col-1 in the row-major order of getKey; with 5 rows and 10
        // columns that is zh_light_p_0 to zh_light_p_49.
        for (int i = 0; i < maxRow * maxCol; ++i) {
            obj = queries.get("zh_light_p_" + i);
            if (obj instanceof Long) {
                helper.setZHLightRelation(i, (Long) obj);
            }
        }

        // Only the preferences change here; the singleton's grid in memory stays as it was. True
        // tells the caller the written community is the singleton's, whose grid can then be
        // reloaded with updateLocalConfig. getInstance may create the singleton here.
        return cmntyId == getInstance().mCurCommunityId;
    }

    private void setZHLightCol(int col) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_col"), col);
    }

    /**
     * 设置 灯 矩阵 位置对应 灯 的关联
     */
    private void setZHLightRelation(int key, long sn) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_p_" + key), sn);
    }

    private void setZHLightRelation(int row, int col, long sn) {
        setZHLightRelation(getKey(row, col), sn);
    }

    private void setZHLightRow(int row) {
        mSharedPrfHelper.save(getSharedPfKey("zh_light_row"), row);
    }

    /**
     * 获取保存所有的本地配置
     */
    public static Map<String, Object> takeAllLocalConfig() {
        Map<String, Object> storeMap = new HashMap<>();
        ZHLightHelper helper = getInstance();
        // Row and column come from preferences, not memory, so the export matches what
        // saveAllLocalConfig would later write back.
        int row = helper.getZHLightRow();
        int col = helper.getZHLightCol();
        storeMap.put("zh_light_community", helper.mCurCommunityId);
        storeMap.put("zh_light_row", row);
        storeMap.put("zh_light_col", col);
        storeMap.put("zh_light_color", helper.getZHLightColor());
        storeMap.put("zh_light_delay", helper.getZHLightDelay());
        // Written as 1 or 0 to match the zh_light_off_enable check in saveAllLocalConfig.
        storeMap.put("zh_light_off_enable", helper.getZHLightAutoOff() ? 1 : 0);
        storeMap.put("zh_light_off_sec", helper.getZHLightOffSec());
        storeMap.put("zh_light_selected_gateway", helper.getZHLightGateway());
        // Only positions with a non-zero SN are exported; on import a missing key simply leaves
        // that position unwritten.
        for (int i = 0; i < row * col; ++i) {
            long sn = helper.getZHLightRelation(i);
            if (sn != 0) {
                storeMap.put("zh_light_p_" + i, sn);
            }
        }
        return storeMap;
    }

    /**
     * Gives a delay of 0 to every control that controlLight builds.
     */
    @Override
    public byte getDelayValue(@NonNull LightControlHelper ctrlHelper) {
        return 0;
    }

    public static Map<String, Object> transferToMap(String json) {
        // Returns a map in the shape saveAllLocalConfig reads; JSON arrays come back as fastjson
        // JSONArray values.
        return JSON.parseObject(json, new TypeReference<Map<String, Object>>(){});
    }
}
