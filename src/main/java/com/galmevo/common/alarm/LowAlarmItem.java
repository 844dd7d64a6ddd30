/*
 * Database row in t_low_alarm for one low-battery sn, holding timestamps in seconds and the
 * notification count that CommAlarmLowHelper uses to space and cap alerts.
 */
package com.galmevo.common.alarm;

import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * [低电报警Bean]
 * <p>查找低电产品的SN以及报警次数</p>
 */
@Table(name="t_low_alarm")
public final class LowAlarmItem implements Serializable {
    
	@Id()
	public int _id = 0;
	
	public long sn = 0;
	/**首次检测到低电的时间戳*/
	public int first_timestamp = 0;
	/**显示时间戳,在线时更新,如果不在线则保持上次一次*/
	public int show_timestamp = 0;
	/**最近一次收到电池报警的时间*/
	public int recent_timestamp = 0;
	/**显示次数,达到3次后删除记录*/
	public int alarm_count = 0;
	
}
