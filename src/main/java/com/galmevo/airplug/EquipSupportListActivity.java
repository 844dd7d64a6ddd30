/*
 * Lists where infrared appliances can be added: the device itself first, when it has infrared,
 * then each of its sub-devices that has infrared.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;

/**
 * 可添加红外电器的设备：主设备本身(支持红外时)与其支持红外的子设备，参数"handle"
 */
public class EquipSupportListActivity extends EquipmentListActivity {
    @Override
    protected void refreshList() {
        mAdapter.clear();
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            if (dev.has_ir) {
                mAdapter.add(dev.getShowNickorName());
            }
            if (dev.objs != null) {
                // Walks the sub-device range from idx_slave to idx_slave + num_slave - 1 and stops
                // early at the end of objs, so a range that runs past the array is never indexed
                // beyond it.
                for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave && i < dev.objs.length; i++) {
                    Obj obj = dev.objs[i];
                    if (obj instanceof Slave && ((Slave) obj).has_ir) {
                        mAdapter.add(obj.getObjName());
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
