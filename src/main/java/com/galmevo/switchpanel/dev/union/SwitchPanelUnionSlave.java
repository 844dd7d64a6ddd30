/*
 * Builds the row data that a union-control list shows for a switch panel: title, icon, serial
 * number, display name, circuit count, and the key bits taken from the union device.
 */
package com.galmevo.switchpanel.dev.union;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.data.McbSwitchUnionHolderData;
import com.galmevo.view.recyview.BaseHolderData;

public class SwitchPanelUnionSlave extends SwitchPanelSlave implements McbUnionInterface {

    public SwitchPanelUnionSlave(SwitchPanelInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public BaseHolderData getMcbUnionHolderData(ClibUnionCtrlDev dev) {
        McbSwitchUnionHolderData holder = new McbSwitchUnionHolderData();
        holder.title = ThemeManager.getString(getNameRid());
        holder.iconId = getIconRid();
        holder.sn = getSn();
        holder.name = UiUtils.Dev.getDevShowName(this);
        // 回路数,超出范围时按4路处理
        holder.num = this.getLineNum();
        // A line count outside 0 to 4, such as 6 or -1, is shown as 4 circuits.
        if(holder.num < 0 || holder.num > 4){
            holder.num = 4;
        }
        if (dev != null) {
            // The mask 0x1e keeps only bits 1 to 4; for example mKey 0x1f becomes 0x1e because bit
            // 0 is dropped.
            holder.key =(byte) (dev.mKey & 0x1e);
        }
        return holder;
    }
}
