/*
 * Maps a device serial number to a bound equipment type and from that to a control image, a list
 * icon and a localized name. getEqipIdBySn reads a name string for the serial from CommonDict and
 * turns a number from 1000 to 1099 into a 1-based type index, with 0 meaning no type. The other
 * methods use the index minus 1 into static arrays and fall back to a default image, 0 or the
 * slave_101 string. The name array is reloaded when the app language changes.
 */
package com.galmevo.eplug;

import android.text.TextUtils;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.dict.CommonDict;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class EplugBindEqipmentHelper
{
    /**
     * Loaded when the class loads; checkUpdateEquipName replaces it after a language change.
     */
    public static String[] mStrArrayName = CLibApplication.getAppContext().getResources().getStringArray(R.array.eplug_eq_type);
    /**
     * Indexed by type index minus 1, like mStrArrayName; the last entry is also the image used
     * when no type is bound.
     */
    public static int[] mIdArrayImg = new int[]{
        R.drawable.eplug_ctrl_new_ysj,
        R.drawable.eplug_ctrl_new_d,
        R.drawable.eplug_ctrl_new_fs,
        R.drawable.eplug_ctrl_new_rsq,
        R.drawable.eplug_ctrl_new_ly,
        R.drawable.eplug_ctrl_new_bx,
        R.drawable.eplug_ctrl_new_yx,
        R.drawable.eplug_ctrl_new};

    /**
     * Seven list icons; getEqipImgIdbySn returns 0 for any index outside 1 to 7.
     */
    public static int [] mIdArrayListDevImg = new int[]{
        R.drawable.dev_icon_wuneng_ysj,
        R.drawable.dev_icon_wuneng_td,
        R.drawable.dev_icon_wuneng_fs,
        R.drawable.dev_icon_wuneng_rsq,
        R.drawable.dev_icon_wuneng_lyq,
        R.drawable.dev_icon_wuneng_bx,
        R.drawable.dev_icon_wuneng_yx};

    private static String sCurLanguage = LanguageManager.getInstance().getCurLanguage();

    private static void checkUpdateEquipName()
    {
        // An empty stored language also forces a reload.
        if( TextUtils.isEmpty(sCurLanguage) || !sCurLanguage.equals( LanguageManager.getInstance().getCurLanguage() ))
        {
            mStrArrayName = CLibApplication.getAppContext().getResources().getStringArray(R.array.eplug_eq_type);
            sCurLanguage = LanguageManager.getInstance().getCurLanguage();
        }
    }

    public static int getEqipIdBySn(long sn)
    {
        int curPos = 0;
        String mDeviceName = CommonDict.getName(sn);

        int deviceId = 0;

        try
        {
            // A non-numeric name throws NumberFormatException, which is printed and leaves
            // deviceId at 0, so the result is 0.
            deviceId = TextUtils.isEmpty(mDeviceName) ? 0 : Integer.valueOf(mDeviceName);
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        // A stored name of 1003 gives index 4, which selects eplug_ctrl_new_rsq; 1000 gives 1, and
        // 999 or 1100 give 0.
        if( deviceId >= 1000 && deviceId <= 1099 )
        {
            curPos = deviceId - 1000 + 1;
        }
        return curPos;
    }

    public static int getEqipImgIdbyHandle(int handle)
    {
        int eqipId = getEqipIdBySn( UserManager.sharedUserManager().findSnByHandle(handle));
        int ret = 0;
        // Indexes 1 to 8 pick from mIdArrayImg; 0 or anything larger falls back to the default
        // image.
        if( eqipId > 0 && eqipId <= mIdArrayImg.length )
        {
            ret = mIdArrayImg[eqipId - 1];
        }
        else
        {
            ret = R.drawable.eplug_ctrl_new;
        }
        return ret;
    }

    public static int getEqipImgIdbySn( long sn )
    {
        int eqipId = getEqipIdBySn( sn );
        int ret = 0;
        if( eqipId > 0 && eqipId <= mIdArrayListDevImg.length )
        {
            ret = mIdArrayListDevImg[eqipId - 1];
        }
        return ret;
    }

    public static String getEqipNamebyHandle(int handle)
    {
        int eqipId = getEqipIdBySn( UserManager.sharedUserManager().findSnByHandle(handle));
        String name;

        // The name array is reloaded before indexing so the name follows the current language.
        checkUpdateEquipName();
        if( eqipId > 0 && eqipId <= mStrArrayName.length )
        {
            name = mStrArrayName[eqipId - 1];
        }
        else
        {
            name = CLibApplication.getAppContext().getString( R.string.slave_101);
        }
        return name;
    }

    public static String getEqipSpeechNamebyHandle(int handle)
    {
        int eqipId = getEqipIdBySn(UserManager.sharedUserManager().findSnByHandle(handle));
        String name;

        checkUpdateEquipName();

        if( eqipId > 0 && eqipId <= mIdArrayListDevImg.length )
        {
            name = mStrArrayName[eqipId - 1];
        }
        else
        {
            name = CLibApplication.getAppContext().getString( R.string.slave_101);
        }
        return name;
    }

    public static String getEqipSpeechNamebySn(long sn)
    {
        int eqipId = getEqipIdBySn(sn);
        String name;

        checkUpdateEquipName();

        if( eqipId > 0 && eqipId <= mIdArrayListDevImg.length )
        {
            name = mStrArrayName[eqipId - 1];
        }
        else
        {
            name = CLibApplication.getAppContext().getString( R.string.slave_101);
        }
        return name;
    }
}
