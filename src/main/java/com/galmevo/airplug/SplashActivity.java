/*
 * Shows the full-screen splash, optionally checks the current time from an SNTP server against a
 * fixed cutoff, and then routes to the next page. delayShowNextPage picks a start delay, then
 * polls through postHandle until linkage data is loaded or the retry count runs out, and only then
 * runs postRunnable. postRunnable chooses, in order, the guide, the advertisement page, gesture
 * authentication or the room list, and in every case saves the current language and refreshes
 * advert data. tryTimes, mLoopRunnable and postRunnable are shared between the handler and the
 * loop, and all are assigned before the first post.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.common.CommRingHelper;
import com.galmevo.gesture.GestureAuthActivity;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.music.ui.MusicMainActivity;
import com.galmevo.rf.hutlon.view.tools.SntpClient;

import java.util.Calendar;
import java.util.Locale;

public class SplashActivity extends BaseActivity {

	private View splash_bg;
	private ImageView img_center;
	/**
	 * Counts failed polls of linkage data; the loop stops waiting once the count exceeds
	 * WAITING_TIMES.
	 */
	int tryTimes=0;
	private final static int WAITING_TIMES=5;
	Runnable mLoopRunnable; 
	/**
	 * Delay in ms before the first poll when the native library is already initialized;
	 * SF_DEF_POST_TIME is used when it is not.
	 */
	private static final int SF_ALIVE_POST_TIME = 200;
	private static final int SF_DEF_POST_TIME = 2000;
	private Handler postHandle;
	private Runnable postRunnable;
	private long postTime = SF_DEF_POST_TIME;
	/**
	 * Decoded only in the default branch of initSubView and recycled in onDestroy.
	 */
	private Bitmap bitmap_bg; 
	
	
	/**
	 * Only the expo build runs the check. SNTP is queried on a worker thread, and both outcomes
	 * return to the UI thread because they show a dialog or start activities.
	 */
	private void checkHutlonTimeValid(){
		if(ConfigUtils.is_huton_expo){
			new Thread(){
		        public void  run(){
		        	Calendar validDate = Calendar.getInstance(Locale.getDefault());
		   			validDate.set(Calendar.YEAR, 2016);
		   			validDate.set(Calendar.MONTH, 6);
		   			validDate.set(Calendar.DAY_OF_MONTH, 31);
		   			validDate.set(Calendar.HOUR_OF_DAY, 23);
		   			validDate.set(Calendar.MINUTE, 59);
		   			validDate.set(Calendar.SECOND, 59);
		   			System.out.println("Local Time : "+System.currentTimeMillis());
		   			SntpClient.getInstance().requestTime();
		   			long curServerTime = SntpClient.getInstance().getTimeMs();
		   			System.out.println("Server Time :"+curServerTime);
		   			// A server time past the fixed cutoff blocks the app with the dialog;
		   			// otherwise the normal flow continues.
		   			if(curServerTime > validDate.getTimeInMillis()){
		   				runOnUiThread(new Runnable(){
							@Override
							public void run() {
								showTimeInValidDialog(SplashActivity.this);
							}
		   				});
		   			}else{
		   				runOnUiThread(new Runnable(){
							@Override
							public void run() {
		   						gotoNextPage();
							}
		   				});
		   			}
		        }
			}.start();
		}else{
			gotoNextPage();
		}
	}
	
	/**
	 * Not cancelable, so the only way out is the OK button, which exits the app through
	 * ActivityManagement.
	 */
	private void showTimeInValidDialog(final Activity act){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(act);
   		dialog.setMsg(act.getString(R.string.htl_time_valid_msg));
   		dialog.setTitle(act.getString(R.string.htl_time_valid_title));
   		dialog.setCancelable(false);
   		dialog.setPositiveButton(act.getString(R.string.common_ok), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityManagement.getInstance().AppExit(act, false);
			}
   		});
   		dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
   		dialog.show();
	}
	private void delayShowNextPage(){
		final BaseAdvertUtils adver = new BaseAdvertUtils(getBaseContext());
		final int height = MyUtils.getRealScreenHeight(this);
		
		// The guide page is shown only for the ixnezo vendor or when no vendor id is set.
		if(null!=Config.getInstance(SplashActivity.this).airplug_vendorid
				&&!Config.getInstance(SplashActivity.this).airplug_vendorid.equals("ixnezo")){
			// 非galaxywind厂商不显示引导页
			ConfigUtils.setShowGuide(false);
		}
		// The guide starts after 10 ms; otherwise the delay is 200 ms when the native library is
		// already initialized and 2000 ms when it is not.
		if(ConfigUtils.getShowGuide()){
			postTime = 10;
		}else{
			if(ConfigUtils.isClibInit){
				postTime = SF_ALIVE_POST_TIME;
			}else{
				postTime = SF_DEF_POST_TIME;
			}
			
		}
		postRunnable= new Runnable(){
			public void run()
			{
				String userName = LinkageManager.getInstance().getUserName();
				String userEmail = LnkgUserInfoCache.getLnkgUserEmail();
				// Branches are tested in order, so the guide wins over adverts, and adverts win
				// over gesture authentication.
				if(ConfigUtils.getShowGuide()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SplashActivity.this, NewGuideMainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else if(ConfigUtils.is_support_ad && adver.isShow(language)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SplashActivity.this, AdvertisementActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} 
				else if(ConfigUtils.is_support_gesture && ConfigUtils.getGestureStatus(userName) 
						&& ConfigUtils.getLastLanguage().equals(language) && !TextUtils.isEmpty(userEmail)){
					// Reached only with gesture support, gesture enabled for this user, a language
					// unchanged since the last run and a cached email.
					Intent intent = new Intent(SplashActivity.this, GestureAuthActivity.class);
					startActivity(intent);
					finish();
				} else{
					
					// A set exit-safely flag is cleared here once read.
					if(ConfigUtils.isExitSafely()){
						ConfigUtils.setExitSafely(false);
					}else{
						if(ConfigUtils.isClibInit){
							postTime = SF_ALIVE_POST_TIME;
						}
					}
					
					gotoWujiaListPage();
					finish();
				}
				// Saved after every route, so the next launch's gesture check can compare against
				// it.
				ConfigUtils.setLastLanguage(language);
				adver.updateData(language, null, height);
			}
		};
		
		postHandle=new Handler(getMainLooper()){
	    	public void handleMessage(Message msg){
	    		// Message 17 runs the routing step; message 34 counts a retry and polls again
	    		// after 2000 ms.
	    		if(msg.what==17){
	                
	    			postHandle.post(postRunnable);                
	    			
	    			}else if(msg.what==34){
	                tryTimes++;
	    			postHandle.postDelayed(mLoopRunnable, 2000);

	    		}
	    	}
	    };
	     
	    mLoopRunnable = new Runnable() {

	    	public void run() {

	           // Worked case: with data never loaded, the polls at tryTimes 0 to 5 each fail and
	           // reschedule, and tryTimes reaches 6. The seventh poll then routes anyway, so the
	           // wait is at most postTime plus 6 × 2000 ms, for example 200 + 12000 = 12200 ms.
	           if(tryTimes<=WAITING_TIMES){
	        	   
	        	   // 联动数据已加载则进入下一页，否则继续等待
	        	   if(LinkageManager.getInstance().isLnkgDataLoaded())
	        		   postHandle.sendEmptyMessage(17);
	        	   else 
	        		   postHandle.sendEmptyMessage(34);
	     
	           }else{
	           // 超过等待次数，直接进入下一页
	        	   postHandle.sendEmptyMessage(17);
	           }
	            
	        }
	    };
	    // Only the first poll is delayed by postTime; later retries use the fixed 2000 ms.
	    postHandle.postDelayed(mLoopRunnable, postTime);
	}

	private void goTestPage(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, MusicMainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void gotoNextPage() {
		delayShowNextPage();
	}
	
	/**
	 * Returning users (not_first_login true) go to account switching with the given credentials
	 * when phoneUser is present, or to phone login when it is not; everyone else starts
	 * registration with isRegister set.
	 */
	private void gotoPhoneUserLoginPage(UserInfo phoneUser) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		if(ihomePref.contains("not_first_login") && ihomePref.getBoolean("not_first_login", false)) {
			if(phoneUser != null) {
				bundle.putString("username", phoneUser.username);
				bundle.putString("password", phoneUser.password);
				intent.setClass(this, SwitchAccountActivity.class);
			} else {
				intent.setClass(this, PhoneLoginActivity.class);
			}
		} else {
			bundle.putBoolean("isRegister", true);
			intent.setClass(this, PhoneInputNumActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 无论何时都直接跳转到无极房子的房间列表界面
	 */
	private void gotoWujiaListPage() {
		// The custom transition follows the start call so that it applies to the activity just
		// started.
		UIHelper.showWujiaListPage(this, 0, isPhoneUser);
		overridePendingTransition(R.anim.activity_anim_splash_exit_in, R.anim.no_anim_short);
	}

	/**
	 * 系统版本高于4.0时隐藏底部导航栏
	 */
	@SuppressLint("NewApi")
	private void hideBottomBtn() {
		// The API level is compared with Android 4.0 (ICE_CREAM_SANDWICH). That release and later
		// ones, such as "4.0.3" or "5.1", hide the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			System.out.println("----系统版本:" + Build.VERSION.RELEASE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//do not remove the first statment 
		@SuppressWarnings("unused")
		final WebView view=new WebView(this);
		setPageType(2);
		// Shared menu icons, titles and the ring helper are set up only when ActivityManagement
		// tracks no activity yet.
		if(ActivityManagement.getInstance().getCount()==0){
			 MoreMenu.initIcons();
			 MoreMenu.initTitles();
			 CommRingHelper.initInstance(getApplicationContext());
		}
		super.onCreate(savedInstanceState);
		// The splash unregisters itself right after the base setup; finishOtherActivity below then
		// closes every other tracked page.
		ActivityManagement.getInstance().removeActivity(this);
		System.gc();		
		AlertToast.initToast(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		hideBottomBtn();
		setNetworkEffect(false);
		setContentView(R.layout.page_splash);
		ActivityManagement.getInstance().finishOtherActivity(this);
		
		setTitleVisibility(false);
		
		// Starts the routing; with the expo check, moving on waits for the SNTP reply.
		checkHutlonTimeValid();
		
	} 

	@Override
	protected void setActivityStyle() {
		//use default activity style
	}
	
	/**
	 * These base-activity checks all report false on the splash page.
	 */
	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}
	
	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}
	
	@Override
	protected boolean checkLnkgGestureOverTime() {
		return false;
	}
	
	@Override
	protected boolean checkAppVersionLow() {
		return false;
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		// The target decode size is the full guide screen size.
		size.width = (int) (1.0f * MyUtils.getGuideScreenWidth());
		size.height = (int) (1.0f * MyUtils.getGuideScreenHeight());
		img_center = (ImageView)findViewById(R.id.img_splash_center);
		// The app type picks the background: acpartner shows a logo over its own background,
		// htllock uses the plain resource, and others decode a screen-sized bitmap that is kept
		// for recycling.
		if(ConfigUtils.airplug_apptype.equals("acpartner")){
			splash_bg.setBackgroundResource(R.drawable.splash_iwuhome_bg);
			img_center.setImageResource(R.drawable.ic_splash_iwuhome_logo);
			img_center.setVisibility(View.VISIBLE);
		}else if(ConfigUtils.airplug_apptype.equals("htllock")){
			splash_bg.setBackgroundResource(R.drawable.splash_bg);
			img_center.setVisibility(View.INVISIBLE);
			Log.Activity.i("hutlon set background .......");
		}
		else{
			bitmap_bg = BitmapUtils.getInstance(this).decodeOptionBitmap(R.drawable.splash_bg, size);
			splash_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
			img_center.setVisibility(View.INVISIBLE);
		}		
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back only logs here.
		Log.Activity.d("splash can not be finish");
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap from the default branch needs recycling; the other branches set
		// resources and leave bitmap_bg null.
		if(bitmap_bg!= null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}
}
