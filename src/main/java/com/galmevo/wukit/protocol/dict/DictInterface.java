/*
 * Lets a dictionary report all of its keys and its valid item count.
 */
package com.galmevo.wukit.protocol.dict;

public interface DictInterface {

    /**
     * 获取所有的字典key
     */
    public String[] getDictKeys();

    /**
     * 获取字典项数量
     */
    public int getDictValidNum();
}
