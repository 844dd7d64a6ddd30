package com.ixnezo.clib;

/**
 * A key of a scene panel, and its name.
 */
public class ScenePanelKey {
	public boolean valid;
	public String name;
}
