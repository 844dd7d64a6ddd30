package com.galmevo.wukit.event;

import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;

/**
 * Base for turning a raw clib event into a kit event. A mapper acts only on events inside one of
 * its registered ranges, and two mappers are equal when their names match.
 */
public abstract class BaseClibEventMapper {
// 事件

	/** 事件范围 10000~10099 */
	public static final int CUS_BEGIN = 10000;
	/* 预留100个事件 */
	public static final int CUS_END = CUS_BEGIN + 99;

	/** 事件范围 0~99 */
	public static final int UE_BEGIN = 0;
	/** 预留100个事件 */
	public static final int UE_END = UE_BEGIN + 99;
	/** 设备升级事件范围 100~199 */
	public static final int KIT_DEV_UPGRADE_BEGIN = 100;
	/* 预留100个事件 */
	public static final int KIT_DEV_UPGRADE_END = KIT_DEV_UPGRADE_BEGIN + 99;

	/** 事件范围 200~299 */
	public static final int PE_BEGIN = 200;
	/* 预留100个事件 */
	public static final int PE_END = PE_BEGIN + 99;

	/** 事件范围 300~399 */
	public static final int SC_EVENT_BEGIN = 300;
	/* 预留100个事件 */
	public static final int SC_EVENT_END = SC_EVENT_BEGIN + 99;

	/** 事件范围 400~499 */
	public static final int HRE_BEGIN = 400;
	/* 预留100个事件 */
	public static final int HRE_END = HRE_BEGIN + 99;

	/** 事件范围 500~699 */
	public static final int CME_BEGIN = 500;
	/* 预留200个事件 */
	public static final int CME_END = CME_BEGIN + 199;

	/** 事件范围 700~799 */
	public static final int LKE_BEGIN = 700;
	/* 预留100个事件 */
	public static final int LKE_END = LKE_BEGIN + 99;

	/** 码值匹配事件范围 800~899 */
	public static final int WK_CODE_MATCH_BEGIN = 800;
	/* 预留100个事件 */
	public static final int WK_CODE_MATCH_END = WK_CODE_MATCH_BEGIN + 99;

	/** 按键学习事件范围 900~999 */
	public static final int WK_KEY_LEARN_BEGIN = 900;
	/* 预留100个事件 */
	public static final int WK_KEY_LEARN_END = WK_KEY_LEARN_BEGIN + 99;

	/** 报警事件范围 1000~1099*/
	public static final int ALARM_EVENT_BEGIN = 1000;
	/* 预留100个事件 */
	public static final int ALARM_EVENT_END = ALARM_EVENT_BEGIN + 99;

	/** 事件范围 1100~1199*/
	public static final int HLCK_EVENT_BEGIN = 1100;
	/* 预留100个事件 */
	public static final int HLCK_EVENT_END = HLCK_EVENT_BEGIN + 99;

	/** 事件范围 1200~1299*/
	public static final int CME_DICT_BEGIN = 1200;
	/* 预留100个事件 */
	public static final int CME_DICT_EVENT_END = CME_DICT_BEGIN + 99;

	/** 事件范围 1300~1399*/
	public static final int YT_EVENT_BEGIN = 1300;
	/* 预留100个事件 */
	public static final int YT_EVENT_END = YT_EVENT_BEGIN + 99;

	/** 事件范围 1400~1499*/
	public static final int CSAE_BEGIN = 1400;
	/* 预留100个事件 */
	public static final int CSAE_END = CSAE_BEGIN + 99;

	/** 摄像机设备事件范围 1500~1599*/
	public static final int CAMR_EVENT_BEGIN = 1500;
	/* 预留100个事件 */
	public static final int CAMR_EVENT_END = CAMR_EVENT_BEGIN + 99;

	/** 事件范围 1600~1699*/
	public static final int MCB_WK_EVENT_BEGIN = 1600;
	/* 预留100个事件 */
	public static final int MCB_WK_EVENT_END = MCB_WK_EVENT_BEGIN + 99;

	/** COM_UE事件范围 1700~1799*/
	public static final int COM_UE_BEGIN = 1700;
	/* 预留100个事件 */
	public static final int COM_UE_END = COM_UE_BEGIN + 99;

	/** 事件范围 1800~1899*/
	public static final int CMAC_MATCH_EVENT_BEGIN = 1800;
	/* 预留100个事件 */
	public static final int CMAC_MATCH_EVENT_END = CMAC_MATCH_EVENT_BEGIN + 99;

	/** 事件范围 1900~1999*/
	public static final int MCB_IRT_EVENT_BEGIN = 1900;
	/* 预留100个事件 */
	public static final int MCB_IRT_EVENT_END = MCB_IRT_EVENT_BEGIN + 99;

	/** 事件范围 2000~2099*/
	public static final int PRIV_EVENT_BEGIN = 2000;
	/* 预留100个事件 */
	public static final int PRIV_EVENT_END = PRIV_EVENT_BEGIN + 99;

	private String mName;
	/**
	 * Only exact begin/end duplicates are skipped, so overlapping ranges can both be kept.
	 */
	private ArrayList<IntRange> mEventRange = new ArrayList<>();

	/**
	 * 构造一个事件转换者
	 * 
	 * @param name
	 *            名称
	 * @param begin
	 *            需要转换的直接事件起始值
	 * @param end
	 *            需要转换的直接事件截至值
	 */
	public BaseClibEventMapper(String name, int begin, int end) {
		mName = name;
		addEventRange(begin, end);
	}
	
	/**
	 * Registers no range, so mapEvent returns -2 for every event until addEventRange is called.
	 */
	public BaseClibEventMapper(String name) {
		mName = name;
	}

	/**
	 * 添加需要转换的事件范围
	 * 
	 * @param begin
	 *            需要转换的直接事件起始值
	 * @param end
	 *            需要转换的直接事件截至值
	 */
	public void addEventRange(int begin, int end) {
		// 是否添加过
		for (IntRange item : mEventRange) {
			// A match needs both bounds equal; a range that only overlaps an existing one is still
			// added.
			if (item.isSameRange(begin, end)) {
				return;
			}
		}

		IntRange range = new IntRange(begin, end);
		mEventRange.add(range);
	}

	/**
	 * 映射事件与错误码
	 * 
	 * @param event
	 *            clib返回的事件值
	 * @param error
	 *            clib返回的错误值
	 * @return 返回映射后的事件值
	 */
	public abstract int doMapEvent(int event, int error);

	/**
	 * Equality is by name alone. Two mappers with the same name but different ranges are equal, so
	 * ClibEventPump.addEventMapper keeps only the first one added.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (obj instanceof BaseClibEventMapper) {
			BaseClibEventMapper other = (BaseClibEventMapper) obj;
			// mName must not be null, or this call throws NullPointerException.
			return mName.equals(other.name());
		}

		return false;
	}

	/**
	 * 判断是否需要转换此事件
	 * 
	 * @param event
	 *            clib返回的事件值
	 * @return 是否需要转换
	 */
	public boolean isCareEvent(int event) {
		for (IntRange item : mEventRange) {
			if (item.isInRange(event)) {
				return true;
			}
		}

		// With no ranges registered, every event is rejected.
		return false;
	}

	/**
	 * 错误码映射
	 * 
	 * @param event
	 *            clib返回的事件值
	 * @param error
	 *            clib返回的错误码
	 * @return 返回映射后的错误码
	 */
	public int mapError(int event, int error) {
		// The default ignores the event and maps only the error code. Subclasses can override this
		// to map per event.
		return KitRs.clibErrorMap(error);
	}

	/**
	 * 映射事件与错误码
	 * 
	 * @param event
	 *            clib返回的事件值
	 * @param error
	 *            clib返回的错误值
	 * @return 返回映射后的事件值, 不需要转换时返回 -2
	 */
	public int mapEvent(int event, int error) {
		// -2 is the "not mine" value. ClibEventPump then tries the next mapper, so doMapEvent must
		// not return -2 for an event it has mapped.
		if (isCareEvent(event)) {
			return doMapEvent(event, error);
		}

		return -2;
	}

	/**
	 * 获取转换器名称
	 * 
	 * @return 返回转换器名称
	 */
	public String name() {
		return mName;
	}
}
