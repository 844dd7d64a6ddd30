/*
 * Listener for device check results, with the check states a FoundLanDev can hold; LanDevCheck
 * sets CHECK_YES or NONSPPORT before calling stateCallBack().
 */
package com.galmevo.airplug.smartconfig.way.impl;

import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;

public interface ICheckState {

    public enum DeviceCheck {
        UNCHECKED,
        CHECKING,

        CHECK_YES,
        CHECK_NO,

        NONSPPORT
    }

    public void stateCallBack(FoundLanDev lanDev);
}
