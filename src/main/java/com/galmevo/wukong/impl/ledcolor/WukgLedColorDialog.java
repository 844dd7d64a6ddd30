/*
 * A dialog fragment anchored to the bottom that shows LED colours in a horizontal list and lets
 * the user pick one. The starting choice arrives as an index in the fragment arguments, which
 * setSelectedIdx writes and initArguments reads back. That index decides which item starts
 * selected and where the list first scrolls. After that, the selection lives only in the items'
 * selected flags: a tap moves the flag, and getSelectedIdx reports the flagged position.
 */
package com.galmevo.wukong.impl.ledcolor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

import java.util.ArrayList;
import java.util.List;

public class WukgLedColorDialog extends BaseDialogFragment implements IItemClickListener {
    private static final String KEY_IDX = "key.idx";

    /**
     * Read only while the list is built; a later tap changes the item flags, not this field.
     */
    private int mSelectedIdx;
    /**
     * The same list is given to the adapter and searched by the click handler and by
     * getSelectedIdx, so all three see the same item objects.
     */
    private List<WukgLedColorItemData> mColorDatas = new ArrayList<>();

    public WukgLedColorDialog() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        // Bundle.getInt returns 0 for a missing key, so the first colour is selected when no index
        // was set.
        mSelectedIdx = arguments.getInt(KEY_IDX);
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        Context ctx = getContext();
        // The context is null when the fragment is not attached, and then no content view is
        // built.
        if (ctx == null) {
            return null;
        }

        FrameLayout rootLayout = new FrameLayout(ctx);

        RecyclerView rvMain = new RecyclerView(ctx);
        initRecycler(rvMain);
        // A width of -1 is MATCH_PARENT; the height is a fixed 132dp converted to pixels.
        rootLayout.addView(rvMain, -1, SysUtils.Dimen.dp2px(132.0f));
        return rootLayout;
    }

    private void initRecycler(@NonNull RecyclerView recyclerView) {
        BaseRecyclerAdapter simpleAdapter = SimpleAdapterHelper.recyclerAdapter();

        // horizontal list, four items per screen width
        PercentLinearLayoutManager layoutManager = new PercentLinearLayoutManager(recyclerView.getContext(), 4);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(simpleAdapter);

        // The colour and name arrays are paired by index. The loop runs over the colour array, so
        // the name array must be at least as long or indexing it throws.
        int[] colorArr = ThemeManager.getIntArray(R.array.wukg_led_color_new_ui);
        String[] colorNames = ThemeManager.getStringArray(R.array.wukg_led_color_items);
        // Clearing first keeps the list from doubling when the content view is created again.
        mColorDatas.clear();
        for (int i = 0; i < colorArr.length; i++) {
            WukgLedColorItemData data = new WukgLedColorItemData();
            data.mColor = colorArr[i];
            data.mColorName = colorNames[i];
            // An index outside the array marks no item as selected.
            data.mSelected = i == mSelectedIdx;
            data.mItemClickListener = this;
            mColorDatas.add(data);
        }
        simpleAdapter.updateAndNotifyData(mColorDatas);
        // Scrolls so the item that starts selected is visible among the four shown per screen.
        recyclerView.scrollToPosition(mSelectedIdx);
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // The cast assumes every item in this adapter is a colour item, which holds because
        // initRecycler only adds those.
        WukgLedColorItemData colorItemData = (WukgLedColorItemData) data;
        for (WukgLedColorItemData itemData : mColorDatas) {
            // Compares by identity, so exactly one item ends up selected. Each item is notified so
            // its holder rebinds and updates its animation and text colour.
            boolean isSelected = itemData == colorItemData;
            itemData.mSelected = isSelected;
            itemData.notifyDataChanged();
        }
    }

    /**
     * Call this before the dialog is shown. Reusing an existing arguments bundle keeps any other
     * values already in it.
     */
    public void setSelectedIdx(int selectedIdx) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt(KEY_IDX, selectedIdx);
        setArguments(arguments);
    }

    /**
     * Returns the position of the first flagged item. If none is flagged, for example before the
     * list is built or after an out-of-range index, it returns 0, the same as choosing the first
     * colour.
     */
    public int getSelectedIdx() {
        for (WukgLedColorItemData data : mColorDatas) {
            if (data.mSelected) {
                return mColorDatas.indexOf(data);
            }
        }
        return 0;
    }
}
