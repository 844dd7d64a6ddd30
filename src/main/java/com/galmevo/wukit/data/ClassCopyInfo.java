/*
 * Plain record pairing a class name with its list of field records.
 */
package com.galmevo.wukit.data;

import java.util.ArrayList;

/**
 * 类复制信息
 */
public class ClassCopyInfo {
    public String mName;
    public ArrayList<ClassCopyField> mFields;
}
