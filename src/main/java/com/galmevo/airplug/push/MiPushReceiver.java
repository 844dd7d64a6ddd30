/*
 * Receives Xiaomi push SDK callbacks and relays the parts the app uses to the Push instance that
 * CommPushManager returns for the context. A successful register result stores the registration id
 * and hands it to Push.setToken, which is what lets Push treat the push server as registered. A
 * clicked notification's JSON content is parsed into a message type and an extra string for
 * Push.onPushClicked. The other command results and arrivals only update the fields below and
 * write logs, apart from a successful set-alias, which also saves the alias into Config.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * Last values reported by the SDK, held only on this receiver instance; they mostly feed the
     * log lines, and mRegId is also what onReceiveRegisterResult passes to setToken.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

        Log.Activity.d("onCommandResult is called. " + message.toString());
        String cmd = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the SDK supplies fewer; register keeps
        // the first as the registration id, and accept-time keeps the pair as start and end time.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(cmd)) {
            // A result code of 0 counts as success in every branch; any other code only logs a
            // failure and leaves the fields as they were.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.Activity.d("register_success mRegId = " + mRegId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("set_alias_success mAlias = " + mAlias);

                // Persists the confirmed alias through Config's setXMPushRegID; this is the only
                // branch that writes anywhere outside this object.
                Config.getInstance(context).setXMPushRegID(cmdArg1);

            } else {
                Log.Activity.d("set_alias_fail");
            }
        } else if ("unset-alias".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Activity.d("unset_alias_fail");
            }
        } else if ("set-account".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("set_account_fail");
            }
        } else if ("unset-account".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("unset_account_fail");
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("subscribe_topic_fail");
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                // mTopic is not cleared on success, so the log shows whatever the last subscribe
                // or arrival stored.
                Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("unsubscribe_topic_fail");
            }
        } else if ("accept-time".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Activity.d("set_accept_time_fail");
            }
        } else {
            // Any command not matched above only logs the SDK's reason.
            Log.Activity.d("reason: " + message.getReason());
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

        Log.Activity.d("message = " + message.toString());
        // A topic takes priority: the alias is read only when the message carries no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

        Log.Activity.d("message = " + message.toString());

        // Defaults used when the content is null or lacks the keys: type 2, equal to
        // Push.PUSH_MSG_TYPE_AD, and an empty extra.
        int msgType = 2;
        String extra = "";
        String strmsg = message.getContent();

        if (strmsg != null) {
            try {
                JSONObject msg = new JSONObject(strmsg);
                if (msg.has("msg_type")) {

                    msgType = msg.getInt("msg_type");
                }
                if (msg.has("extra")) {
                    extra = msg.getString("extra");
                }
            } catch (JSONException ignore) {
                // Content that is not valid JSON, or whose msg_type can't be read as an int, drops
                // the click entirely, so onPushClicked is never called for it.
                Log.Activity.e("receiveed msg error format! msg=" + strmsg);
                return;
            }
        }
        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            // The application context is passed on, not the context given to this callback.
            push.onPushClicked(CLibApplication.getAppContext(), msgType, extra);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        Log.Activity.d("onReceivePassThroughMessage is called. " + message.toString());
        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            // Only signals that a pass-through message arrived; the message content is not
            // forwarded.
            push.onPushMessage("");
        }
    }



    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        Log.Activity.d("onReceiveRegisterResult is called. " + message.toString());
        String cmd = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Push push = CommPushManager.getInstance(context).getPush();
                if (push != null) {
                    // Setting the token makes Push.isServerRegisted true, so later device events
                    // stop triggering server registration and start driving per-device
                    // registration instead.
                    push.setToken(mRegId);
                }

                Log.Activity.d("register_success mRegId = " + cmdArg1);
            } else {
                Log.Activity.d("register_fail");
            }
        } else {
            Log.Activity.d("reason: " + message.getReason());
        }
    }
}
