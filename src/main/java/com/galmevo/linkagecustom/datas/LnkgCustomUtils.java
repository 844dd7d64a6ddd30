/*
 * Static helpers for custom linkage rules: they manage an icon folder under the app's files area,
 * list the user's devices (with a virtual entry for each RF slave) that match a manifest device's
 * type lists, convert timer values in place between local time and UTC, and turn stored config
 * values into display text chosen by each config item's UI type. Rule counting and
 * single-line-fire regrouping read rules and slaves from LinkageManager and UserManager. The only
 * shared state is the lazily built fileUtils and one static SimpleDateFormat, whose pattern
 * calculateMinuteFromZero sets again before every format.
 */
package com.galmevo.linkagecustom.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.LabelDevInfo;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LnkgCustomUtils
{
	/**
	 * Created on the first call to getLnkgCustomIconRootPath and reused by every later call.
	 */
	private static FileUtils fileUtils;
	
	private final static String FILE_DIR = "linkage_file";
	private final static String ICON_DIR = "icon";

	/**
	 * Line counts 1 and 2 are the only ones that get their own bucket for LHX slaves in
	 * doSlfCompatTrans; SLF_LINE_DEFAULT is both the shared bucket key and the line count used
	 * when a switch reports no groups.
	 */
	private static final int SLF_LINE_1 = 1;
	private static final int SLF_LINE_2 = 2;
	private static final int SLF_LINE_DEFAULT = 4;
	/**
	 * Compared with ruleItem.device.device to recognise single-line-fire rule items.
	 */
	private static final String SLF_MANIFEST_NAME = "single_line_fire";

	/**
	 * 获取自定义联动图标文件路径
	 */
	public static File getLnkgCustomIconRootPath() {
		if(fileUtils == null){
			fileUtils = new FileUtils(CLibApplication.getAppContext());
		}

		// The path is files path / app dir / linkage_file / icon; only a File is built here, and
		// nothing is created on disk.
		StringBuilder sb = new StringBuilder();
		sb.append(fileUtils.getFILESPATH()).append(File.separator);
        sb.append(fileUtils.dirForApp()).append(File.separator);
		sb.append(FILE_DIR).append(File.separator);
		sb.append(ICON_DIR);
		
		return new File(sb.toString());
	}
	/**
	 * Deletes depth-first, so each directory is emptied before its own delete, because File.delete
	 * fails on a non-empty directory. Failures are only logged, so one child that cannot be
	 * deleted also makes the delete of every parent above it fail, and the method still returns
	 * normally.
	 */
	public static void deleteDir(File dir)
	{
		if(dir.isDirectory())
		{
			File[] files = dir.listFiles();
			if(null!=files)
			{
				for (File file : files) 
				{
					if(file.isDirectory())
					{
						deleteDir(file);
					}else if (file.exists()) 
					{
						if (!file.delete()) 
						{
							Log.Activity.e("lnkgicon delete file failed.");
						}
					}
				}
			}
			if (!dir.delete()) 
			{
				Log.Activity.e("lnkgicon delete file failed.");
			}
		}else if (dir.exists()) 
		{
			if (!dir.delete()) 
			{
				Log.Activity.e("lnkgicon delete file failed.");
			}
		}
	}
	/**
	 * Deletes the icon folder's parent (linkage_file) with everything in it, not only the icons,
	 * and then recreates the empty icon folder. The result is the return value of mkdirs, or false
	 * if anything threw.
	 */
	public static boolean deleteAllLnkgCustomIcon()
	{
		boolean result = false;
		try
		{
			File rootDir = getLnkgCustomIconRootPath();
			// The path built above always contains separators, so the parent is the linkage_file
			// folder; the else branch only runs if the parent is null.
			if (rootDir.getParentFile() != null) 
			{
			    deleteDir(rootDir.getParentFile());
			}else
			{
				deleteDir(rootDir);
			}
			// mkdirs also returns false when the folder still exists, for example after a failed
			// delete, so false does not always mean the folder is missing.
			result = getLnkgCustomIconRootPath().mkdirs();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A null or empty name, or a name with no regular file in the icon folder, yields a resource
	 * URI for the default drawable instead of a file path, so callers always receive a non-null
	 * string they can load.
	 */
	public static String getAbsoluteIcon(String iconName)
	{
		String path = null;
		if (TextUtils.isEmpty(iconName))
		{
			path = BitmapUtils.getInstance(CLibApplication.getAppContext()).buildRIDUri(R.drawable.ic_custom_linkage_def);
		}else {
			
			StringBuilder sb = new StringBuilder();
			sb.append(getLnkgCustomIconRootPath().getAbsolutePath()).append(File.separator);
			sb.append(iconName);
			File file = new File(sb.toString());
			if (file.isFile() && file.exists()) {
				path = file.getAbsolutePath();
			}else {
				path = BitmapUtils.getInstance(CLibApplication.getAppContext()).buildRIDUri(R.drawable.ic_custom_linkage_def);
			}
		}
		return path;
	}
	/**
	 * Flattens the user's devices so that each real device is followed by one virtual DevInfo for
	 * each of its RF slaves. A slave with the same sn as its master is skipped, because the master
	 * is already listed. The loop reads the first num_slave entries of getObjs() as Slave objects.
	 */
	private static ArrayList<DevInfo> getAllDevInfoVirtual()
	{
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> allDevs = UserManager.getAllDevInfo(false);
		
		if(null == allDevs){
			return devList;
		}
		
		Log.Activity.e("xxxxddddd------dev_num = "+allDevs.size());
		for(DevInfo dev : allDevs){
			devList.add(dev);
			
			if(dev.num_slave > 0){
				Log.Activity.e("xxxxddddd------rf num_slave = "+dev.num_slave);
			}
			
			for(int index = 0; index < dev.num_slave; index++){
				Slave slave = (Slave) dev.getObjs()[index];
				
				if(dev.sn != slave.sn){
					DevInfo vDev = dev.buildRFSlaveVirtualLkDev(slave);
					devList.add(vDev);
				}
			}
		}
		Log.Activity.e("xxxxddddd------devList = "+devList.size());
		return devList;
	}
	
	/**
	 * Matching: the device's sub_type must appear in subtype; the exttype entry at that same
	 * index, if present and non-empty, must contain ext_type, and a missing or empty entry accepts
	 * any ext_type. Example: subtype [10, 20] with exttype [[1, 2]] rejects sub 10/ext 3 and
	 * accepts sub 20 with any ext, because exttype has no index 1. A null mdItem gives an empty
	 * list.
	 */
	public static ArrayList<LabelDevInfo> getAllDevByType(byte mode,LnkgCustomManifestDeviceExport mdItem)
	{
		ArrayList<LabelDevInfo> devlist = new	ArrayList<LabelDevInfo>();
		if (mdItem == null)
		{
			return devlist;
		}
		ArrayList<Integer> subtype = mdItem.subtype;
		ArrayList<ArrayList<Integer>> exttype = mdItem.exttype;
		ArrayList<Integer> extra_type = mdItem.extra_type;
		
		int index = -1;
		ArrayList<Integer> rfExtParas;
		ArrayList<DevInfo> allDevList = getAllDevInfoVirtual();
		for (DevInfo devInfo : allDevList) 
		{
			// indexOf returns the first match, so if subtype repeats a value, only the exttype
			// entry at the first position is checked.
			index = subtype.indexOf(devInfo.sub_type);
			if (index > -1) 
			{
				rfExtParas = null;
				if (null != exttype && exttype.size() > index)  
				{
					rfExtParas = exttype.get(index);
				} 
					
				if ((rfExtParas != null && rfExtParas.contains(devInfo.ext_type))
						|| rfExtParas == null||rfExtParas.isEmpty()) 
				{
					// When is_udp is set to true, only devices that report isUdpDev pass; null or
					// false means no such filter.
					if (mdItem.is_udp!=null&&mdItem.is_udp)
					{
						if (!devInfo.isUdpDev()) 
						{
							continue;
						}
					}
					// 1: 只列出在线且支持联动的设备
					if (1 == mode) 
					{
						// In mode 1 a master must be online and support linkage. A slave needs
						// obj_status 2, linkage support of its own, and linkage support on the
						// master looked up through main_handle.
						if(!devInfo.is_slave && devInfo.is_online && devInfo.isSupportLa()){
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = devInfo;
							devlist.add(devitem);
						}else if (devInfo.is_slave && devInfo.obj_status==2&&devInfo.isSupportLa()&&MyUtils.getDevByHandle(devInfo.main_handle, false).isSupportLa())
						{
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = devInfo;
							// extra_type only narrows slaves: a slave passes if the lamp type of
							// its Slave record is in the list, and a slave whose record cannot be
							// found by handle is dropped.
							if (!isEmpty(extra_type))
							{
								Slave s = MyUtils.getSlaveBySlaveHandle(devInfo.handle, false);
								if (s!= null&&extra_type.contains(s.getRfLightLampType())) 
								{
									devlist.add(devitem); 
								}
							}else {
								devlist.add(devitem); 
							}
						}
					}else {
						// Outside mode 1, every matching master is listed regardless of online
						// state, and slaves are listed unless obj_status is 0 or 1.
						if (!devInfo.is_slave || (devInfo.is_slave && devInfo.obj_status != 0 && devInfo.obj_status != 1)){
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = devInfo;
							if (devInfo.is_slave&&!isEmpty(extra_type))
							{
								
								Slave s = MyUtils.getSlaveBySlaveHandle(devInfo.handle, false);
								if (s != null && extra_type.contains(s.getRfLightLampType()))
								{
									devlist.add(devitem); 
								}
							}else {
								devlist.add(devitem); 
							}
							
						}
					}
				}
			}
		}
	
		return devlist;
	}
	/**
	 * Unlike the other overloads, this returns null rather than an empty list when the edit item
	 * has no rule item or the rule item has no config device.
	 */
	public static ArrayList<LabelDevInfo> getAllDevByType(byte mode,CuslnkEditItem mdItem)
	{
		ArrayList<LabelDevInfo> devlist = null;

		if (mdItem.rule_item != null && mdItem.rule_item.getConfigDevice() != null)
		{
			devlist = getAllDevByType(mode,mdItem.rule_item.getConfigDevice());
		}
	
		return devlist;
	}
	
	/**
	 * Applies the same filter as the manifest overload but takes the lists directly and has no
	 * is_udp check; a null or empty subtype gives an empty list.
	 */
	public static ArrayList<LabelDevInfo> getAllDevByType(byte mode, ArrayList<Integer> subtype, ArrayList<ArrayList<Integer>> exttype, ArrayList<Integer> extra_type) 
	{
		ArrayList<LabelDevInfo> devlist = new	ArrayList<LabelDevInfo>();
		if(null == subtype || subtype.size() <= 0) 
		{
			return devlist;
		}
		int index = -1;
		ArrayList<Integer> rfExtParas;
		ArrayList<DevInfo> allDevList = getAllDevInfoVirtual();
		for (DevInfo dev : allDevList) 
		{
			index = subtype.indexOf(dev.sub_type);
			if (index > -1) 
			{
				rfExtParas = null;
				if (null != exttype && exttype.size() > index) 
				{
					rfExtParas = exttype.get(index);
				}
			
				if ((rfExtParas != null && rfExtParas.contains(dev.ext_type))
						|| rfExtParas == null||rfExtParas.isEmpty()) 
				{
					
					// 1: 只列出在线且支持联动的设备
					if (1 == mode) 
					{
						if(!dev.is_slave && dev.is_online && dev.isSupportLa()){
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = dev;
							devlist.add(devitem);
						}else if (dev.is_slave && dev.obj_status==2&&dev.isSupportLa()&&MyUtils.getDevByHandle(dev.main_handle, false).isSupportLa()){
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = dev;
							if (!isEmpty(extra_type))
							{
								
								Slave s = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
								if (s != null && extra_type.contains(s.getRfLightLampType()))
								{
									devlist.add(devitem); 
								}
							}else {
								devlist.add(devitem); 
							}
						}
					}else {
						if (!dev.is_slave || (dev.is_slave && dev.obj_status != 0 && dev.obj_status != 1)){
							LabelDevInfo devitem = new LabelDevInfo();
							devitem.dev = dev;
							if (dev.is_slave&&!isEmpty(extra_type))
							{

								Slave s = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
								if (s != null && extra_type.contains(s.getRfLightLampType()))
								{
									devlist.add(devitem);
								}
							}else {
								devlist.add(devitem); 
							}
							
						}
					}
				}
			}
		}
	
		return devlist;
	}
	/**
	 * Converts in place. The layouts are [start, end, week] for a period timer, [time, week] for a
	 * timer and [start, end] for a non-repeating period. Lists with fewer than two entries, a
	 * period list with only two entries, and other view types are left unchanged.
	 */
	public static void convertLocalToUtc(int viewType, ArrayList<Integer> data) 
	{
		if (data == null || data.size() < 2)
		{
			return;
		}
		
		// 周期性定时, 转换两边的时间
		if (viewType == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal() && data.size() >= 3) 
		{
			// 星期+时间
			data.set(2, TimeUtils.weekLocal2Utc(data.get(0), data.get(2)));
			
			// The week is converted first because weekLocal2Utc needs the local time still stored
			// in entry 0; converting entry 0 first would feed it a UTC time.
			data.set(0, TimeUtils.daytimeLocal2Utc(data.get(0)));
			
			data.set(1, TimeUtils.daytimeLocal2Utc(data.get(1)));
		}else if (viewType == ViewType.VIEW_TYPE_TIMER.ordinal()) 
		{
			// 星期+时间
			data.set(1, TimeUtils.weekLocal2Utc(data.get(0), data.get(1)));
			
			// Same ordering as above: the week in entry 1 is converted using the local time before
			// entry 0 is overwritten.
			data.set(0, TimeUtils.daytimeLocal2Utc(data.get(0)));
		}else if (viewType == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal())
		{
			data.set(0, TimeUtils.daytimeLocal2Utc(data.get(0)));
			
			data.set(1, TimeUtils.daytimeLocal2Utc(data.get(1)));
		}
		
		return ;
	}
	
	/**
	 * Mirror of convertLocalToUtc with the same layouts and guards; the week is again converted
	 * first, while entry 0 still holds the UTC time it depends on.
	 */
	public static void convertUtcToLocal(int viewType, ArrayList<Integer> data) 
	{
		if (data == null || data.size() < 2)
		{
			return;
		}
		
		// 周期性定时, 转换两边的时间
		if (viewType == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal() && data.size() >= 3) 
		{
			data.set(2, TimeUtils.weekUtc2Local(data.get(0), data.get(2)));
			
			data.set(0, TimeUtils.daytimeUtc2Local(data.get(0)));
			
			data.set(1, TimeUtils.daytimeUtc2Local(data.get(1)));
		}else if (viewType == ViewType.VIEW_TYPE_TIMER.ordinal()) 
		{
			data.set(1, TimeUtils.weekUtc2Local(data.get(0), data.get(1)));
			
			data.set(0, TimeUtils.daytimeUtc2Local(data.get(0)));
		}else if (viewType == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal())
		{
			data.set(0, TimeUtils.daytimeUtc2Local(data.get(0)));
			
			data.set(1, TimeUtils.daytimeUtc2Local(data.get(1)));
		}
		
		return ;
	}
	/**
	 * Returns 0 for null, empty or unparsable text; a parse error is printed and not rethrown, so
	 * the caller cannot tell a bad value from a real 0.
	 */
	public static float parseFloat(String str)
	{
		float val = 0;
		try
		{
			if (!TextUtils.isEmpty(str))
			{
				val = Float.parseFloat(str);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Same fallback as parseFloat: "-5" gives -5, while "12a" and "3.5" both give 0.
	 */
	public static int parseInt(String str)
	{
		int val = 0;
		try
		{
			if (!TextUtils.isEmpty(str))
			{
				val = Integer.parseInt(str);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Bad or empty text parses as 0 before conversion, so under the other unit the result is
	 * 0 °F in °C (-18), not 0. A °F label is rounded back to the whole °C it was rounded from.
	 */
	public static int parseIntTemp(String str)
	{
		int val = 0;
		// 温度单位为1时直接取值, 否则按华氏度转换为摄氏度
		int tempUnit = Config.getInstance(CLibApplication.getAppContext()).getTempUnit();
		if (tempUnit == Config.TEMP_UINT_CENTI) {
			val = parseInt(str);
		}else{
			// Math.round rounds .5 upward, so a conversion that lands exactly halfway goes to the
			// higher whole degree.
			val = Math.round(MyUtils.fah2centi((float) parseInt(str)));
		}
		return val;
	}
	/**
	 * Treats null and empty the same, so callers can test nullable lists with one call.
	 */
	public static boolean isEmpty(List<?> list)
	{
		if (list == null || list.isEmpty())
		{
			return true;
		}
		return false;
	}
	/**
	 * 将相对于当天零点的分钟数换算成HH:mm格式的字符串
	 * @param minute 加入的分钟数，一般是相对于0的分钟
	 */
	public	static String calculateMinuteFromZero(int minute)
	{
		// Starts from midnight today in the default time zone and adds the minutes, so Calendar
		// rolls values over: 1500 gives 01:00 (1500 - 1440 = 60) and -30 gives 23:30. Seconds are
		// not cleared, but the HH:mm pattern drops them.
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.add(Calendar.MINUTE, minute);
		// The formatter is shared at class level, so its pattern is reset before each use.
		sFormate.applyPattern("HH:mm");
		
		return sFormate.format(calendar.getTime());
	}
	/**
	 * 统计除exRuleId外, 触发条件中包含ctrlSn的次数
	 */
	public static int calcRuleTriggerNum(long ctrlSn, int exRuleId) {
		// Counts trigger entries, not rules: a rule with two triggers that both contain ctrlSn
		// adds 2. Rules whose id equals exRuleId are skipped in both the custom and the plain rule
		// lists, so passing an id that no rule has counts across all rules.
		int ruleNum = 0;
		List<LnkgCustomRuleExport> customRules = LinkageManager.getInstance().getCustomRules();
		if (!isEmpty(customRules)) {
			for (LnkgCustomRuleExport rule : customRules) {
				if (rule == null || rule.ruleId == exRuleId) {
					continue;
				}
				// 触发条件可能有多个, 只要包含ctrlSn就算
				if (rule.if_condition != null && !isEmpty(rule.if_condition.triggers)) {
					for (LnkgCustomRuleDeviceItemExport ifcond : rule.if_condition.triggers) {
						if (ifcond != null && ifcond.containSn(ctrlSn)) {
							// 因为一个rule可能有多个ctrlSn, 所以不能break
							ruleNum += 1;
						}
					}
				}
			}
		}
		List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		if (!isEmpty(rules)) {
			for (LnkgRuleExport rule : rules) {
				if (rule == null || rule.ruleId == exRuleId) {
					continue;
				}
				// 触发条件
				if (rule.config != null && !isEmpty(rule.config.triggers)) {
					for (LnkgModuleConfigExport ifcond : rule.config.triggers) {
						// contains works on the boxed Long, so the value is compared by equals,
						// not by reference.
						if (ifcond.selectDevcieSn != null && ifcond.selectDevcieSn.contains(ctrlSn)) {
							ruleNum += 1;
						}
					}
				}
			}
		}
		return ruleNum;
	}
	/**
	 * True only for an LHX slave when keyNum is 1 or 2; any other count, or a null slave, gives
	 * false.
	 */
	public static boolean isSpecialLhxDev(Slave s, int keyNum)
	{
		if (s != null && s.ext_type == Slave.RF_EXT_TYPE_LHX && (SLF_LINE_1 == keyNum || SLF_LINE_2 == keyNum))
		{
			return true;
		}
		
		return false;
	}
	public static boolean isSingleLineFire(LnkgCustomRuleDeviceItemExport ruleItem) {
		if (ruleItem != null && ruleItem.device != null && SLF_MANIFEST_NAME.equals(ruleItem.device.device)) {
			return true;
		}
		return false;
	}
	/**
	 * Returns null unless the slave's RF private data is an RFSwitchStat, so callers treat null as
	 * "group count unknown".
	 */
	private static RFSwitchStat getSlfSwitchStat(Slave s) {
		if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null) {
			if (s.rfdev.dev_priv_data instanceof RFSwitchStat) {
				RFSwitchStat rfStat = (RFSwitchStat)s.rfdev.dev_priv_data;
				return rfStat;
			}
		}
		return null;
	}
	/**
	 * 对于单火线的规则, 按路数将从设备sn重新分组
	 */
	public static void doSlfCompatTrans(LnkgCustomRuleDeviceItemExport ruleItem) {
		// Also runs when the item has no device; it is skipped only for a named device other than
		// the single-line-fire manifest.
		if (ruleItem != null && (ruleItem.device == null || SLF_MANIFEST_NAME.equals(ruleItem.device.device))) {
			if (!isEmpty(ruleItem.sn)) {
				byte maxLineCount = 0;
				Map<Integer, LnkgCustomDevSn> mNewSns = new HashMap<Integer, LnkgCustomDevSn>();
				// Only entries that have slave sns are read; entries without them are dropped when
				// the sn list is rebuilt below. Each new bucket takes its master sn from the first
				// entry that fills it, and later slaves join that bucket even when they come from
				// another master.
				for (LnkgCustomDevSn devSn :ruleItem.sn) {
					if (devSn.existSlaveSn()) {
						for (Long sn : devSn.getSlave_sn()) {
							Slave s = UserManager.sharedUserManager().findSlaveBySnPair(devSn.master_sn, sn);
							RFSwitchStat rfStat = getSlfSwitchStat(s);
							// lineCount is 1 or 2 when the switch reports that many groups,
							// otherwise 4 (missing stat, 0, or more than 2). curMaxLineCount keeps
							// the raw group count and replaces only 0 or a missing stat with 4.
							// Example: slaves with 2 (LHX), 3 and no stat end up as buckets {2:
							// [a]} and {4: [b, c]} with a maximum of 4.
							byte lineCount = (rfStat == null || rfStat.group_num == 0) ? SLF_LINE_DEFAULT : 
								((rfStat.group_num > SLF_LINE_2) ? SLF_LINE_DEFAULT : rfStat.group_num);
							byte curMaxLineCount = (rfStat == null || rfStat.group_num == 0) ? SLF_LINE_DEFAULT : rfStat.group_num;
							// 处理LHX设备
							if (isSpecialLhxDev(s, lineCount)) {
								LnkgCustomDevSn sameLCDevSn = mNewSns.get((int)lineCount);
								if (sameLCDevSn == null) {
									sameLCDevSn = new LnkgCustomDevSn(devSn.master_sn, lineCount, new Long[]{sn});
									mNewSns.put((int)lineCount, sameLCDevSn);
								}else{
									sameLCDevSn.addSlave(sn);
								}
							}else{
								LnkgCustomDevSn tmpLCDevSn = mNewSns.get(SLF_LINE_DEFAULT);
								if (tmpLCDevSn == null) {
									tmpLCDevSn = new LnkgCustomDevSn(devSn.master_sn, new Long[]{sn});
									mNewSns.put(SLF_LINE_DEFAULT, tmpLCDevSn);
								}else{
									tmpLCDevSn.addSlave(sn);
								}
							}
							if (curMaxLineCount > maxLineCount) {
								maxLineCount = curMaxLineCount;
							}
						}
					}
				}
				// If no slave sn was seen, the maximum stays 0 and the sn list ends up empty.
				ruleItem.setLine_count_max((int) maxLineCount);
				ruleItem.sn.clear();
				// HashMap iteration order decides the order of the rebuilt list; it is not sorted
				// by line count.
				for (Integer lineCount : mNewSns.keySet()) {
					ruleItem.sn.add(mNewSns.get(lineCount));
				}
			}
		}
	}
	/**
	 * 对规则的所有执行项做单火线兼容转换
	 */
	public static void doSlfCompatTrans(LnkgCustomRuleExport rule) {
		// Only the then_condition items are regrouped; the trigger items are not touched.
		if (rule != null && !isEmpty(rule.then_condition)) {
			for (LnkgCustomRuleDeviceItemExport ruleItem : rule.then_condition) {
				doSlfCompatTrans(ruleItem);
			}
		}
	}
	/**
	 * Compares element by element with equals. Both lists null counts as equal, but a null element
	 * on the left makes the lists unequal even when the right side also holds null at that
	 * position.
	 */
	public static boolean equals(List<?> leftList, List<?> rightList)
	{
		boolean value = false;
		
		if (leftList == null && rightList == null)
		{
			value =  true;
		}else if (leftList == null || rightList == null)
		{
			value =  false;
		}else if (leftList.size() != rightList.size())
		{
			value =  false;
		}else {
			
			value = true;
			for (int index = 0; index < leftList.size(); index++)
			{
				if (leftList.get(index) == null || !leftList.get(index).equals(rightList.get(index)))
				{
					value = false;
					break;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Appends to exportList and does not clear it first. The first LnkgEditException stops the
	 * loop and is only printed, so items added before it stay in the list.
	 */
	public static void exportSceneDevConfigs(ArrayList<LnkgCustomRuleDeviceItemExport> exportList,
			ArrayList<LnkgCustomRuleDeviceItem> ruleItems, LnkgCustomManifest manifest)
	{
		try
		{
			if (manifest != null && !isEmpty(ruleItems))
			{
				for (LnkgCustomRuleDeviceItem ruleItem : ruleItems)
				{
					exportList.add(new LnkgCustomRuleDeviceItemExport(ruleItem, manifest));
				}
			}
		} catch (LnkgEditException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an export of the first manifest device whose isMyDev accepts the types; if building
	 * that export throws, the search goes on with later matching devices, and null comes back when
	 * none succeeds.
	 */
	public static LnkgCustomManifestDeviceExport findCustomManifestDevice(int subType, int extType)
	{
		LnkgCustomManifest manifest = LinkageManager.getInstance().getCustomManifest();
		if (manifest == null || isEmpty(manifest.dev_ctrl_list))
		{
			return null;
		}
		for (LnkgCustomManifestDevice device : manifest.dev_ctrl_list)
		{
			if (device.isMyDev(subType, extType))
			{
				try
				{
					return new LnkgCustomManifestDeviceExport(device, manifest);
				} catch (LnkgEditException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * If every sn is a fan-lamp device, the fan-lamp text is used; if every sn is a single switch,
	 * the switch text is used. A mix, or any sn without a stat, falls to the multi-line text.
	 * Example: three sns with two fan lamps and one missing stat give 2 != 3, so the multi-line
	 * text is used. A null or empty list gives the "all off" text.
	 */
	public static String getMutexDhxDesc(Context context, List<Long> ctrlSnList, int lineCountMax, int configValue) 
	{
		int lcFL = 0;
		int lcSS = 0;
		String desc = context.getString(R.string.rf_dhx_switch_all_off);
		if (ctrlSnList != null && !ctrlSnList.isEmpty()) 
		{
			for (Long sn : ctrlSnList) {
				RFSwitchStat rfStat = RFSwitchStat.getStat(sn);
				if (rfStat != null) {
					if (rfStat.isFanLampDevice()) {
						lcFL++;
					}else if (rfStat.isSingleSwitchDevice()) {
						lcSS++;
					}
				}
			}
			if (ctrlSnList.size() == lcFL) {
				desc = getFanLampDesc(context, configValue, "、");
			}else if (ctrlSnList.size() == lcSS) {
				desc = getSwitchDesc(context, configValue);
			}else {
				desc = getDHXDecs(context, lineCountMax, configValue);
			}
		}
		return desc;
	}
	public static int getDHXMaxPath(List<Long> ctrlSnList) 
	{
		// A null or empty list returns 4, because temp stays 0 and the default is kept.
		byte lineCountMax = SLF_LINE_DEFAULT;
		if (ctrlSnList != null) 
		{
			byte temp = 0;
			for (Long sn : ctrlSnList) 
			{
				Slave s = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
				if (s != null && s.rfdev != null && s.rfdev.dev_priv_data instanceof RFSwitchStat) 
				{
					RFSwitchStat rfStat = (RFSwitchStat)s.rfdev.dev_priv_data;
					// Each slave without a switch stat, or with group_num of 0 or less, sets the
					// running value to 4 and replaces any larger value seen before it; later
					// slaves with more groups can raise it again.
					if (rfStat.group_num <= 0) {
						temp = SLF_LINE_DEFAULT;
					}else if (rfStat.group_num > temp) {
						temp = rfStat.group_num;
					}
				}else{
					temp = SLF_LINE_DEFAULT;
				}
			}
			if (temp != 0) {
				lineCountMax = temp;
			}
		}
		return lineCountMax;
	}
	public static String getDHXDecs(Context context, int pathMax, int devstate)
	{
		int lcUnCtrl = 0;
		int lcOff = 0;
		int lcOn = 0;
		String dhxOn = "";
		String dhxOff = "";
		
		// 第(16+index)位为1表示该路不控制, 否则第index位表示开关状态
		for (int index = 0; index < pathMax; index++)
		{
			if ((devstate & (1 << 16 << index)) == 0) {
				if ((devstate & (1 << index)) > 0) {
					lcOn++;
					if (dhxOn.isEmpty()) {
						dhxOn = String.valueOf(index + 1);
					}else {
						dhxOn = dhxOn + "、" + String.valueOf(index + 1);
					}
				}else {
					lcOff++;
					if (dhxOff.isEmpty()) {
						dhxOff = String.valueOf(index + 1);
					}else{
						dhxOff = dhxOff + "、" + String.valueOf(index + 1);
					}
				}
			}else {
				lcUnCtrl++;
			}
		}
		String allDesc = "";
		// The three "all" cases are checked in this order. A pathMax of 0 or less makes lcUnCtrl
		// >= pathMax true at once, so the "uncontrolled" text comes back.
		if (lcUnCtrl >= pathMax) 
		{
			allDesc = context.getString(R.string.ysfl_un_ctrl);
		}else if (lcOff >= pathMax) 
		{
			allDesc = context.getString(R.string.rf_dhx_switch_all_off);
		}else if (lcOn >= pathMax)
		{
			allDesc = context.getString(R.string.rf_dhx_switch_all_on);
		}else{
			String curLan = LanguageManager.getInstance().getCurLanguage();
			// For languages other than Chinese, a space goes between the line numbers and the
			// on/off word.
			if (!curLan.equals("zh")) {
				dhxOn = dhxOn + " ";
				dhxOff = dhxOff + " ";
			}
			allDesc = "";
			if (lcOn > 0) {
				allDesc = dhxOn + context.getString(R.string.guard_title_on);
			}
			if (lcOff > 0) {
				if (!allDesc.isEmpty()) {
					allDesc += " ";
				}
				allDesc = allDesc + dhxOff + context.getString(R.string.guard_title_off);
			}
		}
		return allDesc;
	} 
	/**
	 * Bit 16 marks the switch as uncontrolled; otherwise bit 0 chooses on or off through the
	 * boolean overload.
	 */
	public static String getSwitchDesc(Context context, int devstate)
	{
		String desc;
		if ((devstate & (1 << 16)) != 0) {
			desc = context.getString(R.string.ysfl_un_ctrl);
		} else {
			// 1:开， 0:关
			desc = getSwitchDesc(context, ((devstate & 1) == 1));
		}
		
		return desc;
	} 
	/**
	 * Returns the name of the first learned key whose id matches and whose name is not empty, or
	 * an empty string. keyId is cut to a byte before comparison, so 300 compares as 44.
	 */
	public static String getWukongKeysDesc(long sn, int keyId) 
	{
		String desc = "";
		DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
		if (dev != null && dev.airPlug != null && dev.airPlug.keys != null) {
			for (AirPlugNoScreenKeyInfo key: dev.airPlug.keys) {
				if (key.is_learn_code && key.key_id == (byte)keyId && !TextUtils.isEmpty(key.name)) {
					return key.name;
				}
			}
		}
		return desc;
	}
	
	/**
	 * Same lookup over the set-top box user keys, done only when stb_info is matched; keyId is cut
	 * to a byte in the same way.
	 */
	public static String getWukongBSKeysDesc(long sn, int keyId) 
	{
		String desc = "";
		DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
		if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null) {
			RcInfo stb_info = dev.airPlug.priv_rc.stb_info;
			if (stb_info.is_matched && stb_info.uk != null && stb_info.uk.length > 0) {
				for (RcUserKeyInfo key : stb_info.uk) {
					if (key.has_code && (key.key_id == (byte)keyId) && !TextUtils.isEmpty(key.name)) {
						return key.name;
					}
				}
			}
		}
		return desc;
	}
	private static String getSTBAndTVDesc(Context context, int keyId, boolean isStb)
	{
		String desc = "";
		// Only the low 8 bits select the key. The set-top box and TV tables map different codes to
		// the same labels, and any code not listed gives an empty string.
		byte key = (byte)(keyId & 0xff);
		if (isStb) {
			switch (key) {
			case 13:
				desc = context.getString(R.string.eq_tv_chanup);
				break;
			case 14:
				desc = context.getString(R.string.eq_tv_chandown);
				break;
			case 33:
				desc = context.getString(R.string.eq_tv_mute);
				break;
			case 12:
				desc = context.getString(R.string.eq_light_switch);
				break;
			case 15:
				desc = context.getString(R.string.eq_tv_volup);
				break;
			case 16:
				desc = context.getString(R.string.eq_tv_voldown);
				break;

			default:
				break;
			}
		}else {
			switch (key) {
			case 35:
				desc = context.getString(R.string.eq_tv_chanup);
				break;
			case 36:
				desc = context.getString(R.string.eq_tv_chandown);
				break;
			case 37:
				desc = context.getString(R.string.eq_tv_mute);
				break;
			case 0:
				desc = context.getString(R.string.eq_light_switch);
				break;
			case 33:
				desc = context.getString(R.string.eq_tv_volup);
				break;
			case 34:
				desc = context.getString(R.string.eq_tv_voldown);
				break;
			case 31:
				desc = context.getString(R.string.eq_tv_avtv);
				break;

			default:
				break;
			}
		}
		return desc;
	}
	
	/**
	 * 配置值不是ArrayList时取默认值
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<Integer> getSetArrayValue(Object configValueObj, ArrayList<Integer> defValue) 
	{
		// Only the outer type is checked; the elements are assumed to be Integer, and a list
		// holding anything else fails later when an element is read as Integer.
		if (configValueObj instanceof ArrayList) 
		{
			return (ArrayList<Integer>)configValueObj;
		}
		return defValue;
	}
	/**
	 * 配置值不是Integer时取默认值
	 */
	private static Integer getSetIntValue(Object configValueObj, int defValue) 
	{
		if (configValueObj instanceof Integer) 
		{
			return Integer.valueOf((int)configValueObj);
		}
		return defValue;
	}
	/**
	 * 根据配置项的界面类型解析设置值的显示文字
	 * @param ruleItem 规则设备项, 可为null
	 * @param configItem 配置项
	 * @param configValueObj 需要解析的值
	 * @return
	 */
	private static String parseConfigItemMean(LnkgCustomRuleDeviceItemExport ruleItem, LnkgCustomConfigItemExport configItem, Object configValueObj)
	{
		Context ctx = CLibApplication.getAppContext();
		List<Long> ctrlSnList = null;
		if (ruleItem != null) {
			ctrlSnList = ruleItem.getSelectDevSn(false);
		}
		ViewType viewType = ViewType.VIEW_TYPE_NONE;
		if(ViewType.checkUiID(configItem.ui_type))
			viewType = ViewType.values()[configItem.ui_type];
		
		StringBuilder builder = new StringBuilder();
		switch(viewType)
		{
			case VIEW_TYPE_TEMP:
			{
				// If the first value is not in range_value, the first entry of the default is
				// shown instead.
				ArrayList<Integer> value = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(value) || value.size() != 2) {
					value = configItem.getDefArraySetValue();
				}
				int temp;
				if (configItem.range_value.indexOf(value.get(0)) == -1) {
					temp = configItem.getDefArraySetValue().get(0);
				} else {
					temp = value.get(0);
				}
				builder.append(MyUtils.getDisplayTempString(ctx, temp));
			}
				break;
			case VIEW_TYPE_SCENCE://场景显示
			case VIEW_TYPE_WHEELSELECT:
			{
				// A value found in range_value is turned into its position; any other value is
				// used directly as an index into range_desc. Example: range_value [16, 18, 20]
				// maps 18 to index 1, while 2, which is not listed, is used as index 2. An index
				// out of range falls back to the default int, which is used as an index without
				// mapping.
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				if (!isEmpty(configItem.range_value) && configItem.range_value.contains(value)) {
					value = configItem.range_value.indexOf(value);
				}
				if (value >= configItem.range_desc.size() || value < 0) {
					value = configItem.getDefIntSetValue();
				}
				builder.append(configItem.range_desc.get(value));
			}
				break;
			case VIEW_TYPE_SEEKBAR:
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				if (value < configItem.rangeMin || value > configItem.rangeMax) {
					value = configItem.getDefIntSetValue();
				}
				// Percent = (value - min + 1) * 100 / (max - min + 1), truncated. Example: min 0
				// and max 9 give 10% for value 0, 50% for value 4 and 100% for value 9, never 0%.
				value = (value - configItem.rangeMin + 1);
				int percent = (int) ((value * 100.0F) / (configItem.rangeMax - configItem.rangeMin + 1));
				builder.append(configItem.title).append(" ");
				builder.append(percent).append("%");
			}
				break;
			case VIEW_TYPE_CHECKBOX://true false选择
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				// Any value other than the one stored in chbTrueMap shows the false text; an empty
				// custom text falls back to the built-in open/close strings.
				if (configItem.chbTrueMap.equals(value)) {
					if (!TextUtils.isEmpty(configItem.chbTrueDesc)) {
						builder.append(configItem.chbTrueDesc);
					} else {
						builder.append(ctx.getString(R.string.linkage_custom_open));
					}
				} else {
					if (!TextUtils.isEmpty(configItem.chbFalseDesc)) {
						builder.append(configItem.chbFalseDesc);
					} else {
						builder.append(ctx.getString(R.string.linkage_custom_close));
					}
				}
			}
				break;
			case VIEW_TYPE_TIMER_PERIOD:
			{
				ArrayList<Integer> value = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(value) || value.size() != 3) {
					value = configItem.getDefArraySetValue();
				}
				// Stored times are in UTC and are shown in local time; the week in entry 2 is not
				// displayed.
				builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(value.get(0))));
				builder.append(" - ");
				builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(value.get(1))));
			}
				break;
			case VIEW_TYPE_TIMER:
			{
				ArrayList<Integer> value = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(value) || value.size() != 2) {
					value = configItem.getDefArraySetValue();
				}
				builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(value.get(0))));
			}
				break;
			case VIEW_TYPE_TIMER_LAST:
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				// Unlike the other range checks, a value out of range shows a duration of 0 rather
				// than the default.
				if (value < configItem.rangeMin || value > configItem.rangeMax) {
					// 超出区间视为无效, 按0显示
					value = 0;
				}
				builder.append(TimeUtils.durationFormatSecond(ctx, value));
			}
				break;
			case VIEW_TYPE_COLORPICK:
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				// Color.alpha takes the top byte (0–255) of the stored colour, and that number is
				// printed before the "%" sign.
				builder.append(ctx.getString(R.string.linkage_light_light)).append(Color.alpha(value)).append("%");
			}
				break;
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
			{
				ArrayList<Integer> value = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(value) || value.size() != 2) {
					value = configItem.getDefArraySetValue();
				}
				// The difference, wrapped into 0..1439 minutes, equals 1 when the end is one
				// minute before the start, which is shown as a whole day. Example: start 0 and end
				// 1439 give (0 - 1439 + 1440) % 1440 = 1; start 480 and end 479 also give 1.
				if (((value.get(0) - value.get(1)) + 24 * 60) % (24 * 60) == 1) {
					builder.append(ctx.getString(R.string.cuslink_one_day));
				} else {
					builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(value.get(0))));
					builder.append(" - ");
					builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(value.get(1))));
				}
			}
				break;
			case VIEW_TYPE_DHX:
			{
				int configValue = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				int lineCountMax = 0;
				if (ruleItem != null && ruleItem.line_count_max != null) {
					lineCountMax = ruleItem.line_count_max;
				}
				// The rule item's stored line count is used when it is positive; otherwise the
				// count is derived from the selected sns.
				lineCountMax = lineCountMax <= 0 ? getDHXMaxPath(ctrlSnList) : lineCountMax;
				String dhxDesc = getMutexDhxDesc(ctx, ctrlSnList, lineCountMax, configValue);
				builder.append(dhxDesc);
			}
				break;
			case VIEW_TYPE_WUKONG_KEY:
			{
				if (!isEmpty(ctrlSnList)) {
					int keyId = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
					// The first selected device with a non-empty name for the key wins; if no
					// device has one, nothing is appended.
					for (Long sn : ctrlSnList) {
						String desc;
						desc = getWukongKeysDesc(sn, keyId);
						if (!TextUtils.isEmpty(desc)) {
							builder.append(desc);
							break;
						}
                    }
				}
			}
		        break;
			case VIEW_TYPE_WUKONGBSD_KEY:
			{
				if (!isEmpty(ctrlSnList)) {
					int keyId = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
					for(Long sn : ctrlSnList) {
					    String desc;
						desc = getWukongBSKeysDesc(sn, keyId);
						if (!TextUtils.isEmpty(desc)) {
						    builder.append(desc);
						    break;
						}
				    }
			    }
			}
			        break;
			case VIEW_TYPE_STB_KEY:
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				builder.append(getSTBAndTVDesc(ctx, value, true));
			}
				break;
			case VIEW_TYPE_TV_KEY:
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				builder.append(getSTBAndTVDesc(ctx, value, false));				
			}
				break;
			case VIEW_TYPE_WC_L:
			{
				ArrayList<Integer> value = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(value) || value.size() != 2) {
					value = configItem.getDefArraySetValue();
				}
				// A first value above 50 shows the cold label and 50 or below shows the warm one;
				// the second value is printed as the brightness percent.
				if (value.get(0) > 50){
					builder.append(ctx.getString(R.string.linkage_light_cold)).append("   ");
				}else{
					builder.append(ctx.getString(R.string.linkage_light_heat)).append("   ");
				}
				builder.append(ctx.getString(R.string.linkage_light_light)).append(value.get(1)).append("%");
			}
				break;
			case VIEW_TYPE_SEEKBAR_DESC://定制单个描述
			{
				int value = getSetIntValue(configValueObj, configItem.getDefIntSetValue());
				if (value < configItem.rangeMin || value > configItem.rangeMax) {
					value = configItem.getDefIntSetValue();
				}
				builder.append(configItem.title);
				// center is the integer midpoint; a value equal to it shows start_desc. Example:
				// min 0 and max 10 give center 5, so 5 shows start_desc and 6 shows end_desc.
				int center = (configItem.rangeMax + configItem.rangeMin) / 2;
				if (value > center) {
					builder.append(":").append(configItem.end_desc);
				}else {
					builder.append(":").append(configItem.start_desc);
				}
			}
				break;
			case VIEW_TYPE_MULTI_DEGREE:
			{
				ArrayList<Integer> curValue = getSetArrayValue(configValueObj, configItem.getDefArraySetValue());
				if (isEmpty(curValue) || curValue.size() != 2) {
					// 配置参数有误, 取默认值
					curValue = configItem.getDefArraySetValue();
				}
				int posItem = 0;
				// posItem becomes the index of the adjacent sect_node pair equal to [value0,
				// value1]. Example: sect_node [0, 30, 60, 100] and value [30, 60] give 1. With no
				// match the loop ends at size - 1 (3 here), which is then reset to 0 if sect_desc
				// has no entry at that position.
				for (posItem = 0; posItem < configItem.sect_node.size() - 1; posItem++) {
					Integer node1 = configItem.sect_node.get(posItem);
					Integer node2 = configItem.sect_node.get(posItem + 1);
					if (curValue.get(0).equals(node1) && curValue.get(1).equals(node2)) {
						break;
					}
				}
				// posItem越界时取0, 防止crash
				if (posItem < 0 || posItem >= configItem.sect_desc.size()) {
					posItem = 0;
				}
				builder.append(configItem.title).append(":");
				builder.append(configItem.sect_desc.get(posItem));
			}
				break;
			default:
				break;
		}
		return builder.toString();
	}
	/**
	 * @param localItem 本地规则配置
	 * @return
	 */
	public static String parseSetValueMean(LnkgCustomRuleDeviceItemExport localItem)
	{
		String setValue = "";
		if (localItem == null || localItem.configs == null || localItem.configs.size() == 0)
		{
			return setValue;
		}
		LnkgCustomRuleConfigItemExport[] localConfigValueList = localItem.configs.toArray(new LnkgCustomRuleConfigItemExport[localItem.configs.size()]);
		LnkgCustomRuleConfigItemExport configValue = null;
		int checkedNum = 0;
		for (LnkgCustomRuleConfigItemExport clcie : localConfigValueList) 
		{
			if (clcie != null && clcie.checked && clcie.config_name.mutex_state == 0) 
			{
				configValue = (configValue == null) ? clcie : configValue;
				checkedNum++;
			}
		}
		if (configValue == null) 
		{
			return setValue;
		}
		
		// 取第一个选中的配置项解析显示, 多于一个时追加"..."
		setValue = parseConfigItemMean(localItem, configValue.config_name, configValue.getConfigValue());
		if (checkedNum > 1 && !TextUtils.isEmpty(setValue)) {
			setValue += "...";
		}
		
		return setValue;
	}
	
	/**
	 * 获得全局配置项的显示值
	 */
	public static String parseSetValueMean(LnkgCustomGlobalRuleConfigItemExport configItem) {
		String setValue = "";
		if (configItem != null && configItem.config_name != null) {
			if (isEmpty(configItem.set_value)) {
				// 取默认设置值, 通过set_value的类型来判断取什么数据类型
				Object defSetValue = null;
				if (configItem.config_name.set_value instanceof Integer) {
					defSetValue = configItem.config_name.getDefIntSetValue();
				}else if (configItem.config_name.set_value instanceof ArrayList) {
					defSetValue = configItem.config_name.getDefArraySetValue();
				}
				setValue = parseConfigItemMean(null, configItem.config_name, defSetValue);
			}else {
				// 取set_value的第0项
				LnkgCustomMutexItem mutexCopy = new LnkgCustomMutexItem(configItem.set_value.get(0));
				mutexCopy.convertLocalToUtc(configItem.config_name.ui_type);
				setValue = parseConfigItemMean(null, configItem.config_name, mutexCopy.getSet_value());
			}
		}
		return setValue;
	}
	
	/**
	 * 将 LnkgCustomGlobalRuleConfigItemExport
	 * 的 set_value 抽取出来组装成 List<LnkgCustomEnablePeriodExport> 的特殊版本
	 * @param config		触发条件的全局配置设置, null 表示不支持
	 * @return
	 * 返回空表示全天 
	 */
	public static List<LnkgCustomEnablePeriodExport> transferEnablePeriod(LnkgCustomGlobalRuleConfigItemExport config) {
		// Returns null for a missing config, a config that is not enable_period, or an empty
		// set_value. Otherwise each mutex item becomes one period with week 127, wrapping a new
		// LnkgCustomMutexItem built from that item.
		if (config == null || config.config_name == null || 
				!("enable_period".equals(config.config_name.config_name))
				|| isEmpty(config.set_value)) {
			// 非 enable_period 配置或者空配置
			return null;
		}
		List<LnkgCustomEnablePeriodExport> periodList = new ArrayList<LnkgCustomEnablePeriodExport>(config.set_value.size());
		for (LnkgCustomMutexItem item : config.set_value) {
			LnkgCustomEnablePeriodExport period = new LnkgCustomEnablePeriodExport();
			// week取全周
			period.week = 127;
			period.period = new LnkgCustomMutexItem(item);
			periodList.add(period);
		}
		return periodList;
	}
	
	/**
	 * Any relation other than "or", including null, gives the "and" text.
	 */
	public static String parseDevRelationMean(Context context, String relation)
	{
		String result = context.getString(R.string.cuslink_edit_if_dev_and);
		if ("or".equals(relation)) {
			result = context.getString(R.string.cuslink_edit_if_dev_or);
		}else if ("and".equals(relation)) {
			result = context.getString(R.string.cuslink_edit_if_dev_and);
		}

		return result;
	}
	
	/**
	 * Same rule as parseDevRelationMean, using the condition-level strings: anything other than
	 * "or" gives "and".
	 */
	public static String parseRelationMean(Context context, String relation)
	{
		String result = context.getString(R.string.cuslink_edit_if_and);
		if ("or".equals(relation)) {
			result = context.getString(R.string.cuslink_edit_if_or);
		}else if ("and".equals(relation)) {
			result = context.getString(R.string.cuslink_edit_if_and);
		}

		return result;
	}
	
	/**
	 * A null or empty list shows "all day". Otherwise only the first period is formatted, with
	 * "..." added when more follow.
	 */
	public static String parseEnablePeriodV2Time(Context context,ArrayList<LnkgCustomEnablePeriodExport> value)
	{
		String result = context.getString(R.string.all_day);
		if (value!= null&&!isEmpty(value)) 
		{
			StringBuilder builder = new StringBuilder();
			builder.append(parsePeriodItem(context, (value.get(0))));
			if (value.size() >1) {
				builder.append("...");
			}
			result = builder.toString();
		}
		return result;
	}
	
	/**
	 * Reads only the first period's week and has no guard, so the caller must pass a non-empty
	 * list.
	 */
	public static String parseEnablePeriodV2Week(Context context,ArrayList<LnkgCustomEnablePeriodExport> value)
	{
		String result = "";
		result += TimeUtils.getWeekShort(value.get(0).week,context);
		
		return result;
	}
	/**
	 * Shows the week of the first period on one line and its time range on the next, with "..."
	 * added when more periods follow.
	 */
	public static String parseEnablePeriodV2(Context context,ArrayList<LnkgCustomEnablePeriodExport> value)
	{
		String result = context.getString(R.string.all_day);
		if (value!= null&&!isEmpty(value)) 
		{
			StringBuilder builder = new StringBuilder();
			builder.append(TimeUtils.getWeekShort(value.get(0).week,context));
			builder.append("\n").append(parsePeriodItem(context, (value.get(0))));
			if (value.size() >1) {
				builder.append("...");
			}
			result = builder.toString();
		}
		return result;
	}
	public static String parsePeriodItem(Context context, LnkgCustomEnablePeriodExport periodItem)
	{
		StringBuilder builder = new StringBuilder();
		if (periodItem == null || periodItem.period == null)
		{
			return builder.toString();
		}
		
		int first = periodItem.period.getFirstValue();
		int second = periodItem.period.getSecondValue();
		
		// A range whose end is one minute before its start, or one that runs from 0 to 1439, is a
		// whole day. Example: 480 to 479 shows "all day".
		if (first == (second + 1) 
				|| (first == 0 && second == (24 * 60 - 1)))
		{
			builder.append(context.getString(R.string.all_day));
			return builder.toString();
		}
		
		// week: 127为全周, 0为无
		if (periodItem.nextDay && periodItem.week != 127 && periodItem.week != 0) {
			builder.append(context.getString(R.string.intell_temp_nextday));
		}
		builder.append(TimeUtils.formatTime(first)).append("-");
		if ((periodItem.nextDay && periodItem.week != 127 && periodItem.week != 0)
				|| first > second){
			builder.append(context.getString(R.string.intell_temp_nextday));
		}
		builder.append(TimeUtils.formatTime(second));
		
		return builder.toString();
	}
	
	/**
	 * No null check: localItem must not be null, and the two values are shown as a plain start-end
	 * range with no next-day or all-day handling.
	 */
	public static String parsemutexItem(Context context, LnkgCustomMutexItem localItem)
	{
		StringBuilder builder = new StringBuilder();
		
		int first = localItem.getFirstValue();
		int second = localItem.getSecondValue();
		
		builder.append(TimeUtils.formatTime(first));
		
		builder.append("-").append(TimeUtils.formatTime(second));
		
		return builder.toString();
	}
	/**
	 * Built at class load with an empty pattern and the default locale; in this class only
	 * calculateMinuteFromZero sets its pattern and uses it.
	 */
	private static final SimpleDateFormat sFormate = new SimpleDateFormat("", Locale.getDefault());

	/**
	 * True when either the plain rule list or the custom rule list has at least one entry.
	 */
	public static boolean hasExistRules()
	{
		boolean hasExistRules = false;
		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		if (!isEmpty(rules)) {
			// 不为空视为存在
			hasExistRules = true;
		}
		ArrayList<LnkgCustomRuleExport> customRules = LinkageManager.getInstance().getCustomRules();
		if (!isEmpty(customRules)) {
			hasExistRules = true;
		}
		return hasExistRules;
	}
	
	/**
	 * Never returns null: a null or empty input gives a zero-length array.
	 */
	public static Integer[] transferIntToInteger(int[] mIntArray)
	{
		Integer[] mIntegerArray;
		if(mIntArray!=null&&mIntArray.length>0)
		{
			mIntegerArray = new Integer[mIntArray.length];
			for(int i=0;i<mIntArray.length;i++)
			{
				mIntegerArray[i] = new Integer(mIntArray[i]);
			}
		}else{
			mIntegerArray = new Integer[0];
		}
		
		return mIntegerArray;
	}

	public static String getSwitchDesc(Context context, boolean isOpen)
	{
		String stateDesc = isOpen ? context.getString(R.string.state_on) : context.getString(R.string.state_off);
		
		return stateDesc;
	}

	/**
	 * Bit 16 clear means the lamp is controlled, and bit 0 gives on or off. The wind part is
	 * skipped only when bits 17, 18 and 19 are all set. Bit 1 is checked first, then bits 2 and 3,
	 * so with bits 1 and 3 both set the low speed wins. Example: 0b0101 gives lamp on, the
	 * divider, then medium. The divider is added only after non-empty lamp text.
	 */
	public  static String getFanLampDesc(Context context, int stateValue, String divider) {
		StringBuilder builder = new StringBuilder();
        // lamp: 0x10000为不控制标志, bit0为开关
        if ((stateValue & 0x10000) == 0) {
        	if (1 == (stateValue & 1)) {
        		builder.append(context.getString(R.string.ysfl_lamp_on));
            } else {
            	builder.append(context.getString(R.string.ysfl_lamp_off));
            }
        }
        // wind: 0x20000/0x40000/0x80000为不控制标志, bit1~bit3为低/中/高档
        boolean notWindAction = (stateValue & 0x20000) == 0
        		|| (stateValue & 0x40000) == 0
        		|| (stateValue & 0x80000) == 0;
        if (notWindAction) {
        	if (!TextUtils.isEmpty(builder.toString())) {
        		builder.append(divider);
        	}
        	if (1 == (stateValue >> 1 & 1)) {
        		builder.append(context.getString(R.string.ysfl_wind_low));
            } else if (1 == (stateValue >> 2 & 1)) {
            	builder.append(context.getString(R.string.ysfl_wind_mid));
            } else if (1 == (stateValue >> 3 & 1)) {
            	builder.append(context.getString(R.string.ysfl_wind_high));
            } else {
            	builder.append(context.getString(R.string.ysfl_wind_off));
            }

        }
        return builder.toString();
	}
}
