/*
 * Shows one of two feedback menus, chosen by the page type passed in the start intent: a top-level
 * list of feedback topics, or a sub-list of app bug kinds. startMain puts the type under
 * PAGE_TYPE, onCreate reads it into pageType, and initSubView uses pageType to pick the title,
 * heading, contact line and item list, then hands the list to a recycler adapter. Each item
 * carries its id, label and click listener. The bug-report topic reopens this activity with
 * TYPE_BUG, while every other item opens FeedBackGeneralDetailActivity with its id and label.
 */
package com.galmevo.airplug.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.feedback.FeedBackMainHolder.FeedBackMainHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FeedBackMainActivity extends BaseActivity {
    /**
     * Intent extra key whose value is a page type, TYPE_MAIN or TYPE_BUG.
     */
    public static final String PAGE_TYPE = "type";
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_BUG = 1;

    /**
     * Item ids sent to the detail page: bug kinds use 0 to 3 and topics use 16 to 21, so the two
     * ranges never overlap, even though TYPE_CRASH and TYPE_DISPLAY_ERROR share values with the
     * page types.
     */
    public static final int TYPE_CRASH = 0;
    public static final int TYPE_DISPLAY_ERROR = 1;
    public static final int TYPE_OPERATE_ERROR = 2;
    public static final int TYPE_OTHER_BUG = 3;
    public static final int TYPE_BUG_OPINION = 16;
    public static final int TYPE_NEW_FEATURE = 17;
    public static final int TYPE_DEVICE_SEARCH = 18;
    public static final int TYPE_DEVICE_OFFLINE = 19;
    public static final int TYPE_DEVICE_ERROR = 20;
    public static final int TYPE_OTHER_OPINION = 21;

    private int pageType;

    public static void startMain(Activity activity, int type) {
        Intent intent = new Intent(activity, FeedBackMainActivity.class);
        intent.putExtra(PAGE_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageType is read before the layout is set, because the title, heading, contact line and
        // list built on that layout all depend on it.
        getExtra();
        setContentView(R.layout.activity_feed_back_main);
    }

    private void getExtra() {
        // A missing extra falls back to TYPE_MAIN, so starting without a type shows the top-level
        // menu.
        pageType = getIntent().getIntExtra(PAGE_TYPE, TYPE_MAIN);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getPageTitle());

        TextView title = (TextView) subFindViewById(R.id.text_title_feed);
        TextView phone = (TextView) subFindViewById(R.id.text_feedback_phone);
        RecyclerView recyclerView = (RecyclerView) subFindViewById(R.id.recycler_feed);

        title.setText(getFeedTitle());
        phone.setText(getPhoneText());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerAdapter adapter = new SimpleRecyclerAdapter();
        adapter.updateData(getDataList());
        recyclerView.setAdapter(adapter);
    }

    private List<BaseHolderData> getDataList() {
        // Any page type other than TYPE_MAIN or TYPE_BUG leaves the list null; getPageTitle and
        // getFeedTitle likewise return null for such types.
        List<BaseHolderData> list = null;
        if (pageType == TYPE_MAIN) {
            list = getOpinionDataList();
        } else if (pageType == TYPE_BUG) {
            list = getBugDataList();
        }
        return list;
    }

    private List<BaseHolderData> getOpinionDataList() {
        List<BaseHolderData> list = new ArrayList<>();
        // Only this item uses bugClickListener, so it leads to the second menu instead of a detail
        // page.
        list.add(new FeedBackMainHolderData(TYPE_BUG_OPINION, getResources().getString(R.string.feedback_bug), bugClickListener));
        list.add(new FeedBackMainHolderData(TYPE_NEW_FEATURE, getResources().getString(R.string.need_new_feature), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_DEVICE_SEARCH, getResources().getString(R.string.device_search_bug), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_DEVICE_OFFLINE, getResources().getString(R.string.device_offline_bug), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_DEVICE_ERROR, getResources().getString(R.string.device_bug), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_OTHER_OPINION, getResources().getString(R.string.dev_stat_type_other_dev), generalClickListener));
        return list;
    }

    private List<BaseHolderData> getBugDataList() {
        List<BaseHolderData> list = new ArrayList<>();
        list.add(new FeedBackMainHolderData(TYPE_CRASH, getResources().getString(R.string.crash_or_anr), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_DISPLAY_ERROR, getResources().getString(R.string.app_display_error), generalClickListener));
        list.add(new FeedBackMainHolderData(TYPE_OPERATE_ERROR, getResources().getString(R.string.app_operate_error), generalClickListener));
        // Uses the same "other" label as the last item of the top-level list.
        list.add(new FeedBackMainHolderData(TYPE_OTHER_BUG, getResources().getString(R.string.dev_stat_type_other_dev), generalClickListener));
        return list;
    }

    private String getPageTitle() {
        String pageTitle = null;
        if (pageType == TYPE_MAIN) {
            pageTitle = getResources().getString(R.string.sys_settings_feedback);
        } else if (pageType == TYPE_BUG) {
            pageTitle = getResources().getString(R.string.feedback_bug);
        }
        return pageTitle;
    }

    private String getFeedTitle() {
        String feedTitle = null;
        if (pageType == TYPE_MAIN) {
            feedTitle = getResources().getString(R.string.select_feedback_bug);
        } else if (pageType == TYPE_BUG) {
            feedTitle = getResources().getString(R.string.select_bug_where);
        }
        return feedTitle;
    }

    private CharSequence getPhoneText() {
        CharSequence phoneText;
        // The contact line appears only on the top-level page and only when ConfigUtils.isWujia
        // returns true; otherwise the view gets an empty string.
        if (pageType == TYPE_MAIN && ConfigUtils.isWujia()) {
            String strPrompt = getResources().getString(R.string.str_phone_prompt);
            SpannableString spannablePhone = new SpannableString(strPrompt + "Tel:400-555-0100 QQ:1000000000");
            // The color span runs from the end of the prompt to the end of the text, so only the
            // appended contact part is colored; a 5-character prompt gets color from index 5 up to
            // the full length.
            spannablePhone.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), strPrompt.length(), spannablePhone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneText = spannablePhone;
        } else {
            phoneText = "";
        }
        return phoneText;
    }

    /**
     * Field initializers run during construction, before onCreate, so both listeners exist by the
     * time the item lists are built.
     */
    private IItemClickListener<FeedBackMainHolderData> bugClickListener = new IItemClickListener<FeedBackMainHolderData>() {
        @Override
        public void onItemClick(View view, FeedBackMainHolderData data) {
            FeedBackMainActivity.startMain(FeedBackMainActivity.this, TYPE_BUG);
        }
    };

    private IItemClickListener<FeedBackMainHolderData> generalClickListener = new IItemClickListener<FeedBackMainHolderData>() {
        @Override
        public void onItemClick(View view, FeedBackMainHolderData data) {
            // Passes the clicked item's id, one of the TYPE_ item constants, together with its
            // label.
            FeedBackGeneralDetailActivity.start(FeedBackMainActivity.this, data.getId(), data.getName());
        }
    };

}
