/*
 * Plain data record for one music group: its id, name, member music ids, selection flag and modify
 * time.
 */
package com.ixnezo.clib;

public class PadGroupItem
{
    public static final short ADD_GROUP_ID = 0;
    public static final short DEFAULT_GROUP_ID = 1;

    public int id;
    public String name;
    public int [] music_id_array;
    public boolean isSelect;
    public int last_modify_time ;
}
