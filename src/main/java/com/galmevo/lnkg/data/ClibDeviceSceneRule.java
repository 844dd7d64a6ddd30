/*
 * Colour step of a device scene. Red, green and blue are stored as signed bytes alongside an int
 * time; the getters widen each channel to 0–255 and the setters narrow ints back to a byte.
 */
package com.galmevo.lnkg.data;

public class ClibDeviceSceneRule implements Cloneable {
    
    public byte mR;
    public byte mG;
    public byte mB;
    public int mTime;
    
    public static String[] memberSequence() {
        return new String[]{
                "mR",
                "mG",
                "mB",
                "mTime",
        };
    }
    
    @Override
    public ClibDeviceSceneRule clone() throws CloneNotSupportedException {
        return (ClibDeviceSceneRule) super.clone();
    }
    
    public int getB() {
        // Masking with 0xFF undoes sign extension, so a stored byte of -1 reads back as 255.
        return mB & 0xFF;
    }
    public int getG() {
        return mG & 0xFF;
    }
    public int getR() {
        return mR & 0xFF;
    }
    public int getTime() {
        return mTime;
    }
    
    public void setB(int mB) {
        // The cast keeps only the low eight bits, so 256 is stored as 0 and 300 as 44.
        this.mB = (byte)mB;
    }
    public void setG(int mG) {
        this.mG = (byte)mG;
    }
    public void setR(int mR) {
        this.mR = (byte)mR;
    }
    public void setTime(int mTime) {
        this.mTime = mTime;
    }
    
}
