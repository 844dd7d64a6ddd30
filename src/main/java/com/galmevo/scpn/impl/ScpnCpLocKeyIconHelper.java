/*
 * Remembers which icon was picked for each key of one panel, identified by its serial number.
 * Choices live in a config file named keys_icon_cache as icon name strings, under a key built from
 * the serial and key number. Two parallel 24-entry arrays, matched by index, turn those names back
 * into drawable ids. An in-memory list caches each key's result, so storage is read at most once
 * per key. When nothing is stored, a key gets the icon at its own position, or else the first
 * icon.
 */
package com.galmevo.scpn.impl;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.scpn.R;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpLocKeyIconHelper extends AbsConfigHelper {
    private static final String FILE_NAME = "keys_icon_cache";
    /**
     * Serial number that keeps the stored keys of different devices apart.
     */
    private long mSn;

    private class KeyIcon {
        private int mKeyId;
        @DrawableRes
        private int mIconResId;

        private KeyIcon(int keyId, @DrawableRes int iconResId) {
            mKeyId = keyId;
            mIconResId = iconResId;
        }
    }

    /**
     * Per-key cache, searched linearly; it holds at most one entry per key id, since every
     * insertion first looks for an existing match.
     */
    private List<KeyIcon> mCacheKeyIcon;

    /**
     * Index i of mIconResIds and of mIconNameKey describes the same icon.
     */
    private int[] mIconResIds;
    private String[] mIconNameKey;

    public ScpnCpLocKeyIconHelper(long sn) {
        super(FILE_NAME);
        mSn = sn;
        mCacheKeyIcon = new ArrayList<>();
        mIconResIds = new int[] {
                R.drawable.scpn_cp_ic_key_icon1,
                R.drawable.scpn_cp_ic_key_icon2,
                R.drawable.scpn_cp_ic_key_icon3,
                R.drawable.scpn_cp_ic_key_icon4,
                R.drawable.scpn_cp_ic_key_icon5,
                R.drawable.scpn_cp_ic_key_icon6,
                R.drawable.scpn_cp_ic_key_icon7,
                R.drawable.scpn_cp_ic_key_icon8,
                R.drawable.scpn_cp_ic_key_icon9,
                R.drawable.scpn_cp_ic_key_icon10,
                R.drawable.scpn_cp_ic_key_icon11,
                R.drawable.scpn_cp_ic_key_icon12,
                R.drawable.scpn_cp_ic_key_icon13,
                R.drawable.scpn_cp_ic_key_icon14,
                R.drawable.scpn_cp_ic_key_icon15,
                R.drawable.scpn_cp_ic_key_icon16,
                R.drawable.scpn_cp_ic_key_icon17,
                R.drawable.scpn_cp_ic_key_icon18,
                R.drawable.scpn_cp_ic_key_icon19,
                R.drawable.scpn_cp_ic_key_icon20,
                R.drawable.scpn_cp_ic_key_icon21,
                R.drawable.scpn_cp_ic_key_icon22,
                R.drawable.scpn_cp_ic_key_icon23,
                R.drawable.scpn_cp_ic_key_icon24};
        mIconNameKey = new String[] {
                "ic_chengpu_key_icon1",
                "ic_chengpu_key_icon2",
                "ic_chengpu_key_icon3",
                "ic_chengpu_key_icon4",
                "ic_chengpu_key_icon5",
                "ic_chengpu_key_icon6",
                "ic_chengpu_key_icon7",
                "ic_chengpu_key_icon8",
                "ic_chengpu_key_icon9",
                "ic_chengpu_key_icon10",
                "ic_chengpu_key_icon11",
                "ic_chengpu_key_icon12",
                "ic_chengpu_key_icon13",
                "ic_chengpu_key_icon14",
                "ic_chengpu_key_icon15",
                "ic_chengpu_key_icon16",
                "ic_chengpu_key_icon17",
                "ic_chengpu_key_icon18",
                "ic_chengpu_key_icon19",
                "ic_chengpu_key_icon20",
                "ic_chengpu_key_icon21",
                "ic_chengpu_key_icon22",
                "ic_chengpu_key_icon23",
                "ic_chengpu_key_icon24"};
    }


    private int getCacheKeyIconResId(int key) {
        if (mCacheKeyIcon != null) {
            for (KeyIcon keyIcon : mCacheKeyIcon) {
                if (key == keyIcon.mKeyId) {
                    return keyIcon.mIconResId;
                }
            }
        }

        // 缓存中没有 从存储获取 并保存在缓存中
        int resId = 0;
        // A miss reads the stored name, with an empty string when nothing is saved, and maps it to
        // the id at the same index; a name not in the table yields 0.
        String nameKey = mSharedPrfHelper.take(getSharedPrfKey(key), "");
        if (!TextUtils.isEmpty(nameKey) &&  mIconResIds != null && mIconNameKey != null) {
            for (int i = 0; i < mIconResIds.length; i++) {
                if (i >= mIconNameKey.length) {
                    break;
                }
                if (nameKey.equals(mIconNameKey[i])) {
                    resId = mIconResIds[i];
                    break;
                }
            }
        }
        // Misses are cached too, including 0, so the same key does not read storage again.
        mCacheKeyIcon.add(new KeyIcon(key, resId));
        return resId;
    }

    private String getSharedPrfKey(int key) {
        // For serial 1001 and key 3 this gives key_icon_1001_3.
        return "key_icon_" + mSn + "_" + key;
    }

    private void setCacheKeyIconResId(int key, @DrawableRes int resId) {
        if (mCacheKeyIcon != null) {
            for (KeyIcon keyIcon : mCacheKeyIcon) {
                if (key == keyIcon.mKeyId) {
                    keyIcon.mIconResId = resId;
                    return;
                }
            }
            mCacheKeyIcon.add(new KeyIcon(key, resId));
        }
    }


    public @DrawableRes int getKeyIconResId(int key) {
        int resId = getCacheKeyIconResId(key);
        // 0 means no choice was found; then key 5 gives the fifth icon, while key 0 or key 30
        // gives the first.
        if (resId != 0) {
            return resId;
        }
        if (mIconResIds != null && key > 0 && key <= mIconResIds.length) {
            return mIconResIds[key - 1];
        }
        return R.drawable.scpn_cp_ic_key_icon1;
    }


    public @Nullable
    int[] getKeyIconResIds() {
        // Returns the helper's own array, not a copy.
        return mIconResIds;
    }

    public void setKeyIconRsId(int key, @DrawableRes int resId) {
        // The cache always takes the new id, but it is saved only when it matches an id in the
        // table, stored as that icon's name.
        setCacheKeyIconResId(key, resId);
        if (mIconResIds != null && mIconNameKey != null) {
            for (int i = 0; i < mIconResIds.length; i++) {
                if (i >= mIconNameKey.length) {
                    break;
                }
                if (resId == mIconResIds[i]) {
                    mSharedPrfHelper.save(getSharedPrfKey(key), mIconNameKey[i]);
                    return;
                }
            }
        }
    }
}
