package com.galmevo.rf.lock;

import android.content.Context;

import com.ixnezo.clib.RFDoorHistoryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the door records of the door sensors and locks on the phone, in one JSON file: key
 * door_history_type_info holds an array of {dev_sn, last_time} (the time of each device's newest
 * record, where the next query starts), and each device serial, as a decimal string key, holds
 * its records {value, info_type, last_time}, newest first.
 */
public class DoorHistoryLocalUtil {

	private static final String DOORLOCAL_SN = "dev_sn";
	private static final String DOORLOCAL_LAST_TIME = "last_time";
	private static final String DOORLOCAL_INFO_TYPE = "info_type";
	private static final String DOORLOCAL_VALUE = "value";
	private static final String DOORHISTORY_TYPE_JSON = "door_history_type_info";

	public static final int DOORLOCAL_INFO_NUM = 200;
	public static final String DOORHISTORY_JSON_DATA_FILE_NAME = "local_door_history_json";

	private File jsonFile;

	public DoorHistoryLocalUtil(Context context) {
		jsonFile = new File(context.getFilesDir(), DOORHISTORY_JSON_DATA_FILE_NAME);
	}

	/** The whole file, or an empty object when there is none or it cannot be read. */
	private JSONObject readAll() {
		if (jsonFile == null || !jsonFile.exists()) {
			return new JSONObject();
		}
		StringBuilder sb = new StringBuilder();
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(jsonFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fileIn.read(buf)) > 0) {
				sb.append(new String(buf, 0, len, "UTF-8"));
			}
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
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
		return new JSONObject();
	}

	private boolean writeAll(JSONObject data) {
		PrintStream printStream = null;
		try {
			printStream = new PrintStream(new FileOutputStream(jsonFile));
			printStream.print(data.toString());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	/** The stored records of device devSn, newest first; empty when there are none. */
	public List<RFDoorHistoryInfo> getHistoryJsonData(long devSn) {
		List<RFDoorHistoryInfo> historyList = new ArrayList<RFDoorHistoryInfo>();
		JSONArray arr = readAll().optJSONArray(Long.toString(devSn));
		if (arr == null) {
			return historyList;
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			RFDoorHistoryInfo info = new RFDoorHistoryInfo();
			info.value = obj.optBoolean(DOORLOCAL_VALUE);
			info.info_type = (byte) obj.optInt(DOORLOCAL_INFO_TYPE);
			info.time_stamp = obj.optInt(DOORLOCAL_LAST_TIME);
			info.is_valid = true;
			historyList.add(info);
		}
		return historyList;
	}

	/** The time of device devSn's newest stored record, 0 when none is stored. */
	public int getDoorLastTime(long devSn) {
		JSONArray arr = readAll().optJSONArray(DOORHISTORY_TYPE_JSON);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null && obj.optLong(DOORLOCAL_SN) == devSn) {
					return obj.optInt(DOORLOCAL_LAST_TIME);
				}
			}
		}
		return 0;
	}

	/**
	 * Stores nowHistory, newest first, followed by the stored records it lacks, up to
	 * DOORLOCAL_INFO_NUM records in all.
	 */
	public boolean saveHistoryToJSON(long devSn, List<RFDoorHistoryInfo> nowHistory) {
		List<RFDoorHistoryInfo> merged = new ArrayList<RFDoorHistoryInfo>(nowHistory);
		for (RFDoorHistoryInfo stored : getHistoryJsonData(devSn)) {
			if (merged.size() >= DOORLOCAL_INFO_NUM) {
				break;
			}
			boolean found = false;
			for (RFDoorHistoryInfo item : nowHistory) {
				if (item.time_stamp == stored.time_stamp) {
					found = true;
					break;
				}
			}
			if (!found) {
				merged.add(stored);
			}
		}
		return saveNewHistoryToJSON(devSn, merged);
	}

	/** Stores exactly these records for device devSn, replacing those stored before. */
	public boolean saveNewHistoryToJSON(long devSn, List<RFDoorHistoryInfo> histories) {
		JSONArray arr = new JSONArray();
		try {
			for (RFDoorHistoryInfo info : histories) {
				JSONObject obj = new JSONObject();
				obj.put(DOORLOCAL_VALUE, info.value);
				obj.put(DOORLOCAL_INFO_TYPE, info.info_type);
				obj.put(DOORLOCAL_LAST_TIME, info.time_stamp);
				arr.put(obj);
			}
			JSONObject data = readAll();
			data.put(Long.toString(devSn), arr);
			return writeAll(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Stores the time of device devSn's newest record. */
	public boolean saveLastTimeToJSON(long devSn, int nowTime) {
		try {
			JSONObject data = readAll();
			JSONArray arr = removeSn(data.optJSONArray(DOORHISTORY_TYPE_JSON), devSn);
			JSONObject obj = new JSONObject();
			obj.put(DOORLOCAL_SN, devSn);
			obj.put(DOORLOCAL_LAST_TIME, nowTime);
			arr.put(obj);
			data.put(DOORHISTORY_TYPE_JSON, arr);
			return writeAll(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Forgets device devSn's newest-record time, so its next query starts from the beginning. */
	public boolean delLastTimeToJSON(long devSn) {
		try {
			JSONObject data = readAll();
			data.put(DOORHISTORY_TYPE_JSON, removeSn(data.optJSONArray(DOORHISTORY_TYPE_JSON), devSn));
			return writeAll(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Forgets device devSn's stored records. */
	public boolean delHistoryToJSON(long devSn) {
		JSONObject data = readAll();
		data.remove(Long.toString(devSn));
		return writeAll(data);
	}

	private static JSONArray removeSn(JSONArray arr, long devSn) {
		JSONArray kept = new JSONArray();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null && obj.optLong(DOORLOCAL_SN) != devSn) {
					kept.put(obj);
				}
			}
		}
		return kept;
	}

	private static boolean isSameRecord(RFDoorHistoryInfo a, RFDoorHistoryInfo b) {
		return a.time_stamp == b.time_stamp && a.info_type == b.info_type && a.value == b.value;
	}

	/**
	 * Appends to netList, the records just read from the device (newest first), the stored records
	 * older than them. Where the stored list's newest record is among netList's, only the stored
	 * records after it are appended; where the two do not overlap, all are.
	 */
	public static void combineHistoryList(List<RFDoorHistoryInfo> localList, List<RFDoorHistoryInfo> netList) {
		if (localList == null || localList.isEmpty() || netList == null) {
			return;
		}
		if (netList.isEmpty()) {
			netList.addAll(localList);
			return;
		}
		int netLastTime = netList.get(netList.size() - 1).time_stamp;
		RFDoorHistoryInfo localFirst = localList.get(0);
		if (localFirst.time_stamp < netLastTime) {
			netList.addAll(localList);
			return;
		}
		int netSize = netList.size();
		int localSize = localList.size();
		for (int i = 0; i < netSize; i++) {
			if (!isSameRecord(localFirst, netList.get(i))) {
				continue;
			}
			// The stored records must run on like netList from there, or the match is a chance one.
			int j = 1;
			boolean same = true;
			for (; i + j < netSize && j < localSize; j++) {
				if (!isSameRecord(localList.get(j), netList.get(i + j))) {
					same = false;
					break;
				}
			}
			if (same) {
				netList.addAll(localList.subList(j, localSize));
				return;
			}
		}
		netList.addAll(localList);
	}
}
