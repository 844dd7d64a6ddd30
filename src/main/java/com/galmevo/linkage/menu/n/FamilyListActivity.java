/*
 * Lists the communities (families) that LinkageManager knows, marks the current one, and opens the
 * member list of the one that is tapped. onCreate sets up an empty list, the adapter and a
 * RecyclerView. onResume and certain callback codes then rebuild the rows with refreshData and
 * push them to the adapter with refreshRecycler, in that order. All rows share one lazily created
 * click listener, which sends the row's id to FamilyMemberListActivity under the key
 * "SelectedCommunityId".
 */
package com.galmevo.linkage.menu.n;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.family.FamilyMemberListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 家庭列表，点击某个家庭进入其成员列表
 */
public class FamilyListActivity extends BaseActivity {

    /**
     * Created in onCreate. refreshRecycler relies on it already existing.
     */
    protected BaseRecyclerAdapter mBaseRecyclerAdapter;
    /**
     * The same list object is cleared and refilled on each refresh and handed to the adapter.
     */
    protected List<BaseHolderData> mHolderDataList;
    /**
     * Stays null until the first row is built; getSimpleIItemClickListener fills it.
     */
    private IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData> mSimpleIItemClickListener = null;


    /**
     * mId carries the community id that onSimpleItemClick later passes on. The right-hand text is
     * always passed as an empty string by refreshData.
     */
    private SimpleListItemHolder.SimpleListItemHolderData buildSimpleItem(int id, String title, String content, String rightMsg, boolean isShortLine) {
        SimpleListItemHolder.SimpleListItemHolderData holderData = new SimpleListItemHolder.SimpleListItemHolderData();
        holderData.mId = id;
        holderData.mMainDesc = title;
        holderData.mSmallDesc = content;
        holderData.mRightDesc = rightMsg;
        holderData.mIsBottomLineShort = isShortLine;
        holderData.mItemClickListener = getSimpleIItemClickListener();
        return holderData;
    }

    private IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData> getSimpleIItemClickListener() {
        // Built once and reused, so every row holds the same listener instance.
        if (mSimpleIItemClickListener == null) {
            mSimpleIItemClickListener = new IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData>() {

                @Override
                public void onItemClick(View v, SimpleListItemHolder.SimpleListItemHolderData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleIItemClickListener;
    }


    private void onSimpleItemClick(SimpleListItemHolder.SimpleListItemHolderData data) {
        // 跳转到家庭成员列表:
        Intent intent = new Intent(getApplicationContext(), FamilyMemberListActivity.class);
        Bundle bundle = new Bundle();
        // The receiving screen reads the tapped community's id from this key.
        bundle.putInt("SelectedCommunityId", data.mId);
        intent.putExtras(bundle);
        // This class has no onActivityResult. When this screen comes back, the list is rebuilt by
        // onResume.
        startActivityForResult(intent, 18035);
    }

    /*********************************************************************************************
     * 刷新显示
     *********************************************************************************************/
    private void refreshData() {
        // Clearing first keeps repeated refreshes from piling up duplicate rows.
        mHolderDataList.clear();

        List<LnkgCommunityDigestExport> digestList = LinkageManager.getInstance().getCommunityDigests();
        int currCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
        // A null digest list leaves the screen empty, and null entries inside the list are
        // skipped.
        if (digestList != null) {
            for (int i = 0; i < digestList.size(); i++) {
                LnkgCommunityDigestExport digest = digestList.get(i);
                if (digest == null) {
                    continue;
                }

                String content = "";
                // Only the current community gets the "(current family)" suffix; every other row
                // has an empty small text.
                if (digest.id == currCommunityId) {
                    content = "(" + getString(R.string.current_family) + ")";
                }
                // The last row gets a full-width bottom line and every other row a short one. With
                // three digests, indexes 0 and 1 give i != 2, which is true, so their lines are
                // short; index 2 gives false, so its line is full width.
                mHolderDataList.add(buildSimpleItem(digest.id, digest.name, content, "",
                        i != (digestList.size() - 1)));
            }
        }
    }

    private void refreshRecycler() {
        // updateData swaps in the rows and notifyDataSetChanged makes the RecyclerView redraw
        // them, so the two calls go together.
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }

    /*********************************************************************************************
     * 跳转
     *********************************************************************************************/
    public static void showThisPage(Activity activity) {
        Intent intent = new Intent(activity, FamilyListActivity.class);
        activity.startActivity(intent);
    }

    /*********************************************************************************************
     * 监听
     *********************************************************************************************/
    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        super.CallbackHandler(arg0, arg1, arg2);
        // Only the listed codes rebuild the list; every other code does nothing here after super
        // has handled it.
        switch (arg0) {
            case 2101:
            case 2102:
            case 2103:
            case 2105:
            case 2108:
            case 2109:
            case 2118:
                refreshData();
                refreshRecycler();
                break;
            default:
                break;
        }
    }

    /*********************************************************************************************
     * 系统
     *********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must exist before onResume, because refreshData calls clear on it.
        mHolderDataList = new ArrayList<>();
        mBaseRecyclerAdapter = new SimpleRecyclerAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mBaseRecyclerAdapter);
        recyclerView.setItemAnimator(null); // 消除刷新时闪烁
        recyclerView.setBackgroundColor(Color.WHITE);

        // The RecyclerView itself is the whole content view; no layout file is inflated.
        setContentView(recyclerView);
        setTitle(getString(R.string.menu_smart_home));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made on other screens, such as the member
        // list started above.
        refreshData();
        refreshRecycler();
    }
}
