/*
 * Callback receiving a status view and its new on/off state.
 */
package com.galmevo.immersionsensor.ui.view;

public interface IStatusChange {

    void onStatusChange(IStatusView v, boolean isOn) ;
}
