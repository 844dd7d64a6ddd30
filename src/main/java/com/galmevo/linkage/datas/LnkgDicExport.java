/*
 * Holds a dictionary entry's key and value bytes, copied from ClibLnkgDict so later changes to its
 * arrays don't reach this object; null arrays stay null.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgDict;

import java.util.Arrays;

public class LnkgDicExport {
    public byte[] key;
    public byte[] value;

    public LnkgDicExport(ClibLnkgDict dic) {
        if(dic.key == null){
            this.key = null;
        }else{
            this.key = Arrays.copyOf(dic.key, dic.key.length);
        }

        if(dic.value == null){
            this.value = null;
        }else{
            this.value = Arrays.copyOf(dic.value, dic.value.length);
        }
    }
}
