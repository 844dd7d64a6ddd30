/*
 * Groups the remote infrared slaves into one branch and applies each air conditioner command to
 * every slave in the group. Each setter fetches getDevList, skips a null list and any entry that
 * is not a McbIrrtSlave, and forwards the value to that slave's own setter, which sends it through
 * native code. Each slave's return code is ignored, and every setter returns 0, even when the list
 * is null or empty. The branch also supplies its own group icon.
 */
package com.galmevo.irrt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.irrt.R;

import java.util.List;

/**
 * 远程红外设备分支
 */
public class McbIrrtBranch extends BranchDev<McbIrrtSlave> implements AcCtrlInterface {
    @Override
    public int setMode(byte mode) {
        List<McbIrrtSlave> slaves = getDevList();
        if (slaves != null) {
            // Entries are taken as Object and checked with instanceof, so an entry of another type
            // is skipped rather than causing a cast failure.
            for (Object o : slaves) {
                if (o instanceof McbIrrtSlave) {
                    McbIrrtSlave slave = (McbIrrtSlave) o;
                    // The slave's result is dropped, and the loop goes on to the next slave either
                    // way.
                    slave.setMode(mode);
                }
            }
        }
        return 0;
    }

    @Override
    public int setPower(boolean on) {
        List<McbIrrtSlave> slaves = getDevList();
        if (slaves != null) {
            for (Object o : slaves) {
                if (o instanceof McbIrrtSlave) {
                    McbIrrtSlave slave = (McbIrrtSlave) o;
                    slave.setPower(on);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<McbIrrtSlave> slaves = getDevList();
        if (slaves != null) {
            for (Object o : slaves) {
                if (o instanceof McbIrrtSlave) {
                    McbIrrtSlave slave = (McbIrrtSlave) o;
                    slave.setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<McbIrrtSlave> slaves = getDevList();
        if (slaves != null) {
            for (Object o : slaves) {
                if (o instanceof McbIrrtSlave) {
                    McbIrrtSlave slave = (McbIrrtSlave) o;
                    slave.setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        List<McbIrrtSlave> slaves = getDevList();
        if (slaves != null) {
            for (Object o : slaves) {
                if (o instanceof McbIrrtSlave) {
                    McbIrrtSlave slave = (McbIrrtSlave) o;
                    slave.setWindDirect(windDirect);
                }
            }
        }
        return 0;
    }

    @Override
    public int getIconRid() {
        // This group icon differs from irrt_ic_dev, which McbIrrtSlave uses for a single device.
        return R.drawable.irrt_ic_dev_group;
    }
}
