/*
 * Holds one lock history record (user id, key type, time), with equality and hashing over those
 * three fields. getUtcTime turns the stored minute count into epoch seconds.
 */
package com.galmevo.hlslock.data;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public class ClibHlsLockHistory implements Cloneable {
    // 最大有效用户id
    private static final short MAX_USER_ID = 1000;

    // 2016-01-01 00:00:00
    private static final int TIME_START = 1451577600;

    /**
     * The strings must match the field names below exactly, so renaming a field means updating
     * this list.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mKeyType",
                "mTime"
        };
    }

    public short mId;
    public byte mKeyType;
    public int mTime;

    @Override
    protected ClibHlsLockHistory clone() throws CloneNotSupportedException {
        return (ClibHlsLockHistory) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ClibHlsLockHistory that = (ClibHlsLockHistory) obj;

        return this.mId == that.mId &&
                this.mKeyType == that.mKeyType &&
                this.mTime == that.mTime;
    }

    public short getId() {
        return mId;
    }

    public byte getKeyType() {
        return mKeyType;
    }

    public int getUtcTime() {
        // mTime counts minutes from TIME_START, so mTime 10 gives TIME_START + 600. A negative or
        // overflowing result falls below TIME_START and is clamped to it.
        int ret = TIME_START + 60 * mTime;
        if (ret < TIME_START) {
            ret = TIME_START;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT < 19) {
            return Arrays.hashCode(new Object[] { mId, mKeyType, mTime });
        } else {
            return Objects.hash(mId, mKeyType, mTime);
        }
    }

    public boolean isUserInValid() {
        // Ids above MAX_USER_ID, such as 1001, count as invalid, while 1000 itself is still valid.
        return mId > MAX_USER_ID;
    }
}
