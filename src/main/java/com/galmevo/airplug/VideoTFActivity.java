package com.galmevo.airplug;

/**
 * 从设备列表查看摄像头视频，即{@link VideoActivity}
 */
public class VideoTFActivity extends VideoActivity {
}
