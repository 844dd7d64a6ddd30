package com.ixnezo.clib;

/**
 * A scene or rule of a family: rule, its JSON text; state, its run state.
 */
public class CLibLinkageRule {
	public int rule_id;
	public boolean enable;
	public byte state;
	public int last_exec_time;
	public String rule;
}
