/*
 * Shows a community invite QR code that embeds the member's role portrait, along with who is
 * inviting, into which community and when the code expires. On view creation it requests a share
 * code and arms a 30 s timeout that alerts and closes the page. The QR-ready kit event cancels
 * that timeout and calls refreshQr, which encodes the code with the portrait on a new thread and
 * passes the bitmap to showQrCode on the main thread. A ten-minute timer then swaps the expiry
 * label for a refresh button, and tapping that button repeats the request behind the loading
 * spinner.
 */
package com.galmevo.community.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CmtyShareQrFragment extends BaseFragment implements KitEventHandler {
    // QR过期时间 10min
    private static final int REFRESH_GAP = 600_000;
    // 请求超时时间 30s
    private static final int REQUST_TIME_OUT = 30_000;

    private View mViewQrBg;
    private ImageView mIvQr;
    private TextView mTvApproval;
    private TextView mTvDesc;
    private TextView mTvTime;
    private TextView mTvRefresh;

    /**
     * Portrait composited by getUserIcon and drawn into the QR; written on the render thread and
     * recycled in onDestroy.
     */
    private Bitmap mBmIcon;
    /**
     * Last rendered QR, shown by showQrCode and recycled in onDestroy.
     */
    private Bitmap mBmQr;

    private CmntyUserInterface mCmntyUserInterface;
    private CmntyInterface mCmntyInterface;
    /**
     * Subscription of the current render, kept so onCompatPause can cancel it.
     */
    private Disposable mDisposable;
    private ObjectAnimator mAnimator;
    /**
     * Set only when a pause cancels a render, so onCompatResume restarts that render once.
     */
    private boolean mQrPending;


    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_share_qr);
    }

    @Override
    protected boolean initDatas() {
        mCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        // False when either interface is unavailable; the event handler calls this again and skips
        // the redraw on false.
        return mCmntyUserInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_share_title));
        mViewQrBg = findViewById(R.id.cmty_view_share_qr_bg);
        mIvQr = (ImageView) findViewById(R.id.cmty_iv_share_qr);
        mTvApproval = (TextView) findViewById(R.id.cmty_tv_share_need_approval);
        mTvDesc = (TextView) findViewById(R.id.cmty_tv_share_invite_desc);
        mTvTime = (TextView) findViewById(R.id.cmty_tv_share_qr_overdue_time);
        mTvRefresh = (TextView) findViewById(R.id.cmty_btn_share_refresh_qr);
        setOnClickListener(mTvRefresh);

        // The page opens in the loading state, and the QR, description and time stay hidden until
        // showQrCode runs.
        showLoadingAnim();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Runs the same request as first open. The loading spinner is shown until event 513
        // brings the new code and the QR is redrawn.
        if (v.getId() == R.id.cmty_btn_share_refresh_qr) {
            mCmntyInterface.requestShareCode();
            postDelay(mTimeoutTask, REQUST_TIME_OUT);
            showLoadingAnim();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCmntyInterface.requestShareCode();
        postDelay(mTimeoutTask, REQUST_TIME_OUT);
        // Draws whatever getShareCode returns now; if that is empty it returns at once and the
        // spinner keeps turning until the event arrives.
        refreshQr();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Kit events are only handled while the page is resumed; onCompatResume registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // A render still in flight when the page pauses is dropped and started again on resume.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
            mQrPending = true;
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 513, 515);
        if (mQrPending) {
            mQrPending = false;
            refreshQr();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBmIcon != null) {
            mBmIcon.recycle();
            mBmIcon = null;
        }
        if (mBmQr != null) {
            mBmQr.recycle();
            mBmQr = null;
        }
        removeAllPost();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * 获取用户头像, 并绘制到背景上
     * @return 处理后的头像, 获取失败返回null
     */
    private Bitmap getUserIcon() {
        // The portrait resource is chosen from the user's role id; if either decode yields null,
        // no icon is returned.
        Bitmap bmPortrait = BitmapFactory.decodeResource(getResources(),
                CmtyMenuUtils.getMemberPortraitResByRoleId(mCmntyUserInterface.getRoldId()));
        Bitmap bmBg = BitmapFactory.decodeResource(getResources(), R.drawable.cmty_member_bg);

        if (bmBg != null && bmPortrait != null) {
            int widthBg = bmBg.getWidth();
            int heightBg = bmBg.getHeight();
            int widthPortrait = bmPortrait.getWidth();
            int heightPortrait = bmPortrait.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(widthBg, heightBg, Bitmap.Config.ARGB_8888);
            Paint bitPaint = new Paint();
            bitPaint.setAntiAlias(true);
            Canvas canvas = new Canvas(bitmap);
            // Forces anti-aliasing and bitmap filtering on every draw into this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bmBg, 0, 0, bitPaint);
            // Centres the portrait on the background: a 120x120 background and an 80x80 portrait
            // give an offset of (20, 20), while a larger portrait gets a negative offset and is
            // clipped.
            canvas.drawBitmap(bmPortrait, (widthBg - widthPortrait) / 2,
                    (heightBg - heightPortrait) / 2, bitPaint);

            return bitmap;
        }
        return null;
    }

    private void handleApprovalTips() {
        int userHandle = mCmntyUserInterface.getCurCmntyHandle();
        // Tip visibility follows the current community's approval setting; GONE takes the tip out
        // of the layout rather than only hiding it.
        int visibility = mCmntyUserInterface.getApprovalEnable(userHandle)
                ? View.VISIBLE : View.GONE;
        mTvApproval.setVisibility(visibility);
    }

    /** 刷新邀请二维码 */
    private void refreshQr() {
        final String shareCode = mCmntyInterface.getShareCode();
        // With no code yet there is nothing to render, so the spinner stays until the QR-ready
        // event supplies one.
        if (SysUtils.Text.isEmpty(shareCode)) {
            return;
        }

        mDisposable = Observable.just(shareCode)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        // Runs on the new thread, so the decode and the QR encoding stay off the
                        // main thread; a null icon is passed to encode as is.
                        mBmIcon = getUserIcon();
                        return SysUtils.QRCode.encode(s, mBmIcon, false);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        mBmQr = bitmap;
                        showQrCode();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the refresh button is revealed, so the user can request
                        // a new code.
                        mTvRefresh.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showLoadingAnim() {
        mViewQrBg.setVisibility(View.INVISIBLE);
        mTvApproval.setVisibility(View.INVISIBLE);
        mTvDesc.setVisibility(View.INVISIBLE);
        mTvTime.setVisibility(View.INVISIBLE);
        mTvRefresh.setVisibility(View.INVISIBLE);
        // CENTER keeps the spinner drawable at its own size and the white filter tints it;
        // showQrCode reverses both.
        mIvQr.setScaleType(ImageView.ScaleType.CENTER);
        mIvQr.setImageResource(R.drawable.comm_loading);
        mIvQr.setColorFilter(ThemeManager.getColor(R.color.comm_white));

        // The animator is built once and restarted for every later loading state.
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mIvQr,  "rotation", 0, 360);
            mAnimator.setDuration(1200);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }
        mAnimator.start();
    }

    private void showQrCode() {
        mTvRefresh.setVisibility(View.INVISIBLE);
        mViewQrBg.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvTime.setVisibility(View.VISIBLE);

        // Cancel leaves the view at whatever angle it had reached, so the rotation is reset before
        // the QR is shown.
        mAnimator.cancel();
        mIvQr.setRotation(0);
        mIvQr.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvQr.clearColorFilter();
        mIvQr.setImageBitmap(mBmQr);

        // 是否显示需要审批的提示
        handleApprovalTips();

        // The name falls back from the nickname to the formatted account name, then to an empty
        // string so the format never receives null.
        String userName = mCmntyUserInterface.getUserNickName();
        if (SysUtils.Text.isEmpty(userName)) {
            userName = CmtyMenuUtils.formatUserName(mCmntyUserInterface.getUserName());
        }
        if (userName == null) {
            userName = "";
        }

        mTvDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.cmty_share_desc),
                userName,
                TextUtils.isEmpty(mCmntyInterface.getName()) ?
                        getStringSafely(R.string.cmty_default_name) : mCmntyInterface.getName()));
        // The expiry label is now plus REFRESH_GAP; for example, a code shown at 14:55 reads
        // 15:05.
        String timeOut = SysUtils.Time.getFormatTime("HH:mm",
                System.currentTimeMillis() + REFRESH_GAP);
        mTvTime.setText(SysUtils.Text.format(ThemeManager.getString(
                R.string.cmty_share_overdue_time), timeOut));

        // Removing first keeps a single pending expiry timer when a new QR replaces an old one.
        removePost(mRefreshTask);
        postDelay(mRefreshTask, REFRESH_GAP);
    }

    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires when no QR-ready event clears it within REQUST_TIME_OUT; the page closes after
            // the alert.
            showAlert(ThemeManager.getString(R.string.cmty_share_server_time_out));
            finish();
        }
    };

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Once the shown code reaches its expiry time, the time label gives way to the refresh
            // button.
            mTvTime.setVisibility(View.INVISIBLE);
            mTvRefresh.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onKitEventReceived(int event, int subtype, int data) {
        switch (event) {
            case CmntyEventMapper.CME_CMNTY_REQ_QRCODE_OK:
                // Interfaces are re-read first; if either is missing, the timeout stays armed and
                // no QR is drawn.
                if (initDatas()) {
                    removePost(mTimeoutTask);
                    refreshQr();
                }
                break;
            default:
                break;
        }
    }

    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, CmtyShareQrFragment.class);
    }

}
