/*
 * Keeps a per-device list of strings saved as a JSON array in a file named after the device
 * serial, inside a folder under the app's private files directory. The constructor creates that
 * folder if needed and loads the file into the in-memory list. getData re-reads the file,
 * getArrayList returns the cached list, and saveJsonToFile replaces the cached list and overwrites
 * the file. Read, parse and write errors are printed rather than thrown, so callers see an empty
 * or partial list or a false result.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class LocKeyicHelper {
	private File mFile = null;
	private long devSn;
	private static final String DEF_DIR_NAME = "keys_icon";
	private ArrayList<String> mArrList;

	public LocKeyicHelper(Context context, long sn) {
		File dir = new File(context.getFilesDir().getAbsoluteFile(), DEF_DIR_NAME);
		if (dir != null && !dir.exists()) {
			// A failed mkdirs is only logged; a later save into the missing folder throws inside
			// saveJsonToFile, which then returns false.
			if (!dir.mkdirs()) {
				Log.Activity.e("zzzccc make dirs failed.");
			}
		}
		devSn = sn;
		// There is one file per serial; for example, sn 1234 maps to "icon_1234".
		mFile = new File(dir, "icon_" + String.valueOf(devSn));
		mArrList = new ArrayList<>();
		String json = null;
		if (mFile.exists()) {
			json = getJsonFromFile(mFile);
			Log.Activity.d("DEBUG jsondata = " + json);
		}
		parserJson(json);
	}
	private String getJsonFromFile(File file) {
		StringBuilder sb = new StringBuilder();
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			byte[] byteBuf = new byte[4096];
			int count = 0;
			while ((count = inStream.read(byteBuf)) != -1) {
				sb.append(new String(byteBuf, 0, count));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On a read error this returns whatever was read before the failure, which may be an empty
		// string.
		return sb.toString();
	}
	private boolean parserJson(String json) {
		boolean ret = false;
		String data = "";
		// Clearing first means a missing or empty file gives an empty list, while a parse error
		// keeps only the entries added before it.
		mArrList.clear();
		try {
			if (TextUtils.isEmpty(json))
				return ret;

			JSONArray arry = new JSONArray(json);
			for (int i = 0; i < arry.length(); ++i) {
				// The cast needs every array element to be a string; any other element throws, is
				// caught below, and ends the loop early.
				data = (String) arry.get(i);
				mArrList.add(data);
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public ArrayList<String> getArrayList() {
		// This returns the live list; changes made by the caller show up here but reach the file
		// only through saveJsonToFile.
		return mArrList;
	}
	public ArrayList<String> getData() {
		String json = null;
		if (mFile.exists()) {
			json = getJsonFromFile(mFile);
			Log.Activity.d("DEBUG jsondata = " + json);
		}
		parserJson(json);
		return mArrList;
	}
	public boolean saveJsonToFile(ArrayList<String> arrinfo) {
		boolean ret = false;
		// The given list becomes the cache before the write, so it is kept even if writing fails.
		mArrList = arrinfo;
		FileOutputStream outStream = null;
		try {
			String json = JSON.toJSONString(arrinfo);
			// Opening without append truncates, so the whole file is replaced by the new array.
			outStream = new FileOutputStream(mFile);
			outStream.write(json.getBytes());
			outStream.flush();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
