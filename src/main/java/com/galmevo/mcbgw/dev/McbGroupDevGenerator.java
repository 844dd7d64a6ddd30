/*
 * Creates the McbGroupDev matching one group type from a master handle.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.ClibMcbGwGroup;

public interface McbGroupDevGenerator {
    /** 分组的类型 */
    int groupType();

    McbGroupDev getGroupDev(int handle, ClibMcbGwGroup mcbGwGroup);
}
