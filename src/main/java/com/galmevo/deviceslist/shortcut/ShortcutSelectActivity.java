/*
 * Shows six quick-button slots for the current community and opens the edit page for a tapped
 * slot. initSubView binds six ShortcutHolder view groups in slot order a to f, sets their plain
 * circle background and works out the text and ring colors. refreshUI runs from onResume and from
 * certain callback events: it copies the community's shortcut list into mShortcuts and styles each
 * slot as configured (it has a name) or default. baseViewOnClickListerCallBack maps each slot's
 * layout id to a 1-based index that is passed to ShortcutEditActivity. refreshUI needs
 * mQuickBtnList to already hold six holders, or get(i) throws.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     快捷按钮选择页面activity
 * </pre>
 */

public class ShortcutSelectActivity extends BaseActivity {
    /**
     * Text sizes in sp: 15 for a slot that shows a user-set name, 12 for a slot that shows its
     * default name.
     */
    private final static int CONFIGURED_SIZE = 15;
    private final static int TXT_SIZE_NORMAL = 12;
    /**
     * Alpha out of 255, about a quarter opacity, used for the ring tint of a configured slot.
     */
    private final static int RING_ALPHA = 63;
    private final static int MAIN_COLOR_ALPHA = 153;
    private int mColorNormal;
    private int mColorConfigured;
    private int mConfiguredRingColor;
    /**
     * Holders for slots a to f in that order, so index i pairs with shortcut i and with edit index
     * i + 1.
     */
    private List<ShortcutHolder> mQuickBtnList = new ArrayList<>(6);
    /**
     * Copy of the current community's shortcuts, cleared and refilled on each successful refresh.
     */
    private List<LnkgShortcutExport> mShortcuts = new ArrayList<>();

    /**
     * Groups one slot's ring layout, name text and letter view; the constructor uses findViewById,
     * so a holder can only be built after the content view is set.
     */
    private class ShortcutHolder {
        RingLayout mLayout;
        TextView mText;
        TextView mLetter;

        public ShortcutHolder(int mLayoutId, int mTextId, int mImgId) {
            this.mLayout = (RingLayout) findViewById(mLayoutId);
            this.mText = (TextView) findViewById(mTextId);
            this.mLetter = (TextView) findViewById(mImgId);
            setSubViewOnClickListener(mLayout);
        }
    }


    /**
     * Takes the 1-based slot number (1 for a up to 6 for f) and sends it as button_index, together
     * with a fixed model value of 2 and the edit title.
     */
    private void gotoEditPage(int index) {
        // goto ShortcutEditActivity
        Intent intent = new Intent(this, ShortcutEditActivity.class);
        Bundle bunlde = new Bundle();
        bunlde.putInt("button_index", index);
        bunlde.putInt("model", 2);
        bunlde.putString("title", getString(R.string.quick_btn_edit_title));
        intent.putExtras(bunlde);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新刷新快捷按钮
        refreshUI();
    }

    private void refreshUI() {
        // 获取当前社区
        LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();

        // With no community, no list or fewer than six shortcuts, the slots keep whatever they
        // showed last; extra shortcuts past six are copied but never shown.
        if (community == null || community.shortcuts == null || community.shortcuts.size() < 6) {
            return;
        }

        // 重新记录当前社区快捷按钮
        mShortcuts.clear();
        mShortcuts.addAll(community.shortcuts);

        for (int i = 0; i < 6; ++i) {
            LnkgShortcutExport shortcut = mShortcuts.get(i);
            final String name = shortcut.name;
            ShortcutHolder btnHolder = mQuickBtnList.get(i);
            // 快捷按钮名称
            if (!TextUtils.isEmpty(name)) {
                btnHolder.mText.setText(name);
                btnHolder.mText.setTextColor(mColorConfigured);
                btnHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIGURED_SIZE);
                btnHolder.mLetter.setVisibility(View.GONE);
                btnHolder.mLayout.setBackgroundResource(R.drawable.selector_shortcut_circle);
                btnHolder.mLayout.setRingColor(mConfiguredRingColor);
            } else {
                // 设置textView的默认名称
                btnHolder.mText.setText(ShortcutUtils.getDefaultName(i + 1));
                btnHolder.mText.setTextColor(mColorNormal);
                btnHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
                btnHolder.mLetter.setVisibility(View.VISIBLE);
                btnHolder.mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
                btnHolder.mLayout.setRingColor(getResources().getColor(R.color.black_15));
            }
        }
    }

    // 更新UI
    @Override
    protected void CallbackHandler(int evt_classify, int msg_id, int data) {
        super.CallbackHandler(evt_classify, msg_id, data);
        Log.Activity.d("--debug 快捷按钮：" + evt_classify);
        // Only events 4, 2102 and 2159 trigger a refresh; every other event is ignored here.
        switch (evt_classify) {
            case 4:
            case 2102:
            case 2159:
                refreshUI();
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // goto edit page with different parameter
        if (R.id.ll_shortcut_select_a == v.getId()) {
            gotoEditPage(1);
        } else if (R.id.ll_shortcut_select_b == v.getId()) {
            gotoEditPage(2);
        } else if (R.id.ll_shortcut_select_c == v.getId()) {
            gotoEditPage(3);
        } else if (R.id.ll_shortcut_select_d == v.getId()) {
            gotoEditPage(4);
        } else if (R.id.ll_shortcut_select_e == v.getId()) {
            gotoEditPage(5);
        } else if (R.id.ll_shortcut_select_f == v.getId()) {
            gotoEditPage(6);
        }
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.quick_btn_select_title));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_a,
                R.id.tv_shortcut_select_a, R.id.iv_shortcut_select_a));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_b,
                R.id.tv_shortcut_select_b, R.id.iv_shortcut_select_b));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_c,
                R.id.tv_shortcut_select_c, R.id.iv_shortcut_select_c));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_d,
                R.id.tv_shortcut_select_d, R.id.iv_shortcut_select_d));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_e,
                R.id.tv_shortcut_select_e, R.id.iv_shortcut_select_e));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_f,
                R.id.tv_shortcut_select_f, R.id.iv_shortcut_select_f));

        mColorNormal = getResources().getColor(R.color.black_60);
        mColorConfigured = getResources().getColor(R.color.main_color);
        // Keeps the main color's RGB and swaps in alpha 63, so for example 0xFF2196F3 becomes
        // 0x3F2196F3.
        mConfiguredRingColor = Color.argb(RING_ALPHA,
                Color.red(mColorConfigured),
                Color.green(mColorConfigured),
                Color.blue(mColorConfigured));

        // Every slot starts with the plain circle until refreshUI restyles the configured ones.
        for (int i = 0; i < 6; ++i) {
            mQuickBtnList.get(i).mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_select);
    }

    public static ShortcutFragment getInstance() {
        return new ShortcutFragment();
    }
}
