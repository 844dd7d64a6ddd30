/*
 * Marks devices and groups that share the Wn86BoxDev power-control contract.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.decouple.wn86.Wn86BoxDev;

public interface IMcbWunengCtrl extends Wn86BoxDev {

}
