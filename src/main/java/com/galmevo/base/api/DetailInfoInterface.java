/*
 * Callback that appends a device's detail rows, built from its state info, to a grouped display
 * list.
 */
package com.galmevo.base.api;

import android.support.annotation.NonNull;

import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

public interface DetailInfoInterface {

    /** 添加详细信息 */
    void packDetailInfoToListData(
            @NonNull DevStateInfo info,
            @NonNull List<DetailInfoGroupData> listData
    );
}
