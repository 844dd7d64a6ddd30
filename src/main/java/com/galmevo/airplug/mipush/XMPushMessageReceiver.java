/*
 * Receives MiPush SDK callbacks. Command and register results cache the registration id, alias,
 * account, topic and accept time, and the id is passed to XMPushManager. A clicked notification's
 * JSON content is parsed and forwarded to CLibService. The cached fields belong to this receiver
 * instance; apart from mRegId, which reaches XMPushManager, they are only written to the log.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:
 * 用于接收小米推送信息,并在Service中将数据进行处理
 */
public class XMPushMessageReceiver extends PushMessageReceiver {

    /**
     * Values of msg_type in the click payload; SF_MSG_TYPE_AD is also used when the field is
     * missing or the content can't be parsed.
     */
    public static final int SF_MSG_TYPE_DEVINFO = 1;
    public static final int SF_MSG_TYPE_AD = 2;

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.Activity.d("onCommandResult is called. " + message.toString());
        // The id is filled from the SDK only when unset, and it goes to XMPushManager before the
        // command is read. An id taken from a register result further down reaches the manager
        // only on the next command callback.
        if (mRegId == null) {
            mRegId = XMPushHelper.getRegId(context);
        }

        // 拿到RegId后 通知XMPushManager
        XMPushManager.getInstance().setRegId(mRegId);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing; a one-element list, for example,
        // gives cmdArg2 = null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success. Branches only cache the first argument and log it,
            // except set-alias, which also passes it to Config through setXMPushRegID.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.Activity.d("register_success mRegId = " + mRegId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("set_alias_success mAlias = " + mAlias);
                Config.getInstance(context).setXMPushRegID(cmdArg1);

            } else {
                Log.Activity.d("set_alias_fail");
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Activity.d("unset_alias_fail");
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("set_account_fail");
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("unset_account_fail");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("subscribe_topic_fail");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("unsubscribe_topic_fail");
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // For accept-time, the first two arguments are the start and end of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Activity.d("set_accept_time_fail");
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.Activity.d("onNotificationMessageArrived is called. " + message.toString());
        // A topic takes precedence over an alias when a message has both, and only non-empty
        // values replace the cache.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.Activity.d("onNotificationMessageClicked is called. " + message.toString());
        // Content is read as a JSON object. For example, {"msg_type":1,"extra":"x"} gives type 1
        // and extra "x". Malformed content logs an error and keeps whatever was parsed before the
        // failure, by default type 2 with an empty extra, and notifyClickEvent is then called
        // anyway.
        String msgTyp = message.getContent();
        int msgType = SF_MSG_TYPE_AD;
        String originExtra = "";
        if (msgTyp != null) {
            try {
                JSONObject msgBody = new JSONObject(msgTyp);
                if (msgBody.has("msg_type")) {
                    msgType = msgBody.getInt("msg_type");
                }
                if (msgBody.has("extra")) {
                    originExtra = msgBody.getString("extra");
                }
            } catch (JSONException e) {
                Log.CLibService.e("xiaomi push receive msg error format! msg=" + msgTyp);
            }
        }

        CLibService.notifyClickEvent(context, msgType, originExtra);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through messages are logged and nothing else.
        Log.Activity.d("onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.Activity.d("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // A successful register stores the id in Config here, but this callback does not change
        // mRegId or XMPushManager.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                Log.Activity.d("register_success mRegId = " + cmdArg1);
                Config.getInstance(context).setXMPushRegID(cmdArg1);
            } else {
                Log.Activity.d("register_fail");
            }
        }
    }

}
