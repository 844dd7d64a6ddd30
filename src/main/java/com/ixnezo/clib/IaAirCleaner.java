package com.ixnezo.clib;

/**
 * 空气净化器, an appliance the device drives; the pages read none of its state.
 */
public class IaAirCleaner {
}
