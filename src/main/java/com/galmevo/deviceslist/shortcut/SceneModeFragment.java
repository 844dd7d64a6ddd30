/*
 * Builds a paged grid of scene-mode buttons and runs the linked rule when a button is tapped.
 * refreshUI reads the shown scenes from SceneUtils and wraps each in a LnkgSceneModeExport.
 * refreshData then cuts them into six-entry pages in mPagerData, adding placeholders and one add
 * button. ScenePagerAdapter turns each page into a recycled page view whose ScenePageHolder draws
 * six SceneModeHolder cells and sends clicks to handleSceneModeClick. Lifecycle, callback and
 * community-change events all end in refreshUI, which rebuilds mPagerData before it tells the
 * adapter to redraw.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SceneModeFragment extends BaseCallbackFragment {

    /**
     * A page is six slots, and two layouts are used. On the first page slot k holds entry k. On
     * later pages slots 0..2 hold the first scene of each pair and slots 3..5 hold the second, so
     * slot s and slot s+3 belong together.
     */
    private static final int ROW_SCENE_SIZE = 3;
    public static final int COL_SCENE_SIZE = 2;
    public static final int PAGE_SCENE_SIZE = ROW_SCENE_SIZE * COL_SCENE_SIZE;
	
	private SoundUtls soundUtls;
	private InterceptViewPager mScenePager;
	private LinearLayout mLayoutEdit;
	private ScenePagerAdapter mAdapter;
	
    private static final int TXT_SIZE_NORMAL = 12;
    private static final int TXT_SIZE_CONFIGURED = 15;

    /**
     * Page views taken out of the pager are parked here and reused first-in, first-out. Their
     * ScenePageHolder is kept as the view tag.
     */
    private LinkedList<View> mRecycledViews = new LinkedList<View>();
	/**
	 * Each inner list should hold exactly PAGE_SCENE_SIZE entries. ScenePageHolder draws and
	 * handles clicks only for lists of that size.
	 */
	private List<List<LnkgSceneModeExport>> mPagerData;
	
	/**
	 * These colors are read in initSubView, before any SceneModeHolder is built, because the
	 * holder constructor tints its icons with mMainColor.
	 */
	private int mColorNormal, mColorConfigured, mMainColor;

	public static SceneModeFragment createNewInstance() {
        return new SceneModeFragment();
	}
	
	public SceneModeFragment() {
	    mPagerData = new ArrayList<List<LnkgSceneModeExport>>();
	}
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_scene_mode_ext;
	}
	
    @Override
    protected void onSubViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_dev_list_btn_edit:
                Bundle data = new Bundle();
                UIHelper.showPage(getContext(), SceneModeManageActivity.class, data);
                break;
            default:break;
        }
    }

	@Override
	protected void initSubView() {
        mColorNormal = getResources().getColor(R.color.linkage_black_transparent_60);
        mColorConfigured = getResources().getColor(R.color.scene_mode_configured);
        // mMainColor reads the same color resource as mColorConfigured, so the tinted icons match
        // the text of bound scenes.
        mMainColor = getResources().getColor(R.color.scene_mode_configured);

		mScenePager = (InterceptViewPager) findViewById(R.id.vp_main_dev_list_scene_mode);
        mLayoutEdit = (LinearLayout) findViewById(R.id.ll_main_dev_list_btn_edit);
		
		ImageView icon = (ImageView) findViewById(R.id.iv_main_dev_list_edit_icon);
		icon.setColorFilter(getResources().getColor(R.color.black_40));

		this.setSubViewOnClickListener(mLayoutEdit);
		
		// The adapter starts with whatever mPagerData holds, which is empty from the constructor.
		// Pages appear once refreshUI fills the list and calls notifyDataSetChanged.
		mAdapter = new ScenePagerAdapter();
		mScenePager.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
	    Config config = Config.getInstance(getContext());
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(getContext());
        soundUtls.setSoundAndViabrate(config.getSoundEnable(), config.getViabrateEnable());
	}

	/**
	 * Only the four listed callback codes rebuild the pages. Every other code is ignored, and arg1
	 * and arg2 are not used.
	 */
	@Override
	public void onCallback(int what, int arg1, int arg2) {
	    switch (what) {
            case 4:
            case 2102:
            case 2118:
            case 2159:
                refreshUI();
                break;

            default:
                break;
        }
	}

	@Override
    protected void onCommunityChanged() {
	    refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Builds the single page shown when SceneUtils returns no scenes. All six entries are marked
     * isEmptyData, and emptyDataIndex 0..5 selects the default name each cell shows.
     */
    private void addEmptyData() {
		List<LnkgSceneModeExport> editableData = new ArrayList<LnkgSceneModeExport>(PAGE_SCENE_SIZE);
		
		for (int i = 0; i < PAGE_SCENE_SIZE; ++i) {
			LnkgSceneModeExport mode = new LnkgSceneModeExport(true);
			
			// Only the sixth placeholder becomes the add button. A tap on any of these still shows
			// the no-family toast, because isEmptyData is checked first.
			if (i == PAGE_SCENE_SIZE - 1) {
			    mode.showAsAdd = true;
			}
			
			mode.isEmptyData = true;
			mode.emptyDataIndex = i;
			editableData.add(mode);
		}
		
		mPagerData.add(editableData);
	}

	/**
	 * Splits the exported scenes into pages and appends them to mPagerData. One slot past the last
	 * scene becomes the add button, and later slots become placeholders through getShownScene.
	 */
	private void addRealData(List<LnkgSceneModeExport> exportData) {
	    int totalSceneCount = exportData.size();
	    // The count leaves room for the add button. For example, 5 scenes give (5+6)/6 = 1 page,
	    // and 6 scenes give (6+6)/6 = 2 pages.
	    int pageCount = (totalSceneCount + PAGE_SCENE_SIZE) / PAGE_SCENE_SIZE;
	    
	    // When SceneUtils reports the maximum is reached, no extra page is reserved. For example,
	    // 12 scenes give 12/6 = 2 pages instead of 3.
	    if (SceneUtils.sceneReachMax(exportData)) {
	        pageCount = totalSceneCount / PAGE_SCENE_SIZE;
	    }
	    
	    // Page counts are worked out before this call. Its return value is ignored, so any
	    // reordering has to act on exportData itself.
	    SceneUtils.getSortResult(exportData);
	    
        /*
         * 当数据满6条，且最后一条联动未绑定时，将其显示为添加按钮
         */
        if (totalSceneCount == PAGE_SCENE_SIZE && exportData.get(PAGE_SCENE_SIZE - 1).mInner != null
            && !exportData.get(PAGE_SCENE_SIZE - 1).mInner.isBound) {
            // With exactly six scenes and an unbound sixth one, that cell becomes the add button
            // and the six entries form the only page. This skips the second page that pageCount
            // would otherwise give.
            exportData.get(PAGE_SCENE_SIZE - 1).showAsAdd = true;
            exportData.get(PAGE_SCENE_SIZE - 1).addRawIndex = SceneUtils.getAddRawIndex();

            List<LnkgSceneModeExport> oneScene = new ArrayList<LnkgSceneModeExport>(PAGE_SCENE_SIZE);
            oneScene.addAll(exportData);
            mPagerData.add(oneScene);
            return;
        }

        // page for循环
        for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
            // Each page gets a fresh list, and pages share no lists.
            List<LnkgSceneModeExport> oneScene = new ArrayList<LnkgSceneModeExport>(PAGE_SCENE_SIZE);

            // 第一页
            if (pageIndex == 0) {
                // The first page is filled in plain order: slot k shows scene k, or the add button
                // or a placeholder once k reaches the scene count.
                for (int k = 0; k < PAGE_SCENE_SIZE; ++k) {
                    int currIndex = pageIndex * PAGE_SCENE_SIZE + k;
                    oneScene.add(getShownScene(currIndex, exportData));
                }
                mPagerData.add(oneScene);
                continue;
            }

            // 保证不同页的空列表size一致
            for (int k = 0; k < PAGE_SCENE_SIZE; ++k) {
                // ArrayList.set needs the index to exist already, so six nulls are added first.
                // Every slot is then filled by the pair-wise set calls below.
                oneScene.add(null);
            }

            // 中间几页
            if (pageIndex < pageCount - 1) {
                // Pair j/2 goes in column index: scene currIndex in slot index and scene
                // currIndex+1 in slot index+3. For example, page 1 places scenes 6/7, 8/9 and
                // 10/11 in slots 0/3, 1/4 and 2/5.
                int index = 0;
                for (int j = 0; j < PAGE_SCENE_SIZE; j += COL_SCENE_SIZE) {
                    int currIndex = pageIndex * PAGE_SCENE_SIZE + j;
                    LnkgSceneModeExport scene1 = getShownScene(currIndex, exportData);
                    LnkgSceneModeExport scene2 = getShownScene(currIndex + 1, exportData);
                    oneScene.set(index, scene1);
                    oneScene.set(index + ROW_SCENE_SIZE, scene2);
                    index++;
                }
                mPagerData.add(oneScene);
                continue;
            }

            // 最后一页
            int lastDataSize = (totalSceneCount - pageIndex * PAGE_SCENE_SIZE + COL_SCENE_SIZE) / COL_SCENE_SIZE;
            // lastDataSize is the number of pairs needed for the remaining scenes plus the add
            // button. leftSpace is the number of slots those pairs leave free. For example, with 8
            // scenes the last page has 2 remaining, so (2+2)/2 = 2 pairs and 6-4 = 2 free slots.
            int leftSpace = PAGE_SCENE_SIZE - lastDataSize * COL_SCENE_SIZE;
            int commonLeftRight = 4;
            // A free count outside 0..4 happens when six or more scenes remain, for example when
            // sceneReachMax cut pageCount. The page is then filled pair by pair like a middle
            // page, and any slot past the scenes becomes the add button or a placeholder.
            if (leftSpace < 0 || leftSpace > commonLeftRight) {
                // 添加空内容
                int index = 0;
                for (int k = 0; k < PAGE_SCENE_SIZE; k += COL_SCENE_SIZE) {
                    int currIndex = pageIndex * PAGE_SCENE_SIZE + k;
                    LnkgSceneModeExport scene1 = getShownScene(currIndex, exportData);
                    LnkgSceneModeExport scene2 = getShownScene(currIndex + 1, exportData);
                    oneScene.set(index, scene1);
                    oneScene.set(index + ROW_SCENE_SIZE, scene2);
                    index++;
                }
            } else {
                // The free slots at the front are filled by repeating the last halfLeft pairs of
                // the page before, so the final page is never mostly blank.
                int halfLeft = leftSpace / 2;
                int index = 0;
                // The page before page 1 is the first page, in plain order, where slots s and s+3
                // line up. With halfLeft 2 this gives scene indices 6-(3+2) = 1 with 4, then 2
                // with 5.
                if (pageIndex == 1) {
                    for (int j = halfLeft; j > 0; --j) {
                        int scene1Index = pageIndex * PAGE_SCENE_SIZE - (PAGE_SCENE_SIZE / 2 + j);
                        int scene2Index = scene1Index + PAGE_SCENE_SIZE / 2;
                        oneScene.set(index, getShownScene(scene1Index, exportData));
                        oneScene.set(index + ROW_SCENE_SIZE, getShownScene(scene2Index, exportData));
                        index++;
                    }
                } else {
                    for (int j = halfLeft; j > 0; --j) {
                        // Earlier pages are in pair layout, so the last pairs start at pageIndex*6
                        // - 2j. For example, page 3 with halfLeft 1 repeats scenes 16 and 17.
                        int scene1Index = pageIndex * PAGE_SCENE_SIZE - j * COL_SCENE_SIZE;
                        int scene2Index = scene1Index + 1;
                        oneScene.set(index, getShownScene(scene1Index, exportData));
                        oneScene.set(index + ROW_SCENE_SIZE, getShownScene(scene2Index, exportData));
                        index++;
                    }
                }

                // 添加有内容的
                index = 0;
                // The remaining scenes follow the repeated pairs, starting at column halfLeft.
                // With 8 scenes, page 1 ends up as slots 0/3 = scenes 2/5, 1/4 = scenes 6/7, and
                // 2/5 = add button/placeholder.
                for (int j = 0; j < lastDataSize; ++j) {
                    int currIndex = pageIndex * PAGE_SCENE_SIZE + index * COL_SCENE_SIZE;
                    oneScene.set(halfLeft, getShownScene(currIndex, exportData));
                    oneScene.set(halfLeft + ROW_SCENE_SIZE, getShownScene(currIndex + 1, exportData));
                    index++;
                    halfLeft++;
                }
            }

            mPagerData.add(oneScene);
        }
    }

    /**
     * Maps a flat index to the entry a cell shows. An index below the size gives the real scene,
     * an index equal to the size gives a new add-button entry carrying
     * SceneUtils.getAddRawIndex(), and a larger index gives a placeholder built with the true
     * flag.
     */
    private LnkgSceneModeExport getShownScene(int index, List<LnkgSceneModeExport> exportData) {
        LnkgSceneModeExport shownScene;
        if (index < exportData.size()) {
            shownScene = exportData.get(index);
        } else if (index == exportData.size()) {
            shownScene = new LnkgSceneModeExport(false);
            shownScene.showAsAdd = true;
            shownScene.addRawIndex = SceneUtils.getAddRawIndex();
        } else {
            shownScene = new LnkgSceneModeExport(true);
        }
        return shownScene;
    }

	private class ScenePagerAdapter extends PagerAdapter {

	    /**
	     * mChildCount is how many more getItemPosition calls should answer POSITION_NONE after a
	     * data change.
	     */
	    private int mChildCount = 0;
	    
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object; 
		}

		@Override
		public int getCount() {
			return mPagerData.size();
		}
		
		/**
		 * Each call after notifyDataSetChanged uses up one count and returns POSITION_NONE. This
		 * makes ViewPager destroy and re-instantiate every current page, so recycled views are
		 * redrawn from the rebuilt mPagerData. Without it the pages would keep showing stale
		 * cells.
		 */
		@Override
	    public int getItemPosition(Object object) {
	        if (mChildCount > 0) {
	            mChildCount--;
	            return POSITION_NONE;
	        }

	        return super.getItemPosition(object);
	    }
		
		/**
		 * The countdown is set to the new page count before the base class asks for item
		 * positions.
		 */
		@Override
	    public void notifyDataSetChanged() {
	        mChildCount = getCount();
	        super.notifyDataSetChanged();
	    }

		/**
		 * A removed page view goes to the back of the recycle queue with its holder tag, ready for
		 * the next instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			if (object != null) {
				mRecycledViews.addLast((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ScenePageHolder holder;
			View itemView;
			
			// A reused view keeps its ScenePageHolder from the tag, and only a newly inflated view
			// builds one. Either way updateData rebinds the whole page to position.
			if (mRecycledViews != null && mRecycledViews.size() > 0) {
				itemView = mRecycledViews.getFirst();
				mRecycledViews.removeFirst();
				
				holder = (ScenePageHolder) itemView.getTag();
			} else {
				itemView = LayoutInflater.from(getContext()).inflate(
						R.layout.layout_scene_mode_page_item, container, false);
				holder = new ScenePageHolder(itemView);
				itemView.setTag(holder);
				holder.setRoot(itemView);
			}
			
			holder.updateData(mPagerData.get(position));
			container.addView(itemView);
			
			return itemView;
		}
	}
	
	/**
	 * Wraps the views of one grid cell. The update method picks one of four looks: add icon,
	 * default name with letter, blank disabled cell, or bound scene name.
	 */
	private class SceneModeHolder {
		LinearLayout mLayout;
		TextView mText;
		TextView mLetter;

		ImageView mLastExecIcon;
		ImageView mIvAddIcon;

		/**
		 * Every id must resolve in root, since both icon views are used right away for tinting.
		 * The last-executed icon starts GONE.
		 */
		public SceneModeHolder(View root, int layoutId, 
				               int txtId, int letterId,
				               int executeId, int addIconId) {
			mLayout = (LinearLayout) root.findViewById(layoutId);
			mText = (TextView) root.findViewById(txtId);
			mLetter = (TextView) root.findViewById(letterId);
			
			mLastExecIcon = (ImageView)root.findViewById(executeId);
			mLastExecIcon.setColorFilter(mMainColor);
			mLastExecIcon.setVisibility(View.GONE);
			
			mIvAddIcon = (ImageView) root.findViewById(addIconId);
			mIvAddIcon.setColorFilter(mMainColor);
		}
		
		private void showAsAdd() {
			mLayout.setEnabled(true);
			mText.setVisibility(View.GONE);
			mLetter.setVisibility(View.GONE);
			mLastExecIcon.setVisibility(View.GONE);
			mIvAddIcon.setVisibility(View.VISIBLE);
		}
	
		/**
		 * def picks the default name and letter from SceneUtils. An empty letter hides the letter
		 * view instead of showing blank text.
		 */
		private void showDefView(int def) {
			mLayout.setEnabled(true);
			mText.setText(SceneUtils.getDefaultName(def));
			mText.setTextColor(mColorNormal);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
			mText.setVisibility(View.VISIBLE);
			
			String letter = SceneUtils.getDefaultLetter(def);
			if (TextUtils.isEmpty(letter)) {
			    mLetter.setVisibility(View.GONE);
			} else {
			    mLetter.setVisibility(View.VISIBLE);
			    mLetter.setText(letter);
			}
			mLastExecIcon.setVisibility(View.GONE);
			mIvAddIcon.setVisibility(View.GONE);
		}
		
		/**
		 * A disabled layout with every child hidden leaves an inert gap in the grid.
		 */
		private void showNone() {
	        mLayout.setEnabled(false);
	        mText.setVisibility(View.GONE);
	        mLetter.setVisibility(View.GONE);
	        mLastExecIcon.setVisibility(View.GONE);
	        mIvAddIcon.setVisibility(View.GONE);
		}
		
		/**
		 * Checks run in a fixed order, so an empty-data entry is handled even if showNone or
		 * showAsAdd is also set. An entry with no mInner is drawn blank.
		 */
		public void update(LnkgSceneModeExport item, int currSeat) {
		    // 优先级 isEmptyData > showNone > showAsAdd > isRealData
		    // 空数据
            if (item.isEmptyData) {
                // 空数据（带“添加”按钮）
                if (item.showAsAdd) {
                    showAsAdd();
                // 空数据（无“添加”按钮）
                } else {
                    showDefView(item.emptyDataIndex);
                }
                return;
            }
            
            // 真实数据（不显示任何内容的按钮）
            if (item.showNone) {
                showNone();
                return;
            }
            
            // 真实数据（添加按钮）
            if (item.showAsAdd) {
                showAsAdd();
                return;
            }
            
            // 真实数据（普通按钮）
            
            // 内部联动对象对象为空
            if (item.mInner == null) {
                showNone();
                return;
            }
            
            // 如果内部联动已绑定规则且名称不为空
            if (item.mInner.isBound && !TextUtils.isEmpty(item.mInner.name)) {
                // 显示联动场景名称
                mLayout.setEnabled(true);
                mText.setText(item.mInner.name);
                mText.setTextColor(mColorConfigured);
                mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);
                mText.setVisibility(View.VISIBLE);
                
                // 隐藏字母
                mLetter.setVisibility(View.GONE);
                
                // 最后执行的情景显示标记
                mLastExecIcon.setVisibility(item.mInner.isLastExecute ? View.VISIBLE : View.INVISIBLE);
                mIvAddIcon.setVisibility(View.GONE);
                
            // 否则显示默认名称
            } else {
                int rawIndex = item.mInner.rawIndex;
                // An unbound scene whose seat comes after its rawIndex takes its default name from
                // the seat instead. For example, a cell in seat 3 with rawIndex 1 shows default 3.
                // currSeat is the slot number 0..5 passed from updateData.
                if (currSeat > rawIndex && currSeat <= 6) {
                    rawIndex = currSeat;
                }
                showDefView(rawIndex);
            }
		}
	}	

	/**
	 * Binds one page view to its six entries and handles taps on its cells. Button index k matches
	 * slot k in the page list and the cell with the same letter.
	 */
	public class ScenePageHolder implements View.OnClickListener {
		public static final int BUTTON_INDEX_A = 0;
		public static final int BUTTON_INDEX_B = 1;
		public static final int BUTTON_INDEX_C = 2;
		public static final int BUTTON_INDEX_D = 3;
		public static final int BUTTON_INDEX_E = 4;
		public static final int BUTTON_INDEX_F = 5;
		
		View mRoot;
		private List<SceneModeHolder> scenes;
		private List<LnkgSceneModeExport> scenesData;

		public ScenePageHolder(View root) {
			super();
			mRoot = root;
			scenes = new ArrayList<SceneModeFragment.SceneModeHolder>();
			
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_a, 
					   R.id.tv_main_list_quick_btn_a, R.id.iv_main_list_quick_btn_a,
					   R.id.iv_quick_btn_a_last_exe, R.id.iv_main_list_quick_btn_add_a));
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_b, 
					   R.id.tv_main_list_quick_btn_b, R.id.iv_main_list_quick_btn_b,
					   R.id.iv_quick_btn_b_last_exe, R.id.iv_main_list_quick_btn_add_b));
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_c, 
					   R.id.tv_main_list_quick_btn_c, R.id.iv_main_list_quick_btn_c,
					   R.id.iv_quick_btn_c_last_exe, R.id.iv_main_list_quick_btn_add_c));
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_d, 
					   R.id.tv_main_list_quick_btn_d, R.id.iv_main_list_quick_btn_d,
					   R.id.iv_quick_btn_d_last_exe, R.id.iv_main_list_quick_btn_add_d));
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_e, 
					   R.id.tv_main_list_quick_btn_e, R.id.iv_main_list_quick_btn_e,
					   R.id.iv_quick_btn_e_last_exe, R.id.iv_main_list_quick_btn_add_e));
			scenes.add(new SceneModeHolder(mRoot, R.id.ll_main_list_quick_btn_f, 
					   R.id.tv_main_list_quick_btn_f, R.id.iv_main_list_quick_btn_f,
					   R.id.iv_quick_btn_f_last_exe, R.id.iv_main_list_quick_btn_add_f));
			
			// 设置所有情景按钮的OnClickListener
			for (SceneModeHolder sceneModeHolder : scenes) {
			    sceneModeHolder.mLayout.setOnClickListener(this);
			}
		}

		/**
		 * The list reference is stored even when it is not exactly six entries long. In that case
		 * the cells keep their old look and onClick ignores taps.
		 */
		public void updateData(List<LnkgSceneModeExport> datas) {
			scenesData = datas;
			
			// 设置UI
			if (scenesData != null && scenesData.size() == PAGE_SCENE_SIZE) {
			    for (int k = 0; k < scenesData.size() && k < scenes.size(); ++k) {
			        LnkgSceneModeExport item = scenesData.get(k);
			        scenes.get(k).update(item, k);
			    }
			}
		}

        public void setRoot(View root) {
            mRoot = root;
        }

        /**
         * Each cell id maps to its fixed slot, so a click reads the entry that is showing there
         * now.
         */
        @Override
        public void onClick(View v) {
            if (scenesData == null || scenesData.size() != PAGE_SCENE_SIZE) {
                return;
            }
            
            // 处理按钮点击
            if (v.getId() == R.id.ll_main_list_quick_btn_a) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_A));
                
            } else if (v.getId() == R.id.ll_main_list_quick_btn_b) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_B));
                
            } else if (v.getId() == R.id.ll_main_list_quick_btn_c) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_C));
                
            } else if (v.getId() == R.id.ll_main_list_quick_btn_d) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_D));
                
            } else if (v.getId() == R.id.ll_main_list_quick_btn_e) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_E));
                
            } else if (v.getId() == R.id.ll_main_list_quick_btn_f) {
                this.handleSceneModeClick(scenesData.get(BUTTON_INDEX_F));
            }
        }
        
        /**
         * <p>
         *      处理情景模式按钮点击事件
         * </p>
         * @param info 这个按钮对应的情景模式信息
         */
        private void handleSceneModeClick(LnkgSceneModeExport info) {
            // 空数据（家还未创建好）
            if (info.isEmptyData) {
                AlertToast.showAlert(getContext(), getContext().getString(R.string.linkage_family_no_family_info_tips));
                return;
            }
            
            // 数据需要隐藏
            else if (info.showNone) {
                return;
            }
            
            // 数据为添加
            else if (info.showAsAdd && info.addRawIndex >= 0) {
                // An add entry with a negative addRawIndex does not open the editor here. It falls
                // through to the mInner check below.
                UIHelper.gotoSceneModeEditPage((BaseActivity) getActivity(), true, 0, info.addRawIndex);
                return;
            }
            
            //数据正常
            else if (info.mInner != null) {
                // 如果联动已绑定规则，则执行它
                if (info.mInner.isBound) {
                    executeRule(info.mInner.bindRuleId);
                } 
                // 否则进入编辑界面
                else {
                    // An unbound scene opens the editor at its own rawIndex. A bound one runs its
                    // rule right away.
                    UIHelper.gotoSceneModeEditPage((BaseActivity) getActivity(), true, 0, info.mInner.rawIndex);
                }
            }
        }
	}
	
    /**
     * 执行rule
     */
    private void executeRule(int ruleId) {
        // The sound and the analytics click are recorded before the rule runs, whatever the
        // result. soundUtls comes from initData, so it must have run before any tap.
        soundUtls.playSound(1);
        UserAnalysisAgent.Click.sceneExec(getActivity());
        int ret = LinkageManager.getInstance().communityRuleExec(ruleId);
        Log.Activity.d("--debug ruleId:" + ruleId);
        Log.Activity.d("--debug communityRuleExec ret:" + ret);
        // A return value of 0 from communityRuleExec counts as success. Any other value shows the
        // failure toast.
        if (ret == 0) {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_success));
        } else {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_fail));
        }
    }
	
	/**
	 * The data is rebuilt before notifying, because the notify step counts pages from the new
	 * mPagerData to size the POSITION_NONE countdown.
	 */
	private void refreshUI() {
	    if (isAttached()) {
	        refreshData();
	        mAdapter.notifyDataSetChanged();
	    }
	}
	
	private void refreshData() {
	    if (!isAttached()) {
	        return;
	    }
	    
	    // Old pages are cleared first, so each refresh rebuilds mPagerData from scratch and never
	    // appends to stale pages.
	    mPagerData.clear();
	    List<LnkgSceneMode> modeList = SceneUtils.getShownData();

	    // 空数据处理
	    if (modeList.isEmpty()) {
	        // With no scenes, exactly one page of default placeholders is shown, and its last cell
	        // is the add button.
	        addEmptyData();
	        
	    // 真实数据处理
	    } else {
	        // Each scene is wrapped with the false flag, and addRealData then paginates these
	        // wrappers.
	        List<LnkgSceneModeExport> editableData = new ArrayList<LnkgSceneModeExport>();
	        for (LnkgSceneMode mode : modeList) {
	            LnkgSceneModeExport exportMode = new LnkgSceneModeExport(mode, false);
	            editableData.add(exportMode);
	        }
	        addRealData(editableData);
	    }
	}
}
