/*
 * A device label with its member serial numbers, built from a ClibLnkgLabel, from another label,
 * or locally for a device type.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgLabel;

import java.util.ArrayList;

public class LnkgLabelExport {
    public short id;                    //标签id,id小于0为本地appliType对应的标签
    public String name;                 //标签名

    public ArrayList<Long> devMembers;

    public int appliType;               //默认标签对应的设备类型

    public LnkgLabelExport() {
        devMembers = new ArrayList<>();
    }

    public LnkgLabelExport(int appliType, String name) {
        // Local labels use the negated device type as id, so appliType 3 gives id -3; the cast to
        // short keeps only the low 16 bits.
        this.id = (short) -appliType;
        this.appliType = appliType;
        this.name = name;
        this.devMembers = new ArrayList<>();
    }

    /**
     * appliType stays 0 for labels read from ClibLnkgLabel.
     */
    public LnkgLabelExport(ClibLnkgLabel label) {
        this.id = label.id;
        this.name = label.label_name;
        this.devMembers = new ArrayList<>();
        if(label.sn != null) {
            for (long devsn : label.sn) {
                this.devMembers.add(devsn);
            }
        }
    }

    public LnkgLabelExport(LnkgLabelExport label){
        this.id = label.id;
        this.name = label.name;
        this.devMembers = new ArrayList<>();
        this.devMembers.addAll(label.devMembers);
        this.appliType = label.appliType;
    }

    void addDev(long sn){
        // Serial numbers already in the list are ignored, so each device appears once.
        if(!this.devMembers.contains(sn)){
            this.devMembers.add(sn);
        }
    }

    void clearDev(){
        this.devMembers.clear();
    }

    public boolean isDefaultLabel(){
        // Device types 1 to 4 count as default labels.
        return this.appliType == 2
                || this.appliType == 1
                || this.appliType == 3
                || this.appliType == 4;
    }

    boolean isSameAppliType(int type){
        return this.appliType == type;
    }
}
