package com.ixnezo.clib;

/**
 * An area (room) of the device's appliances; the pages read none of it.
 */
public class Area {
}
