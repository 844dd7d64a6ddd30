package com.galmevo.community.api;

import com.galmevo.base.api.BaseDev;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.wukit.protocol.dict.DictInterface;

import java.util.List;

/**
 * One 安防圈 as seen by the UI: id, handle, name, members, labels and history. Its single dictionary
 * key comes from the id. Calls that edit it return error codes.
 */
public interface CmntyInterface extends DictInterface {
    /** 不可用的安防圈 ID */
    int INVALID_CMNTY_ID = 0;

    /**
     * Whether the 安防圈 is online right now. Operations that reach the server may depend on this, so
     * callers usually check it first.
     */
    boolean isOnline();
    /**
     * 获取安防圈ID
     * @return 安防圈ID
     */
    int getId();

    /**
     * 获取句柄
     * @return 安防圈句柄
     */
    int getHandle();

    /**
     * 获取安防圈名字
     * @return 安防圈名字
     */
    String getName();

    /**
     * 获取成员列表
     * @return 成员列表
     */
    List<ClibCmntyMember> getMembers();

    /**
     * 获取标签列表
     * @return 标签列表
     */
    List<ClibCmntyLabel> getLabels();

    /**
     * 获取出入历史
     * @return 历史记录的集合
     */
    List<ClibCmntyHomeHis> getHomeHis();

    /**
     * 获取自己在安防圈中的信息
     * @return 自己在安防圈中的信息
     */
    ClibCmntyMember getMyMemberInfo();

    /**
     * 获取分享码
     * @return 分享码
     */
    String getShareCode();

    /**
     * 请求分享码
     * @return 错误码
     */
    int requestShareCode();

    /**
     * 编辑成员字段信息
     * @param handle    成员 handle
     * @param memberEdit 编辑的字段类型
     * @param value      字段的新值
     * @return 错误码
     */
    int editMember(int handle, int memberEdit, String value);

    /**
     * 删除成员
     * @param handle 成员的handle
     * @return 错误码
     */
    int delMember(int handle);

    /**
     * 修改名字
     * @param name 新名字
     * @return 错误码
     */
    int editName(String name);

    /**
     * 添加标签
     * @param clibCmntyLabel 待添加的标签
     * @return 错误码。标签ID为0才可添加，否则直接返回-15
     */
    int addLabel(ClibCmntyLabel clibCmntyLabel);

    /**
     * 编辑标签
     * @param newClibCmntyLabel   新的安防圈标签
     * @return 错误码
     */
    int editLabel(ClibCmntyLabel newClibCmntyLabel);

    /**
     * 删除标签
     * @param clibCmntyLabel 安防圈标签
     * @return 错误码
     */
    int delLabel(ClibCmntyLabel clibCmntyLabel);

    /**
     * 是否拥有标签
     * @param dev 子设备
     */
    boolean hasLabel(BaseDev dev);

    /**
     * 绑定标签
     * @param devId  子设备ID
     * @param labels 待绑定的标签列表
     * @return 错误码
     */
    int bindDevToLable(long devId, List<ClibCmntyLabel> labels);

    /**
     * 获取同标签下已授权的子设备
     * @param label    安防圈标签
     * @return 返回与指定标签绑定的子设备列表，如果没有绑定任何子设备，则返回size=0的列表
     */
    List<BaseDev> getLabelDevs(ClibCmntyLabel label);

    /**
     * 加入其它安防圈
     * @param shareCode 分享码
     * @param remark 昵称
     * @return 错误码
     */
    int joinAnotherCmnty(String shareCode, String remark);
}
