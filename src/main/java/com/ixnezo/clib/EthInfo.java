/*
 * Holds a list of Ethernet entries; isValidEthItem accepts an index only when the array exists, is
 * long enough and that entry's ip is nonzero.
 */
package com.ixnezo.clib;

public class EthInfo {
    public boolean valid;
    public byte num;
    public EthItemInfo[] eth_item;
    
    public boolean isValidEthItem(int index)
    {
        return ((eth_item != null) && (eth_item.length > index) && (eth_item[index].ip != 0));
    }
}
