/*
 * Builds the exported view of one manifest device from a parsed LnkgCustomManifestDevice and its
 * manifest. It converts raw values: integer is_udp to Boolean, a relative icon to an absolute one,
 * and the category id to a category object. Each config item is wrapped together with its
 * position. Construction throws when the category cannot be found or the mutex matrix does not fit
 * support_config. The query methods then match device and extended types, find a config's
 * position, and decide whether a rule-count check applies or the device is always shown.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;
import java.util.Iterator;

public class LnkgCustomManifestDeviceExport implements ILnkgCustomSerializable {
	/** 设备标志位的不同值 */
	public static final int DEV_FLAG_NONE      = 0x0;
	/**
	 * Flags combine bitwise: TRIGGER is 1 and EXECUTIVE is 2, so ALL is 3.
	 */
	public static final int DEV_FLAG_TRIGGER   = 0x1;					//该设备节点能被选中作为触发
	public static final int DEV_FLAG_EXECUTIVE = 0x1<<1;
	public static final int DEV_FLAG_ALL       = DEV_FLAG_TRIGGER | DEV_FLAG_EXECUTIVE;
	
	/**
	 * 设备唯一标识
	 */
	public String device;
	/**
	 * 分类信息
	 */
	public LnkgCustomCategoryExport category;
	/** 
	 * 图标
	 */
	public String icon;
	/**
	 * 是否是udp设备
	 */
	public Boolean is_udp;
	/**
	 * 规则数量限制
	 */
	public Integer if_limit;
	/**
	 * 子设备类型
	 */
	public ArrayList<Integer> subtype;
	/**
	 * 上面的子设备的扩展类型，和子设备按下标对应
	 */
	public ArrayList<ArrayList<Integer>> exttype;
	/**
	 * 互斥关系配置项
	 */
	private ArrayList<ArrayList<LnkgCustomMutexItem>> mutex;
	/**
	 * 设备节点名称
	 */
	public String show_name;
	/**
	 * 额外支持类型
	 */
	public ArrayList<Integer> extra_type;
	/**
	 * 支持的配置项
	 */
	public ArrayList<LnkgCustomConfigItemExport> support_config;
	public LnkgCustomGroupExport custom_linkage;
	/**
	 * 设备标志, 取值为 DEV_FLAG_* 的组合
	 */
	public int device_flag = 0;
	/**
	 * 是否有真实的设备
	 */
	public boolean existRealDevice = false;
	
	
	/**
	 * A null argument raises LnkgCustomInValidParamException. support_config must be filled before
	 * checkMutexValid compares sizes, and device must be set before the config items and the
	 * custom_linkage export receive it.
	 */
	LnkgCustomManifestDeviceExport(LnkgCustomManifestDevice inner, LnkgCustomManifest manifest) throws LnkgEditException {
		if(inner == null || manifest == null)
			throw new LnkgCustomInValidParamException("create LnkgCustomManifestDeviceExport fail,inner = " + inner + ",manifest = " + manifest);
		
		this.device = inner.device;
		LnkgCustomCategory cat = manifest.findDeviceCategory(inner.category);
		if(cat != null)
			this.category = new LnkgCustomCategoryExport(cat);
		else
			throw new LnkgUpdateExcption("find category in manifest is failed.");
		this.icon = LnkgCustomUtils.getAbsoluteIcon(inner.icon);
		this.show_name = inner.show_name;
		// 0 maps to false, any other value to true, and a missing value stays null.
		this.is_udp = inner.is_udp != null ? !inner.is_udp.equals(0) : null;
		this.if_limit = inner.if_limit != null ? inner.if_limit : null;
		if(!LnkgCustomUtils.isEmpty(inner.subtype)){
			subtype = new ArrayList<Integer>(inner.subtype.size());
			subtype.addAll(inner.subtype);
		}
		if(!LnkgCustomUtils.isEmpty(inner.exttype)){
			exttype = new ArrayList<ArrayList<Integer>>();
			// addAll copies only the outer list, so the inner exttype lists, and below them the
			// mutex rows, are shared with inner.
			exttype.addAll(inner.exttype);
		}
		if(!LnkgCustomUtils.isEmpty(inner.mutex)){
			mutex = new ArrayList<ArrayList<LnkgCustomMutexItem>>();
			mutex.addAll(inner.mutex);
		}
		if (!LnkgCustomUtils.isEmpty(inner.extra_type)) {
			this.extra_type = new ArrayList<Integer>(inner.extra_type.size());
			this.extra_type.addAll(inner.extra_type);
		}
		if(!LnkgCustomUtils.isEmpty(inner.support_config)){
			this.support_config = new ArrayList<LnkgCustomConfigItemExport>(inner.support_config.size());
			int index = 0;
			for(LnkgCustomConfigItem item : inner.support_config){
				// Each item receives its zero-based position in support_config along with the
				// device name.
				this.support_config.add(new LnkgCustomConfigItemExport(item, manifest, index, this.device));
				index++;
			}
		}
		/**
		 * 对互斥规则进行简单校验
		 */
		if(!checkMutexValid())
			throw new LnkgUpdateExcption("the mutex is invalid,try to check manifest file.");
		
		custom_linkage = new LnkgCustomGroupExport(inner.custom_linkage, this.device, manifest);
		this.device_flag = this.custom_linkage.getDeviceFlag();
	}
	
	/**
	 * 对互斥规则进行简单校验
	 * @return true,有效; false,无效
	 */
	private boolean checkMutexValid() {
		// An absent mutex is valid. Otherwise it must be square, with its side equal to the number
		// of config items; e.g. 2 items need 2 rows of 2 entries each, and a null row fails.
		if(this.mutex == null)
			return true;
		int cnt = this.support_config == null ? 0 : this.support_config.size();
		int mutexCnt = this.mutex == null ? 0 : this.mutex.size();
		/** 互斥项个数必须与条件个数相等 */
		if(cnt != mutexCnt)
			return false;
		
		for(ArrayList<LnkgCustomMutexItem> list : this.mutex){
			if(list == null || list.size() != cnt)
				return false;
		}
		
		return true;
	}
	
	/*
	 * 有 parent_cfg_name 时按 parent_cfg_name 查找，否则按 config_name 查找。
	 */
	public int findConfigIndex(LnkgCustomConfigItemExport item) {
		// Matches on parent_cfg_name when that is non-empty, otherwise on config_name, and returns
		// the zero-based position of the first match. E.g. items [a,b,c] and an item whose parent
		// is "c" give 2. A null item, an empty list or no match gives -1.
		int cnt = -1;
		if(!LnkgCustomUtils.isEmpty(this.support_config) && item != null){
			String config_name = item.config_name;
			if(!TextUtils.isEmpty(item.parent_cfg_name))
				config_name = item.parent_cfg_name;
			Iterator<LnkgCustomConfigItemExport> iterator = this.support_config.iterator();
			while(iterator.hasNext()){
				LnkgCustomConfigItemExport exportItem = iterator.next();
				cnt++;
				if(exportItem.config_name.equals(config_name)){
					return cnt;
				}
			}
			return -1;
		}
		return cnt;
	}
	
	public boolean isSameDeviceType(int devtype, int exttype) {
		int index = -1;
		// The lists are parallel: the first position of devtype in subtype selects the exttype
		// list that must contain exttype.
		if(!LnkgCustomUtils.isEmpty(this.subtype)){
			index = this.subtype.indexOf(devtype);
			if(index >= 0 && this.exttype != null && index < this.exttype.size()){
				return this.exttype.get(index).indexOf(exttype) >= 0;
			}
		}
		return false;
	}
	
	/**
	 * 判断次设备是否是额外支持的类型
	 * @param type 设备类型
	 * @return true,是; false,不是
	 */
	public boolean isSameDeviceExtraType(int type){
		// A null or empty extra_type accepts every type; otherwise type must be listed.
		return LnkgCustomUtils.isEmpty(this.extra_type) || this.extra_type.contains(type);
	}
	/**
	 * 设备是否需要检查个数限制
	 * @return true,需要; false,无需
	 */
	public boolean needCheckIfLimit(){
		// A null, zero or negative limit means no check.
		return this.if_limit != null && this.if_limit > 0;
	}
	/**
	 * 是否能一直显示
	 */
	public boolean isAlwayShowDevice(){
		boolean res = false;
		// The "link_server" device never qualifies. For any other device, 0 in subtype or 0 in any
		// exttype list marks it as always shown.
		if(!"link_server".equals(device) && !LnkgCustomUtils.isEmpty(subtype)){
			if(subtype.contains(0)){
				res = true;
			}else if(!LnkgCustomUtils.isEmpty(exttype)){
				for(int i=0;i<exttype.size();i++){
					ArrayList<Integer> list = this.exttype.get(i);
					if(!LnkgCustomUtils.isEmpty(list) && list.contains(0)){
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns the held list itself, so changes made by the caller affect this export.
	 */
	public ArrayList<ArrayList<LnkgCustomMutexItem>> getMutex() {
		return mutex;
	}

	@Override
	public boolean equals(Object o) {
		// Compares device_flag and ten fields but ignores is_udp, if_limit and existRealDevice,
		// the same set hashCode uses.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LnkgCustomManifestDeviceExport that = (LnkgCustomManifestDeviceExport) o;

		if(device_flag != that.device_flag) return false;
		return !(device != null ? !device.equals(that.device) : that.device != null)
				&& !(category != null ? !category.equals(that.category) : that.category != null)
				&& !(icon != null ? !icon.equals(that.icon) : that.icon != null)
				&& !(show_name != null ? !show_name.equals(that.show_name) : that.show_name != null)
				&& !(subtype != null ? !subtype.equals(that.subtype) : that.subtype != null)
				&& !(exttype != null ? !exttype.equals(that.exttype) : that.exttype != null)
				&& !(support_config != null ? !support_config.equals(that.support_config) : that.support_config != null)
				&& !(custom_linkage != null ? !custom_linkage.equals(that.custom_linkage) : that.custom_linkage != null)
				&& !(mutex != null ? !mutex.equals(that.mutex) : that.mutex != null)
				&& !(extra_type != null ? !extra_type.equals(that.extra_type) : that.extra_type != null);
	}

	@Override
	public int hashCode() {
		// Each field's hash is added and the sum multiplied by 31, in the order equals checks
		// them, with device_flag added last.
		int result = device != null ? device.hashCode() * 31 : 0;
		result = (result + (category != null ? category.hashCode() : 0)) * 31;
		result = (result + (icon != null ? icon.hashCode() : 0)) * 31;
		result = (result + (show_name != null ? show_name.hashCode() : 0)) * 31;
		result = (result + (subtype != null ? subtype.hashCode() : 0)) * 31;
		result = (result + (exttype != null ? exttype.hashCode() : 0)) * 31;
		result = (result + (support_config != null ? support_config.hashCode() : 0)) * 31;
		result = (result + (custom_linkage != null ? custom_linkage.hashCode() : 0)) * 31;
		result = (result + (mutex != null ? mutex.hashCode() : 0)) * 31;
		result = result + (extra_type != null ? extra_type.hashCode() : 0);
		result = result * 31 + device_flag;

		return result;
	}
}
