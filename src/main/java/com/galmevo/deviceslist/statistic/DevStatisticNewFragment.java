/*
 * Counts every user's devices by application type, including the RF slave devices behind each
 * gateway, and shows one auto-scrolling page inside a circle for each category that has devices.
 * doCount fills the four inherited counters, and refreshUI passes them through refreshDevStat and
 * updateData into the PagerHolder list that the adapter shows. mPagerFlag records which categories
 * were present, so the adapter is rebuilt only when that set changes, when a rebuild is forced, or
 * when isChangeCommunity is set. A caller passes touches to onMaskTouch, which uses the circle
 * centre measured after layout to turn a lift inside the circle into a click on the current page.
 * onPause and onResume stop and restart both the page scrolling and the repeating arrow animation.
 */
package com.galmevo.deviceslist.statistic;

import com.ixnezo.viewpager.AutoScrollViewPager;

import com.galmevo.view.custom.CircleWaveView;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class DevStatisticNewFragment extends BaseStatisticFragment implements ViewPager.OnPageChangeListener {

    /**
     * Both rates multiply the height given to setCirclePosition; for example, a height of 1000
     * gives a top margin of 107 px and a square 693 px on each side.
     */
    private static final float CIRCLE_TOP_MARGIN_RATE = 0.107f;
    private static final float CIRCLE_SIZE_RATE = 0.693f;

    private static final int PAGER_CACHE = 0;
    /**
     * Both delays are in milliseconds; the start delay is used only when refreshDevStat builds a
     * new adapter with more than one page.
     */
    private static final int SCROLL_START_DELAY = 3000;
    private static final int SCROLL_SPACE = 3000;
    private static final int SCROLL_FACTORY = 10;

    /**
     * Period in milliseconds at which mArrowAnimRunnable restarts both arrow animations.
     */
    private static final int ARROW_ANIM_DURATION = 2000;
    private ImageView mIvArrowAbove;
    private ImageView mIvArrowBelow;


    private AutoScrollViewPager mAutoScrollPager;
    private CyclicStatAdapter mPagerAdapter;
    /**
     * Pages the adapter shows. updateData refills it in a fixed order (temperature control,
     * security, lighting, other) and adds a placeholder when no category has devices, so it is
     * never empty after a refresh.
     */
    private List<PagerHolder> mPagers = new ArrayList<PagerHolder>();
    private PagerHolder mTempCtrlPager;
    private PagerHolder mSecurityPager;
    private PagerHolder mLightingPager;
    private PagerHolder mOtherDevPager;
    /**
     * Page that is currently shown; onCircleClick acts on it, and onPageSelected and
     * refreshDevStat keep it current.
     */
    private PagerHolder mCurShowData;
    private CircleWaveView mWaveAnim;
    /**
     * Circle radius in pixels and its centre in screen coordinates, compared against touch points
     * in onMaskTouch.
     */
    private int mCircleRaduis;
    private int mCenterX;
    private int mCenterY;

    private Animation mArrowAboveAnim;
    private Animation mArrowBelowAnim;

    // 位标识表示是否存在某个类型的设备
    private BitSet mPagerFlag;
    /**
     * Bit indices into mPagerFlag; only updateData and initData set them.
     */
    private static final int FLAG_TEMP_CTRL = 0;
    private static final int FLAG_SECURITY = 1;
    private static final int FLAG_LIGHTING = 2;
    private static final int FLAG_OTHER_DEV = 3;
    // 该标志位只用于判断是否数据是否有改变
    private static final int FLAG_NO_DEV = 4;
    private static final int FLAG_MAX = 5;

    @Override
    protected void doCount() {
        List<UserInfo> userInfos = UserManager.sharedUserManager().getAllUserInfo();

        // The counters are reset first so that each pass counts from zero and reflects only the
        // devices that exist now.
        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mLightingCnt.reset();
        mOtherDevCnt.reset();
        for (UserInfo userinfo : userInfos) {
            DevInfo devinfo = userinfo.getMasterDeviceInfo();
            // Users with no master device or an unknown device type are skipped without being
            // counted.
            if(devinfo == null) continue;
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
            if(dev == null) continue;
            count(dev, devinfo);
            // RF设备为虚拟的设备, 数据源也不同, 需要另外统计
            if (dev instanceof RFGWDev) {
                // A null result means the gateway has no slaves to count.
                UserInfo[] rfSlaves = DevInfo.buildRFSlaveVirtualUserInfos(userinfo);
                if (rfSlaves == null) continue;
                for (UserInfo slaveUser : rfSlaves) {
                    DevInfo slaveDevInfo = slaveUser.getMasterDeviceInfo();
                    if (slaveDevInfo == null) continue;
                    WuDev slaveDev = ShareData.getDevTypeCallback().getDevTypeClass(slaveDevInfo);
                    if (slaveDev == null) continue;
                    // A slave is counted only when its status is one that slaveBelongsGateway
                    // accepts.
                    if (!slaveBelongsGateway(slaveDevInfo.obj_status)) continue;
                    count(slaveDev, slaveDevInfo);
                }
            }
        }
        mLastRefreshTime = System.currentTimeMillis();

    }

    // 应用类型: 1 安防, 2 温控, 3 照明, 4 其他
    private void count(WuDev dev, DevInfo devinfo) {
        if(dev == null || devinfo == null) return;
        int type = dev.getAppliType();
        if (type == 1) {
            mSecurityCnt.addTotal(devinfo.sn);
            if (devinfo.isDevOnline() && dev.isDevDefence(devinfo)) {
                mSecurityCnt.addWorking(devinfo.sn);
            }
        } else if (type == 2) {
            mTempCtrlCnt.addTotal(devinfo.sn);
            if (devinfo.isDevOnline() && dev.isDevOpen(devinfo)) {
                mTempCtrlCnt.addWorking(devinfo.sn);
            }
        } else if (type == 3) {
            mLightingCnt.addTotal(devinfo.sn);
            if (devinfo.isDevOnline()) {
                mLightingCnt.addWorking(devinfo.sn);
            }
        } else if (type == 4) {
            mOtherDevCnt.addTotal(devinfo.sn);
            if (devinfo.isDevOnline() && dev.isDevRunning(devinfo)) {
                mOtherDevCnt.addWorking(devinfo.sn);
            }
        }
    }


    public static DevStatisticNewFragment createNewInstance() {
        return new DevStatisticNewFragment();
    }


    @Override
    protected void refreshUI() {
        refreshDevStat(false);
    }

    /**
     * Returns true at the first index where the two 0/1 snapshots differ. Both arrays must hold at
     * least FLAG_MAX entries.
     */
    private boolean isPagerDataChanged(int[] old, int[] newFlag) {
        boolean changed = false;
        for (int i = 0; i < FLAG_MAX; i++ ) {
            if (old[i] != newFlag[i]) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * The placeholder page opens an add-device flow. It is the scan page when linkage is supported
     * and a new S3 gateway exists, and smart config otherwise. A real page opens the device list
     * for that category's serial numbers, and nothing happens if those are null.
     */
    private void onCircleClick() {
        if (mCurShowData == null) return;
        if (mCurShowData.isEmpty) {
            if (Config.getInstance(getContext()).is_support_linkage && DevUtils.hasNewS3GwDev()) {
                Bundle data = new Bundle();
                data.putInt("handle", 0);
                UIHelper.showPage(getContext(), NewScanDevActivity.class, data);
            } else {
                UIHelper.showSmartConfigPage(getActivity(), 0);
            }
        } else if (mCurShowData.mData != null && mCurShowData.mData.allSns != null) {
            UIHelper.showCommDevListPage(getActivity(), mCurShowData.mTypeDesc, mCurShowData.mData.allSns);
        }
    }

    /**
     * Reposts itself on mIvArrowAbove, so the arrows replay once every ARROW_ANIM_DURATION ms
     * until onPause removes it.
     */
    private Runnable mArrowAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mIvArrowAbove.startAnimation(mArrowAboveAnim);
            mIvArrowBelow.startAnimation(mArrowBelowAnim);
            mIvArrowAbove.postDelayed(this, ARROW_ANIM_DURATION);
        }
    };

    /**
     * Takes 0/1 snapshots of the flags before and after updateData. For example, with temperature
     * control and lighting before there are [1,0,1,0,0]; if every device is then removed there are
     * [0,0,0,0,1], which differ and cause a new adapter.
     */
    private void refreshDevStat(boolean forceRefreshPage) {
        if (!isAttached()) return;

        int[] oldFlag = new int[FLAG_MAX];
        for (int i = 0; i < FLAG_MAX; i++) {
            oldFlag[i] = mPagerFlag.get(i) ? 1 : 0;
        }
        // Cleared first because updateData only sets bits; a category that disappeared must read
        // as 0.
        mPagerFlag.clear();
        updateData();
        int[] newFlag = new int[FLAG_MAX];
        for (int i = 0; i < FLAG_MAX; i++) {
            newFlag[i] = mPagerFlag.get(i) ? 1 : 0;
        }

        // 如果界面数据有变动, 需要重新设置adapter, 让循环效果生效
        if (forceRefreshPage
                || mPagerAdapter == null || isChangeCommunity || isPagerDataChanged(oldFlag, newFlag)) {
            // A new adapter starts again from the first page, so mCurShowData is reset to match
            // it. Pages scroll only when there is more than one.
            mPagerAdapter = null;
            mPagerAdapter = new CyclicStatAdapter(getContext(), mPagers);
            mAutoScrollPager.setAdapter(mPagerAdapter);
            if (!mPagers.isEmpty()) {
                mCurShowData = mPagers.get(0);
                if (mPagers.size() > 1) {
                    mAutoScrollPager.startAutoScroll(SCROLL_START_DELAY);
                }
            }
        } else {
            // 只有一条数据时重新设置一下Adapter
            if (mPagers.size() == 1) {
                mAutoScrollPager.setAdapter(mPagerAdapter);
            }
            mPagerAdapter.notifyDataSetChanged();
        }

        // 数据都是空的话, 至少需要保证有一个显示对象
        if (mCurShowData == null && !mPagers.isEmpty()) {
            mCurShowData = mPagers.get(0);
        }

        // With one page there is nothing to cycle to, so scrolling is stopped on both paths.
        if (mPagers.size() == 1) {
            mAutoScrollPager.stopAutoScroll();
        }
    }

    /**
     * Does nothing while detached or with a single page, which matches the rule in refreshDevStat.
     */
    private void startAutoScroll() {
        if (isAttached() && mPagers.size() > 1) {
            mAutoScrollPager.startAutoScroll();
        }
    }

    private void stopAutoScroll() {
        mAutoScrollPager.stopAutoScroll();
    }

    /**
     * Copies the four counters into their holders, then rebuilds the page list. The holder fields
     * must already exist, so initData has to run first.
     */
    private void updateData() {
        mSecurityPager.updateData(mSecurityCnt);
        mTempCtrlPager.updateData(mTempCtrlCnt);
        mLightingPager.updateData(mLightingCnt);
        mOtherDevPager.updateData(mOtherDevCnt);

        mPagers.clear();
        if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();

        if (mTempCtrlPager.hasDev()) {
            mPagers.add(mTempCtrlPager);
            mPagerFlag.set(FLAG_TEMP_CTRL);
        }

        if (mSecurityPager.hasDev()) {
            mPagers.add(mSecurityPager);
            mPagerFlag.set(FLAG_SECURITY);
        }

        if (mLightingPager.hasDev()) {
            mPagers.add(mLightingPager);
            mPagerFlag.set(FLAG_LIGHTING);
        }

        if (mOtherDevPager.hasDev()) {
            mPagers.add(mOtherDevPager);
            mPagerFlag.set(FLAG_OTHER_DEV);
        }

        if (mPagers.isEmpty()) {
            // Placeholder with empty texts. setEmpty makes a click on the circle open the
            // add-device flow, and FLAG_NO_DEV lets an empty result count as a change from having
            // devices.
            PagerHolder holder = new PagerHolder("", "");
            holder.setEmpty();
            mPagers.add(holder);
            mPagerFlag.set(FLAG_NO_DEV);
        }

    }

    @Override
    protected void initData() {
        super.initData();

        // All four categories start out in the list with their bits set. The first refreshDevStat
        // still rebuilds the adapter, because mPagerAdapter is null at that point.
        mPagerFlag = new BitSet();
        mPagerFlag.clear();

        mTempCtrlPager = new PagerHolder(getString(R.string.dev_stat_type_temp_ctrl),
                getString(R.string.dev_stat_temp_ctrl_format));
        mSecurityPager = new PagerHolder(getString(R.string.dev_stat_type_security),
                getString(R.string.dev_stat_security_format));
        mLightingPager = new PagerHolder(getString(R.string.dev_stat_type_lighting),
                getString(R.string.dev_stat_lighting_format));
        mOtherDevPager = new PagerHolder(getString(R.string.dev_stat_type_other_dev),
                getString(R.string.dev_stat_other_dev_format));

        mPagers.add(mTempCtrlPager);
        mPagers.add(mSecurityPager);
        mPagers.add(mLightingPager);
        mPagers.add(mOtherDevPager);

        mPagerFlag.set(FLAG_TEMP_CTRL);
        mPagerFlag.set(FLAG_SECURITY);
        mPagerFlag.set(FLAG_LIGHTING);
        mPagerFlag.set(FLAG_OTHER_DEV);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic_new;
    }

    @Override
    protected void initSubView() {
        Resources resources = getResources();
        // The hit-test radius is read once from a dimension. It does not follow the size that
        // setCirclePosition sets.
        mCircleRaduis = resources.getDimensionPixelSize(R.dimen.main_dev_list_statistic_wave_circle_r);
        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);

        mAutoScrollPager = (AutoScrollViewPager) findViewById(R.id.cwv_dev_statistic_auto_scroll_pager);
        mAutoScrollPager.setOffscreenPageLimit(PAGER_CACHE);
        mAutoScrollPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAutoScrollPager.setInterval(SCROLL_SPACE);
        mAutoScrollPager.setSlideBorderMode(1);
        mAutoScrollPager.setCycle(true);
        mAutoScrollPager.setPageTransformer(true, new AlphaPageTransformer());
        // Registered so that onPageSelected can keep mCurShowData in step with the page on screen.
        mAutoScrollPager.setOnPageChangeListener(this);

        mIvArrowAbove = (ImageView) findViewById(R.id.iv_anim_arrow_up);
        mIvArrowBelow = (ImageView) findViewById(R.id.iv_anim_arrow_down);

        mIvArrowAbove.setColorFilter(getResources().getColor(R.color.white));
        mIvArrowBelow.setColorFilter(getResources().getColor(R.color.white));

        mArrowAboveAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.arrow_above_alpha_anim);
        mArrowBelowAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.arrow_below_alpha_anim);
        // The first run starts at once; the runnable posted below keeps it repeating.
        mIvArrowAbove.startAnimation(mArrowAboveAnim);
        mIvArrowBelow.startAnimation(mArrowBelowAnim);
        mIvArrowAbove.postDelayed(mArrowAnimRunnable, ARROW_ANIM_DURATION);


        mWaveAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The circle centre is measured after every layout, so it follows the circle
                // that setCirclePosition moves and sizes.
                int[] location = {0, 0};
                mWaveAnim.getLocationOnScreen(location);

                // Centre is the view's screen origin plus half its size; for example, an origin of
                // (100, 300) and a size of 400×400 give (300, 500).
                mCenterX = location[0] + mWaveAnim.getWidth() / 2;
                mCenterY = location[1] + mWaveAnim.getHeight() / 2;
            }
        });

    }

    /**
     * True stops the wave animation and false starts it.
     */
    public void onCovered(boolean visible) {
        if (visible) {
            mWaveAnim.stopWaveAnim();
        } else {
            mWaveAnim.startWaveAnim();
        }
    }

    public boolean onMaskTouch(MotionEvent event, int x, int y) {
        // Returning true on ACTION_DOWN claims the gesture, so the later events, including
        // ACTION_UP, are delivered too.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        boolean handled = false;
        // x and y must be screen coordinates, like the centre. For example, with the centre at
        // (300, 500) and radius 200, a lift at (420, 660) gives dx 120, dy 160 and a distance of
        // 200, which is inside, so it counts as a click. Moves return false.
        int dx = Math.abs(x - mCenterX);
        int dy = Math.abs(y - mCenterY);
        double dist = Math.sqrt(dx * dx + dy * dy);

        if (event.getAction() == MotionEvent.ACTION_UP && dist <= mCircleRaduis) {
            onCircleClick();
            handled = true;
        }

        return handled;
    }

    /**
     * Sizes the circle container from the given height, then forces an adapter rebuild so the
     * pages are set up again at the new size.
     */
    public void setCirclePosition(int height) {
        RelativeLayout circleContainer = (RelativeLayout) findViewById(R.id.rl_dev_statistic_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleContainer.getLayoutParams();
        layoutParams.topMargin = (int) (height * CIRCLE_TOP_MARGIN_RATE);
        int size = (int) (height * CIRCLE_SIZE_RATE);
        layoutParams.width = size;
        layoutParams.height = size;
        circleContainer.setLayoutParams(layoutParams);

        refreshDevStat(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The modulo maps any position the pager reports onto the list; for example, with 3 pages,
        // position 7 selects index 1.
        mCurShowData = mPagers.get(position % mPagers.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the scroll and removing the runnable keeps both from running while paused.
        // onResume removes the runnable before posting it again, so only one chain of reposts is
        // ever active.
        stopAutoScroll();
        if (mIvArrowAbove != null) {
            mIvArrowAbove.removeCallbacks(mArrowAnimRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
        if (mIvArrowAbove != null) {
            mIvArrowAbove.removeCallbacks(mArrowAnimRunnable);
            mIvArrowAbove.postDelayed(mArrowAnimRunnable, ARROW_ANIM_DURATION);
        }
    }

    /**
     * Returns true only for statuses 1, 2, 3 and 6, and false for every other value.
     */
    public boolean slaveBelongsGateway(int status) {
        switch (status) {
            case 2:
            case 3:
            case 6:
            case 1:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * State of one page: its title, a count format, shared total and no-device texts, and the
     * statistics it shows.
     */
    public class PagerHolder {
        String mTypeDesc;
        String mFormat;
        boolean isEmpty = false;

        String mTotalFormat;
        String mNoDevTips;
        /**
         * Filled through update rather than replaced, so it stays non-null and hasDev only needs
         * the total.
         */
        StatData mData = new StatData();

        public PagerHolder(String typeDesc, String format) {
            mTypeDesc = typeDesc;
            mFormat = format;
            mTotalFormat = getString(R.string.dev_stat_total_format);
            mNoDevTips = getString(R.string.dev_statistic_no_dev);
        }

        public boolean hasDev() {
            // A category counts as present when its total is above zero, whatever its working
            // count.
            return mData != null && mData.total > 0;
        }

        public void setEmpty() {
            isEmpty = true;
        }

        public void updateData(StatData data) {
            if (data == null) return;
            mData.update(data);
        }
    }
}
