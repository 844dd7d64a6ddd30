/*
 * Widget record with two string fields that is passed into LnkgInfo.jniGetWidgetInfo. clone is a
 * shallow field copy.
 */
package com.galmevo.lnkg.data;

public class ClibWidgetInfo implements Cloneable {
    
    public String mKey;
    public String mDoname;
    
    public static String[] memberSequence() {
        return new String[]{
                "mKey",
                "mDoname",
        };
    }
    
    @Override
    public ClibWidgetInfo clone() throws CloneNotSupportedException {
        return (ClibWidgetInfo) super.clone();
    }
    
}
