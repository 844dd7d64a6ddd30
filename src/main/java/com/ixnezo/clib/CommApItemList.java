/*
 * Holds a count beside the array of access points the router sees.
 */
package com.ixnezo.clib;

public class CommApItemList {
	public int count;
	public CommApItem[] items;
}
