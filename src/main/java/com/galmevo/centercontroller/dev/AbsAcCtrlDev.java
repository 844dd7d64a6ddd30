/*
 * Operations of a controller that drives several air-conditioner units. It sends a code to one
 * unit, on/off or a policy to all units, and policy parameters. It also reads status and raw unit
 * records and looks up units as device objects.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;

import java.util.List;

public interface AbsAcCtrlDev
{
	int ctrlAcCode(byte devId, byte code);
	ClibAcCtrlStat getAcCtrlStat();
	BaseDev getSubCtrlDevById(byte id);
	List<BaseDev> getSubCtrlDevs();
	boolean isAllSubCtrlDevOpen(boolean isFindDevOn);
	int ctrlAllDevPolicy(byte policy);
	int ctrlAllDevOnOff(boolean onOff);
	ClibAcCtrlDev[] getClibAcCtrlDevs();
	int ctrlPolicyParam(byte policy, byte param);
}
