package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 自定义数据生成器接口, 可通过该类获取数据
 */
public interface IDataGenerator extends Serializable {
    /**
     * 根据条件获取数据
     * @param condition     条件, 可为null
     */
    @NonNull
    Parcel getGeneraData(@Nullable Parcel condition);
}
