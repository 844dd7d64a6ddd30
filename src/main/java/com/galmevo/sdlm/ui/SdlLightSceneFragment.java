/*
 * Shows one pager page per scene name, each with an image and a caption, plus a tab strip whose
 * custom tab views mirror the pages. Tapping a page's image starts the RocAnimView animation and
 * sends that page's index as the action id to every gateway device that SdlModule returns. The
 * left and right arrow views step the pager one page at a time. The mClickDown flag is shared by
 * the click handler and MyTabLayoutListener, and it holds back indicator tracking until the pager
 * is idle again. Selecting a tab toggles a highlight view inside the matching TabHolder.
 */
package com.galmevo.sdlm.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.data.ClibSdlExeCtrl;
import com.galmevo.sdlm.ui.view.RocAnimView;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SdlLightSceneFragment extends BaseFragment implements RocAnimView.AnimListener {
    private RocAnimView rocAnim;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Scene captions from the theme; their count sets the page count, the tab count and the arrow
     * bounds.
     */
    private String[] mSceneNames;
    /**
     * Page and tab images, indexed by the same position as mSceneNames, so every caption index
     * must also be a valid index here.
     */
    private int[] mSceneImgs;
    /**
     * Set by an arrow click and cleared by MyTabLayoutListener once the pager reaches
     * SCROLL_STATE_IDLE.
     */
    private boolean mClickDown;
    /**
     * One holder per tab in tab order, filled by initTabLayout and searched by findTabHolder.
     */
    private List<TabHolder> mTabHolderList = new ArrayList<>();

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Arrow clicks move one page from the current item with a smooth scroll; at either end the
        // click returns early and mClickDown is left unchanged, e.g. index 0 ignores ic_left.
        int index = viewPager.getCurrentItem();

        int id = v.getId();
        if (id == R.id.ic_left) {
            if (index <= 0) return;
            viewPager.setCurrentItem(index - 1, true);
            mClickDown = true;
        } else if (id == R.id.ic_right) {
            if (index >= mSceneNames.length - 1) return;
            viewPager.setCurrentItem(index + 1, true);
            mClickDown = true;
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        mSceneNames = ThemeManager.getStringArray(R.array.sdl_scene_names);

        mSceneImgs = new int[] { R.drawable.sdl_scene_0, R.drawable.sdl_scene_1, R.drawable.sdl_scene_2,
                R.drawable.sdl_scene_3, R.drawable.sdl_scene_4, R.drawable.sdl_scene_5, R.drawable.sdl_scene_6,
                R.drawable.sdl_scene_7, R.drawable.sdl_scene_8, R.drawable.sdl_scene_9, R.drawable.sdl_scene_10,
                R.drawable.sdl_scene_11, R.drawable.sdl_scene_12, R.drawable.sdl_scene_13, R.drawable.sdl_scene_14,
                R.drawable.sdl_scene_15, R.drawable.sdl_scene_16, R.drawable.sdl_scene_17, R.drawable.sdl_scene_18,
                R.drawable.sdl_scene_19, R.drawable.sdl_scene_20, R.drawable.sdl_scene_21, R.drawable.sdl_scene_22, };
    }

    /**
     * Matches by identity of the tab's custom view and returns null when no holder's root view is
     * that view.
     */
    private TabHolder findTabHolder(TabLayout.Tab tab) {
        for (TabHolder holder : mTabHolderList) {
            if (holder.mRootView == tab.getCustomView()) {
                return holder;
            }
        }
        return null;
    }

    @Override
    protected void initView() {
        setTitle(R.string.sdl_scene_exec);
        getBarHelper().setBarBackground(Color.TRANSPARENT);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets one ViewPagerHolder per scene name, so the pager count equals
        // mSceneNames.length.
        ViewPageAdapter adapter = new ViewPageAdapter(getPagerHolders());
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Runs before setupWithViewPager, which registers on the pager whatever listener
        // TabLayout's mPageChangeListener holds; if the reflective write throws, the stack trace
        // is printed and TabLayout falls back to its default listener.
        setTabLayoutFiled();
        tabLayout.setupWithViewPager(viewPager);
        // Needs the tabs that setupWithViewPager has just created from the adapter, one per page.
        initTabLayout();
        // Selecting a tab shows its highlight rect and unselecting hides it; reselecting changes
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabHolder holder = findTabHolder(tab);
                if (holder != null) {
                    holder.doAnim();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabHolder holder = findTabHolder(tab);
                if (holder != null) {
                    holder.restoreAnim();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener above is added after setupWithViewPager has already selected the first tab,
        // so the first tab's highlight is shown here on a later UI pass instead.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabHolder holder = findTabHolder(tabLayout.getTabAt(0));
                if (holder != null) {
                    holder.doAnim();
                }
            }
        });

        rocAnim = (RocAnimView) findViewById(R.id.roc_anim);
        // The arrow views go through the base click handling into baseViewOnClickListerCallBack.
        setOnClickListener(findViewById(R.id.ic_left));
        setOnClickListener(findViewById(R.id.ic_right));
    }

    /**
     * Hands out the prebuilt ViewPagerHolder views; each page object is the holder's root view
     * itself, which is why isViewFromObject compares by identity.
     */
    private class ViewPageAdapter extends PagerAdapter {

        private List<ViewPagerHolder> viewList;

        public ViewPageAdapter(List<ViewPagerHolder> viewList) {
            this.viewList = viewList;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the holder keeps it, so instantiating the same position
            // again reuses the inflated layout.
            viewList.get(position).dettachFrom(container);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles leave the tab text blank; the tabs show the custom views set in
            // initTabLayout.
            return "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewPagerHolder holder = viewList.get(position);
            return holder.attachTo(container, position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    @SuppressWarnings("all")
    public void onAnimationEnd(RocAnimView rocAnimView) {

    }

    private List<ViewPagerHolder> getPagerHolders() {
        List<ViewPagerHolder> list = new ArrayList<>();
        for (int i=0; i < mSceneNames.length; i++) {
            list.add(new ViewPagerHolder());
        }
        return list;
    }

    /**
     * Owns one lazily inflated page view and remembers the position it was last attached at, which
     * doSendCmd uses as the scene action id.
     */
    private class ViewPagerHolder {
        private int position;

        private View itemRoot;
        private ImageView itemIcon;
        private TextView itemText;

        private View attachTo(ViewGroup parent, int pos) {
            position = pos;
            if (itemRoot == null) {
                initLayout(parent);
            }
            // The view is added only when it has no parent, so a repeated attach without a detach
            // does not add it twice.
            if (itemRoot.getParent() == null) {
                parent.addView(itemRoot);
            }
            itemText.setText(mSceneNames[position]);
            itemIcon.setImageResource(mSceneImgs[position]);
            return itemRoot;
        }

        private void dettachFrom(ViewGroup parent) {
            if (itemRoot != null && itemRoot.getParent() != null) {
                parent.removeView(itemRoot);
            }
        }

        /**
         * Builds a ClibSdlExeCtrl that carries this page's position and the serial numbers of all
         * gateway devices, then passes it to the native call; with no devices it logs and sends
         * nothing. For three devices, sn holds three serials in list order.
         */
        private void doSendCmd() {
            ClibSdlExeCtrl ctrl = new ClibSdlExeCtrl();
            ctrl.setActId(position);

            List<McbGwDev> devList = SdlModule.getAllGwDev();
            if (devList.isEmpty()) {
                Log.Fragment.d("sdl exe ctrl has none gwdev");
                return;
            }

            long[] sn = new long[devList.size()];
            for (int i = 0; i < devList.size(); i++) {
                sn[i] = devList.get(i).getSn();
            }
            ctrl.setSn(sn);

            // The native result is only logged; nothing here reacts to its value.
            int ret = SdlModule.jniSdlExecExt(JniUtil.toJniClassName(ClibSdlExeCtrl.class), ctrl);
            Log.Fragment.d("sdl exe ctrl ret=%d", ret);
        }

        private void initLayout(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdl_layout_pager, parent, false);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.iv_img);
            itemText = (TextView) itemRoot.findViewById(R.id.tv_desc);
            // Each tap starts the animation, with this fragment as listener, and sends the command
            // at once.
            itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rocAnim.startAnim(SdlLightSceneFragment.this);
                    doSendCmd();
                }
            });
        }
    }

    /**
     * Passes pager scroll progress to the tab indicator only for user drags; arrow clicks and
     * settles not preceded by a drag are left out, while state changes still reach the base
     * listener.
     */
    private class MyTabLayoutListener extends TabLayout.TabLayoutOnPageChangeListener {
        private int mScrollState;
        private int mPreviousScrollState;

        public MyTabLayoutListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // skip tab indicator movement while an arrow click or a non-drag settle is scrolling the pager
            if (mClickDown) return;
            if (mPreviousScrollState != ViewPager.SCROLL_STATE_DRAGGING
                    && mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                return;
            }
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Keeps the state before the current one: a drag then release gives previous DRAGGING
            // and current SETTLING, so onPageScrolled forwards; a smooth setCurrentItem goes from
            // IDLE to SETTLING and is skipped.
            mPreviousScrollState = mScrollState;
            mScrollState = state;
            // Reaching idle ends an arrow-driven scroll, so later drags move the indicator again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mClickDown = false;
            }
        }
    }

    // replaces TabLayout's internal page change listener with our own
    private void setTabLayoutFiled() {
        MyTabLayoutListener listener = new MyTabLayoutListener(tabLayout);
        try {
            Field field = tabLayout.getClass().getDeclaredField("mPageChangeListener");
            field.setAccessible(true);
            field.set(tabLayout, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one inflated tab view; its rect child is shown for the selected tab and hidden
     * otherwise.
     */
    private class TabHolder {
        private View mRootView;
        private ImageView mIv;
        private View mViewRect;

        public TabHolder(ViewGroup parent) {
            mRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdl_layout_tab_item, parent, false);
            mIv = (ImageView) mRootView.findViewById(android.R.id.icon);
            mViewRect = mRootView.findViewById(R.id.view_rect);
        }

        public void doAnim() {
            mViewRect.setVisibility(View.VISIBLE);
        }

        public void restoreAnim() {
            mViewRect.setVisibility(View.INVISIBLE);
        }
    }

    private void initTabLayout() {
        // The LinearLayout is only a parent for inflation layout parameters; the tab views are
        // never added to it.
        LinearLayout linearLayout = new LinearLayout(getContext());

        for (int i=0; i < mSceneNames.length; ++i) {
            TabHolder holder = new TabHolder(linearLayout);
            // getTabAt(i) is non-null because the adapter created exactly mSceneNames.length tabs;
            // the icon set next is shown through the custom view's android.R.id.icon view.
            tabLayout.getTabAt(i).setCustomView(holder.mRootView);
            tabLayout.getTabAt(i).setIcon(mSceneImgs[i]);
            mTabHolderList.add(holder);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sdl_layout_scene_page);
    }
}
