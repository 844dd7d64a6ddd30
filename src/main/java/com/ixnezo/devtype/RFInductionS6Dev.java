/*
 * Reuses the body-sensor behaviour for a variant that differs in its group, icons and launcher
 * drawable. History-from-server questions go to the live Slave found by handle, and the parent
 * answers only when no slave is found.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFInductionS6Dev extends RFInductionDev {
    public RFInductionS6Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFInductionS6Dev(int[] types, int[][] extTypes,
                            ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_rf_induction;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_rf_induction;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_inducation_s6;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_induction_s6;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rf_induction_s6_gate;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_inducation_s6_1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_inducation_s6;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_INDUCATION_WUAN;
    }

    @Override
    public int getLauncherDrawableRes(int appliType) {
        return R.drawable.ic_launcher_body_sensor_s6_drawable;
    }

    /**
     * Looks the slave up with the flag false and lets it report whether server-side history is
     * supported. The parent's answer is used when the handle finds no slave.
     */
    @Override
    public boolean supportHisFromServer(int sla_hd) {
        Slave slave = MyUtils.getSlaveBySlaveHandle(sla_hd, false);
        if (slave != null) {
            return slave.supportHisFromServer();
        }
        return super.supportHisFromServer(sla_hd);
    }

    /**
     * Returns the slave's own list of history pipe types, or the parent's list when no slave is
     * found for the handle.
     */
    @Override
    public List<Integer> getHisFromServerValidPipeType(int sla_hd) {
        Slave slave = MyUtils.getSlaveBySlaveHandle(sla_hd, false);
        if (slave != null) {
            return slave.getHisFromServerType();
        }
        return super.getHisFromServerValidPipeType(sla_hd);
    }

    /**
     * Matches a slave only when its dev_type is the RF gateway type and its ext_type is the S6
     * extension. A null slave gives false.
     */
    public static boolean isMyDev(Slave sla) {
        return sla != null && sla.dev_type == Slave.IJ_RFGW && sla.ext_type == Slave.RF_EXT_TYPE_WUAN_S6;
    }

}
