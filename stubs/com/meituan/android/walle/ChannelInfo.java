package com.meituan.android.walle;

import java.util.Map;

/**
 * STAND-IN for Walle's payload reader (com.meituan.android.walle, not served by the registries):
 * the channel written into an APK, with the other key-value pairs written beside it.
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
