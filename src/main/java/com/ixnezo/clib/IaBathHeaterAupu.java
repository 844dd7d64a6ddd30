package com.ixnezo.clib;

/**
 * 浴霸 (Aupu), an appliance the device drives; the pages read none of its state.
 */
public class IaBathHeaterAupu {
}
