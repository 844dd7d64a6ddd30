package com.ixnezo.clib;

/**
 * The L5 lamp (a plug with a lamp): a LedeLampInfo whose timers are comm timers.
 */
public class LedeLampL5Info extends LedeLampInfo {
}
