/*
 * Adds child-lock and PM2.5 target action codes to the inherited control actions.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.kxmaircon.dev.IKxmAirconCtrl;

public interface IYmtAirconCtrl extends IKxmAirconCtrl {

    /** 童锁 */
    byte ACTION_CHIDLOCK = 6;
    /** pm2.5 目标值 */
    byte ACTION_PM25 = 7;
}
