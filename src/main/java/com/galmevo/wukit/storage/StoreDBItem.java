/*
 * Represents one row of the t_config table as a string key and a string value, mapped through
 * xutils annotations with the key column as the id. checkValid reports whether both fields hold
 * text. getTypeValue turns the stored text back into the type of a sample value that the caller
 * passes in.
 */
package com.galmevo.wukit.storage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * @hide
 */
@Table(name = "t_config")
public final class StoreDBItem implements Serializable{
    @Id(column = "c_key")
    public String key = null;
    @Column(column = "c_value")
    public String value = null;

    public boolean checkValid(){
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value);
    }
    /**
     * The sample's runtime type picks the parser, and an empty value returns the sample itself.
     * Parse errors are not caught, so a value of "abc" with an Integer sample throws
     * NumberFormatException.
     */
    public <T extends Serializable> T getTypeValue(T out){
        if(TextUtils.isEmpty(this.value)){
            return out;
        }
        if(out instanceof Integer){
            return (T) Integer.valueOf(this.value);
        }
        if(out instanceof Long){
            return (T) Long.valueOf(this.value);
        }
        if(out instanceof Short){
            return (T) Short.valueOf(this.value);
        }
        if(out instanceof Byte){
            return (T) Byte.valueOf(this.value);
        }
        if(out instanceof Double){
            return (T) Double.valueOf(this.value);
        }
        if(out instanceof Float){
            return (T) Float.valueOf(this.value);
        }
        if(out instanceof Boolean){
            return (T) Boolean.valueOf(this.value);
        }
        if(out instanceof Character){
            // Only the first character is kept, so "xyz" read with a Character sample gives 'x'.
            return (T) Character.valueOf(this.value.charAt(0));
        }
        if(out instanceof String){
            return (T) this.value;
        }
        // Any other Serializable sample is parsed from JSON into the sample's own class.
        if(out instanceof Serializable){
            return (T) JSON.parseObject(this.value, out.getClass());
        }
        return out;
    }
}
