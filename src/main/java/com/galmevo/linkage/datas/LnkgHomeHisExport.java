/*
 * One home history record, copied field by field from ClibLnkgHomeHis; the name strings are shared
 * with the source, and the no-argument constructor leaves every field at its default.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgHomeHis;

public class LnkgHomeHisExport{
    public byte type;          /**< 这条历史是什么操作类型*/

    public byte user_role_id;  /**< 邀请方角色id*/

    public int time;           /**< 操作时间戳*/

    public String user_name;         /**< 操作者的昵称*/

    public String admin_name;        /**< 家庭主管理员的昵称*/

    public String invite_user_name;  /**< 邀请方用户昵称*/

    public LnkgHomeHisExport(){

    }

    public LnkgHomeHisExport(ClibLnkgHomeHis clibLnkgHomeHis) {
        this.type = clibLnkgHomeHis.type;

        this.user_role_id = clibLnkgHomeHis.user_role_id;

        this.time = clibLnkgHomeHis.time;

        this.user_name = clibLnkgHomeHis.user_name;

        this.invite_user_name = clibLnkgHomeHis.invite_user_name;

        this.admin_name = clibLnkgHomeHis.admin_name;
    }
}
