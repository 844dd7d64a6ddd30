/*
 * Shows one of five ranking web pages for a device in a WebView and lets the user share it.
 * onCreate reads the device handle and rank type from the intent extras, sets the page title and
 * shows a progress dialog. Each onStart rebuilds the query string from the current time, the
 * device serial, a key derived from both and a language id. It then starts a request for share
 * text and picks the page URL before loading it. When the share data arrives it is passed through
 * a Handler into fields and a title button is added, which hands those fields and the page URL to
 * the share helper.
 */
package com.galmevo.airplug;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.aprivate.utils.UrlPwdMD5;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AirPlugShareActivity extends BaseActivity {
	/**
	 * Values 1 to 5 pick the page in setUrlParmas and index the title array as rankType - 1.
	 */
	public static final int RANK_TYPE_USAGE = 1;     //   累计用电量排行
	public static final int RANK_TYPE_COOL = 2;       //   最快制冷排行
	public static final int RANK_TYPE_HEAT = 3;       //   最快制热排行
	public static final int RANK_TYPE_TIME = 4;      //   最长开机时长排行
	public static final int RANK_TYPE_TEMP = 5;      //   最舒适温度排行
	public static String[] SHARE_TITLES = null;

	/**
	 * Used with isPhoneUser to look up the device in WukongDev; stays 0 when the intent has no
	 * extras.
	 */
	private int handle;
	private int rankType;

	private String url;
	private String key;
	private String sn;
	private String time;

	private String content_title;
	private String content;
	private String content_pic_url;

	private WebView webview;
	private CustomProgressBarDialog cpBarDialog;


	private String SHARE_URL = "https://www.cloud-service.example/share/";
	private String SHARE_URL_USAGE = "weekElectricity.html";
	private String SHARE_URL_COOL = "fastCooling.html";
	private String SHARE_URL_HEAT = "fastHeating.html";
	private String SHARE_URL_TIME = "powerOnTime.html";
	private String SHARE_URL_TEMP = "usedTemperature.html";
	/**
	 * Each @% placeholder is replaced with replaceAll, so with time 1000 the string becomes
	 * "?sn=@%SN&time=1000&key=@%K&lang=@%L" before the other values go in.
	 */
	private final String SHARE_URL_PARMAS_TEMPLATE =  "?sn=@%SN" +
			"&time=@%T"+
			"&key=@%K"+
			"&lang=@%L";
	/**
	 * Keeps the @%SN and @%K placeholders when no device is found for the handle.
	 */
	private String SHARE_URL_PARMAS = SHARE_URL_PARMAS_TEMPLATE;

	private static final int WEB_ERROR = 1;	//  网页错误

	/**
	 * Set in onReceivedError and read in onPageFinished, which runs after it for the same load.
	 */
	private boolean is_error_page;

	/**
	 * Ids sent as the lang query value; getLanguageId maps locale strings onto them.
	 */
	private static final int IJUNKONWN = 0xFF;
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

	/**
	 * Appended to the app's files directory for the WebView app cache, which clearCacheFolder
	 * prunes before each in-page navigation.
	 */
	private static final String CACHE_PATH = "/webcache";

	@Override
	protected void initSubView() {
		super.initSubView();
		webview = (WebView) findViewById(R.id.web_air_share);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_share);
		// Without extras, handle and rankType stay 0, so the first title is used and no case in
		// setUrlParmas assigns url.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
		    handle = bundle.getInt("handle", 0);
		    rankType = bundle.getInt("rank_type", 0);
		}
		setTitle();
		showProcessBarDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must run before setWebData, which loads the url assigned here; running in onStart renews
		// time and key each time the screen returns.
		setUrlParmas();
		setWebData();
	}

	private void setTitle(){
		String[] titles = getResources().getStringArray(R.array.rank_share_titles);
		// Rank type 0 falls back to the first title; otherwise rank type 3 uses titles[2].
		if(rankType == 0){
		    setTitle(titles[0]);
		}else{
		    setTitle(titles[rankType-1]);
		}
	}

	private String getLanguageParam(){
		String lang="";


		return lang;
	}

	private void setUrlParmas(){
		// Seconds since the epoch; the same value goes into the query, the key and the share-data
		// request.
		long t_time = System.currentTimeMillis()/1000;
		time = String.valueOf(t_time);
		// The parameters are rebuilt from the template on every call, so each call uses fresh
		// values.
		SHARE_URL_PARMAS = SHARE_URL_PARMAS_TEMPLATE.replaceAll("@%T", time);

		DevInfo devInfo = WukongDev.getAirDev(isPhoneUser, handle);
		if(devInfo != null){
		    sn = MyUtils.FormatSn(devInfo.sn);
		    // The key is derived from the formatted serial and the time string, so both must match
		    // the sn and time parameters sent with it.
		    key = UrlPwdMD5.encrypt_passwd(MyUtils.FormatSn(devInfo.sn), String.valueOf(t_time));

		    SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%SN", sn);
		    SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%K", key);
		}
		// language comes from the base activity, e.g. "de" maps to 8 and gives lang=8.
		SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%L", String.valueOf(getLanguageId(language)));

		// Reads sn, time and key set above, so it must follow them; if no device was found, sn and
		// key keep earlier values, null on the first call.
		GetShareDataFromWeb();

		// Any other rank type leaves url unchanged.
		switch (rankType) {
		  case RANK_TYPE_USAGE:
			url = SHARE_URL + SHARE_URL_USAGE+SHARE_URL_PARMAS;
			break;
		  case RANK_TYPE_COOL:
			url = SHARE_URL + SHARE_URL_COOL+SHARE_URL_PARMAS;
			break;
		  case RANK_TYPE_HEAT:
			url = SHARE_URL + SHARE_URL_HEAT+SHARE_URL_PARMAS;
			break;
		  case RANK_TYPE_TIME:
			url = SHARE_URL + SHARE_URL_TIME+SHARE_URL_PARMAS;
			break;
		  case RANK_TYPE_TEMP:
			url = SHARE_URL + SHARE_URL_TEMP+SHARE_URL_PARMAS;
			break;
		  default:
		}

		Log.Activity.i("---send url: "+url);
	}

	/**
	 * Matches whole, case-sensitive strings; any other code returns Chinese (1), and a null str
	 * throws NullPointerException.
	 */
	public static int getLanguageId ( final String str )
	{
		if(str.equals("zh"))
		{
		    return Chinese;
		}
		else if(str.equals("en"))
		{
		    return English;
		}
		else if(str.equals("zh_TW"))
		{
		    //android的繁体zh_TW()
		    return Chinese_traditional;
		}
		else if(str.equals("ru"))
		{
		    return Russian;
		}
		else if(str.equals("es"))
		{
		    return Spanish;
		}
		else if(str.equals("ja"))
		{
		    return Japanese;
		}
		else if(str.equals("ko"))
		{
		    return  Korean;
		}
		else if(str.equals("de"))
		{
		    return German;
		}
		else if(str.equals("fr"))
		{
		    return  French;
		}
		else if(str.equals("it"))
		{
		    return Italian;
		}
		else if(str.equals("nl"))
		{
		    return Dutch;
		}
		else if(str.equals("pt"))
		{
		    return Portuguese;
		}
		else if(str.equals("ar"))
		{
		    return Arabic;
		}
		else if(str.equals("he"))
		{
		    return Hebrew;
		}else if(str.equals("tr"))
		{
		    return Turkish;
		}else if(str.equals("no"))
		{
		    return Norwegian;
		}else if(str.equals("fi"))
		{
		    return Finnish;
		}else if(str.equals("sv"))
		{
		    return  Swedish;
		}else if(str.equals("da"))
		{
		    return Danish;
		}else if(str.equals("cs"))
		{
		    return Czech;
		}else if(str.equals("pl"))
		{
		    return Polish;
		}
		return  Chinese;
	}

	private void setWebData(){
		WebSettings webSettings = webview.getSettings();
		// JavaScript runs in the page, and the app cache uses the directory that clearCacheFolder
		// prunes.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + CACHE_PATH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		    }

		    @Override
		    public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after failed loads too, so the dialog shown in onCreate is always closed once
			// loading ends.
			dismissProcessBarDialog();
			// Set by onReceivedError below and cleared once the failure toast is shown.
			if(is_error_page){
			    is_error_page = false;
			    AlertToast.showAlert(AirPlugShareActivity.this, getString(R.string.common_getdata_fail));
			}
		    }

		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stops and blanks the failed page; the toast waits for onPageFinished so the dialog
			// is already gone.
			view.stopLoading();
			view.clearView();
			is_error_page = true;
		    }

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Deletes cache entries older than one day, then opens the link in this WebView;
			// returning true marks the navigation handled.
			clearCacheFolder(new File(getFilesDir().getAbsolutePath() + CACHE_PATH), 1);
			view.loadUrl(url);
			return true;
		    }

		});

		webview.loadUrl(url);
	}

	/**
	 * Creates the dialog once and reuses it; back cancels it but touching outside does not, and
	 * the isShowing check avoids a second show.
	 */
	private void showProcessBarDialog(){
		if(cpBarDialog == null){
		    cpBarDialog = new CustomProgressBarDialog(this);
		    cpBarDialog.setCancelable(true);
		    cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if(!cpBarDialog.isShowing()){
		    cpBarDialog.show();
		}
	}

	private void dismissProcessBarDialog(){
		if(cpBarDialog != null && cpBarDialog.isShowing()){
		    cpBarDialog.dismiss();
		}
	}

	/**
	 * Walks dir recursively and returns how many files and folders it deleted. With numDays 1, a
	 * file changed 30 hours ago is older than now minus 24 hours and goes, while one changed 10
	 * hours ago stays. A folder is deleted only if its own deletion succeeds after its children
	 * are handled. An exception is printed and the count so far is returned.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
		    try {
			File[] children = dir.listFiles();
			if (children != null && children.length > 0) {
			    for (File child : children) {
				if (child.isDirectory()) {
				    deletedFiles += clearCacheFolder(child, numDays);
				}
				// The file is deleted only when it was last modified more than numDays days ago.
				if (child.lastModified() < System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS) {
				    if (child.delete()) {
					deletedFiles++;
				    }
				}

			    }
			}
		    }catch(Exception e){
		    	e.printStackTrace();
		    }

		}
		return deletedFiles;
	}

	/**
	 * Returns the title, content and picture used for sharing.
	 */
	private String SHARE_URL_DATA = "https://www.cloud-service.example:4331/cgi-bin/wu_report_srv/get_share_element";

	private void showShare() {
		UIHelper.showShare(this, content, content_title, content_pic_url, url, null, null);
	}

	private void GetShareDataFromWeb(){
		// Sends the same sn, time and key as the page query.
		Map<String,String> map = new HashMap<String,String>();
		map.put("sn", sn);
		map.put("time", time);
		map.put("key", key);
		CommHttpHelper.getInstance().get(SHARE_URL_DATA, map, new CallBack<String>() {
			@Override
			public void onStart() {
			    super.onStart();
			    setDownloadStart();
			}

			@Override
			public void onSuccess(String t) {
			    Bundle bundle = new Bundle();
			    try {
				JSONObject jsonObject = new JSONObject(t);
				String title ="";
				String content = "";
				String pic_url = "";

				// Missing fields become empty strings; a body that fails to parse is printed and
				// no message is sent, so no share button appears.
				if(jsonObject.has("title")){
				    title = jsonObject.getString("title");
				}
				if(jsonObject.has("content")){
				    content = jsonObject.getString("content");
				}
				if(jsonObject.has("picture")){
				    pic_url = jsonObject.getString("picture");
				}
				bundle.putString("title", title);
				bundle.putString("content", content);
				bundle.putString("picture", pic_url);

				Message msg =  Message.obtain();
				msg.setData(bundle);
				GetShareDataHandler.sendMessage(msg);

			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
		});
	}

	/**
	 * Copies the share fields and then adds the button, so sharing is offered only after a
	 * response is parsed.
	 */
	private Handler GetShareDataHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			content_title = data.getString("title");
			content = data.getString("content");
			content_pic_url = data.getString("picture");

			addTitleBtn();
		}
	};

	private void addTitleBtn(){
		cleranTitleButton();
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    setShare();
			}
		});
	}

	/**
	 * Protected so a subclass can replace the share action; by default it shares the fetched text,
	 * picture and page URL.
	 */
	protected void setShare(){
		showShare();
	}
}
