/*
 * Models one device entry of a linkage rule as read from and written to JSON with fastjson: a
 * device id, its config items, and a serial list that mixes plain Long serials with LnkgMcbSn
 * master and slave groups. addSn, containSlaveSn and getSeltDevSn edit and query that mixed list.
 * makeComplete replaces each config with a deep copy of the matching cached manifest item that
 * carries this rule's set value. removeInvalidSn drops serials that Clib reports as failing
 * authentication.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 很多关联设备的联动信息
 * {
              "device": "security_sensor",
              "sn": [254297127143424,
                     837194094404896],
              "configs": [
                {
                  "name": "is_home_security",
                  "value": 1,
                  "desc": "是否启动居家布防"
                },
                {
                  "name": "cfgStayDelTime",
                  "value": 30,
                  "desc": "进入倒计时 (0-20)秒"
                },
                {
                  "name": "cfgCfgLeaveDelTime",
                  "value": 30,
                  "desc": "离开倒计时 (0-240)秒"
                }
	          ]
    }
 */
public class LnkgRuleDev implements LnkgRuleAction{
    /**
     * JSON keys matching the sample above; getters and setters bind to them through JSONField.
     */
    public static final String KEY_DEVICE = "device";
    public static final String KEY_SN = "sn";
    public static final String KEY_CONFIGS = "configs";

    private String mDevId;
    private ArrayList<LnkgCfgItemBase> mConfigs;
    /**
     * Elements are Long for a standalone device or LnkgMcbSn for a master with slaves, and every
     * reader branches on instanceof.
     */
    @SuppressWarnings("SpellCheckingInspection")
	private ArrayList<Object> mDevSns;  // 可以是Long 或 LnkgMcbSn

    @JSONField(name = KEY_DEVICE)
    public String getDevId() {
        return mDevId;
    }

    @JSONField(name = KEY_DEVICE)
    public void setDevId(String devId) {
        this.mDevId = devId;
    }

    @JSONField(name = KEY_CONFIGS)
    public ArrayList<LnkgCfgItemBase> getDevConfigs() {
        return mConfigs;
    }

    @JSONField(name = KEY_CONFIGS)
    public void setDevConfigs(ArrayList<LnkgCfgItemBase> configs) {
    	// A new list is always made, even for null input, so the later in-place set() in
    	// mergManifestInfo never changes the caller's list.
    	mConfigs = new ArrayList<LnkgCfgItemBase>();
    	if (!SysUtils.Arrays.isEmpty(configs)) {
    		mConfigs.addAll(configs);
    	}
    }

    @JSONField(name = KEY_SN)
    public ArrayList<Object> getSn() {
        // An empty list is reported as null, the same as an unset one.
        if (null != mDevSns && !mDevSns.isEmpty()) {
        	return mDevSns;
        }
        return null;
    }

    @JSONField(name = KEY_SN)
    public void setSn(JSONArray sn) {
        // Only Long, Integer (kept as Long) and JSONObject elements are kept; any other element
        // type is skipped without error.
        mDevSns = new ArrayList<Object>();
        for (int i = 0; i < sn.size(); ++i) {
        	Object obj = sn.get(i);
        	// Integers are widened to Long so that the instanceof Long checks in addSn,
        	// getSeltDevSn and removeInvalidSn match them.
        	if (obj instanceof Long || obj instanceof Integer) {
				mDevSns.add(((Number) obj).longValue());
			} else if (obj instanceof JSONObject) {
				LnkgMcbSn mcbSn = JSONObject.toJavaObject((JSONObject) obj, LnkgMcbSn.class);
				mDevSns.add(mcbSn);
			}
        }
    }
    
    @JSONField(serialize = false)
	public void setSeltDevSns(ArrayList<Object> seltDevSns) {
    	mDevSns = seltDevSns;
    }
    
    /**
     * 添加设备序列号，slaveSn为0时直接添加主设备序列号.
     */
    @JSONField(serialize = false)
    public void addSn(long masterSn, long slaveSn) {
    	// The first entry with a matching master wins: a plain Long match records nothing more, so
    	// slaveSn is not kept, while a group match adds slaveSn into that group. For example [100]
    	// with addSn(100, 7) stays [100], and addSn(200, 7) appends a group for 200 with slave 7.
    	if (null == mDevSns) {
    		mDevSns = new ArrayList<Object>();
    	}
    	
    	boolean isFind = false;
    	for (Object object : mDevSns) {
    		if (object instanceof Long) {
    			if (masterSn == (Long) object) {
    				isFind = true;
    				break;
    			}
    		} else if (object instanceof LnkgMcbSn) {
    			LnkgMcbSn mcbSn = (LnkgMcbSn) object;
    			if (mcbSn.getMasterSn() == masterSn) {
    				mcbSn.addSlaveSn(slaveSn);
    				isFind = true;
    				break;
    			}
    		}
    	}
    	
    	if (!isFind) {
    		// With no match, a slaveSn of 0 adds the master as a plain Long, and any other value
    		// starts a new group.
    		if (slaveSn == 0L) {
    			mDevSns.add(masterSn);
    		} else {
    			LnkgMcbSn mcbSn = new LnkgMcbSn();
    			mcbSn.setMasterSn(masterSn);
    			mcbSn.addSlaveSn(slaveSn);
    			mDevSns.add(mcbSn);
    		}
    	}
    }
    
    @JSONField(serialize = false)
    public boolean containSlaveSn(long slaveSn) {
    	// Only groups are checked, each against its own master; plain Long entries never match a
    	// slave serial.
    	if (!SysUtils.Arrays.isEmpty(mDevSns)) {
    		for (Object object : mDevSns) {
    			if (object instanceof LnkgMcbSn) {
    				LnkgMcbSn mcbSn = (LnkgMcbSn) object;
    				if (mcbSn.containSn(mcbSn.getMasterSn(), slaveSn)) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
    @JSONField(serialize = false)
    public boolean isSeltMulDevSns() {
    	// True only when more than one distinct serial is selected, as counted by getSeltDevSn.
    	if (SysUtils.Arrays.isEmpty(mDevSns)) {
    		return false;
    	}
    	
        List<Long> sns = getSeltDevSn();
		return sns.size() > 1;
    }
    
    @NonNull
	@JSONField(serialize = false)
    public List<Long> getSeltDevSn() {
    	// Plain serials and group slaves go into one set, so duplicates count once and group
    	// masters are left out; order follows HashSet. For example [100, group 200 with [7, 8]]
    	// gives {100, 7, 8}.
    	Set<Long> seltSns = new HashSet<Long>();
    	if (!SysUtils.Arrays.isEmpty(mDevSns)) {
    		for (Object object : mDevSns) {
				if (object instanceof Long) {
					seltSns.add((Long) object);
				} else if (object instanceof LnkgMcbSn) {
					LnkgMcbSn mcbSn = (LnkgMcbSn) object;
					ArrayList<Long> slaves = mcbSn.getSlaves();
					if (!SysUtils.Arrays.isEmpty(slaves)) {
						seltSns.addAll(slaves);
					}
				}
			}
    	}
    	return new ArrayList<Long>(seltSns);
    }

    @JSONField(serialize = false)
	public void makeComplete() throws LnkgRuleException {
        // Fails when no manifest has been cached yet, before any config is changed.
        LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (null == manifestV2) {
            throw new LnkgRuleException("rule make complete, no custom manifest yet!");
        }

        mergManifestInfo(manifestV2);
    }
    
    @JSONField(serialize = false)
	void mergManifestInfo(LnkgManifestV2 manifestV2) {
        if (null == mConfigs) {
            return;
        }

        for (int i = 0; i < mConfigs.size(); ++i) {
            LnkgCfgItemBase cfgItemBase = mConfigs.get(i);

            LnkgManifestCfgItemV2 manifestCfgItemV2 = null;
            // Global devices look configs up only in the global section, while other devices try
            // their own configs and then the common section; any miss throws, leaving items before
            // it already replaced.
            if (LnkgManifestV2.isGlobalDev(mDevId)) { // 全局设备
                manifestCfgItemV2 = (LnkgManifestCfgItemV2) manifestV2.findCfgInGlobal(cfgItemBase.getName());
                if(null == manifestCfgItemV2){
                    throw new LnkgRuleException("cannot find config in manifest globalconfig, name = " + cfgItemBase.getName());
                }
            } else { // 其他设备
                LnkgManifestDevV2 manifestDevV2 = manifestV2.findLnkgDev(mDevId);
                if (null == manifestDevV2) {
                    throw new LnkgRuleException("cannot find device in manifest , name = " + mDevId);
                }

                manifestCfgItemV2 = (LnkgManifestCfgItemV2) manifestDevV2.findCfg(cfgItemBase.getName());
                if(null == manifestCfgItemV2){ //如果设备下的cfg 找不到则会去 “清单公共”项中找一下
                    manifestCfgItemV2 = (LnkgManifestCfgItemV2) manifestV2.findCfgInComm(cfgItemBase.getName());
                }

                if(null == manifestCfgItemV2){
                    throw new LnkgRuleException("cannot find config in dev " + mDevId + " cfg name = " + cfgItemBase.getName());
                }
            }

            // The deep copy keeps the cached manifest item unchanged when replaceSetValue puts in
            // the rule's value; the copy then takes the item's place in the list.
            LnkgManifestCfgItemV2 builtinCopy = SysUtils.Clone.serializeDeepCopy(manifestCfgItemV2);
            builtinCopy.replaceSetValue(cfgItemBase);
            mConfigs.set(i, builtinCopy);
        }
    }
    
    @JSONField(serialize = false)
    void removeInvalidSn() {
        // Does nothing when Clib reports no failed devices.
        long[] failedSns = Clib.jniGetAuthFailedDev();
        if (SysUtils.Arrays.isEmpty(failedSns)) {
            return;
        }

        List<Long> invalidSnList =SysUtils.Arrays.asList(failedSns);
        if (!SysUtils.Arrays.isEmpty(mDevSns)) {
            for (int i = 0; i < mDevSns.size(); i++){
            	Object object = mDevSns.get(i);
            	boolean isRemove = false;
            	// A group is removed when its master failed or when removeInvalidSlave returns
            	// false; any other element is read as a Long serial.
            	if (object instanceof LnkgMcbSn) {
					LnkgMcbSn mcbSn = (LnkgMcbSn) object;
					if (invalidSnList.contains(mcbSn.getMasterSn())) {
						isRemove = true;
					} else if (!mcbSn.removeInvalidSlave(invalidSnList)) {
						isRemove = true;
					}
				} else if (invalidSnList.contains((Long) object)){
					isRemove = true;
				}
            	
            	if (isRemove) {
            		mDevSns.remove(i);
            		// Steps back after a removal so the element that shifted into this index is
            		// still checked.
            		i --;
            	}
            }
        }
    }
}
