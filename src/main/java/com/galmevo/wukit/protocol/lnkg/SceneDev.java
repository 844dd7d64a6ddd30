/*
 * Lets a device say whether it supports scenes and supply its scene JSON.
 */
package com.galmevo.wukit.protocol.lnkg;

public interface SceneDev {
	public boolean isSupportScene();
	public SceneDevJson getSceneData();
}
