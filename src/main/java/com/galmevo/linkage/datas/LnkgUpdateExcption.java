/*
 * Subclass of LnkgEditException, so catching the parent also catches this upgrade-needed case.
 */
package com.galmevo.linkage.datas;

/**
 * 联动规则需要升级app才能编辑的异常: 规则中含有当前版本不支持的配置.
 */
public class LnkgUpdateExcption extends LnkgEditException {
    public LnkgUpdateExcption() {
        super();
    }

    public LnkgUpdateExcption(String message) {
        super(message);
    }
}
