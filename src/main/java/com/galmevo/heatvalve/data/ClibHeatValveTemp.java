/*
 * Holds manual, heat and economy temperatures as shorts, with plain accessors, a manual-off test
 * and a field-order list.
 */
package com.galmevo.heatvalve.data;

public class ClibHeatValveTemp implements Cloneable {
    public short mEconomyTemp;
    public short mHeatTemp;
    public short mManualTemp;
    
    /**
     * Order is manual, heat, economy, unlike the declaration order; toString prints the fields in
     * the same order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mManualTemp",
                "mHeatTemp",
                "mEconomyTemp",
        };
    }

    @Override
    protected ClibHeatValveTemp clone() throws CloneNotSupportedException {
        return (ClibHeatValveTemp) super.clone();
    }

    public short getEconomyTemp() {
        return mEconomyTemp;
    }

    public short getHeatTemp() {
        return mHeatTemp;
    }

    public short getManualTemp() {
        return mManualTemp;
    }
    
    public boolean isManualOff() {
        // 手动温度不高于45且不等于关闭值时视为关闭
        return mManualTemp <= 45.0f
                && mManualTemp != ClibMcbHeatValve.HTVL_TEMP_OFF;
    }

    public void setEconomyTemp(short economyTemp) {
        this.mEconomyTemp = economyTemp;
    }

    public void setHeatTemp(short heatTemp) {
        this.mHeatTemp = heatTemp;
    }

    public void setManualTemp(short manualTemp) {
        this.mManualTemp = manualTemp;
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("ClibHeatValveTemp{");
    	sb.append("mManualTemp=").append(mManualTemp);
    	sb.append(", mHeatTemp=").append(mHeatTemp);
    	sb.append(", mEconomyTemp=").append(mEconomyTemp);
    	sb.append("}");
    	return sb.toString();
    }
}
