/*
 * Signals bad input when building custom linkage data, as a kind of LnkgEditException.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;

public class LnkgCustomInValidParamException extends LnkgEditException {
    public LnkgCustomInValidParamException(String message) {
        super(message);
    }
}
