/*
 * Screen that shows a QR code for joining a community and counts down its validity. onCreate reads
 * the extras, then initData builds a QR from any share code the manager already holds and sends a
 * share request, which starts a 30-second timeout. Manager callbacks 2102 and 2113 rebuild the QR
 * from the share code. When the QR is shown, the request timeout is cancelled and a 600-second
 * countdown starts. When the countdown ends, a refresh label is enabled, and tapping it discards
 * the bitmap, asks for a new code and restarts the countdown. Both timers tick on background
 * threads and post messages to mHandler, so view changes happen in its callback.
 */
package com.galmevo.linkage.groupShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LinkageShareGroupActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvQrCode;
    private ImageView mIvQrCodeBorder;

    /**
     * QR bitmap built by refreshQr. It is recycled on manual refresh and in onDestroy.
     */
    private Bitmap mScanImg;
    private Bitmap mIcon;

    /**
     * Set in onCreate before initData, because refreshQr reads it.
     */
    LinkageManager linkageManager;
    /**
     * Ticks once a second to count down the QR's validity. It is set to null when cancelled so
     * startQrTimer can create a new one.
     */
    private Timer mQrTimer;
    private Timer mInvitedTimer;

    /**
     * Ticks once a second while a share request waits for an answer.
     */
    private Timer mQrRestTimer;

    /**
     * Seconds of validity left. The timer thread writes it and startQrTimer resets it.
     */
    private int mTimeCount;
    private int mRequstCount;
    private DevInfo mDev;
    /**
     * Handle of the current community, read in initData and used for the share code and request
     * unless the member-list handle applies.
     */
    private int mHandle;

    private TextView mTvRefreshQr; // 已失效标签
    private TextView mTvApproval; // 管理员审核提示
    private ProgressBar mPbLoading;
    private Button btn_cancel;

    private TextView tv_linkshare_tip;
    private TextView tv_linkshare_time_desp; // 二维码有效期
    private TextView tv_linkshare_time; // 二维码有效期 时间
    private TextView txt_qrshare_desp; // 顶部二维码提示语

    /**
     * Pads hours and minutes to two digits, for example 9 becomes "09".
     */
    private DecimalFormat nf = new DecimalFormat("00");

    private Bundle mExtras;

    private static final int REQUSTQR_TIME_OUT = 30; // 单位秒，超时无应答，提示超时并关闭当前界面
    private static final int MSG_SHOW_QR = 1; // 显示二维码
    private static final int MSG_ENABLE_REFRESH = 2; // 允许刷新
    private static final int MSG_UPDATE_TIME = 3; // 更新有效期时间
    private static final int MSG_REQUSTQR_TIMEOUT = 4; // 申请二维码超时
    private static final int MSG_SHOW_QR_MOD = 5; // 显示二维码修改用户备注名后
    // 二维码刷新间隔,单位秒,10分钟
    private static final int REFRESH_GAP = 10 * 60;

    private int mInvitedRefreshCount = REFRESH_GAP;

    /**
     * From the extras: when true and the handle is non-zero, sharing uses mMemberListHandle
     * instead of mHandle.
     */
    private boolean mFromMemberList = false;
    private int mMemberListHandle = 0;

    // 二维码到期时间
    private long qrCodeShowTime = 0;

    /**
     * 界面消息处理
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Updates only the tip text with my description and the current community name. It
            // leaves the QR image, the timers and the expiry time as they are.
            case MSG_SHOW_QR_MOD:
                mPbLoading.setVisibility(View.GONE);
                String share_name = LinkageCommunityUtils.getCurrentCommunityName();
                LinkageCommunityMemberExport myInfo = LinkageCommunityUtils.getMyMemberInfo();
                if (myInfo != null && share_name != null) {
                    String desp = getString(R.string.linage_qrshare_qrdesp);
                    String result = MyUtils.formatTxt(desp, myInfo.getDesc(), share_name);
                    tv_linkshare_tip.setText(result);
                }

                break;
            case MSG_SHOW_QR:
                // 生成二维码
                mPbLoading.setVisibility(View.GONE);
                // A code has arrived, so the request timeout is cancelled and the validity
                // countdown begins.
                if (mScanImg != null) {
                    mIvQrCode.setImageBitmap(mScanImg);
                    QrRestTimerCancel();
                    startQrTimer();
                }
                LinkageCommunityExport share_dev = LinkageCommunityUtils.getCurrentCommunity();
                LinkageCommunityMemberExport myInfo1 = LinkageCommunityUtils.getMyMemberInfo();
                if (myInfo1 != null && share_dev != null) {
                    String desp = getString(R.string.linage_qrshare_qrdesp);
                    String result = MyUtils.formatTxt(desp, myInfo1.getDesc(), share_dev.name);
                    tv_linkshare_tip.setText(result);
                }
                mIvQrCode.setVisibility(View.VISIBLE);
                mIvQrCodeBorder.setVisibility(View.VISIBLE);
                tv_linkshare_tip.setVisibility(View.VISIBLE);
                handleApprovalTips(share_dev);
                // 获取有效期到期日
                qrCodeShowTime = System.currentTimeMillis() + 10 * 60 * 1000;
                Date date = new Date(qrCodeShowTime);

                String str = nf.format(date.getHours()) + ":" + nf.format(date.getMinutes());
                tv_linkshare_time.setText(str);

                break;
            case MSG_ENABLE_REFRESH:
                mTvRefreshQr.setText(R.string.scan_invite_refresh);
                mTvRefreshQr.setVisibility(View.VISIBLE);
                mTvRefreshQr.setEnabled(true);
                tv_linkshare_time.setVisibility(View.INVISIBLE);
                tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
                // The countdown is stopped and cleared, so the next startQrTimer creates a fresh
                // timer.
                if (mQrTimer != null) {
                    mQrTimer.cancel();
                    mQrTimer = null;
                }
                break;
            case MSG_UPDATE_TIME:
                // arg1 carries the seconds left but is not read here. Each tick only restores the
                // visibility of the time labels.
                mTvRefreshQr.setVisibility(View.INVISIBLE);
                tv_linkshare_time.setVisibility(View.VISIBLE);
                tv_linkshare_time_desp.setVisibility(View.VISIBLE);
                break;
            case MSG_REQUSTQR_TIMEOUT:

                // 提示超时并关闭界面
                AlertToast.showAlert(LinkageShareGroupActivity.this, getString(R.string.linage_linkserver_err_time_out));
                // finish leads to onDestroy, which cancels both timers.
                finish();
                break;
            default:
                break;
            }
            // Returning true marks each message as handled.
            return true;
        }
    });

    /**
     * 取消申请二维码计时器
     */
    private void QrRestTimerCancel() {
        if (mQrRestTimer != null) {
            mQrRestTimer.cancel();
            mQrRestTimer = null;
        }
    }

    /**
     * 处理需要管理员同意提示
     * 
     * @param share_dev
     */
    private void handleApprovalTips(LinkageCommunityExport share_dev) {
        // The hint is only ever made visible; nothing here hides it again.
        if (share_dev != null && share_dev.need_appproval) {
            mTvApproval.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must be read before refreshQr and reqeustQr, which use it.
        mHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
        // Builds a QR from any share code the manager already holds, while the request below asks
        // for a new one.
        refreshQr(false);
        reqeustQr();
    }

    /**
     * 初始化传值
     */
    private void initExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFromMemberList = bundle.getBoolean("IsFromMemberList", false);
            mMemberListHandle = bundle.getInt("MemberListCurHandle", 0);
        }
    }

    private void refreshQr(boolean isRefresh) {
        // 获取分享码

        String str_share;
        // Uses the same handle choice as reqeustQr.
        if (mFromMemberList && mMemberListHandle != 0) {
            str_share = linkageManager.getShareCode(mMemberListHandle);
        } else {
            str_share = linkageManager.getShareCode(mHandle);
        }
        // A null or empty share code does nothing: no image, no message, and the progress bar
        // stays as it is.
        if (str_share != null && !str_share.equals("")) {
            // Encodes the share string together with the composited head image, which is null when
            // either decode in toConformBitmap fails.
            mScanImg = EncodeHandler.encode(str_share, toConformBitmap(), false);
            if (isRefresh) {
                mHandler.sendEmptyMessage(MSG_SHOW_QR_MOD);
            } else {
                mHandler.sendEmptyMessage(MSG_SHOW_QR);
            }
            // Called on the main thread, as from onCreate, the queued message runs after this line
            // and hides the bar again.
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新按钮点击事件
     */
    private void refreshQrImg() {
        if (mScanImg != null) {
            // Clears the view's reference before recycling, so the view never draws a recycled
            // bitmap.
            mIvQrCode.setImageBitmap(null);
            mScanImg.recycle();
            mScanImg = null;
        }
        reqeustQr();
        // 开始计时
        mTvRefreshQr.setEnabled(false);
        // After MSG_ENABLE_REFRESH, mQrTimer is null, so this creates a new 600-second countdown.
        startQrTimer();
    }

    /**
     * 申请二维码
     */
    private void reqeustQr() {
        if (mFromMemberList && mMemberListHandle != 0) {
            LinkageManager.getInstance().communityShareRequest(mMemberListHandle);
        } else {
            LinkageManager.getInstance().communityShareRequest(mHandle);
        }
        // Each call resets the count to 30. When a timeout timer is already running, the existing
        // timer simply keeps ticking from the new count.
        startRequstQrTimer();
    }

    /**
     * 根据屏幕，改变各个文字的大小
     */
    private void setViewsByScreen() {
        // 标题描述
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupDespFont(),
                txt_qrshare_desp, btn_cancel);

        // 二维码提示
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupImgDespFont(),
                tv_linkshare_tip);

        // 有效期提示
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeDespFont(),
                tv_linkshare_time_desp, mTvRefreshQr);

        // 显示有效期 时间字体
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeFont(), tv_linkshare_time);

        // 控件二维码尺寸,分组二维码图片和边框
        int iqrWidth = LinkageViewByScreenUtils.getShareGroupQRWidth();
        LinkageViewByScreenUtils.setLayoutParams(iqrWidth, iqrWidth, mIvQrCode);

        int iqrBorder = LinkageViewByScreenUtils.getShareGroupQRWidth();
        // The border view is the QR width plus one border on each side: a width of 200 with a
        // border of 10 gives 220.
        int borderViews = iqrBorder + LinkageViewByScreenUtils.getShareQRImgBorder() * 2;
        LinkageViewByScreenUtils.setLayoutParams(borderViews, borderViews, mIvQrCodeBorder);
    }

    /**
     * 分组二维码,有效期10分钟计时器
     */
    private void startQrTimer() {
        // Reset even when a timer already runs, which restarts the countdown on the existing
        // timer.
        mTimeCount = REFRESH_GAP; // 有效时间为10分钟==600秒
        if (mQrTimer == null) {
            mQrTimer = new Timer();
            // A delay of 0 makes the first tick immediate (600 becomes 599), so the count reaches
            // zero on the 600th tick, about 599 seconds after the start.
            mQrTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mTimeCount--;
                    if (mTimeCount == 0) {
                        // 超时提示界面
                        mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPDATE_TIME;
                        msg.arg1 = mTimeCount;
                        mHandler.sendMessage(msg);
                    }

                }
            }, 0, 1000);
        }
    }

    /**
     * 申请二维码超时计时器
     */
    private void startRequstQrTimer() {
        // The first tick also runs at once, so the timeout message is posted about 29 seconds
        // after the request.
        mRequstCount = REQUSTQR_TIME_OUT; // 申请二维码超时时间为30秒
        if (mQrRestTimer == null) {
            mQrRestTimer = new Timer();
            mQrRestTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mRequstCount--;
                    if (mRequstCount == 0) {
                        // 超时提示界面
                        mHandler.sendEmptyMessage(MSG_REQUSTQR_TIMEOUT);
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void CallbackHandler(int command, int param1, int param2) {
        super.CallbackHandler(command, param1, param2);
        System.out.println("---xxxddd link share group event:" + command);
        // Command 2102 rebuilds the QR through the text-only message, 2113 through the full
        // display message, and 2133 only shows a toast.
        switch (command) {
        case 2102:
            refreshQr(true);
            break;
        case 2113:
            refreshQr(false);
            break;
        case 2133:
            AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
            break;
        default:
            break;
        }
    }

    @Override
    protected void initSubView() {
        this.setTitle(getString(R.string.linage_qrshare_title));

        mIvQrCode = (ImageView) findViewById(R.id.img_linkshare_qr_code);
        mIvQrCodeBorder = (ImageView) findViewById(R.id.img_linkshare_qr_code_border);
        mTvRefreshQr = (TextView) findViewById(R.id.tv_linkshare_invalide);
        mTvApproval = (TextView) findViewById(R.id.tv_linkshare_approval);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_linkshare_loading);

        // Starts with the progress bar showing and the QR and its labels hidden until MSG_SHOW_QR.
        mPbLoading.setVisibility(View.VISIBLE);
        mTvApproval.setVisibility(View.INVISIBLE);
        mIvQrCode.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setOnClickListener(this);

        txt_qrshare_desp = (TextView) findViewById(R.id.txt_qrshare_desp);
        tv_linkshare_tip = (TextView) findViewById(R.id.tv_linkshare_tip);
        tv_linkshare_time_desp = (TextView) findViewById(R.id.tv_linkshare_time_desp);

        tv_linkshare_time = (TextView) findViewById(R.id.tv_linkshare_time);

        tv_linkshare_tip.setVisibility(View.INVISIBLE);
        tv_linkshare_time.setVisibility(View.INVISIBLE);
        tv_linkshare_time_desp.setVisibility(View.INVISIBLE);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.INVISIBLE);

        // Runs after all views are found, because it resizes them.
        setViewsByScreen();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvRefreshQr) {
            refreshQrImg();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.page_linkage_qr);
        linkageManager = LinkageManager.getInstance();
        initExtras();
        // linkageManager and the views must exist before this, because refreshQr uses both.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmap and stops both timers so no tick posts to the handler after destroy.
        if (mScanImg != null) {
            mScanImg.recycle();
            mScanImg = null;
        }
        if (mQrTimer != null) {
            mQrTimer.cancel();
            mQrTimer = null;
        }
        QrRestTimerCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Draws my head image centred on the member background. It returns null when either bitmap
     * fails to decode. With a 120x120 background and an 80x80 head, the head is drawn at (20, 20).
     */
    private Bitmap toConformBitmap() {
        Bitmap headerBitmap = LinkageCommunityUtils.getMyHeadBitmap();
        Bitmap bg;
        Bitmap newBitmap = null;
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.link_member_bg);
        if (bg != null && headerBitmap != null) {
            int bgWidth = bg.getWidth();
            int bgHeight = bg.getHeight();

            int headW = headerBitmap.getWidth();
            int headH = headerBitmap.getHeight();

            newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Canvas cv = new Canvas(newBitmap);
            cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // 背景居左上，头像居中
            cv.drawBitmap(bg, 0, 0, paint);
            cv.drawBitmap(headerBitmap, (bgWidth - headW) / 2, (bgHeight - headH) / 2, paint);

            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        }
        return newBitmap;
    }

}
