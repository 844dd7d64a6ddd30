/*
 * Contract for a view holding an on/off status plus a change listener.
 */
package com.galmevo.immersionsensor.ui.view;

public interface IStatusView {
    boolean getStatus();

    IStatusChange getStatusChangeListener();

    void setOnStatusChangeListener(IStatusChange listener);

    void setStatus(boolean status);
}
