/*
 * Static holders for the private module's data manager and its market and logic utilities, created
 * when the class is first loaded and shared by all callers.
 */
package com.galmevo.aprivate;

import com.galmevo.aprivate.event.PrivDataManager;
import com.galmevo.aprivate.utils.MarketUtil;
import com.galmevo.aprivate.utils.PrivLogicUtil;

public class PrivShareData {
    public static final PrivDataManager sDataManager = PrivDataManager.getManager();
    public static final MarketUtil Market = MarketUtil.newInstance();
    public static final PrivLogicUtil PrivLogic = PrivLogicUtil.newInstance();
}
