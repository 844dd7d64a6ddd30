package com.ixnezo.clib;

/**
 * The air plug's IR code matching: flag 1 while matching, cur_step of max_step done, error on
 * failure.
 */
public class CodeMatchState {
	public int flag;
	public int error;
	public int cur_step;
	public int max_step;
}
