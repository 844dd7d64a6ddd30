/*
 * Declares a single getter that returns a CmacCodeMatchInterface implementation.
 */
package com.galmevo.commonaircon.ui.match.impl;

public interface CmacCodeMatchImpl {

	CmacCodeMatchInterface getCodeMatchInterface();
}
