package com.ixnezo.clib;

/**
 * The result of adding a device.
 */
public class OperResult {
}
