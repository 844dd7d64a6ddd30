/*
 * Runs one HTTP request per call on a new background thread, using the packet given at
 * construction. It reports the outcome to the listener on that same thread: the response string on
 * success, or else the protocol or I/O exception.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.IOException;

/**
 * 在后台线程中发送请求, 结果交给监听者。
 */
public class AsyncRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onError(DsProtocolException e);

        void onIOException(IOException e);
    }

    private final HttpPacket mPacket;
    private Context mContext;

    public AsyncRunner(HttpPacket packet) {
        mPacket = packet;
    }

    /**
     * Call this before request if a context is needed; the field is read only when the thread
     * runs, and stays null otherwise.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void request(final String url, final HttpParameters params, final String method,
                        final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = mPacket.request(mContext, url, params, method);
                    listener.onComplete(response);
                } catch (DsProtocolException e) {
                    listener.onError(e);
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }.start();
    }
}
