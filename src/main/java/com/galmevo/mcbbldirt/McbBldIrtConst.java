package com.galmevo.mcbbldirt;

public class McbBldIrtConst {
	/** 建筑迷你红外模块 */
	public static final int CATEGORY_ID_TV = 2; // 电视：0x02
	public static final int CATEGORY_ID_STB = 3; // 机顶盒：0x03
	public static final int CATEGORY_ID_BOX = 4; // 网络盒子：0x04
	public static final int CATEGORY_ID_IPTV= 5; // IPTV:0x05
	public static final int CATEGORY_ID_CUSTOM = 255; // 自定义：255

	//TV按键
	public enum TvKey{
		IV_KEY_POWER,   /* 开关机 */
		IV_KEY_MUTE,    /* 静音 */
	
		IV_KEY_UP,      /* 上移 */
		IV_KEY_DOWN,    /* 下移 */
		IV_KEY_LEFT,    /* 左移 */
		IV_KEY_RIGHT,   /* 右移 */
		IV_KEY_OK,      /* 确认 */
	
		IV_KEY_VOL_UP,  /* 音量+ */
		IV_KEY_VOL_DOWN,/* 音量- */
		IV_KEY_BACK,    /* 返回 */
		IV_KEY_INPUT,   /* 信号源 */
		
		IV_KEY_MENU,	/* 映射功能菜单 */
		IV_KEY_HOME,	/* 映射主页 */
		IV_KEY_SET, 	/* 设置 */
	
		IV_KEY_NUM_0,   /* 数字0 */
		IV_KEY_NUM_1,   /* 数字1 */
		IV_KEY_NUM_2,   /* 数字2 */
		IV_KEY_NUM_3,   /* 数字3 */
		IV_KEY_NUM_4,   /* 数字4 */
		IV_KEY_NUM_5,   /* 数字5 */
		IV_KEY_NUM_6,   /* 数字6 */
		IV_KEY_NUM_7,   /* 数字7 */
		IV_KEY_NUM_8,   /* 数字8 */
		IV_KEY_NUM_9,   /* 数字9 */
	}
	
	//网络电视机顶盒按键
	public enum StbKey{
		STB_KEY_POWER,   	/* 开关机 */
		STB_KEY_MUTE,    	/* 静音 */
	
		STB_KEY_UP,      	/* 上移 */
		STB_KEY_DOWN,    	/* 下移 */
		STB_KEY_LEFT,    	/* 左移 */
		STB_KEY_RIGHT,   	/* 右移 */
		STB_KEY_OK,      	/* 确认 */
	
		STB_KEY_VOL_UP,  	/* 音量+ */
		STB_KEY_VOL_DOWN,	/* 音量- */
		STB_KEY_BACK,    	/* 返回 */
		STB_KEY_INPUT,   	/* 信号源 */
		
		STB_KEY_MENU,	 	/* 映射功能菜单 */
		STB_KEY_UP_PAGE, 	/* 上下页 */
		STB_KEY_DOWN_PAGE, 	/* 下下页 */
	
		STB_KEY_NUM_0,   	/* 数字0 */
		STB_KEY_NUM_1,   	/* 数字1 */
		STB_KEY_NUM_2,   	/* 数字2 */
		STB_KEY_NUM_3,   	/* 数字3 */
		STB_KEY_NUM_4,   	/* 数字4 */
		STB_KEY_NUM_5,   	/* 数字5 */
		STB_KEY_NUM_6,   	/* 数字6 */
		STB_KEY_NUM_7,   	/* 数字7 */
		STB_KEY_NUM_8,   	/* 数字8 */
		STB_KEY_NUM_9,   	/* 数字9 */
	}
			
	//IPTV机顶盒按键
	public enum IptvKey{
		IPTV_KEY_POWER,   /* 开关机 */
		IPTV_KEY_MUTE,    /* 静音 */
	
		IPTV_KEY_UP,      /* 上移 */
		IPTV_KEY_DOWN,    /* 下移 */
		IPTV_KEY_LEFT,    /* 左移 */
		IPTV_KEY_RIGHT,   /* 右移 */
		IPTV_KEY_OK,      /* 确认 */
	
		IPTV_KEY_VOL_UP,  /* 音量+ */
		IPTV_KEY_VOL_DOWN,/* 音量- */
		IPTV_KEY_BACK,    /* 返回 */
		IPTV_KEY_INPUT,   /* 信号源 */
		
		IPTV_KEY_MENU,	  /* 映射功能菜单 */
		IPTV_KEY_UP_PAGE, /* 上下页 */
		IPTV_KEY_DOWN_PAGE,/* 下下页 */
		
		IPTV_KEY_NUM_0,	/* 数字0 */
		IPTV_KEY_NUM_1,	/* 数字1 */
		IPTV_KEY_NUM_2,	/* 数字2 */
		IPTV_KEY_NUM_3,	/* 数字3 */
		IPTV_KEY_NUM_4,	/* 数字4 */
		IPTV_KEY_NUM_5,	/* 数字5 */
		IPTV_KEY_NUM_6,	/* 数字6 */
		IPTV_KEY_NUM_7,	/* 数字7 */
		IPTV_KEY_NUM_8,	/* 数字8 */
		IPTV_KEY_NUM_9,	/* 数字9 */
	}
	
	//网络盒子按键
	public enum BoxKey {
		BOX_KEY_POWER,   /* 开关机 */
	
		BOX_KEY_UP,      /* 上移 */
		BOX_KEY_DOWN,    /* 下移 */
		BOX_KEY_LEFT,    /* 左移 */
		BOX_KEY_RIGHT,   /* 右移 */
		BOX_KEY_OK,      /* 确认 */
	
		BOX_KEY_VOL_UP,  /* 音量+ */
		BOX_KEY_VOL_DOWN,/* 音量- */
		BOX_KEY_BACK,    /* 返回 */
		BOX_KEY_MENU,	 /* 映射功能菜单 */
		BOX_KEY_HOME,	/* 映射主页 */
			
		BOX_KEY_NUM_0,   /* 数字0 */
		BOX_KEY_NUM_1,   /* 数字1 */
		BOX_KEY_NUM_2,   /* 数字2 */
		BOX_KEY_NUM_3,   /* 数字3 */
		BOX_KEY_NUM_4,   /* 数字4 */
		BOX_KEY_NUM_5,   /* 数字5 */
		BOX_KEY_NUM_6,   /* 数字6 */
		BOX_KEY_NUM_7,   /* 数字7 */
		BOX_KEY_NUM_8,   /* 数字8 */
		BOX_KEY_NUM_9,   /* 数字9 */
	}
}
