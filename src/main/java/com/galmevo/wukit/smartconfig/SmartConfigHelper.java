/*
 * Drives one smart-config session: startConfig starts a configurer and subscribes this handler to
 * kit events, and onKitEventReceived turns the configurer's and login step's events into public
 * SC_EVENT_SUCCESS, SC_EVENT_FAILED or SC_EVENT_START_LOGIN events. Failure events carry a KitRs
 * error code as the second parameter, and each terminal event calls stopConfig, which stops both
 * steps and unsubscribes. When devices are found, the optional login implementation set through
 * setConfigLoginImpl decides whether the session moves on to a login phase or reports success at
 * once.
 */
package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.login.DeviceLoginInterface;
import com.galmevo.wukit.smartconfig.way.SmartConfigInterface;
import com.galmevo.wukit.tools.Log;

public class SmartConfigHelper implements KitEventHandler {
    private DeviceLoginInterface mLoginImpl;
    private SmartConfigInterface mConfigImpl;

    @Override
    public void onKitEventReceived(int event, int param1, int param2) {
        switch (event) {
            // 登录失败
            case SmartConfigEventMapper.SC_EVENT_LOGIN_FAILED:
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_OPEN_AP:
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_CLOSE_AP:
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_OPEN_WIFI:
            case SmartConfigEventMapper.SC_EVENT_CONFIG_ERR_SSID:
                // Failures pass param1 through and replace param2 with the mapped code; for
                // example SC_EVENT_CONFIG_ERR_SSID is reported as SC_EVENT_FAILED with
                // KitRs.SSID_INVALID.
                ShareData.sKitEventDispatcher.dispatchEvent(
                        SmartConfigEventMapper.SC_EVENT_FAILED, param1, mapEventToErrorNo(event));
                stopConfig();
                break;

            case SmartConfigEventMapper.SC_EVENT_CONFIG_WIFI_UNABLE:
                ShareData.sKitEventDispatcher.dispatchEvent(
                        SmartConfigEventMapper.SC_EVENT_FAILED, param1, mapEventToErrorNo(event));
                stopConfig();
                break;


            // 登录成功
            case SmartConfigEventMapper.SC_EVENT_LOGIN_SUCCESS:
            // 登录超时也按成功上报
            case SmartConfigEventMapper.SC_EVENT_LOGIN_OVERTIME:
                ShareData.sKitEventDispatcher.dispatchEvent(SmartConfigEventMapper.SC_EVENT_SUCCESS, param1, param2);
                stopConfig();
                break;


            // 搜索到设备
            case SmartConfigEventMapper.SC_EVENT_CONFIG_SEARCH_READY:
                // The configurer is stopped before login begins, but this handler stays
                // registered, so the session goes on until a login event above ends it; without a
                // login implementation success is reported here and stopConfig is not called.
                mConfigImpl.stop();
                int eventType = SmartConfigEventMapper.SC_EVENT_SUCCESS;
                if (mLoginImpl != null) {
                    mLoginImpl.startLogin(mConfigImpl.getSuccessDevices());
                    eventType = SmartConfigEventMapper.SC_EVENT_START_LOGIN;
                }
                ShareData.sKitEventDispatcher.dispatchEvent(eventType, param1, param2);
                break;

            default :
                break;
        }
    }

    /**
     * 将事件Id映射为errnoId
     * @param event 事件Id
     * @return errno
     */
    private int mapEventToErrorNo(int event) {
        switch (event) {
            // 登录失败
            case SmartConfigEventMapper.SC_EVENT_LOGIN_FAILED:
                return -2;

            // 手机WIFI不可用
            case SmartConfigEventMapper.SC_EVENT_CONFIG_WIFI_UNABLE:
                return KitRs.WIFI_DISABLED;

            // 打开手机wifi失败
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_OPEN_WIFI:
            // 打开简印热点失败
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_OPEN_AP:
            // 关闭简印热点失败
            case SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_CLOSE_AP:
                // All three Wi-Fi/AP failures share CONFIG_WIFI_FAILED. Any unlisted event maps to FAIL.
                return KitRs.CONFIG_WIFI_FAILED;

            // 配网ssid编码错误
            case SmartConfigEventMapper.SC_EVENT_CONFIG_ERR_SSID:
                return KitRs.SSID_INVALID;

            default:
                // 其他非标类型事件
                return KitRs.FAIL;
        }
    }

    /**
     * mConfigImpl is never cleared, so after stopConfig this and getConfigDevice still refer to
     * the last started configurer.
     */
    public boolean isCurrentConfig(String configName) {
        return mConfigImpl != null && mConfigImpl.getConfigerName().equals(configName);
    }

    public SmartConfigDevicesInterface getConfigDevice() {
        if (mConfigImpl != null) {
            return mConfigImpl.getSuccessDevices();
        }
        return null;
    }

    public void setConfigLoginImpl(DeviceLoginInterface loginImplerListener) {
        // The old login is stopped only when it is replaced by a different object; passing the
        // same one leaves it running, and passing null stops and drops it.
        if (mLoginImpl != null && mLoginImpl != loginImplerListener) {
            mLoginImpl.stopLogin();
        }

        mLoginImpl = loginImplerListener;
    }

    /**
     * 开始配网
     */
    public void startConfig(SmartConfigInterface configImplerListener) {
        // A null configurer is ignored and any running session keeps going.
        if (configImplerListener == null) {
            return;
        }

        Log.SmartConfig.d("ScHelper start config");
        // Any previous configurer is stopped before being replaced, so at most one runs at a time.
        if (mConfigImpl != null) {
            mConfigImpl.stop();
        }
        mConfigImpl = configImplerListener;
        mConfigImpl.start();

        ShareData.sKitEventDispatcher.registerEvent(this,
                0,
                300,
                399);
    }

    /**
     * 停止配网
     * 包含配网过程中的搜索、登录等操作
     */
    public void stopConfig() {
        Log.SmartConfig.d("ScHelper stop config");

        if (mConfigImpl != null) {
            mConfigImpl.stop();
        }

        if (mLoginImpl != null) {
            mLoginImpl.stopLogin();
        }
        // After unregistering, later events no longer reach this helper until startConfig
        // registers it again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }
}
