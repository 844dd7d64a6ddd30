/*
 * Keeps user-given names for a smart box's keys and remotes as one JSON object per serial number
 * in the "iHome" preferences, under sn + "_Name". getInstance returns one shared instance but
 * overwrites the static serial number and reset count on each call, so all later reads and writes
 * use whatever the latest caller passed. Reads go through getCurJson, which clears the stored
 * names when the saved reset count differs from the current one; each write stamps the current
 * count back in.
 */
package com.galmevo.rf.smartbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartboxDictHelper {
	private static SharedPreferences ihomePref;
	private static SmartboxDictHelper _instance = null;
	private static String mCurSn;
	private static int mCurCount;
	private static final String RESETCOUNT = "resetcount";
	private static final String KEYID = "key_id";
	private static final String REMOTEID = "remote_id";

	/**
	 * Reassigns the static preferences on each construction; getInstance constructs only once.
	 */
	public SmartboxDictHelper() {
		ihomePref = CLibApplication.getAppContext().getSharedPreferences(
				"iHome", Context.MODE_PRIVATE);
	}

	private void SetCurJson(JSONObject cur_json) {
		ihomePref.edit()
				.putString(mCurSn + "_Name", cur_json.toString()).commit();
	}

	private JSONObject getCurJson() {
		JSONObject json = new JSONObject();
		if (ihomePref != null) {
			String json_str = ihomePref.getString(mCurSn + "_Name", "");
			// If the stored text cannot be parsed, the empty object created above is returned.
			try {
				json = new JSONObject(json_str);
				if (null!=json&&json.has(RESETCOUNT)){
					int reset_cout = json.getInt(RESETCOUNT);
					// The wipe applies only to JSON already holding resetcount. The setters add
					// that field on every write.
					if (mCurCount != reset_cout){
						//之前存在过但与现在读取出不一致 表示被重置 应该小时
						json = new JSONObject();
						json.put(RESETCOUNT, mCurCount);
						ihomePref.edit()
						.putString(mCurSn + "_Name", json.toString()).commit();
					}
				}
			} catch (JSONException e) {
				Log.Comm.d("get Json error");
			}
		}
		return json;
	}

	public static SmartboxDictHelper getInstance(String sn, int count) {
		if (_instance == null) {
			_instance = new SmartboxDictHelper();
		}
		mCurSn = sn;
		mCurCount = count;
		return _instance;
	}
	/**
	 * Returns null when nothing is stored under the composed key.
	 */
	public  String getKeyName(int lineID,int keyType,int keyParam){
		JSONObject json = getCurJson();
		// Parts are joined by "_": lineID 1, keyType 2, keyParam 3 gives "key_id1_2_3".
		String keyId = KEYID+lineID+"_"+keyType+"_"+keyParam;
		if(null!=json){
			try {
				if(json.has(keyId))
					return json.getString(keyId);
			} catch (JSONException e) {
			
			}
		}
		return null;
	}
	public  String getRemoteName(int lineId,int deviceIndex){
		JSONObject json = getCurJson();
		// Parts are joined with no separator: lineId 1 and deviceIndex 2 give "remote_id12".
		String devId = REMOTEID+lineId+deviceIndex;
		if(null!=json){
			try{
				if(json.has(devId))
					return json.getString(devId);
				
			}catch (JSONException e){
				
			}
		}
		return null;
	}
	
	public boolean setKeyName(int lineID,int keyType,int keyParam,String keyName){
		JSONObject json = getCurJson();
		String keyId = KEYID+lineID+"_"+keyType+"_"+keyParam;
		try {
			
			if(null!=json&&json.has(keyId)){
				json.remove(keyId);
			}
			json.put(keyId, keyName);
			// Stamping the current count lets the next getCurJson keep these names instead of
			// clearing them.
			json.put(RESETCOUNT, mCurCount);
			SetCurJson(json);
			return true;
		}catch (JSONException e){
			
		}
		return false;
	}
	
	public boolean setRemoteName(int lineID,int remoteIndex,String remoteName){
		JSONObject json = getCurJson();
		String remoteId = REMOTEID+lineID+remoteIndex;
		try {
			if(null!=json && json.has(remoteId)){
				json.remove(remoteId);
			}
			json.put(remoteId, remoteName);
			json.put(RESETCOUNT, mCurCount);
			SetCurJson(json);
			return true;
		}catch (JSONException e){
			
		}
		return false;
	}
}
