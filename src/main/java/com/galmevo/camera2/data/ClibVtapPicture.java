/*
 * Holds one JPG picture from the device together with its timestamp.
 */
package com.galmevo.camera2.data;

/**
 * 返回从设备端拿到的JPG画面数据
 */
public class ClibVtapPicture implements Cloneable {

    /** 图片时刻 */
    public int mPicTime;
    /** 图片数据 */
    public byte[] mPic;

    public static String[] memberSequence() {
        String[] member = {
                "mPicTime",
                "mPic"
        };
        return member;
    }

    @Override
    protected ClibVtapPicture clone() throws CloneNotSupportedException {
        // The copy shares the mPic byte array with the original.
        return (ClibVtapPicture) super.clone();
    }

    public byte[] getPic() {
        return mPic;
    }

    public int getPicTime() {
        return mPicTime;
    }
}
