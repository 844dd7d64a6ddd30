/*
 * Shared constants for the custom linkage screens: Bundle keys, request and result codes, byte
 * codes for rule parts and actions, and size limits. It also has isWukongIR, which checks a name
 * against a string array resource.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import android.content.res.Resources;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CommonData {
	
	public static final String KEY_IS_MODULES_PAGE    = "is_click_add";
	
	public static final int REQUEST_CODE = 10001;
	
	/**
	 * RESULT_CODE is what CustomLinkageGridKeyActivity passes to setResult when its OK button is
	 * pressed.
	 */
	public static final int RESULT_CODE = 10002;
	
	public static final String ACTIVITY_TITLE = "title";
	
	/**
	 * KEY_ARRAY and KEY_VALUE are used by the multi-path page: KEY_VALUE holds the path count, and
	 * KEY_ARRAY holds a list whose first element is the path bitmask.
	 */
	public static final String KEY_ARRAY = "key.arr";
	
	public static final String KEY_VALUE = "key.value";
	
	public static final String KEY_STYLE = "key.style";
	
	public static final String CONFIG_LIGHT_FADING = "light_fading";
	
	public static final String CONFIG_LINK_SERVER = "timer";
	
	public static final String DEVICE_LINK_SERVER = "link_server";
	
	public static final String CUSTOM_LINK_CONFIG_FROM_SCENE_EDIT = "config_from_scene_edit";
	
	public static final String CUSTOM_LINK_CONFIG_NAME = "config_name";
	
	public static final String CUSTOM_LINK_CONFIG_TYPE = "config_executor_trigger_type";
	
	public static final String CUSTOM_LINK_CONFIG_WEEK = "config_rule_week";
	
	public static final String CUSTOM_LINK_CONFIG_RULE_ITEM_ID = "config_rule_item_id";
	
	public static final String CUSTOM_LINK_CONFIG_SCENE = "config_rule_scene";
	
	/**
	 * These rule and period ids, together with CUSTOM_PERIOD_IS_ADD, are the extras
	 * gotoPeriodNewPage puts in its Bundle.
	 */
	public static final String CUSTOM_LINK_CONFIG_RULE_ID = "config_rule_id";
	
	public static final String CUSTOM_LINK_CONFIG_RULE_PERIOD_ID = "config_rule_period_item_id";
	
	public static final String CUSTOM_LINK_ADD_TYPE = "type";
	
	public static final String CUSTOM_LINK_ACTION_KEY = "action";
	
	public static final String CUSTOM_LINK_RULE_ID = "rule_id";
	
	public static final String CUSTOM_LINK_SERIALIZABLE_EXPORT = "serializable_export";
	
	public static final String CUSTOM_LINK_SET_VALUE = "set_value";
	
	public static final String CUSTOM_ENABLE_PERIOD = "enable_period";
	
	public static final String CUSTOM_PERIOD_V2 = "period_v2";
	public static final String CUSTOM_PERIOD_V2_METUX = "period_v2_mux";
	public static final String CUSTOM_PERIOD_IS_ADD = "period_v2_is_add";
	
	/**
	 * The IF/THEN, AND/OR and ADD/MOD pairs all reuse the values 1 and 2, so a stored byte only
	 * has meaning against the pair for its own field.
	 */
	public static final byte CUSTOM_LINK_TYPE_IF = 1;
	
	public static final byte CUSTOM_LINK_TYPE_THEN = 2;
	
	public static final byte CUSTOM_LINK_IF_AND = 1;
	
	public static final byte CUSTOM_LINK_IF_OR = 2;
	
	public static final byte CUSTOM_LINK_ACTION_ADD = 1;
	
	public static final byte CUSTOM_LINK_ACTION_MOD = 2;
    //规则条数上限
    public static final int CUSTOM_LINK_RULES_MAX = 128;
    //规则名字长度上限
    public static final int CUSTOM_LINK_LEN_RULENAME_MAX = 128;
    //规则条目名字长度上限
    public static final int CUSTOM_LINK_LEN_RULEITEM_MAX = 128;
    //倒计时倒计时条数上限
    public static final int CUSTOM_LINK_TIMERS_MAX = 20;
    //时间段条数上限
    public static final int CUSTOM_LINK_PERIODS_MAX = 20;
    public static final int CUSTOM_LINK_WUKONG_IR_DELAY_TIME = 2;
    
    public static final String CUSTOM_WUKONG_ENH_CUSTOM_KEY = "custom_key";
    public static final String CUSTOM_WUKONG_ENH_TV = "tv_keys";
    public static final String CUSTOM_WUKONG_ENH_STB = "stb_keys";
    public static final String CUSTOM_WUKONG_ENH_LEARN_IR = "ir_learned_key";
    public static final String CUSTOM_WUKONG_ENH_STB_KEY = "stb_learned_keys";
	public static final String CUSTOM_WC_WIFI_KEY = "wc_l";
	//名称是否属于悟空红外分组
	public static boolean isWukongIR(String stName){
		// The array is read from the application resources on every call and compared with
		// case-sensitive equals. A null name matches nothing, and the loop stops at the first
		// match.
		boolean isContains = false;
		Resources resources = CLibApplication.getAppContext().getResources();
	    String[] m_stModuleSortTypeStrings = resources.getStringArray(R.array.cuslink_group_wukong_ir_name);
	    for(String temp:m_stModuleSortTypeStrings){
	        if(temp.equals(stName)){
	            isContains = true;
	            break;
	        }
	     }
		return isContains;
	}
	

    //自定义规则分类
    public static final int CUSTOM_TYPE_TIMER = 1;
    public static final int CUSTOM_TYPE_OTHER = 2;
}
