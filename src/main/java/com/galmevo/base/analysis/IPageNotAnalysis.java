package com.galmevo.base.analysis;

import java.io.Serializable;

/**
 * 如果界面不想进行统计分析，则该界面实现该类。 即在调用本类的界面阻止根据日志进行统计分析的逻辑流程
 *
 */
public interface IPageNotAnalysis extends Serializable {

}
