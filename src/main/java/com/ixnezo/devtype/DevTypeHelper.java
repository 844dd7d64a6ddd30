/*
 * Keeps an ordered list of WuDev device-type handlers and answers per-type questions by scanning
 * that list and using the first handler whose isMyDev accepts the given sub type, ext type and
 * username or serial. The list builders clear every handler's devices and give each user to the
 * first handler that claims it. For WukongDev and RFGWDev handlers they also add virtual users,
 * then read the grouped users or device infos back from the handlers. Handler order therefore
 * decides which one wins. The flattened subTypes and extTypes lists are built once, on first
 * request.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DevTypeHelper {
	
	/**
	 * Every lookup below stops at the first match, so a handler placed earlier shadows any later
	 * one that accepts the same types.
	 */
	protected ArrayList<WuDev> wuDevs = new ArrayList<>();
	
	/**
	 * Filled in step with extTypes by initSupportDevtype: extTypes at index i holds the ext types
	 * allowed for subTypes at index i.
	 */
	protected ArrayList<Integer> subTypes = new ArrayList<>();

	protected ArrayList<ArrayList<Integer>> extTypes = new ArrayList<ArrayList<Integer>>();

	/**
	 * Read and set only inside the synchronized getters, so the flattened lists are built once
	 * even when both getters are called.
	 */
	private boolean initSupportType = false;

	//本地注册设备类型支持配置表
	protected static boolean[] S_DT_SUPPORT_ARR = new boolean[78];

	public abstract void initSupportDtype();
	
	public static boolean supportDtType(int dt_type) {
		// An out-of-range type is logged and treated as supported, so dt 78 returns true rather
		// than throwing.
		if (null == S_DT_SUPPORT_ARR || S_DT_SUPPORT_ARR.length <= dt_type) {
			com.ixnezo.utils.Log.Comm.e("error dt support arr len, dt="+dt_type);
			return true;
		}
		return S_DT_SUPPORT_ARR[dt_type];
	}

	/**
	 * Same user-to-handler assignment as AddLocalDev, without building list sections;
	 * getAllDevInfoHaveRF uses it to fill the handlers before reading their device infos.
	 */
	private void refreshAllWudevs(List<UserInfo> uiList){
    	// Clearing first keeps repeated refreshes from piling the same users into a handler twice.
    	for (WuDev wuDev : wuDevs) {
    		wuDev.clearDev();
		}
		for (UserInfo userInfo : uiList) {
			DevInfo devinfo = userInfo.getMasterDeviceInfo();
			if(devinfo != null){
				// A type is copied into the user's local fields only when the device reports a
				// known value, so an unknown report keeps the previously stored type.
				if(devinfo.sub_type != Slave.IJ_SUBTYPE_UNKOWN){
					userInfo.local_devtype = devinfo.sub_type;
				}
				if(devinfo.ext_type != Slave.IJ_EXTTYPE_UNKOWN){
					userInfo.local_devExtType = devinfo.ext_type;
				}
				Log.d("WujiaListActivity", "refresh list dev_sn=+"+devinfo.sn+",subtype="+devinfo.sub_type+",exttype="+devinfo.ext_type+",local_type="+userInfo.local_devtype+",local_exttype="+userInfo.local_devExtType);
			}
			
			for (WuDev wuDev : wuDevs) {

				// The first handler that claims the user takes it, and the break below stops the
				// scan of the other handlers.
				if(wuDev.isMyDev(userInfo.local_devtype, userInfo.local_devExtType, userInfo.username)){
					wuDev.addDev(userInfo);
					// A WukongDev handler also gets a virtual user built from the real one, placed
					// right after it, when one can be built.
					if(wuDev instanceof WukongDev){
						UserInfo airplugui = DevInfo.buildAirPlugRcVirtualUserInfo(userInfo);
						if(airplugui != null){
							wuDev.addDev(airplugui);
						}
					}
					// Virtual remote-control and RF slave users are added to this gateway handler
					// itself, once for each handler in the list that claims them; if no handler
					// claims one, it is dropped.
					if(wuDev instanceof RFGWDev){
						if(devinfo != null){
							List<UserInfo> rmts = RFDevGwInfo.buildRmtCtrlUserInfo(devinfo);
							if(rmts != null && rmts.size() > 0){
								for(UserInfo rmtui : rmts){
									//遍历所有设备 添加遥控器依赖的虚拟设备
									for (WuDev remoteDev : wuDevs) {
										if(remoteDev.isMyDev(rmtui.local_devtype, rmtui.local_devExtType, rmtui.username)){
											wuDev.addDev(rmtui);
										}
									}
								}
							}
						}
						// Runs even when the master device info is null, because it is built from
						// the user rather than from devinfo.
						UserInfo[] rfsi = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
						if(rfsi != null){
							for (UserInfo sui: rfsi) {
								//遍历所有设备 添加网关依赖的虚拟设备
								for (WuDev remoteDev : wuDevs) {
									if(remoteDev.isMyDev(sui.local_devtype, sui.local_devExtType, sui.username)){
										wuDev.addDev(sui);
									}
								}
					    	}
						}
					}
					break;
				}
			}
    	}
    }
	
	
	/**
	 * 增加本地生成设备
	 * @param uiList
	 * @param listTitle
	 * @param listViewAdapterList
	 */
	public void AddLocalDev(Context ctx, ArrayList<UserInfo> uiList, List<String> listTitle, List<List<UserInfo>> listViewAdapterList){
    	// Handlers are cleared and filled exactly as in refreshAllWudevs; the code after the loop
    	// then turns their users into list sections.
    	for (WuDev wuDev : wuDevs) {
    		wuDev.clearDev();
		}
		for (UserInfo userInfo : uiList) {

			DevInfo devinfo = userInfo.getMasterDeviceInfo();
			if(devinfo != null){
				if(devinfo.sub_type != Slave.IJ_SUBTYPE_UNKOWN){
					userInfo.local_devtype = devinfo.sub_type;
				}
				if(devinfo.ext_type != Slave.IJ_EXTTYPE_UNKOWN){
					userInfo.local_devExtType = devinfo.ext_type;
				}
			}

			for (WuDev wuDev: wuDevs) {

				if(wuDev.isMyDev(userInfo.local_devtype, userInfo.local_devExtType, userInfo.username)){
					wuDev.addDev(userInfo);
					if(wuDev instanceof WukongDev){
						UserInfo airplugui = DevInfo.buildAirPlugRcVirtualUserInfo(userInfo);
						if(airplugui != null){
							wuDev.addDev(airplugui);
						}
					}
					if(wuDev instanceof RFGWDev){
						if(devinfo != null){
							List<UserInfo> rmts = RFDevGwInfo.buildRmtCtrlUserInfo(devinfo);
							if(rmts != null && rmts.size() > 0){
								for(UserInfo rmtui : rmts){
									//遍历所有设备 添加遥控器依赖的虚拟设备
									for (WuDev remoteDev : wuDevs) {
										if(remoteDev.isMyDev(rmtui.local_devtype, rmtui.local_devExtType, rmtui.username)){
											wuDev.addDev(rmtui);
										}
									}
								}
							}
						}
						UserInfo[] rfsi = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
						if(rfsi != null){
							for (UserInfo sui: rfsi) {
								//遍历所有设备 添加网关依赖的虚拟设备
								for (WuDev remoteDev : wuDevs) {
									if(remoteDev.isMyDev(sui.local_devtype, sui.local_devExtType, sui.username)){
										wuDev.addDev(sui);
									}
								}
					    	}
						}
					}
					break;
				}
			}
    	}

    	// Category 1 and category 2 handlers are pooled into two untitled sections appended after
    	// the titled ones. For example, handlers A(1), B(0), C(2), D(1) give the titles [B's
    	// title, "", ""] and the lists [B, A+D, C].
    	ArrayList<UserInfo> tmplist0 = new ArrayList<>();
    	ArrayList<UserInfo> tmplist1 = new ArrayList<>();
    	
    	for (WuDev wuDev : wuDevs) {
	    	// A handler whose getLocalUsers is null adds nothing, but a category-0 handler with a
	    	// non-null list still gets a titled section.
	    	if(wuDev.getLocalUsers() != null){
				if(wuDev.getCategory() == 1){
		    		tmplist0.addAll(wuDev.getLocalUsers());
				}
				else if(wuDev.getCategory() == 2){
					tmplist1.addAll(wuDev.getLocalUsers());
				}
				else{
					listTitle.add(ctx.getString(wuDev.getGroupTitleRid()));
					listViewAdapterList.add(wuDev.getLocalUsers());
				}
	    	}
    	}
    	// Empty pools add no section, and each append adds one title and one list, so listTitle
    	// and listViewAdapterList stay the same length.
    	if (tmplist0.size() > 0) {
    		listTitle.add("");
			listViewAdapterList.add(tmplist0);
		}
    	if (tmplist1.size() > 0) {
    		listTitle.add("");
    		listViewAdapterList.add(tmplist1);
		}
    }


	/**
	 * 增加手机上生成的设备
	 * @param uiHandle
	 * @param uiList
	 * @param listTitle
	 * @param listViewAdapterList
	 */
    public void addPhoneDev(Context ctx, int uiHandle,ArrayList<UserInfo> uiList, List<String> listTitle, List<List<UserInfo>> listViewAdapterList){
		// Does nothing when the handle resolves to no user or to a user with no devices.
		UserInfo userInfo = CLib.UserLookup(uiHandle);
		if (userInfo == null || userInfo.dev == null || userInfo.dev.length <= 0) {
			return;
		}
    	for (DevInfo d : userInfo.dev) {

			if (d == null) {
				continue;
			}

			// Each device becomes a standalone UserInfo that carries the device's own handle,
			// login state, types and serial, with the device as its only entry.
			UserInfo wukong =new UserInfo();
			wukong.is_login=d.is_login;
			wukong.UserHandle=d.handle;
			wukong.last_err=d.last_err;
			wukong.local_nickname=d.nickname;
			wukong.local_devtype=d.sub_type;
			wukong.local_devExtType=d.ext_type;
			wukong.local_devsn=d.sn;
			wukong.local_vendorid=d.vendor_id;
			// The username is the serial number as decimal text, which is what isMyDev receives
			// when the user is grouped.
			wukong.username=""+d.sn;
			wukong.password=d.password;
			wukong.dev = new DevInfo[1];
			wukong.dev[0] =d;
			// The wrappers are appended to the caller's list, so entries already in it are grouped
			// again together with them.
			uiList.add(wukong);
		}
		// With an empty list the sections are left as they were.
		if(uiList.size()>0){
			AddLocalDev(ctx, uiList,listTitle,listViewAdapterList);
		}

    	
    }

	/**
	 * A catch-all handler whose only sub type is 255, paired with ext type 255, and whose group
	 * list is empty.
	 */
	protected void addUnkownDev(){
		int[] stArr = {255};
		int[][] etArr= {{255}};
		ArrayList<String> gArr = new ArrayList<String>();
		UnkownDev wuDev = new UnkownDev(stArr, etArr, gArr);
		wuDevs.add(wuDev);
	}
	
	/**
	 * Only the first matching handler's checkData decides the result; a null device or one that no
	 * handler matches gives false.
	 */
	public boolean checkDevData(DevInfo devinfo){
		if (devinfo != null) {
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(devinfo.sub_type, devinfo.ext_type,"")){
					return wuDev.checkData(devinfo);
				}
			}
		}
    	
    	return false;
    }

    /**
	 * 获取所有设备类型
	 */
    public List<WuDev> getAllWuDev(){
	    // Returns the live list rather than a copy, so changes made by callers change every lookup
	    // here.
	    return wuDevs;
    }
    
    /**
     * Distinct main types in first-seen order; comparing the Integer with the int unboxes it, so
     * values are compared rather than references.
     */
    public ArrayList<Integer> getAllMainType() {
    	ArrayList<Integer> arrayList = new ArrayList<>();
    	for (WuDev wuDev : wuDevs) {
    		int mainType = wuDev.getMainType();
    		boolean contains = false;
    		for (Integer integer : arrayList) {
    			if (integer == mainType) {
    				contains = true;
    				break;
				}
			}
    		if (!contains) {
    			arrayList.add(mainType);
			}
		}
    	return arrayList;
	}

	public int getGroupTextRid(int subType, int extType){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getGroupTitleRid();
			}
    	}
		
		// When no handler matches, the scan text is used as the fallback title too.
		return R.string.slave_lan_scan;
	}
	
	public int getScanTextRid(int subType, int extType){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getScanDevDescRid();
			}
    	}
		return R.string.slave_lan_scan;
	}
	
	/**
	 * Synchronized with the flag so that two threads cannot both run the flattening, which appends
	 * and would duplicate entries.
	 */
	public synchronized ArrayList<Integer> getSubTypes() {
		if(!initSupportType){
			initSupportDevtype();
			initSupportType=true;
		}
		return subTypes;
	}

	public synchronized ArrayList<ArrayList<Integer>> getExtTypes() {
		if(!initSupportType){
			initSupportDevtype();
			initSupportType=true;
		}
		return extTypes;
	}

	/**
	 * 0 means no handler matched the types.
	 */
	public int getDevIcon(int subType, int extType) {
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getDevIconRid();
			}
    	}
		return 0;
	}

	public Drawable getDevIcon(Context ctx,int subType, int extType){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				// Throws if the matched handler returns a resource id that does not exist.
				return ctx.getResources().getDrawable(wuDev.getDevIconRid());
			}
    	}
		return null;
	}
		
	/**
	 * The large icon is chosen by the handler from the whole device, not only from its types.
	 */
	public int getDevBigIcon(DevInfo dev){
		if(dev != null){
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(dev.sub_type, dev.ext_type,"")){
					return wuDev.getDevBigIconNewRid(dev);
				}
			}
		}
		return 0;
	}
	
	public int getDevIcon(DevInfo dev){
		if(dev != null){
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(dev.sub_type, dev.ext_type,"")){
					return wuDev.getDevIconRid(dev);
				}
			}
		}
		return 0;
	}
	
	public int getDevIconNewRid(DevInfo dev){
		if(dev != null){
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(dev.sub_type, dev.ext_type,"")){
					return wuDev.getDevIconNewRid(dev);
				}
			}
		}
		return 0;
	}
	
	public int getUpgradeTip(int subType, int extType) {
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getUpgradeTipRid();
			}
    	}
		return 0;
	}
	
	/**
	 * When no handler matches, nothing happens and no page is opened.
	 */
	public void gotoControlPage(int subType, int extType,BaseActivity ctx,Bundle data){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				wuDev.gotoControlPage(ctx, data);
				break;
			}
    	}
	}
	
	public void gotoSmartconfigNextPage(int subType, int extType,BaseActivity ctx,Bundle bundle){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				wuDev.gotoSmartconfigNextPage(ctx, bundle);
				break;
			}
    	}
	}
	
	public boolean isSupportSn(String sn){
		for (WuDev wuDev : wuDevs) {
			// Types 0 and 0 are passed so that only the serial can match, and the catch-all
			// UnkownDev is skipped so it never counts as support.
			if(!(wuDev instanceof UnkownDev) && wuDev.isMyDev(0, 0,sn)){
	    		return true;
			}
    	}
		return false;
	}
	
	public boolean isSupportDev(int subtype, int exttype){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subtype, exttype,"")){
				return true;
			}
    	}
		return false;
	}
	
	/**
	 * Returns false for any device, including null.
	 */
	public boolean isUnkownDev(DevInfo dev){
		return false;
	}
	
	public final Object getSubDevInfo(int dev_handle, boolean isobj){
		// isobj is passed through to MyUtils.getDevByHandle and selects how the handle is
		// resolved.
		DevInfo dev = MyUtils.getDevByHandle(dev_handle, isobj);
		if(dev != null){
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(dev.sub_type, dev.ext_type,"")){
					return wuDev.getSubDevInfo(dev);
				}
			}
		}
		return null;
	}
	
	public boolean isSubDevInfoValid(DevInfo dev) {
		if(dev != null){
			for (WuDev wuDev : wuDevs) {
				if(wuDev.isMyDev(dev.sub_type, dev.ext_type,"")){
					return wuDev.isSubDevInfoValid(dev);
				}
			}
		}
		return false;
	}

	public int getMainType(int subType, int extType){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getMainType();
			}
    	}
		// 0xFFFF is returned when no handler matches the types.
		return 0xFFFF;
	}
	
	public final WuDev getDevTypeClass(DevInfo dev){
		if (dev == null)
			return null;
		return getDevTypeClass(dev.sub_type, dev.ext_type);
	}
	
	public final WuDev getDevTypeClass(Slave dev){
		if (dev == null)
			return null;
		// A Slave supplies its dev_type where the other overloads pass a sub type.
		return getDevTypeClass(dev.dev_type, dev.ext_type);
	}

	public final WuDev getDevTypeClass(Class<?> cls){
		for (WuDev wuDev : wuDevs) {
			// Exact class equality, so a subclass of cls does not match.
			if(wuDev.getClass() == cls){
				return wuDev;
			}
		}
		return null;
	}
	
	public final WuDev getDevTypeClass(int subType, int extType) {
	    for (WuDev wuDev : wuDevs) {
	        if(wuDev.isMyDev(subType, extType,"")){
	            return wuDev;
	        }
	    }
	    return null;
	}

	public final WuDev getDevTypeClass(int handle){
		// An object handle is resolved only when it is a Slave, and any other object gives null;
		// any other handle goes through the DevInfo overload.
		if(MyUtils.isObjHandle(handle)){
			Obj obj = UserManager.getObjByHandle(handle, false);
			if(obj != null && obj instanceof Slave){
				Slave slave = (Slave) obj;
				return getDevTypeClass(slave.dev_type,slave.ext_type);
			}
		}
		else{
			return getDevTypeClass(MyUtils.getDevByHandle(handle, false));
		}
		
		return null;
	}
	
	/**
	 * Lookups go through ShareData.getDevTypeCallback() rather than this instance. HashMap order
	 * is undefined, so when several entries match, which handler is returned is not fixed.
	 */
	public final WuDev getDevTypeClass(HashMap<Integer, ArrayList<Integer>> dt_et){
		WuDev wuDev = null;
		if(dt_et != null && dt_et.size() > 0){
		    for (Map.Entry<Integer, ArrayList<Integer>> entry : dt_et.entrySet()) {
				int dt_type = entry.getKey();
				ArrayList<Integer> eArrayList = entry.getValue();
				if(eArrayList!=null&&eArrayList.size()>0){
					for (int et_type : eArrayList) {
						wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dt_type, et_type);
						if(wuDev!=null){
							return wuDev;
						}
					}
				}else{
					wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dt_type, 0);
					if(wuDev!=null){
						return wuDev;
					}
				}
			}

		}
		return wuDev;
	}

	public abstract void setConfig();

	/**
	 * Appends, so a second call would duplicate everything, which is why callers reach it through
	 * the flag. A handler with sub types {30,31} and ext rows {{1,2}} adds 30 and 31 with [1,2]
	 * and [], and the empty list keeps both lists aligned.
	 */
	protected void initSupportDevtype(){
		for (WuDev wuDev : wuDevs) {
			int[] tmpST = wuDev.subTypes;
			int[][] tmpET = wuDev.extTypes;
			
			for (int j = 0; tmpST != null && j < tmpST.length; j++) {
				subTypes.add(tmpST[j]);
				if(tmpET != null && tmpET.length > j && tmpET[j]!=null){
					ArrayList<Integer> tmp = new ArrayList<>();
					for (int k = 0; k < tmpET[j].length; k++) {
						tmp.add(tmpET[j][k]);
					}
					extTypes.add(tmp);
				}else{
					extTypes.add(new ArrayList<Integer>());
				}
			}
		}
		return;
	}

	public List<WuDev> getWuDevByRealTypeInfo(int realType){
		List<WuDev> list = new ArrayList<>();
		for (WuDev wuDev : wuDevs) {
			if(wuDev.getRealDeviceType() == realType){
				list.add(wuDev);
			}
    	}
		return list;
	}

	/**
	 * The first element is always an empty list. Each handler contributes only its first sub type
	 * 30 row, and an RFLightDev adds that same row twice, so one RFLightDev with ext {5} gives
	 * [[],[5],[5]].
	 */
	public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> list){		
		List<List<Integer>> extTypeIds = new ArrayList<>();
		ArrayList<Integer> standardList = new ArrayList<>();
		extTypeIds.add(standardList);
		for (WuDev wuDev : list) {
			for (int i = 0; i < wuDev.subTypes.length; i++) {
				// 子类型 30 为 RF 从设备
				if(wuDev.subTypes[i] == 30){
					List<Integer> ids = new ArrayList<>();
					for (int j = 0; j < wuDev.extTypes[i].length; j++) {
						ids.add(wuDev.extTypes[i][j]);
					}
					extTypeIds.add(ids);
					if(wuDev instanceof RFLightDev){
						extTypeIds.add(ids);
					}
					break;
				}
			}
		}
		return extTypeIds;
	}
	
	/**
	 * Keeps every handler except RFGWDev ones, in list order.
	 */
	public List<WuDev> getRFDevTypeFromWudevs(){
		List<WuDev> rfDevs = new ArrayList<>();
		for (WuDev wuDev : wuDevs) {
			if(wuDev instanceof RFGWDev){
				continue;
			}
			rfDevs.add(wuDev);
		}
		return rfDevs;
	}
	
	/**
	 * Picks CLib.UserList for local users and the user manager's full list otherwise. Then it
	 * refills every handler, which replaces the users that an earlier AddLocalDev placed in them.
	 */
	public ArrayList<DevInfo> getAllDevInfoHaveRF(boolean isLocal){
		ArrayList<DevInfo> arrayList = new ArrayList<>();
		List<UserInfo> list= null;
		if(isLocal){
			list = CLib.UserList;
		}else{
			list = UserManager.sharedUserManager().getAllUserInfo();
		}

		refreshAllWudevs(list);
		for (WuDev wuDev : wuDevs) {
			if(wuDev.getLocalDevinfo() != null){
				arrayList.addAll(wuDev.getLocalDevinfo());
			}
    	}
		return arrayList;
	}
	
	List<WuDev> getAllSlaveWuDev(){
		// The local list shadows the field, hence this.wuDevs in the loop.
		List<WuDev> wuDevs = new ArrayList<>();
		for (WuDev wuDev : this.wuDevs) {
			if(wuDev instanceof RFSlaveDev){
				wuDevs.add(wuDev);
			}
		}
		return wuDevs;
	}
	
	/**
	 * Description of the device from its type; the unknown-type text when no type matches it.
	 */
	public String getDevDescText(Context ctx, DevInfo dev){
		// A null device finds no handler and gets the unknown-type text.
		WuDev wuDev = getDevTypeClass(dev);
		if (wuDev != null) {
			return wuDev.getDevDescText(ctx, dev);
		}
		return ctx.getString(R.string.unkown_type_state);
	}

	public Class<?> getHistoryActivity(int subType, int extType){
		for (WuDev wuDev : wuDevs) {
			if(wuDev.isMyDev(subType, extType,"")){
				return wuDev.getHistoryActivity();
			}
    	}
		// null means no handler matched the types.
		return null;
	}
	
	
	@Override
	public String toString() {
		// Builds one line per handler, such as
		// "[wudev:X],[devName:Name],[subType:30,extType:[1,2]]", and uses "null" for the name when
		// its resource id is 0.
		List<WuDev> list = getAllWuDev();
		if(list == null || list.isEmpty()){
			return"empty list";
		}
		StringBuffer sb = new StringBuffer();
		for (WuDev wuDev : list) {
			int stringResId = wuDev.getGroupNameRid();
			String clz = wuDev.getClass().getSimpleName();
			String GroupNameRid = stringResId != 0 ? CLibApplication.getAppContext().getString(wuDev.getGroupNameRid()) : "null";
			int[] subTypes = wuDev.subTypes;
			int[][] extTypes = wuDev.extTypes;
			sb.append("[wudev:").append(clz).append("]").append(",[devName:").append(GroupNameRid).append("]");
			for (int i = 0; i < subTypes.length; i++) {
				int subType = subTypes[i];
				sb.append(",[subType:").append(subType);
				// When a handler has no ext rows, each sub type is closed with a single bracket
				// and no extType part.
				if(extTypes != null){
					sb.append(",extType:[");
					int[] extType = extTypes[i];
					if(extType != null){
						for (int j = 0; j < extType.length; j++) {
							sb.append(extType[j]);
							if(j != extType.length - 1){
								sb.append(",");
							}
						}
					}
					sb.append("]]");
				}else{
					sb.append("]");
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
