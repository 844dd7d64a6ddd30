/*
 * Keeps three registries of DevType objects, one for supported types and one each for the
 * ScTimeUncheck and ProbAddDirect groups. Each query answers whether a type triple belongs to a
 * group by asking every entry's isMyType. One shared instance is reached through getInstance, and
 * the lists are copy-on-write so lookups can run while types are added or removed.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.dev.DevType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备类型管理器，管理设备类型
 *
 */
public class DevTypeManager {
    private static DevTypeManager sInstance = null;

    protected List<DevType> mSupportDevType = new CopyOnWriteArrayList<DevType>();

    protected List<DevType> mScTimeUncheckDevType = new CopyOnWriteArrayList<DevType>();

    protected List<DevType> mProbAddDirectDevType = new CopyOnWriteArrayList<DevType>();

    private DevTypeManager() {

    }

    public static DevTypeManager getInstance() {
        if (sInstance == null) {
            synchronized (DevTypeManager.class) {
                if (sInstance == null) {
                    sInstance = new DevTypeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds are not deduplicated, and lookups try entries in the order they were added.
     */
    void addProbAddDirectType(DevType type) {
        mProbAddDirectDevType.add(type);
    }

    void addScTimeUncheckType(DevType type) {
        mScTimeUncheckDevType.add(type);
    }

    void addSupportDev(DevType type) {
        mSupportDevType.add(type);
    }

    /**
     * Returns the first match in registration order, or null, so an earlier broad type wins over a
     * later narrow one.
     */
    public DevType findDevType(int mainType, int subType, int langType) {
        DevType find = null;
        for (DevType type : mSupportDevType) {
            if (type.isMyType(mainType, subType, langType)) {
                find = type;
                break;
            }
        }
        return find;
    }

    boolean isProbAddDirectType(int mainType, int subType, int langType) {
        for (DevType type : mProbAddDirectDevType) {
            if (type.isMyType(mainType, subType, langType)) {
                return true;
            }
        }
        return false;
    }

    boolean isScTimeUncheck(int mainType, int subType, int langType) {
        for (DevType type : mScTimeUncheckDevType) {
            if (type.isMyType(mainType, subType, langType)) {
                return true;
            }
        }
        return false;
    }

    boolean isSupportType(int mainType, int subType, int langType) {
        for (DevType type : mSupportDevType) {
            if (type.isMyType(mainType, subType, langType)) {
                return true;
            }
        }
        return false;
    }

    void removeSupportDev(String className) {
        // The loop walks a snapshot of the copy-on-write list, so removing inside it does not
        // throw, and every entry with a matching class name is removed.
        for (DevType type : mSupportDevType) {
            if (type.getClass().getName().equals(className)) {
                mSupportDevType.remove(type);
            }
        }
    }
}
