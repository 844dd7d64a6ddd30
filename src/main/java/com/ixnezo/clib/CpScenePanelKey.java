package com.ixnezo.clib;

/**
 * A key of a scene panel, with its name.
 */
public class CpScenePanelKey {
	public String name;

	public CpScenePanelKey() {
	}

	public CpScenePanelKey(String name) {
		this.name = name;
	}
}
