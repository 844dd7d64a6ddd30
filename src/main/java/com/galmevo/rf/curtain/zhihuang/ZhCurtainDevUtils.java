/*
 * Static lookups for curtain motors, used by the bind screen. A handle counts as RF when
 * UserManager resolves it to an Obj and as Wi-Fi otherwise, and each public finder branches on
 * that. Both branches walk every user's master device: the RF branch collects the hub's curtain
 * slaves, and the Wi-Fi branch collects curtain masters. Candidates leave out the curtain itself
 * and offline devices, and they need motor info. The remaining helpers turn a serial into a magic
 * number, round a percent up to the next ten, and build display names.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCurtainDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.ZhCurtainDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainDevUtils {
	/**
	 * findBindDev treats any magic number at or below this value as meaning "no partner".
	 */
	public static final int INVALID_MAGIC = 0;

	public static List<DevInfo> findAllBindableDev(int hCurtain, byte hubType) {
		Obj obj = UserManager.getObjByHandle(hCurtain, false);

		if (obj != null) {
			return findAllRFBindableDev(hCurtain, hubType);
		} else {
			return findAllWifiBindableDev(hCurtain, hubType);
		}
	}

	public static List<DevInfo> findAllCurtainDev(int hCurtain) {
		Obj obj = UserManager.getObjByHandle(hCurtain, false);

		if (obj != null) {
			// RF
			return findAllRFCurtainDev();
		} else {
			return findAllWifiCurtainDev();
		}
	}

	private static List<DevInfo> findAllRFBindableDev(int hCurtain, byte type) {
		// The list holds every RF curtain slave across all users, including hCurtain itself, which
		// is why that one is skipped.
		List<DevInfo> tmp = findAllCurtainDev(hCurtain);
		ArrayList<DevInfo> bindableList = new ArrayList<DevInfo>();
		for (DevInfo dev : tmp) {
			if (dev.handle == hCurtain) {
				continue;
			}
			
			ZhMotorInfo motor = getMotorInfo(dev.handle);
			// Only obj_status 2 counts here; any other status, or missing motor info, excludes the
			// device.
			if (dev.obj_status != 2 || motor == null) {
				continue;
			}
			
			// same type, or a motor whose type is not yet chosen
			if (motor.type == type || (motor.type != 0 && motor.type != 1)) {
				bindableList.add(dev);
			}
		}

		return bindableList;
	}

	private static List<DevInfo> findAllRFCurtainDev() {
		List<DevInfo> slaveList = new ArrayList<DevInfo>();
		List<UserInfo> userAlls = UserManager.sharedUserManager().getAllUserInfo();
		for (UserInfo user : userAlls) {
			DevInfo hub = user.getMasterDeviceInfo();
			if (hub != null && hub.objs != null) {

				for (Obj obj : hub.objs) {
					// The cast assumes every object under a hub is a Slave.
					Slave s = (Slave) obj;
					if (s != null && s.dev_type == Slave.IJ_RFGW && s.ext_type == Slave.RF_EXT_TYPE_ZH_CURTAIN) {
						// Each matching slave is wrapped as a virtual DevInfo whose handle is the
						// slave handle, so getMotorInfo sends it down the RF path.
						DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(s.handle, s.dev_info);
						slaveList.add(dev);
					}
				}
			}
		}

		return slaveList;
	}

	private static List<DevInfo> findAllWifiBindableDev(int hCurtain, byte hubType) {
		List<DevInfo> tmp = findAllCurtainDev(hCurtain);
		ArrayList<DevInfo> bindableList = new ArrayList<DevInfo>();
		for (DevInfo dev : tmp) {
			if (dev.handle == hCurtain) {
				continue;
			}
			
			ZhMotorInfo motor = getMotorInfo(dev.handle);
			if (!dev.is_online || motor == null) {
				continue;
			}
			
			// same type, or a motor whose type is not yet chosen
			if (motor.type == hubType || (motor.type != 0 && motor.type != 1)) {
				bindableList.add(dev);
			}
		}
		
		return bindableList;
	}
	
	private static List<DevInfo> findAllWifiCurtainDev() {
		List<DevInfo> wifiList = new ArrayList<DevInfo>();
		List<UserInfo> userAlls = UserManager.sharedUserManager().getAllUserInfo();
		for (UserInfo user : userAlls) {
			DevInfo dev = user.getMasterDeviceInfo();
			// Wi-Fi curtains come only from the users' master devices, not from objects under a
			// hub.
			if (dev != null && dev.sub_type == Slave.IJ_ZH_CURTAIN && dev.ext_type == 1) {
				wifiList.add(dev);
			}
		}

		return wifiList;
	}

	public static DevInfo findBindDev(int hCurtain, int magic, byte type) {
		// A magic number of 0 or below, for example -5, returns null before any lookup.
		if (magic <= INVALID_MAGIC) {
			return null;
		}

		Obj obj = UserManager.getObjByHandle(hCurtain, false);

		if (obj != null) {
			return findRFBindDev(hCurtain, magic, type);
		} else {
			return findWifiBindDev(hCurtain, magic, type);
		}
	}

	public static DevInfo findRFBindDev(int hCurtain, int magic, int type) {
		List<DevInfo> allRFDevs = findAllCurtainDev(hCurtain);
		for (DevInfo dev : allRFDevs) {
			if (dev.handle == hCurtain) {
				continue;
			}
			
			ZhMotorInfo motor = getMotorInfo(dev.handle);
			if (dev.obj_status != 2 || motor == null) {
				continue;
			}
			
			// The first device whose magic number and type both match is the partner; a motor with
			// a matching magic number but a different type is not.
			if (motor.magic == magic  && motor.type == type) {
				return dev;
			}
		}

		return null;
	}
	
	public static DevInfo findWifiBindDev(int hCurtain, int magic, int hubType) {
		List<DevInfo> allWifiDevs = findAllCurtainDev(hCurtain);
		for (DevInfo dev : allWifiDevs) {
			if (dev.handle == hCurtain) {
				continue;
			}
			
			ZhMotorInfo motor = getMotorInfo(dev.handle);
			if (!dev.is_online || motor == null) {
				continue;
			}

			if (motor.magic == magic && motor.type == hubType) {
				return dev;
			}
		}
		
		return null;
	}

	public static int getMagicNumber(long sn) {
		String tmp = Long.toString(sn);
		// The first three decimal digits are dropped: sn 123456789012 gives "456789012", which is
		// 456789012. A serial with fewer than three digits, or a remainder larger than an int,
		// makes this throw.
		String last9 = tmp.substring(3, tmp.length());
		return Integer.parseInt(last9);
	}

	public static ZhMotorInfo getMotorInfo(int hCurtain) {
		Obj obj = UserManager.getObjByHandle(hCurtain, false);
		ZhMotorInfo motor = null;
		// As in the finders, an Obj lookup hit means RF and a miss means Wi-Fi.
		if (obj != null) {
			// RF
			motor = getRFMotorInfo((Slave) obj);
		} else {
			// WIFI
			motor = getWifiMotorInfo(hCurtain);
		}

		return motor;
	}

	private static ZhMotorInfo getRFMotorInfo(Slave s) {

		// Motor data is returned only for curtain slaves of the RF gateway that have an rfdev; the
		// cast assumes its private data is a ZhMotorInfo.
		if (s != null && s.dev_type == Slave.IJ_RFGW && s.ext_type == Slave.RF_EXT_TYPE_ZH_CURTAIN && s.rfdev != null) {
			return (ZhMotorInfo) s.rfdev.dev_priv_data;
		}
		return null;
	}

	public static int getRoundTenPercent(int percent) {
		// Values outside 0 to 100, or values that are already a multiple of ten, are returned
		// unchanged.
		if (percent < 0 || percent > 100 || percent % 10 == 0) {
			return percent;
		}

		// Rounds up: 43 becomes 43 + (10 - 3) = 50, and 91 becomes 100.
		return percent + (10 - percent % 10);
	}

	public static SpannableStringBuilder getShowName(DevInfo dev) {
		SpannableStringBuilder show = new SpannableStringBuilder();
		Context context = CLibApplication.getAppContext();

		if (dev == null) {
			show.append(context.getString(R.string.curtain_dev_list_title));
		} else {
			WuDev devInstance = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (devInstance != null) {
				// A title from the device-type class wins; when that title is empty, the fallback
				// text is appended to the builder it returned.
				show = devInstance.getDevListItemTitle(context, dev);
				if (!TextUtils.isEmpty(show)) {
					return show;
				}
			}

			show.append(CLibApplication.getAppContext().getString(R.string.curtain_dev_list_title));
			show.append(" [");
			// The fallback name is the generic curtain title followed by the serial's last four
			// digits in brackets.
			show.append(MyUtils.formatSnLast4Show(dev.sn));
			show.append("]");
		}

		return show;
	}

	public static SpannableStringBuilder getShowNameByType(DevInfo dev) {
		SpannableStringBuilder show = new SpannableStringBuilder();
		Context context = CLibApplication.getAppContext();

		if (dev == null) {
			show.append(context.getString(R.string.curtain_dev_list_title));
		} else {
			WuDev devInstance = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (devInstance != null) {
				show = devInstance.getDevListItemTitle(context, dev);
				if (!TextUtils.isEmpty(show)) {
					return show;
				}
			}
			
			// Unlike getShowName, the label depends on the motor kind, and without motor info only
			// the generic title is shown, with no serial.
			ZhMotorInfo motor = getMotorInfo(dev.handle);
			if (motor == null) {
				show.append(context.getString(R.string.curtain_dev_list_title));
			} else {
				if (motor.isCurtain()) {
					show.append(CLibApplication.getAppContext().getString(R.string.curtain_dev_list_title));
				} else if (motor.isScreen()) {
					show.append(CLibApplication.getAppContext().getString(R.string.curtain_dev_screen));
				} else {
					show.append(CLibApplication.getAppContext().getString(R.string.curtain_dev_list_title));
				}
				
				show.append("[");
				show.append(MyUtils.formatSnLast4Show(dev.sn));
				show.append("]");
			}

		}

		return show;
	}
	private static ZhMotorInfo getWifiMotorInfo(int hCurtain) {
		DevInfo dev = MyUtils.getDevByHandle(hCurtain, false);
		// Wi-Fi motor data sits in com_udp_info.device_info, and the cast assumes it is a
		// ZhMotorInfo.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
			return (ZhMotorInfo) dev.com_udp_info.device_info;
		}

		return null;
	}

	public static boolean isCurtainDev(DevInfo dev) {
		if (dev != null) {
			// The DevInfo overload checks sub_type and ext_type against ZhCurtainDev, while the
			// Slave overload below checks dev_type and ext_type against RFCurtainDev.
			return WuDev.isMyType(ZhCurtainDev.class, dev.sub_type, dev.ext_type);
		}
		return false;
	}

	public static boolean isCurtainDev(Slave s) {
		if (s != null) {
			return WuDev.isMyType(RFCurtainDev.class, s.dev_type, s.ext_type);
		}
		return false;
	}
}
