/*
 * Builds the speech page of a guide in code: a phone face with a microphone and a voice wave, two
 * text blocks inside the phone, and an enter button. onCreateView inflates a background layout,
 * and initSubview creates every view. setParams then sizes each view as a fraction of the guide
 * screen height and nests the phone image, an overlay image and both text blocks in a centre
 * container. startAnims resets a tick counter, hides the staged views and starts a timer built
 * around refreshAnimHandler, whose ticks reveal the views in turn. On its first tap, the button
 * opens gesture authentication or the list page, then turns the guide off.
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
import com.ixnezo.view.VoiceWaveView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.gesture.GestureAuthActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.user.LnkgUserInfoCache;

public class NewFragmentGuideSpeech extends Fragment {

    private RelativeLayout lin_guide_bg;// 背景
    private TextView tv_intro;// 指导语
    private ImageView img_phone;// 手机表盘
    private TextView btn_enter;// 按钮
    private Context context;
    private boolean clickable = true;
    private int mDevNameColor = 0xFFFFFE7F;
    /**
     * Reference size for the three TEXT constants. Those fractions are multiplied by PHONESIZEH
     * and by the screen height, so the text-block margins scale with the phone container rather
     * than with the whole screen.
     */
    private static final float relativeSize = 475;
    /**
     * Reference screen height for the remaining constants, which are computed once at class load.
     * It is declared before them, so it already holds 2560 when they initialise.
     */
    private static float height = 2560;
    /**
     * Worked example at a guide screen height of 2560: the container is 1288 px. The left block's
     * top margin is then 128 / 475 * 1288 ≈ 347 px, the right block's is 61 / 475 * 1288 ≈ 165 px,
     * and both side margins are 147 / 475 * 1288 ≈ 398 px.
     */
    private static final float TEXTLTOPH = 128 / relativeSize;
    private static final float TEXTRTOPH = 61 / relativeSize;
    private static final float TEXTRH = 147 / relativeSize;
    private static final float PHONETOPH = 327 / height;
    private static final float PHONESIZEH = 1288 / height;
    /**
     * The wave's vertical band, 1260 to 1360 units, lies inside the mic's band of 1248 to 1372,
     * and both are centred horizontally, so the wave is drawn across the mic.
     */
    private static final float VOICETOPH = 1248 / height;
    private static final float VOICESIZEH = 124 / height;
    private static final float WAVETOPH = 1260 / height;
    private static final float WAVESIZEH = 100 / height;
    private static final float WAVESIZEW = 578 / height;
    private static final float BTNBUTTONH = 196 / height;
    private static final float BTNW = 580 / height;
    private static final float BTNH = 142 / height;
    private static final float SIZETOBOTTOM = 560 / height;
    private static final float SIZEHIGHT = 128 / height;
    private static final float TEXTSIZE = 76 / height;
    private static final float BTNTEXTSIZE = 60 / height;

    private ImageView img_voice;// 话筒图片
    private ImageView img_text;// 主角图片
    private RelativeLayout mLeftLayout;// 左右布局
    private RelativeLayout mRightLayout;
    private RelativeLayout mCenterLayout;
    private TextView mRight1;// 文字
    private ImageView mRight2;
    private TextView mLeft1;
    private TextView mLeft2;
    private VoiceWaveView mWaveView;// 音浪
    private ImageView mBackImg;// 金属背景
    /**
     * Tick counter for refreshAnimHandler. startAnims resets it, each handled message adds one,
     * and the handler's case labels are tick counts.
     */
    private int time;

    /**
     * 计时器
     */
    private TimeTriggerUtils mCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_new_guide, container,
                false);
        System.gc();
        // Set here, so isPageActive stays false until the view exists; every view below is created
        // with this application context.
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
        img_phone = new ImageView(context);
        img_voice = new ImageView(context);
        img_text = new ImageView(context);
        tv_intro = new TextView(context);
        mRightLayout = new RelativeLayout(context);
        mRight1 = new TextView(context);
        mRight2 = new ImageView(context);
        mBackImg = new ImageView(context);

        mLeftLayout = new RelativeLayout(context);
        mLeft1 = new TextView(context);
        mLeft2 = new TextView(context);
        mCenterLayout = new RelativeLayout(context);
        // 音浪
        mWaveView = new VoiceWaveView(context);
        // Bar spacing of 3 dp and bar width of 1 dp are converted to pixels for this display's
        // density before being passed to the wave view.
        int barSpace = MyUtils.dip2px(context, 3);
        mWaveView.setBarSpace(barSpace);
        int barWidth = MyUtils.dip2px(context, 1);
        mWaveView.setBarWidth(barWidth);
        mWaveView.setMaxVolume(100);

        addStartClick();

        setParams();
        
        // The intro combines two strings, each given a pixel size scaled from the screen height,
        // plus mDevNameColor, into one styled text produced by GuideStringUtils.
        SpannableStringBuilder ssbDesc = GuideStringUtils.getGuideString(
                context.getResources().getString(R.string.str_guide_desc_speech),
                (int) (TEXTSIZE * MyUtils.getGuideScreenHeight()),
                context.getResources().getString(R.string.speech_dev_desc),
                (int) (SIZEHIGHT * MyUtils.getGuideScreenHeight()),
                mDevNameColor);
        tv_intro.setText(ssbDesc);
    }
    
    /**
     * 设置控件位置和大小
     */
    private void setParams() {

        // The container is a square whose side is PHONESIZEH times the screen height, centred
        // horizontally and placed by its top margin. Every view added to it below is positioned
        // against its edges rather than the screen's.
        LayoutParams temLayParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 手机表盘
        temLayParam.topMargin = (int) (PHONETOPH * MyUtils
                .getGuideScreenHeight());
        temLayParam.height = (int) (PHONESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.width = (int) (PHONESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCenterLayout.setLayoutParams(temLayParam);
        lin_guide_bg.addView(mCenterLayout);// 添加区域

        temLayParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The phone face fills the container's width and wraps its own height.
        img_phone.setLayoutParams(temLayParam);
        img_phone.setImageDrawable(context.getResources().getDrawable(
                R.drawable.frag_five_empty_phone));
        mCenterLayout.addView(img_phone);// 添加背景

        temLayParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        img_text.setLayoutParams(temLayParam);
        img_text.setImageDrawable(context.getResources().getDrawable(
                R.drawable.frag_five_text));
        // Hidden at first; startAnims makes it visible again, and tick 7 hides it.
        img_text.setVisibility(View.GONE);
        mCenterLayout.addView(img_text);// 添加中心


        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        temLayParam.topMargin = (int) (WAVETOPH * MyUtils
                .getGuideScreenHeight());
        temLayParam.height = (int) (WAVESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.width = (int) (WAVESIZEW * MyUtils
                .getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added to the background layout, not to the container, so its margins are measured from
        // the screen; it stays hidden until tick 4.
        mWaveView.setLayoutParams(temLayParam);
        mWaveView.setVisibility(View.GONE);
        lin_guide_bg.addView(mWaveView);

        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        temLayParam.topMargin = (int) (VOICETOPH * MyUtils
                .getGuideScreenHeight());
        temLayParam.height = (int) (VOICESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.width = (int) (VOICESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img_voice.setLayoutParams(temLayParam);
        img_voice.setImageDrawable(context.getResources().getDrawable(
                R.drawable.frag_five_mic));
        lin_guide_bg.addView(img_voice);// 添加话筒

        // Reused below as the side of the user icon: 12 dp in pixels.
        int viewW = 0;
        // 右侧布局
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Both margins are fractions of the container's side, and the block is aligned to the
        // container's right edge.
        temLayParam.topMargin = (int) (TEXTRTOPH * PHONESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.rightMargin = (int) (TEXTRH * PHONESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightLayout.setLayoutParams(temLayParam);
        
        // 图像
        LayoutParams RightTemLayParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewW = MyUtils.dip2px(context, 12);
        RightTemLayParam.width = viewW;
        RightTemLayParam.height = viewW;
        RightTemLayParam.bottomMargin = MyUtils.dip2px(context, 6);
        RightTemLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRight2.setImageDrawable(context.getResources().getDrawable(
                R.drawable.frag_five_user));
        mRight2.setLayoutParams(RightTemLayParam);
        // The id gives mRight1's BELOW rule a sibling to anchor to; without it, the text would not
        // be placed under the icon.
        mRight2.setId(R.id.frag_five_user_image);
        mRightLayout.addView(mRight2);
        // 文字
        RightTemLayParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RightTemLayParam.addRule(RelativeLayout.BELOW, R.id.frag_five_user_image);
        mRight1.setLayoutParams(RightTemLayParam);
        mRight1.setText(getString(R.string.speech_guid_five_wukong));
        mRight1.setTextColor(context.getResources().getColor(R.color.white_80));
        mRight1.setTextSize(MyUtils.dip2px(context, 4));
        // Added after setLayoutParams, but to the same params object and before any layout pass,
        // so it still applies.
        RightTemLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightLayout.addView(mRight1);
        
        // Nested in the container, so ALIGN_PARENT_RIGHT and the margins above refer to the phone
        // face's edges.
        mCenterLayout.addView(mRightLayout);// 右侧布局 


        // 左侧布局
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Mirrors the right block, using the TEXTRH fraction for its left margin and a lower top
        // margin (128 vs 61 units), so the left block starts further down.
        temLayParam.topMargin = (int) (TEXTLTOPH * PHONESIZEH * MyUtils
        		.getGuideScreenHeight());
        temLayParam.leftMargin = (int) (TEXTRH * PHONESIZEH * MyUtils
                .getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeftLayout.setLayoutParams(temLayParam);

        // 左侧文字1
        LayoutParams LeftTemLayparam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LeftTemLayparam.bottomMargin = MyUtils.dip2px(context, 6);
        mLeft1.setLayoutParams(LeftTemLayparam);
        mLeft1.setTextColor(context.getResources().getColor(R.color.white_80));
        mLeft1.setTextSize(MyUtils.dip2px(context, 2));
        // Anchor id for mLeft2's BELOW rule, the same pattern as the right block's icon.
        mLeft1.setId(R.id.frag_five_mehine_name);
        mLeft1.setText(getString(R.string.speech_guid_five_mechine));
        mLeftLayout.addView(mLeft1);

        // 左侧文字2
        LeftTemLayparam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LeftTemLayparam.addRule(RelativeLayout.BELOW, R.id.frag_five_mehine_name);
        mLeft2.setLayoutParams(LeftTemLayparam);
        mLeft2.setTextColor(context.getResources().getColor(R.color.white_80));
        mLeft2.setText(getString(R.string.speech_guid_five_wukong_opened));
        mLeft2.setTextSize(MyUtils.dip2px(context, 4));
        mLeftLayout.addView(mLeft2);
        
        mCenterLayout.addView(mLeftLayout);// 左侧布局
        
        // 背景图片
        temLayParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Explicit width and height replace MATCH_PARENT, sizing this image to the full guide
        // screen.
        temLayParam.width = MyUtils.getGuideScreenWidth();
        temLayParam.height = MyUtils.getGuideScreenHeight();
        mBackImg.setLayoutParams(temLayParam);
        mBackImg.setImageDrawable(context.getResources().getDrawable(
                R.drawable.frag_five_back));
        // A RelativeLayout draws its children in the order they were added. This image is
        // therefore drawn over the container, wave and mic, while the button and intro added after
        // it are drawn over it.
        lin_guide_bg.addView(mBackImg);



        // 按钮
        temLayParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT sizes are overwritten by scaled width and height, giving the same
        // button geometry as NewFragmentGuide5: centred and pinned to the bottom by a scaled
        // margin.
        temLayParam.bottomMargin = (int) (BTNBUTTONH * MyUtils
                .getGuideScreenHeight());
        temLayParam.height = (int) (BTNH * MyUtils.getGuideScreenHeight());
        temLayParam.width = (int) (BTNW * MyUtils.getGuideScreenHeight());
        temLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        temLayParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn_enter.setBackgroundResource(R.drawable.btn_selector_guide_new);
        btn_enter.setTextColor(context.getResources().getColor(
                R.color.foreground));
        btn_enter.setText(context.getResources().getString(
                R.string.airplug_new_guide_btn));
        btn_enter.setClickable(true);
        btn_enter.setGravity(Gravity.CENTER);
        // setTextSize takes sp, so the scaled pixel size is converted first; on a 2560 px screen
        // the label's text size is 60 px.
        btn_enter.setTextSize(MyUtils.px2sp(context,
                BTNTEXTSIZE * MyUtils.getGuideScreenHeight()));
        btn_enter.setLayoutParams(temLayParam);
        lin_guide_bg.addView(btn_enter);

        // 描述文字
        temLayParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The intro keeps wrap-content size and sits 560 units above the bottom edge, clear of the
        // button, whose top is at 196 + 142 = 338 units.
        temLayParam.bottomMargin = (int) (SIZETOBOTTOM * MyUtils
                .getGuideScreenHeight());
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
                // Guards against repeated taps: clickable turns false at the end of the first tap,
                // so later taps on this instance are ignored.
                if (!clickable) {
                    return;
                }
                String user_name = LinkageManager.getInstance().getUserName();
                String lnkgUserEmail = LnkgUserInfoCache.getLnkgUserEmail();
                // Gesture authentication is chosen only when the feature is supported, the current
                // user name has a gesture status set and the cached email is non-empty; otherwise
                // the list page is shown.
                if (Config.getInstance().is_support_gesture
                        && Config.getInstance()
                                .getGestureStatus(user_name)
                        && !TextUtils.isEmpty(lnkgUserEmail)) {
                    // 支持手势密码，并设置了手势密码，跳向手势验证页面。
                    Intent intent = new Intent(
                            NewFragmentGuideSpeech.this
                                    .getActivity(), GestureAuthActivity.class);
                    NewFragmentGuideSpeech.this.startActivity(intent);
                    // Finishing the host activity does not end this method, so the guide flag is
                    // still cleared below.
                    NewFragmentGuideSpeech.this.getActivity().finish();
                } else {
                    UIHelper.showWujiaListPage(getActivity(), 0, false);
                }
                Config config = Config
                        .getInstance(CLibApplication.getAppContext());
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
     * Built with no explicit Looper, so it runs on the looper of the thread that creates the
     * fragment; returning true marks each message as handled.
     */
    private Handler refreshAnimHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            time++;
            switch (time) {
            // Tick 2 plays the dismiss animation on the overlay; tick 7 then removes it outright.
            case 2:
                img_text.setVisibility(View.VISIBLE);
                img_text.startAnimation(GuideAnimUtils.buildDissmissAnim());
                break;
            case 4:
                // The wave is shown with volume from tick 4 until tick 9, when it is hidden and
                // its volume turned off.
                mWaveView.setVisibility(View.VISIBLE);
                mWaveView.setHasVolume(true);
                break;
            case 7:
                img_text.setVisibility(View.GONE);
                break;
            case 9:
                mWaveView.setVisibility(View.GONE);
                mWaveView.setHasVolume(false);
                // The right block slides in from the right at tick 9, the left block from the left
                // at tick 13, and the button and intro get their text animation at tick 17. Ticks
                // with no case only advance the counter.
                mRightLayout.setVisibility(View.VISIBLE);
                mRightLayout.startAnimation(GuideAnimUtils.buildInFromRightAnim());
                break;
            case 13:
                mLeftLayout.setVisibility(View.VISIBLE);
                mLeftLayout.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
                break;
            case 17:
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
        // Puts every staged view back in its starting state before the timer starts, so a repeat
        // call replays the sequence from tick 1. The phone, mic and background images are never
        // hidden here.
        time = 0;

        btn_enter.setVisibility(View.GONE);
        tv_intro.setVisibility(View.GONE);
        img_text.setVisibility(View.VISIBLE);
        mWaveView.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.GONE);
        mLeftLayout.setVisibility(View.GONE);

        mCountDownTimer.startSecondTimer();
    }

    {
        // Runs after the field initialisers above it, so refreshAnimHandler already exists when it
        // is passed to the timer.
        mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
    }
}
