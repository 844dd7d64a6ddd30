/*
 * Holds one cell of a device's mutex matrix, whose set_value is either a single Integer or a list
 * of Integers such as a start/end pair. The device parser stores the 1/0 matrix flags as the
 * MUTEX_ENABLE/MUTEX_DISABLE markers. fastjson binds object entries through setSet_value, and the
 * non-serialized getters read the value with 0 or null defaults. Other methods copy, replace,
 * time-shift and test the value for overlap.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;

public class LnkgCustomMutexItem implements ILnkgCustomSerializable {
	public static final int MUTEX_ENABLE = Integer.MAX_VALUE;
	public static final int MUTEX_DISABLE = Integer.MIN_VALUE;
	public static final int MATRX_METEX_ENABLE = 1;
	public static final int MATRX_METEX_DISABLE = 0;
	protected Object set_value; // ArrayList<Integer> | Integer
	
	public LnkgCustomMutexItem() {
		
	}
	
	/**
	 * One value is stored as an Integer and two or more as a new list; passing no values leaves
	 * set_value null.
	 */
	public LnkgCustomMutexItem(Integer ...vals){
		if(vals != null && vals.length > 0){
			if(vals.length == 1)
				this.set_value = new Integer(vals[0]);
			else{
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.addAll(Arrays.asList(vals));
				this.set_value = list;
			}
		}
	}
	
	/**
	 * A list value is copied into a new list, so the two items can change independently; any other
	 * value type leaves set_value null.
	 */
	public LnkgCustomMutexItem(LnkgCustomMutexItem item) {
		if(item.set_value instanceof Integer){
			this.set_value = new Integer((Integer)item.set_value);		
		}
		else if(item.set_value instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> source = (ArrayList<Integer>) item.set_value;
			ArrayList<Integer> result = new ArrayList<Integer>(); 
			result.addAll(source);
			this.set_value = result;
		}
	}
	
	public Object getSet_value() {
		return set_value;
	}
	
	/**
	 * Used when fastjson binds JSON. An Integer is kept and a JSONArray becomes an ArrayList of
	 * Integers; null or any other type keeps the previous value.
	 */
	public void setSet_value(Object set_value) {
		if(set_value != null){
			if(set_value instanceof Integer)
				this.set_value = ((Integer)set_value).intValue();
			else if(set_value instanceof JSONArray){
				JSONArray jsonArr = (JSONArray)set_value;
				ArrayList<Integer> list = new ArrayList<Integer>(jsonArr.size());
				for(int i=0;i<jsonArr.size();i++)
					list.add(jsonArr.getInteger(i));
				this.set_value = list;
			}
		}
	}

	/**
	 * 修改新的互斥项参数,注意,只能修改同类型的互斥值
	 * @param newItem 新的互斥条目
	 * @return true,修改成功; false,修改失败
	 */
	public boolean modifyNewMutexItem(LnkgCustomMutexItem newItem) {
		// Replaces only a value of the same kind. A list is refilled in place, so anyone holding
		// that list sees the new contents; mixed kinds return false and change nothing.
		if(this.set_value instanceof Integer && newItem.set_value instanceof Integer){
			this.set_value = newItem.set_value;
			return true;
		}
		if(this.set_value instanceof ArrayList<?> && newItem.set_value instanceof ArrayList<?>){
			@SuppressWarnings("unchecked")
			ArrayList<Integer> source = (ArrayList<Integer>)newItem.set_value;
			@SuppressWarnings("unchecked")
			ArrayList<Integer> dest = (ArrayList<Integer>)this.set_value;
			dest.clear();
			dest.addAll(source);
			return true;
		}
		
		return false;
	}
	
	@JSONField(serialize = false)
	public Integer getIntSetValue() {
		// A list value reads as 0 here.
		if (this.set_value instanceof Integer)
			return (Integer) this.set_value;
		else
			return 0;
	}
	
	@JSONField(serialize = false)
	public ArrayList<Integer> getArraySetValue() {
		if (this.set_value instanceof ArrayList<?>)
			return (ArrayList<Integer>) this.set_value;
		else
			return null;
	}
	
	@JSONField(serialize = false)
	public Integer getFirstValue() {
		// A list gives its first element; a missing value or an empty list gives 0.
		if (this.set_value instanceof Integer)
			return (Integer) this.set_value;
		else if (this.set_value instanceof ArrayList<?>) {
			ArrayList<Integer> list = (ArrayList<Integer>) this.set_value;
			if (!list.isEmpty()) {
				return list.get(0);
			}
		}
		return 0;
	}
	
	@JSONField(serialize = false)
	public Integer getSecondValue() {
		if (this.set_value instanceof ArrayList<?>) {
			ArrayList<Integer> list = (ArrayList<Integer>) this.set_value;
			if (list.size() >= 2) {
				return list.get(1);
			}
		}
		return 0;
	}
	
	
	/**
	 * 转换成utc时间
	 * @param local_offset_sec 时区偏移
	 */
	public void convertLocalToUtc(int local_offset_sec){
		// Only list values are converted, in place through LnkgCustomUtils; a single Integer is
		// left unchanged.
		if(set_value instanceof ArrayList){
			@SuppressWarnings("unchecked")
			ArrayList<Integer> list = (ArrayList<Integer>)set_value;
			LnkgCustomUtils.convertLocalToUtc(local_offset_sec, list);
		}
	}
	
	/**
	 * 转换成当地时间
	 * @param local_offset_sec 时区偏移
	 */
	public void convertUtcToLocal(int local_offset_sec){
		if(set_value instanceof ArrayList){
			@SuppressWarnings("unchecked")
			ArrayList<Integer> list = (ArrayList<Integer>)set_value;
			LnkgCustomUtils.convertUtcToLocal(local_offset_sec, list);
		}
	}

	@Override
	public int hashCode() {
		// Equality and hash rest only on set_value, so an Integer 5 and a list [5] differ.
		return set_value != null ? set_value.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		LnkgCustomMutexItem that = (LnkgCustomMutexItem) o;
		return set_value != null ? set_value.equals(that.set_value) : that.set_value == null;
	}

	@Override
	public String toString() {
		return "LnkgCustomMutexItem{" +
				"set_value=" + set_value +
				'}';
	}

	/**
	 * 检查两个双值互斥项的区间是否有交集
	 */
	public boolean checkRepeatAcross(LnkgCustomMutexItem oth){
		// Applies only when both values are two-element lists, read as start and end. If the
		// second starts earlier, they overlap when its end passes the first start; otherwise they
		// overlap when it starts before the first end. E.g. [10,20] against [5,12] or [15,25] is
		// true, and against [5,10] or [20,30] is false.
		ArrayList<Integer> list1,list2;
		list1 = this.getArraySetValue();
		list2 = oth.getArraySetValue();
		if(list1 != null && list1.size() == 2 && list2 != null && list2.size() == 2){
			int start1,start2,end1;
			start1 = list1.get(0);
			end1 = list1.get(1);
			start2 = list2.get(0);
			if(start2 < start1){
				/** 第二项中包含有一部分在第一项之前 */
				if(list2.get(1) > start1)
					return true;
			}else if(start2 < end1)
				return true;
		}
		return false;
	}
}
