/*
 * Static slots, all null until they are assigned, through which UI code reaches the shared
 * managers, the API factory and the product provider; ProbeDev, for one, reads sCmpgManager
 * without a null check.
 */
package com.galmevo.base.api;

import com.galmevo.base.analysis.AnalysisManager;
import com.galmevo.base.cmpg.CmpgManager;

public class UiShareData {
    public static CmpgManager sCmpgManager = null;
    public static AnalysisManager sAnalysisManager = null;
    public static ApiFactory sApiFactory = null;
    // 私有提供者
    public static PrivProvider sPrivProvider = null;
}
