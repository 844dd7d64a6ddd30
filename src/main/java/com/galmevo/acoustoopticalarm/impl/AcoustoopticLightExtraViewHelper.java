/*
 * Adds three mode buttons, for white, natural and warm light, to a light control view and keeps
 * their selection in step with the device. bindLightView installs the labels and registers this
 * object for clicks. A click sets the matching mode id through the warm/cold interface, plays a
 * sound, and tells the fragment that a command was sent and that it should redraw. refresh marks
 * the button for the current state. updateWcInterface must be called before any click or refresh,
 * because both methods use mWcImpl directly.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.ui.light.AcoustoopticLightControlFragment;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.custom.light.LightControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>声光报警器灯光额外View辅助类</p>
 *
 */

public class AcoustoopticLightExtraViewHelper implements LightControlView.ExtraViewClickListener {
    // 声光报警器模式无效项
    private static final int INVALID_IDX = -1;

    // 声光报警器模式UI文字列表项
    private String[] mExtraItems;
    // 声光报警器模式列表项值ID
    private List<Byte> mValueItems;

    /**
     * Receives the command notice and the redraw request after every click.
     */
    private AcoustoopticLightControlFragment mBaseFragment;
    private LightWcInterface mWcImpl;

    public AcoustoopticLightExtraViewHelper(@NonNull AcoustoopticLightControlFragment fragment) {
        mBaseFragment = fragment;

        // 模式UI文字列表项，目前为白光，自然光，暖光模式
        mValueItems = new ArrayList<>();
        // Label order must match mValueItems: label i is sent as value i, so reordering one list
        // without the other sends the wrong mode.
        mExtraItems = new String[]{
                ThemeManager.getString(R.string.atal_light_white),
                ThemeManager.getString(R.string.atal_light_nature),
                ThemeManager.getString(R.string.atal_light_warm)
        };
        // 模式列表项值ID，分别为白光，自然光，暖光模式
        mValueItems = new ArrayList<>();
        // Mode ids for the three buttons, in label order.
        mValueItems.add((byte) 9);
        mValueItems.add((byte) 10);
        mValueItems.add((byte) 11);
    }

    // 根据当前灯效， 设置灯效按钮选中态
    private int getExtraViewId() {
        // 亮度不为100时， 不被选中
        if (mWcImpl.getColdLight() != 100) {
            // -1 tells the view to select no button.
            return INVALID_IDX;
        }
        // 未处于暖光， 自然光， 白光下， 不被选中
        byte coldValue = mWcImpl.getCold();
        // Only cold values of 0, 50 and 100 can select a button; e.g. 30 clears the selection.
        if (coldValue != 0 && coldValue != 100 && coldValue != 50) {
            return INVALID_IDX;
        }
        byte modeId = mWcImpl.getModeId();
        // indexOf boxes the byte and Byte compares by value, so mode 10 gives index 1; a mode not
        // in the list gives -1, the same as INVALID_IDX.
        return mValueItems.indexOf(modeId);
    }

    /**
     * 绑定 {@link LightControlView}
     * @param lightControlView 灯光view
     */
    public void bindLightView(@NonNull LightControlView lightControlView) {
        lightControlView.initExtraView(mExtraItems, this);
    }

    // 灯光模块回调接口
    @Override
    public void onClickItem(int index, String name) {
        // 获取点击的具体模式，并且下发灯光控制命令
        if (index >= 0 && index < mValueItems.size()) {
            // An out-of-range index sends nothing, but the sound, command notice and redraw below
            // still happen.
            mWcImpl.setModeId(mValueItems.get(index));
        }
        // 本地播放音效
        CommSoundHelper.getInstance().playSound(7);
        // 通知页面命令已下发
        mBaseFragment.onCmdHappened();
        // 刷新页面
        mBaseFragment.refreshPageUi();
    }

    /**
     * 刷新View
     * @param lightControlView 灯光view
     */
    public void refresh(@NonNull LightControlView lightControlView) {
        // Selection comes from the device state read through mWcImpl, not from the last button
        // clicked.
        lightControlView.setExtraViewSelectedById(getExtraViewId());
    }

    /**
     * 更新 {@link LightWcInterface} 接口
     * @param lightWc 接口
     */
    public void updateWcInterface(@NonNull LightWcInterface lightWc) {
        // Replaces the interface used by later clicks and refreshes.
        mWcImpl = lightWc;
    }

}
