package com.ixnezo.clib;

/**
 * The device's network interfaces; the pages read none of them.
 */
public class IfInfo {
}
