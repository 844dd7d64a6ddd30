package com.ixnezo.clib;

/**
 * A shortcut of a family: a named button bound to a scene (rule_id).
 */
public class ClibLnkgShortcut {
	public boolean valid;
	public String name;
	public int rule_id;
	public int timestamp;
	public boolean isLastExecute;
}
