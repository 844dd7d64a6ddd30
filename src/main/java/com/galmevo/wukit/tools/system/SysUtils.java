/*
 * Holds one shared instance of each system helper in static fields, created when the class is
 * first used. The fields are initialised in declaration order, so a helper that reads another
 * SysUtils field while it is being constructed sees null for any field declared below it. Phone
 * and Bitmap take ShareData.sAppContext at this point, so the application context must be set
 * before anything touches SysUtils.
 */
package com.galmevo.wukit.tools.system;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;

public final class SysUtils {
    public static final DimenUtil Dimen = DimenUtil.newInstance();
    public static final TextUtil Text = TextUtil.newInstance();
    /**
     * Construction queries the telephony service and picks a file store, both at class
     * initialisation.
     */
    public static final PhoneInfo Phone = PhoneInfo.newInstance();
    public static final TimeUtil Time = TimeUtil.newInstance();
    public static final VibratorUtil Vibrator = VibratorUtil.newInstance();
    public static final CryptUtil Crypt = CryptUtil.newInstance();
    public static final BitmapTrsUtil BitmapTrs = BitmapTrsUtil.newInstance();
    public static final FormatUtil Format = FormatUtil.newInstance();
    public static final ShellUtil Shell = ShellUtil.newInstance();
    public static final CloseUtil Close = CloseUtil.newInstance();
    public static final ScreenUtil Screen = ScreenUtil.newInstance();
    public static final AlbumUtil Album = AlbumUtil.newInstance();
    public static final ArrayUtil Arrays = ArrayUtil.newInstance();
    public static final QRCodeUtil QRCode = QRCodeUtil.newInstance();
    public static final CloneUtil Clone = CloneUtil.newInstance();
    public static final ZipUtil Zip = ZipUtil.newInstance();
    public static final NetUtil Net = NetUtil.newInstance();
    /**
     * Built from the application context captured at class initialisation, not at each use.
     */
    public static final BitmapUtil Bitmap = BitmapUtil.getInstance(ShareData.sAppContext);
}
