/*
 * Holds the linkage snapshot for one user: identity, its communities, and the urls and timestamps
 * of the template and custom manifests. updateData takes the previous snapshot, refreshes each
 * manifest only when its url or timestamp changed, then pairs every community with the old one
 * that has the same handle and calls its updateData. Lookup helpers search communities by handle
 * or home_id, and replaceCommunityInfo swaps one community in place by home_id.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;

/*
	for linkage info
 */

public class CLibLinkageInfo {
    public static final int UID_INVALID = 0;

    public String nick_name;
    public String user_name;
    /**
     * getUserId reads only the first element, and returns 0 when the array is null or empty.
     */
    public int[] user_id;

    public CLibLinkageCommunity[] communities;
    public byte language;
    public byte rold_id;

    public String manifest_url; ///< 联动模板清单url
    /**
     * Together with manifest_url this is the key for the manifest in LinkageCache.
     */
    public int manifest_time; ///< 联动模板清单更新时间

    public String custom_manifest_url; ///< 自定义联动清单url
    public int custom_manifest_time; ///< 自定义联动清单更新时间

    // 更新联动信息数据
    public void updateData(CLibLinkageInfo oldInfo) {
        // Manifests are requested before any community update runs.
        updateManifest(oldInfo);
        updateCommunity(oldInfo);
    }

    private void updateCommunity(CLibLinkageInfo oldInfo) {
        if (communities != null) {
            for (CLibLinkageCommunity community : communities) {
                CLibLinkageCommunity oldCommunity = null;
                if (oldInfo != null) {
                    // Old and new communities are paired by handle, not home_id. With no match, or
                    // no old info, null is passed, so no stale cached rules are removed and
                    // modules are read from the cache.
                    oldCommunity = oldInfo.findCommunityByHandle(community.handle);
                }

                community.updateData(oldCommunity);
            }
        }
    }

    private void updateManifest(CLibLinkageInfo oldInfo) {
        // 更新联动模板清单
        if (isManifestNeedUpdate(oldInfo)) {
            LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getManifest(manifest_url, manifest_time);
        }

        // 更新自定义联动模板清单
        if (Config.getInstance().is_support_custom_linkage && isCustomManifestNeedUpdate(oldInfo)) {
            LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getCustomManifest(custom_manifest_url, custom_manifest_time);
        }
    }

    // 重新更新所有的清单信息(联动模板清单/自定义联动清单)
    public void updateManifest() {
        // 更新联动模板清单
        if (manifest_url != null) {
            // Unlike the private overload, this requests both manifests whenever their urls are
            // set, whatever the timestamps or the custom-linkage flag.
            LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getManifest(manifest_url, manifest_time);
        }

        // 更新自定义联动模板清单
        if (custom_manifest_url != null) {
            LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getCustomManifest(custom_manifest_url, custom_manifest_time);
        }
    }

    private boolean isManifestNeedUpdate(CLibLinkageInfo oldInfo) {
        boolean ret = false;
        // No url means nothing to fetch. A missing old snapshot or old url counts as changed, and
        // otherwise a different url or time does. Example: same url with time 10 then 12 gives
        // true.
        if (manifest_url != null) {
            if (oldInfo == null || oldInfo.manifest_url == null) {
                ret = true;
            } else if (!manifest_url.equals(oldInfo.manifest_url)
                    || manifest_time != oldInfo.manifest_time) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean isCustomManifestNeedUpdate(CLibLinkageInfo oldInfo) {
        boolean ret = false;
        // Same rules as isManifestNeedUpdate, applied to the custom manifest url and time.
        if (custom_manifest_url != null) {
            if (oldInfo == null || oldInfo.custom_manifest_url == null) {
                ret = true;
            } else if (!custom_manifest_url.equals(oldInfo.custom_manifest_url)
                    || custom_manifest_time != oldInfo.custom_manifest_time) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns the first community with the handle, or null.
     */
    public CLibLinkageCommunity findCommunityByHandle(int handle) {
        if (communities != null) {
            for (CLibLinkageCommunity community : communities) {
                if (community.handle == handle) {
                    return community;
                }
            }
            return null;
        }
        return null;
    }


    /**
     * 用新社区数据替换相同id的老社区数据，返回被替换的老社区，找不到时返回null
     */
    public CLibLinkageCommunity replaceCommunityInfo(CLibLinkageCommunity newCommunity) {

        // Matches by home_id and writes the new object into the same slot, so the array keeps its
        // length and order; the replaced object goes back to the caller.
        for (int i = 0; i < communities.length; i++) {
            CLibLinkageCommunity oldCommunity = communities[i];
            if (oldCommunity.home_id == newCommunity.home_id) {
                communities[i] = newCommunity;
                return oldCommunity;
            }
        }

        Log.CLibService.e("cannot find community in old info, community id = " + newCommunity.home_id);
        return null;
    }

    public CLibLinkageCommunity findCommunityById(int homeId) {
        if (communities != null) {
            for (CLibLinkageCommunity community : communities) {
                if (community.home_id == homeId) {
                    return community;
                }
            }
            return null;
        }
        return null;
    }

    public int getFirstCommunityId() {
        // 0 stands for no community in both this getter and the handle getter below.
        if(communities == null || communities.length == 0) {
            return 0;
        }else {
            return communities[0].home_id;
        }
    }

    public int getFirstCommunitHandle(){
        if(communities == null || communities.length == 0) {
            return 0;
        }else {
            return communities[0].handle;
        }
    }

    public int getUserId(){
        if(user_id == null || user_id.length == 0) {
            return 0;
        }else {
            return user_id[0];
        }
    }

    /**
     * Returns the community's own array, or null when no community has the handle.
     */
    public long [] getCommunityDevSns(int handle){
        if (communities!=null){
            for(CLibLinkageCommunity community:communities){
                if (community.handle==handle){
                    return community.getWifiDevSns();
                }
            }
        }
        return null;
    }
    public int[] getCommunityDevHandles(int handle){
        if (communities!=null){
            for(CLibLinkageCommunity community:communities){
                if (community.handle==handle){
                    return community.getWifiDevHandles();
                }
            }
        }
        return null;
    }

    /**
     * Null without a url; otherwise whatever LinkageCache returns for the url and time.
     */
    public LnkgManifest getManifest() {
        if (manifest_url == null) {
            return null;
        }

        return LinkageCache.getInstance(CLibApplication.getAppContext())
                .getManifest(manifest_url, manifest_time);
    }

    public LnkgCustomManifest getCustomManifest() {
        if (custom_manifest_url == null) {
            return null;
        }

        return LinkageCache.getInstance(CLibApplication.getAppContext())
                .getCustomManifest(custom_manifest_url, custom_manifest_time);
    }
}
