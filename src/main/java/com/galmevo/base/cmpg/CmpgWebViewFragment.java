/*
 * Shows one web page in a fragment hosted by SimpleActivity. The static showThisPage and
 * showPolicyTermsPage methods pack a title and a URL into a Bundle. initField reads them back,
 * initDatas rejects an empty URL and adds a missing scheme, and initView binds the views and
 * starts the load. A WebChromeClient and an inner WebViewClient send load progress to one shared
 * ProgressAnimHelper, turn JavaScript alerts and confirms into native dialogs, and copy the page
 * title into the control bar; they also settle HTTP auth, SSL errors and e-mail links. A Back
 * press first hides a visible progress bar and then walks the web history, while pause, resume and
 * destroy are passed on to the WebView.
 */
package com.galmevo.base.cmpg;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomWebView;
import com.galmevo.view.progress.ProgressAnimHelper;
import com.galmevo.wukit.tools.Log;

/**
 * <p>
 *     中间层的webview
 * </p>
 *
 */
public final class CmpgWebViewFragment extends BaseFragment {
    /** webview */
    private CustomWebView   mCustomWebView = null;
    /** progress bar for web view */
    private ProgressBar     mPgbWebView = null;
    /** webview animation helper */
    private ProgressAnimHelper mAnimHelper;
    /** 标题 */
    private String          mTitle = null;
    /** 加载页面 */
    private String          mOrgUrl = null;
    /** 键值 */
    private static final String KEY_TITLE = "cmpg_webview_title";
    /** 键值 */
    private static final String KEY_URL = "cmpg_webview_url";

    /**
     * WebChromeClient就是辅助WebView去处理Javascript的对话框，网站图标，网站的title,加载进度等
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Returning true tells the WebView that the app shows the alert itself. The page's script
        // waits until result.confirm() runs, and the dialog cannot be cancelled, so OK is the only
        // way to close it.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Remind")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        // OK maps to result.confirm() and Cancel to result.cancel(), which the page's confirm call
        // sees as true or false.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Remind")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        // Prompts fall through to the default WebChromeClient handling.
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        // Progress values from 0 to 100 drive the same helper that onPageStarted resets to 0 and
        // onPageFinished sets to 100.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mAnimHelper.setProgress(newProgress);
        }

        // A null or empty page title is skipped, so the title set in initField stays in the bar.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 设置网页标题
            if (!TextUtils.isEmpty(title)) {
                mCtrlBarHelper.setTitle(title);
            }
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * 设置WebViewClient和WebChromeClient并加载页面
     */
    private void initWebView(){
        // Both clients call mAnimHelper, so the helper has to exist before this method runs;
        // initView creates it first.
        mCustomWebView.setWebViewClient(new CustomWebViewClient());
        mCustomWebView.setWebChromeClient(webChromeClient);

        // Requests focus so the page can receive touch and key input.
        mCustomWebView.requestFocusFromTouch();
        mCustomWebView.requestFocus();

        // 加载的页面
        mCustomWebView.loadUrl(mOrgUrl);
    }

    /**
     * 打开 隐私政策和服务协议
     */
    public static void showPolicyTermsPage(Context context, @NonNull String url) {
        // The localized policy-and-terms text becomes the title, and the URL is passed on as
        // given; initDatas fixes its scheme later.
        showThisPage(context, ThemeManager.getString(R.string.bsvw_about_policy_terms), url);
    }

    /**
     * 加载当前页面
     *
     * @param context 上下文对象
     * @param title  网页标题
     * @param url   网页URL
     */
    public static void showThisPage(Context context, String title, String url) {
        // These two keys are the whole contract with initField, which reads the same keys from
        // mExtra after SimpleActivity creates this fragment by class name.
        Bundle extra = new Bundle();
        extra.putString(KEY_TITLE, title);
        extra.putString(KEY_URL, url);
        SimpleActivity.startFragment(context, CmpgWebViewFragment.class.getName(), extra);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_webview);
    }

    @Override
    protected boolean initDatas() {
        // mOrgUrl is filled by initField. A null or empty URL makes this return false, so there is
        // nothing to load.
        if (TextUtils.isEmpty(mOrgUrl)) {
            return false;
        }
        // 修复链接错误
        if (!mOrgUrl.matches("^http(s)?://.+")) {
            mOrgUrl = "http://" + mOrgUrl;
        }
        return true;
    }

    @Override
    protected void initField() {
        mTitle = mExtra.getString(KEY_TITLE);
        // A missing or empty title falls back to the app name, so the control bar starts with that
        // name.
        if (TextUtils.isEmpty(mTitle)) {
            // 添加默认APP名字
            mTitle = ThemeManager.getString(R.string.app_name);
        }
        mCtrlBarHelper.setTitle(mTitle);
        mOrgUrl = mExtra.getString(KEY_URL);
    }

    @Override
    protected void initView() {
        // The layout must hold a CustomWebView and a ProgressBar under these ids, or the casts
        // fail.
        mCustomWebView = (CustomWebView) findViewById(R.id.bsvw_wbv_webview);
        mPgbWebView = (ProgressBar) findViewById(R.id.bsvw_pgb_webview);

        mAnimHelper = ProgressAnimHelper.attachProgressBar(mPgbWebView);
        mAnimHelper.setAutoVisible(true);

        // Called last because the clients it installs use mAnimHelper.
        initWebView();
    }

    @Override
    public boolean onBackPressed() {
        // 进度条可见优先隐藏进度条
        if (mAnimHelper.isVisible()){
            // The press is consumed here: a visible bar is hidden first, and only a later press
            // navigates back.
            mAnimHelper.setVisible(false);
            return true;
        }

        // 是否有历史页面
        if (mCustomWebView.canGoBack()) {
            // Steps back one history entry instead of closing the page. Only when there is no
            // history does the press reach the base handling.
            mCustomWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // onPause stops activity in this WebView, while pauseTimers pauses JavaScript timers for
        // every WebView in the process; onCompatResume undoes both.
        mCustomWebView.onPause();
        mCustomWebView.pauseTimers();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        mCustomWebView.onResume();
        mCustomWebView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mCustomWebView is set to null at the end of this block, so the teardown runs once.
        if (mCustomWebView != null) {
            // pauseTimers holds every WebView of the app, so it ends with this page.
            mCustomWebView.resumeTimers();
            // Loading an empty document and clearing the history stop the current page before the
            // view is detached and destroyed. destroy comes last because the WebView must not be
            // used after it.
            mCustomWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mCustomWebView.clearHistory();
            ((ViewGroup) mCustomWebView.getParent()).removeView(mCustomWebView);
            mCustomWebView.destroy();
            mCustomWebView = null;
        }
    }

    /**
     * An inner class, so its callbacks can reach mCustomWebView, mAnimHelper, getContext and
     * startActivity of the enclosing fragment.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors get only the default WebViewClient handling.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * 需要登陆的http请求
         * 需要HttpAuthHandler对象去取消或继续请求
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String userName = null;
            String password = null;

            // Saved credentials are looked up only when the handler allows it. The stored result
            // must be exactly two strings, user name then password, or it is ignored.
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] up = view.getHttpAuthUsernamePassword(host, realm);
                if (up != null && up.length == 2) {
                    userName = up[0];
                    password = up[1];
                }
            }

            // The user is never asked here: when no saved pair is found, the request is cancelled.
            if (userName != null && password != null) {
                // 使用已保存的用户名和密码
                handler.proceed(userName, password);
            } else {
                // 若用户名/密码为空，则取消连接
                handler.cancel();
            }
        }

        /**
         * 当收到SSL(Secure Sockets Layer安全套接层)错误调用
         * 由用户选择取消或继续请求
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The request waits until one of the dialog's choices calls proceed or cancel on the
            // handler.
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.bsvw_webview_warn);
            builder.setMessage(R.string.bsvw_webview_ssl_invalid);
            builder.setPositiveButton(R.string.bsvw_comm_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 用户确认后继续请求
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.bsvw_comm_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            // Back, acted on when the key is released, cancels the request and dismisses the
            // dialog, so leaving with Back works the same as No.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Makes the WebView focusable again once the page has finished.
            mCustomWebView.setFocusable(true);
            // 页面加载完毕
            mAnimHelper.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 开始加载网页
            mAnimHelper.setProgress(0);
            Log.Fragment.d("start url is " + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 邮件类型的链接交给系统处理
         *
         * @param view
         * @param url 跳转链接
         * @return true 表示已交给系统处理，false 表示由WebView自身加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only links that the WebView reports as e-mail hits are taken over. Returning false
            // lets the WebView load every other URL itself.
            Log.Fragment.d("xxxddd shouldOverrideUrlLoading url = " + url);

            // getHitTestResult can return null, and then the URL loads normally.
            if (view.getHitTestResult() == null) {
                return false;
            } else if (view.getHitTestResult().getType() == WebView.HitTestResult.EMAIL_TYPE) {

                // The e-mail URL goes to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no matching app the failure is only logged, and true is still returned,
                    // so the WebView does not try to load the e-mail link.
                    Log.Fragment.d("no activity for url = " + url);
                }

                return true;
            }

            return false;
        }

    }

}
