package com.ixnezo.clib;

/**
 * A job queued in the gateway for a slave; the pages read none of it.
 */
public class RFDevWorkT {
}
