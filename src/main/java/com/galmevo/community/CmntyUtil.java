/*
 * Sorts integer event ids into three fixed groups; each method returns true only for the ids it
 * lists.
 */
package com.galmevo.community;

public class CmntyUtil {
    public static boolean isUserEvent(int eventId) {
        return (eventId == 2101
                || eventId == 2121
                || eventId == 2139
                || eventId == 2152);
    }

    public static boolean isCmntyDataEvent(int eventId) {
        return (eventId == 2163
                || eventId == 2164
                || eventId == 2166
                || eventId == 2113);
    }

    public static boolean isCmntyAndDevEvent(int eventId) {
        return (eventId == 2102
                || eventId == 2105);
    }
}
