package com.galmevo.base.api;

import com.galmevo.wukit.dev.DevInterface;

import java.util.List;

/**
 * 群组管理设备接口
 */

public interface GroupMaster extends DevInterface {
    /**
     * 获取所有群组
     */
    List<Group> getAllGroups();

    /**
     * 获取指定群组ID的群组
     */
    Group getGroup(int groupId);
}
