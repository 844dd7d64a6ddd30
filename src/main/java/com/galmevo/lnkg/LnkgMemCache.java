/*
 * Keeps in memory the rules per community, parsed module templates, icon paths, two manifest
 * versions and an unzipped resource directory, fetching them through the shared file manager. Each
 * fetch asks the file manager with this object as the callback: a non-null return is used at once,
 * otherwise the cleared fields stay empty until onSucess or onFail sets them. A newly parsed
 * manifest re-parses the cached rules and modules of its kind, so manifest fetches can rewrite
 * entries stored by putRule and fetchModule.
 */
package com.galmevo.lnkg;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgManifestV2;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplate;
import com.galmevo.lnkg.parse.LnkgTemplateBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LnkgMemCache implements CacheCallback {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LnkgMemCache sInstance;

    private Map<Integer, List<LnkgRuleBase>> mRuleCache = new ConcurrentHashMap<>();    // 模板规则
    private Set<Integer> mRuleQueryCmnty = new HashSet<>();                         // 规则查询过的社区
    private Map<String, LnkgTemplateBase> mModuleCache = new ConcurrentHashMap<>();     // 模块
    private Map<String, String> mImageCache = new ConcurrentHashMap<>();                // 图片资源

    // 资源包专用
    private String mResourceUrl;
    /**
     * With mResourceUrl, this is the key getResourceDir compares before reusing
     * mResourceUnzippedDir; onFail and cleanBySwitchLanguage zero it so the next call fetches
     * again.
     */
    private int mResourceVersion;
    private String mResourceUnzippedDir;

    /**
     * URL and timestamp together let fetchManifestV1 skip a repeated request; onFail and
     * cleanBySwitchLanguage reset them so the next call fetches again.
     */
    private String mManifestV1Url;
    private int mManifestV1Timestamp;
    private LnkgManifestV1 mManifestV1;

    private String mManifestV2Url;
    private int mManifestV2Timestamp;
    private LnkgManifestV2 mManifestV2;

    /**
     * One timestamp covers every cached module: fetchModule clears the whole of mModuleCache
     * whenever it is called with a different value.
     */
    private int mModuleTimestamp;

    private LnkgMemCache() {
    }

    /**
     * The unlocked check avoids locking once the instance exists; the second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static LnkgMemCache getInstance() {
        if (sInstance == null) {
            synchronized (LnkgMemCache.class) {
                if (sInstance == null) {
                    sInstance = new LnkgMemCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Nothing in this class removes a community from the queried set, not even
     * cleanBySwitchLanguage.
     */
    public boolean isCmntyRuleQueried(int cmntyId) {
        return mRuleQueryCmnty.contains(cmntyId);
    }

    public void setRuleQueried(int cmntyId) {
        mRuleQueryCmnty.add(cmntyId);
    }

    public void fetchManifestV1(String url, int timestamp) {
        if (mManifestV1Timestamp == timestamp && mManifestV1Url != null && mManifestV1Url.equals(url)) {
            return; // 地址和时间没有变化，无需更新
        }
        // The key is stored and the old manifest dropped before fetching, so a repeated call while
        // a callback is pending is skipped and getManifestV1 returns null until new content is
        // parsed.
        mManifestV1Timestamp = timestamp;
        mManifestV1Url = url;
        mManifestV1 = null;

        String content = LnkgShareData.sFileManager.getFile(url, timestamp,
                LnkgFileManager.FileType.MANIFEST_V1, this);
        // On a null return the same parse and updateByManifestV1 run later in onSucess for type
        // MANIFEST_V1.
        if (content != null) {
            mManifestV1 = LnkgManifestV1.parseManifest(content);
            if (mManifestV1 != null) {
                updateByManifestV1();
            }
        }
    }

    /**
     * Same steps as fetchManifestV1, applied to the V2 key fields, parser and updateByManifestV2.
     */
    public void fetchManifestV2(String url, int timestamp) {
        if (mManifestV2Timestamp == timestamp && mManifestV2Url != null && mManifestV2Url.equals(url)) {
            return; // 地址和时间没有变化，无需更新
        }
        mManifestV2Timestamp = timestamp;
        mManifestV2Url = url;
        mManifestV2 = null;

        String content = LnkgShareData.sFileManager.getFile(url, timestamp,
                LnkgFileManager.FileType.MANIFEST_V2, this);
        if (content != null) {
            mManifestV2 = LnkgManifestV2.parseManifest(content);
            if (mManifestV2 != null) {
                updateByManifestV2();
            }
        }
    }

    public void fetchModule(String moduleUrl, int timestamp) {
        LnkgTemplateBase json = null;
        // With an unchanged timestamp only a cache hit for this URL ends the call; a new timestamp
        // first drops modules of every URL, e.g. cached at 100 and called with 101 empties the
        // map.
        if (mModuleTimestamp == timestamp) {
            // 如果时间戳没有变化，从缓存中取
            json = mModuleCache.get(moduleUrl);
        } else {
            // 时间戳变化，清除缓存
            mModuleTimestamp = timestamp;
            mModuleCache.clear();
        }
        if (json != null) {
            return; // 有缓存，无需从网络或文件获取
        }

        String content = LnkgShareData.sFileManager.getFile(moduleUrl, timestamp,
                LnkgFileManager.FileType.MODULE, this);
        if (content != null) {
            try {
                // 只用到模租ID，因此直接用父类解析
                int moduleId = JSONObject.parseObject(content, LnkgTemplateBase.class).getModuleId();
                if (LnkgTemplate.isMyTemlateID(moduleId)) {
                    json = LnkgTemplate.parseLnkgModule(content);
                } else if (LnkgLiteTemplate.isMyTemplateID(moduleId)) {
                    json = LnkgLiteTemplate.parseLnkgModule(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (json != null) {
                mModuleCache.put(moduleUrl, json);
            }
        }
    }

    /**
     * Returns the cached or locally available path, or null when none is available yet; then the
     * same URL is requested again with backImageLoader so that caller is notified, while an ICON
     * delivery to onSucess fills mImageCache.
     */
    public String getImage(String iconUrl, CacheCallback backImageLoader) {
        String imagePath;
        // 查找缓存
        imagePath = mImageCache.get(iconUrl);
        if (imagePath != null) {
            return imagePath; // 有缓存，无需从网络或文件获取
        }

        // 从文件或者网络获取
        imagePath = LnkgShareData.sFileManager.getFile(iconUrl, 0, LnkgFileManager.FileType.ICON, this);
        if (imagePath == null) {
            // 网络获取，导致需要外部回调
            LnkgShareData.sFileManager.getFile(iconUrl, 0, LnkgFileManager.FileType.ICON, backImageLoader);
        } else {
            mImageCache.put(iconUrl, imagePath);
        }
        return imagePath;
    }

    /**
     * Each LnkgTemplateRule is rebuilt from its stored JSON, copyClibInfo carries data from the
     * old object to the new one, and the new rule takes the same index; a null parse keeps the old
     * rule.
     */
    private void updateByManifestV1() {
        LnkgRuleBase rule;
        for (List<LnkgRuleBase> rules : mRuleCache.values()) {
            for (int i = 0; i < rules.size(); i++) {
                rule = rules.get(i);
                if (rule instanceof LnkgTemplateRule) {
                    rule = LnkgRuleBase.parseRule(rule.getRuleJson());
                    if (rule != null) {
                        rule.copyClibInfo(rules.get(i));
                        rules.set(i, rule);
                    }
                }
            }
        }

        LnkgTemplateBase base;
        // Entries with module id 1 are rebuilt as LnkgTemplate from their JSON; a failed rebuild
        // removes the entry, which the ConcurrentHashMap iterator tolerates without
        // ConcurrentModificationException.
        for (Map.Entry<String, LnkgTemplateBase> entry : mModuleCache.entrySet()) {
            base = entry.getValue();
            if (base.getModuleId() == 1) {
                LnkgTemplate old = LnkgTemplate.parseLnkgModule(base.getJson());
                if (old != null) {
                    entry.setValue(old);
                } else {
                    mModuleCache.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Mirror of updateByManifestV1 for V2: it rebuilds LnkgCustomRule entries and modules with id
     * 1895825408 as LnkgLiteTemplate.
     */
    private void updateByManifestV2() {
        LnkgRuleBase rule;
        for (List<LnkgRuleBase> rules : mRuleCache.values()) {
            for (int i = 0; i < rules.size(); i++) {
                rule = rules.get(i);
                if (rule instanceof LnkgCustomRule) {
                    rule = LnkgRuleBase.parseRule(rule.getRuleJson());
                    if (rule != null) {
                        rule.copyClibInfo(rules.get(i));
                        rules.set(i, rule);
                    }
                }
            }
        }

        LnkgTemplateBase base;
        for (Map.Entry<String, LnkgTemplateBase> entry : mModuleCache.entrySet()) {
            base = entry.getValue();
            if (base.getModuleId() == 1895825408) {
                LnkgLiteTemplate old = LnkgLiteTemplate.parseLnkgModule(base.getJson());
                if (old != null) {
                    entry.setValue(old);
                } else {
                    mModuleCache.remove(entry.getKey());
                }
            }
        }

    }

    /**
     * Linear scan returning the first module with the id; among several with the same id, which
     * one wins follows the map's iteration order.
     */
    private LnkgTemplateBase findModule(int moduleId) {

        for (LnkgTemplateBase base : mModuleCache.values()) {
            if (base.getModuleId() == moduleId) {
                return base;
            }
        }
        return null;
    }

    public LnkgManifestV1 getManifestV1() {
        return mManifestV1;
    }

    public LnkgManifestV2 getManifestV2() {
        return mManifestV2;
    }

    /**
     * Clearing keys along with values makes every next fetch go to the file manager; mRuleCache
     * and mRuleQueryCmnty are kept.
     */
    public void cleanBySwitchLanguage() {
        mManifestV1 = null;
        mManifestV1Url = null;
        mManifestV1Timestamp = 0;
        mManifestV2 = null;
        mManifestV2Url = null;
        mManifestV2Timestamp = 0;
        mModuleCache.clear();
        mModuleTimestamp = 0;
        mImageCache.clear();

        mResourceUnzippedDir = null;
        mResourceUrl = null;
        mResourceVersion = 0;
    }

    /**
     * Matches exact class names, so subclasses do not count, and the break counts each rule once
     * even if a class is listed twice; e.g. rules of classes A, B, A with clazz {A, A} give 2. An
     * unknown community or no classes gives 0.
     */
    public int cmntyRuleCount(int cmntyId, Class<? extends LnkgRuleBase>... clazz) {
        int count = 0;
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                for (Class<? extends LnkgRuleBase> c : clazz) {
                    if (c.getName().equals(rule.getClass().getName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Always returns a new list, empty when the community has no rules.
     */
    public List<LnkgRuleBase> getCmntyRules(int cmntyId) {
        // 拷贝一份缓存内容，主要是防止在查询过程中规则被删除或修改
        List<LnkgRuleBase> rules = new ArrayList<>();
        List<LnkgRuleBase> crules = mRuleCache.get(cmntyId);
        if (crules != null) {
            rules.addAll(crules);
        }
        return rules;
    }

    public void putRule(int cmntyId, LnkgRuleBase rule) {
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules == null) {
            // A CopyOnWriteArrayList lets the for-each loops in getRule and cmntyRuleCount iterate
            // a snapshot while rules are replaced or removed.
            rules = new CopyOnWriteArrayList<>();
            mRuleCache.put(cmntyId, rules);
        }

        // 规则表中不存在时，就在末尾插入，否则就替换
        int index = rules.size();
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).getRuleId() == rule.getRuleId()) {
                rules.remove(i);
                index = i;
                break;
            }
        }
        rules.add(index, rule);
    }

    public void excludeRule(int cmntyId, List<Integer> lastRules) {
        // 删除不在lastRules缓存中的规则
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules == null) {
            return;
        }

        // Decrementing i after a removal re-checks the index the next rule shifted into; e.g. ids
        // 3, 5, 7 with lastRules [7]: 3 is removed, i returns to 0, 5 is removed, then 7 is kept.
        for (int i = 0; i < rules.size(); i++) {
            int id = rules.get(i).getRuleId();
            if (!lastRules.contains(id)) {
                rules.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns the first rule with the id, or null when none matches or the community has no list.
     */
    public LnkgRuleBase getRule(int cmntyId, int ruleId) {
        List<LnkgRuleBase> rules = mRuleCache.get(cmntyId);
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule.getRuleId() == ruleId) {
                    return rule;
                }
            }
        }
        return null;
    }

    public String getResourceDir(String url, int timeStamp,
                                 CacheCallback backImageLoader) {
        // Reuses the directory only when version, URL and a stored directory all match; url must
        // be non-null since equals is called on it.
        if (timeStamp == mResourceVersion && url.equals(mResourceUrl) &&
                mResourceUnzippedDir != null) {
            // 资源包未发生变化，直接使用当前缓存的解压包文件夹位置
            return mResourceUnzippedDir;
        }
        // The key is stored before fetching so onFail can match this URL and a later
        // MANIFESTV2_RESOURCE delivery fills mResourceUnzippedDir.
        mResourceUrl = url;
        mResourceVersion = timeStamp;
        mResourceUnzippedDir = null;

        mResourceUnzippedDir = LnkgShareData.sFileManager.getFile(url, timeStamp, LnkgFileManager.FileType.MANIFESTV2_RESOURCE, this);
        // As in getImage, a null result sends a second request with backImageLoader and null is
        // returned.
        if (mResourceUnzippedDir == null) {
            LnkgShareData.sFileManager.getFile(url, timeStamp,
                    LnkgFileManager.FileType.MANIFESTV2_RESOURCE, backImageLoader);
        }
        return mResourceUnzippedDir;
    }

    public ArrayList<LnkgTemplateBase> getModules() {
        ArrayList<LnkgTemplateBase> bases = new ArrayList<>();
        // Sorting a copy leaves mModuleCache untouched and lets callers change the returned list.
        bases.addAll(mModuleCache.values());
        Collections.sort(bases); // 要保证UI显示的排序问题，模板都要实现Comparable接口
        return bases;
    }

    public LnkgTemplateBase getModule(int moduleId) {
        return findModule(moduleId);
    }

    @Override
    public void onFail(String url, LnkgFileManager.FileType type) {
        // URLs are checked against V1, V2, then the resource key, and only the first match is
        // reset; module and icon failures change nothing. Clearing a key makes the next fetch with
        // the same URL and timestamp request again.
        if (url.equals(mManifestV1Url)) {
            mManifestV1Url = null;
            mManifestV1Timestamp = 0;
            mManifestV1 = null;
        } else if (url.equals(mManifestV2Url)) {
            mManifestV2Url = null;
            mManifestV2Timestamp = 0;
            mManifestV2 = null;
        } else if (url.equals(mResourceUrl)) {
            mResourceUrl = null;
            mResourceVersion = 0;
            mResourceUnzippedDir = null;
        }
    }

    @Override
    public void onSucess(String url, String content, LnkgFileManager.FileType type) {
        // The URL is not compared with the stored keys, so any delivered manifest replaces the
        // current one.
        switch (type) {
            case MANIFEST_V1:
                mManifestV1 = LnkgManifestV1.parseManifest(content);
                if (mManifestV1 != null) {
                    updateByManifestV1();
                }
                break;
            case MANIFEST_V2:
                mManifestV2 = LnkgManifestV2.parseManifest(content);
                if (mManifestV2 != null) {
                    updateByManifestV2();
                }
                break;
            case MODULE:
                LnkgTemplateBase json = null;
                try {
                    // Unlike fetchModule, the base parse stays in json when neither template class
                    // claims the id, so that object is still cached under the URL.
                    json = JSONObject.parseObject(content, LnkgTemplateBase.class);
                    int moduleId = json.getModuleId();

                    if (LnkgTemplate.isMyTemlateID(moduleId)) {
                        json = LnkgTemplate.parseLnkgModule(content);
                    } else if (LnkgLiteTemplate.isMyTemplateID(moduleId)) {
                        json = LnkgLiteTemplate.parseLnkgModule(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    json = null;
                }

                if (json != null) {
                    mModuleCache.put(url, json);
                }
                break;
            case ICON:
                // For icons the content is the local path, which getImage later returns from
                // mImageCache.
                mImageCache.put(url, content);
                break;
            case MANIFESTV2_RESOURCE:
                mResourceUnzippedDir = content;
                break;
            default:
                break;
        }
    }
}
