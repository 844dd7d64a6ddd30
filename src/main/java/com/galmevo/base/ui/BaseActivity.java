/*
 * Base screen that hosts one root BaseFragment, built from a class name passed in the launching
 * Intent, inside a FrameLayout it creates itself. onCreate applies the language, copies the Intent
 * extras, builds the container, sets window flags, then attaches or reuses the root fragment and
 * registers with ActivityManager. Key presses, back presses and activity results are offered to
 * the fragments before the Activity's own handling. Start and stop are reported to
 * ActivityManager, whose background state drives the gesture page jump and the
 * Clib.jniSetPhoneBackground calls.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Intent extra with the root fragment's class name. getExtraData reads it and passes it to
     * BaseFragment.newInstance.
     */
    public static final String KEY_FRAGMENT_NAME = "ba.k.fn";

    /**
     * Intent extra. When it is absent it counts as true, which enables the gesture page jump in
     * onStart after a return from the background.
     */
    public static final String KEY_ISCARE_BACK = "ba.k.icb";

    /**
     * Intent extra. When it is true, initStatusBar sets FLAG_FULLSCREEN. It defaults to false.
     */
    public static final String KEY_IS_FULLSCREEN = "ba.k.ifs";

    /**
     * Tag of the root fragment. setRootFragment looks it up first, so a fragment already held by
     * the FragmentManager is reused rather than added a second time.
     */
    private static final String S_FG_TAG = "ba.fg.tag";

    /**
     * Activity 与 Fragment 共享的数据
     */
    protected Bundle mExtraData;

    /**
     * Activity 的根 Fragment 名称
     */
    protected String mRootFragmentName;

    /**
     * 当前可见状态
     */
    protected boolean isPageVisible;
    /**
     * 根 Fragment
     */
    protected BaseFragment mRootFragment;

    /**
     * FrameLayout given the id fmwk_base_ui_root_container. The root fragment is added into that
     * id, so the view must exist before setRootFragment runs.
     */
    private ViewGroup mRootViewGroup;

    private boolean mIsCareBack = true;

    private boolean mIsFullScreen;

    /**
     * 页面管理器
     */
    private ActivityManager mAcManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied here and again in onConfigurationChanged. It is skipped when no language manager
        // is set.
        if (ShareData.sLanguageManager != null) {
            ShareData.sLanguageManager.updateLanguage(this);
        }

        super.onCreate(savedInstanceState);

        // 管理器
        mAcManager = ActivityManager.getInstance();

        // Order matters. The extras must be parsed before setRootFragment reads mRootFragmentName,
        // and the container must be the content view before the fragment transaction targets its
        // id.
        getExtraData();
        initContainerView();
        setContentView(mRootViewGroup);

        initStatusBar();

        setRootFragment();

        // Registered only after the root fragment is resolved. If setRootFragment throws, the
        // Activity is never added. onDestroy removes it again.
        mAcManager.add(this);

        Log.Activity.d("BaseActivity onCreate ---> %s", mRootFragmentName);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 设置语言
        if (ShareData.sLanguageManager != null) {
            // The language manager may return a different Context, and that one replaces the
            // Context passed to super.
            newBase = ShareData.sLanguageManager.attachBaseContext(newBase);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ShareData.sLanguageManager != null) {
            ShareData.sLanguageManager.updateLanguage(this);
        }
    }

    public Message buildMessage() {
        // The message is tagged with the runtime class name, so each subclass gets its own name
        // rather than BaseActivity's.
        return new SampleLevelMessage(this.getClass().getName());
    }

    /**
     * 重写此方法，处理本地消息
     * @param msg 消息对象
     * @return true-消息被处理
     */
    public boolean handleLocalMessage(Message msg) {
        return false;
    }

    /**
     * 获取页面携带参数
     */
    protected void getExtraData() {
        // The extras are copied, so changes to mExtraData do not touch the Intent. The same Bundle
        // becomes the root fragment's arguments, which is how the Activity and the fragment share
        // data.
        Bundle bundle = getIntent().getExtras();
        // 初始化 Bundle，避免传入 Null
        mExtraData = (bundle != null) ? new Bundle(bundle) : new Bundle();

        // 解析通用参数
        mRootFragmentName = mExtraData.getString(KEY_FRAGMENT_NAME);
        // With no extras, the defaults give a null fragment name, care-back true and fullscreen
        // false. A null name later makes setRootFragment throw.
        mIsCareBack = mExtraData.getBoolean(KEY_ISCARE_BACK, true);
        mIsFullScreen = mExtraData.getBoolean(KEY_IS_FULLSCREEN, false);
        // 是否需要横屏显示
        if (mExtraData.getBoolean("bf.k.orientation.land", false)) {
            // Landscape is requested only when the extra is true. Otherwise the orientation is
            // left unchanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 初始化内部容器
     */
    private void initContainerView() {
        mRootViewGroup = new FrameLayout(this);
        mRootViewGroup.setId(R.id.fmwk_base_ui_root_container);
    }

    /**
     * 在容器视图加载前，初始化状态栏
     * 需要时设置全屏，并将状态栏设为半透明
     */
    private void initStatusBar() {
        Window window = getWindow();
        if(mIsFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), so it is added only there and
        // above, whatever the fullscreen extra says.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 获取内部容器控件
     * @return View
     */
    protected ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }

    /**
     * 设置根Fragment，重写此方法，可以定制自己的 Fragment 实例
     */
    protected void setRootFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // When a fragment is found under the tag, no new one is created and mExtraData is not
        // applied again as its arguments.
        Fragment fg = fm.findFragmentByTag(S_FG_TAG);
        if(fg == null){
            if(mRootFragmentName != null){
                fg = BaseFragment.newInstance(mRootFragmentName);
            }
            if(fg == null){
                // Reached when the name is null or newInstance returns null, and creation stops
                // with BaseUiIllParamException.
                throw new BaseUiIllParamException("cannot init fragment with name of \"" + mRootFragmentName + "\"");
            }
            fg.setArguments(mExtraData);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.fmwk_base_ui_root_container, fg, S_FG_TAG);
            // commit only schedules the add, so mRootFragment is assigned before the fragment is
            // actually attached to the container.
            trans.commit();
        }
        mRootFragment = (BaseFragment) fg;
    }

    /**
     * 获取 Activity 的根 Fragment 实例
     * @return fragment
     */
    public BaseFragment getRootFragment() {
        return mRootFragment;
    }

    /**
     * 是否包含此辅助Fragment
     * @param targetFragmentName Fragment的名称
     */
    public final boolean containFragment(@NonNull String targetFragmentName) {
        // Compares only against the root fragment's name. Nested fragments are searched by
        // findFragment, not here.
        return mRootFragmentName != null && mRootFragmentName.equals(targetFragmentName);
    }

    public BaseFragment findFragment(@NonNull String targetFragmentName) {
        if (mRootFragment != null) {
            // Delegates the search to the root fragment. It gives null before setRootFragment has
            // run.
            return mRootFragment.findFragment(targetFragmentName);
        }

        return null;
    }

    /**
     * 判断此页面是否是指定的 Fragment
     * @param fragmentName 包名+类名
     * @return 是，则返回 true
     */
    public final boolean isThisActivity(String fragmentName) {
        // A null or empty name gives false. mExtraData is null only before getExtraData has run.
        if (mExtraData != null && !TextUtils.isEmpty(fragmentName)) {
            return containFragment(fragmentName);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm == null){
            return super.onKeyDown(keyCode, event);
        }

        boolean isHandled = false;
        List<Fragment> fgList = fm.getFragments();
        // 遍历每个子Fragment
        if(fgList != null){
            // Fragments are asked in FragmentManager order. The first BaseFragment that returns
            // true consumes the key, and neither later fragments nor the Activity see it.
            for (Fragment fg : fgList) {
                if(fg instanceof BaseFragment){
                    isHandled = ((BaseFragment) fg).onKeyDown(keyCode, event);
                    if(isHandled){
                        return true;
                    }
                }

            }
        }

        // 按键没有被任一个 Fragment 拦截，继续交给 Activity 处理
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        boolean isBackFinishing = false;
        List<Fragment> fgList = getSupportFragmentManager().getFragments();
        // 遍历每个子Fragment
        if(fgList != null){
            for (Fragment fg : fgList) {
                if(fg instanceof BaseFragment){
                    // Same first-wins rule as onKeyDown. A true result skips super.onBackPressed,
                    // which otherwise pops the back stack or finishes the Activity.
                    isBackFinishing = ((BaseFragment) fg).localOnBackPressed();
                    if(isBackFinishing){
                        return;
                    }
                }

            }
        }

        // 回退没有被任一个 Fragment 拦截，继续交给 Activity 处理
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Log.Activity.d("BaseActivity onResume ---> %s", mRootFragmentName);
        super.onResume();
        // Set after super.onResume and cleared in onPause, so isVisible is true only between
        // resume and pause.
        isPageVisible = true;

        // 通知app,手机已回到前台
        Clib.jniSetPhoneBackground(false);
    }

    /**
     * Both save overrides are empty and skip super, so the framework saves no view or fragment
     * state for this Activity. After recreation, setRootFragment finds no tagged fragment and
     * builds a new one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        Log.Activity.d("BaseActivity onStart ---> %s", mRootFragmentName);
        super.onStart();

        // 如果页面关注后台状态，则根据实际的后台行为，采取不同的动作
        if (mAcManager.isOnBackground() && isCareIsBack()) {
            // The background check runs before mAcManager.onPageStart, so it still sees the state
            // left by the last onStop. The jump is skipped when no gesture manager is set.
            if (UiShareData.sCmpgManager != null) {
                // 跳转到手势解锁页面
                UiShareData.sCmpgManager.gotoAuthGesturePage(getBaseContext(), null);
            }
        }

        mAcManager.onPageStart();
    }

    @Override
    protected void onPause() {
        Log.Activity.d("BaseActivity onPause ---> %s", mRootFragmentName);
        super.onPause();
        isPageVisible = false;
    }

    @Override
    protected void onStop() {
        Log.Activity.d("BaseActivity onStop ---> %s", mRootFragmentName);
        super.onStop();

        // onPageStop runs before the check, so isOnBackground already takes this Activity's stop
        // into account.
        mAcManager.onPageStop();

        // 手机可能已到达后台
        if (mAcManager.isOnBackground()) {
            Clib.jniSetPhoneBackground(true);
        }
    }

    @Override
    protected void onRestart() {
        Log.Activity.d("BaseActivity onRestart ---> %s", mRootFragmentName);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAcManager.remove(this);

        Log.Activity.d("BaseActivity onDestroy ---> %s", mRootFragmentName);
    }

    /**
     * 是否关注后台状态，如果为 true，则界面会根据情况，跳转到手势解锁页面
     */
    protected boolean isCareIsBack() {
        return mIsCareBack;
    }

    private void handleResult(Fragment target, int requestCode, int resultCode, Intent data) {
        // The mask keeps the low 16 bits, so 0x10005 becomes 0x5. This drops the fragment index
        // that the support FragmentActivity packs into the high bits. Children receive the
        // unmasked code and mask it themselves.
        target.onActivityResult((0xffff & requestCode), resultCode, data);
        // Recurses depth first, so every nested child fragment under target receives the result
        // too. Null entries are skipped.
        List<Fragment> fragments = target.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment childTarget : fragments) {
                if (childTarget != null) {
                    handleResult(childTarget, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fgList = fm.getFragments();
        // Only the first fragment in the list and its descendants get the result. super is not
        // called, so the support library's own result dispatch does not run.
        if(fgList != null && fgList.size() > 0){
            Fragment fg = fgList.get(0);
            if(fg == null){
                Log.Activity.d("Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            }else {
                handleResult(fg, requestCode, resultCode, data);
            }
        }else{
            Log.Activity.d("Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
        }
    }

    /**
     * 判断界面是否可见
     * @return boolean
     */
    public boolean isVisible() {
        return isPageVisible;
    }

    @Override
    public String toString() {
        // For a root name com.a.Home and a hash of 255 this gives com.a.Home@ff. A null name
        // prints as null@….
        return mRootFragmentName + "@" + Integer.toHexString(hashCode());
    }
}
