/*
 * Gathers the signed-in account name, its communities and each community's devices into one JSON
 * text and writes it to a file on outer storage. collectionInfo reads everything from the shared
 * api factory and builds the JSON. It then hands the text to saveFile, which returns the file's
 * absolute path, or an empty string when saving fails.
 */
package com.galmevo.community.ui.menu.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采集信息工具类
 */
public class CmtyInfoUtils {

    private static CmtyInfoUtils instance;
    private static final String USER_NAME = "account";
    private static final String CMNTY_NAME = "cmntyList";
    private static final String DEV_SN = "sn";
    private static final String DEV_NICK = "nick";

    /**
     * Appended to the user name, so user "u1" gets the file "u1_dev_info.txt".
     */
    private static final String FILE_NAME = "_dev_info.txt";

    private CmtyInfoUtils() {
    }

    public static CmtyInfoUtils getUtils() {
        if (instance == null) {
            synchronized (CmtyInfoUtils.class) {
                if (instance == null) {
                    instance = new CmtyInfoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 保存文件至外卡
     * @param userName 文件名前缀
     * @param str 要保存的信息
     * @return 文件路径，保存失败时为空串
     */
    private String saveFile(String userName, String str) {
        StringBuilder builder = new StringBuilder();
        builder.append(userName).append(FILE_NAME);
        /* 获取外部存储的文件接口 */
        IFileStore iFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        /* 使用外部存储的路径保存文件 */
        boolean result = iFileStore.saveBytes(builder.toString(), str.getBytes());
        // Stays empty when saving fails, so callers can treat "" as failure, the same value
        // returned when the factory is not set.
        String filePath = "";
        if (result) {
            filePath = new File(iFileStore.getCurrentFile(), builder.toString()).getAbsolutePath();
        }
        return filePath;
    }

    public String collectionInfo() {
        // The true flag keeps keys in insertion order, so "account" is written before "cmntyList".
        JSONObject object = new JSONObject(true);
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        // 还没有初始化
        if (apiFactory == null) {
            return "";
        }
        String userName = apiFactory.getLnkgInterface().getUserName();
        object.put(USER_NAME, userName);
        List<CmntyUiInfo> userList = apiFactory.getLnkgInterface().getCmntyList();
        JSONArray array = new JSONArray();
        // Each community becomes a one-entry map from its name to its device array, for example
        // {"Home":[{"sn":...,"nick":...}]}. Two communities with the same name still give two
        // separate array items.
        for (CmntyUiInfo info : userList) {
            Map<String, JSONArray> infoArray = new HashMap<>();
            JSONArray devArray = new JSONArray();
            List<BaseDev> devList = apiFactory.getDevsByCmntyHandle(info.getHandle());

            for (BaseDev dev : devList) {
                JSONObject devObject = new JSONObject();
                devObject.put(DEV_SN, dev.getSn());
                // The nick is the display name built by UiUtils.Dev, not a raw field read from the
                // device.
                devObject.put(DEV_NICK, UiUtils.Dev.getDevShowName(dev));

                devArray.add(devObject);
            }
            infoArray.put(info.getName(), devArray);
            array.add(infoArray);
        }
        object.put(CMNTY_NAME, array);

        // 保存文件
        return saveFile(userName, object.toJSONString());
    }
}
