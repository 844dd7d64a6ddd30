/*
 * Holds a list of image path strings for one row of device images; the list stays null until it is
 * assigned.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

/**
 * 联动模型页中一行设备图片的路径
 */
public class ModuleDevsImgs {
    public ArrayList<String> imgPaths;
}
