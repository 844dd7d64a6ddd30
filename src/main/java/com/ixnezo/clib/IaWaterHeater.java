package com.ixnezo.clib;

/**
 * 热水器, an appliance the device drives; the pages read none of its state.
 */
public class IaWaterHeater {
}
