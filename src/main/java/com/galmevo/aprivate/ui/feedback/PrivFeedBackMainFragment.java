/*
 * Shows one feedback category page as a list: a grey header row followed by the category items
 * that FeedBackHelper builds for the current page type. An optional contact line sits below the
 * list, with the contact value coloured in the theme's main colour. showThisPage packs the title,
 * page type and contact into a Bundle and opens this fragment through SimpleActivity. The base
 * class then calls initField, which reads those extras, before initView and refreshPageUi use the
 * page type. Clicking an item either opens another instance of this page or opens the detail
 * fragment for that item type.
 */
package com.galmevo.aprivate.ui.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈页面。
 */
public class PrivFeedBackMainFragment extends BaseListFragment {
    /**
     * Bundle keys under which showThisPage stores the page type and contact. initField reads them
     * back under the same names, so both sides must change together.
     */
    private static final String KEY_PAGE_TYPE = "fbf.k.page_type";
    private static final String KEY_TO_CONTACT = "fbf.k.contact";

    /**
     * 页面类型
     */
    private byte mPageType = FeedBackHelper.TYPE_PAGE_MAIN;
    /**
     * Contact text appended after the resource prefix. When it is null, the contact line is
     * hidden.
     */
    private String mToContact;
    private TextView mTxtContact;

    /**
     * 显示当前页面
     *
     * @param context 使用的Context
     * @param title 显示的标题
     * @param pageType 页面类型，1 或 2
     * @param contact 联系信息
     */
    public static void showThisPage(@NonNull Context context, String title, byte pageType, String contact) {
        // The "bf.k.st" and "bf.k.title" keys are written next to this fragment's own keys.
        // initField reads the title back under "bf.k.title" only when mShowTitle is set.
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        data.putString("bf.k.title", title);
        data.putString(KEY_TO_CONTACT, contact);
        data.putByte(KEY_PAGE_TYPE, pageType);
        SimpleActivity.startFragment(context, PrivFeedBackMainFragment.class, data);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only for the main and bug page types. Any other byte yields false,
        // including the 0 read when the extra is missing.
        if (mPageType == FeedBackHelper.TYPE_PAGE_MAIN ||
                mPageType == FeedBackHelper.TYPE_PAGE_BUG) {
            return true;
        }
        return false;
    }

    @Override
    protected void initField() {
        // Bundle.getByte gives 0 when the key is absent, so a page opened without showThisPage
        // gets type 0 rather than the field's initial value.
        mPageType = mExtra.getByte(KEY_PAGE_TYPE);
        mToContact = mExtra.getString(KEY_TO_CONTACT);
        // 设置标题
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            // stringNotNull guards against a missing title extra before it reaches the control
            // bar.
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtContact = (TextView) findViewById(R.id.txt_feedback_contact);
        // 分割线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);

        // 初始化联系信息
        if (mPageType == FeedBackHelper.TYPE_PAGE_MAIN
                && mToContact != null) {
            // Only the main page with a non-null contact shows this line. The span covers just the
            // appended contact, so the resource prefix keeps the default colour. For example, a
            // 5-character prefix plus "abc" gives a span over [5, 8).
            String contact = getStringSafely(R.string.priv_feedback_contact_desc);
            SpannableString spannable = new SpannableString(contact + mToContact);
            spannable.setSpan(new ForegroundColorSpan(mMainColor), contact.length(),
                    spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // 显示联系方式
            mTxtContact.setVisibility(View.VISIBLE);
            mTxtContact.setText(spannable);
        } else {
            // 隐藏联系方式
            mTxtContact.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_layout_cmpg_feedback);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is rebuilt from scratch on every refresh, header row first and category items
        // after it, then handed to updateListDatas in one call.
        List<BaseHolderData> resList = new ArrayList();
        // 顶部描述
        SimpleTextData topDesc = new SimpleTextData();
        topDesc.mBgColorRid = R.color.comm_black_10;
        // For page types other than main or bug, the header row is still added but its title is
        // left unset.
        if (mPageType == FeedBackHelper.TYPE_PAGE_MAIN) {
            topDesc.title = ThemeManager.getString(R.string.priv_feedback_selt_problem);
        } else if (mPageType == FeedBackHelper.TYPE_PAGE_BUG) {
            topDesc.title = ThemeManager.getString(R.string.priv_feedback_selt_context);
        }
        resList.add(topDesc);

        // 分类理列表
        List<FeedBackItemData> items = FeedBackHelper.buildPageItemDatas(mPageType, mItemClickListener);
        // A null or empty item list leaves only the header row in the list.
        if (!SysUtils.Arrays.isEmpty(items)) {
            resList.addAll(items);
        }

        updateListDatas(resList);
    }

    /**
     * 列表点击监听
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData item) {
            // Rows that are not FeedBackItemData, such as the header, ignore clicks.
            if (!(item instanceof FeedBackItemData)) {
                return;
            }
            FeedBackItemData itemData = (FeedBackItemData) item;
            String title = itemData.title;
            byte type = itemData.getType();
            // Item type 112 opens another instance of this fragment with page type 2, a contact
            // string from resources, and the clicked item's title as the page title. Every other
            // type opens the detail fragment with the current page type and the item type.
            if (type == 112) {
                // 另起页面
                showThisPage(getContext(), title, (byte) 2,
                        ThemeManager.getString(R.string.priv_feedback_contact_way));
            } else {
                // 进入某一细分类型页面
                PrivFeedBackDetailFragment.showThisPage(PrivFeedBackMainFragment.this,
                        title, mPageType, type);
            }
        }
    };
}
