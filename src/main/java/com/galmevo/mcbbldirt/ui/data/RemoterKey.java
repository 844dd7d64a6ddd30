/*
 * Plain holder for one remote key and the remote it belongs to.
 */
package com.galmevo.mcbbldirt.ui.data;

public class RemoterKey {
    public byte category_id;
    public byte key_id;
    public String remoter_name;
    public byte remoter_id;/** <当设备有多个控制器时，用此字段标识控制器> */
    public String name;
    public int ImgRid;
}
