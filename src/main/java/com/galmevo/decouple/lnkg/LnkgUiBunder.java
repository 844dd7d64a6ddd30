/*
 * Supplies the integer UI type that the mediator uses as its lookup key.
 */
package com.galmevo.decouple.lnkg;

public interface LnkgUiBunder {
    /** 绑定的UI类型 */
    int getUiType();
}
