package com.ixnezo.clib;

/**
 * A scene of the device; the pages read none of it.
 */
public class Scene {
}
