/*
 * Builds and edits the JSON text of a lamp dictionary: a LampDictInfo with a timestamp, a lamp
 * list and a group list, serialized with fastjson. Each editing method parses the given string,
 * changes its lists and serializes it again. On empty input or any caught exception, it returns
 * the string it was given. LampDict calls buildLampDict when a gateway has nothing stored and
 * getBaseGroupId when it adds a group; getBaseGroupId reads group ids through LampDict's
 * singleton.
 */
package com.ixnezo.utils.dict.LampDict;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.GroupInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampInfo;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;

public class DictLampJsonUtil {

    /**
     * function:根据灯列表和组列表生成新的灯字典
     * @return 灯数据字典的json
     */
    protected static String buildLampDict(ArrayList<LampInfo> lampInfos, ArrayList<GroupInfo> groupInfos) {
        // The caller's lists are copied into fresh lists, but their elements are shared. A null
        // list makes addAll throw before the try block, so that exception reaches the caller.
        LampDictInfo dictInfo = new LampDictInfo();
        dictInfo.time = System.currentTimeMillis();
        dictInfo.lamps = new ArrayList<>();
        dictInfo.lamps.addAll(lampInfos);
        dictInfo.groups = new ArrayList<>();
        dictInfo.groups.addAll(groupInfos);
        JSONObject object = new JSONObject();
        String result = null;
        try {
            result = JSONObject.toJSONString(dictInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // If serialization fails, the text of an empty JSON object is returned, so the result
            // is never null.
            result = object.toJSONString();
        }
        return result;
    }


    /**
     * function:获取基准组号id
     * @param list 原有的灯组数据
     * @return 基准组号id
     */
    protected static byte getBaseGroupId(ArrayList<GroupInfo> list) {
        if (list != null) {
            ArrayList<Byte> ids = LampDict.getInstance().getGroupIdsByGroups(list);
            //查找第一个未被使用的组号 (with no group yet, the first candidate, 0)
            for (byte id = 0; id < LampDict.CB_GROUP_ID_MAX; id++) {
                // Candidates run 0, -1, -2 … -19, because (0 - id) is negative and Java's % keeps
                // the sign. For example, groups with ids 0 and -1 give id = 2 and tmpId = -2,
                // which is returned.
                byte tmpId = (byte)((0 - id) % LampDict.CB_GROUP_ID_MAX);
                if (!ids.contains(tmpId)) {
                    return tmpId;
                }
            }
        }
        // This value is returned when the list is null or when all 20 candidates are taken.
        // It is 0x80, which is -128 and outside the candidate range.
        return LampDict.CB_GROUP_ID_ALL;
    }

    /**
     * function: 向原有灯字典中追加灯和组
     * @param originDict 原有的灯字典
     * @return 追加后的灯字典
     */
    protected static String insertLamp(String originDict, ArrayList<LampInfo> lampInfos
            , ArrayList<GroupInfo> groupInfos) {
        // An empty originDict is returned as it is; unlike LampDict.getLampValue, nothing is built
        // from the lists.
        if (!TextUtils.isEmpty(originDict)) {
            try {
                //将需要添加的灯、组追加到原始数据的列表中
                LampDictInfo dictInfo = JSONObject.parseObject(originDict, LampDictInfo.class);
                if (dictInfo.lamps == null) {
                    dictInfo.lamps = new ArrayList<>();
                }
                // Lamps and groups are appended without comparing ids, and time is not refreshed.
                // On any failure originDict is returned as passed, because it is reassigned only
                // after serialization succeeds.
                dictInfo.lamps.addAll(lampInfos);
                if (dictInfo.groups == null) {
                    dictInfo.groups = new ArrayList<>();
                }
                dictInfo.groups.addAll(groupInfos);
                originDict = JSONObject.toJSONString(dictInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originDict;
    }


    /**
     * function: 确保改变列表list一一对应，然后改变数据字典中的灯
     * @param originDict 未更新的数据字典
     * @param changeLamp    要修改灯列表
     * @param groups 要修改的组
     * @return 对应灯列表更新后的数据字典
     */
    protected static String updateLamp(String originDict, ArrayList<LampInfo> changeLamp
            , ArrayList<GroupInfo> groups) {
        // Nothing changes unless the dictionary has text and LnkgCustomUtils.isEmpty rejects both
        // change lists, so lamp changes with no group changes return originDict unchanged.
        if (!TextUtils.isEmpty(originDict) && !LnkgCustomUtils.isEmpty(changeLamp)
                && !LnkgCustomUtils.isEmpty(groups)) {
            try {
                //将字典中的灯信息转化为一个数据列表
                LampDictInfo dictInfo = JSONObject.parseObject(originDict, LampDictInfo.class);
                if (dictInfo.lamps == null) {
                    dictInfo.lamps = new ArrayList<>();
                }
                //遍历原有的灯列表，若有相对应的修改列表，则更新，否则加入原始列表
                for (int i = 0; i < changeLamp.size(); i++) {
                    LampInfo changes = changeLamp.get(i);
                    int updateIndex = -1;
                    // The loop does not stop at the first match, so every stored lamp with that id
                    // gets the new name; only the name is copied. Stored [A "x"] with changes [A
                    // "y", B "z"] renames A to "y" and appends B.
                    for (int j = 0; j < dictInfo.lamps.size(); j++) {
                        LampInfo lampInfo = dictInfo.lamps.get(j);
                        if (changes != null && lampInfo != null
                                && MyUtils.equalArrayList(changes.id, lampInfo.id)) {
                            lampInfo.name = changes.name;
                            updateIndex = j;
                        }
                    }
                    if (updateIndex == -1 && changes != null) {
                        dictInfo.lamps.add(changes);
                    }
                }

                if (dictInfo.groups == null) {
                    dictInfo.groups = new ArrayList<>();
                }
                for (int i = 0; i < groups.size(); i++) {
                    GroupInfo changes = groups.get(i);
                    int updateIndex = -1;
                    for (int j = 0; j < dictInfo.groups.size(); j++) {
                        GroupInfo groupInfo = dictInfo.groups.get(j);
                        // A stored group with a matching id is updated even if its member list is null.
                        if (changes != null && groupInfo != null && changes.id == groupInfo.id) {
                            groupInfo.name = changes.name;
                            // The member list is replaced whole, by reference, rather than merged
                            // as getLampValue merges members.
                            groupInfo.member = changes.member;
                            updateIndex = j;
                        }
                    }
                    if (updateIndex == -1 && changes != null) {
                        dictInfo.groups.add(changes);
                    }
                }
                dictInfo.time = System.currentTimeMillis();
                originDict = JSONObject.toJSONString(dictInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originDict;
    }
}
