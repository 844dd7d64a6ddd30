/*
 * Lists the current community's bound, named shortcuts as scenes and lets the user pick one as the
 * action of a custom rule item. Extras give the rule id, the item id and a previously chosen name.
 * Each onResume rebuilds mSceneData through LinkageCommunityUtils and redraws, showing an empty
 * view when nothing qualifies. A tapped row writes that shortcut's bindRuleId into the item
 * through configCustomScene, finishes the item under the rule, and closes this page and
 * SetThenActionActivity; back removes the item instead.
 */
package com.galmevo.linkagecustom.uis;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseSceneModeActivity extends BaseActivity {

	/**
	 * Name of the scene chosen earlier; it is empty when the extra is absent.
	 */
	private String			mChosenName;
	private Long            mConfigRuleItemId;
	private Long 			mCongigRuleId;
	private SceneAdapter    mAdapter;
	private RecyclerView    mRvSceneList;
	private RelativeLayout  mRlEmpty;
	private List<SceneItem> mSceneData = new ArrayList<>();

	private void initExtras() {
		// Without extras both ids stay null and no name is chosen.
		Bundle args  = getIntent().getExtras();
		if (args != null) {
			mCongigRuleId = args.getLong("config_rule_id", 0);
			mConfigRuleItemId = args.getLong("config_rule_item_id", 0);
			mChosenName = args.getString("config_rule_scene", "");
		}
	}

	private void refreshData() {
		LinkageCommunityExport controlExport = LinkageCommunityUtils.getCurrentCommunity();
		// The list is rebuilt only when the community and its shortcuts exist; otherwise the
		// previous data stays.
		if (controlExport != null && controlExport.shortcuts != null) {
			mSceneData.clear();
			for(int i = 0; i < controlExport.shortcuts.size(); i++) {
				LnkgShortcutExport shortcutExport = controlExport.shortcuts.get(i);
				if (shortcutExport.isBound && !TextUtils.isEmpty(shortcutExport.name)) {
					// With a chosen name every shortcut of that name is ticked. Without one the
					// tick goes to raw index 0, so for shortcuts [X unbound, Y, Z] only Y and Z
					// are listed and neither is ticked.
					if (!TextUtils.isEmpty(mChosenName)) {
						mSceneData.add(new SceneItem(shortcutExport, mChosenName.equals(shortcutExport.name)));
					} else {
						mSceneData.add(new SceneItem(shortcutExport, i == 0));
					}
				}
			}
		}
	}

	private void refreshUI() {
		if (mSceneData.isEmpty()) {
			mRlEmpty.setVisibility(View.VISIBLE);
			mRvSceneList.setVisibility(View.GONE);
		} else {
			mRvSceneList.setVisibility(View.VISIBLE);
			mRlEmpty.setVisibility(View.GONE);
			// The adapter is created on the first non-empty redraw, and later redraws only notify
			// it.
			if (mAdapter == null) {
				mAdapter = new SceneAdapter();
				mRvSceneList.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.scene_mode_title_choose));
		mRvSceneList = (RecyclerView) subFindViewById(R.id.rv_scene_mode_choose_list);
		DividerItemDecoration dividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItem.setDrawable(getResources().getDrawable(R.drawable.shape_scene_mode_item_divider));
		mRvSceneList.addItemDecoration(dividerItem);
		mRvSceneList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRlEmpty = (RelativeLayout) subFindViewById(R.id.rl_empty_view);
		ImageView imgEmpty = (ImageView) subFindViewById(R.id.imgv_empty_icon);
		imgEmpty.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onBackBtnClick() {
		// Leaving without a choice removes the item from LinkageManager.
		LinkageManager.getInstance().removeCustomConfig(mConfigRuleItemId);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the layout is set; the views are bound later in initSubView.
		initExtras();
		setContentView(R.layout.activity_choose_scene_mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is reloaded on each resume, so changes to the community's shortcuts show up.
		refreshData();
		refreshUI();
	}

	private class SceneItem {
		LnkgShortcutExport mInner;
		boolean			   isChosen;

		public SceneItem(LnkgShortcutExport inner, boolean isChosen) {
			mInner   = inner;
			this.isChosen = isChosen;
		}

		public void setChosen(boolean chosen) {
			isChosen = chosen;
		}
	}

	private class SceneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView  mTvSceneName;
		ImageView mIvChosen;

		public SceneHolder(View itemView) {
			super(itemView);
			mTvSceneName = (TextView) itemView.findViewById(R.id.tv_choose_scene_list_item_name);
			mIvChosen    = (ImageView) itemView.findViewById(R.id.iv_choose_scene_list_item_tick);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int pos = getAdapterPosition();
			ArrayList<Integer> conds = new ArrayList<>(1);
			// The holder's current adapter position selects the scene, whose bindRuleId becomes
			// the single-entry list passed to configCustomScene.
			conds.add(mSceneData.get(pos).mInner.bindRuleId);
			// 配置主动触发类型规则的执行内容
			LinkageManager.getInstance().configCustomScene(mConfigRuleItemId, conds);
			// The scene is written to the item before the item is finished under the rule.
			LinkageManager.getInstance().finishCustomConfig(mCongigRuleId, mConfigRuleItemId);
			// 关闭规则编辑页面
			ActivityManagement.getInstance().finishActivity(SetThenActionActivity.class);
			// 关闭选择场景
			finish();
		}
	}

	private class SceneAdapter extends RecyclerView.Adapter<SceneHolder> {

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return mSceneData == null ? 0 : mSceneData.size();
		}

		@Override
		public void onBindViewHolder(SceneHolder holder, int position) {
			SceneItem item = mSceneData.get(position);
			holder.mTvSceneName.setText(item.mInner.name);
			// INVISIBLE keeps the tick's space, so names stay aligned whether or not a row is
			// chosen.
			holder.mIvChosen.setVisibility(item.isChosen ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public SceneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SceneHolder(getLayoutInflater().inflate(R.layout.layout_choose_scene_mode_item, parent, false));
		}
	}
}
