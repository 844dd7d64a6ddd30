/*
 * Keeps one process-wide list of account validity checks that other components register.
 * checkValid answers by calling them in registration order. The single instance is created lazily
 * with double-checked locking on a volatile field, so getHelper hands every caller the same
 * object.
 */
package com.galmevo.community.ui.helper;

import android.support.annotation.NonNull;

import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;

/**
 * 此模块账号验证接口。
 * 账号是否有效，由外部各个组件注册的验证逻辑决定
 */
public class CmtyAccountHelper {
    private volatile static CmtyAccountHelper sHelper;

    private CmtyAccountHelper() {}

    public static CmtyAccountHelper getHelper() {
        if (sHelper == null) {
            synchronized (CmtyAccountHelper.class) {
                if (sHelper == null) {
                    sHelper = new CmtyAccountHelper();
                }
            }
        }
        return sHelper;
    }

    private LinkedList<AccountValidInterface> mAccountInterfaces = new LinkedList<>();

    /**
     * 验证账号是否有效
     *
     * @return 账号是否有效
     */
    public boolean checkValid() {
        // With nothing registered, the account counts as valid. Otherwise the first check that
        // returns false stops the loop and makes the result false.
        if (SysUtils.Arrays.isEmpty(mAccountInterfaces)) {
            return true;
        }
        for (AccountValidInterface validInterface : mAccountInterfaces) {
            if (!validInterface.checkAccountValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 注册需要验证账号为有效状态的接口
     *
     * @param  accountValidInterface 账号验证回调
     */
    public void register(@NonNull AccountValidInterface accountValidInterface) {
        // The list keeps duplicates, so a check registered twice is called twice.
        this.mAccountInterfaces.add(accountValidInterface);
    }


}
