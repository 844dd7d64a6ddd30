package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;

import java.util.List;

/**
 * @Description 看模块具体需求, 按需实现
 */
public interface SceneUiInterface {
    /**
     * 获取场景界面ListView 数据
     * @param impl 单灯控制接口对象
     */
    List<SceneData> getSceneListData(@NonNull LightSceneInterface impl);
}
