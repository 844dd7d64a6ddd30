/*
 * Stores, for each device serial number, a list of communication history records and a last-time
 * value, all in one JSON file in the app's files directory. The file holds one object. Under the
 * fixed key comm_history_type_info it keeps an array of {dev_sn, last_time} entries. Under each
 * device serial, written in decimal, it keeps an array of {value, info_type, last_time} records.
 * Each public method first rereads the whole file into the instance fields, and each save then
 * rewrites the whole object. Because of this, the section a save leaves alone is carried over from
 * that fresh read.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.CommDetectorHistory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommHistoryUtils {

    /**
     * Keys used inside the JSON entries; COMMLOCAL_LAST_TIME is shared by last-time entries and
     * history records.
     */
    private static final String COMMLOCAL_SN = "dev_sn";
    private static final String COMMLOCAL_LAST_TIME = "last_time";
    private static final String COMMLOCAL_INFO_TYPE = "info_type";
    private static final String COMMLOCAL_VALUE = "value";

    private static final String COMMHISTORY_TYPE_JSON = "comm_history_type_info";

    /**
     * Cap on records per device; saveHistoryToJSON stops adding stored records once the caller's
     * list reaches this size.
     */
    public static final int COMMLOCAL_INFO_NUM = 100;
    public static final String COMMHISTORY_JSON_DATA_FILE_NAME = "local_comm_history_json";

    /**
     * The whole file object and its last-time array, as last loaded by getAllJsonData and written
     * back by saveLastTimeToJSON.
     */
    private JSONArray getArr;
    private JSONObject getData;
    /**
     * The whole file object and one device's record array, as last loaded by getHistoryJsonData
     * and written back by saveHistoryToJSON.
     */
    private JSONArray getHistoryArr;
    private JSONObject getHistoryData;
    /**
     * Filled side by side from the last-time array in file order, so the same index in devSnList,
     * times and getArr refers to one device.
     */
    private List<Long> devSnList = new ArrayList<Long>();
    private List<Integer> times = new ArrayList<Integer>();
    private List<CommHistory> historyList = new ArrayList<CommHistory>();

    private File jsonFile;

    public CommHistoryUtils(Context context) {
        FileUtils fileUtil2 = new FileUtils(context);
        jsonFile = new File(fileUtil2.getFILESPATH() + "/" + COMMHISTORY_JSON_DATA_FILE_NAME);
    }

    /**
     * Loads the last-time section. When the file is missing it starts from an empty object and
     * array. When JSON parsing fails the exception is only printed.
     */
    private void getAllJsonData() {
        if ((jsonFile != null) && jsonFile.exists()) {
            StringBuffer sb = new StringBuffer();
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(jsonFile);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                // Reads the raw bytes in 1024-byte chunks and decodes them as UTF-8 only once all
                // of them are read, so a multi-byte character split across two chunks is not
                // broken.
                while ((len = fileIn.read(buf)) > 0) {
                    bytes.write(buf, 0, len);
                }
                sb.append(new String(bytes.toByteArray(), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                getData = new JSONObject(sb.toString());
                getArr = getData.getJSONArray(COMMHISTORY_TYPE_JSON);
                int num = getArr.length();
                devSnList.clear();
                times.clear();
                for (int i = 0; i < num; ++i) {
                    // Each entry needs both dev_sn and last_time; a missing key throws and ends
                    // the loop for the remaining entries.
                    JSONObject obj = (JSONObject) getArr.get(i);
                    devSnList.add(obj.getLong(COMMLOCAL_SN));
                    times.add(obj.getInt(COMMLOCAL_LAST_TIME));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getData = new JSONObject();
            getArr = new JSONArray();
        }
    }

    /**
     * Returns the stored records for one device in file order. It returns the shared historyList,
     * so a later call refills the list the caller already holds.
     */
    public List<CommHistory> getHistoryJsonData(long devSn) {
        if ((jsonFile != null) && jsonFile.exists()) {
            StringBuffer sb = new StringBuffer();
            FileInputStream fileIn = null;

            try {
                fileIn = new FileInputStream(jsonFile);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = fileIn.read(buf)) > 0) {
                    bytes.write(buf, 0, len);
                }
                sb.append(new String(bytes.toByteArray(), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cleared before parsing so that a device with no stored array yields an empty list;
            // getJSONArray throws for a missing key and the exception is only printed.
            historyList.clear();
            try {
                getHistoryData = new JSONObject(sb.toString());
                getHistoryArr = getHistoryData.getJSONArray(Long.toString(devSn));
                int num = getHistoryArr.length();
                for (int i = 0; i < num; ++i) {
                    CommHistory commHistory = new CommHistory();
                    JSONObject obj = (JSONObject) getHistoryArr.get(i);
                    // The stored int is narrowed to a byte, so any value outside -128 to 127 wraps
                    // (200 becomes -56).
                    commHistory.value = (byte) obj.getInt(COMMLOCAL_VALUE);
                    try {
                        // getInt throws for a boolean value, and the catch then reads it as a
                        // boolean: true becomes 1 and false becomes 0.
                        commHistory.info_type = (byte) obj.getInt(COMMLOCAL_INFO_TYPE);
                    } catch (JSONException e) {
                        // older records stored the type as a boolean
                        boolean isAlerm = obj.getBoolean(COMMLOCAL_INFO_TYPE);
                        if (isAlerm) {
                            commHistory.info_type = 1;
                        } else {
                            commHistory.info_type = 0;
                        }
                    }
                    commHistory.time_stamp = obj.getInt(COMMLOCAL_LAST_TIME);
                    historyList.add(commHistory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getHistoryData = new JSONObject();
            getHistoryArr = new JSONArray();
        }
        return historyList;
    }

    /**
     * Returns 0 when the serial has no entry in the file.
     */
    public int getHistoryLastTime(long devSn) {
        getAllJsonData();
        if (devSnList.contains(devSn)) {
            return times.get(devSnList.indexOf(devSn));
        }
        return 0;
    }

    /**
     * Merges the caller's records with the stored ones and writes the result for this device.
     * Records are written in this order: all of nowHistory, then the stored records it lacks.
     * Stored records are appended to nowHistory itself, so the caller's list grows.
     */
    public boolean saveHistoryToJSON(long devSn, List<CommHistory> nowHistory) {
        // Rereads the file so that getHistoryData holds the current records and the other devices'
        // sections, which the rewrite below must preserve.
        getHistoryJsonData(devSn);
        int apendTemp;
        boolean apendRecoder;
        getHistoryArr = new JSONArray();
        // append stored records not already present, up to COMMLOCAL_INFO_NUM
        for (CommHistory myHistory : historyList) {
            // Stops adding once the list reaches the cap. Example: 98 new records and 5 distinct
            // stored ones add 2 stored records. A list already at 100 or more gets none added but
            // is still written in full.
            if (nowHistory.size() >= COMMLOCAL_INFO_NUM) {
                break;
            }
            apendRecoder = true;
            for (apendTemp = 0; apendTemp < nowHistory.size(); apendTemp++) {
                // Records count as duplicates when their time_stamp matches, even if their value
                // or type differ.
                if (myHistory.time_stamp == nowHistory.get(apendTemp).time_stamp) {
                    apendRecoder = false;
                    break;
                }
            }
            if (apendRecoder) {
                nowHistory.add(myHistory);
            }
        }
        for (CommHistory myHistory : nowHistory) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(COMMLOCAL_VALUE, myHistory.value);
                obj.put(COMMLOCAL_INFO_TYPE, myHistory.info_type);
                obj.put(COMMLOCAL_LAST_TIME, myHistory.time_stamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHistoryArr.put(obj);
        }
        PrintStream printStream = null;
        try {
            if (null == getHistoryData) {
                getHistoryData = new JSONObject();
            }
            // The remove, then put, replaces only this device's array; the last-time section and
            // other devices stay as read.
            getHistoryData.remove(Long.toString(devSn));
            getHistoryData.put(Long.toString(devSn), getHistoryArr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // FileOutputStream truncates the file, so the whole object is written again from
            // scratch.
            printStream = new PrintStream(new FileOutputStream(jsonFile));
            printStream.print(getHistoryData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
        return true;
    }

    /**
     * Stores nowTime for the device, replacing its entry if one exists and otherwise appending a
     * new one. The whole file is then rewritten.
     */
    public boolean saveLastTimeToJSON(long devSn, int nowTime) {
        getAllJsonData();
        JSONObject obj = new JSONObject();
        try {
            obj.put(COMMLOCAL_SN, devSn);
            obj.put(COMMLOCAL_LAST_TIME, nowTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == getArr) {
            getArr = new JSONArray();
        }
        if (devSnList.contains(devSn)) {
            try {
                // The index comes from devSnList, which mirrors getArr's order, so put(index, …)
                // overwrites that device's entry in place.
                getArr.put(devSnList.indexOf(devSn), obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getArr.put(obj);
        }
        PrintStream printStream = null;
        try {
            if (null == getData) {
                getData = new JSONObject();
            }
            // Replaces only the last-time array; device history arrays in getData are carried over
            // from the read above.
            getData.remove(COMMHISTORY_TYPE_JSON);
            getData.put(COMMHISTORY_TYPE_JSON, getArr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        try {
            printStream = new PrintStream(new FileOutputStream(jsonFile));
            printStream.print(getData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
        return true;
    }

    /**
     * One history record. value, info_type and time_stamp are saved to the file; is_valid is
     * copied only from CommDetectorHistory.
     */
    public static class CommHistory implements Comparable<CommHistory> {
        public byte value;
        public byte info_type;
        public boolean is_valid;
        public int time_stamp;

        public CommHistory() {
        }

        public CommHistory(CommDetectorHistory history) {
            this.value = history.value;
            this.info_type = history.info_type;
            this.is_valid = history.is_valid;
            this.time_stamp = history.time_stamp;
        }

        @Override
        public int compareTo(CommHistory another) {
            if (this.time_stamp > another.time_stamp) {
                return -1;
            }
            if (this.time_stamp == another.time_stamp) {
                return 0;
            }
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CommHistory other = (CommHistory) obj;
            if (info_type != other.info_type) {
                return false;
            }
            if (time_stamp != other.time_stamp) {
                return false;
            }
            if (value != other.value) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields with the usual multiply-by-31 scheme.
            final int prime = 31;
            int result = 1;
            result = prime * result + info_type;
            result = prime * result + time_stamp;
            result = prime * result + value;
            return result;
        }

    }
}
