package com.ixnezo.clib;

/**
 * The camera's pan and tilt, and their limits.
 */
public class VideoInfo {
	public short lr_degree;
	public short ud_degree;
	public short lr_degree_max;
	public short ud_degree_max;
}
