/*
 * Copies one native community member's ids, times, role, level and description into public fields;
 * getDesc passes the stored description through MyUtils.getDefultUserName with the application
 * context instead of returning it raw.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.CLibLinkageCommunityMember;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

/**
 * 联动市局成员底层数据
 *
 */
public class LinkageCommunityMemberExport {
    public int id; // user_id
    public int inviter_id; //! 邀请者用户ID
    public int joinTime; //! 加入时间

    public int lastUserTime; //! 最后操作时间点
    public byte roleId; //拥有者 一般者
    public byte level; //普通 管理员

    public String desc;

    public LinkageCommunityMemberExport(CLibLinkageCommunityMember item) {
        id = item.user_id;
        inviter_id = item.inviter_id;
        joinTime = item.join_time;
        lastUserTime = item.lastuse_time;
        roleId = item.role_id;
        level = item.level;
        desc = item.desc;
    }

    public String getDesc() {
        return MyUtils.getDefultUserName(CLibApplication.getAppContext(),desc);
    }
}
