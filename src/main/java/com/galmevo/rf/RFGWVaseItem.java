/*
 * Holds one row of the vase gateway lists, either a ringtone row or a contact row. Static builders
 * set the type and the flags that decide how RFGWVaseItemAdapter draws the row and which listener
 * argument a click produces. Contact builders also create an HpPhoneUser from the name and phone
 * string.
 */
package com.galmevo.rf;

import com.ixnezo.clib.HpPhoneUser;

import java.io.Serializable;

public final class RFGWVaseItem implements Serializable {

	public static final int TYPE_ITEM_RING = 1 ;
	public static final int TYPE_ITEM_CONTACT = 2 ;

	/**
	 * True for rows shown with a selector; false for contact rows that show a delete button.
	 */
	public boolean selectMode		= false;
	public int type      		= TYPE_ITEM_RING;
    public String content 		= null ;		// 显示的内容
    public String desc    		= null ;		// 显示的描述内容
    public boolean isSelect 	= false ;
    /**
     * In select mode, marks a contact that is already on the gateway, so the adapter shows an
     * "added" label instead of a selector.
     */
    public boolean isAdded		= false ;
    public HpPhoneUser phoneUser = null;

	/**
	 * 创建联系人列表项内容
	 * @param phoneUser 联系人信息
	 */
	public static RFGWVaseItem buildContactListItem(HpPhoneUser phoneUser){
		// The number is turned into a string for desc and for the new HpPhoneUser.
		return buildContactListItem(phoneUser.name, "" + phoneUser.phome_number);
	}

	/**
	 * 创建联系人列表项内容
	 * @param name 		联系人名称
	 * @param phone 	联系人手机号
	 */
	public static RFGWVaseItem buildContactListItem(String name, String phone){
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_CONTACT;
		item.content = name;
		item.desc = phone;
		item.selectMode = false;
		item.isSelect = false;
		item.phoneUser = new HpPhoneUser(name, phone);
		return item;
	}

	/**
	 * 创建联系人列表项内容
	 * @param name 		联系人名称
	 * @param phone 	联系人手机号
	 */
	public static RFGWVaseItem buildContactSelectItem(String name, String phone, boolean select, boolean isAdded){
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_CONTACT;
		item.content = name;
		item.desc = phone;
		item.selectMode = true;
		item.isSelect = select;
		item.isAdded = isAdded;
		item.phoneUser = new HpPhoneUser(name, phone);
		return item;
	}

	/**
	 * 构造来电铃声列表项内容
	 * @param ring			铃声名称
	 * @param leaveTime		描述内容
	 * @param select		是否选中
	 */
	public static RFGWVaseItem buildRingItem(String ring, String leaveTime , boolean select){
		// Ring rows carry no phoneUser, so code that reads phoneUser must check type or null
		// first.
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_RING;
		item.content = ring;
		item.desc = leaveTime;
		item.selectMode = true;
		item.isSelect = select;
		return item;
	}

	@Override
	public String toString() {
		return "RFGWVaseItem{" +
				"selectMode=" + selectMode +
				", type=" + type +
				", content='" + content + '\'' +
				", desc='" + desc + '\'' +
				", isSelect=" + isSelect +
				", isAdded=" + isAdded +
				'}';
	}
}
