/*
 * Shows the scene-mode shortcuts in a three-column grid and lets the user open, rename or delete
 * them, make desktop shortcuts from them, and reorder them. refreshData rebuilds mSceneModes from
 * SceneUtils on resume and on some CallbackHandler messages. It appends an add tile, pads later
 * pages to six entries and, when no saved order exists, rearranges entries inside each later page.
 * Sorting mode starts from the title menu or the adapter, rebuilds the list without first-page
 * defaults or pads, and blocks automatic refreshes until Complete saves the order. Taps reach
 * onClickScene, which opens the edit page or a strip dialog whose rename and delete actions call
 * LinkageManager with rawIndex + 1.
 */
package com.galmevo.deviceslist.shortcut;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeExport;
import com.galmevo.deviceslist.shortcut.trag.DefaultItemTouchHelpCallback;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneModeManageActivity extends BaseActivity implements
		SceneModeManageAdapter.OnSceneModeClickListener{

	/**
	 * Column count of the grid only; the page arithmetic in refreshData uses its own fixed page
	 * size of 6.
	 */
	private static final int COLUMNS = 3;
	private RecyclerView mRvSceneList;
	private SceneModeManageAdapter mAdapter;
	/**
	 * After a refresh this holds the real scenes, possibly one add tile and any pad entries; the
	 * dialogs index into it by adapter position.
	 */
	private List<LnkgSceneModeExport> mSceneModes = new ArrayList<>();
	private PopMenu mMenu;
	/**
	 * True from showEditMode until Complete is tapped; while it is true neither onResume nor
	 * CallbackHandler rebuilds the list.
	 */
	private boolean isSorting = false;

	@Override
	protected void CallbackHandler(int what, int para1, int para2) {
		super.CallbackHandler(what, para1, para2);
		// These message codes all lead to the same non-edit refresh, which is skipped during
		// sorting so the order being arranged is not replaced.
		switch (what) {
			case 4:
			case 2102:
			case 2118:
			case 2159:
				if (!isSorting) {
					refreshData(false);
				}
				break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.scene_mode_title));
		mRvSceneList = (RecyclerView) subFindViewById(R.id.rv_scene_mode_manage_list);
		GridLayoutManager manager = new GridLayoutManager(this, COLUMNS);
		mRvSceneList.setLayoutManager(manager);
		mAdapter = new SceneModeManageAdapter(this, mSceneModes);
		mAdapter.setSceneModeClickListener(this);
		mRvSceneList.setAdapter(mAdapter);
		mRvSceneList.addItemDecoration(new SceneItemDecoration(this));

		// Dragging through the callback's own switch is turned off, and the helper is handed to
		// the adapter.
		DefaultItemTouchHelpCallback callback = new DefaultItemTouchHelpCallback(mAdapter);
		callback.setDragEnable(false);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mRvSceneList);
		mAdapter.setItemTouchHelper(helper);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_mode_manage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While sorting, the list is not rebuilt, as for the callbacks, so the dragged order and
		// the Complete button stay.
		if (!isSorting) {
			refreshData(false);
		}
	}

	@Override
	public void onShowEditMode(int pos) {
		// Positions come from the adapter and are checked against the current list size before
		// use.
		if (pos < 0 || pos >= mSceneModes.size()) {
			return;
		}

		Log.Activity.e("--debug onShowEditMode:" + pos);
		mAdapter.setEditMode(true);
		showEditMode();

	}

	@Override
	public void onClickScene(int pos) {
		if (pos < 0 || pos >= mSceneModes.size()) {
			return;
		}

		// Taps do nothing while sorting.
		if (mAdapter.isEditMode()) {
			return;
		}

		LnkgSceneModeExport lnkgSceneModeExport = mSceneModes.get(pos);
		// Add tile: new scene at addRawIndex unless full; unbound scene: new scene at its own
		// rawIndex; anything else: the action dialog.
		if (lnkgSceneModeExport.showAsAdd) {
			if (SceneUtils.sceneReachMax(mSceneModes)) {
				AlertToast.showAlert(this, "放不下咯！");
			} else {
				gotoEditScenePage(true, 0, lnkgSceneModeExport.addRawIndex);
			}
		} else if (lnkgSceneModeExport.mInner != null
				&& !lnkgSceneModeExport.mInner.isBound) {
			gotoEditScenePage(true, 0, lnkgSceneModeExport.mInner.rawIndex);
		} else {
			showEditDialog(pos);
		}
	}


	private void gotoEditScenePage(boolean isNewMode, int ruleId, int rawIndex) {
		UIHelper.gotoSceneModeEditPage(this, isNewMode, ruleId, rawIndex);
	}

	/**场景数据刷新*/
	private void refreshData(boolean isEditMode) {
		// Bound scenes are counted while wrapping each entry, so the title buttons below depend
		// only on the raw data, not on add or pad entries.
		List<LnkgSceneMode> data = SceneUtils.getShownData();

		mSceneModes.clear();

		/*已绑定的场景数量*/
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			LnkgSceneMode lnkgSceneMode = data.get(i);
			LnkgSceneModeExport export = new LnkgSceneModeExport(lnkgSceneMode, false);
			mSceneModes.add(export);
			if (lnkgSceneMode.isBound) {
				count++;
			}
		}

		// Buttons are cleared first and added back only when at least one scene is bound; with
		// none bound the title bar has no button at all.
		cleranTitleButton();

		if (count > 0) {
			if (isEditMode) {
				showCompleteTitleBtn();
			} else {
				showDefTitleBtn();
			}
		}

		// Read once before the add tile and pads are appended; a false result turns on the
		// per-page rearranging further down.
		boolean sceneSouldResort = SceneUtils.getSortResult(mSceneModes);

		/*非编辑状态下创建添加项*/
		if (!isEditMode) {
			// With exactly six entries and the sixth unbound, that sixth entry becomes the add
			// tile and the method returns early, so no extra add tile, padding or rearranging
			// happens.
			if (mSceneModes.size() == 6) {/*第6项未绑定时，显示为添加*/
				LnkgSceneModeExport lnkgSceneMode = mSceneModes.get(5);
				if (lnkgSceneMode.mInner != null && !lnkgSceneMode.mInner.isBound) {
					lnkgSceneMode.showAsAdd = true;
					lnkgSceneMode.addRawIndex = SceneUtils.getAddRawIndex();
					mAdapter.notifyDataSetChanged();
					return;
				}
			}

			if (!SceneUtils.sceneReachMax(mSceneModes)) {
				LnkgSceneModeExport export = new LnkgSceneModeExport(null, true);
				export.addRawIndex = SceneUtils.getAddRawIndex();
				// The new add tile's sortedIndex is its own position at the end of the list.
				export.sortedIndex = mSceneModes.size();
				mSceneModes.add(export);
			}
		}

		/*-------------------填充pad数据，每页6项------------------------*/
		if (mSceneModes.size() > 6) {
			/*获取页数*/
			int datasize = mSceneModes.size();
			// Example: 8 entries give (8+6)/6 = 2 pages; 12 entries give 18/6 = 3, but since 12 %
			// 6 == 0 this is reset to 12/6 = 2.
			int pagenum = (datasize + 6)/ 6;
			if (datasize == 24 || datasize % 6 == 0) {
				pagenum = datasize / 6;
			}
			for (int curpage = 2; curpage <= pagenum; curpage++) {
				/*填充最后一页数据*/
				if (curpage == pagenum) {
					// Example: 8 entries on 2 pages leave 8 - 6 = 2 on the last page, so 4 pads
					// are added and the list grows to 12.
					int padcount = 6 - (datasize - (pagenum - 1) * 6);
					for (int i = 0; i < padcount; i++) {
						mSceneModes.add(new LnkgSceneModeExport(true));
					}
				}

				/*未保存过排序结果时，按页调整数据顺序*/
				if (!sceneSouldResort) {
					// The last page's pads are appended in the same pass just before this call, so
					// every index swapPageData touches exists.
					swapPageData(curpage - 1, mSceneModes);
				}
			}
		}

		// The sorting list keeps no add tile, no pads and no default scenes from the first six
		// positions.
		if (isEditMode) {
			List<LnkgSceneModeExport> removeSceneList = new ArrayList<>();
			/*移除第一页默认项和pad项*/
			for (int i = 0; i < mSceneModes.size(); i++) {
				LnkgSceneModeExport scene = mSceneModes.get(i);
				boolean isFirstPage = i < 6;
				if ((isFirstPage && scene.isFirstPageDefScene())
						|| scene.isPadItem()) {
					removeSceneList.add(scene);
				}
			}
			if (!removeSceneList.isEmpty()) {
				mSceneModes.removeAll(removeSceneList);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 按分页方式交换数据*/
	private void swapPageData(int page, List<LnkgSceneModeExport> list) {
		// Only positions 1 to 4 of the page move. For page 1 (indexes 7 to 10 holding a, b, c, d)
		// the three swaps give b, d, a, c, while indexes 6 and 11 stay put.
		int index1 = page * 6 + 1;
		int index2 = index1 + 1;
		int index3 = index2 + 1;
		int index4 = index3 + 1;
		Collections.swap(list, index1, index3);
		Collections.swap(list, index1, index4);
		Collections.swap(list, index1, index2);
	}

	/**进入编辑模式*/
	private void showEditMode() {
		// Set before the rebuild so that no callback or resume refresh replaces the sorting list.
		isSorting = true;
		mAdapter.setEditMode(true);

		cleranTitleButton();
		refreshData(true);
	}

	/**完成按钮*/
	private void showCompleteTitleBtn() {
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the list exactly as arranged, which in sorting mode holds no pads and no
				// first-page defaults.
				SceneUtils.saveSortResult(mSceneModes);
				isSorting = false;
				cleranTitleButton();
				showDefTitleBtn();
				mAdapter.setEditMode(false);
				// Only an add tile is appended here; no padding or page rearranging is redone
				// until the next refreshData.
				showOrderedList();
			}
		});
	}

	/**非编辑状态标题按钮*/
	private void showDefTitleBtn() {
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is built on the first tap and reused after that.
				if (mMenu == null) {
					mMenu = new PopMenu(SceneModeManageActivity.this);
					PopMenuItem item = new PopMenuItem(R.drawable.more_menu_scene_sort,
							getString(R.string.scene_mode_title_btn_order));
					mMenu.addItem(item);
					item = new PopMenuItem(R.drawable.more_menu_scene_noti_onff,
							getString(R.string.scene_mode_title_btn_noti_onoff));
					mMenu.addItem(item);
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String name) {
							// Menu items are told apart by their label text, not by their
							// position.
							if (getString(R.string.scene_mode_title_btn_order).equals(name)) {
								showEditMode();
							} else if (getString(R.string.scene_mode_title_btn_noti_onoff).equals(name)) {
								Bundle bd = new Bundle();
								UIHelper.showPage(SceneModeManageActivity.this,
										SceneModeNotificationBarSetActivity.class, bd);
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}

	/**显示排序后的列表，补充添加项*/
	private void showOrderedList() {
		// Puts back the add tile that sorting mode removed, unless the scenes have reached the
		// maximum.
		if (!SceneUtils.sceneReachMax(mSceneModes)) {
			LnkgSceneModeExport export = new LnkgSceneModeExport(null, true);
			export.addRawIndex = SceneUtils.getAddRawIndex();
			mSceneModes.add(export);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建桌面快捷方式，仅对已绑定场景有效*/
	private void handleCreateShortcut(int pos) {
		LnkgSceneMode lnkgSceneMode = mSceneModes.get(pos).mInner;
		// Only bound scenes have a bindRuleId to place on the desktop; for anything else nothing
		// happens.
		if (lnkgSceneMode != null && lnkgSceneMode.isBound) {
			SceneUtils.createDesktopShortcut(this, lnkgSceneMode.name, lnkgSceneMode.bindRuleId);
		}
	}

	/**
	 * 编辑场景*/
	private void handleEdit(int pos) {
		LnkgSceneMode lnkgSceneMode = mSceneModes.get(pos).mInner;
		if (lnkgSceneMode == null) {
			return;
		}
		// Bound scenes open in edit mode with their rule id; unbound ones open as a new scene with
		// rule id 0 at the same rawIndex.
		if (lnkgSceneMode.isBound) {
			gotoEditScenePage(false, lnkgSceneMode.bindRuleId, lnkgSceneMode.rawIndex);
		} else {
			gotoEditScenePage(true, 0, lnkgSceneMode.rawIndex);
		}
	}

	/**
	 * 编辑对话框*/
	private void showEditDialog(final int pos) {
		final StripDialog dialog = new StripDialog(this);
		String[] arrays = new String[] {getString(R.string.common_edit), getString(R.string.equip_modname),
				getString(R.string.scene_mode_edit_create_desktop_shortcut), getString(R.string.common_del_dev)};
		// Colours line up by index with the labels; only the last item, delete, uses a different
		// colour.
		int[] colors = new int[]{getResources().getColor(R.color.strip_text),
				getResources().getColor(R.color.strip_text),
				getResources().getColor(R.color.strip_text),
				getResources().getColor(R.color.slide_del)};
		dialog.setItems(arrays, colors);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog stripDialog, String name, int position) {
				stripDialog.dismiss();
				// The choice is matched by label text, and pos is the position captured when the
				// dialog was opened.
				if (name.equals(getString(R.string.common_edit))) {
					handleEdit(pos);
				} else if (name.equals(getString(R.string.equip_modname))) {
					showRenameDialog(pos);
				} else if (name.equals(getString(R.string.scene_mode_edit_create_desktop_shortcut))) {
					handleCreateShortcut(pos);
				} else if (name.equals(getString(R.string.common_del_dev))) {
					showDeleteDialog(pos);
				}
			}
		});
		dialog.show();
	}

	/**重命名对话框*/
	private void showRenameDialog(final int pos) {
		final int textColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		/*名称输入监听*/
		EditTextWatcher watcher = new EditTextWatcher(ClearableLinedEditText.getDefMaxLen());
		watcher.setEditText(dialog.getEditView(), getString(R.string.common_name_too_long));
		dialog.addEditTextWatcher(watcher);

		dialog.setTitleTextColor(Color.BLACK);
		dialog.setButtonTextColor(textColor);
		dialog.setEditInputType(EditorInfo.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(textColor);
		dialog.initEditInputType();
		// The current name is shown as a hint, so the field starts empty and an unchanged OK leads
		// to the empty-name toast.
		dialog.setEditHintText(mSceneModes.get(pos).mInner.name);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(R.string.equip_modname));
		dialog.setLineColor(textColor);
		dialog.setTitleSize(ScreenUtil.px2sp(this,
				getResources().getDimensionPixelSize(R.dimen.text_size_big)), 0);

		dialog.setPositiveButtonTextColor(getResources().
				getColor(R.color.strip_text));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the permission check, so a failed check ends with no
				// message.
				dialog.dismiss();
				if (PermissionManager.checkPermission(203)) {
					String name = dialog.getTypeString();
					if (TextUtils.isEmpty(name)) {
						AlertToast.showAlert(SceneModeManageActivity.this, getString(R.string.scene_mode_empty_name_tips));
						return;
					}
					LnkgSceneMode lnkgSceneMode = mSceneModes.get(pos).mInner;
					if (lnkgSceneMode == null) {
						return;
					}
					// LinkageManager takes a position one higher than rawIndex; a nonzero result
					// means failure, and on success nothing is updated here.
					int ret = LinkageManager.getInstance().modShortcutNameOfCurCommunity(lnkgSceneMode.rawIndex + 1, name);
					if (ret != 0) {
						AlertToast.showShortAlert(SceneModeManageActivity.this, getString(R.string.common_fail));
					}
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**场景删除对话框*/
	private void showDeleteDialog(final int pos) {
		final int textColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		float size = getResources().getDimensionPixelSize(R.dimen.text_size_big);

		dialog.setTitle(getString(R.string.common_del_dev));
		dialog.setTitleTextColor(Color.BLACK);
		dialog.setTitleSize(ScreenUtil.px2sp(this, size), 0);
		dialog.setButtonTextColor(textColor);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLineColor(textColor);
		dialog.setMsg(getString(R.string.scene_mode_del_confirm));
		dialog.setPositiveButtonTextColor(getResources().
				getColor(R.color.strip_text));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Same order as rename: dismiss first, then the permission check, and failure is
				// silent.
				if (PermissionManager.checkPermission(202)) {
					LnkgSceneMode lnkgSceneMode = mSceneModes.get(pos).mInner;
					if (lnkgSceneMode == null) {
						return;
					}
					int ret = LinkageManager.getInstance().delShortcutOfCurCommunity(lnkgSceneMode.rawIndex + 1);
					if (ret == 0) {
						// Only after a successful delete is the scene's notification flag cleared
						// and its notification entry removed.
						SceneUtils.setShowSceneNotiFlag(lnkgSceneMode, false);
						SceneUtils.removeNotiScene(SceneModeManageActivity.this, lnkgSceneMode);
					} else {
						AlertToast.showShortAlert(SceneModeManageActivity.this, getString(R.string.common_fail));
					}

				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


}
