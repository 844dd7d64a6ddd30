/*
 * Holds one brand name.
 */
package com.galmevo.mcbbldirt.ui.data;

public class BrandData {
    public String brandName;
    public BrandData(String brandName) {
        this.brandName = brandName;
    }
}
