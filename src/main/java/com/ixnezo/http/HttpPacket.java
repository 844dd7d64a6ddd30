/*
 * Base class for request packets. A subclass fills url and params, SendRequest passes them to
 * AsyncRunner, and the shared Listener hands the response to the subclass's processResult. The
 * listener sets errNo and errMsg, then posts them with the data Bundle to the handler, so results
 * arrive only when a handler is set. The clone methods create packets by simple class name and
 * attach the handler and context.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public abstract class HttpPacket
{
    protected Context context = null;
    protected Bundle data = null;
    protected Handler handler;
    /**
     * Built with this packet as its owner; setContext forwards the context to it as well.
     */
    protected AsyncRunner AsyncRunner;
    protected HttpParameters params;
    protected AsyncRunner.RequestListener Listener;
    protected int errNo = 0;
    protected String errMsg = null;
    protected String url;
    /**
     * Controls whether I/O failures reach the handler. It defaults to false and is left false by
     * the three-argument clone.
     */
    protected boolean recv_IOException;

    public HttpPacket()
    {
        this.data = new Bundle();
        this.AsyncRunner = new AsyncRunner(this);
        this.params = new HttpParameters();

        this.Listener = new AsyncRunner.RequestListener()
        {
            @Override
            public void onComplete(String response)
            {
                // Reset before parsing so a reused packet does not report an earlier error.
                errNo = 0;
                errMsg = "";
                try
                {
                    processResult(response);
                }
                catch (IOException e)
                {
                    errNo = 8;
                    fail(e);
                }
                catch (DsProtocolException e)
                {
                    // Protocol errors keep errNo at 0 and carry only the exception message, so
                    // only errmsg tells them apart from success.
                    errMsg = e.getMessage();
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    errNo = 8;
                    fail(e);
                }
                if (handler != null)
                {
                    sendResult();
                }
            }

            @Override
            public void onError(DsProtocolException e)
            {
                // errNo takes the exception's status, with 0 replaced by 8. Status 5 stays 5 and
                // status 0 becomes 8.
                errNo = e.getStatus();
                if(e.getStatus() == 3) {
                    errNo = 3;
                }else if(errNo == 0){
                    errNo = 8;
                }
                fail(e);
                if (handler != null)
                {
                    sendResult();
                }
            }

            @Override
            public void onIOException(IOException e)
            {
                errNo = 8;
                fail(e);
                if ((handler != null) && (recv_IOException))
                {
                    sendResult();
                }
            }
        };
    }

    /** Sends errno and errmsg, with the request's data, to the handler. */
    private void sendResult()
    {
        // The same data Bundle is sent every time, so anything a subclass stored there travels
        // along with errno and errmsg under what 0.
        Message m = new Message();
        m.what = 0;
        data.putInt("errno",errNo);
        data.putString("errmsg",errMsg);
        m.setData(data);
        handler.sendMessage(m);
    }

    public void SendRequest(String method)
    {
        this.AsyncRunner.request(this.url, this.params, method, this.Listener);
    }

    /**
     * Synchronous alternative that bypasses the listener and passes exceptions to the caller.
     */
    public String request(Context context, String url,HttpParameters params , String method) throws DsProtocolException, IOException
    {
        return (Utility.openUrl(context,url,method,params));
    }

    public void setContext(Context ctx)
    {
        this.context = ctx;
        this.AsyncRunner.setContext(ctx);
    }

    public void setHandler(Handler h)
    {
        this.handler = h;
    }

    public abstract int makeSendBuffer(Bundle data);

    protected abstract void processResult(String response) throws IOException,DsProtocolException,JSONException;

    protected void fail(Exception e)
    {
        // Records the class name and message, for example "java.io.IOException: timeout".
        errMsg = e.getClass().getName() + ": " + e.getMessage();
        e.printStackTrace();
    }

    public static HttpPacket clone(Context ctx,String name , Handler h)
    {
        // Resolves name inside this class's own package, so "Foo" becomes com.ixnezo.http.Foo. The
        // class needs a public no-argument constructor, and any reflection failure returns null.
        String fullname = HttpPacket.class.getPackage().getName();
        HttpPacket packet = null;
        try
        {
            packet = (HttpPacket)Class.forName(fullname + "." + name).newInstance();
            packet.setHandler(h);
            packet.setContext(ctx);
            packet.recv_IOException = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace(); 
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }
        return packet;
    }

    public static HttpPacket clone(Context ctx,String name ,Handler h ,boolean IOException)
    {
        HttpPacket packet = HttpPacket.clone(ctx, name, h);
        // Same as the three-argument form, but lets the caller choose whether I/O failures are
        // posted to the handler.
        packet.recv_IOException = IOException;
        return packet;
    }
    protected String getTime(long ctime) {
        // Formats epoch milliseconds in the default time zone. A new formatter is made on each
        // call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(ctime);
        return formatter.format(curDate);
    }
}
