/*
 * Holds one recording file's start time and duration, with getters, setters and a copy method.
 */
package com.galmevo.camera2.data;

/**
 * 视频录像信息状态
 */
public class ClibVideoTapeInfo implements Cloneable {
    //录像文件的开始时刻
    public int mBeginTime;
    //录像文件的持续时长
    public int mDuration;

    public static String[] memberSequence() {
        String[] member = {
                "mBeginTime",
                "mDuration"
        };
        return member;
    }

    @Override
    protected ClibVideoTapeInfo clone() throws CloneNotSupportedException {
        // Both fields are ints, so the copy is independent. The method is protected, so it is
        // reachable only from this package and subclasses.
        return (ClibVideoTapeInfo) super.clone();
    }

    public int getBeginTime() {
        return mBeginTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setBeginTime(int beginTime) {
        this.mBeginTime = beginTime;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }
}
