/*
 * Per-user linkage data: user id, template manifest, custom manifest and template list. Each
 * getter unwraps a nested object and returns null for a missing URL or list and 0 for a missing
 * timestamp. clone copies each nested object that is present, and LnkgInfo forwards its manifest
 * and module getters here.
 */
package com.galmevo.lnkg.data;

import java.util.List;

public class ClibLnkgUserInfo implements Cloneable {

    public int mUserId;
    public ClibLnkgManifest mTemplateManifest;
    public ClibLnkgManifest mCustomManifest;
    public ClibLnkgTemplate mTemplate;

    public static String[] memberSequence() {
        return new String[]{
                "mUserId",
                "mTemplateManifest",
                "mCustomManifest",
                "mTemplate",
        };
    }

    @Override
    public ClibLnkgUserInfo clone() throws CloneNotSupportedException {
        ClibLnkgUserInfo clibLnkgUserInfo = (ClibLnkgUserInfo) super.clone();
        clibLnkgUserInfo.mTemplateManifest = mTemplateManifest == null ? null : mTemplateManifest.clone();
        clibLnkgUserInfo.mCustomManifest = mCustomManifest == null ? null : mCustomManifest.clone();
        clibLnkgUserInfo.mTemplate = mTemplate == null ? null : mTemplate.clone();
        return clibLnkgUserInfo;
    }

    public String getCManifest() {
        // Reads the custom manifest; getTManifest reads the template manifest instead.
        return mCustomManifest == null ? null : mCustomManifest.getUrl();
    }

    public int getCManifestTimestamp() {
        return mCustomManifest == null ? 0 : mCustomManifest.getTimestamp();
    }

    public int getModuleTimestamp() {
        // Module values come from mTemplate, not from mTemplateManifest.
        return mTemplate == null ? 0 : mTemplate.getTimestamp();
    }

    public List<String> getModuleUrls() {
        return mTemplate == null ? null : mTemplate.getUrls();
    }

    public String getTManifest() {
        return mTemplateManifest == null ? null : mTemplateManifest.getUrl();
    }

    public int getTManifestTimestamp() {
        return mTemplateManifest == null ? 0 : mTemplateManifest.getTimestamp();
    }

    public int getUserId() {
        return mUserId;
    }

}
