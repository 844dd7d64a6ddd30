/*
 * Performs one blocking GET on a fixed url and reports the outcome through overridable hooks that
 * run on the calling thread. The binary download hands over the live response stream, which is
 * closed as soon as the hook returns. The text download first reads the whole body into result.
 * Exceptions thrown inside doResult or doConnFail also reach doException, and the stream and
 * connection are closed in every case.
 */
package com.galmevo.linkage.data.http;

import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 联动缓存的下载工具: GET一个url, 成功时把数据交给子类.
 * {@link #downloadImg()}把响应流交给{@link #doResult(InputStream)};
 * {@link #downloadFile()}把响应读成文本(可由{@link #getResult()}取得)后调用{@link #doResult()}.
 * 响应码不是200时调用{@link #doConnFail(HttpURLConnection)}, 出错时调用{@link #doException(Exception)}.
 */
public class HttpUtil {
    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;

    private final String url;
    private String result;

    public HttpUtil(String url) {
        this.url = url;
    }

    /**
     * openConnection does not connect yet; the request is sent when getResponseCode is first
     * called.
     */
    private HttpURLConnection open() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    /**
     * 下载二进制数据(图片, 文件)
     */
    public void downloadImg() {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = open();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                // The stream is closed in finally right after this returns, so a subclass must
                // finish reading it inside doResult.
                doResult(is);
            } else {
                doConnFail(connection);
            }
        } catch (Exception e) {
            doException(e);
        } finally {
            close(connection, is);
        }
    }

    /**
     * 下载文本数据(json)
     */
    public void downloadFile() {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = open();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 only at end of stream, so the loop stops there.
                while ((len = is.read(buffer)) >= 0) {
                    bos.write(buffer, 0, len);
                }
                // Always decoded as UTF-8, whatever charset the response declares.
                result = bos.toString("UTF-8");
                doResult();
            } else {
                doConnFail(connection);
            }
        } catch (Exception e) {
            doException(e);
        } finally {
            close(connection, is);
        }
    }

    /**
     * The stream is closed before the connection is disconnected; a failure to close is only
     * printed.
     */
    private void close(HttpURLConnection connection, InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 文本下载的结果
     */
    public String getResult() {
        // Stays null until a text download succeeds; the binary download never sets it.
        return result;
    }

    public String getUrl() {
        return url;
    }

    /** 文本下载成功 */
    public void doResult() {
    }

    /** 二进制下载成功 */
    public void doResult(InputStream is) {
    }

    /** 服务器响应失败 */
    public void doConnFail(HttpURLConnection connection) {
    }

    /** 下载异常 */
    public void doException(Exception e) {
        // The default prints and logs the error; a subclass that overrides it without calling
        // super drops both.
        e.printStackTrace();
        Log.CLib.e("http get " + url + " failed: " + e);
    }
}
