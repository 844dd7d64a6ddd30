/*
 * Lets the user pick a city from a grouped grid or a fuzzy search, and returns the chosen CityData
 * to the calling Activity through the Intent extra KEY_CITY_SELECT. onCreate reads the current
 * city from the launching Intent, and initSubView wires up the views and calls refreshCityList.
 * refreshCityList groups mCityDataList by letter and flattens the current city row, the hot cities
 * and each letter group into one list for the grid adapter. The side letter bar scrolls that grid
 * to the matching header. Typing in the search box rebuilds a separate result list from
 * mCityDataList. Tapping any city item runs the shared listener, which sets RESULT_OK and
 * finishes.
 */
package com.galmevo.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.view.custom.SideLetterBar;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.citypicker.data.CityData;
import com.galmevo.citypicker.data.CityGroupData;
import com.galmevo.citypicker.holder.CityDetailHolderData;
import com.galmevo.citypicker.holder.CityLetterGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CityPickerActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult by showThisPage; callers compare it in
     * onActivityResult before calling getResultCityData.
     */
    public static final int REQUEST_CODE_CITY_SELECT = 1;
    /**
     * Shared key for both directions: the caller's current city is sent in under it, and the
     * selected city is returned under it.
     */
    public static final String KEY_CITY_SELECT = "CityPickerActivity.city.select";

    /**
     * Column count of the city grid; full-width rows set their span to this value so they fill a
     * whole row.
     */
    private static final int GRID_SPAN_ITEM = 3;

    // 页面控件
    private LinearLayout mLlSearchBefore;
    private LinearLayout mLlSearch;
    private TextView mTvCancel;

    private EditText mEdSearch;
    private ImageView mIvEdClear;

    private SimpleRecyclerAdapter mCityAdapter;
    /**
     * Kept as a field because scrollToLetter needs it for scrollToPositionWithOffset.
     */
    private GridLayoutManager mCityManager;
    private RecyclerView mRvCityList;

    private SimpleRecyclerAdapter mCityResultAdapter;
    private RecyclerView mRvResult;

    // 侧面字母栏
    private SideLetterBar mSideLetterBar;

    // 当前城市相关
    private CityData mCurrCityData;

    // 城市数据相关
    private List<BaseHolderData> mCityHolderDataList = new ArrayList<>();
    /**
     * Holder items shown in the search result list; rebuilt from scratch on every
     * fuzzySearchAndRefresh call.
     */
    private List<BaseHolderData> mCityResultHolderDataList = new ArrayList<>();
    /**
     * Source list for both the grouped grid and the search. Entries may be null or invalid, and
     * both consumers skip those.
     */
    private List<CityData> mCityDataList = new ArrayList<>();
    private List<CityData> mHotCityDataList = new ArrayList<>();
    /**
     * Groups built by filterCityDataToGroupAndSort, one per distinct letter, sorted afterwards.
     */
    private List<CityGroupData> mGroupCityDataList = new ArrayList<>();

    // 城市列表点击事件
    private IItemClickListener<CityDetailHolderData> cityClickListener = null;

    /**
     * 启动本界面
     *
     * @param activity 启动Activity
     * @param currCity 当前城市
     */
    public static void showThisPage(@NonNull Activity activity, CityData currCity) {
        // The current city may be null; getCurrCityData then leaves mCurrCityData null and the
        // grid shows the "no city" text.
        Intent intent = new Intent(activity, CityPickerActivity.class);
        intent.putExtra(KEY_CITY_SELECT, currCity);
        activity.startActivityForResult(intent, REQUEST_CODE_CITY_SELECT);
    }

    /**
     * 解析城市的Activity结果数据
     * @param data Intent对象
     * @return 城市数据, {@code null}意味着无效数据
     */
    public static CityData getResultCityData(Intent data) {
        // Returns null when the result Intent has no extras, for example when the picker was
        // closed with back and no result was set.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            return (CityData) bundle.getSerializable(KEY_CITY_SELECT);
        }
        return null;
    }

    /**
     * 获取当前城市数据, 此数据由上一个页面传递进来
     */
    private void getCurrCityData() {
        // mCurrCityData stays null if the Intent carries no extras or no entry under
        // KEY_CITY_SELECT.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCurrCityData = (CityData) bundle.getSerializable(KEY_CITY_SELECT);
        }
    }

    /**
     * 测试生成数据
     */
    private void test() {
        // Fills the hot list and the full list with fixed entries. refreshCityList is the only
        // caller shown here, and it is called once from initSubView.
        mHotCityDataList.add(new CityData("上海", "11"));
        mHotCityDataList.add(new CityData("北京", "11"));
        mHotCityDataList.add(new CityData("广州", "11"));
        mHotCityDataList.add(new CityData("深圳", "11"));
        mHotCityDataList.add(new CityData("成都", "11"));
        mHotCityDataList.add(new CityData("重庆", "11"));
        mHotCityDataList.add(new CityData("天津", "11"));
        mHotCityDataList.add(new CityData("杭州", "11"));
        mHotCityDataList.add(new CityData("南京", "11"));
        mHotCityDataList.add(new CityData("苏州", "11"));
        mHotCityDataList.add(new CityData("西安", "11"));
        mHotCityDataList.add(new CityData("台北", "11"));

        mCityDataList.add(new CityData("鞍山", "11"));

        mCityDataList.add(new CityData("安庆", "11"));
        mCityDataList.add(new CityData("安阳", "11"));
        mCityDataList.add(new CityData("阿坝", "11"));
        mCityDataList.add(new CityData("安顺", "11"));
        mCityDataList.add(new CityData("阿里", "11"));
        mCityDataList.add(new CityData("安康", "11"));
        mCityDataList.add(new CityData("阿克苏", "11"));
        mCityDataList.add(new CityData("阿拉尔", "11"));

        mCityDataList.add(new CityData("澳门", "11"));

        mCityDataList.add(new CityData("北京", "11"));
        mCityDataList.add(new CityData("保定", "11"));
        mCityDataList.add(new CityData("包头", "11"));
        mCityDataList.add(new CityData("本溪", "11"));
        mCityDataList.add(new CityData("白山", "11"));
        mCityDataList.add(new CityData("白城", "11"));

        mCityDataList.add(new CityData("蚌", "11"));
        mCityDataList.add(new CityData("亳州", "11"));
        mCityDataList.add(new CityData("滨州", "11"));
        mCityDataList.add(new CityData("北海", "11"));
        mCityDataList.add(new CityData("百色", "11"));
        mCityDataList.add(new CityData("巴中", "11"));
        mCityDataList.add(new CityData("毕节", "11"));
        mCityDataList.add(new CityData("保山", "11"));
        mCityDataList.add(new CityData("宝鸡", "11"));
        mCityDataList.add(new CityData("白眼", "11"));

        mCityDataList.add(new CityData("承德", "11"));
        mCityDataList.add(new CityData("沧州", "11"));
        mCityDataList.add(new CityData("长治", "11"));
        mCityDataList.add(new CityData("赤峰", "11"));
        mCityDataList.add(new CityData("朝阳", "11"));
        mCityDataList.add(new CityData("长春", "11"));
        mCityDataList.add(new CityData("常州", "11"));
        mCityDataList.add(new CityData("滁州", "11"));
        mCityDataList.add(new CityData("池州", "11"));
        mCityDataList.add(new CityData("长沙", "11"));
        mCityDataList.add(new CityData("常德", "11"));
        mCityDataList.add(new CityData("郴州", "11"));
        mCityDataList.add(new CityData("潮州", "11"));
        mCityDataList.add(new CityData("崇左", "11"));
        mCityDataList.add(new CityData("成都", "11"));
        mCityDataList.add(new CityData("楚雄", "11"));
        mCityDataList.add(new CityData("昌都", "11"));
        mCityDataList.add(new CityData("昌吉", "11"));


        mCityDataList.add(new CityData("大同", "11"));
        mCityDataList.add(new CityData("大连", "11"));
        mCityDataList.add(new CityData("丹东", "11"));
        mCityDataList.add(new CityData("大庆", "11"));
        mCityDataList.add(new CityData("大兴安岭", "11"));

        mCityDataList.add(new CityData("东营", "11"));
        mCityDataList.add(new CityData("德州", "11"));
        mCityDataList.add(new CityData("东莞", "11"));
        mCityDataList.add(new CityData("德阳", "11"));
        mCityDataList.add(new CityData("达州", "11"));
        mCityDataList.add(new CityData("大理", "11"));
        mCityDataList.add(new CityData("德宏", "11"));

        mCityDataList.add(new CityData("定西", "11"));
        mCityDataList.add(new CityData("鄂尔多斯", "11"));
        mCityDataList.add(new CityData("鄂州", "11"));

        mCityDataList.add(new CityData("恩施", "11"));

        mCityDataList.add(new CityData("抚顺", "11"));
        mCityDataList.add(new CityData("阜新", "11"));
        mCityDataList.add(new CityData("阜阳", "11"));
        mCityDataList.add(new CityData("福州", "11"));

        mCityDataList.add(new CityData("抚州", "11"));

        mCityDataList.add(new CityData("佛山", "11"));

        mCityDataList.add(new CityData("防城港", "11"));

        mCityDataList.add(new CityData("赣州", "11"));
        mCityDataList.add(new CityData("广州", "11"));
        mCityDataList.add(new CityData("桂林", "11"));
        mCityDataList.add(new CityData("贵港", "11"));
        mCityDataList.add(new CityData("广元", "11"));
        mCityDataList.add(new CityData("广安", "11"));
        mCityDataList.add(new CityData("甘孜", "11"));
        mCityDataList.add(new CityData("贵阳", "11"));
        mCityDataList.add(new CityData("甘南", "11"));
        mCityDataList.add(new CityData("果洛", "11"));
        mCityDataList.add(new CityData("固原", "11"));
        mCityDataList.add(new CityData("高雄", "11"));

        mCityDataList.add(new CityData("邯郸", "11"));
        mCityDataList.add(new CityData("衡水", "11"));
        mCityDataList.add(new CityData("呼和浩特", "11"));
        mCityDataList.add(new CityData("葫芦岛", "11"));

    }

    /**
     * 城市项的点击事件侦听器
     */
    private IItemClickListener<CityDetailHolderData> buildCityClickListener() {
        // Created lazily on first use and then reused, so every city item in both the grid and the
        // search results shares one listener instance.
        if (null == cityClickListener)
            cityClickListener = new IItemClickListener<CityDetailHolderData>() {
                // Only items built with mOriData set to a CityData get this listener, so the cast
                // below holds for them. The current-city row has no listener.
                @Override
                public void onItemClick(View itemView, CityDetailHolderData itemData) {
                    // 取出城市数据
                    CityData data = (CityData) itemData.mOriData;

                    // 返回数据, 通过Intent的Extras传参
                    Intent intent = new Intent();
                    // The key matches KEY_CITY_SELECT, which getResultCityData reads on the
                    // caller's side.
                    intent.putExtra(KEY_CITY_SELECT, data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };

        return cityClickListener;
    }

    /**
     * 筛选出所有有效的城市, 并按照字母分组
     */
    private void filterCityDataToGroupAndSort() {
        // The HashSet records letters that already have a group. A city with a known letter is
        // appended to every group with that letter; a new letter starts a new group. For cities
        // with letters X, Y, X in that order, this gives group X holding the first and third
        // cities and group Y holding the second, each keeping input order.
        mGroupCityDataList.clear();
        Set<String> letterSet = new HashSet<>();
        for (CityData city : mCityDataList) {
            // Null and invalid entries are dropped before grouping, so getLetter is only called on
            // valid cities.
            if (null == city || !city.isValidData()) continue;
            if (letterSet.contains(city.getLetter())) {
                for (CityGroupData data : mGroupCityDataList) {
                    if (city.getLetter().equals(data.letter)) {
                        data.addCity(city);
                    }
                }
            } else {
                letterSet.add(city.getLetter());
                CityGroupData data = new CityGroupData();
                data.letter = city.getLetter();
                data.addCity(city);
                mGroupCityDataList.add(data);
            }
        }
        // Group order comes from CityGroupData's natural ordering, not from the order letters
        // first appeared.
        Collections.sort(mGroupCityDataList);
    }

    /**
     * 对搜索框模糊搜索并刷新结果列表
     *
     * @param name 模糊搜索的字符串
     */
    private void fuzzySearchAndRefresh(String name) {
        // An empty query leaves the list empty, so the adapter gets zero items and the result list
        // is hidden.
        mCityResultHolderDataList.clear();
        if (!TextUtils.isEmpty(name)) {
            for (CityData data : mCityDataList) {
                // Matching is delegated to CityData.isSimilar; each match becomes a single-line
                // row labelled with the city name.
                if (null != data && data.isSimilar(name)) {
                    CityDetailHolderData city = new CityDetailHolderData();
                    city.mDescLeft = data.getName();
                    city.mOriData = data;
                    city.mItemClickListener = buildCityClickListener();
                    mCityResultHolderDataList.add(city);
                }
            }
        }
        mCityResultAdapter.updateData(mCityResultHolderDataList);
        // Visibility follows the result count, so the result list covers the grid only while
        // something matches.
        if (mCityResultAdapter.getItemCount() > 0) {
            mRvResult.setVisibility(View.VISIBLE);
        } else {
            mRvResult.setVisibility(View.GONE);
        }
        mCityResultAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新城市分组列表
     */
    private void refreshCityList() {
        // The grouping must run before the flatten below, because the loop reads
        // mGroupCityDataList.
        test();

        filterCityDataToGroupAndSort();

        // The list is rebuilt in a fixed order: current city row, hot header, hot cities, then for
        // each sorted group a letter header followed by its cities. scrollToLetter finds headers
        // by scanning this order.
        mCityHolderDataList.clear();

        // 当前城市
        CityDetailHolderData currCity = new CityDetailHolderData();
        currCity.mItemSpanSize = GRID_SPAN_ITEM;
        // Without a current city, the row shows the "none" string, and it has no listener either
        // way, so tapping it returns nothing.
        currCity.mDescLeft = mCurrCityData != null ?
                (getString(R.string.city_picker_curr_city) + "-" + mCurrCityData.getName()) :
                getString(R.string.city_picker_none_city);
        mCityHolderDataList.add(currCity);

        // 创建热门字母项目
        CityLetterGroupHolderData hotTitle = new CityLetterGroupHolderData();
        hotTitle.mItemSpanSize = GRID_SPAN_ITEM;
        hotTitle.mDesc = getString(R.string.city_picker_hot_city);
        // mLetterDesc is what scrollToLetter compares against. The side bar's first label reaches
        // this header only if it equals the city_picker_hot string.
        hotTitle.mLetterDesc = getString(R.string.city_picker_hot);
        mCityHolderDataList.add(hotTitle);

        // 分发热门城市数据
        for (CityData city : mHotCityDataList) {
            // Hot cities leave mItemSpanSize unset, unlike headers and grouped cities, so they
            // share grid rows instead of each taking a full row.
            CityDetailHolderData data = new CityDetailHolderData();
            data.mDescCenter = city.getName();
            data.mOriData = city;
            data.mItemClickListener = buildCityClickListener();
            mCityHolderDataList.add(data);
        }

        // 按照筛选排序后的数据, 分发城市信息
        Set<String> letterSet = new HashSet<>();
        // letterSet stops a second header being added if two groups carry the same letter; that
        // group's cities then follow the earlier header's items.
        for (CityGroupData cityGroup : mGroupCityDataList) {
            if (null == cityGroup) continue;

            if (!letterSet.contains(cityGroup.letter)) {
                CityLetterGroupHolderData letterData = new CityLetterGroupHolderData();
                letterData.mItemSpanSize = GRID_SPAN_ITEM;
                letterData.mDesc = cityGroup.letter;
                letterData.mLetterDesc = cityGroup.letter;
                letterData.mOriData = cityGroup;
                mCityHolderDataList.add(letterData);
            }

            letterSet.add(cityGroup.letter);

            // 当有子项时再更新显示内容
            if (cityGroup.cities != null && !cityGroup.cities.isEmpty()) {
                for (CityData city : cityGroup.cities) {
                    CityDetailHolderData data = new CityDetailHolderData();
                    data.mItemSpanSize = GRID_SPAN_ITEM;
                    data.mDescLeft = city.getName();
                    data.mOriData = city;
                    data.mItemClickListener = buildCityClickListener();
                    mCityHolderDataList.add(data);
                }
            }
        }

        // The adapter receives the same list object that later refreshes clear and refill, so
        // notifyDataSetChanged is called right after.
        mCityAdapter.updateData(mCityHolderDataList);
        mCityAdapter.notifyDataSetChanged();
    }

    /**
     * 滚动到对应的字母
     *
     * @param letter 待滚动到字母
     */
    private void scrollToLetter(String letter) {
        // Linear scan for the first header whose mLetterDesc equals the letter. Offset 0 places
        // that header at the top of the grid. If no header matches, for example a letter with no
        // cities, the grid does not move.
        if (null == mCityHolderDataList) return;
        for (int i = 0; i < mCityHolderDataList.size(); ++i) {
            BaseHolderData data = mCityHolderDataList.get(i);
            if (data != null && data instanceof CityLetterGroupHolderData) {
                if (letter.equals(((CityLetterGroupHolderData) data).mLetterDesc)) {
                    mCityManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }

    /**
     * 搜索界面是否在显示
     *
     * @return {@code true} 是当前展示的界面
     */
    private boolean isSearchViewShow() {
        // The search container's visibility is the single flag for which mode is active. onKeyDown
        // relies on it.
        return mLlSearch.getVisibility() == View.VISIBLE;
    }

    /**
     * 切换为搜索界面
     *
     * @param show {@code true} 搜索界面显示, {@code false} 搜索界面隐藏(还原成城市选择界面)
     */
    private void showSearchView(boolean show) {
        // Opening search re-runs the query with whatever text is already in the box, so results
        // left from an earlier session show again at once. The side bar is hidden because it only
        // drives the grid.
        if (show) {
            mTvCancel.setVisibility(View.VISIBLE);
            mEdSearch.requestFocus();
            ViewUtils.tryShowSoftInput(mEdSearch, 50);
            fuzzySearchAndRefresh(mEdSearch.getText().toString());
            mLlSearchBefore.setVisibility(View.GONE);
            mLlSearch.setVisibility(View.VISIBLE);
            mSideLetterBar.setVisibility(View.GONE);
        } else {
            // The result list is hidden explicitly because it may have been made visible by a
            // match. The text is kept, so reopening search restores it.
            mTvCancel.setVisibility(View.GONE);
            mRvResult.setVisibility(View.GONE);
            mEdSearch.clearFocus();
            ViewUtils.tryHideSoftInput(this, mEdSearch);
            mLlSearchBefore.setVisibility(View.VISIBLE);
            mLlSearch.setVisibility(View.GONE);
            mSideLetterBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        // Views are told apart by id. The result list is registered for clicks too but has no
        // branch here, so it only gets the base handling.
        if (R.id.city_picker_search_before_container == id) {
            // 显示搜索界面
            showSearchView(true);
        } else if (R.id.city_picker_search_cancel == id) {
            // 隐藏搜索界面, 并还原城市分组
            showSearchView(false);
        } else if (R.id.city_picker_search_edit_clear == id) {
            // 清除搜索项
            mEdSearch.setText("");
            mIvEdClear.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.city_picker_title));

        // 获取搜索部分控件
        mLlSearchBefore = (LinearLayout) subFindViewById(R.id.city_picker_search_before_container);
        mLlSearch = (LinearLayout) subFindViewById(R.id.city_picker_search_container);
        mTvCancel = (TextView) subFindViewById(R.id.city_picker_search_cancel);
        mIvEdClear = (ImageView) subFindViewById(R.id.city_picker_search_edit_clear);
        mEdSearch = (EditText) subFindViewById(R.id.city_picker_search_edit);

        // 监听搜索框修改
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Every edit refreshes the results synchronously, and the clear icon is shown only
            // while the box holds text.
            @Override
            public void afterTextChanged(Editable editable) {
                Log.Activity.d("DEBUG s = " + editable.toString());
                fuzzySearchAndRefresh(editable.toString());
                if (!TextUtils.isEmpty(editable.toString())) {
                    mIvEdClear.setVisibility(View.VISIBLE);
                } else {
                    mIvEdClear.setVisibility(View.GONE);
                }
            }
        });

        // 初始化热门和全部城市列表
        mCityAdapter = new SimpleRecyclerAdapter();
        mRvCityList = (RecyclerView) subFindViewById(R.id.city_picker_city_recycler);
        mCityManager = new GridLayoutManager(this, GRID_SPAN_ITEM);
        mCityManager.setOrientation(GridLayoutManager.VERTICAL);
        mCityManager.setSpanSizeLookup(new SimpleGridSpan(mCityAdapter, GRID_SPAN_ITEM));
        mRvCityList.setLayoutManager(mCityManager);
        mRvCityList.setAdapter(mCityAdapter);
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getApplicationContext(), 1.0f);
        // The AND keeps only the bits both masks share, giving 0x1A000000. As an Android ARGB
        // color, that is black with alpha 0x1A, a faint line.
        itemDecoration.setLineColor(0xffffff00 & 0x1A000000);
        mRvCityList.addItemDecoration(itemDecoration);

        // 初始化搜索结果列表
        mCityResultAdapter = new SimpleRecyclerAdapter();
        mRvResult = (RecyclerView) subFindViewById(R.id.city_picker_result_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvResult.setLayoutManager(manager);
        mRvResult.setAdapter(mCityResultAdapter);
        // The same decoration instance is added to both lists, so both use the same line color and
        // width.
        mRvResult.addItemDecoration(itemDecoration);

        // 初始化侧边字母导航栏
        mSideLetterBar = (SideLetterBar) subFindViewById(R.id.city_picker_slid_letter_bar);
        // The first label matches the hot header only through scrollToLetter's string compare. The
        // letters A to Z match group headers whose letter is the same single character.
        mSideLetterBar.setLetterDesc(new String[] {
                "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        });
        mSideLetterBar.setOnLetterChangedListener(new SideLetterBar.IOnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter, boolean isFinished) {
                // Scrolling happens on every letter change, both during a drag and when it
                // finishes, so the grid follows the finger.
                Log.Activity.d("DEBUG letter = " + letter + ", isFinished = " + isFinished);
                scrollToLetter(letter);
            }
        });

        // Registers these four views with BaseActivity's click handling, which is where
        // baseViewOnClickListerCallBack above receives them.
        setOnClickListner(mLlSearchBefore, mIvEdClear, mTvCancel, mRvResult);

        // Forces the grid mode first, so the initial visibility of the search views, result list
        // and side bar does not depend on the layout file.
        showSearchView(false);
        refreshCityList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so mCurrCityData is already set when initSubView calls
        // refreshCityList to build the current-city row.
        getCurrCityData();
        setContentView(R.layout.activity_city_picker);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While search is shown, back only closes the search and consumes the event. Otherwise it
        // falls through, and the Activity closes without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearchViewShow()) {
                showSearchView(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
