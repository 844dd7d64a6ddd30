package com.ixnezo.clib;

/**
 * A time point of the thermostat's smart mode; the pages read none of it.
 */
public class XYWkqTp {
}
