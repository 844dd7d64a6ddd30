package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;

import java.util.List;

/**
 * 一个设备主信息数据结构的顶层接口， 定义了设备的一些基本信息，需要外部实现类进行实现
 * <p> 设备分2类，一类为无线可组网，一类单独的wifi设备，
 * 对应关系：
 * <ul>
 * <li> 无线可组网 : 单品、网关等 :{@link ClibWuDevInfo} </li>
 * <li> wifi设备 : 非单品设备、场景等 :{@link ClibWifiDevInfo}</li>
 * </ul>
 *
 */
public interface DevInfoInterface extends Cloneable {
    /**
     * 获取设备句柄
     */
    public int getHandle();

    /**
     * 获取设备序列号
     */
    public long getSn();

    /**
     * 获取设备应用类型
     */
    @NonNull
    public DevAppliType getDevAppliType();

    /**
     * 获取设备应用类型数据
     */
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData);

    /**
     * 获取设备概要信息
     */
    public ClibDevDigest getDigest();
    /**
     * 设备是否在线
     */
    public boolean isOnline();
    /**
     * 设备是否有紧急信息
     */
    public boolean isEmergencyWarning();

    /**
     * 是否有设备紧急信息
     */
    public boolean hasEmergencyInfo();

    /**
     * 是否有组列表,只要含有组列表都认为是有组功能，哪怕组列表数量为0
     */
    public boolean hasGroup();

    /**
     * 是否有虚拟子设备
     */
    public boolean hasSlave();

    /**
     * 是否激活，没激活的设备不创建对应的设备接口
     */
    public boolean isActive();
    /**
     * 更新该设备信息数据
     */
    public int jniUpdate(int infoFlag);
    /**
     * 合并新旧设备信息数据
     */
    public boolean mergeDevInfo(DevInfoInterface info);
    /**
     * 根据数据基类，创建对应的子类设备接口对象
     */
    public DevInterface createDevInterface();

    /**
     * 是否支持联动
     * @return 允许联动返回 true， 否则返回 false
     */
    public boolean isSupportLnkg();

    /**
     * 是否支持创建联动
     */
    public boolean isSupportLnkgValid();

    /**
     * 设置设备Digest
     *
     * @param digest 设备Digest
     * @return 成功返回true
     */
    public boolean setProbeDigest(ClibDevDigest digest);

    /**
     * 判断设备handle是否为该设备(有可能为一体多其他分路)
     * @param handle 当前判断的handle
     * @return 成功true
     */
    public boolean isCareHandle(int handle);

    /**
     * 获取当前设备信息的所有设备接口列表，包括其当前设备的，及多路的或关联的其他类型设备
     *
     * @return 当前所有的设备接口列表，默认有一项 {@link DevInfoInterface } 类型
     */
    public List<DevInfoInterface> getInfoInterfaces();

    /**
     * 根据handle，获取指定设备接口
     *
     * @param handle 要查找的设备handle
     * @return 存在返回其{@link DevInfoInterface} 对象，否则返回null
     */
    public DevInfoInterface getInfoInterface(int handle);

    /**
     * 根据sn，获取指定设备接口
     *
     * @param sn 要查找的设备sn
     * @return 存在返回其{@link DevInfoInterface} 对象，否则返回null
     */
    public DevInfoInterface getInfoInterface(long sn);
    /**
     * 克隆一个副本
     *
     * @return 克隆后的对象
     */
    public DevInfoInterface clone();
}
