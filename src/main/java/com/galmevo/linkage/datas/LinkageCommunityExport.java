/*
 * Snapshot of one linkage community, built from a native CLibLinkageCommunity. The constructor
 * copies the basic fields, resolves WiFi device handles to DevInfo objects through JniDataPool,
 * and wraps members, labels, shortcuts, home history and dictionary entries in export objects. It
 * also sorts the community's rules into plain and custom lists, merges shortcut rule data into the
 * shortcuts, and resolves module urls. The package-private lookup and local-edit methods then
 * search or change the dev, labels and members lists in memory, and each finder returns null,
 * false or 0 when nothing matches.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageCommunityMember;
import com.ixnezo.clib.ClibLnkgDict;
import com.ixnezo.clib.ClibLnkgHomeHis;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.JniDataPool;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;

import java.util.ArrayList;

/**
 * 联动市局底层数据处理
 *
 */
public class LinkageCommunityExport {
    public int handle;
    public int id;
    public String name;

    public boolean is_def_home;
    public boolean need_appproval;
    public String passwd; // 密码

    public String shareCode; // 分享码


    /**
     * Filled only with modules whose url resolves to an inner module in the constructor.
     */
    public ArrayList<LnkgModuleExport> modules = new ArrayList<LnkgModuleExport>();
    public ArrayList<LnkgRuleExport> rules = new ArrayList<LnkgRuleExport>(); // 规则

    /**
     * Holds the rules that are LnkgCustomRule; plain LnkgRule items go to rules instead.
     */
    public ArrayList<LnkgCustomRuleExport> rules_custom = new ArrayList<LnkgCustomRuleExport>();


    // 联动魔方使用的信息
    public ArrayList<LinkageCommunityMemberExport> members = new ArrayList<LinkageCommunityMemberExport>();
    public ArrayList<LnkgHomeHisExport> homeHis = new ArrayList<LnkgHomeHisExport>();
    /**
     * The constructor replaces this with the list from JniDataPool, so this initial empty list
     * does not survive construction.
     */
    public ArrayList<DevInfo> dev = new ArrayList<DevInfo>(); // 设备列表
    public ArrayList<LnkgLabelExport> labels = new ArrayList<LnkgLabelExport>();
    public ArrayList<LnkgShortcutExport> shortcuts = new ArrayList<LnkgShortcutExport>();
    public ArrayList<LnkgDicExport> dicts = new ArrayList<LnkgDicExport>();
    public static final int SHORTCUT_NUM = 6;



    /**
     * 初始化联动市局数据
     * @param src
     */
    LinkageCommunityExport(CLibLinkageCommunity src) {
        handle = src.handle;
        id = src.home_id;
        // A null or empty home name falls back to the localized default family name.
        if (src.home_name != null && src.home_name.length() != 0) {
            name = src.home_name;
        } else {
            name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
        }
        is_def_home = src.is_def_home;
        need_appproval = src.need_appproval;
        passwd = src.home_passwd == null ? null : new String(src.home_passwd);
        shareCode = src.share;

        // Device objects are looked up from the community's WiFi device handles.
        dev = JniDataPool.getInstance().getDevListByHandleArray(src.getWifiDevHandles());


        if (src.share_desc_array != null) {
            for (CLibLinkageCommunityMember item : src.share_desc_array) {
                members.add(new LinkageCommunityMemberExport(item));
            }
        }

        if (src.lables != null) {
            for (ClibLnkgLabel item : src.lables) {
                labels.add(new LnkgLabelExport(item));
            }
        }


        // Shortcuts must be built before the rule loop below, because that loop copies shortcut
        // rule data into them by bindRuleId.
        if (src.la_sc_key != null) {
            for (ClibLnkgShortcut item : src.la_sc_key) {
                shortcuts.add(new LnkgShortcutExport(item));
            }
        }

        if (src.home_his != null) {
            for (ClibLnkgHomeHis item : src.home_his) {
                homeHis.add(new LnkgHomeHisExport(item));
            }

        }

        if (src.dict != null) {
            for (ClibLnkgDict item :src.dict) {
                dicts.add(new LnkgDicExport(item));
            }
        }

        // An exception outside the per-item try ends the whole loop, so any later rules are
        // skipped and the failure is only logged.
        try {
            LnkgCustomManifest t = LinkageManager.getInstance().getCustomManifest();
            for (LnkgRuleBase item : src.getRules()) {
                if (item instanceof LnkgCustomRule) {
                    // A failure building one custom rule is printed and skipped, and the loop
                    // continues with the remaining rules.
                    try{
                        rules_custom.add(new LnkgCustomRuleExport((LnkgCustomRule)item, t));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } else if (item instanceof LnkgRule) {
                    rules.add(new LnkgRuleExport((LnkgRule)item));
                } else if (item instanceof LnkgShortcutRuleExport) {
                    LnkgShortcutRuleExport rule = (LnkgShortcutRuleExport)item;
                    for (LnkgShortcutExport shortcutExport : shortcuts) {
                        if (shortcutExport.bindRuleId == rule.ruleId) {
                            shortcutExport.setLastExecTime(rule.last_exec_time);
                            shortcutExport.setRuleSn(rule.includeDevSns);
                            shortcutExport.setDevConfigs(rule.includeDevConfigs, t);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.CLib.e("xxxddd inner rule to export exception, e = " + e.getMessage());
        }

        // Marks the shortcut with the greatest positive last exec time. For example, times 0, 50
        // and 30 flag index 1; a tie keeps the earlier shortcut; and if all times are zero, none
        // is flagged.
        int latestExecShortcutIndex = -1;
        int execTime = 0;
        for (int i = 0; i < shortcuts.size(); ++i) {
            LnkgShortcutExport shortcutExport = shortcuts.get(i);
            if (shortcutExport.getLastExecTime() > execTime) {
                execTime = shortcutExport.getLastExecTime();
                latestExecShortcutIndex =  i;
            }
        }
        // The index stays -1 when no shortcut has a positive exec time, so nothing is marked.
        if (latestExecShortcutIndex >= 0 && latestExecShortcutIndex < shortcuts.size()) {
            shortcuts.get(latestExecShortcutIndex).isLastExecute = true;
        }


        if (src.url_array != null) {
            for (String url : src.url_array) {
                // Urls with no matching inner module are dropped without a message.
                LnkgModule info = LinkageManager.getInstance().findInnerModule(url);
                if (info !=null) {
                    modules.add(new LnkgModuleExport(info, LinkageManager.getInstance().getManifest()));
                }
            }
        }
    }


    public ArrayList<DevInfo> getDevs() {
        return dev;
    }

    DevInfo findDev(int devhandle) {
        if (dev!= null) {
            for (DevInfo item : dev) {
                // Matches either the device's own handle or the handle of an object inside it.
                if (item.handle == devhandle || item.findObjByHandle(devhandle) != null)
                    return item;
            }
        }
        return null;
    }

    Obj FindObjByHandle(int handle) {
        if (dev != null) {
            for (DevInfo item : dev) {
                Obj rtv = item.findObjByHandle(handle);
                if (rtv != null)
                    return rtv;
            }
        }
        return null;
    }

    Obj FindObjBySn(long sn) {
        if (dev != null) {
            for (DevInfo item : dev) {
                Obj rtv = item.findObjBySn(sn);
                if (rtv != null)
                    return rtv;
            }
        }
        return null;
    }

    /**
     * Matches only top-level device sns, unlike isMyDev(long), which also searches the objects
     * inside each device.
     */
    DevInfo findMasterDev(long sn) {
        if (dev != null) {
            for (DevInfo item : dev) {
                if (item.sn == sn)
                    return item;
            }
        }
        return null;
    }
    boolean isMyDev(long sn) {
        if (dev != null) {
            for (DevInfo item : dev) {
                if (item.sn == sn)
                    return true;
                if (item.findObjBySn(sn) != null)
                    return true;
            }
        }
        return false;
    }

    boolean isMyDev(int devhandle) {
        if (dev != null) {
            for (DevInfo item : dev) {
                if (item.handle == devhandle)
                    return true;
                if (item.findObjByHandle(devhandle) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the handle of the first device that contains an object with this handle, or 0 if
     * none does; the device's own handle is not compared.
     */
    int getMasterHandle(int devhandle) {
        if (dev != null) {
            for (DevInfo item : dev) {
                if (item.findObjByHandle(devhandle) != null)
                    return item.handle;
            }
        }
        return 0;
    }

    /**
     * Returns the share of LAN entries whose sn matches a device in this community; for example, 3
     * matches out of 4 entries gives 0.75. Null or empty input gives 0.0.
     */
    public double devInLanRatio(LanDevInfo[] lan_array) {
        if (lan_array == null || lan_array.length == 0) {
            return 0.0d;
        }

        int inHome = 0;
        int count = lan_array.length;
        for (LanDevInfo info : lan_array) {
            if(findMasterDev(info.dev_sn) != null) {
                inHome++;
            }
        }

        return (double)inHome / count;
    }

    void setLocalRule(LnkgRule rule) {

    }

    void removeLocalRule(int ruleId) {

    }
    LnkgLabelExport findLabel(int id) {
        for (LnkgLabelExport item : labels) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    LinkageCommunityMemberExport getMember(int user_id) {
        for (LinkageCommunityMemberExport share : members) {
            if (user_id == share.id) {
                return share;
            }
        }
        return null;
    }

    /**
     * Renames only the first member with this id; an unknown id changes nothing.
     */
    void setMemberName(int id, String name) {
        for (LinkageCommunityMemberExport share : members) {
            if (id == share.id) {
                share.desc = name;
                break;
            }
        }
    }

    void setLocalName(String name) {
        this.name = name;
    }
    /**
     * Stopping right after the first removal avoids a ConcurrentModificationException from
     * continuing the for-each over the changed list.
     */
    void removeLocalUser(int user) {
        for (LinkageCommunityMemberExport share : members) {
            if (user == share.id) {
                members.remove(share);
                break;
            }
        }
    }

    /**
     * Removes at most one device per sn, breaking out right after each removal for the same
     * iteration reason as removeLocalUser.
     */
    void delLocalDev(long[] sns) {
        for (int i = 0; i < sns.length; ++i) {
            for (DevInfo dev_item : dev) {
                if (dev_item.sn == sns[i]) {
                    dev.remove(dev_item);
                    break;
                }
            }
        }
    }

    void addLocalDev(long[] sns) {
        for (int i = 0; i < sns.length; ++i) {
            // Devices come from UserManager by sn, and any sn it cannot find is skipped.
            DevInfo newLocalDev = UserManager.sharedUserManager().findDevBySn(sns[i]);
            if (newLocalDev != null) {
                dev.add(newLocalDev);
            }
        }
    }

    /**
     * 替换本地设备对象
     *
     * @param new_dev 新的设备对象
     *
     * @return 是否替换成功
     */
    boolean replaceDev(DevInfo new_dev) {
        // Replaces only the first device with the same handle; returns false for null input or
        // when no handle matches.
        if (null != new_dev) {
            for (int i = 0; i < dev.size(); ++i) {
                if (new_dev.handle == dev.get(i).handle) {
                    dev.set(i, new_dev);
                    return true;
                }
            }
        }

        return false;
    }
}
