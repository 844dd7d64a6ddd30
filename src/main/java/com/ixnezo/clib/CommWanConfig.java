package com.ixnezo.clib;

/**
 * The router's WAN ports, one physical configuration each.
 */
public class CommWanConfig {
	public CommWanPhyConfig[] config;
}
