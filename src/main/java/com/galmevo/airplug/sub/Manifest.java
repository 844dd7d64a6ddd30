/*
 * Holds the custom push-receive permission name as a constant.
 */
package com.galmevo.airplug.sub;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.galmevo.airplug.neutral.permission.MIPUSH_RECEIVE";
    }
}
