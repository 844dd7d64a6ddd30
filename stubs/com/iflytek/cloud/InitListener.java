/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. Told when an engine has been created.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
