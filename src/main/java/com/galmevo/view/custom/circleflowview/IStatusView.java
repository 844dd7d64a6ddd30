/*
 * Declares a view that can be switched on or off and can report each change to an IStatusChange
 * listener.
 */
package com.galmevo.view.custom.circleflowview;

public interface IStatusView {

	void setStatus(boolean isEnable);
	void setOnStatusChangeListener(IStatusChange statusChange);
	
	IStatusChange getStatusChangeListener();
	boolean getStatus();
}
