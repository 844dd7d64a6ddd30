/*
 * Shows a three-column grid of choices built from three index-aligned lists (descriptions, values,
 * image ids) and returns the chosen value to the caller. A caller builds a ScenePageParam with
 * buildPageParam and opens the page for a result with showThisPage. initField reads the param and
 * config name back from the extras, and initDatas reports whether the lists are usable.
 * refreshPageUi turns each index into one grid cell and marks the cell for the current value. A
 * tap stores the cell's value and rebuilds the grid, and the confirm button returns the config
 * name and current value with RESULT_OK.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtyLnkgSceneSeltData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表布局的页面界面UI构建
 */
public class CmtyLnkgUiTypeSceneFragment extends BaseListFragment implements
        IItemClickListener<BaseHolderData> {

    // intent传递 Key
    private static final String KEY_SCENE_PARAM = "k.ui_type.scene_param";
    // 默认列表列数
    private static final int DF_GRID_COLUMN_NUM = 3;

    /**
     * The page's working state: currentValue changes on every tap and is what the confirm button
     * returns.
     */
    private ScenePageParam  scenePageParam;
    private String          configName;

    /**
     * Entry i of desc, value and imgid together describe one grid cell, so the lists must line up
     * by index; nothing is checked here, checkValid does that later.
     */
    public static ScenePageParam buildPageParam(int currValue, List<String> desc,
                                                List<Integer> value, List<String> imgid) {
        ScenePageParam pageParam = new ScenePageParam();
        pageParam.currentValue = currValue;
        pageParam.rangeValue = value;
        pageParam.rangeDesc = desc;
        pageParam.imageList = imgid;
        return pageParam;
    }

    /**
     * 该界面需要结果返回
     */
    public static void showThisPage(@NonNull BaseFragment curr, String title,
                                    String config, @NonNull ScenePageParam pageParam, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putString("k.ui_type.config", config);
        bundle.putSerializable(KEY_SCENE_PARAM, pageParam);
        SimpleActivity.startFragmentForResult(curr, CmtyLnkgUiTypeSceneFragment.class, bundle, requestCode);
    }

    @Override
    protected boolean initDatas() {
        // Valid means all three lists are present, have the same length and are non-empty; for
        // example, three descriptions with two values fail.
        return scenePageParam.checkValid();
    }

    @Override
    protected void initField() {
        configName = mExtra.getString("k.ui_type.config");
        scenePageParam = (ScenePageParam) mExtra.getSerializable(KEY_SCENE_PARAM);

        // 标题
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            if(SysUtils.Text.isEmpty(title)) {
                title = ThemeManager.getString(R.string.lnkg_then_scene_mode);
            }
            mCtrlBarHelper.setTitle(title);
        }
        // 右上角返回结果
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("k.ui_type.config", configName);
                // Sends the last tapped value, or the value passed in if nothing was tapped, even
                // when that value is not one of the range values.
                intent.putExtra("k.ui_type.single", scenePageParam.currentValue);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // 网格布局
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // Seven choices, for example, fill rows of 3, 3 and 1 cells.
        setLayoutManager(new GridLayoutManager(getContext(), DF_GRID_COLUMN_NUM));
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        // Only cells carrying an Integer hold a range value; taps on anything else are ignored.
        if (!(holderData.extraObj instanceof Integer)) {
            return;
        }
        scenePageParam.currentValue = (int) holderData.extraObj;
        // Rebuilds every cell so the highlight moves to the tapped one.
        refreshPageUi();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> holderDatas = new ArrayList<>();
        // When currentValue is not in the range, the middle cell is highlighted: values [10, 20,
        // 30, 40] with currentValue 99 give index 4 / 2 = 2, the cell for 30, while currentValue
        // itself stays 99.
        int valueIndex = scenePageParam.getValueIndex();

        // Zero when the lists are invalid, so no cells are built and mismatched lists are never
        // indexed.
        int rangeSize = scenePageParam.getRangeSize();
        for (int i = 0; i < rangeSize; i++) {
            CmtyLnkgSceneSeltData holderData = new CmtyLnkgSceneSeltData();
            holderData.title = scenePageParam.rangeDesc.get(i);
            holderData.iconPath = scenePageParam.imageList.get(i);
            holderData.extraObj = scenePageParam.rangeValue.get(i);
            if (i == valueIndex) {
                holderData.selected = true;
            }
            // Routes each cell's tap back to onItemClick.
            holderData.mItemClickListener = this;
            holderDatas.add(holderData);
        }

        updateListDatas(holderDatas);
    }

    /**
     * 页面参数定义
     */
    public static final class ScenePageParam implements Serializable {
        private List<String>     rangeDesc;
        private List<Integer>    rangeValue;
        private List<String>     imageList;
        private int              currentValue;

        private ScenePageParam() {
        }

        private boolean checkValid() {
            if (rangeDesc == null
                    || rangeValue == null
                    || imageList == null) {
                return false;
            }
            // range desc/value/imageId 必须长度一致
            if (rangeValue.size() != rangeDesc.size()) {
                return false;
            }
            if (rangeValue.size() != imageList.size()) {
                return false;
            }
            return rangeValue.size() > 0;
        }

        private int getRangeSize() {
            if (!checkValid()) {
                return 0;
            }
            return rangeValue.size();
        }

        private int getValueIndex() {
            if (rangeValue == null) {
                return 0;
            }
            // currentValue is boxed and compared with equals; with duplicate values the first
            // match wins.
            int index = rangeValue.indexOf(currentValue);
            if (index < 0) {
                index = rangeValue.size() / 2;
            }
            return index;
        }

    }
}
