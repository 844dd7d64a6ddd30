/*
 * Keeps each gateway's lamp dictionary as a JSON string in private SharedPreferences, reached
 * through a lazily created singleton. The editors (rename a lamp, bind lamps, delete a lamp, add,
 * modify or delete a group) read the stored string, parse it into LampDictInfo, change lamps or
 * groups, stamp the time and serialize it. They then hand the parsed result to cbLampManager,
 * store the string locally and send it to the current community through LinkageManager, which
 * queries it back one second later. They return that send's result. startCodeLamp returns -1 for
 * null input, and the other editors return 0 when nothing is stored or an exception is caught.
 * Read helpers turn stored dictionaries or search results into lists of byte-list lamp ids.
 */
package com.ixnezo.utils.dict.LampDict;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.GroupInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.cblamp.CbSearchHolderData;

import java.util.ArrayList;
import java.util.List;

public class LampDict {

    //数据字典表  灯组key所对应的值为key_cb_list
    public static final String SHARED_PREF_NAME = "cb_lamp_dict";
    public static final String CB_LAMP_KEY_SUFFIX = "_cb_list";

    /**
     * Equals -128, the same byte as LAMP_GROUP_DWFUALT_ID. getBaseGroupId also returns it when no
     * free id is left, so a group added then shares the id of the batch-bind group.
     */
    public static final byte CB_GROUP_ID_ALL = (byte) 0x80;   //冲突灯组默认值(灯批量绑定)
    /**
     * Limits getBaseGroupId's search to 20 candidate ids, 0 down to -19.
     */
    public static final byte CB_GROUP_ID_MAX = 20;         //灯组最大值
    public static final byte LAMP_GROUP_DWFUALT_ID = -128;


    //延时时间
    public static final int QUERY_DELAY_TIME = 1000;

    private static LampDict mInstance;
    /**
     * Holds one JSON dictionary per gateway; all reads and writes here go through it.
     */
    private SharedPreferences mCbDict;

    private LampDict() {
        mCbDict = CLibApplication.getAppContext()
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static LampDict getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists.
        if (mInstance == null) {
            synchronized (LampDict.class) {
                if (mInstance == null) {
                    mInstance = new LampDict();
                }
            }
        }
        return mInstance;
    }

    /**
     * function: 获取数据字典中的灯列表
     * @return 数据字典通过json转化来的灯列表信息
     */
    public ArrayList<ArrayList<Byte>> getDictLampsInGw(long gwId ) {
        // Returns an empty list when nothing is stored, the JSON cannot be parsed or it has no
        // lamps. A null lamp entry throws, and the ids gathered before it are still returned.
        ArrayList<ArrayList<Byte>> lampHolders = new ArrayList<>();
        //从本地数据字典中获取保存的新增数据
        String originDict = mCbDict.getString(getLampDictKey(gwId), "");
        if (!TextUtils.isEmpty(originDict)) {
            try {
                //将数据字典中的新增数据转化为列表
                LampDictInfo dictInfo = JSONObject.parseObject(originDict, LampDictInfo.class);
                if (dictInfo != null && dictInfo.lamps != null) {
                    for (int i = 0; i < dictInfo.lamps.size(); i++) {
                        lampHolders.add(dictInfo.lamps.get(i).id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lampHolders;
    }


    /**
     * function:从数据字典中获取k_v
     * @param gwId 网关id
     * @param lampInfos 灯数据列表
     * @param groupInfos 组数据列表
     * @return 根据信息返回符合格式要求的json
     */
    public String getLampValue(long gwId, ArrayList<LampInfo> lampInfos, ArrayList<GroupInfo> groupInfos) {
        String lampValue = mCbDict.getString(getLampDictKey(gwId), "");
        // When nothing is stored for this gateway a dictionary is built from the passed lists.
        // Otherwise the new lamps and group members are merged into the stored dictionary.
        if (TextUtils.isEmpty(lampValue)) {
            lampValue = DictLampJsonUtil.buildLampDict(lampInfos, groupInfos);
        } else {
            try {
                // Any failure in this branch leaves lampValue as the stored string, because it is
                // reassigned only after serialization.
                LampDictInfo info = JSONObject.parseObject(lampValue, LampDictInfo.class);
                if (info != null) {
                    addNewLamps(info, lampInfos);
                    if (info.groups == null) {
                        info.groups = new ArrayList<>();
                    }
                    for (GroupInfo group : groupInfos) {
                        GroupInfo stored = null;
                        // Groups are matched by byte id, and only the first stored match is merged
                        // into. A stored group -128 with members [A] and a new group -128 with [A,
                        // B] ends with [A, B]. A group id that is not stored is added whole.
                        for (GroupInfo g : info.groups) {
                            if (g != null && g.id == group.id) {
                                stored = g;
                                break;
                            }
                        }
                        if (stored == null) {
                            info.groups.add(group);
                        } else {
                            if (stored.member == null) {
                                stored.member = new ArrayList<>();
                            }
                            // A new group whose member list is null throws here, and the merge is
                            // dropped as described above.
                            for (ArrayList<Byte> id : group.member) {
                                if (!containsId(stored.member, id)) {
                                    stored.member.add(id);
                                }
                            }
                        }
                    }
                    info.time = System.currentTimeMillis();
                    lampValue = JSONObject.toJSONString(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lampValue;
    }

    // Adds each lamp whose id is not stored yet.
    private void addNewLamps(LampDictInfo info, List<LampInfo> lamps) {
        if (info.lamps == null) {
            info.lamps = new ArrayList<>();
        }
        // Because info.lamps grows during the loop, an id given twice in lamps is added once. A
        // null element in lamps, or a null lamps list, throws to the caller.
        for (LampInfo lamp : lamps) {
            if (!containsLamp(info.lamps, lamp.id)) {
                info.lamps.add(lamp);
            }
        }
    }

    private boolean containsLamp(List<LampInfo> lamps, ArrayList<Byte> id) {
        for (LampInfo lamp : lamps) {
            // Null stored entries are skipped; ids are compared by content through sameId.
            if (lamp != null && sameId(lamp.id, id)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsId(List<ArrayList<Byte>> ids, ArrayList<Byte> id) {
        for (ArrayList<Byte> item : ids) {
            if (sameId(item, id)) {
                return true;
            }
        }
        return false;
    }

    // Compared on copies, because equalArrayList sorts the lists it is given and the stored ids
    // would be written back reordered.
    private boolean sameId(ArrayList<Byte> a, ArrayList<Byte> b) {
        // Two null ids count as different, so a lamp with a null id never matches and is always
        // added.
        return a != null && b != null && MyUtils.equalArrayList(new ArrayList<>(a), new ArrayList<>(b));
    }

    public SharedPreferences getmCbDict() {
        return mCbDict;
    }

    public ArrayList<Byte> getGroupIdsByGroups(ArrayList<GroupInfo> groups) {
        // A null list gives an empty id list; a null group element throws.
        ArrayList<Byte> groupIds = new ArrayList<>();
        if (groups != null) {
            for (GroupInfo group : groups) {
                groupIds.add(group.id);
            }
        }
        return groupIds;
    }

    private ArrayList<ArrayList<Byte>> getLampIdsByLamps(ArrayList<LampInfo> lampInfos) {
        // The result holds the lamps' own id lists, not copies, so group members and lamp ids
        // share objects until serialized. A null list throws.
        ArrayList<ArrayList<Byte>> ids = new ArrayList<>();
        for (LampInfo lampInfo : lampInfos) {
            ids.add(lampInfo.id);
        }
        return ids;
    }


    /**
     * function:通过扫描搜索到的灯信息得到的灯的规范数据
     * @param list 扫描搜索到的灯
     * @return 灯的规范数据
     */
    public ArrayList<ArrayList<Byte>> getLampIdByHolderData(ArrayList<CbSearchHolderData> list) {
        ArrayList<ArrayList<Byte>> lampIds = new ArrayList<>();
        if (list != null) {
            for (CbSearchHolderData holder : list) {
                // Holders with is_code set are left out; the others contribute their code_id as it
                // is, in order.
                if (!holder.is_code) {
                    lampIds.add(holder.code_id);
                }
            }
        }
        return lampIds;
    }


    public String getLampDictKey(long gwId) {
        // Gateway 12345 gives "12345_cb_list"; this string is both the preferences key and, as
        // bytes, the community dictionary key.
        return new StringBuffer(Long.toString(gwId)).append(CB_LAMP_KEY_SUFFIX).toString();
    }

    /**
     * function:结合manager修改管理器下保存的值WithValue
     * @param gwId 网关id
     * @param value 灯/组数据的json
     */
    private void modCbLampAllInfoManager(long gwId, String value) {
        // Empty values are skipped, and parse or manager failures are only printed, so the local
        // store and community send that follow still run.
        if (!TextUtils.isEmpty(value)) {
            try {
                LampDictInfo info = JSONObject.parseObject(value, LampDictInfo.class);
                cbLampManager.getInstance().modCbLamp(gwId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * function:更新本地及服务端上的灯相关数据
     * @param key 网关
     * @param value 灯相关的数据字典
     * @return 更新网关的结果
     */
    private int updateLocalAndCmd(long key, String value) {
        String mKey = getLampDictKey(key);
        // commit writes synchronously, and its boolean result is ignored; the local copy is stored
        // before the community is updated.
        mCbDict.edit().putString(mKey, value).commit();
        int mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
        // Key and value are sent as the default-charset bytes of the strings, and the returned int
        // becomes this method's result.
        int ret = LinkageManager.getInstance().setDictOfCommunity(mCommunityId,
                mKey.getBytes(),
                value.getBytes());
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. After QUERY_DELAY_TIME the same key is queried from the community id read
        // above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkageManager.getInstance().queryDictOfCommunity(mCommunityId, mKey.getBytes());
            }
        }, QUERY_DELAY_TIME);
        return ret;
    }


    public void updateLocal(String key, String value) {
        // Stores under the full key as given, not a gateway id, and sends nothing to the
        // community; an empty key or value is ignored.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Log.Dict.d("updateDict key="+key + ", value="+value);
            mCbDict.edit().putString(key, value).commit();
        }
    }

    /**
     * function:APP向设备发送修改灯名称命令,不同地方修改后通过set dict修改
     * @param gwId 网关id
     * @param hostId 灯对应的id值
     * @param name  修改后的名称
     * @return 操作执行的结果
     */
    public int modifyLampName(long gwId, ArrayList<Byte> hostId, String name) {
        //从数据字典读取灯对应的json字段   地址码_cb_list 对应的json字符串
        String dictValue = mCbDict.getString(getLampDictKey(gwId), "");
        // Only the first lamp with the id is renamed. The dictionary is stamped, stored and sent
        // even when no lamp matched. 0 comes back only when nothing is stored, lamps is null or an
        // exception is caught.
        if (!TextUtils.isEmpty(dictValue)) {
            try {
                LampDictInfo info = JSONObject.parseObject(dictValue, LampDictInfo.class);
                if (info != null && info.lamps != null) {
                    for (int i = 0; i < info.lamps.size(); i++) {
                        LampInfo lampInfo = info.lamps.get(i);
                        if (lampInfo != null && MyUtils.equalArrayList(lampInfo.id, hostId)) {
                            lampInfo.name = name;
                            break;
                        }
                    }
                    info.time = System.currentTimeMillis();
                    String value = JSONObject.toJSONString(info);
                    modCbLampAllInfoManager(gwId, value);
                    return updateLocalAndCmd(gwId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * function：APP向设备发送批量绑定灯+新建灯组时的命令
     * @param gwId 网关id
     * @param codeIds 地址吗
     */
    public int startCodeLamp(long gwId, ArrayList<ArrayList<Byte>> codeIds) {
        // -1 marks null input, distinct from the 0 that the other editors return.
        if (codeIds == null) {
            return -1;
        }
        // Each code id becomes a lamp with an empty name, and all of them go into one group with
        // id LAMP_GROUP_DWFUALT_ID whose member list is codeIds itself. getLampValue then adds
        // only unseen lamps and members to a stored dictionary.
        ArrayList<LampInfo> lampInfos = new ArrayList<>();
        for (ArrayList<Byte> id : codeIds) {
            lampInfos.add(new LampInfo(id, ""));
        }
        ArrayList<GroupInfo> lampGroupDictInfos = new ArrayList<>();
        lampGroupDictInfos.add(new GroupInfo(LAMP_GROUP_DWFUALT_ID, "", codeIds));
        String value = getInstance().getLampValue(gwId, lampInfos, lampGroupDictInfos);

        // If merging failed in getLampValue, the value is the unchanged stored dictionary, and it
        // is still pushed to the manager, stored and sent.
        modCbLampAllInfoManager(gwId, value);
        return updateLocalAndCmd(gwId, value);
    }

    /**
     * function:APP向设备发送删除灯command
     * @param gwId 网关id
     * @param hostId 灯的地址码
     * @return 更新网关的结果
     */
    public int delLamp(long gwId, ArrayList<Byte> hostId) {
        String dictValue = mCbDict.getString(getLampDictKey(gwId), "");
        if (!TextUtils.isEmpty(dictValue)) {
            try {
                LampDictInfo info = JSONObject.parseObject(dictValue, LampDictInfo.class);
                if (info != null && info.lamps != null) {
                    // Only the first lamp with that id is removed, and below only the first
                    // matching member of each group. The dictionary is rewritten and sent even
                    // when the id was absent.
                    int index = -1;
                    for (int i = 0;i < info.lamps.size(); i++) {
                        LampInfo lampInfo = info.lamps.get(i);
                        if (lampInfo != null && MyUtils.equalArrayList(lampInfo.id, hostId)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        info.lamps.remove(index);
                    }
                    //灯所在组也需要将其去除
                    if (info.groups != null) {
                        for (int i = 0; i < info.groups.size(); i++) {
                            GroupInfo groupInfo = info.groups.get(i);
                            if (groupInfo != null) {
                                int tmp = -1;
                                for (int j = 0; j < groupInfo.member.size(); j++) {
                                    if (MyUtils.equalArrayList(groupInfo.member.get(j), hostId)) {
                                        tmp = j;
                                        break;
                                    }
                                }
                                if (tmp != -1) {
                                    groupInfo.member.remove(tmp);
                                }
                            }
                        }
                    }
                    info.time = System.currentTimeMillis();
                    String value = JSONObject.toJSONString(info);
                    modCbLampAllInfoManager(gwId, value);
                    return updateLocalAndCmd(gwId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * function 发送删除灯组命令
     * @param gwId 网关id
     * @param lampIndex 要删除的组的id
     * @return 更新网关的操作结果
     */
    public int delLampGroup(long gwId, int lampIndex) {
        //获取遍历Json
        String dictValue = mCbDict.getString(getLampDictKey(gwId), "");
        if (!TextUtils.isEmpty(dictValue)) {
            try {
                //将json转换为数据列表
                LampDictInfo info = JSONObject.parseObject(dictValue, LampDictInfo.class);
                if (info != null && info.groups != null) {
                    int index = -1;
                    for (int i = 0; i < info.groups.size(); i++) {
                        // The byte id is widened with its sign before comparison, so group -5 is
                        // deleted by passing -5, not 251. Only the first match is removed, and its
                        // lamps stay in the lamp list.
                        if (info.groups.get(i).id == lampIndex) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        info.groups.remove(index);
                    }
                    info.time = System.currentTimeMillis();
                    String value = JSONObject.toJSONString(info);
                    modCbLampAllInfoManager(gwId, value);
                    return updateLocalAndCmd(gwId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * function:修改灯组，修改管理器中json，修改本地json及设备端json
     * @param gwId 网关id
     * @param lampGroupIndex    要修改的组的id
     * @param lampInfo  新的灯列表
     * @param name  组的名称
     * @return 更新网关的结果
     */
    public int modLampGroup(long gwId, int lampGroupIndex, ArrayList<LampInfo> lampInfo, String name) {
        //获取遍历Json
        String dictValue = mCbDict.getString(getLampDictKey(gwId), "");
        if (!TextUtils.isEmpty(dictValue)) {
            try {
                //转化为数据列表，通过组id找到需要修改的组，并更新自身属性
                LampDictInfo info = JSONObject.parseObject(dictValue, LampDictInfo.class);
                if (info != null) {
                    // Lamps in lampInfo that are not yet stored are added to the lamp list. A null
                    // lampInfo throws and nothing is written.
                    addNewLamps(info, lampInfo);
                }
                // When groups is null, the updated lamp list is never written and 0 is returned.
                if (info != null && info.groups != null) {
                    for (int i = 0; i < info.groups.size(); i++) {
                        GroupInfo groupInfo = info.groups.get(i);
                        // Uses the same signed comparison as delLampGroup. The first matching
                        // group takes lampInfo's ids as its whole member list, plus the new name.
                        // With no match, the added lamps are still written.
                        if (groupInfo.id == lampGroupIndex) {
                            groupInfo.member = getLampIdsByLamps(lampInfo);
                            groupInfo.name = name;
                            break;
                        }
                    }
                    info.time = System.currentTimeMillis();
                    String value = JSONObject.toJSONString(info);
                    modCbLampAllInfoManager(gwId, value);
                    return updateLocalAndCmd(gwId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * function:往原始data中添加灯组，修改本地及服务端json
     * @param gwId  网关id
     * @param lampInfos 灯列表
     * @param name 新灯组名称
     * @return 更新网关的结果
     */
    public int addLampGroup(long gwId, ArrayList<ArrayList<Byte>> lampInfos, String name) {
        String dictValue = mCbDict.getString(getLampDictKey(gwId), "");
        if (!TextUtils.isEmpty(dictValue)) {
            try {
                LampDictInfo info = JSONObject.parseObject(dictValue, LampDictInfo.class);
                // Nothing is added when nothing is stored or the stored group list is null, and 0
                // is returned then.
                if (info != null && info.groups != null) {
                    //组号需要根据原有组列表确定
                    byte newGroupId = DictLampJsonUtil.getBaseGroupId(info.groups);
                    // The caller's lampInfos list becomes the member list directly; stored groups
                    // with ids 0 and -1 give the new group id -2.
                    GroupInfo groupInfo = new GroupInfo(newGroupId, name, lampInfos);
                    info.groups.add(groupInfo);
                    info.time = System.currentTimeMillis();
                    String value = JSONObject.toJSONString(info);
                    modCbLampAllInfoManager(gwId, value);
                    return updateLocalAndCmd(gwId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
