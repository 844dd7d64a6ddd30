/*
 * Callback contract letting item views pass an argument or request a UI refresh.
 */
package com.ixnezo.customview;

public interface CallBackInterface
{
    public void doSome(Object args);
    public void doRefreshUI();
}
