/*
 * Manifest descriptor with a URL, a modification time and a type. ClibLnkgUserInfo holds two of
 * these, one for the template manifest and one for the custom manifest.
 */
package com.galmevo.lnkg.data;

public class ClibLnkgManifest implements Cloneable {
    
    public String mUrl;
    public int mModifyTime;
    public int mType;

    public static String[] memberSequence() {
        return new String[]{
                "mUrl",
                "mModifyTime",
                "mType",
        };
    }
    
    @Override
    public ClibLnkgManifest clone() throws CloneNotSupportedException {
        return (ClibLnkgManifest) super.clone();
    }
    
    /**
     * Exposes mModifyTime under the timestamp name used by its callers.
     */
    public int getTimestamp() {
        return mModifyTime;
    }

    public int getType() { return mType; }
    
    public String getUrl() {
        return mUrl;
    }
    
}
