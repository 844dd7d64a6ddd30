/*
 * Shows a light's scene modes as a list with an optional brightness slider. initDatas prefers a
 * LightSceneInterface and otherwise wraps a LightRgbInterface in LightSceneCompatImpl, and the
 * list data comes once from the helper's SceneUiInterface. A clicked item goes through
 * mCmdHandler.onHappened to doAction, which sets the mode, redraws when the result is 0 and plays
 * sound 7. While the page is resumed, kit event 4 on mHandle triggers doCmdRefresh, and
 * refreshPageUi redraws both the slider and the selection.
 */
package com.galmevo.comm.light.ui;

import android.view.View;
import android.widget.SeekBar;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.LightSceneCompatImpl;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.List;

public class CommLightSceneFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {
    private View mSeekBarContainer;
    private SeekBar mLightSeekBar;

    private LightControlHelper mCtrlHelper;
    private LightSceneInterface mSceneImpl;
    private List<SceneData> mDataSource;

    /**
     * doAction receives the clicked SceneData from onItemClick as object and uses its mModeId. The
     * sound is played whatever the result, but the page is redrawn only when setModeId returns 0.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int modeId, boolean needVerity, Object object) {
            SceneData data = (SceneData) object;
            int ret = mSceneImpl.setModeId(data.mModeId);
            if (ret == 0) {
                refreshPageUi();
            }
            Log.Tools.d("control scene ret=" + ret);
            CommSoundHelper.getInstance().playSound(7);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };

    private void initLightSeekBar() {
        // Progress runs from 0 to 100, so the cast to byte on release never overflows.
        mLightSeekBar.setMax(100);
        mLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // prog 最小值为1
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                if (mSceneImpl != null) {
                    mSceneImpl.setSceneLight((byte) seekBar.getProgress());
                }
            }
        });
    }

    private void refreshSceneList() {
        if (mDataSource == null) {
            return;
        }
        // Each item is selected exactly when its mModeId equals the current mode. The click
        // listener is set again on every refresh, so freshly built items still report to this
        // page.
        byte id = mSceneImpl.getModeId();

        for (SceneData data : mDataSource) {
            data.mItemClickListener = this;
            data.isSelect = data.mModeId == id;
        }
        updateListDatas(mDataSource);
    }

    private void refreshSeekBar() {
        boolean isNewScene = mSceneImpl.isSupportNewScene();
        // For scenes that are not the new kind, the slider is hidden by initView and left alone
        // here.
        if (!isNewScene) {
            return;
        }
        byte prog = mSceneImpl.getSceneLight();
        //prog 最小值为1
        prog = prog == 0 ? 1 : prog;
        mLightSeekBar.setProgress(prog);
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }
        mCtrlHelper.createData();
        LightSceneInterface sceneImpl = mCtrlHelper.getLightImpl(LightSceneInterface.class);
        // If neither implementation is found on a later call, mSceneImpl keeps the value it had
        // before.
        if (sceneImpl != null) {
            // 优先使用新状态接口
            mSceneImpl = sceneImpl;
        } else {
            LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
            if (rgbImpl != null) {
                mSceneImpl = new LightSceneCompatImpl(rgbImpl);
            }
        }
        // The list is built only once. Later refreshes reuse the same SceneData objects and only
        // update their selection.
        if (mSceneImpl != null && mDataSource == null) {
            SceneUiInterface sceneUiImpl = mCtrlHelper.getLightImpl(SceneUiInterface.class);
            if (sceneUiImpl != null) {
                mDataSource = sceneUiImpl.getSceneListData(mSceneImpl);
            }
        }

        return mDataSource != null && mSceneImpl != null;
    }

    @Override
    protected void initField() {
        setImmerseTitle(false);
        setImmerseTab(false);
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(0xFF000000);
        setItemAnimator(null);
        mSeekBarContainer = findViewById(R.id.cmlt_seek_bar);
        mLightSeekBar = (SeekBar) findViewById(R.id.cmlt_light_seek_bar);
        // 是否显示亮度调节
        mSeekBarContainer.setVisibility(mSceneImpl.isSupportNewScene() ? View.VISIBLE : View.GONE);
        //亮度调节
        initLightSeekBar();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if (mHandle != 0) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        SceneData sData = (SceneData) data;
        mCmdHandler.onHappened(sData.mModeId, data);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int arg) {
        UiUtils.Dev.logKitEvent(this, event, handle, arg);
        // Only event code 4, the one registered in onCompatResume, triggers a refresh.
        if (event == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新亮度滑动条
        refreshSeekBar();
        // 刷新场景
        refreshSceneList();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_layout_scene_fragment);
    }
}
