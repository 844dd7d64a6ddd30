/*
 * Shows a remote-control page for one infrared device: a tab pager of key panels chosen by device
 * category, plus a fixed row of power, menu, home, input and mute buttons. initField reads the
 * arguments and copies them into mBundle. setViews then hands that bundle to every panel fragment,
 * and feeds the tab titles and the fragment list to one pager adapter. In normal mode a pressed
 * fixed key is sent at once through jniCtrlIrtKey. In link mode a press only records mKeyId,
 * highlights the button and passes the key to each panel through doSomeTask. The save button then
 * returns the device id and key id to the caller.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterDirectionFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterMixFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterNumFragment;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.ArrayList;
import java.util.List;

public class BldIrtRemoterFragment extends BaseFragment {

    protected FragmentManager mFragmentManager;
    protected List<String> mTitleList = new ArrayList<>();
    /**
     * Remote category from the "type" argument, defaulting to 2. In setViews, 2 and 4 give two
     * tabs, 3 and 5 give three, and any other value gives no panels.
     */
    protected byte mCategory;
    protected byte mDevId;
    protected String mDevName;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    protected ImageButton mBtnPower;
    protected ImageButton mBtnMenu;
    protected ImageButton mBtnHome;
    protected ImageButton mBtnUsb;
    protected ImageButton mBtnMute;
    private List<ImageButton> mImgBtns = new ArrayList<>();
    /**
     * Currently chosen key as a TvKey ordinal cast to byte; 0 is treated as "nothing chosen" by
     * the save button. It is set by the fixed buttons and by doSomeTask.
     */
    private byte mKeyId = 0;

    /**
     * True when the page is opened to pick a key for a link rather than to control the device
     * live.
     */
    private boolean mIsLink;
    protected Bundle mBundle;
    /**
     * Panel fragments in tab order; each index must line up with mTitleList because the adapter
     * reads both by position.
     */
    private List<Fragment> views = new ArrayList<>();
    /**
     * Static reference to the most recently initialised instance, set in initField.
     */
    public static  BldIrtRemoterFragment _instance;
    private String configName;

    /**
     * 获取Extra 类数据
     */
    private void getExtras() {
        // A missing "type" argument falls back to category 2, the number plus direction layout.
        mCategory = getArguments().getByte("type", (byte) 0x02);
        mDevId = getArguments().getByte("dev_id", (byte) 0x00);
        mDevName = getArguments().getString("dev_name");
        mIsLink = getArguments().getBoolean("is_lnk", false);
        // Unlike the other values this one comes from mExtra rather than getArguments; it is
        // passed through unchanged to the panels and to the save result.
        configName = mExtra.getString("k.ui_type.config");
        // One bundle instance is given to all three panel fragments, so every panel sees the same
        // handle, category, device and link flag.
        mBundle = new Bundle();
        mBundle.putInt("bf.k.handle", mHandle);
        mBundle.putByte("type", mCategory);
        mBundle.putByte("dev_id", mDevId);
        mBundle.putString("dev_name", mDevName);
        mBundle.putBoolean("is_lnk", mIsLink);
        mBundle.putString("k.ui_type.config",configName);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        _instance = this;
        getExtras();
        // Link mode adds a save button instead of the edit button and returns early.
        if (mIsLink){
            mCtrlBarHelper.addRightTextButton(getStringSafely(R.string.bsvw_comm_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mKeyId == 0) {
                        AlertToast.showAlert(BaseFragment.getStringSafely(R.string.bldirt_remoter_key_no_choose));
                    } else {
                        Intent intent = new Intent();
                        // The result list holds the device id, then the key id, each widened from
                        // byte to int with its sign kept; a devId byte of -1 becomes -1, not 255.
                        ArrayList<Integer> list = new ArrayList<>(2);
                        list.add((int) mDevId);
                        list.add((int) mKeyId);
                        intent.putExtra("k.ui_type.config",configName);
                        intent.putExtra("k.ui_type.list", list);
                        // The caller started this page with request code 247, so the result goes
                        // back to that fragment's onActivityResult.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return;
        }
        // Normal mode only: the edit button opens the edit page for the same handle, category and
        // device.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BldIrtRemoterEditFragment.showThisPage(getContext(), mHandle,mCategory,  mDevId,mDevName);
            }
        });
    }

    @Override
    protected void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.remoter_tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_remoter_view);
        mBtnPower = (ImageButton) findViewById(R.id.btn_power);
        mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
        mBtnHome = (ImageButton) findViewById(R.id.btn_home);
        mBtnUsb = (ImageButton) findViewById(R.id.btn_usb);
        mBtnMute = (ImageButton) findViewById(R.id.btn_mute);
        //设置缓存页面数，超过则每次都销毁重新加载
        mViewPager.setOffscreenPageLimit(5);
        setViews();

        // Collects the five fixed buttons so they can all be reset to the unselected style in one
        // call.
        mImgBtns = BldHelper.addImgButton(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
        setOnClickListener(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_main);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        //按键声音
        CommSoundHelper.getInstance().playSound(6);
        // Maps each fixed button to its key; the USB button sends IV_KEY_INPUT. A click on any
        // other view leaves mKeyId unchanged.
        if (v.getId() == R.id.btn_power) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal();
        } else if (v.getId() == R.id.btn_menu) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MENU.ordinal();
        } else if (v.getId() == R.id.btn_home) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_HOME.ordinal();
        } else if (v.getId() == R.id.btn_usb) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_INPUT.ordinal();
        } else if (v.getId() == R.id.btn_mute) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MUTE.ordinal();
        }

        if (mIsLink) {
            // Views that are not image buttons stop here, after mKeyId may already have been
            // updated.
            if (!(v instanceof ImageButton)) {
                return;
            }

            // Resets all five fixed buttons first, then highlights the pressed one, so at most one
            // stays highlighted.
            BldHelper.setViewsColorFiter(getContext(), mImgBtns);

            BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);

            // Passes the chosen key id to every panel fragment through doSomeTask.
            for (Fragment fragment : views) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).doSomeTask(mKeyId);
                }
            }
        } else {
            // Sends the current mKeyId to the device; any non-zero result shows a failure toast.
            int result = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if (result != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    public void doSomeTask(int devid) {
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);
        mKeyId = (byte) devid;
    }

    protected void setViews() {
        // The fragment list is rebuilt, and the title is the device name, or "null" when it is
        // missing.
        views.clear();
        setTitle(String.valueOf(mDevName));
        RemoterDirectionFragment remoterDirectionFragment = new RemoterDirectionFragment();
        remoterDirectionFragment.setArguments(mBundle);
        RemoterNumFragment remoterNumFragment = new RemoterNumFragment();
        remoterNumFragment.setArguments(mBundle);
        RemoterMixFragment remoterMixFragment = new RemoterMixFragment();
        remoterMixFragment.setArguments(mBundle);
        // Category 2 builds number and direction tabs. Categories 3 and 5 add a mix tab and hide
        // the home button. Category 4 has two tabs and hides the USB and mute buttons, then falls
        // through to default, which only breaks.
        switch (mCategory) {
            case 2:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                //设置TabLayout的模式
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                views.add(remoterNumFragment);
                views.add(remoterDirectionFragment);
                break;
            case 3:
            case 5:

                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTitleList.add(getString(R.string.bldirt_remoter_mix));

                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
                //隐藏主页按键
                mBtnHome.setVisibility(View.GONE);
                views.add(remoterNumFragment);
                views.add(remoterDirectionFragment);
                views.add(remoterMixFragment);
                break;
            case 4:
                mTitleList.add(getString(R.string.bldirt_remoter_num));
                mTitleList.add(getString(R.string.bldirt_remoter_diret));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mBtnUsb.setVisibility(View.GONE);
                mBtnMute.setVisibility(View.GONE);
                views.add(remoterNumFragment);
                views.add(remoterDirectionFragment);
            default:
                break;
        }

        // The child fragment manager makes the panels belong to this fragment rather than to the
        // hosting activity.
        mFragmentManager = getChildFragmentManager();
        MyFragmentPageAdapter pageAdapter = new MyFragmentPageAdapter(mFragmentManager, mTitleList, views);
        mViewPager.setAdapter(pageAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the tabs
        // added in the switch.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(pageAdapter);
    }

    /**
     * Keeps references to the caller's lists rather than copies; getPageTitle indexes the title
     * list by pager position, so it must be at least as long as the fragment list.
     */
    public class MyFragmentPageAdapter extends FragmentPagerAdapter {
        private List<String> title;
        private List<Fragment> views;

        public MyFragmentPageAdapter(FragmentManager fm, List<String> title, List<Fragment> views) {
            super(fm);
            this.title = title;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
    }

    /**
     * Packs the arguments under the same keys that getExtras reads, and starts the page for result
     * with request code 247, so the save result comes back to the given fragment.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String configName,
                                    boolean is_link, int handle, byte category, byte devId, @NonNull String devName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putString("k.ui_type.config",configName);
        bundle.putByte("dev_id", devId);
        bundle.putByte("type", category);
        bundle.putString("dev_name", devName);
        bundle.putBoolean("is_lnk", is_link);
        SimpleActivity.startFragmentForResult(fragment,BldIrtRemoterFragment.class, bundle, 247);
    }
}
