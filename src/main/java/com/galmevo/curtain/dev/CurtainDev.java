package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;

/**
 * 窗帘设备接口
 *
 */
public interface CurtainDev {
    /***************************************************************************************************
     * 控制
     ***************************************************************************************************/
    // 获取完整状态
    int curtainQueryAll();
    // 获取位置信息
    int curtainQueryLocation();

    // 控制: 0/停止 1/关闭 2/打开
    int curtainSetStatus(byte ctrl);
    // 控制: 0~100 %
    int curtainSetLocation(byte pos);

    // 上下限值设置  upper>=pos && pos>=lower
    int curtainLimitSet(byte upper, byte lower);

    // 模块ID：0/场景模块 1/智控模块
    // 模块类型：0/开合帘 1/平开帘
    int curtainTypeSet(byte id, byte type);

    // 运行方向：0/正向 1/反向
    int curtainDirSet(byte dir);


    /***************************************************************************************************
     * 遥控器
     ***************************************************************************************************/
    int getCurtainMaxSupportRmt();
    /**
     * A curtain group answers none of the remote calls: CurtainBranchDev throws
     * DevNotSupportException for these, as it does for query, limit, type and direction. Only
     * status, location and data work across a group.
     */
    ClibMcbCommRemote[] getCurtainRemotes();

    /**
     * 绑定遥控器.
     * @param flags 0:呼出提示界面, 1:取消绑定 2:绑定到本地
     * @param open 打开按钮
     * @param close 关闭按钮
     */
    int curtainBind(int flags, byte open, byte close);

    /***************************************************************************************************
     * 数据
     ***************************************************************************************************/
    ClibCurtain getCurtainData();
}
