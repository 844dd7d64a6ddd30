/*
 * Shows a device's ranking report page in a WebView and lets the user share it. On a full refresh,
 * setUrlParmas stamps the current time, device sn, a derived key and a language id into the query
 * template, starts an asynchronous request for the share title, text and picture, and picks the
 * page by rankType. setWebData then configures the WebView and loads that URL. The title-bar
 * button passes the fetched share fields and the URL to a share dialog that is reached by
 * reflection, and showThisPage opens the fragment with the rank type in its arguments.
 */
package com.galmevo.aprivate.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.utils.UrlPwdMD5;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.progress.ProgressAnimHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivWkShareFragment extends BaseFragment {
    public static final int RANK_TYPE_USAGE = 1;
    public static final int RANK_TYPE_COOL = 2;
    public static final int RANK_TYPE_HEAT = 3;
    public static final int RANK_TYPE_TIME = 4;
    public static final int RANK_TYPE_TEMP = 5;
    public static final String GET_SHARE_DATA_URL = "https://www.cloud-service.example:4331/cgi-bin/wu_report_srv/get_share_element";
    private static final String KEY_TYPE = "wk.rank.type";
    private static final String CACHE_PATH = "/webcache";
    private static final int WEB_ERROR = 0x01;
    private WebView webView;
    private String sn;
    private String key;
    private String time;
    private String url;
    private BaseDev dev;
    private String SHARE_URL = "https://www.cloud-service.example/share/";
    private String SHARE_URL_USAGE = "weekElectricity.html";
    private String SHARE_URL_COOL = "fastCooling.html";
    private String SHARE_URL_HEAT = "fastHeating.html";
    private String SHARE_URL_TIME = "powerOnTime.html";
    private String SHARE_URL_TEMP = "usedTemperature.html";
    /**
     * Query template whose placeholders @%T, @%SN, @%K and @%L are replaced in setUrlParmas, which
     * writes the substituted text back into this field.
     */
    private String SHARE_URL_PARMAS = "?sn=@%SN&time=@%T&key=@%K&lang=@%L";
    private int rankType;
    private String content;
    private String content_title;
    private String content_pic_url;
    private ProgressBar mProgressBar = null;
    private boolean is_error_page;
    private ProgressAnimHelper mAnimHelper;
    private static final int IJUNKONWN = 0xff;
    private static final int Chinese = 1;
    private static final int Chinese_traditional = 2;
    private static final int English = 3;
    private static final int Russian = 4;
    private static final int Spanish = 5;
    private static final int Japanese = 6;
    private static final int Korean = 7;
    private static final int German = 8;
    private static final int French = 9;
    private static final int Italian = 10;
    private static final int Dutch = 11;
    private static final int Portuguese = 12;
    private static final int Arabic = 13;
    private static final int Hebrew = 14;
    private static final int Turkish = 15;
    private static final int Norwegian = 16;
    private static final int Finnish = 17;
    private static final int Swedish = 18;
    private static final int Danish = 19;
    private static final int Czech = 20;
    private static final int Polish = 21;

    // 未知语言按中文处理
    public static int getLanguageId(String langue) {
        // Matches exact strings only, so "zh_TW" gives 2 while "zh-TW" falls through to the
        // default; a null langue throws NullPointerException from equals.
        if (langue.equals("zh")) {
            return Chinese;
        } else if (langue.equals("en")) {
            return English;
        } else if (langue.equals("zh_TW")) {
            return Chinese_traditional;
        } else if (langue.equals("ru")) {
            return Russian;
        } else if (langue.equals("es")) {
            return Spanish;
        } else if (langue.equals("ja")) {
            return Japanese;
        } else if (langue.equals("ko")) {
            return Korean;
        } else if (langue.equals("de")) {
            return German;
        } else if (langue.equals("fr")) {
            return French;
        } else if (langue.equals("it")) {
            return Italian;
        } else if (langue.equals("nl")) {
            return Dutch;
        } else if (langue.equals("pt")) {
            return Portuguese;
        } else if (langue.equals("ar")) {
            return Arabic;
        } else if (langue.equals("he")) {
            return Hebrew;
        } else if (langue.equals("tr")) {
            return Turkish;
        } else if (langue.equals("no")) {
            return Norwegian; // 挪威文
        } else if (langue.equals("fi")) {
            return Finnish;
        } else if (langue.equals("sv")) {
            return Swedish;
        } else if (langue.equals("da")) {
            return Danish;
        } else if (langue.equals("cs")) {
            return Czech;
        } else if (langue.equals("pl")) {
            return Polish;
        } else {
            return Chinese;
        }
    }

    // 查询title、content、imge_url
    private void GetShareDataFromWeb() {
        // Sends the same sn, time and key that go into the share URL, so it must run after
        // setUrlParmas has set them; when no device is held, sn and key stay null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", sn);
        map.put("time", time);
        map.put("key", key);
        // The response arrives asynchronously, so the share fields stay null, or keep earlier
        // values, until onSuccess runs.
        CommHttpsHelper.getInstance().get(GET_SHARE_DATA_URL, map,

        new CallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A key missing from the reply leaves its field unchanged; a parse failure is
                    // printed and also leaves all three fields unchanged.
                    if (jsonObject.has("title")) {
                        content_title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("content")) {
                        content = jsonObject.getString("content");
                    }
                    if (jsonObject.has("picture")) {
                        content_pic_url = jsonObject.getString("picture");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_webview);
    }

    @Override
    protected boolean initDatas() {
        // The local shadows the field, and the field is only overwritten with a non-null device,
        // so an earlier device survives a null lookup; the result tells whether any device is
        // held.
        BaseDev dev = getBaseDev();
        if (null != dev) {
            this.dev = dev;
        }
        return null != this.dev;
    }

    @Override
    protected void initField() {
        // Bundle.getInt returns 0 for an absent key, and 0 matches no RANK_TYPE case, so the
        // switch in setUrlParmas then leaves url unset.
        rankType = mExtra.getInt(KEY_TYPE);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.bsvw_wbv_webview);

        mProgressBar = (ProgressBar) findViewById(R.id.bsvw_pgb_webview);
        mAnimHelper = ProgressAnimHelper.attachProgressBar(mProgressBar);
        mAnimHelper.setProgress(0);
        // With auto-visibility on, the helper controls when the bar shows as progress moves
        // between 0 and 100.
        mAnimHelper.setAutoVisible(true);
        addTitleBtn();
    }

    @Override
    protected void refreshPageUi(boolean all) {
        super.refreshPageUi(all);
        if (all) {
            // Must run before setWebData, which loads the url that this call computes.
            setUrlParmas();
            setWebData();
        }
    }

    private void addTitleBtn() {
        getBarHelper().clearRightAdded();
        getBarHelper().addRightButton(R.drawable.bsvw_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShare();
            }
        });

    }
    private void setUrlParmas() {
        // Seconds since the epoch; the same string is used in the query, in the key and in the
        // data request.
        long timestamp = System.currentTimeMillis() / 1000; // seconds
        time = String.valueOf(timestamp);
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%T", time);

        if (null != dev) {
            sn = SysUtils.Format.formatSn(dev.getSn());
            // The key is computed from the formatted sn and the timestamp string, so the server
            // can check both values together.
            key = UrlPwdMD5.encrypt_passwd(sn, String.valueOf(timestamp));
                                              // str: SN + TIME
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%SN", sn);
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%K", key);
        }

        String mLanguage = ShareData.sLanguageManager.getLangString(ShareData.sLanguageManager
                .getCurLanguage());
        // The language string is mapped to a number, for example "ru" gives 4 and the query ends
        // with "lang=4"; an unmatched string gives 1.
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%L", String.valueOf(Integer.valueOf(getLanguageId(mLanguage))));

        GetShareDataFromWeb();

        // For example, rankType 3 (RANK_TYPE_HEAT) gives SHARE_URL + "fastHeating.html" + the
        // filled query; any other value leaves url as it was.
        switch (rankType) {
            case RANK_TYPE_USAGE:
                url = SHARE_URL + SHARE_URL_USAGE + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_COOL:
                url = SHARE_URL + SHARE_URL_COOL + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_HEAT:
                url = SHARE_URL + SHARE_URL_HEAT + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TIME:
                url = SHARE_URL + SHARE_URL_TIME + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TEMP:
                url = SHARE_URL + SHARE_URL_TEMP + SHARE_URL_PARMAS;
                break;

            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebData() {
        WebSettings webSettings = webView.getSettings();
        // 解析Javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存路径
        webSettings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + CACHE_PATH);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, matching the 0 and 100 set at page start and
                // finish.
                mAnimHelper.setProgress(newProgress);
            }
        });

        // 添加webView客户端WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            /*
             * 加载页面
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before each in-page navigation, removes cache entries older than one day from
                // the same directory given to setAppCachePath; with numDays 1 the cutoff is now
                // minus 86,400,000 ms.
                clearCacheFolder(new File(getContext().getFilesDir().getAbsolutePath() + CACHE_PATH), 1L);
                // Returning true below tells the WebView the app has handled the navigation, so
                // this loadUrl is what opens the link inside the same view.
                view.loadUrl(url);
                return true;// 返回真意味着webview还可以加载显示url
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载页面调用
                super.onPageStarted(view, url, favicon);
                mAnimHelper.setProgress(0);
                // Reset at every page start so an error from an earlier load does not trigger the
                // alert for this one.
                is_error_page = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 加载页面完成调用
                super.onPageFinished(view, url);
                mAnimHelper.setProgress(100);
                // The flag is only set by onReceivedError during this load, so the alert appears
                // after a failed load and not after a successful one.
                if (is_error_page) {
                    showAlert(getString(R.string.priv_rank_getting_data_failed));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // 出错调用
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.stopLoading(); // stop loading
                view.clearView(); // clear
                // Read in onPageFinished, which still runs after an error.
                is_error_page = true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Walks the tree depth first, so a subdirectory's children are handled before the subdirectory
     * itself is tested. An entry is deleted when it was last modified more than numDays days ago.
     * The return value counts deleted entries at every level. An exception stops
     * the walk, but the entries already deleted are still counted.
     */
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (null != dir && dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                if (null != files && files.length > 0) {
                    for (File child : files) {
                        if (child.isDirectory()) {
                            deletedFiles += clearCacheFolder(child, numDays);
                        }
                        // The cutoff is computed against the current time for each child; with
                        // numDays 1, a file modified 25 hours ago is deleted and one modified 23
                        // hours ago is kept. File.delete returns false for a directory that is not
                        // empty, so such a directory is neither removed nor counted.
                        if (child.lastModified() < System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS) {
                            if (child.delete()) {
                                deletedFiles++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    protected void setShare() {
        showShare();
    }

    private void showShare() {
        // The page URL is passed as the title link, and no share or error callbacks are given.
        showShare(getActivity(), content, content_title, content_pic_url, url, null, null);
    }

    public static void showShare(Activity context, String content, String title, String imageurl,
            String titleurl, Runnable onShareListener, Runnable onErrorListener) {
        String site = context.getString(R.string.app_name);
        String site_url = "www.vendor-site.example";

        // 通过反射调用 OnekeyShare.showShareDialog
        try {
            // Loaded by name at run time; if the class or method is absent, the exception is
            // caught and printed, and no dialog appears.
            Class<?> clz = Class.forName("cn.sharesdk.onekeyshare.OnekeyShare");
            Method shareFunc = clz.getMethod("showShareDialog", Activity.class,
                    String.class, String.class, String.class, String.class, String.class,
                    String.class, Runnable.class, Runnable.class);
            // The null receiver means showShareDialog must be static, and the argument order must
            // match the parameter types listed in getMethod.
            shareFunc.invoke(null, context, content, title, imageurl, titleurl,
                    site, site_url, onShareListener, onErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showThisPage(@NonNull Context context, int handle, int rankType) {
        Bundle bundle = new Bundle();
        // The rank type goes under KEY_TYPE, which initField reads back from the fragment's
        // extras.
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_TYPE, rankType);
        SimpleActivity.startFragment(context, PrivWkShareFragment.class, bundle);
    }

}
