package com.galmevo.ifunsac.dev;

import com.galmevo.ifunsac.data.ClibApTemplateItem;

/**
 * FunsAC相关的操作接口
 */
public interface IFunsAcCtrl {
    /**
     * 控制AP模式
     * @param mode AP模式
     * @return 0 成功
     */
    int setApMode(byte mode);

    /**
     * 控制ac模式
     * @param mode ac模式
     * @return 0 成功
     */
    int setAcMode(byte mode);

    /**
     * 控制AP的名称
     * @param templateId 要操作的AP 模板ID
     * @param apSsid AP 的名称
     * @return 返回0 表示成功
     */
    int setApName(byte templateId, String apSsid);

    /**
     * 控制AP模板和设备的关系
     * @param templateId 要操作的AP 模板ID
     * @param opApData AP的ID数据
     * @return 见错误返回码: {@link com.galmevo.wukit.data.KitRs#clibRsMap(int)}
     */
    int relateApTemplate(byte templateId, byte[] opApData);

    /**
     * 删除对应的AP模板
     * @param templateId 要操作的AP模板ID
     * @return 见错误返回码: {@link com.galmevo.wukit.data.KitRs#clibRsMap(int)}
     */
    int delApTemplate(byte templateId);

    /**
     * 控制AP项
     * @param item 需要控制的AP项
     * @return 见错误返回码: {@link com.galmevo.wukit.data.KitRs#clibRsMap(int)}
     */
    int ctrlApTemplateItem(ClibApTemplateItem item);

}
