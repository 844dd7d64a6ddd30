/*
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk, which no registry serves: called members only.
 * A pushed message as the app's PushMessageReceiver gets it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String content;
    private final String topic;
    private final String alias;

    public MiPushMessage(String messageId, String content, String topic, String alias) {
        this.messageId = messageId;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "}, content={" + content + "}, topic={" + topic
                + "}, alias={" + alias + "}";
    }
}
