/*
 * Holds the target address that an echo detection run uses.
 */
package com.galmevo.airplug.detect;

/**
 * 一次回声检测的参数：目的地址(IP)
 */
public class EchoParam {
    public String url;
}
