package com.galmevo.aprivate.data;

import com.galmevo.wukit.tools.LanguageManager;

public class ClibMiscInfo {

    /**
     * Only Chinese maps to MISC_LANG_ZH. Every other language falls back to English. A null id
     * throws NullPointerException.
     */
    public static byte LanguageMap(LanguageManager.LanguageId id) {
        switch (id) {
            case LANG_ZH:
                return MISC_LANG_ZH;
        }

        return MISC_LANG_EN;
    }

    /**
     * user info type: email address
     */
    public static final byte MISC_TYPE_EMAIL = 0x00;
    /**
     * user info type: phone number
     */
    public static final byte MISC_TYPE_PHONE = 0x01;

    /**
     * language: Chinese
     */
    public static final byte MISC_LANG_ZH = 0x00;
    /**
     * language: English
     */
    public static final byte MISC_LANG_EN = 0x01;

    /**
     * user DNS domain name
     */
    public String mDoname;
    /**
     * user email address
     */
    public String mEmail;
    /**
     * username information
     */
    public String mUsername;
    /**
     * user password
     */
    public String mPasswd;

    /**
     * 成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDoname", "mEmail", "mUsername", "mPasswd"
        };
    }
}
