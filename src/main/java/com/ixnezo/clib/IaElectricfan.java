package com.ixnezo.clib;

/**
 * 电风扇, an appliance the device drives; the pages read none of its state.
 */
public class IaElectricfan {
}
