package com.galmevo.airplug;

/**
 * 新建情景的入口页，参数"handle"与"scene_action"：列出设备已有的情景
 */
public class SceneEditActivity extends SceneListActivity {
}
