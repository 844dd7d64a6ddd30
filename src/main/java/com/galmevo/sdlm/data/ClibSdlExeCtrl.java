/*
 * Carries an action id and the target sn list for jniSdlExecExt. memberSequence fixes the field
 * order used when the object is copied to native code.
 */
package com.galmevo.sdlm.data;

public class ClibSdlExeCtrl implements Cloneable{
    public int mActId;
    public long[] mSn; // SDL的SN

    public int getActId() {
        return mActId;
    }

    public void setActId(int actId) {
        mActId = actId;
    }

    public long[] getSn() {
        return mSn;
    }

    public void setSn(long[] sn) {
        mSn = sn;
    }

    /** 用来确保FIELD字段顺序(这样默认的便利构造)，不按照这个顺序，就拷贝失败 */
    public static String[] memberSequence(){
        return new String[]{"mActId", "mSn"};
    }
}
