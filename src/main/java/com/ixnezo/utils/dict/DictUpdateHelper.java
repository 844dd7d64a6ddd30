/*
 * Keeps the local dictionaries in step with the dictionary of the current community.
 * updateDictOnce records the community id. When the id matches the previous call and event 2163
 * delivers entries, each entry is written locally and stale local names are pruned. It then asks
 * the community for every known key and for each supported device's key. Queried keys are
 * remembered so each is requested once per community, and a community change empties that memory.
 * All state lives in static fields reached through the singleton.
 */
package com.ixnezo.utils.dict;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.utils.dict.LampDict.cbLampManager;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgDicExport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @ClassName DictUpdateHelper
 * @Description 同步社区字典与本地字典
 */

public class DictUpdateHelper {


    public void updateDictOnce(int communityId, int event) {
        Log.Dict.d("updateDict curComId:" + communityId + ", event=" + event);
        // A call with a new id sets this false; only a repeat call with the same id applies the
        // downloaded list. Example: calls with 5 and then 5 skip on the first and apply on the
        // second.
        isUpdated = (mCurCommunityId == communityId);
        mCurCommunityId = communityId;
        LinkageManager manager = LinkageManager.getInstance();
        if (isUpdated) {
            ArrayList<LnkgDicExport> dicList = manager.getDictOfCommunity(mCurCommunityId);
            List<String> currentKeys = new ArrayList<>();
            // 2163: 字典信息通知事件
            if (null != dicList && !dicList.isEmpty() && event == 2163) {
                for (LnkgDicExport add : dicList) {
                    String lnkgCommunityDictKey = new String(add.key);
                    String lnkgCommunityDictValue = new String(add.value);
                    CommonDict.update(lnkgCommunityDictKey, lnkgCommunityDictValue);
                    currentKeys.add(lnkgCommunityDictKey);
                }
                // Any local name key absent from this batch is deleted, so the batch is treated as
                // the complete dictionary.
                CommonDict.clearOutOfDate(currentKeys);
            }
        } else {
            // Switching community forgets which keys were queried, so all of them are requested
            // again below.
            mKeyStringSet.clear();
        }

        ArrayList<DevInfo> allDevs = ListDataHelper.getInstance().getAllWifiRfDevs();
        if (null != allDevs && !allDevs.isEmpty()) {
            queryUpdate(allDevs);
        }
    }

    private DictUpdateHelper() {
    }

    public static DictUpdateHelper getInstance() {
        return mInstance;
    }

    private boolean isCareDevType(int type, int subType) {
        return DictCareTypeHelper.getmInstance().isSupportDev(type, subType);
    }

    private void queryUpdate(ArrayList<DevInfo> allDevs) {
        List<String> currentKeys = CommonDict.getAllKeys();
        LinkageManager manager = LinkageManager.getInstance();

        for (String key : currentKeys) {
            // Local keys already queried for this community are skipped.
            if (!mKeyStringSet.contains(key)) {
                Log.Dict.d("queryDict for " + key);
                manager.queryDictOfCommunity(mCurCommunityId, key.getBytes());
                mKeyStringSet.add(key);
            }
        }

        if (null != allDevs) {
            for (DevInfo dev : allDevs) {
                if (isCareDevType(dev.sub_type, dev.ext_type)) {
                    String lampDictKey;
                    //判断此设备是否是灯带
                    if (MyUtils.isCbDevice(dev.sub_type, dev.ext_type)) {
                        // Strip-light devices use the lamp dictionary key instead of the name key.
                        // Any lamp data already stored under that key is parsed and handed to
                        // cbLampManager before querying.
                        lampDictKey = LampDict.getInstance().getLampDictKey(dev.sn);
                        String cbDictValue = LampDict.getInstance().getmCbDict().getString(lampDictKey, "");
                        if (!TextUtils.isEmpty(cbDictValue)) {
                            try {
                                LampDictInfo lampDictInfo = JSONObject.parseObject(cbDictValue, LampDictInfo.class);
                                //重新恢复灯带的保存队列
                                cbLampManager.getInstance().modCbLamp(dev.sn, lampDictInfo);
                            } catch (Exception e) {
                                // A malformed stored value is printed and skipped, leaving the
                                // device without restored lamp data.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // This branch only logs reset status for slave devices and changes no
                        // state.
                        if (dev.is_slave) {
                            // 调试用的部分
                            RFDevStatu rfStatus = RFDevStatu.getRFDevStatus(dev.handle);
                            if (null != rfStatus) {
                                Log.Activity.d("--debug dev.sn:" + dev.sn + ", reset_num_valid:" + rfStatus.reset_num_valid
                                        + ", reset_num:" + rfStatus.reset_num);
                            }
                        }
                        lampDictKey = NameDict.getInstance().getNameKey(dev.sn);
                    }
                    // A key already queried, by the loop above or by an earlier call, is not
                    // queried again.
                    if (!mKeyStringSet.contains(lampDictKey)) {
                        Log.Dict.d("queryDict for " + lampDictKey);
                        manager.queryDictOfCommunity(mCurCommunityId, lampDictKey.getBytes());
                        mKeyStringSet.add(lampDictKey);
                    }
                }
            }
        }
    }

    // /////////////////////// defines ////////////////////////
    private static int mCurCommunityId = -1;
    private static boolean isUpdated = false;
    private static final int INVALID_COMMUNITY_ID = -1;
    private static DictUpdateHelper mInstance = new DictUpdateHelper();
    /**
     * Keys already queried for mCurCommunityId.
     */
    private static Set<String> mKeyStringSet = new HashSet<>();
}
