/*
 * Holds count and max_count beside the array of access-point templates.
 */
package com.ixnezo.clib;

public class CommApTemplateList {
	public int count;
	public int max_count;
	public CommApTemplate[] items;
}
