/*
 * Checked exception with an optional message, extended by LnkgUpdateExcption for the
 * upgrade-needed case.
 */
package com.galmevo.linkage.datas;

/**
 * 联动规则无法编辑的异常: 规则引用了清单或内置模块中找不到的内容, 只能删除.
 */
public class LnkgEditException extends Exception {
    public LnkgEditException() {
        super();
    }

    public LnkgEditException(String message) {
        super(message);
    }
}
