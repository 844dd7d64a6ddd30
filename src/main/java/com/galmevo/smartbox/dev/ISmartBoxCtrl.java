/*
 * Empty marker interface implemented by the smart box slave and its branch.
 */
package com.galmevo.smartbox.dev;

public interface ISmartBoxCtrl {
}
