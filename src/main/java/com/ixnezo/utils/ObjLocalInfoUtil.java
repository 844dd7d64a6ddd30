/*
 * Persists a mapping from object serial numbers to nicknames in a JSON file under the app files
 * directory, shaped as an array of {sn, name} entries under one top-level key. The file is read
 * once into the parallel lists objSn and objNickName when the singleton is built. setDevAllObjType
 * and setObjType reconcile incoming Obj names with the stored ones, filling a missing name from
 * storage or recording a new or changed one. When anything changed, the whole file is rewritten
 * from the lists. Both public methods are synchronized on the instance so list updates and file
 * writes do not interleave.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.galmevo.airplug.CLibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 保存obj本地信息， 存储于json文件中
*
*/
public class ObjLocalInfoUtil {
    private static final String OBJLOCAL_TYPE_JSON = "obj_local_type_info";
    private static final String OBJLOCAL_JSON_DATA_FILE_NAME = "local_obj_json";
    private static final String OBJLOCAL_SN = "obj_sn";
    private static final String OBJLOCAL_NAME = "obj_name";

    private static volatile ObjLocalInfoUtil instance_ = null;

    private File jsonFile;

    /**
     * Index i in objSn and index i in objNickName describe the same object, so every add, set and
     * clear must touch both lists.
     */
    private ArrayList<Long> objSn = new ArrayList<>(20);
    private ArrayList<String> objNickName = new ArrayList<>(20);

    private ObjLocalInfoUtil(Context context) {
        FileUtils fileUtils = new FileUtils(context);
        // json文件路径
        jsonFile = new File(fileUtils.getFILESPATH() + "/" + OBJLOCAL_JSON_DATA_FILE_NAME);
        // Loaded only here; later changes flow through the lists, not by re-reading the file.
        getLocalDevJsonData();
    }

    /**
     * 获取唯一实例
     */
    public static ObjLocalInfoUtil getInstance() {
        if (instance_ == null) {
            synchronized (ObjLocalInfoUtil.class) {
                if (instance_ == null) {
                    instance_ = new ObjLocalInfoUtil(CLibApplication.getAppContext());
                }
            }
        }
        return instance_;
    }

    private void getLocalDevJsonData() {
        // A missing file leaves both lists empty.
        if (jsonFile == null || !jsonFile.exists()) {
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        FileInputStream jsonInputStream = null;
        try {
            jsonInputStream = new FileInputStream(jsonFile);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] byte_ = new byte[1024];
            int count;
            // Bytes are gathered first and decoded as UTF-8 at the end, so a multi-byte character
            // split across 1024-byte chunks is kept intact.
            while ((count = jsonInputStream.read(byte_)) > 0) {
                byteStream.write(byte_, 0, count);
            }
            stringBuffer.append(byteStream.toString("UTF-8"));
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (null != jsonInputStream) {
                try {
                    jsonInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If reading failed the buffer is empty, parsing throws JSONException and the lists stay
        // as they were.
        try {
            JSONObject jsonObject = new JSONObject(stringBuffer.toString());
            JSONArray jsonArray = jsonObject.getJSONArray(OBJLOCAL_TYPE_JSON);
            int len = jsonArray.length();
            // Lists are cleared only once the top-level array is found; an entry lacking the
            // serial key throws and stops the loop, keeping the entries read before it.
            objSn.clear();
            objNickName.clear();
            for (int i = 0; i < len; i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                objSn.add(json.getLong(OBJLOCAL_SN));
                readNickName(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // 读取昵称, 没有昵称时存空字符串
    private void readNickName(JSONObject json) throws JSONException {
        // An empty string is stored for a missing name so both lists keep the same length.
        if (json.has(OBJLOCAL_NAME)) {
            objNickName.add(json.getString(OBJLOCAL_NAME));
        } else {
            objNickName.add("");
        }
    }

    /**
     * Builds the whole document from the lists and overwrites the file; a later entry never merges
     * with older file content.
     */
    private boolean saveDevTypeToJSON() {
        JSONObject jsonTop = new JSONObject();
        JSONArray jsonAry = new JSONArray();
        JSONObject json;

        int len = objSn.size();
        for (int i = 0; i < len; i++) {
            json = new JSONObject();
            try {
                json.put(OBJLOCAL_SN, objSn.get(i));
                json.put(OBJLOCAL_NAME, objNickName.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonAry.put(json);
        }
        try {
            jsonTop.put(OBJLOCAL_TYPE_JSON, jsonAry);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }

        PrintStream printStream = null;
        try {
            printStream = new PrintStream(new FileOutputStream(jsonFile));
            printStream.print(jsonTop.toString());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != printStream) {
                printStream.close();
            }
        }
    }

    /**
     * 设置昵称
     *
     * @return false: 不需要更新, true, 需要更新--并设置名称
     */
    private boolean setNickName(Obj obj, int idx) {
        // Example with sn 1001 and stored "Kitchen": a null name becomes "1001"; if online or
        // unbound, "1001" differs from "Kitchen", so the stored name becomes "1001" and true is
        // returned; otherwise the Obj takes "Kitchen" and false is returned.
        boolean updateName = true;
        if (obj.name == null) {
            obj.name = String.valueOf(obj.sn);
        }
        // A name equal to the serial's text counts as having no real name.
        if (TextUtils.isEmpty(obj.name) || obj.name.equals(String.valueOf(obj.sn))) {
            // 无名称数据
            if (obj.isRealOnlineOrUnbind()) {
                updateName = false;
                // 与存储的不同, 需要更新
                if (!obj.name.equals(objNickName.get(idx))) {
                    updateName = true;
                }
            } else {
                updateName = false;
                // 用本地数据
                obj.name = objNickName.get(idx);
                // A stored empty name falls back to the serial as text, without a write.
                if (TextUtils.isEmpty(obj.name)) {
                    // 设置为sn号
                    obj.name = String.valueOf(obj.sn);
                    updateName = false;
                }
            }
        } else if (obj.name.equals(objNickName.get(idx))) {
            // 与存储的相同, 不用更新
            updateName = false;
        }

        if (updateName) {
            objNickName.set(idx, obj.name);
        }

        return updateName;
    }

    /**
     * 设置所有obj类型
     */
    public synchronized void setDevAllObjType(DevInfo devInfo) {
        int idx;
        boolean needupdat = false;
        // Null or empty input returns without reading or writing anything.
        if (devInfo == null || devInfo.objs == null || devInfo.objs.length == 0) {
            return;
        }

        // Size is fixed before the loop, so entries appended in this call are not searched; a
        // serial repeated in devInfo.objs is appended twice.
        int size = objSn.size();

        for (int i = 0; i < devInfo.objs.length; i++) {
            Obj obj = devInfo.objs[i];
            if (obj == null) {
                continue;
            }

            for (idx = 0; idx < size; idx++) {
                if (objSn.get(idx) == obj.sn) {
                    boolean needUpdate = setNickName(obj, idx);
                    // Once set, needupdat stays true, so several changes still lead to a single
                    // save.
                    if (needUpdate || needupdat) {
                        needupdat = true;
                    }
                    break;
                }
            }

            // idx equals size only when the search loop finished without a match.
            if (idx == size) {
                // An unknown object with no name is not recorded, and its name is left unchanged.
                if (!TextUtils.isEmpty(obj.name)) {
                    // 未找到, 新增并更新
                    objSn.add(obj.sn);
                    objNickName.add(obj.name);
                    needupdat = true;
                }
            }
        }
        if (needupdat) {
            saveDevTypeToJSON();
        }
    }

    /**
     * 设置obj的存本地昵称
     */
    public synchronized void setObjType(Obj obj) {
        if (obj == null) {
            return;
        }
        int size = objSn.size();
        int idx;
        boolean needUpdate = false;
        // With an empty list idx is set to size (0), so the object is treated as new.
        if (size > 0) {
            for (idx = 0; idx < size; idx++) {
                if (objSn.get(idx) == obj.sn) {
                    needUpdate = setNickName(obj, idx);
                    break;
                }
            }
        } else {
            idx = 0;
        }

        // A new named object is appended and saved at once; a known one is saved only when
        // setNickName reported a change.
        if (idx == size) {
            if (!TextUtils.isEmpty(obj.name)) {
                objSn.add(obj.sn);
                objNickName.add(obj.name);
                saveDevTypeToJSON();
            }
        } else if (needUpdate) {
            saveDevTypeToJSON();
        }

    }
}
