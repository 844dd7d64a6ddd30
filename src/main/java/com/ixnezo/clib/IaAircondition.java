package com.ixnezo.clib;

/**
 * 空调, an appliance the device drives; the pages read none of its state.
 */
public class IaAircondition {
}
