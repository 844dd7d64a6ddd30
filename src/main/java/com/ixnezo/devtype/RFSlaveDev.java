/*
 * Turns an RF sub-device's (slave's) network, login and binding state into one status string. That
 * string then sets the device-list description text, its color, and whether a tap shows a tip or
 * goes to the parent handler. Static helpers map numeric alarm type and value codes from
 * RfCommAlarmInfo, CommDetectorAlarm and RFDoorAlarmInfo to localized alarm texts; unknown codes
 * give an empty string or null depending on the helper. A static map keyed by gateway serial
 * records, per slave serial, whether that slave's status was queried. buildDeviceData prepares
 * each Slave so that slaves without private data can still be listed.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev
{
    /**
     * Sub-type codes 1, 2 and 3 for the two-in-one infrared/magnet sensor, exposed as public
     * constants for use with this device family.
     */
    public static final int INFRMAGNET_2IN1_TYPE_BODY = 0x01;
    public static final int INFRMAGNET_2IN1_TYPE_MENGET = 0x02;
    public static final int INFRMAGNET_2IN1_TYPE_BATTARY = 0x03;
    private final static boolean SF_EANABLE_QUERY_STATUS = false;

    /**
     * Static, so one map is shared by every RFSlaveDev instance and every gateway for the life of
     * the process: gateway serial to a sparse array keyed by slave serial holding the queried
     * flag; the lint suppression covers the hint to prefer a sparse array for the Long outer key.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<>();

    /**
     * Passes the supported device types and list headers straight to WuDev.
     */
    protected RFSlaveDev( int[] types, ArrayList<String> headers )
    {
        super( types, headers );
    }

    /**
     * Same as the two-argument constructor but also hands WuDev the table of extended types.
     */
    protected RFSlaveDev( int[] types, int[][] extTypes, ArrayList<String> headers )
    {
        super( types, extTypes, headers );
    }

    /**
     * Base mapping: every ext_type maps to 0 here.
     */
    public int exttype2DtType( int ext_type )
    {
        return 0;
    }

    /**
     * Base reverse mapping: every dtType maps to 0xff here.
     */
    public int dttype2Exttype( int dtType )
    {
        return 0xff;
    }

    /**
     * RF slaves in this base class report that power cannot be set.
     */
    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    /**
     * The status string decides the tap: null means the slave is in a normal state and the parent
     * handles the click; the unbound text returns false with no tip; any other status is shown as
     * a tip and the click counts as handled, e.g. with no network the sys_net_err text is shown
     * and true is returned.
     */
    @Override
    public boolean itemClickAction( Activity activity, DevInfo dev )
    {
        String msg = getSlaveStatuString( activity, dev );
        if( msg != null )
        {
            // Comparison is by localized text, so it only matches because getSlaveStatuString
            // returns exactly this resource string for the unbound case.
            if( msg.equals( activity.getString( R.string.rf_unbind_dev ) ) )
            {
                return false;
            }
            else
            {
                MyUtils.showDevTips( activity, msg );
                return true;
            }
        }

        return super.itemClickAction( activity, dev );
    }

    /**
     * Only rejects a null DevInfo; any non-null object passes.
     */
    @Override
    public boolean checkData( DevInfo devInfo )
    {
        if( null == devInfo )
        {
            return false;
        }
        return true;
    }

    /**
     * Only index 10 of the set is turned on, so the consumer of this BitSet offers just the slide
     * action it maps to that index.
     */
    @Override
    public BitSet getSlideActions( DevInfo deivce )
    {
        BitSet actions = new BitSet();
        actions.set( 10 );
        return actions;
    }

    /**
     * Maps the status string to a color: null or online gives green, network error gives red, and
     * every other status (binding, connecting, logging in, unbound) gives gray.
     */
    @Override
    public int getDevDescColor( Context context, DevInfo dev )
    {
        // A null status means no abnormal state was found, so it is drawn like an online device.
        String msg = getSlaveStatuString( context, dev );
        if( msg == null )
            return context.getResources().getColor( R.color.green );
        else if( msg.equals( context.getString( R.string.sys_dev_state_online ) ) )
        {
            return context.getResources().getColor( R.color.green );
        }
        else if( msg.equals( context.getString( R.string.sys_net_err ) ) )
        {
            return context.getResources().getColor( R.color.red );
        }
        else
        {
            return context.getResources().getColor( R.color.read_gray );
        }
    }

    /**
     * Resource id of the tip shown when an upgrade is offered for these slaves.
     */
    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    /**
     * The description is the status string itself and is null when the slave is in a normal state.
     */
    @Override
    public String getDevDescText( Context ctx, DevInfo dev )
    {
        return getSlaveStatuString( ctx, dev );
    }

    /**
     * Intentionally empty, so no next page is opened after smart config for these devices.
     */
    @Override
    public void gotoSmartconfigNextPage( BaseActivity activity, Bundle extras )
    {
    }

    /**
     * Re-declared abstract so every concrete slave class must supply its own category color.
     */
    @Override
    public abstract int getCategoryColor( Context context );

    /**
     * List tab color resource used for all RF slaves.
     */
    @Override
    public int getDevListTabColorRid()
    {
        return R.color.main_color;
    }

    /**
     * The parent's styled text is used when it supplies one; otherwise the status text is wrapped
     * in a span colored by getDevDescColor, so text and color always come from the same status
     * check.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor( Context ctx, DevInfo dev )
    {
        SpannableStringBuilder spanBuilder = super.getDevDescTextAndColor( ctx, dev );
        if( null == spanBuilder )
        {
            // A null description leaves the buffer empty, giving an empty builder with a
            // zero-length span rather than null.
            StringBuffer stringBuffer = new StringBuffer( );
            String descText = getDevDescText( ctx, dev );
            if( descText != null )
            {
                stringBuffer.append( descText );
            }
            // Length is taken from the buffer so the color span covers exactly the whole text,
            // from 0 to its end.
            int sb_len = stringBuffer.length( );
            spanBuilder = new SpannableStringBuilder( stringBuffer );
            spanBuilder.setSpan(new ForegroundColorSpan( getDevDescColor( ctx, dev ) ), 0, sb_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }

    /*****提供子类使用的公共方法******/
    public static String get2in1AlarmMsg( Context ctx, @NonNull RfCommAlarmInfo res )
    {
        // Two-in-one alarms: type 10 is low power whatever the value; type 14 gives the induction
        // text only for value 1; type 11 gives door opened for 1 and closed for 0. Any other type
        // or value, e.g. type 14 with value 0, returns an empty string.
        Log.Activity.d( "DEBUG alarm info type = " + res.type + ", value = " + res.value );

        String content = "";
        switch( res.type )
        {
            case 10:
                content = ctx.getString( R.string.com_alarm_low_power );
                break;
            case 14:
                if( res.value == 1 )
                {
                    content = ctx.getString( R.string.rf_6in1_push_alarm_induction );
                }
                break;
            case 11:
                if( res.value == 1 )
                {
                    content = ctx.getString( R.string.com_alarm_open_door );
                }
                else if( res.value == 0 )
                {
                    content = ctx.getString( R.string.com_alarm_close_door );
                }
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * Six-in-one alarms map each type to one text without looking at value; a type outside the
     * listed cases returns an empty string, never null.
     */
    public static String get6in1AlarmMsg( Context ctx, @NonNull RfCommAlarmInfo res )
    {
        Log.Activity.d( "DEBUG alarm info type = " + res.type + ", value = " + res.value );

        String content = "";
        switch( res.type )
        {
            case 9:// 人体探测
                content = ctx.getString( R.string.rf_6in1_push_alarm_induction );
                break;
            case 17:// 噪音
                content = ctx.getString( R.string.rf_6in1_push_alarm_noise );
                break;
            case 20:// 火情
                content = ctx.getString( R.string.rf_6in1_push_alarm_smoke );
                break;
            case 18:// 低电量
                content = ctx.getString( R.string.rf_6in1_push_alarm_low_battery );
                break;
            case 19:// 可燃气体
                content = ctx.getString( R.string.rf_6in1_push_alarm_burning_gas );
                break;
            case 11:// 水浸
                content = ctx.getString( R.string.rf_6in1_push_alarm_water );
                break;
            case 14:// PM2.5
                content = ctx.getString( R.string.rf_6in1_push_alarm_pm25 );
                break;
            case 21:// 一氧化碳
                content = ctx.getString( R.string.rf_6in1_push_alarm_co );
                break;
            case 12:// 震动
                content = ctx.getString( R.string.rf_6in1_push_alarm_vibrate );
                break;
            case 13:// 甲醛
                content = ctx.getString( R.string.rf_6in1_push_alarm_ch2o );
                break;
            case 16:// TVOC
                content = ctx.getString( R.string.rf_6in1_push_alarm_tvoc );
                break;
            case 15:// CO2
                content = ctx.getString( R.string.rf_6in1_push_alarm_co2 );
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * Pairs info_type 0, 1 and 2 with value 0 or 1 into alarm/re-alarm, low battery/battery
     * restored, and pause/restart texts, each prefixed with the literal "XX" left for the caller
     * to fill. E.g. info_type 1, value 1 gives "XX" plus the low-battery text. Any other info_type
     * or value returns null.
     */
    public static String getDevAlarmMsg( Context ctx, @NonNull CommDetectorAlarm res )
    {
        if( res.info_type == 0 )
        {
            if( res.value == 0 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_realarm );
            else if( res.value == 1 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_alarm );
        }
        else if( res.info_type == 1 )
        {
            if( res.value == 0 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_rebattery );
            else if( res.value == 1 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_battery_low );
        }
        else if( res.info_type == 2 )
        {
            if( res.value == 0 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_restart );
            else if( res.value == 1 )
                return "XX" + ctx.getString( R.string.slave_rf_alarminfo_pause );
        }

        return null;
    }

    /**
     * Door alarms: info_type 0 is open for value 1 and closed for any other value; info_type 1
     * depends on the caller's isForceOpenTimeout flag (forced open vs. unexpected vibration); 2 is
     * forced lock; 3 is the body text with an "XX" prefix; 4 is low power; anything else returns
     * null.
     */
    public static String getDevAlarmMsg( Context ctx, @NonNull RFDoorAlarmInfo da, boolean isForceOpenTimeout )
    {
        if( da.info_type == 0 )
        {
            if( da.value == 1 )
            {
                return ctx.getString( R.string.com_alarm_open_door );
            }
            else
            {
                return ctx.getString( R.string.com_alarm_close_door );
            }
        }
        else if( da.info_type == 1 )
        {
            if( isForceOpenTimeout )
            {
                return ctx.getString( R.string.com_alarm_force_open_door );
            }
            else
            {
                return ctx.getString( R.string.com_alarm_unexpect_vibrate );
            }
        }
        else if( da.info_type == 2 )
        {
            return ctx.getString( R.string.com_alarm_force_open_lock );
        }
        else if( da.info_type == 3 )
        {
            return "XX" + ctx.getString( R.string.rf_alarm_info_body );
        }
        else if( da.info_type == 4 )
        {
            return ctx.getString( R.string.com_alarm_low_power );
        }
        return null;
    }

    /**
     * Builds a lock alarm in steps and returns null at the first missing piece, logging why: null
     * inputs, empty gateway or slave name, missing lock data, no user name, or an unknown type.
     * The template's XX, YY and ZZ are then filled with gateway, slave and lock-user names.
     */
    public static String getHutlonAlarmMsg( Context ctx, RfCommAlarmInfo info, Slave slave )
    {
        if( info == null || slave == null || slave.dev_info == null )
        {
            Log.Activity.e( "some null ,info = " + info + ",slave = " + slave + ",devInfo = " + (slave == null ? null : slave.dev_info) );
            return null;
        }
        // The gateway name comes from the slave's dev_info, the slave name from the slave itself.
        String gateName = RFSlaveDev.getWuDevName( slave.dev_info );
        if( TextUtils.isEmpty( gateName ) )
        {
            Log.Activity.e( "gateway name is null." );
            return null;
        }
        String slaveName = RFSlaveDev.getWuDevName( slave );
        if( TextUtils.isEmpty( slaveName ) )
        {
            Log.Activity.e( "slave name is null." );
            return null;
        }
        // Stays empty unless the alarm is type 20 or 21 for a non-admin user, so ZZ is then
        // replaced by nothing.
        String lockName = "";

        if( info.type == 20 || info.type == 21 )
        {
            // The low 16 bits of value are the user id, e.g. value 0x00010005 gives (short) 5; an
            // id of 0x8001 becomes the negative short -32767.
            if( !HtlHelper.isAdminUser( (short) (info.value & 0xFFFF) ) )
            {
                if( slave.rfdev == null || slave.rfdev.dev_priv_data == null )
                {
                    Log.Activity.e( "hutlon info is null." );
                    return null;
                }
                // The cast requires this slave's private data to be an HtlLockInfo; the null
                // checks above do not check its type.
                HtlLockInfo privData = (HtlLockInfo) slave.rfdev.dev_priv_data;
                // Looks up the user's display name from the lock's user table by creation id; an
                // empty result aborts the whole message.
                lockName = HtlHelper.getNameByCreateId( ctx, privData.user_manage, (short) (info.value & 0xFFFF) );
                if( TextUtils.isEmpty( lockName ) )
                {
                    Log.Activity.e( "lock name is null." );
                    return null;
                }
            }
        }

        String destText = "";
        switch( info.type )
        {
            case 9:
                destText = ctx.getString( R.string.htl_pry_alarm );
                break;
            case 20:
                destText = ctx.getString( R.string.htl_open_door_alarm );
                // Applies only when the app language is Chinese and the looked-up user name equals
                // the remote-lock category label.
                if( Config.getInstance().languageManager.isLanguage( LanguageManager.LanguageId.LANG_ZH ) &&
                        lockName.equals( ctx.getString( R.string.opendoor_category_remote_lock ) ) )
                {//中文中去除“开锁”
                    destText = destText.replace( "开锁", "" );
                }
                break;
            case 21:
                destText = ctx.getString( R.string.htl_close_door_alarm );
                break;
            case 22:
                destText = ctx.getString( R.string.htl_not_lock_alarm );
                break;
            case 23:
                destText = ctx.getString( R.string.htl_error_pwd_alarm );
                break;
            case 24:
                destText = ctx.getString( R.string.htl_rob_alarm );
                break;
            case 25:
                destText = ctx.getString( R.string.htl_mechanical_lock_alarm );
                break;
            case 10:
                destText = ctx.getString( R.string.htl_low_electric_alarm );
                break;
            case 26:
                destText = ctx.getString( R.string.htl_error_finger_alarm );
                break;
            case 27:
                destText = ctx.getString( R.string.htl_error_card_alarm );
                break;
        }

        // Types not in the switch, such as 11, leave the text empty, so null is returned.
        if( TextUtils.isEmpty( destText ) )
        {
            Log.Activity.e( "alarm desc message is null." );
            return null;
        }
        // E.g. a template "XX: YY, ZZ" with gateway "Hall", slave "Front" and user "Ann" becomes
        // "Hall: Front, Ann".
        destText = destText.replace( "XX", gateName ).replace( "YY", slaveName ).replace( "ZZ", lockName );
        Log.Activity.i( "hutlon alarm msg : " + destText );
        return destText;

    }

    /**
     * Types 100 to 107 each map to one fixed text, and other types give an empty string; res must
     * not be null because its type is read directly.
     */
    public static String getJd3in1AlarmMsg( Context ctx, RfCommAlarmInfo res, Slave slave )
    {
        String content = "";
        switch( res.type )
        {
            case 100:
                content = ctx.getString( R.string.rf_jiade_3in1_push_detect_gas );
                break;
            case 101:
                content = ctx.getString( R.string.rf_jiade_3in1_push_detect_smoke );
                break;
            case 102:
                content = ctx.getString( R.string.rf_jiade_3in1_push_detect_co );
                break;
            case 103:
                content = ctx.getString( R.string.rf_jiade_3in1_push_sensor_alarm );
                break;
            case 104:
                content = ctx.getString( R.string.rf_jiade_3in1_push_fault_on_gas );
                break;
            case 105:
                content = ctx.getString( R.string.rf_jiade_3in1_push_fault_on_smoke );
                break;
            case 106:
                content = ctx.getString( R.string.rf_jiade_3in1_push_fault_on_co );
                break;
            case 107:
                content = ctx.getString( R.string.rf_jiade_3in1_push_sensor_fault );
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * Types 108 to 114 each map to one fixed text, and any other type returns an empty string.
     */
    public static String getJd4in1AlarmMsg( Context ctx, @NonNull RfCommAlarmInfo res, Slave slave )
    {
        String content = "";
        switch( res.type )
        {
            case 108:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_co2 );
                break;
            case 109:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_noise );
                break;
            case 110:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_temp_low );
                break;
            case 111:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_temp_high );
                break;
            case 112:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_wet_low );
                break;
            case 113:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm_wet_high );
                break;
            case 114:
                content = ctx.getString( R.string.rf_jiade_4in1_push_alarm );
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * Shared table for common RF alarms covering types 8 to 14, 20 to 27, 29 and 30, with an empty
     * string for everything else; getYTLockAlarmMsg uses it as its base.
     */
    public static String getRFDevCommAlarmMsg( Context ctx, RfCommAlarmInfo res )
    {
        String content = "";
        switch( res.type )
        {
            case 8:
                content = ctx.getString( R.string.com_alarm_unexpect_vibrate );
                break;
            case 9:
                content = ctx.getString( R.string.com_alarm_force_open_lock );
                break;
            case 10:
                content = ctx.getString( R.string.com_alarm_low_power );
                break;
            case 11:
                content = ctx.getString( R.string.com_alarm_open_door );
                break;
            case 12:
                content = ctx.getString( R.string.com_alarm_close_door );
                break;
            case 13:
                content = ctx.getString( R.string.lock_alarm_unlock_timeout );
                break;
            case 14:
                content = ctx.getString( R.string.sos_alarm_notification_desp );
                break;
            case 29:
                content = ctx.getString( R.string.hcho_alarm_exceed );
                break;
            case 30:
                content = ctx.getString( R.string.hcho_alarm_safe );
                break;

            case 20:
                content = ctx.getString( R.string.com_open_door_alarm );
                break;
            case 21:
                content = ctx.getString( R.string.com_close_door_alarm );
                break;
            case 22:
                content = ctx.getString( R.string.com_not_lock_alarm );
                break;
            case 23:
                content = ctx.getString( R.string.com_error_pwd_alarm );
                break;
            case 24:
                content = ctx.getString( R.string.com_rob_alarm );
                break;
            case 25:
                content = ctx.getString( R.string.com_mechanical_lock_alarm );
                break;
            case 26:
                content = ctx.getString( R.string.com_error_finger_alarm );
                break;
            case 27:
                content = ctx.getString( R.string.com_error_card_alarm );
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * Gives three distinct results that getCommAlarmName relies on: null when dev_type is not
     * Slave.IJ_RFGW; "" when the type lookup finds no class; otherwise that class's
     * scan-description text.
     */
    public static String getRFDevTypeName( Context ctx, @NonNull Slave slave )
    {
        String type_name = null;
        if( slave.dev_type == Slave.IJ_RFGW )
        {
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass( slave.dev_type, slave.ext_type );
            if( null != dev )
            {
                type_name = ctx.getString( dev.getScanDevDescRid() );
            }
            else
            {
                type_name = "";
            }
        }
        return type_name;
    }

    /**
     * Uses the user-set name unless it is empty or just the serial number as text. Otherwise the
     * type name decides: null gives the formatted full serial, "" gives null, and any other name
     * gives type name plus the last-four serial in brackets, e.g. "Sensor[" + last four + "]".
     */
    public static String getCommAlarmName( Context ctx, @NonNull Slave dev )
    {
        String name = null;
        if( !TextUtils.isEmpty( dev.name ) && !dev.name.equals( String.valueOf( dev.sn ) ) )
        {
            name = dev.name;
        }
        else
        {
            String dev_sn = null;
            String type_name = RFSlaveDev.getRFDevTypeName( ctx, dev );
            if( null == type_name )
            {
                dev_sn = MyUtils.FormatSn( dev.sn );
                name = dev_sn;
            }
            else if( "".equalsIgnoreCase( type_name ) )
            {
                name = null;
            }
            else
            {
                dev_sn = MyUtils.formatSnLast4Show( dev.sn );
                name = type_name + "[" + dev_sn + "]";
            }
        }
        return name;
    }

    public static String getTempHumAlarmMsg( Context ctx, @NonNull RfCommAlarmInfo res )
    {
        // record_time is read as seconds and converted only for this log line; the result does not
        // depend on it.
        Log.Activity.d( "DEBUG alarm info type = " + res.type + ", value = " + res.value + ", time:" + TimeUtils.getDateBySec( res.record_time ) );

        // Only type is checked, not value; a type outside 16 to 23 returns an empty string.
        String msg = "";
        switch( res.type )
        {
            case 16:// 温度低
                msg = ctx.getString( R.string.temp_hum_low_temp );
                break;
            case 17:// 温度高
                msg = ctx.getString( R.string.temp_hum_high_temp );
                break;
            case 18:// 湿度低
                msg = ctx.getString( R.string.temp_hum_low_humi );
                break;
            case 19:// 湿度低且温度低
                msg = ctx.getString( R.string.temp_hum_low_humi_and_low_temp );
                break;
            case 20:// 湿度低且温度高
                msg = ctx.getString( R.string.temp_hum_low_humi_and_high_temp );
                break;
            case 21:// 湿度高
                msg = ctx.getString( R.string.temp_hum_high_humi );
                break;
            case 22:// 湿度高且温度低
                msg = ctx.getString( R.string.temp_hum_high_humi_and_low_temp );
                break;
            case 23:// 湿度高且温度高
                msg = ctx.getString( R.string.temp_hum_high_humi_and_high_temp );
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Types 8–14, 20–22, 24, 25, 29 and 30 keep the common text, while 23, 26 and 27 are replaced.
     * Type 28, which the common table does not map, gets the doorbell text, and any other type
     * stays empty.
     */
    public static String getYTLockAlarmMsg( Context ctx, RfCommAlarmInfo res )
    {
        // start from the common lock text and override the lock-specific ones
        String content = getRFDevCommAlarmMsg( ctx, res );
        switch( res.type )
        {
            case 23:
                content = ctx.getString( R.string.yt_error_pwd_alarm );
                break;
            case 26:
                content = ctx.getString( R.string.yt_error_finger_alarm );
                break;
            case 27:
                content = ctx.getString( R.string.yt_error_card_alarm );
                break;
            case 28:
                content = ctx.getString( R.string.yt_doorbell_alarm );
                break;
            default:
                break;
        }

        return content;
    }

    /**
     * The parent builds its data first; a null slave stops there.
     */
    @Override
    public void buildDeviceData( @Nullable DevInfo devInfo, @Nullable Slave slave )
    {
        super.buildDeviceData( devInfo, slave );
        if( slave == null )
        {
            return;
        }
        if( slave.isOffline() )
        {
            // Offline slaves are flagged so they are shown from launcher data rather than live
            // data.
            slave.isLauncherVirtualData = true;
        }
        // Every non-null slave gets status 2 here, which is the only value that passes the check
        // in querySlaveStatus.
        slave.status = 2;
        if( null == slave.rfdev )
        {// slave.rfdev.dev_priv_data 为null的时候要显示正在获取的状态，所以需要空一个
            // 避免RFDevStatu对象为null
            slave.rfdev = new RFDevStatu();
        }
    }

    /**
     * Returns at once unless slave.status is 2, the value buildDeviceData assigns.
     */
    public static void querySlaveStatus( @NonNull Slave slave, int id, long gwsn )
    {
        if( slave.status != 2 )
        {
            return;
        }
    }

    /**
     * Returns the stored flag, defaulting to false for an unknown slave. As a side effect it
     * creates an empty entry for an unknown gateway, so the first call for a new gateway also
     * returns false.
     */
    public static boolean isQueriedStatus( long gw_sn, long slave_sn )
    {
        boolean queried = false;
        if( queryList.containsKey( gw_sn ) )
        {
            queried = queryList.get( gw_sn ).get( slave_sn, false );
        }
        else
        {
            LongSparseArray<Boolean> list = new LongSparseArray<Boolean>();
            queryList.put( gw_sn, list );
        }
        return queried;
    }

    /**
     * Creates the gateway's array on first use, then stores the flag; a later call for the same
     * pair overwrites it.
     */
    public static void setQueried( long gw_sn, long slave_sn, boolean queried )
    {
        LongSparseArray<Boolean> list;
        if( queryList.containsKey( gw_sn ) )
        {
            list = queryList.get( gw_sn );
        }
        else
        {
            list = new LongSparseArray<Boolean>();
            queryList.put( gw_sn, list );
        }
        list.put( slave_sn, queried );
    }

    /**
     * Checks run in a fixed order and the first match wins; null means none matched and the slave
     * is treated as in a normal state. E.g. with display_stat support on, display_stat 1 and
     * obj_status 2, no branch matches and null is returned.
     */
    protected String getSlaveStatuString( Context ctx, DevInfo dev )
    {
        String msg = null;
        if( dev != null )
        {
            Log.Activity.d( "hhhhh---   ,sn = " + dev.sn + ",obj_status = " + dev.obj_status + ",status_valid = " + dev.status_valid + ",display_stat = " + dev.display_stat );
        }

        // A netState of -1 outranks every device state, so all slaves show the network error while
        // it lasts.
        if( SystemInfo.getInstance().netState == -1 )
        {
            msg = ctx.getString( R.string.sys_net_err );
        }
        else if( !Config.getInstance().is_support_dev_display_stat && ( !dev.is_login || !dev.is_online ) )
        {
            msg = ctx.getString( R.string.sys_connecting );
        }
        else if( Config.getInstance().is_support_dev_display_stat && dev.display_stat == 3 )
        {
            msg = ctx.getString( R.string.sys_net_err );
        }
        else if( dev.obj_status == 0 )
        {
            msg = ctx.getString( R.string.rf_unbind_dev );
        }
        else if( dev.obj_status == 1 )
        {
            msg = ctx.getString( R.string.sys_dev_binding );
        }
        else if( dev.obj_status == 3 )
        {
            msg = ctx.getString( R.string.sys_connecting );
        }
        else if( !Config.getInstance().is_support_dev_display_stat && dev.obj_status == 2 && !slaveDataIsValid( dev.handle ) )
        {
            msg = ctx.getString( R.string.sys_dev_state_logining );
        }
        else if( !Config.getInstance().is_support_dev_display_stat && dev.obj_status != 2 )
        {
            msg = ctx.getString( R.string.sys_dev_state_logining );
        }
        else if( Config.getInstance().is_support_dev_display_stat && dev.obj_status == 6 )
        {
            msg = ctx.getString( R.string.sys_connecting );
        }

        return msg;
    }

    /**
     * Valid means the slave resolved from the handle has both an rfdev and private data in it.
     * When dev_info exists but the private data does not, a status query is started before
     * returning false.
     */
    protected boolean slaveDataIsValid( int handle )
    {
        // The handle is resolved through UserManager using the phone-user setting from Config; the
        // cast requires the handle to refer to a Slave.
        Slave slave = (Slave) UserManager.getObjByHandle( handle, Config.getInstance( CLibApplication.getAppContext() ).getAirPlugIsPhoneUser() );
        if( slave != null && slave.dev_info != null && ( slave.rfdev == null || slave.rfdev.dev_priv_data == null ) )
        {
            // Passes the gateway's handle and serial, taken from dev_info, as the id and gwsn
            // arguments.
            querySlaveStatus( slave, slave.dev_info.handle, slave.dev_info.sn );
        }
        if( slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
