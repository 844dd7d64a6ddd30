/*
 * Adds no members; it ties the Wuneng branch device to the Wn86BoxDev power-control contract.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.decouple.wn86.Wn86BoxDev;

public interface IWunengCtrl extends Wn86BoxDev {

}
