package com.ixnezo.clib;

/**
 * 暖风机, an appliance the device drives; the pages read none of its state.
 */
public class IaAirHeater {
}
