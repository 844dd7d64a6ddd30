package com.ixnezo.clib;

/**
 * A network port of the home server: its address and transfer rate.
 */
public class EthItemInfo {
	public String name;
	public int ip;
	public int tx_rate;
}
