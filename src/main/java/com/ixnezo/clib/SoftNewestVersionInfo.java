package com.ixnezo.clib;

/**
 * The newest app version the server offers; the pages read none of it.
 */
public class SoftNewestVersionInfo {
}
