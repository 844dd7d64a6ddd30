/*
 * Plain data holder with public fields for a family type's name, label strings and numeric id.
 */
package com.galmevo.linkage.datas;

/**
 * <家庭类型bean>
 *
 */
public class FamilyTypeBean {
    public String name;
    public String [] label;
    public int id;

}
