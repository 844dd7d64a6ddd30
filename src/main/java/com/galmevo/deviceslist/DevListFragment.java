/*
 * Shows the user's devices, or their gateways, as a swipeable expandable list of groups, with a
 * header holding a tinted mask view and a left/right switch that selects the mode. Resuming,
 * tapping the switch, SDK callbacks and community changes all call refreshUI. refreshUI throttles
 * refreshes through mHandler: on a worker thread refreshData builds the temp lists, then
 * notifyDataChanged copies them into the live lists under mSyncLock and binds or refreshes the
 * adapter. The selected mode is stored in the "i+Home" preferences, and the host activity must
 * implement OnStatisticCoveredListener so it can receive mask touches and the covered state.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.thread.BaseThread;
import com.ixnezo.utils.thread.ThreadManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.deviceslist.shortcut.SceneModeFragment;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DevListFragment extends BaseCallbackFragment implements AbsListView.OnScrollListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{

    /**
     * Mode values: 1 is the grouped device list (left button) and 2 is the gateway list (right
     * button). The same value is saved to preferences and passed to the adapter through setFrom.
     */
    public static final int FRAGMENT_TYPE_DEVICES = 1;
    public static final int FRAGMENT_TYPE_GATES = 2;
    public static final String PREF_IHOME = "i+Home";
    /**
     * Once the scrolled-off share of the mask is above this fraction, the host is told the header
     * is covered.
     */
    private static final float COVER_TRIGGER_VALUE = 0.3f;
    protected SharedPreferences ihomePref;
    /**
     * Highest alpha out of 255 that the mask tint reaches when the mask is fully scrolled off.
     */
    private static final int MAX_ALPHA = 200;
    /**
     * Refreshes are throttled: the minimum gap is 2000 ms, or 5000 ms when more than 200 devices
     * exist, and a request inside that gap is put off by 500 ms.
     */
    private static final int REFRESH_TIME_MAX = 5000;
    private static final int REFRESH_TIME_MIN = 2000;
    private static final int REFRESH_TIME_MAX_DEV_COUNT = 200;
    private static final int REFRESH_TIME_DELAY = 500;

    public static final String SHARE_STORE_TYPE_KEY = "currentType";
    /**
     * Set when refreshData finishes; setting it to 0 makes the next refreshUI post at once,
     * because the elapsed time then exceeds any window.
     */
    private long lastRefreshTime;

    private SwipeListView mSwipeListView = null;
    private DevListAdapter mLabelDevAdapter = null;
    /**
     * The live lists are handed to the adapter by reference, so they are only ever cleared and
     * refilled. The worker fills the temp lists, and mSyncLock guards the copy between the two
     * pairs. Child list i belongs to group i.
     */
    private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
    private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();
    private List<DevLabelItem> mTempGroupList = new ArrayList<DevLabelItem>();
    private List<List<DevLabelItem>> mTempChildList = new ArrayList<List<DevLabelItem>>();
    private final Object mSyncLock = new Object();
    private View mHeaderView;
    private Handler mHandler = new Handler();

    private Button mBtnSwitchLeft, mBtnSwitchRight;
    private LinearLayout mLayoutTag;
    private int mCurrentType = FRAGMENT_TYPE_DEVICES;

    private BaseCallbackFragment mFragmentQuickBtn;
    private View mMaskView;
    private Rect mMaskRect = new Rect();
    private int mMainColor;
    /**
     * Kept current by onScroll; the mask tint is only recomputed while the list's first visible
     * item is position 0.
     */
    private boolean isFirstItemVisible = true;
    private OnStatisticCoveredListener mCoverListener;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the listener.
        mCoverListener = (OnStatisticCoveredListener) activity;
    }

    @Override public void onDetach() {
        super.onDetach();
        mCoverListener = null;
    }

    public interface OnStatisticCoveredListener {
        void onCovered(boolean isCovered);
        boolean onMaskClick(MotionEvent ev, int absX, int absY);
    }

    public static DevListFragment createNewInstance() {
        return new DevListFragment();
    }

    @Override protected int setContentView() {
        return R.layout.layout_main_dev_list_fragment;
    }

    @Override protected void initData() {
        ihomePref = getActivity().getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);

    }

    @Override protected void initSubView() {
        mMainColor = getResources().getColor(R.color.main_color);

        mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
        mSwipeListView.setDividerHeight(0);
        // The header is inflated without a parent and added to the list here, before
        // notifyDataChanged sets the adapter.
        mHeaderView = LayoutInflater.from(CLibApplication.getAppContext()).inflate(R.layout.layout_main_list_header, null, false);

        mFragmentQuickBtn = SceneModeFragment.createNewInstance();
        // The scene-mode child fragment fills the short_cut_fragment container and is kept so that
        // callbacks can be forwarded to it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.short_cut_fragment, mFragmentQuickBtn)
                .commitAllowingStateLoss();
        mMaskView = mHeaderView.findViewById(R.id.view_main_dev_list_mask);
        mLayoutTag = (LinearLayout) mHeaderView.findViewById(R.id.ll_main_list_tag_area);
        mBtnSwitchLeft = (Button) mHeaderView.findViewById(R.id.btn_switch_left);
        mBtnSwitchRight = (Button) mHeaderView.findViewById(R.id.btn_switch_right);

        mSwipeListView.addHeaderView(mHeaderView);
        setSubViewOnClickListener(mBtnSwitchLeft);
        setSubViewOnClickListener(mBtnSwitchRight);
        // Touch coordinates local to the mask are shifted by the mask's on-screen position, e.g. a
        // mask at (0,300) touched at (40,20) gives (40,320). The host's answer decides whether the
        // touch is consumed; without a host it is not.
        mMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                int[] mView = new int[] {0, 0};
                mMaskView.getLocationOnScreen(mView);
                if (mCoverListener != null) {
                    int screenX = (int) (mView[0] + event.getX());
                    int screenY = (int) (mView[1] + event.getY());
                    return mCoverListener.onMaskClick(event, screenX, screenY);
                }
                return false;
            }
        });
        mSwipeListView.setOnScrollListener(this);
        // Selects the left button; onResume then overrides this with the saved mode.
        setDefualt();
    }

    private void setDefualt() {
        setLeftSwitchSelected(true);
    }

    private void setLeftSwitchSelected(boolean isLeftSelect) {
        mBtnSwitchLeft.setSelected(isLeftSelect);
        mBtnSwitchRight.setSelected(!isLeftSelect);
    }

    /**
     * Each switch clears lastRefreshTime so the new mode loads at once instead of waiting for the
     * throttle window. The preference is written on every sub-view click, even when the mode is
     * unchanged.
     */
    @Override protected void onSubViewClick(View v) {
        super.onSubViewClick(v);
        if (v.getId() == R.id.btn_switch_left) {
            setLeftSwitchSelected(true);
            mCurrentType = FRAGMENT_TYPE_DEVICES;
            lastRefreshTime = 0;
            refreshUI();
        }else if (v.getId() == R.id.btn_switch_right) {
            setLeftSwitchSelected(false);
            mCurrentType = FRAGMENT_TYPE_GATES;
            lastRefreshTime = 0;
            refreshUI();
        }
        ihomePref.edit().putInt(SHARE_STORE_TYPE_KEY, mCurrentType).commit();
    }

    @Override public void onResume() {
        super.onResume();
        // Restores the last chosen mode, falling back to devices when nothing is stored.
        mCurrentType = ihomePref.getInt(SHARE_STORE_TYPE_KEY, FRAGMENT_TYPE_DEVICES);
        setLeftSwitchSelected(mCurrentType == FRAGMENT_TYPE_DEVICES);
        refreshUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any queued refresh. A worker that is already running still posts
        // notifyDataChanged, which checks attachment first.
        mHandler.removeCallbacksAndMessages(null);
    }

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override public void onItemClick(DevLabelItem item, int position, String id) {
            // The group index is found by looking the item up in mGroupList. If it is missing, no
            // action runs, but the swipe is still closed.
            int groupPosition = mGroupList.indexOf(item);
            if (groupPosition >= 0) {
                SwipeRightClickHelper.getInstance().onclickSwipeGroupHelp(getActivity(), mChildList, groupPosition, item, id);
            }
            mSwipeListView.cancelSwipe();

        }
    };

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // While a row is swiped open, a tap does not act as a click.
        if (mSwipeListView.isPreSwiped()) {
            return false;
        }
        // The child comes from mChildList at the same group index the adapter reports.
        DevLabelItem item = mChildList.get(groupPosition).get(childPosition);
        if (item == null) {
            return false;
        }
        SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), item);
        return true;
    }

    @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {
        if (mSwipeListView.isPreSwiped()) {
            return false;
        }
        onClickGroup(mGroupList.get(groupPosition), groupPosition);
        // Returns false even after opening the group's list, so the list view still does its
        // normal expand or collapse.
        return false;
    }

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override public void onItemClick(DevLabelItem item, int position, String id) {
            SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(getActivity(), item, id);
            mSwipeListView.cancelSwipe();
        }
    };

    private DevListAdapter.OnItemRightImgClickListener rightImgClickListener = new DevListAdapter.OnItemRightImgClickListener() {
        @Override public void onItemRightImgClick(DevLabelItem item, int position) {
            if (item != null) {
                // Items with groupType 1 or 2 open like groups, using the adapter's position as
                // the group index; any other item opens as a single device.
                if (item.groupType == 2
                        || item.groupType == 1) {
                    onClickGroup(item, position);
                } else {
                    SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), item);
                }
            }
        }
    };

    private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {
        @Override public void onItemRightTextClick(DevLabelItem item) {
            // An upgrade is started only for items whose device carries upgrade info.
            if (item != null && item.devInfo != null && item.devInfo.upInfo != null) {
                SwipeRightClickHelper.getInstance().setUpgradeCallback(getActivity(), item.devInfo);
            }
        }
    };

    /**
     * The top of the mask's local visible rect is the number of pixels scrolled above the list.
     * E.g. height 200 with top 80 gives 0.4, alpha 80 and covered true; top 40 gives 0.2, alpha 40
     * and covered false. This runs only when the scroll state changes, not on every frame.
     */
    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        mMaskView.getLocalVisibleRect(mMaskRect);
        float yOffSet = mMaskRect.top;
        if (yOffSet < 0 || !isFirstItemVisible) {
            return;
        }
        float alphaPercent = yOffSet * 1.0f / mMaskView.getHeight();
        int currentAlpha = (int) (alphaPercent * MAX_ALPHA);
        int tcolor = Color.argb(currentAlpha, Color.red(mMainColor), Color.green(mMainColor), Color.blue(mMainColor));
        mMaskView.setBackgroundColor(tcolor);
        if (mCoverListener != null) {
            if (alphaPercent > COVER_TRIGGER_VALUE) {
                mCoverListener.onCovered(true);
            }else{
                mCoverListener.onCovered(false);
            }
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        isFirstItemVisible = firstVisibleItem == 0;
    }

    public boolean isDevListEmpty() {
        return mGroupList == null || mGroupList.isEmpty();
    }

    /**
     * Runs on mHandler's thread. The lists are copied under the lock so the worker cannot change
     * them midway. The first call creates the adapter and registers every listener; later calls
     * only notify the adapter.
     */
    private void notifyDataChanged() {
        synchronized (mSyncLock) {
            mGroupList.clear();
            mGroupList.addAll(mTempGroupList);
            mChildList.clear();
            mChildList.addAll(mTempChildList);
        }
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new DevListAdapter(getContext(), true, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setRightImgClickListener(rightImgClickListener);
            mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
            mSwipeListView.setOnGroupClickListener(this);
            mSwipeListView.setOnChildClickListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }
        mLabelDevAdapter.setFrom(mCurrentType);
        // The tag area is hidden for an empty list unless the config flag asks to keep it.
        if (isDevListEmpty() && !Config.getInstance().is_support_show_main_tag_area_when_nonedev) {
            mLayoutTag.setVisibility(View.GONE);
        } else {
            mLayoutTag.setVisibility(View.VISIBLE);
        }
    }


    /**
     * i+Home app point click group item is goto dev list
     *
     * @param position
     */
    private void onClickGroup(DevLabelItem item, int position) {
        if (item == null) {
            return;
        }

        // A set, so a serial number listed under several children is passed only once.
        Set<Long> strsSns = new HashSet<Long>();
        Intent intent = new Intent(CLibApplication.getAppContext(), DevClassicListActivity.class);
        intent.putExtra("type", item.devType);

        if (item.wuDev != null) {
            intent.putExtra("devAttr", item.wuDev.getDevAttribute());
        }
        // In device mode, or for type 1 or 2 groups in any mode, the serials of the group's
        // children are sent along with a name. Gateway mode instead sends the gateway serial and
        // its display text; other items carry only the type and attribute.
        if (mCurrentType == FRAGMENT_TYPE_DEVICES || item.devType == 1 || item.devType == 2) {
            List<DevLabelItem> children = mChildList.get(position);
            if (children != null && children.size() > 0) {
                for (DevLabelItem devLabel : children) {
                    if (devLabel != null) {
                        strsSns.add(devLabel.sn);
                    }
                }
            }
            if (item.devType == 1) {
                intent.putExtra("name", getString(R.string.f_list_unbind_name));
            } else if (item.devType == 2) {
                intent.putExtra("name", getString(R.string.f_list_lan_name));
            } else {
                intent.putExtra("name", item.devName);
                if (item.wuDev != null) {
                    intent.putExtra("wuGroup", item.wuDev.getDevGroup());
                }
            }
        } else if (mCurrentType == FRAGMENT_TYPE_GATES && item.devInfo != null) {
            intent.putExtra("gatewaySn", item.devInfo.sn);
            if (!TextUtils.isEmpty(item.devMainContent)) {
                intent.putExtra("name", String.valueOf(item.devMainContent));
            } else {
                intent.putExtra("name", item.devInfo.getShowName());
            }

        }

        // Unboxes the set into a long array; the order follows HashSet iteration, not the list
        // order.
        if (strsSns.size() != 0) {
            long[] transSn = new long[strsSns.size()];
            Object[] snObjs = strsSns.toArray();
            for (int i = 0; i < strsSns.size(); i++) {
                if (snObjs[i] instanceof Long) {
                    transSn[i] = (Long) snObjs[i];
                }
            }
            intent.putExtra("strsSns", transSn);
        }
        if (getActivity() != null)
            getActivity().startActivity(intent);
    }

    private void refreshData() {
        // Builds into local lists so the slow filtering happens outside mSyncLock; only the copy
        // into the temp lists holds the lock.
        List<DevLabelItem> groups = new ArrayList<DevLabelItem>();
        List<List<DevLabelItem>> childlist = new ArrayList<List<DevLabelItem>>();
        if (mCurrentType == FRAGMENT_TYPE_DEVICES) {
            ListDataHelper.getInstance().filterDevToGroup(getContext(), groups, childlist);
        } else if (mCurrentType == FRAGMENT_TYPE_GATES) {
            // Gateway children are sorted by name; device groups keep the order the helper
            // produced.
            ListDataHelper.getInstance().filterGwDevToGroup(getContext(), groups, childlist);
            for (List<DevLabelItem> child : childlist) {
                if (child != null) {
                    Collections.sort(child, DevLabelItem.SortNameComparator);
                }
            }
        }
        synchronized (mSyncLock) {
            mTempGroupList.clear();
            mTempGroupList.addAll(groups);
            mTempChildList.clear();
            mTempChildList.addAll(childlist);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Checks attachment, runs refreshData on a worker thread named "Refresh-UI-DevList", then
     * posts notifyDataChanged back through mHandler. Attachment is checked again there because the
     * fragment may detach while the worker runs.
     */
    Runnable mDelayRefreshRunable = new Runnable() {
        @Override public void run() {
            if (isAttached()) {
                ThreadManager.getInstance().execute(new BaseThread("Refresh-UI-DevList") {
                    @Override public void doTask() throws Exception {
                        refreshData();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttached()) {
                                    notifyDataChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    private void refreshUI() {
        if (!isAttached()) {
            return;
        }
        // E.g. 150 devices with the last refresh 1000 ms ago: the window is 2000 ms, so the run is
        // delayed 500 ms. Removing callbacks first keeps only one refresh pending, so repeated
        // calls less than 500 ms apart keep moving it later.
        int refreshTime = REFRESH_TIME_MIN;
        int devCount = UserManager.sharedUserManager().getAllDevsCount();
        if (devCount > REFRESH_TIME_MAX_DEV_COUNT) {
            refreshTime = REFRESH_TIME_MAX;
        }
        if ((System.currentTimeMillis() - lastRefreshTime) > refreshTime) {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.post(mDelayRefreshRunable);
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    @Override public void onCallback(int callbackType, int handle, int param) {
        // Every callback reaches the scene-mode fragment first, whatever its type.
        if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached()) {
            mFragmentQuickBtn.onCallback(callbackType, handle, param);
        }
        // The listed callback codes only schedule a throttled refresh.
        switch (callbackType) {
            case 1:
            case 2:
            case 4:
            case 901:
            case 2101:
            case 2102:
            case 2105:
            case 2118:
            case 2163:
                refreshUI();
                break;
            case 1261:
                // Code 1261 opens the edit screen for the device handle it carries and shows a
                // centered toast.
                Intent newDevIntent = new Intent(getContext(), SmartSocketEditInfoActivity.class);
                newDevIntent.putExtra("dev_handle", handle);
                newDevIntent.putExtra("isFromControlerBar", true);
                this.startActivity(newDevIntent);
                AlertToast.showAlertCenter(getContext(), getString(R.string.v3_board_unmatch));
                break;
            case 39:
                // Code 39 looks up the user's master device. When param is at least 100 and the
                // upgrade status is 6, it shows the done toast and resets the status. The list is
                // refreshed in every case.
                DevInfo devInfo = null;
                UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
                if (user != null) {
                    devInfo = user.getMasterDeviceInfo();
                }
                if (devInfo != null) {
                    if (devInfo.upInfo != null) {
                        // 升级完成 提示客户 并刷新列表
                        if (param >= 100) {
                            if (devInfo.upInfo.getCurrentStatus() == 6) {
                                AlertToast.showAlert(getContext(), getString(R.string.v3_upgrate_ok));
                                devInfo.upInfo.resetStatus();
                            }
                        }

                    }
                }
                refreshUI();
                break;
            default:
                break;
        }

    }

    public void setMaskHeight(int maskHeight) {
        // Casts to LinearLayout.LayoutParams, so the mask's parent in the header layout must be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMaskView.getLayoutParams();
        params.height = maskHeight;
        mMaskView.setLayoutParams(params);
    }

    @Override public void onCommunityChanged() {
        // A community change is forwarded to the scene fragment, then the list is reloaded.
        if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached()) {
            mFragmentQuickBtn.onCommunityChanged();
        }
        refreshUI();
    }
}
