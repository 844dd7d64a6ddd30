package com.galmevo.community.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.community.data.ClibServerNotify;

import java.util.List;

/**
 * 用户相关的接口
 */
public interface CmntyUserInterface {
    /**
     * 获取用户权限
     */
    byte getRoldId();

    /**
     * 是否为弱账号
     */
    boolean isWeakUser();

    /**
     * The user name. In CmntyApiFactory it is the value stored when the interface was created.
     */
    String getUserName();

    /**
     * 获取用户Id
     */
    int getUserId();

    /**
     * 获取用户昵称
     */
    String getUserNickName();

    /**
     * 获取用户的邮箱
     */
    String getEmail();

    /**
     * 通过设备句柄获取其所属安防圈的句柄
     * @param devHandle 设备句柄
     * @return 所属安防圈的句柄
     */
    int getCmntyHandleByDev(int devHandle);

    /**
     * 获取当前安防圈的句柄
     */
    int getCurCmntyHandle();

    /**
     * 获取安防圈列表
     */
    List<CmntyUiInfo> getCmntyList();

    /**
     * 获取安防圈中紧急告警设备
     */
    List<BaseDev> getEmergencyWarningDevs();

    /**
     * 获取服务器通知消息
     */
    ClibServerNotify getServerNotify();

    /**
     * 设置当前安防圈
     * @param handle 安防圈句柄
     * @return 错误码
     */
    int setCurCmnty(int handle);

    /**
     * 创建安防圈
     * @param name   安防圈名字
     * @return 错误码
     */
    int createCmnty(String name);

    /**
     * 创建安防圈
     * @param name   安防圈名字
     * @param  modelId  产品模型id
     * @return 错误码
     */
    int createCmntyWithType(String name, byte modelId);

    /**
     * 删除安防圈
     * @param handle 安防圈句柄
     * @return 错误码
     */
    int delCmnty(int handle);

    /**
     * 创建用户, 已过时
     * @see #createUser(String userName, String pwd, String nickName)
     */
    @Deprecated
    int createUser(String userName, String pwd);

    /**
     * 添加扩展参数的用户创建接口
     */
    int createUser(String userName, String pwd, String nickName);

    /**
     * 登录用户
     * @param userName 用户名
     * @param pwd      用户密码
     * @return 错误码
     */
    int loginUser(String userName, String pwd);

    /**
     * 重新登录当前用户
     */
    int reloginUser();

    /**
     * 注销用户
     * @return 错误码
     */
    int logoutUser(String omitTip);

    /**
     * 验证用户密码
     * @return 验证是否通过
     */
    boolean verifyUserPwd(String userName, String pwd);

    /**
     * 修改用户密码
     * @return 错误码
     */
    int modifyUserPwd(String oldPwd, String newPwd);

    /**
     * 修改用户昵称
     * @return 错误码
     */
    int modifyUserNickName(String nickName);

    /**
     * 修改用户权限
     * @return 错误码
     */
    int modifyUserRoleId(byte roleId);

    /**
     * Sets a member's role id, level and nick name in a 安防圈. The circle is given by both its
     * handle and its id. The nick name must not be null. Returns an error code.
     */
    int setMemberLevel(int cmntyHandle, int cmntyId,
                       int member, byte roleId, byte level,
                       @NonNull String nickName);

    /**
     * Reads the approval setting for the 安防圈 with this handle.
     */
    boolean getApprovalEnable(int handle);

    /**
     * Turns approval on or off for the 安防圈 with this handle. Returns an error code.
     */
    int setApprovalEnable(int handle, boolean enable);
}
