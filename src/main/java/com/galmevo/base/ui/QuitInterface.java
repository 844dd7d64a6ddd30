/*
 * Declares a single no-argument quit callback for implementers.
 */
package com.galmevo.base.ui;

public interface QuitInterface {
    public abstract void quit();
}
