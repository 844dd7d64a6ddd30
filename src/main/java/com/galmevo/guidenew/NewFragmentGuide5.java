/*
 * Builds one page of a guide in code. onCreateView inflates a background layout, and initSubview
 * then creates a button, two images and an intro text, sizing each as a fixed fraction of the
 * guide screen height and adding them to that background. startAnims hides the tree, button and
 * text, resets a tick counter and starts a timer built around refreshAnimHandler. Each message the
 * handler receives advances the counter; the tree appears at tick 1, and the button and text
 * appear at tick 11. The first tap on the button opens gesture authentication or the list page,
 * then turns the guide off.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.gesture.GestureAuthActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.user.LnkgUserInfoCache;

public class NewFragmentGuide5 extends Fragment {
	private RelativeLayout lin_guide_bg;
	private TextView tv_intro;
	private ImageView img_tree;
	private ImageView img_phone;
	private TextView btn_enter;
	private Context context;
	private boolean clickable = true;
	private int mDevNameColor = 0xFF28AAE5;
	/**
	 * Reference screen height that every size constant below is divided by. Each constant is a
	 * fraction that becomes pixels when multiplied by MyUtils.getGuideScreenHeight(). This field
	 * is declared before the constants, so it already holds 2560 when they are computed once at
	 * class load, and a later assignment to it would not change them.
	 */
	private static float height = 2560;
	/**
	 * Example on a guide screen height of 1280: the tree's top margin is 290 / 2560 * 1280 = 145
	 * px, and its side is 1022 / 2560 * 1280 = 511 px.
	 */
	private static final float TREETOPH = 290 / height;
	private static final float TREESIZEH = 1022 / height;
	private static final float PHONETOPH = 990 / height;
	private static final float PHONESIZEH = 892 / height;

	private static final float BTNBUTTONH = 196 / height;
	private static final float BTNW = 580 / height;
	private static final float BTNH = 142 / height;
	private static final float SIZETOBOTTOM = 560 / height;
	private static final float SIZEHIGHT = 128 / height;
	private static final float TEXTSIZE = 76 / height;
	private static final float BTNTEXTSIZE = 60 / height;
	/**
	 * Tick counter for refreshAnimHandler. startAnims resets it to 0, and each handled message
	 * adds one, so the handler's case labels are tick counts.
	 */
	private int time;
	
	/**
     * 计时器
     */
    private TimeTriggerUtils mCountDownTimer;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_new_guide,
                container, false);
        System.gc();
        // Set here, so isPageActive reports false until the view has been created; every view
        // below is built with this application context.
        context = CLibApplication.getAppContext();
        lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);
        
        initSubview(view);

        return view;
    }

    /**
     * 初始化各控件资源
     * 
     * @param view
     */
    private void initSubview(View view) {
    	btn_enter = new TextView(context);
    	img_tree = new ImageView(context);
    	img_phone = new ImageView(context);
    	tv_intro = new TextView(context);
    	
    	addStartClick();
    	
    	setParams();
    	
    	// The intro combines two strings, each with its own pixel size scaled from the screen
    	// height, plus mDevNameColor, into one styled text produced by GuideStringUtils.
    	SpannableStringBuilder ssbDesc = GuideStringUtils.getGuideString(
				context.getResources().getString(R.string.str_guide_desc_5),
				(int) (TEXTSIZE * MyUtils.getGuideScreenHeight()),
				context.getResources().getString(R.string.share_dev_desc),
				(int) (SIZEHIGHT * MyUtils.getGuideScreenHeight()),
				mDevNameColor);
		tv_intro.setText(ssbDesc);
    }
    
    /**
     * 设置控件位置和大小
     */
    private void setParams() {
    	LayoutParams temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT values are overwritten by a scaled height and width, and the button is
        // centred horizontally and pinned to the bottom edge by a scaled margin.
        temLayParam.bottomMargin = (int) (BTNBUTTONH * MyUtils.getGuideScreenHeight());
        temLayParam.height = (int) (BTNH * MyUtils.getGuideScreenHeight());
        temLayParam.width = (int) (BTNW * MyUtils.getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        temLayParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn_enter.setBackgroundResource(R.drawable.btn_selector_guide_new);
        btn_enter.setTextColor(context.getResources().getColor(R.color.foreground));
        btn_enter.setText(context.getResources().getString(R.string.airplug_new_guide_btn));
        btn_enter.setClickable(true);
        btn_enter.setGravity(Gravity.CENTER);
        // TextView.setTextSize takes sp, so the pixel size is converted first; on a 2560 px screen
        // the label's text size comes out at 60 px whatever the density.
        btn_enter.setTextSize(MyUtils.px2sp(context, BTNTEXTSIZE * MyUtils.getGuideScreenHeight()));
        btn_enter.setLayoutParams(temLayParam);
        lin_guide_bg.addView(btn_enter);
        
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        // The tree and phone images both use one value for height and width, so each is a square
        // whose side scales with the screen height, centred horizontally and placed by its top
        // margin.
        temLayParam.topMargin = (int) (TREETOPH * MyUtils.getGuideScreenHeight());
        temLayParam.height = (int) (TREESIZEH * MyUtils.getGuideScreenHeight());
        temLayParam.width = (int) (TREESIZEH * MyUtils.getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img_tree.setLayoutParams(temLayParam);
        img_tree.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_tree));
        lin_guide_bg.addView(img_tree);
        
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        temLayParam.topMargin = (int) (PHONETOPH * MyUtils.getGuideScreenHeight());
        temLayParam.height = (int) (PHONESIZEH * MyUtils.getGuideScreenHeight());
        temLayParam.width = (int) (PHONESIZEH * MyUtils.getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img_phone.setLayoutParams(temLayParam);
        img_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_phone));
        lin_guide_bg.addView(img_phone);
        
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        // Only the intro keeps wrap-content size. It sits 560 units above the bottom, which is
        // higher than the button's top at 196 + 142 = 338 units, so the two do not share a band.
        temLayParam.bottomMargin = (int) (SIZETOBOTTOM * MyUtils.getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        temLayParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_intro.setLayoutParams(temLayParam);
        lin_guide_bg.addView(tv_intro);
    }
    
    /**
     * 点击事件
     */
    private void addStartClick() {
    	btn_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against repeated taps: the first tap sets clickable to false at its end,
				// so later taps on this instance do nothing.
				if(!clickable) {
					return;
				}
				String user_name = LinkageManager.getInstance().getUserName();
				String lnkgUserEmail = LnkgUserInfoCache.getLnkgUserEmail();
				// Gesture authentication is chosen only when the feature is supported, a gesture
				// status is set for the current user name and the cached user email is non-empty;
				// otherwise the list page opens.
				if (Config.getInstance().is_support_gesture
						&& Config.getInstance().getGestureStatus(
								user_name)
						&& !TextUtils.isEmpty(lnkgUserEmail)) {
					// 支持手势密码，并设置了手势密码，跳向手势验证页面。
					Intent intent = new Intent(
							NewFragmentGuide5.this
									.getActivity(),
							GestureAuthActivity.class);
					NewFragmentGuide5.this.startActivity(intent);
					// Finishing the host activity does not stop this method, so the guide flag
					// below is still cleared.
					NewFragmentGuide5.this.getActivity()
							.finish();
				} else {
					UIHelper.showWujiaListPage(getActivity(), 0, false);
				}
				Config config = Config
						.getInstance(CLibApplication
								.getAppContext());
				// Runs on both branches, so the guide is marked as seen whichever page opened.
				config.setShowGuide(false);
				clickable = false;
			}
    		
    	});
    }
    
    
    /**
     * 判断当前页活动是否活动
     * @return
     */
    protected final boolean isPageActive() {
        return isAdded() && context != null;
    }

    /**
     * Built with no explicit Looper, so it handles messages on the looper of the thread that
     * constructs the fragment; returning true marks each message as handled.
     */
    private Handler refreshAnimHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
        	time++;
        	// Only ticks 1 and 11 act; any other tick just leaves the incremented counter.
        	switch (time) {
			case 1:
				img_tree.setVisibility(View.VISIBLE);
        		img_tree.startAnimation(GuideAnimUtils.buildScaleAnim());
				break;
			case 11:
				btn_enter.setVisibility(View.VISIBLE);
				tv_intro.setVisibility(View.VISIBLE);
				btn_enter.startAnimation(GuideAnimUtils.buildTextViewAnim());
				tv_intro.setAnimation(GuideAnimUtils.buildTextViewAnim());
				break;

			default:
				break;
			}

            return true;
        }
    });
    
    /**
     * 开始播放动画
     */
    public void startAnims() {
        if (!isPageActive()) {
            return;
        }
        time = 0;
        
        btn_enter.setVisibility(View.GONE);
        tv_intro.setVisibility(View.GONE);
        img_tree.setVisibility(View.GONE);
        
        // Started last, after the counter reset and the hiding, so each call replays the reveal
        // from tick 1.
        mCountDownTimer.startSecondTimer();
    }
    
    {
        // Instance initialisers run in textual order after the field initialisers above, so
        // refreshAnimHandler is already built when it is handed to the timer.
        mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
    }
}
