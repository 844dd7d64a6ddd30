/*
 * Lists remote-control brands for one device category, grouped under pinyin initials, with a side
 * letter bar for jumping between groups. onStart asks the native layer to query brands and, 300 ms
 * later, shows a blocking loading dialog with a 15 s timeout. While the page is resumed it listens
 * for kit event 1735; on that event getBrandData pulls the names through JNI, refreshBrandList
 * rebuilds the rows and the letter bar, and the dialog is dismissed shortly after. The search
 * button filters the fetched names by substring and rebuilds the list the same way. Tapping a
 * brand opens the match-code page with the handle, category and brand name, then closes this page.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtBrands;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.data.BrandData;
import com.galmevo.mcbbldirt.ui.data.BrandGroupData;
import com.galmevo.mcbbldirt.ui.holder.BrandDetailHolderData;
import com.galmevo.mcbbldirt.ui.holder.BrandLetterGroupHolderData;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.custom.SideLetterBar;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.PinyinUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class BldIrtBrandFragment extends BaseFragment implements KitEventHandler {
    /**
     * Span size given to every header and brand row; with the one-column GridLayoutManager from
     * initView, each row fills the full width.
     */
    private static final int GRID_SPAN_ITEM = 1;
    /**
     * filterBrandDataToGroupAndSort swaps this name for the one below before the pinyin lookup,
     * and refreshBrandList swaps it back for display; both swaps change the BrandData objects in
     * place.
     */
    private static final String BRAND_NAME_CHANGHONG = "长虹";
    private static final String BRAND_NAME_CHANGHONG_CHANGE = "唱虹";

    private ImageView mImgBack;
    private TextView mTxtSearch;
    private EditText mEditSearch;
    private RecyclerView mRecycleBrand;
    private SideLetterBar mSideLitter;
    private BaseRecyclerAdapter mBrandAdapter;
    private GridLayoutManager mBrandManager;

    /**
     * Flattened adapter rows: one BrandLetterGroupHolderData header per letter, followed by that
     * letter's BrandDetailHolderData entries; scrollToLetter uses positions in this list.
     */
    private List<BaseHolderData> mBrandDataList = new ArrayList<>();
    /**
     * Every brand from the last successful native fetch; searchBrand filters this list.
     */
    private List<BrandData> mBrandDetailDataList = new ArrayList<>();
    /**
     * Reused result of filterBrandDataToGroupAndSort; the same list object is cleared and returned
     * on each call.
     */
    private List<BrandGroupData> mGroupBrandDataList = new ArrayList<>();
    /**
     * Delay before the loading dialog appears after the query starts, and before it is dismissed
     * after the data event.
     */
    private static final int DELAY_LOADING_MS = 300;
    /**
     * After this long the dialog is closed and a time-out toast is shown.
     */
    private static final int DELAY_LOADING_DIALOG_MS = 15000;
    private CustomProgressBarDialog mLoadDialog = null;
    /**
     * All delayed show, dismiss and timeout runnables are posted here, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private Handler mHandler = new Handler();
    /** 品牌类别，比如电视、空调、电视盒子对应的品牌类别 . */
    private byte mCategory;

    // 字母选择回调
    /**
     * 根据点击的字母，定位显示在recyclerView 的顶部
     *
     * @param letter
     */
    private void scrollToLetter(String letter) {
        if (mBrandDataList == null) return;
        // Linear scan for the first header whose text equals the letter, skipping brand rows; if
        // nothing matches the list does not move. letter must not be null.
        for (int i = 0; i < mBrandDataList.size(); i++) {
            BaseHolderData data = mBrandDataList.get(i);
            if (data == null || !(data instanceof BrandLetterGroupHolderData)) {
                continue;
            }
            String dataDesc = ((BrandLetterGroupHolderData) data).mDesc;
            // Offset 0 puts the header at the very top of the viewport, not just somewhere on
            // screen.
            if (letter.equals(dataDesc)) {
                //找到就置顶
                mBrandManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    /**
     * 品牌点击
     */
    private IItemClickListener mBrandClickListener = new IItemClickListener() {

        @Override
        public void onItemClick(View view, BaseHolderData baseHolderData) {

            // refreshBrandList gives this listener only to brand rows; the type check ignores any
            // other row.
            if (baseHolderData instanceof BrandDetailHolderData) {
                BrandDetailHolderData detailHolderData = (BrandDetailHolderData) baseHolderData;
                // 跳转到下一页页面并进行匹配码
                BldIrtMatchCodeFragment.showThisPage(getContext(),mHandle, mCategory, detailHolderData.mDescLeft);
                // Closes the brand list so that leaving the match-code page does not return here.
                finish();
            }
        }

    };

    /**
     * 将各分组的首字母设置到侧边字母栏
     * @param letters
     */
    private void setLetters(List<BrandGroupData> letters) {
        // The array follows the sorted group order, so the bar shows one entry per group, in the
        // same order as the headers in the list.
        String[] strArr = new String[letters.size()];
        for (int i = 0; i < letters.size(); i++) {
            strArr[i] = letters.get(i).letter;
        }
        mSideLitter.setLetterDesc(strArr);
        // Forces the bar to redraw with the new letters.
        mSideLitter.invalidate();
    }

    /**
     * 获取品牌数据，设置到 {@link #mBrandDetailDataList}
     */
    private void getBrandData() {
        // Both lists are cleared before the fetch, so a non-zero error or a null brand array
        // leaves the page with no brands rather than stale ones.
        mBrandDataList.clear();
        mBrandDetailDataList.clear();

        ClibBldIrtBrands brands = new ClibBldIrtBrands();
        // KitRs.clibRsMap maps the native return code; only 0 counts as success, with the names
        // read from the ClibBldIrtBrands passed in.
        int err = KitRs.clibRsMap(McbBldIrtInfo.jniGetBrandList(JniUtil.toJniClassName(ClibBldIrtBrands.class), brands));
        if (err == 0) {
            if (brands.mBrands != null) {
                // Each name becomes one BrandData, in the order the native layer returns them;
                // duplicates are kept.
                for (String name : brands.mBrands) {
                    BrandData data = new BrandData(name);
                    mBrandDetailDataList.add(data);
                }
            } else {
                return;
            }

        }
    }

    /**
     * 刷新信息列表
     *
     * @param brandData
     */
    private void refreshBrandList(List<BrandData> brandData) {
        // Null or empty input shows the emptied list and returns early, leaving the letter bar as it was.
        if (brandData == null || brandData.size() == 0) {
            mBrandAdapter.updateData(mBrandDataList);
            mBrandAdapter.notifyDataSetChanged();
            return;
        }
        // Rows are appended to mBrandDataList rather than replacing it; getBrandData and the
        // filtering path of searchBrand clear it beforehand.
        List<BrandGroupData> dataList = filterBrandDataToGroupAndSort(brandData);
        setLetters(dataList);

        // Adds at most one header per letter, even if the group list held the same letter twice.
        Set<String> letterTemp = new HashSet<>();
        for (BrandGroupData brandGroupData : dataList) {

            if (brandGroupData == null) {
                continue;
            }

            if (!letterTemp.contains(brandGroupData.letter)) {
                // 首字母组
                BrandLetterGroupHolderData brandLetterGroupHolderData = new BrandLetterGroupHolderData();
                brandLetterGroupHolderData.mItemSpanSize = GRID_SPAN_ITEM;
                brandLetterGroupHolderData.mDesc = brandGroupData.letter;
                brandLetterGroupHolderData.mOriData = brandGroupData;
                mBrandDataList.add(brandLetterGroupHolderData);
            }

            letterTemp.add(brandGroupData.letter);

            // A group with a null or empty letter, or no brand list, still gets its header above
            // but no brand rows.
            if (brandGroupData.letter == null || brandGroupData.letter.isEmpty() || brandGroupData.brands == null) {
                continue;
            }

            for (BrandData detailData : brandGroupData.brands) {
                BrandDetailHolderData holderData = new BrandDetailHolderData();
                holderData.mItemSpanSize = GRID_SPAN_ITEM;
                // 将排序时使用的"唱虹"恢复显示为"长虹"
                if (BRAND_NAME_CHANGHONG_CHANGE.equals(detailData.brandName)) {
                    detailData.brandName = BRAND_NAME_CHANGHONG;
                }
                holderData.mDescLeft = detailData.brandName;
                holderData.mOriData = detailData;
                holderData.mItemClickListener = mBrandClickListener;
                mBrandDataList.add(holderData);
            }

        }

        // notifyDataSetChanged redraws every row because the whole list was rebuilt.
        mBrandAdapter.updateData(mBrandDataList);
        mBrandAdapter.notifyDataSetChanged();
    }
    /**
     * 按字母排序
     *
     * @param brandDataList
     * @return
     */
    private List<BrandGroupData> filterBrandDataToGroupAndSort(List<BrandData> brandDataList) {
        // Groups brands by the first character of their uppercase pinyin. For example, 海尔 and 华为
        // both start with H and share one group, while 格力 opens a new G group. Null entries and
        // names whose pinyin is null or empty are skipped.
        mGroupBrandDataList.clear();
        try {
            Set<String> brandTemp = new HashSet<>();
            for (BrandData brandData : brandDataList) {
                if (brandData == null || brandData.equals("")) {
                    continue;
                }

                // 将"长虹"替换为"唱虹"，以取得正确的拼音首字母
                if (BRAND_NAME_CHANGHONG.equals(brandData.brandName)) {
                    brandData.brandName = BRAND_NAME_CHANGHONG_CHANGE;
                }

                // 获取对应搜索值的 大写拼音
                String matchLetterParm = PinyinUtils.getUpperCasePinYin(brandData.brandName);

                if (matchLetterParm == null || "".equals(matchLetterParm)) {
                    continue;
                }
                // 获取首字母
                matchLetterParm = matchLetterParm.substring(0, 1);

                // brandTemp records the letters already grouped, which decides between appending
                // to the existing group (found by linear scan) and creating a new one.
                if (brandTemp.contains(matchLetterParm)) {
                    for (BrandGroupData brandGroupData : mGroupBrandDataList) {
                        if (matchLetterParm.equals(brandGroupData.letter)) {
                            brandGroupData.brands.add(brandData);
                        }
                    }
                } else {
                    brandTemp.add(matchLetterParm);

                    BrandGroupData groupData = new BrandGroupData();
                    groupData.letter = matchLetterParm;
                    groupData.brands = new ArrayList<>();
                    groupData.brands.add(brandData);

                    // New groups are added at the end; the sort after each brand reorders groups
                    // by BrandGroupData's own ordering, so the list is sorted after every step.
                    mGroupBrandDataList.add(groupData);
                }
                // 排序首字母
                Collections.sort(mGroupBrandDataList);
            }

        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            // A pinyin format error stops the loop, and the groups built so far are still
            // returned.
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return mGroupBrandDataList;
    }
    /**
     *  获取传递过来的参数
     */
    private void getExtras() {
        // Keys match those written by showThisPage; if a key is missing, handle falls back to 0
        // and category to 2.
        mHandle = getArguments().getInt("bf.k.handle", 0);
        mCategory = getArguments().getByte("type", (byte) 2);
    }

    /**
     * 点击搜索
     */

    private List<BrandData> searchBrand(){
        List<BrandData> brandDatas = new ArrayList<>();
        // The trimmed text is matched as a case-sensitive substring of each brand name; for
        // example, "海" keeps 海尔 and 海信.
        String search = mEditSearch.getText().toString().trim();

        if (search == null || "" .equals(mEditSearch)) {
            return mBrandDetailDataList;
        }
        // Clearing the rows lets refreshBrandList rebuild them from the matches only; with no
        // match it shows an empty list.
        mBrandDataList.clear();
        mGroupBrandDataList.clear();

        for (BrandData data: mBrandDetailDataList) {
            if (data.brandName.contains(search)) {
                brandDatas.add(data);
            }
        }
        return brandDatas;
    }

    /**
     * 显示对码加载弹窗.
     */
    private void showLoadDialog() {
        // Dismissing first cancels any timeout left from an earlier show, so only one timeout is
        // queued.
        dismissLoadingDialog();
        mLoadDialog.show();
        // 超时消失dialog
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 15 s after showing unless dismissLoadingDialog clears the handler first.
                dismissLoadingDialog();
                AlertToast.showAlert(ThemeManager.getString(R.string.bldirt_time_out));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 关闭加载弹窗.
     * @return true 存在且取消成功，false 不存在或关闭失败
     */
    private boolean dismissLoadingDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            // Clears every pending runnable on mHandler, including the timeout and a queued show,
            // but only while the dialog is showing.
            mHandler.removeCallbacksAndMessages(null);
            mLoadDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 显示页面
     * @param ctx 上下文
     */
    public static void showThisPage(Context ctx,int handle, byte category) {
        // getExtras reads these values back under the same keys.
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        // 获取的是品牌类别
        args.putByte("type",category);

        SimpleActivity.startFragment(ctx, BldIrtBrandFragment.class, args);
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.bld_brand_list);
    }

    @Override
    protected void initField() {
        mLoadDialog = new CustomProgressBarDialog(getContext());
        mLoadDialog.setMsg(getString(R.string.common_loading_wait));
        // 禁止dialog showing状态下响应返回键
        mLoadDialog.setCancelable(false);
        // getExtras needs non-null arguments, which showThisPage always supplies.
        getExtras();
        setTitleVisibility(false);
    }

    @Override
    protected void initView() {
        mImgBack = (ImageView) findViewById(R.id.img_title_back);
        mTxtSearch = (TextView) findViewById(R.id.txt_search);
        mEditSearch = (EditText) findViewById(R.id.edit_brand_search);
        // 进入先不获取
        mEditSearch.clearFocus();
        mRecycleBrand = (RecyclerView) findViewById(R.id.rc_bld_brand);
        mSideLitter = (SideLetterBar) findViewById(R.id.bld_brand_slid_letter_bar);

        mBrandAdapter = SimpleAdapterHelper.recyclerAdapter();
        // One span, plus GRID_SPAN_ITEM of 1 on every row, gives a plain vertical single-column
        // list.
        mBrandManager = new GridLayoutManager(getContext(), 1);
        mBrandManager.setOrientation(GridLayoutManager.VERTICAL);
        SimpleGridSpan dataSpan = new SimpleGridSpan(mBrandAdapter, 1);
        mBrandManager.setSpanSizeLookup(dataSpan);

        mRecycleBrand.setLayoutManager(mBrandManager);
        mRecycleBrand.setAdapter(mBrandAdapter);
        // Letter text size is 14 dp converted to pixels for this screen.
        mSideLitter.setTextSise(SysUtils.Dimen.dp2px(14.0F));
        mSideLitter.setOnLetterChangedListener(new SideLetterBar.IOnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter, boolean isTouching) {
                // Scrolls on every letter change the bar reports, whether or not the finger is
                // still down.
                scrollToLetter(letter);
            }
        });

        setOnClickListener(mImgBack,mTxtSearch);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        if (viewId == R.id.img_title_back) {
            finish();
        }else if(viewId == R.id.txt_search){
            // Filters, then rebuilds the rows; an empty query returns the full fetched list.
            refreshBrandList(searchBrand());
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Because the listener is removed while paused, the brand-list event is handled only while
        // this page is in the foreground.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 注册监听，搜索得到的结果
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1735);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 通过底层获取品牌数据
        int err = McbBldIrtInfo.jniQueryBrandList(mCategory);
        // The dialog is shown only when the query starts successfully, and only after a short
        // delay; on failure no dialog appears.
        if (err == 0 ) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoadDialog();
                }
            },DELAY_LOADING_MS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // 关闭加载圈
        dismissLoadingDialog();
        // Called even when no dialog is showing, because dismissLoadingDialog clears the handler
        // only in that case; otherwise a queued show or timeout could fire after the page stops.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onKitEventReceived(int eventID, int error, int dataID) {

        switch (eventID) {
            case 1735:
                // The error and dataID arguments are not checked; the brands are re-read from the
                // native layer, the rows rebuilt, and the dialog closed after the short delay.
                getBrandData();
                refreshBrandList(mBrandDetailDataList);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, DELAY_LOADING_MS);
                break;
            default:
                break;
        }
    }
}
