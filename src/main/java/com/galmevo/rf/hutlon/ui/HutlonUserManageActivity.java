/*
 * Shows the users of the lock found by the "handle" extra as pages of six in a ViewPager, with a
 * row of dots or an "n/total" text below it as the page indicator. refreshUI is the central path:
 * initDevInfo reads and sorts the device's user list into users, and initViews then rebuilds the
 * page count, the indicator and the fragments, but only when the list changed or a forced refresh
 * is requested. onResume and some callback events call refreshUI. A tab-change broadcast only sets
 * a force flag that the next onResume consumes. users, mTotalPageSize and mCurPageIndex are shared
 * by the indicator code, the pager adapter and the page-change listener. Picking a user opens
 * UserDetailsActivity.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HutlonUserManageActivity extends BaseActivity implements
        HutlonUserFragment.OnUserSelectedListener {
    /**
     * Number of users on each page; getCurPageUsers and the page count in initViews both use it.
     */
    public static final int PAGE_SIZE = 6;
    /**
     * A page count of this value or more switches the indicator from dots to the "current/total"
     * text.
     */
    private static final int MAX_DOT_SIZE = 10;
    /**
     * Device handle from the intent extras, 0 when absent; it is used to look up the slave and is
     * passed on to the detail screen.
     */
    private int handle = 0;

    private boolean isNeedDot = true;

    private Obj obj;

    private TextView mTxtPageInfo = null;
    private List<ImageView> mDots = new ArrayList<ImageView>();

    private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
    private int mTotalPageSize = 1;
    /**
     * Starts true so the first successful load builds the pages even without a forced refresh.
     */
    private boolean isDataChange = true;

    private ViewPager vpUsers;
    private int mCurPageIndex = 0;
    private LinearLayout dotContainer;

    private MyPagerAdapter mViewPagerAdapter = null;
    private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>();

    /**
     * Must run before any refresh, because initDevInfo looks the device up by handle; onCreate
     * calls it first.
     */
    private void getExtasData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
        }
    }

    /**
     * 获取设备最新的用户数据
     *
     * @return 是当前设备否有用户信息
     */
    private boolean initDevInfo() {
        boolean ret = false;
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        HtlUserManageStat[] userStats = null;

        // Returns true only when obj is a Slave whose rfdev has the HTL lock type, private data
        // and a non-null user_manage array; otherwise users is left as it was. obj is still
        // reassigned and later used by refreshUI.
        if (obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {
                HtlLockInfo lockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
                userStats = lockInfo.user_manage;
            }

            if (userStats != null) {
                List<HtlUserManageStat> list = new ArrayList<HtlUserManageStat>();
                for (int i = 0; i < userStats.length; i++) {
                    // 用户以添加个数和用户数据一一对应
                    if (userStats[i].create_id != 0 && userStats[i].pindex == userStats[i].index) {
                        list.add(userStats[i]);
                    }
                }
                // Sorting before the comparison makes the change check independent of the device's
                // array order; it relies on HtlUserManageStat being Comparable.
                Collections.sort(list);
                // When HtlHelper.isEquals reports the lists equal, users keeps its old content and
                // isDataChange is cleared, so a non-forced refresh skips rebuilding the views.
                if (HtlHelper.isEquals(users, list)) {
                    isDataChange = false;
                } else {
                    isDataChange = true;
                    users.clear();
                    users.addAll(list);
                }

                Log.Activity.d("user size = " + users.size()
                        + " ,isDataChange = " + isDataChange);
                ret = true;
            }
        }

        return ret;
    }

    private void initDotViewData() {
        // With zero or one page no indicator is shown. mDots is emptied with the container, so
        // later growth re-adds every dot.
        if (mTotalPageSize <= 1) {
            dotContainer.removeAllViews();
            mDots.clear();
            Log.Activity.d("init dot view data....size <= 1");
        } else if (mTotalPageSize < MAX_DOT_SIZE) {
            // A non-null mTxtPageInfo means text mode was active, so the container is cleared and
            // every dot is rebuilt from scratch.
            if (mTxtPageInfo != null) {
                dotContainer.removeAllViews();
                mDots.clear();
                mTxtPageInfo = null;
            }

            // Existing dots are reused and only the difference is added or trimmed. For example, 3
            // dots and 5 pages adds 2 dots, and 5 dots and 3 pages keeps the first 3.
            int dotSize = mDots.size();
            Log.Activity.d("dotSize = " + dotSize + " ,mTotalPageSize = "
                    + mTotalPageSize);
            int m = 0;
            if (dotSize < mTotalPageSize) {
                for (m = dotSize; m < mTotalPageSize; m++) {
                    ImageView v = new ImageView(this);
                    v.setBackgroundResource(R.drawable.page_indiator);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    v.setLayoutParams(params);
                    dotContainer.addView(v);
                    mDots.add(v);
                    Log.Activity.d("add dot view....");
                }
            } else if (dotSize > mTotalPageSize) {
                List<ImageView> tmp = new ArrayList<ImageView>();
                tmp.addAll(mDots.subList(0, mTotalPageSize));
                mDots.clear();
                dotContainer.removeAllViews();
                for (ImageView v : tmp) {
                    dotContainer.addView(v);
                    mDots.add(v);
                }
                Log.Activity.d("delete view,mDots.size = " + mDots.size());
            }
            dotSize = mDots.size();
            // Clamps the page index after the page count shrinks. For example, index 4 with 3 dots
            // becomes 2, which refreshUI then passes to setCurrentItem.
            if (mCurPageIndex >= dotSize) {
                mCurPageIndex = dotSize - 1;
            }
            mDots.get(mCurPageIndex).setSelected(true);
        } else {
            // Ten or more pages show text instead of dots. For example, index 11 of 12 pages reads
            // "12/12". The TextView is created once and reused.
            dotContainer.removeAllViews();
            if (mTxtPageInfo == null) {
                mTxtPageInfo = new TextView(this);
                mTxtPageInfo.setTextColor(Color.WHITE);
                mTxtPageInfo.setTextSize(15);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mTxtPageInfo.setLayoutParams(params);
            }
            mTxtPageInfo.setText((mCurPageIndex + 1) + "/" + mTotalPageSize);
            dotContainer.addView(mTxtPageInfo);
        }
    }

    @SuppressLint("InflateParams")
    private void initViewPageData() {
        // Every fragment is recreated with its page slice, the device sn and this activity as the
        // selection listener.
        mViewPagerData.clear();
        for (int i = 0; i < mTotalPageSize; i++) {
            mViewPagerData.add(new HutlonUserFragment(getCurPageUsers(i),
                    obj.sn, this));
        }

        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            vpUsers.setAdapter(mViewPagerAdapter);
        } else {
            // Because getItemPosition returns POSITION_NONE, this notification makes the pager
            // discard and re-request every page.
            mViewPagerAdapter.notifyDataSetChanged();
        }
        // Keeps all pages alive offscreen: 3 pages give a limit of 2, and no pages give 0.
        int size = mViewPagerData.isEmpty() ? 0 : mViewPagerData.size() - 1;
        vpUsers.setOffscreenPageLimit(size);
    }

    private void initViews() {
        // For example, 13 users give ceil(13/6) = 3 pages and 0 users give 0 pages. The count must
        // be set before the indicator and the pager are rebuilt.
        mTotalPageSize = (int) Math.ceil((users.size() * 1F) / (PAGE_SIZE * 1F));
        initDotViewData();
        initViewPageData();
    }

    // 是否刷新UI
    private void refreshUI(boolean force) {
        // checkStatus below runs whenever obj is set, even when no user data was found.
        boolean isDataTrue = initDevInfo();
        if (isDataTrue) {
            if (force || isDataChange) {
                initViews();
            }
        }
        if (obj != null) {
            checkStatus(0, handle, obj);
        }
        // Restores the remembered page, which initDotViewData may have clamped after the page
        // count shrank.
        vpUsers.setCurrentItem(mCurPageIndex);
    }

    @Override
    // 更新UI
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format(
                "Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        // Events 1, 2, 3 and 11 only re-fetch the slave and rerun checkStatus; events 4 and 1297
        // do a non-forced refresh.
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
            obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (obj != null) {
                checkStatus(event, obj_handle, obj);
            }
            break;
        case 4:
        case 1297:
            refreshUI(false);
            break;
        default:
            break;
        }
    }

    public List<HtlUserManageStat> getCurPageUsers(int index) {
        List<HtlUserManageStat> pageUsers = new ArrayList<HtlUserManageStat>();
        // An index past the last page gives an empty list. The last page may be partial: 13 users
        // at index 2 start at 12 and return one user.
        if (index < mTotalPageSize) {
            int start = index * PAGE_SIZE;

            for (int i = start; i < users.size() && i - start < PAGE_SIZE; i++) {
                pageUsers.add(users.get(i));
            }
        }
        return pageUsers;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        vpUsers = (ViewPager) subFindViewById(R.id.users_manage_viewpager);
        dotContainer = (LinearLayout) findViewById(R.id.users_dot_container);

        // Initial value only; initViewPageData replaces it once the page count is known.
        vpUsers.setOffscreenPageLimit(2);
        vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Stored so that refreshUI can restore this page after rebuilding the pager.
                mCurPageIndex = index;
                if (mTxtPageInfo != null) {// 切换成文本显示当前状态
                    mTxtPageInfo.setText((mCurPageIndex + 1) + "/"
                            + mTotalPageSize);
                } else {
                    // Bounded by both the dot list and the container's child count, so a mismatch
                    // cannot index past either.
                    for (int i = 0; i < mDots.size()
                            && i < dotContainer.getChildCount(); i++) {
                        if (i == index) {
                            ((ImageView) dotContainer.getChildAt(i))
                                    .setSelected(true);
                        } else {
                            ((ImageView) dotContainer.getChildAt(i))
                                    .setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Guards against registering twice or unregistering a receiver that was never registered.
     */
    private boolean isRegisterBroadcast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtasData();
        setContentView(R.layout.page_user_manage);
        setTitleVisibility(false);
        if (!isRegisterBroadcast) {
            registerReceiver(mTabChangeReciever, new IntentFilter(
                    "com.galmevo.rf.hutlon.view.tools.HUTLON_TAB_CHANGE"));
            isRegisterBroadcast = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRegisterBroadcast) {
            unregisterReceiver(mTabChangeReciever);
            isRegisterBroadcast = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.Activity.i("current force refresh = "
                + HtlHelper.is_need_force_refresh_user);
        // The force flag is consumed once here, so later resumes rebuild only when the user list
        // has actually changed.
        refreshUI(HtlHelper.is_need_force_refresh_user);
        HtlHelper.is_need_force_refresh_user = false;
    }

    @Override
    public void onSelected(HtlUserManageStat user) {
        // The detail screen receives the user's index, create id and the device handle as extras.
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("index", user.index);
        intent.putExtra("createId", user.create_id);
        intent.putExtra("handle", handle);
        startActivity(intent);
    }

    /**
     * Reads mViewPagerData directly, so the count and pages follow whatever initViewPageData last
     * built.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mViewPagerData.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mViewPagerData.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            super.getItemPosition(object);
            return PagerAdapter.POSITION_NONE;
        }

    }

    // 标签页切换时，下次显示需强制刷新用户列表
    private BroadcastReceiver mTabChangeReciever = new BroadcastReceiver() {
        // Only sets the flag; the rebuild happens in the next onResume.
        @Override
        public void onReceive(Context context, Intent intent) {
            HtlHelper.is_need_force_refresh_user = true;
        }
    };
}
