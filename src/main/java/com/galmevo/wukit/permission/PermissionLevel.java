/*
 * The three permission levels given to PermissionManager checks and registrations.
 */
package com.galmevo.wukit.permission;

public enum PermissionLevel {
    SU,
    ADMIN,
    EVERY_ONE
}
