package com.galmevo.community.up_top;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.OnDefStoreListener;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Process-wide singleton keeping pin-to-top data per community ID; each community's file is read
 * once, then served from the in-memory cache.
 */
public class UpTopDataHelper {
    private static final String FILE_NAME_FORMAT = "config_up_top_%d.cfg";
    private static volatile UpTopDataHelper sHelper;
    private SparseArray<UpTopDataInfo> mCacheUpTopInfoMaps = new SparseArray<>();
    private IFileStore mFileStore;

    private UpTopDataHelper() {
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        mFileStore.changeDir(FileHelper.DIR_FMWK_CONFIG);
    }

    /**
     * 配置置顶信息（仅直接设置到本地文件排序）
     *
     * @param cid        社区ID
     * @param identifyId 需要置顶的设备唯一标识
     */
    public void configUpToTop(int cid, String identifyId) {
        // 读取本地缓存的置顶数据
        UpTopDataInfo localInfo = checkReadLocalFile(cid);
        // This changes the cached object, so later getWeight calls see the new weight at once.
        localInfo.upToTopItem(identifyId);
        // 保存到本地
        saveUpTopDataInfo(localInfo);
    }

    /**
     * 移除置顶配置
     *
     * @param cid        社区ID
     * @param identifyId 需要置顶的设备唯一标识
     */
    public void removeUpToTop(int cid, String identifyId) {
        // 读取本地缓存的置顶数据
        UpTopDataInfo localInfo = checkReadLocalFile(cid);
        localInfo.removeUpTopItem(identifyId);
        // 保存到本地
        saveUpTopDataInfo(localInfo);
    }

    /**
     * 获取这个设备置顶的权重值
     *
     * @param cid         社区ID
     * @param identifyId  需要置顶的设备唯一标识
     * @return {@link UpTopDataItem#DEFAULT_WEIGHT} or 置顶权重值
     */
    public int getWeight(int cid, String identifyId) {
        // 读取本地缓存的置顶数据
        UpTopDataInfo localInfo = checkReadLocalFile(cid);
        // No items, or maxWeight still 0, means nothing is pinned, so every device gets the
        // default weight.
        if (! localInfo.hasUpTopItems()) {
            return UpTopDataItem.DEFAULT_WEIGHT;
        }

        // 遍历数据，找到本次请求的设备，返回其对应的权重值
        for (UpTopDataItem item : localInfo.mItems) {
            if (item.sameIdentifyId(identifyId)) {
                // Marks the item as in use so the next checkUnUsedItems keeps it. Items never
                // looked up here since loading stay inactive and get pruned.
                item.setActive(true);
                return item.weight;
            }
        }

        return UpTopDataItem.DEFAULT_WEIGHT;
    }

    /**
     * 检查时候被标记为活跃值{@link UpTopDataItem#isActive()}, 不活跃的都将会被移除
     */
    public void checkUnUsedItems(int cid) {
        // Reads the cache only. If nothing loaded this cid in this process, nothing is pruned.
        UpTopDataInfo localInfo = mCacheUpTopInfoMaps.get(cid);
        if (localInfo != null && localInfo.checkUnUsedUpTopItem()) {
            saveUpTopDataInfo(localInfo);
        }
    }


    //********************** inner helper ***********************************
    public static UpTopDataHelper getHelper() {
        if (null == sHelper) {
            synchronized (UpTopDataHelper.class) {
                if (null == sHelper) {
                    sHelper = new UpTopDataHelper();
                }
            }
        }
        return sHelper;
    }

    @NonNull
    private UpTopDataInfo checkReadLocalFile(int cid) {
        UpTopDataInfo localInfo = mCacheUpTopInfoMaps.get(cid);
        if (localInfo == null) {
            // A missing or empty file yields a fresh info tagged with cid. A parsed file keeps the
            // communityId stored in its JSON.
            byte[] bytes = mFileStore.takeBytes(getUpTopFileName(cid));
            if (! SysUtils.Arrays.isEmpty(bytes)) {
                String json = new String(bytes);
                localInfo = JSON.parseObject(json, UpTopDataInfo.class);
            } else {
                localInfo = new UpTopDataInfo();
                localInfo.communityId = cid;
            }
            // Cached even when the file was empty, so each cid's file is read at most once per
            // process.
            mCacheUpTopInfoMaps.put(cid, localInfo);
        }
        return localInfo;
    }

    private String getUpTopFileName(int cid) {
        // For example, cid 12 gives "config_up_top_12.cfg".
        return SysUtils.Text.format(FILE_NAME_FORMAT, cid);
    }

    private void saveUpTopDataInfo(@NonNull UpTopDataInfo localInfo) {
        // Writes once anything was ever pinned (maxWeight non-zero), so removing the last pin is
        // saved as well; otherwise the existing file is left untouched.
        if (localInfo.maxWeight != 0) {
            String json = JSON.toJSONString(localInfo);
            Log.Tools.d("save up to top config , json = %s.", json);
            // active is excluded from JSON, so every item read back from this file starts
            // inactive.
            mFileStore.saveBytes(getUpTopFileName(localInfo.communityId),
                    json.getBytes(),
                    new OnDefStoreListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Log.Tools.d("save up to top config , result = %s.", aBoolean);
                        }
                    });
        }
    }
}
