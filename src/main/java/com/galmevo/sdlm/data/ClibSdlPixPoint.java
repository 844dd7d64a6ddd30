package com.galmevo.sdlm.data;

/**
 * One pixel for native RTC calls. mRgb packs red in bits 16-23, so 0xFF8000 gives R=255, G=128,
 * B=0.
 */
public class ClibSdlPixPoint implements Cloneable{

    public int mX;
    public int mY;
    public int mZ;

    public int mRgb;     //0x00RRGGBB 0x000000-0xffffff
    public int mW;       //0x00 0x0-0xff 0表示关断；
    public int mC;       //0x00 0x0-0xff 0表示关断；

    /** 用来确保FIELD字段顺序(这样默认的便利构造)，不按照这个顺序，就拷贝失败 */
    public static String[] memberSequence(){
        // The trailing comma is legal and still gives six names.
        return new String[]{"mX", "mY", "mZ", "mRgb", "mW", "mC",};
    }

}
