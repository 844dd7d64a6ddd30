package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class MlDHXTimer extends CommTimer {

	public int on_off_stat; // 高16位为各路的屏蔽位，低16位为开关状态

    public MlDHXTimer() {

    }

    public MlDHXTimer(MlDHXTimer clone){
		this.id = clone.id;
		this.enable = clone.enable;
		this.type = clone.type;
		this.hour = clone.hour;
		this.min = clone.min;
		this.week = clone.week;
		this.duration =  clone.duration;
		this.on_off_stat = clone.on_off_stat;
		// extInfo is copied only when it is a CommTimerExtZykt; any other type is left unset in
		// the copy.
		if(clone.extInfo != null && clone.extInfo instanceof CommTimerExtZykt)
			this.extInfo = new CommTimerExtZykt((CommTimerExtZykt)clone.extInfo);
    }

    @Override
    public MlDHXTimer clone(){
    	return new MlDHXTimer(this);
    }

    public String getAction(Context ctx) {
    	StringBuffer sb = new StringBuffer();
        // The arithmetic shift can make pathMask negative when bit 31 is set, but only its low four
        // bits are tested below.
        int pathMask = on_off_stat&0xffff0000;
        pathMask = pathMask>>16;
        int pathStat = on_off_stat&0xffff;//&上16个1，取实际观察的开关状态

        // A path is listed when its mask bit is clear. Example: 0x000C0003 gives pathMask = 0xC, so
        // only paths one and two are named, and low bits 3 mean switched on.
        if((~pathMask&0x01) == 1)
        {
        	sb.append(ctx.getString(R.string.rf_dhx_path_one));
        	sb.append(" ");
        }

        if((~pathMask&0x02) == 2)
        {
        	sb.append(ctx.getString(R.string.rf_dhx_path_two));
        	sb.append(" ");
        }

        if((~pathMask&0x04) == 4)
        {
        	sb.append(ctx.getString(R.string.rf_dhx_path_three));
        	sb.append(" ");
        }

        if((~pathMask&0x08) == 8)
        {
        	sb.append(ctx.getString(R.string.rf_dhx_path_four));
        	sb.append(" ");
        }

        // The on/off wording is added only when duration is 0. Any of the four low bits set reads
        // as on; all four clear reads as off.
        if(duration == 0){
        	if((pathStat&0x0f)>0 && (pathStat&0x0f)<=15){
        		sb.append(ctx.getString(R.string.rf_dhx_switch_on));
        	}else if((pathStat&0x0f)==0){
        		sb.append(ctx.getString(R.string.rf_dhx_switch_off));
        	}
        }

        return sb.toString();
    }

    public String toString() {
    	StringBuffer sb = new StringBuffer()
    	.append("################## timerInfo ##################\n")
        .append("\nid = " + id)
        .append("\nenable = " + enable)
        .append("\ntype = " + type)
        .append("\nhour = " + hour)
        .append("\nmin = " + min)
        .append("\nweek = " + week)
        .append("\nduration = " + duration)
        .append("\non_off_stat = " + on_off_stat)
        .append("\n###############################################");

        return sb.toString();
    }
}
