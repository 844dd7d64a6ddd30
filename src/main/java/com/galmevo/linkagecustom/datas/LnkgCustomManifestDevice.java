/*
 * Parses and checks one device entry of a linkage manifest. The static checks prune a raw fastjson
 * object before it is bound, and the setters turn loosely typed JSON values into the typed lists
 * each instance keeps. checkJson allows only known top-level keys. It then drops unsupported
 * support_config entries together with the matching row and column of the mutex matrix, and
 * finally requires a valid custom_linkage group. Instances match a subtype/exttype pair against
 * their parallel subtype and exttype lists, look up config items, and turn the mutex matrix back
 * into its 1/0 form.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomManifestDevice {
	/**
	 * Constant order matters because getKeyString indexes jsonkeys by ordinal. Each JSON key is
	 * the constant's name in lower case, e.g. SHOW_NAME becomes "show_name".
	 */
	enum JsonKey {
		DEVICE,
		CATEGORY,
		ICON,
		SHOW_NAME,
		SUBTYPE,
		EXTTYPE,
		IS_UDP,
		IF_LIMIT,
		SUPPORT_CONFIG,
		MUTEX,
		CUSTOM_LINKAGE,
		EXTRA_TYPE				//额外目标设备能识别的类型
	}
	
	/**
	 * Built once at class load, in enum order; Locale.ENGLISH keeps the lower-casing independent
	 * of the device locale.
	 */
	private static ArrayList<String> jsonkeys = initKeys();
	public Integer category;
	public String device;
	public LnkgCustomGroup custom_linkage;
	public Integer is_udp;
	public Integer if_limit;
	public String icon;
	public String show_name;
	public ArrayList<LnkgCustomConfigItem> support_config;
	protected ArrayList<Integer> subtype;
	protected ArrayList<ArrayList<Integer>> exttype;
	public ArrayList<Integer> extra_type;
	protected ArrayList<ArrayList<LnkgCustomMutexItem>> mutex;
	
	
	public static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}
	
	private static ArrayList<String> initKeys() {
		ArrayList<String> list = new ArrayList<String>();
		JsonKey[] keys = JsonKey.values();
		
		for(JsonKey ik:keys) {
			list.add(ik.toString().toLowerCase(Locale.ENGLISH));
		}

		return list;
	}
	
	public static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key) &&
				!LnkgCustomManifest.isCompatibilityKey(key);
	}
	
	/**
	 * Returns false for null input or any unknown top-level key. Otherwise it prunes
	 * support_config in place, so callers see the pruned object afterwards. The result is false
	 * whenever custom_linkage is absent.
	 */
	public static boolean checkJson(JSONObject json) {
		if(null == json) return false;
		if(containUnknownKey(json)) return false;
		discardUnkownMember(json);
		
		JSONObject custom_linkage = json.getJSONObject(getKeyString(JsonKey.CUSTOM_LINKAGE));
		boolean valid = false;
		
		if(null != custom_linkage) {
			valid = LnkgCustomGroup.checkJson(custom_linkage);
		}

		return valid;
	}
	
	public static boolean containUnknownKey(JSONObject json) {
		if(json == null) return false;
		Set<String> keys = json.keySet();
		
		if(null != keys) {
			for(String key:keys) {
				if(isUnknownKey(key)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes position index from the square mutex matrix: first the row, then the same column of
	 * each remaining row, so it stays aligned with support_config; e.g. a 3x3 matrix with index 1
	 * becomes 2x2. A missing mutex or an out-of-range index leaves json unchanged.
	 */
	private static void deleteMutexIndex(JSONObject json, int index) {
		if (json == null) return;
		
		JSONArray mutex = json.getJSONArray(getKeyString(JsonKey.MUTEX));
		if ((mutex == null) || (index < 0) || (index >= mutex.size()))
			return;
		
		mutex.remove(index);
		
		for (int i = 0; i < mutex.size(); i++) {
			JSONArray mutex_line = mutex.getJSONArray(i);
			if ((index < 0) || (index >= mutex_line.size())) continue;
			
			mutex_line.remove(index);
		}
	}
	
	/**
	 * 去掉不支持相关的节点类型的无用节点，避免影响MUTEX字段对于的SUPPORT_CONFIG位置
	 * */
	public static void discardUnkownMember(JSONObject json) {
		if(json == null) return;
		JSONArray support_config = json.getJSONArray(getKeyString(JsonKey.SUPPORT_CONFIG));
		if(null != support_config) {
			// i advances only when an entry is kept, because after a removal the next entry has
			// shifted into position i.
			for(int i =0;i< support_config.size();) {
				JSONObject obj = support_config.getJSONObject(i);
				if (!LnkgCustomConfigItem.containUnknownKey(obj)
						&& LnkgCustomConfigItem.supportUiType(obj)) {
					i++;
				} else { // 当前节点不支持，需要去处，并去掉对应位置的是否能关联的选项
					deleteMutexIndex(json, i);
					support_config.remove(i);
				}
			}
		}
	}

	
	public int getDeviceFlag(){
		return custom_linkage != null ? custom_linkage.getDeviceFlag() : LnkgCustomManifestDeviceExport.DEV_FLAG_NONE;
	}
	// 把互斥项还原成 1/0 或原始互斥条目组成的列表
	public Object getMutex() {
		
		// Each row keeps its length. Items holding the MAX_VALUE marker become 1, the MIN_VALUE
		// marker become 0, and any other item is returned as the item itself, which reverses what
		// setMutex stored.
		ArrayList<ArrayList<Object>> arrayList = new ArrayList<ArrayList<Object>>();

		for (int i = 0; i < mutex.size(); i++) {
			ArrayList<LnkgCustomMutexItem> mutexItems = mutex.get(i);

			ArrayList<Object> itemList = new ArrayList<Object>();
			for (int j = 0; j < mutexItems.size(); j++) {
				LnkgCustomMutexItem item = mutexItems.get(j);
				if (item.getSet_value().equals(Integer.MAX_VALUE)) {
					itemList.add(1);
				} else if (item.getSet_value().equals(Integer.MIN_VALUE)) {
					itemList.add(0);
				} else {
					itemList.add(item);
				}
			}

			arrayList.add(itemList);
		}

		return arrayList;
	}
	
	/**
	 * Returns the first support_config item whose sameConfig accepts config_name, or null when
	 * none matches or the list is absent.
	 */
	protected LnkgCustomConfigItem findConfig(String config_name) {
		if(null != this.support_config) {
			for(LnkgCustomConfigItem item:this.support_config) {
				if(item.sameConfig(config_name)) return item;
			}
		}
		
		return null;
	}
	
	
	/**
	 * 判断子类型和扩展类型是否属于本设备节点
	 * @param s	子类型
	 * @param e 扩展类型
	 */
	public boolean isMyDev(int s, int e) {
		// subtype and exttype are parallel lists. The exttype list at the first position of s must
		// contain e; e.g. with subtype [5,7] and exttype [[1,2],[3]], isMyDev(7,3) is true and
		// isMyDev(7,1) false.
		if(LnkgCustomUtils.isEmpty(subtype)) return false;
		int index = subtype.indexOf(s);
		if(index < 0) return false;
		if(!LnkgCustomUtils.isEmpty(exttype)) {
			if(index < exttype.size()) {
				ArrayList<Integer> list = exttype.get(index);
				return LnkgCustomUtils.isEmpty(list)? false:list.contains(e);
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	protected boolean isRealDevice() {
		// A value of 0 in the first subtype, or as the first value of the first exttype list,
		// makes the device not real, as does a missing value.
		if(subtype==null || subtype.size() == 0 || subtype.get(0) == 0) return false;
		if(exttype==null || exttype.size() == 0 || exttype.get(0)==null || exttype.get(0).size()==0 || exttype.get(0).get(0)==0) return false;
		return true;
	}
	
	protected boolean isCorrespondDeviceConfig(String config_name) {
		return this.primeKey().equals(config_name);
	}
	
	/**
	 * Each string is either one number or an inclusive "start-end" range that is expanded, so
	 * ["2","4-6"] yields [2,4,5,6]. Non-numeric text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	protected ArrayList<Integer> parseExttype(JSONArray jarray_in) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i =0;i<jarray_in.size();i++) {
			String str_type = jarray_in.getString(i);
		    String[] type = str_type.split("-");
		    
		    if (type != null && type.length >= 2) {
		        int type_s = Integer.valueOf(type[0]);
		        int type_e = Integer.valueOf(type[1]);
		        
		        for (int extype_i = type_s; extype_i <= type_e;extype_i++) {
		            list.add(extype_i);
		        }
		    } else {
		        list.add(Integer.valueOf(str_type));
		    }
		}
		
		return list;
	}
	
	String primeKey() {
		return this.device;
	}
	
	
	
	
	/**
	 * Accepts either a list of lists, parsed into one inner list per subtype, or a flat list. On
	 * meeting a non-array element, the whole outer array is parsed as one list and the loop stops.
	 * Input that is not a JSONArray leaves exttype unchanged.
	 */
	public void setExttype(Object obj) {
	    if(obj == null || !(obj instanceof JSONArray)) {
	        Log.CLibService.d("lnkg manifest parse ext return 1");
	        return;
	    }
	    JSONArray jarray = (JSONArray) obj;
		this.exttype = new ArrayList<ArrayList<Integer>>();
		
		for(int i = 0;i<jarray.size();i++) {
			Object o = jarray.get(i);
			ArrayList<Integer> exttypeitem = null;
			if(!(o instanceof JSONArray)) {
				// 为ArrayList类型   <...>
				exttypeitem = parseExttype(jarray);
				this.exttype.add(exttypeitem);
				break;
			}else {
				// 为ArrayList<ArrayList<Integer>>  <[...]>
				JSONArray jarray2 = jarray.getJSONArray(i);
				exttypeitem = parseExttype(jarray2);
				this.exttype.add(exttypeitem);
			}
		}

	}
	
	/**
	 * Integers 1 and 0 are stored as items holding the MAX_VALUE and MIN_VALUE markers, so
	 * getMutex can tell them apart from object entries. Object entries are bound to
	 * LnkgCustomMutexItem by fastjson. Integers other than 0 and 1 add no item.
	 */
	public void setMutex(JSONArray jarray) {
		this.mutex = new ArrayList<ArrayList<LnkgCustomMutexItem>>();
		for(int i=0;i < jarray.size();i++) {
			JSONArray one_group = jarray.getJSONArray(i);
			ArrayList<LnkgCustomMutexItem> one_group_item = new ArrayList<LnkgCustomMutexItem>(one_group.size());
			
			for(int j = 0;j< one_group.size();j++) {
				Object o = one_group.get(j);
				if(o instanceof Integer) {
					Integer mutex_value = (Integer)o;
					if(mutex_value == 1) {
						one_group_item.add(new LnkgCustomMutexItem(Integer.MAX_VALUE));
					}else if(mutex_value == 0) {
						one_group_item.add(new LnkgCustomMutexItem(Integer.MIN_VALUE));
					}
				}else if(o instanceof JSONObject) {
					one_group_item.add(JSON.toJavaObject((JSONObject)o, LnkgCustomMutexItem.class));
				}
			}
			this.mutex.add(one_group_item);
		}
	}
	// application.device.subtype
	public void setSubtype(Object obj) {
		// Null keeps the previous subtype. Otherwise the list is replaced with one value for an
		// Integer, or each entry of a JSONArray, and stays empty for any other type.
		if(obj == null) return;
		this.subtype = new ArrayList<Integer>();
		if(obj instanceof Integer) {
			this.subtype.add((Integer)obj);
		}else if(obj instanceof JSONArray) {
			JSONArray jsonObj = (JSONArray) obj;
			for(int i=0;i<jsonObj.size();i++) {
				this.subtype.add(jsonObj.getInteger(i));
			}
		}
	}
}
