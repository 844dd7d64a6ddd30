/*
 * Receives each device that LanDevSearch accepts as newly provisioned.
 */
package com.galmevo.airplug.smartconfig.way.impl;

import android.support.annotation.NonNull;

import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;

public interface ISearchResult {

    public void resultCallBack(@NonNull FoundLanDev lanDev);

}
