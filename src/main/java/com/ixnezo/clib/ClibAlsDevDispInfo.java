package com.ixnezo.clib;

/**
 * The extra information of a device's login analysis; the pages read none of it.
 */
public class ClibAlsDevDispInfo {
}
