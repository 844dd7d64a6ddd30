package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.dict.DictValueParser;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;

/**
 * 设备扩展接口
 * <p>
 * 此类需要扩展实现, 以此扩充非标准化的WuKit逻辑
 * </p>
 **/
public class DevExtDataManager {

    /**
     * Interceptors run in registration order.
     */
    private LinkedList<DevCleanInterceptor> mDevCleanInterceptors = new
            LinkedList<DevCleanInterceptor>();

    /**
     * 注册添加设备清理器, 以此清理删除设备后的额外数据
     * 同一类型的清理器, 后添加的将被抛弃
     *
     * @param interceptor 清理器
     */
    public void addCleanDevInterceptor(@NonNull DevCleanInterceptor interceptor) {
        // The first registration per type wins. A later interceptor with an equal type() is
        // ignored rather than replacing the earlier one.
        for (DevCleanInterceptor devCleanInterceptor : mDevCleanInterceptors) {
            if (SysUtils.Text.equals(devCleanInterceptor.type(), interceptor.type())) {
                return;
            }
        }
        mDevCleanInterceptors.add(interceptor);
    }

    /**
     * 判断当前设备规则是否被触发
     */
    public void checkCurDevRuleTrs() {
    }

    /**
     * 检测从设备规则是否被触发
     *
     * @param handle 主设备handle
     * @param sn     从设备sn
     */
    public void checkSlaveRuleTrs(int handle, long sn) {
    }

    /**
     * 判断是否支持主设备类型
     *
     * @return <ul><li>true : 是</li><li>false: 否</li></ul>
     */
    public boolean checkSupportMasterDev() {
        // The base version always returns false, and subclasses override it.
        return false;
    }

    /**
     * 通过已注册的清理器清理设备相关数据
     *
     * @param devInfo 被清理的设备
     * @return 是否有清理器清除了数据
     */
    public boolean cleanUpDev(@NonNull DevInterface devInfo) {
        if (SysUtils.Arrays.isEmpty(mDevCleanInterceptors)) {
            return false;
        }
        boolean rs = false;
        // Every interceptor runs, even after one has cleaned. The result is true if any of them
        // reported cleaning, and null entries are skipped.
        for (DevCleanInterceptor cleanInterceptor : mDevCleanInterceptors) {
            if (cleanInterceptor != null && cleanInterceptor.cleanupDev(devInfo)) {
                rs = true;
            }
        }
        return rs;
    }

    /**
     * 设置连锁的主设备。
     *
     * @param sn 主设备sn
     * @param ty 联动设备类型
     * @return 操作结果码
     */
    public int configLnkgMasterDev(long sn, byte ty) {
        // The base version does nothing and returns -2. The same holds for forceQueryDict,
        // queryDevDict and the String-keyed setDictValue overloads.
        return -2;
    }

    /**
     * 删除字典表数据
     *
     * @param dictKey 字典KEY
     * @param sub     key下面的某个值
     */
    public void delDictValue(int dictKey, String sub) {
    }

    /**
     * 强制查询设备对应的字典表。
     * @param dict 字典
     * @return 操作结果码
     */
    public int forceQueryDict(@Nullable DictInterface dict) {
        return -2;
    }

    /**
     * 尝试获取设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @return String 字典表值
     */
    public final String getDictValue(long sn) {
        // The final long overloads turn sn into a key with DictUtils.getDefaultKey and delegate to
        // the String overloads, so subclasses only need to override those.
        return getDictValue(DictUtils.getDefaultKey(sn));
    }

    /**
     * 尝试获取设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @param dictId 字典ID
     * @return String 字典表值
     */
    public final String getDictValue(long sn, int dictId) {
        return getDictValue(DictUtils.getDefaultKey(sn), dictId);
    }

    /**
     * 尝试获取设备dict指定subSn的value值。
     *
     * @param parser 字典值解析器
     * @param subSn 设备序列号
     * @param params 参数
     * @return String 字典表值
     */
    public String getDictValue(DictValueParser parser, String subSn, Object... params) {
        // The base versions of all non-final getDictValue overloads return an empty string, never
        // null.
        return "";
    }

    /**
     * 尝试获取设备dict指定key的value值。
     *
     * @param key 主设备序列号
     * @return String 字典表值
     */
    public String getDictValue(String key) {
        return "";
    }

    /**
     * 尝试获取设备dict指定dictId的value值。
     *
     * @param mainSn 设备序列号
     * @param dictId 字典ID
     * @return String 字典表值
     */
    public String getDictValue(String mainSn, int dictId) {
        return "";
    }

    /**
     * 进行字典表数据查询
     *
     * @param dii 主设备信息
     */
    public int queryDevDict(@NonNull DevInfoInterface dii) {
        return -2;
    }

    /**
     * 保存字典信息到本地
     */
    public void saveDictToLocal() {
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @param dictId 字典ID
     * @param value 字典内容
     * @return 操作结果码
     */
    public final int setDictValue(long sn, int dictId, String value) {
        // Same delegation as getDictValue: sn becomes the default key and the String overload does
        // the work.
        return setDictValue(DictUtils.getDefaultKey(sn), dictId, value);
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @param dictId 字典ID
     * @param value 字典内容
     * @param auto 自动上传
     * @return 操作结果码
     */
    public final int setDictValue(long sn, int dictId, String value, int auto) {
        return setDictValue(DictUtils.getDefaultKey(sn), dictId, value, auto);
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @param value 字典内容
     * @return 操作结果码
     */
    public final int setDictValue(long sn, String value) {
        return setDictValue(DictUtils.getDefaultKey(sn), value);
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param sn 设备序列号
     * @param value 字典内容
     * @param auto 自动上传
     * @return 操作结果码
     */
    public final int setDictValue(long sn, String value, int auto) {
        return setDictValue(DictUtils.getDefaultKey(sn), value, auto);
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param key 主设备key
     * @param dictId 字典ID
     * @param value 字典内容
     * @return 操作结果码
     */
    public int setDictValue(String key, int dictId, String value) {
        return -2;
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param key 主设备key
     * @param dictId 字典ID
     * @param value 字典内容
     * @param auto  自动上传
     * @return 操作结果码
     */
    public int setDictValue(String key, int dictId, String value, int auto) {
        return -2;
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param key 主设备key
     * @param value 字典内容
     * @return 操作结果码
     */
    public int setDictValue(String key, String value) {
        return -2;
    }

    /**
     * 更新或设置设备dict指定dictId的value值。
     *
     * @param key 主设备key
     * @param value 字典内容
     * @param auto 自动上传
     * @return 操作结果码
     */
    public int setDictValue(String key, String value, int auto) {
        return -2;
    }
}
