/*
 * Defines two checks on Serializable history data: value validity and item version.
 */
package com.galmevo.common;

import java.io.Serializable;

interface OnCheckHisValidListener <T extends Serializable>{
	boolean isHisValid(T his);
	
	boolean checkVersion(HistoryItem<T> comparable);
}
