/*
 * Keeps four integer timing settings for one device in memory and stores them as a small JSON file
 * in the app's private files directory. The constructor finds the file from the device serial and
 * reads it if it exists. It parses the text into an AlarmTimeData; an empty read or a parse
 * failure leaves the built-in defaults instead. Getters and setters work only on that in-memory
 * object, and nothing reaches disk until saveDataToFile overwrites the whole file with the current
 * values.
 */
package com.galmevo.rf.soundlight;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 配置文件工具类, 用于保存当前通灯配置数据
 */
public class CommLocJsHelper implements Serializable {

    /**
     * Subfolder under Context.getFilesDir() that every device shares; each device gets its own
     * file inside it.
     */
    private static final String DEF_DIR_NAME = "rf_soundlight";
    private File mFile = null;

    /**
     * Serialized form of the settings: the JSONField names that saveDataToFile writes equal the
     * KEY_ constants that parseJsonToObj reads, so a saved file loads back into the same fields.
     */
    class AlarmTimeData implements Serializable {
        private static final long serialVersionUID = 1L;
        @JSONField(name = "once_on_time")
        public int onceOnTime = DEF_ONCE_ON_TIME;
        @JSONField(name = "loop_time")
        public int loopTime = DEF_LOOP_TIME;
        @JSONField(name = "loop_on_time")
        public int loopOnTime = DEF_LOOP_ON_TIME;
        @JSONField(name = "loop_off_time")
        public int loopOffTime = DEF_LOOP_OFF_TIME;
    }

    /** 配置数据 */
    private AlarmTimeData mAlarmTimeData = null;

    /** 配置数据默认值 */
    public static final int DEF_ONCE_ON_TIME = 5;
    public static final int DEF_LOOP_TIME = 0;
    public static final int DEF_LOOP_ON_TIME = 5;
    public static final int DEF_LOOP_OFF_TIME = 5;

    // 相关Key值定义
    private static final String KEY_ONCE_ON_TIME = "once_on_time";
    private static final String KEY_LOOP_TIME = "loop_time";
    private static final String KEY_LOOP_ON_TIME = "loop_on_time";
    private static final String KEY_LOOP_OFF_TIME = "loop_off_time";

    /**
     * 构造函数
     * 
     * @param mContext
     *            上下文
     * @param dev_sn
     *            设备sn
     */
    public CommLocJsHelper(Context mContext, long dev_sn) {
        File rootDir = new File(mContext.getFilesDir().getAbsoluteFile(), DEF_DIR_NAME);
        if (rootDir != null && !rootDir.exists()) {
            // A failed mkdirs is only logged and construction goes on; a later saveDataToFile then
            // cannot open the file and returns false.
            if (rootDir.mkdirs() == false) {
                Log.Activity.e("zzzccc make dirs failed.");
            }
        }
        // One file per serial, e.g. dev_sn 12345 gives rf_soundlight/alarm_time_12345.
        mFile = new File(rootDir, "alarm_time_" + String.valueOf(dev_sn));
        Log.Activity.d("DEBUG mHisFile = " + mFile);
        String jsonData = null;
        if (mFile.exists()) {
            jsonData = readHistoryItemStrFromFile();
        }
        // Covers both a missing file (jsonData still null) and a file that was empty or failed to
        // read (empty string), so the object starts with data in either case.
        if (TextUtils.isEmpty(jsonData)) {
            mAlarmTimeData = new AlarmTimeData();
        } else {
            try {
                parseJsonToObj(jsonData);
            } catch (Exception e) {
                // Malformed JSON, or a value that is not an object, makes parsing throw; any
                // partly filled result is replaced by a fresh default object.
                e.printStackTrace();
                mAlarmTimeData = new AlarmTimeData();
            }
        }
    }

    /**
     * 解析json数据
     */
    private void parseJsonToObj(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        // getIntValue yields 0 for an absent key, so a file missing a key loads that field as 0,
        // not as its DEF_ value.
        mAlarmTimeData = new AlarmTimeData();
        mAlarmTimeData.onceOnTime = jsonObject.getIntValue(KEY_ONCE_ON_TIME);
        mAlarmTimeData.loopTime = jsonObject.getIntValue(KEY_LOOP_TIME);
        mAlarmTimeData.loopOnTime = jsonObject.getIntValue(KEY_LOOP_ON_TIME);
        mAlarmTimeData.loopOffTime = jsonObject.getIntValue(KEY_LOOP_OFF_TIME);
    }

    /**
     * 从文件中读取数据
     */
    private String readHistoryItemStrFromFile() {
        // Reads in 4 KB chunks until read returns -1; on an exception the text read so far is
        // returned, and an empty result sends the constructor to the defaults.
        StringBuilder json = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            byte[] buffer = new byte[4096];
            int index = 0;
            while ((index = fis.read(buffer)) != -1) {
                json.append(new String(buffer, 0, index));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * 获取渐灭时长
     */
    public int getLoopOffTime() {
        // The null check falls back to the default constant, although every constructor path
        // leaves mAlarmTimeData set.
        return mAlarmTimeData != null ? mAlarmTimeData.loopOffTime : DEF_LOOP_OFF_TIME;
    }

    /**
     * 获取点亮时长
     */
    public int getLoopOnTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.loopOnTime : DEF_LOOP_ON_TIME;
    }

    /**
     * 获取循环次数
     */
    public int getLoopTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.loopTime : DEF_LOOP_TIME;
    }

    /**
     * 获取情景点亮时长
     */
    public int getOnceOnTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.onceOnTime : DEF_ONCE_ON_TIME;
    }

    /**
     * 把数据保存到文件中
     */
    public boolean saveDataToFile() {
        // FileOutputStream truncates the existing file, so each save replaces the previous record
        // completely. Returns true only when open, write and flush all succeed; a close failure
        // afterwards is logged and does not change the result.
        String json = JSON.toJSONString(mAlarmTimeData);
        boolean ret = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
            // 直接保存json值
            fos.write(json.getBytes());
            fos.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 设置渐灭时长
     */
    public void setLoopOffTime(int loopOffTime) {
        // Setters change only the in-memory copy; call saveDataToFile to keep the value across
        // instances.
        if (mAlarmTimeData != null) {
            this.mAlarmTimeData.loopOffTime = loopOffTime;
        }
    }

    /**
     * 设置点亮时长
     */
    public void setLoopOnTime(int loopOnTime) {
        if (mAlarmTimeData != null) {
            this.mAlarmTimeData.loopOnTime = loopOnTime;
        }
    }

    /**
     * 设置循环次数
     */
    public void setLoopTime(int loopTime) {
        if (mAlarmTimeData != null) {
            this.mAlarmTimeData.loopTime = loopTime;
        }
    }

    /**
     * 设置情景点亮时长
     */
    public void setOnceOnTime(int onceOnTime) {
        if (mAlarmTimeData != null) {
            this.mAlarmTimeData.onceOnTime = onceOnTime;
        }
    }
}
