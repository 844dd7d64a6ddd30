/*
 * Holds the reported state of a device that has numbered work modes and nine named custom slots.
 * Its static methods pass work-mode, finish and custom-name commands for a device handle to the
 * native library and return the native result code unchanged.
 */
package com.ixnezo.clib;

public class Pobiji 
{
	public static final byte HX_MODE_GZ = 0x00;//关闭模式
	public static final byte HX_MODE_MH = 0x01;//蒙汗模式 
	public static final byte HX_MODE_SB = 0x02;//排湿模式
	public static final byte HX_MODE_MZ = 0x03;//芒针模式 
	public static final byte HX_MODE_ZT = 0x04;//震腾模式
	public static final byte HX_MODE_DJ = 0x05;//点波模式
	public static final byte HX_MODE_XT = 0x06;//洗涤模式
	public static final byte HX_MODE_FR = 0x07;//负燃模式
	
	
	public static final byte HX_MODE_DIY = 0x08;//自定义模式

	public static final byte HX_MODE_STOP = 0x09;//停止工作
	
	public static final byte HX_MODE_DIY1 = 0x0a;//自定义1
	public static final byte HX_MODE_DIY2 = 0x0b;//自定义2
	public static final byte HX_MODE_DIY3 = 0x0c;//自定义3
	public static final byte HX_MODE_DIY4 = 0x0d;//自定义4
	public static final byte HX_MODE_DIY5 = 0x0e;//自定义5
	public static final byte HX_MODE_DIY6 = 0x0f;//自定义6
	
	public static final byte HX_MODE_DIY7 = 0x10;//自定义7
	public static final byte HX_MODE_DIY8 = 0x11;//自定义8
	public static final byte HX_MODE_DIY9 = 0x12;//自定义9

	
	public int work_time;
	public  String name[];
	public byte cur_mode;
	public byte cur_tmp;
	public byte cur_speed;
	public byte cur_send_finsh;
	public byte cur_send_err;
	public static int finishWork(int dev_handle)
	{
		return CLib.ClHxCtrlWorkFinish(dev_handle);
	}
	
	/**
	 * Only the custom slots HX_MODE_DIY1 to HX_MODE_DIY9 (0x0a to 0x12) are sent. Any other mode,
	 * including HX_MODE_DIY, returns -5 without calling the native library.
	 */
	public static int setDiyName(int dev_handle,byte diy_mode,String name)
	{
		int res=-5;
		
		if(diy_mode>=HX_MODE_DIY1&&diy_mode<=HX_MODE_DIY9)
			res=CLib.ClHxCtrlDiyName(dev_handle, diy_mode, name);
		
		return res;
	}
	
	/**
	 * The mode is not range-checked here, so any byte reaches the native call.
	 */
	public static int startWork(int dev_handle,byte mode)
	{
		return CLib.ClHxCtrlWorkMode(dev_handle, mode);
	}
	
	@Override
	public String toString() {
		return new StringBuffer().append("cur_mode=").append(cur_mode).
				append("  work_time=").append(work_time).append("  cur_tmp=").
				append(cur_tmp).append("  cur_speed").append(cur_speed).
				append("  cur_send_finsh").append(cur_send_finsh).
				append("  cur_send_err").append(cur_send_err).toString();
	}
}
