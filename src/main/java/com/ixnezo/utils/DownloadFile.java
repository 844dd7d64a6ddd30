/*
 * Downloads files over HTTP into app storage and reports the outcome to a caller's Handler as a
 * Message whose what is MSG_WHAT and whose Bundle uses the public key constants. A single download
 * runs startDownloadTask on a new thread, streams the response into the SD root plus
 * dirForApp()/filePath/filename, and deletes the file if the download fails. A batch download
 * hands each URL to CommHttpHelper and counts successes in current, sending one message once every
 * file has succeeded. mHandler is instance state that each start call overwrites, so the latest
 * caller's handler also receives messages from earlier downloads that are still running.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFile
{
    /**
     * Bundle keys: DOWNLOAD_IMG holds the one file's path relative to the SD root, DOWNLOAD_IMGS
     * the array of such paths, DOWNLOAD_MSG the success flag, and DOWNLOAD_IS_SINGLE_TASK tells
     * the receiver which of the two start methods sent the message.
     */
    public static final String DOWNLOAD_IMG = "DownloadFile.img";
    public static final String DOWNLOAD_IMGS = "DownloadFile.imgs";
    public static final String DOWNLOAD_MSG = "DownloadFile.download_successfully";
    public static final String DOWNLOAD_IS_SINGLE_TASK = "DownloadFile.is_single_task";
    public static final int MSG_WHAT = 0xff;

    /**
     * Written by each start call and read later on a worker or callback thread when a download
     * finishes.
     */
    private Handler mHandler;
    private Thread mThread;
    private boolean stop;

    public final int DOWNLOAD_TYPE_ALERT = 1;
    public final int DOWNLOAD_TYPE_NO_ALERT = 2;

    private FileUtils fileUtils;

    private static DownloadFile _instance = null;

    private Context context;

    /**
     * Count of successful downloads in the current batch; startDownloadFiles resets it to 0 and
     * onSuccess compares it with the batch size.
     */
    int current = 0;

    /**
     * Builds the directory and any missing parents under the internal files dir; the exists check
     * keeps an existing directory from reaching mkdirs, which would return false and log an error.
     */
    private void CreateDir(String relativePath)
    {
        File dir = new File(context.getFilesDir() + "/" + relativePath);
        if(!dir.exists() && !dir.mkdirs())
        {
            Log.Activity.e("zzzccc make dirs failed.");
        }
    }

    /**
     * The context of the first call fixes the shared instance and later contexts are ignored;
     * using the application context keeps the instance from holding an Activity.
     */
    public static DownloadFile getInstance(Context context)
    {
        if(_instance == null)
            _instance = new DownloadFile(context.getApplicationContext());
        return _instance;
    }

    public DownloadFile(Context context)
    {
        this.context = context.getApplicationContext();
        fileUtils = new FileUtils(this.context);
    }

    /**
     * Message.obtain takes a message from the platform pool; the message goes to the mHandler
     * field.
     */
    private void sendHandlerMsg(Handler handler, Bundle data)
    {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Blocks on network and file I/O, so it runs on a worker thread. It returns true only after
     * the whole body has been written and flushed; any exception, such as a bad URI, a non-2xx
     * status or a null stream, makes it return false.
     */
    private boolean startDownloadTask(String downloadUrl, String fileName, String relativePath)
    {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try
        {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();
            URI uri = new URI(downloadUrl);
            get.setURI(uri);

            HttpResponse response = client.execute(get);
            // Integer division keeps only 2xx codes: 404 / 100 = 4, so it throws, the catch below
            // takes it, and the method returns false.
            if(response.getStatusLine().getStatusCode() / 100 != 2)
                throw new IOException("unexpected status " + response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

            if(inputStream == null)
            {
                Log.Http.d("Download error");
                throw new RuntimeException("stream is null");
            }

            StringBuffer sb = new StringBuffer();
            // relativePath already holds dirForApp()/filePath, so the file lands at SD
            // root/dirForApp()/filePath/fileName.
            sb.append(fileUtils.getSDPATH()).append("/").append(relativePath).append("/").append(fileName);
            File file = new File(sb.toString());

            if(file.exists())
            {
                // A failed delete is only logged; opening the FileOutputStream truncates the old
                // content anyway.
                if(!file.delete())
                    Log.Activity.e("zzzccc delete file failed.");
            }
            fos = new FileOutputStream(file);

            byte[] buf = new byte[1024 * 1024];
            int len = -1;
            // Only len bytes are written each time, so the last partial chunk of the 1 MiB buffer
            // adds no stale bytes.
            while ( (len = inputStream.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
        }
        catch (Exception e)
        {
            // Failure is reported only through the false result; the caller deletes the partial
            // file.
            Log.Http.d("Download error ");
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                // Errors on close are only printed and do not change the result, so a download
                // that wrote fully still returns true.
                if(fos != null)
                {
                    fos.close();
                }

                if(inputStream != null)
                    inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Creates an empty file in the internal files dir if it is missing and returns the File in
     * every case; a false result from createNewFile is only logged, while its IOException reaches
     * the caller.
     */
    public File createFile(String fileName) throws IOException
    {
        File file = new File(context.getFilesDir() + "/" + fileName);
        if(!file.exists() && !file.createNewFile())
        {
            Log.Activity.e("zzzccc create new file failed.");
        }
        return file;
    }

    /**
     * Returns at once. The thread is kept in mThread so stopTask can wait for it.
     */
    public void startDownloadFile(final String downloadUrl, final String filename, final String filePath, int type, Handler handler)
    {
        mHandler = handler;


        mThread = new Thread()
        {
            @Override
            public void run()
            {
                StringBuffer sb = new StringBuffer();
                // sb starts as dirForApp()/filePath; the directory is created first so the output
                // stream can open a file inside it.
                sb.append(fileUtils.dirForApp()).append("/").append(filePath);
                fileUtils.createSDDir(sb.toString());

                Bundle data = new Bundle();

                // Each branch appends the filename to sb exactly once: with dirForApp() "app",
                // filePath "img" and filename "a.jpg" it becomes "app/img/a.jpg".
                boolean isSucc = startDownloadTask(downloadUrl, filename, sb.toString());
                if(!isSucc)
                {
                    fileUtils.deleteSDFile(sb.append("/").append(filename).toString());
                }
                else
                {
                    data.putBoolean(DOWNLOAD_IS_SINGLE_TASK, true);
                    data.putString(DOWNLOAD_IMG, sb.append("/").append(filename).toString());
                }

                // Set in both cases, so a failure message carries only this key.
                data.putBoolean(DOWNLOAD_MSG, isSucc);
                if(mHandler != null)
                {
                    synchronized (mHandler)
                    {
                        sendHandlerMsg(mHandler, data);
                    }
                }
            }
        };

        mThread.start();
    }

    /**
     * Returns after queuing all downloads. filenames is rewritten in place to relative paths, and
     * that same array is sent to the handler. It must have at least as many entries as
     * downloadUrls.
     */
    public void startDownloadFiles(final String[] downloadUrls, final String[] filenames, final String filePath, Handler handler)
    {
        mHandler = handler;
        current  = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(fileUtils.dirForApp()).append("/").append(filePath);

        fileUtils.createSDDir(sb.toString());

        final int total = downloadUrls.length;
        for(int i = 0; i < downloadUrls.length; i++)
        {
            // nSb is the absolute target passed to the helper, while filenames[i] keeps the path
            // without the SD root, matching what DOWNLOAD_IMG carries for single downloads.
            StringBuffer nSb = new StringBuffer(fileUtils.getSDPATH()).append("/").append(sb).append("/").append(filenames[i]);

            filenames[i] = sb.toString()+"/"+filenames[i];
            CommHttpHelper.getInstance().download(downloadUrls[i], nSb.toString(), new CallBack<String>()
            {
                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                    Log.Http.d("lllyyy onError" + e.toString());
                }

                @Override
                public void onSuccess(String arg0)
                {
                    // Callbacks may finish in any order, so only the count matters; the message
                    // goes out when it reaches total, and with an empty batch no message is sent.
                    current++;
                    if(current == total)
                    {
                        Bundle  data = new Bundle();
                        data.putBoolean(DOWNLOAD_IS_SINGLE_TASK, false);
                        data.putStringArray(DOWNLOAD_IMGS, filenames);
                        data.putBoolean(DOWNLOAD_MSG, true);
                        if(mHandler != null)
                        {
                            synchronized (mHandler)
                            {
                                sendHandlerMsg(mHandler, data);
                                Log.Http.d("lllyyy sendHandlerMsg" + arg0);
                            }
                        }

                    }
                    Log.Http.d("lllyyy onSuccess" + arg0);
                }

            });
        }
    }

    /**
     * Only the single-file thread is handled: it waits up to one second for it, then interrupts
     * it. Batch downloads run through CommHttpHelper and are not touched.
     */
    public void stopTask()
    {
        if(mThread != null && mThread.isAlive())
        {
            stop = true;
            try
            {
                mThread.join(1000);
                if(mThread.isAlive())
                {
                    mThread.interrupt();
                }
                mThread = null;
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
