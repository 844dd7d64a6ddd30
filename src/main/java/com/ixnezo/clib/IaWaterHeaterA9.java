package com.ixnezo.clib;

/**
 * 热水器 (A9), an appliance the device drives; the pages read none of its state.
 */
public class IaWaterHeaterA9 {
}
