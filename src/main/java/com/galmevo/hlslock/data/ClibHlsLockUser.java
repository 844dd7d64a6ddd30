/*
 * Models one lock user: a validity flag, an id, an admin flag and the array of key entries.
 * Cloning copies each key entry too. The per-type helpers scan that array, either summing counts
 * or reading a frozen flag. getIdName looks up a display name stored per device and falls back to
 * a formatted id.
 */
package com.galmevo.hlslock.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibHlsLockUser implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mValid",
                "mId",
                "mIsAdmin",
                "mKeys"
        };
    }

    public static int getDictId(int id) {
        // Offsets the user id into the dictionary key space, so id 5 gives 2305.
        return id + 2300;
    }

    // 取值0和1
    public boolean mValid;
    public short mId;
    public boolean mIsAdmin;
    public ClibHlsLockKey[] mKeys;

    @Override
    protected ClibHlsLockUser clone() throws CloneNotSupportedException {
        ClibHlsLockUser cloneObj = (ClibHlsLockUser) super.clone();

        if (mKeys != null) {
            cloneObj.mKeys = mKeys.clone();
            for (int i = 0; i < mKeys.length; ++i) {
                // Each element is cloned, so every entry of mKeys must be non-null.
                cloneObj.mKeys[i] = mKeys[i].clone();
            }
        }

        return cloneObj;
    }

    public short getId() {
        return mId;
    }

    public String getIdName(long devHandle) {
        String name = ShareData.sExtDataManager.getDictValue(devHandle, getDictId(mId));
        if (SysUtils.Text.isEmpty(name)) {
            // A missing or empty stored name yields the theme's format string, filled with the id
            // formatted by the "000" pattern.
            return ThemeManager.getString(R.string.hlsl_user_id_format, SysUtils.Format.formatFloat("000", mId));
        }

        return name;
    }

    public ClibHlsLockKey[] getKeys() {
        return mKeys;
    }

    public int getLockKeyCnt(byte lockType) {
        int cnt = 0;
        if (!SysUtils.Arrays.isEmpty(mKeys)) {
            for (ClibHlsLockKey key: mKeys) {
                if (key.getKeyType() == lockType) {
                    // Adds up mKeyNum over every entry of the given type: entries of 2 and 3 give
                    // 5. No keys, or no match, give 0.
                    cnt += key.getKeyNum();
                }
            }
        }

        return cnt;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    public boolean isLockKeyFreeze(byte lockType) {
        if (!SysUtils.Arrays.isEmpty(mKeys)) {
            for (ClibHlsLockKey key : mKeys) {
                if (key.getKeyType() == lockType) {
                    // Only the first entry of the given type decides the result; with no match the
                    // result is false.
                    return key.isFreezed();
                }
            }
        }

        return false;
    }

    public boolean isValid() {
        return mValid;
    }
}
