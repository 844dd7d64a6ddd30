/*
 * Keeps parsed manifests, rules and modules in memory, each in its own HashMap keyed by gateway
 * and id values. Lookups and removals reuse one scratch key per map, refilled by setValue, while
 * puts create a fresh key because the map keeps the key object. Every get, put and remove runs
 * inside synchronized on the map it touches, which also covers that map's scratch key. As a
 * LinkageCache register, update parses a downloaded JSON file and stores the result, or has
 * LinkageCache drop the entry when parsing fails.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;

import java.util.HashMap;
import java.util.Map;

public class LnkgJsonMemCache implements LinkageCache.CacheRegister {
    /** 模块创建信息. */
    private Map<JsonManifestKey, LnkgManifest> manifests;
    /** 联动规则信息. */
    private Map<JsonRuleKey, LnkgRuleBase> rules;
    /** 模块信息. */
    private Map<JsonModuleKey, LnkgModule> modules;

    /**
     * Scratch keys whose contents change on every lookup; each is only used inside the lock of the
     * matching map.
     */
    private JsonManifestKey tmpManifestKey;
    private JsonRuleKey tmpRuleKey;
    private JsonModuleKey tmpModuleKey;

    public LnkgJsonMemCache(){
        manifests = new HashMap<>();
        rules = new HashMap<>();
        modules = new HashMap<>();

        tmpManifestKey = new JsonManifestKey(null, 0);
        tmpRuleKey = new JsonRuleKey(0, 0, 0);
        tmpModuleKey = new JsonModuleKey(null, 0, 0);
    }

    public void clearManifest(){
        this.manifests.clear();
    }

    public void clearModule(){
        this.modules.clear();
    }

    public void clearRule(){
        this.rules.clear();
    }

    public LnkgCustomManifest getCustomManifest(String gatewayId, int objId){
        synchronized (manifests){
            LnkgManifest manifest = manifests.get(this.tmpManifestKey.setValue(gatewayId, objId));
            // Returns null when the stored manifest is not a custom manifest.
            return  manifest instanceof LnkgCustomManifest ? (LnkgCustomManifest)manifest : null;
        }
    }

    public LnkgManifest getManifest(String gatewayId, int objId){
        synchronized (manifests){
            return manifests.get(this.tmpManifestKey.setValue(gatewayId, objId));
        }
    }

    /**
     * Searches by module and linkage id without a gateway: the first stored key that
     * sameModuleById accepts is copied into the scratch key, which then looks up the module.
     * Returns null when no key matches.
     */
    public LnkgModule getModule(int moduleId, int linkageId){
        LnkgModule module = null;
        boolean exists = false;
        synchronized (modules){
            this.tmpModuleKey.setValue(null, linkageId, moduleId);
            for(JsonModuleKey key: this.modules.keySet()){
                if(key.sameModuleById(this.tmpModuleKey)){
                    this.tmpModuleKey.copyValue(key);
                    exists = true;
                    break;
                }
            }

            if(exists) {
                module = this.modules.get(this.tmpModuleKey);
            }
        }

        return module;
    }

    public LnkgModule getModule(String gwSn, int linkageId){
        synchronized (modules){
            // Looked up with module id 0, since the caller gives only the gateway and linkage id.
            return this.modules.get(this.tmpModuleKey.setValue(gwSn, linkageId, 0));
        }
    }

    public LnkgRuleBase getRule(int homeId, int appId, int ruleId){
        synchronized (rules){
            return this.rules.get(this.tmpRuleKey.setValue(homeId, appId, ruleId));
        }
    }

    public void putCustomManifest(String gatewayId, int objId, LnkgCustomManifest manifest){
        synchronized (manifests){
            this.manifests.put(new JsonManifestKey(gatewayId, objId), manifest);
        }
    }

    public void putManifest(String gatewayId, int objId, LnkgManifest manifest){
        synchronized (manifests){
            this.manifests.put(new JsonManifestKey(gatewayId, objId), manifest);
        }
    }

    public void putModule(String gwSn, int linkageId, LnkgModule module){
        synchronized (modules){
            // The module id for the key comes from the module itself.
            this.modules.put(new JsonModuleKey(gwSn, linkageId, module.module_id), module);
        }
    }

    public void putRule(int homeId, int appId, int ruleId, LnkgRuleBase rule){
        synchronized (rules){
            this.rules.put(new JsonRuleKey(homeId, appId, ruleId), rule);
        }
    }

    public void removeManifest(String gatewayId, int objId){
        synchronized (manifests){
            this.manifests.remove(this.tmpManifestKey.setValue(gatewayId, objId));
        }
    }

    public void removeModule(String gwSn, int linkageId){
        synchronized (modules){
            this.modules.remove(this.tmpModuleKey.setValue(gwSn, linkageId, 0));
        }
    }

    public void removeRule(int homeId, int appId, int ruleId){
        synchronized (rules){
            this.rules.remove(this.tmpRuleKey.setValue(homeId, appId ,ruleId));
        }
    }

    @Override
    public void update(String impacted, int cacheId, LinkageCache.TYPE type, String newPath){
        switch (type){
            case TYPE_JSON_MODULE:
                // An empty path leaves the cache unchanged; impacted and cacheId serve as the
                // gateway id and object id of the stored entry.
                if(!TextUtils.isEmpty(newPath)) {
                    LnkgModule module = LnkgModule.parseModule(newPath);
                    if (module != null) {
                        this.putModule(impacted, cacheId, module);
                    }else{
                        // A file that does not parse is removed through LinkageCache rather than
                        // kept.
                        LinkageCache.getInstance(CLibApplication.getAppContext()).removeModule(impacted, cacheId);
                    }
                }
                break;
            case TYPE_JSON_MANIFEST:
                if(!TextUtils.isEmpty(newPath)) {
                    LnkgManifest manifest = LnkgManifest.parseManifest(newPath);
                    if (manifest != null) {
                        this.putManifest(impacted, cacheId, manifest);
                    }else{
                        LinkageCache.getInstance(CLibApplication.getAppContext()).removeManifest(impacted, cacheId);
                    }
                }
                break;
            case TYPE_JSON_CUSTOM_MANIFEST:
                if(!TextUtils.isEmpty(newPath)) {
                    LnkgCustomManifest customManifest = LnkgCustomManifest.parseManifest(newPath);
                    if (customManifest != null) {
                        this.putCustomManifest(impacted, cacheId, customManifest);
                    }else{
                        LinkageCache.getInstance(CLibApplication.getAppContext()).removeCustomManifest(impacted, cacheId);
                    }
                }
                break;
            default:
                break;
        }
    }
}
