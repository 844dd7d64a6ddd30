/*
 * Shows the current community's scenes in a three-column grid and lets an admin edit, rename,
 * delete, reorder, shortcut or pin them to the notification bar. refreshPageUi rebuilds mListData
 * from the scene manager and injects this fragment's listeners and the drag helper into each item.
 * A long press on a bound scene, or the sort entry of the more menu, enters edit mode, which shows
 * only bound scenes and drops click handling. Drags reorder mListData in place, and the complete
 * button saves that order and leaves edit mode. Events are only received between resume and pause.
 */
package com.galmevo.lnkg.ui.scene;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.data.SceneManageData;
import com.galmevo.lnkg.ui.scene.data.SceneManageDecoration;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleDragAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 社区场景管理，支持手动排序场景，快捷方式，通知栏设置等。
 */
public class CmtySceneManageFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, IItemLongClickListener<BaseHolderData>,
        KitEventHandler {

    /** 场景名称默认最大长度 */
    private static final int DEF_MAX_LEN = 24;

    /**
     * Positions in the items array built by showEditDialog; the titles there must stay in this
     * order.
     */
    private static final int INDEX_EDIT        = 0;
    private static final int INDEX_RENAME      = 1;
    private static final int INDEX_SHORTCUT    = 2;
    private static final int INDEX_DEL         = 3;

    /** 社区场景接口 */
    private LnkgCmntyInterface mCmntyInterface;
    /** 用于拖动排序的拖动帮助类 */
    private ItemTouchHelper mItemTouchHelper;
    /** 更多菜单 */
    private PopMenu mMenu;
    /** 是否处于编辑模式 */
    private boolean isEditMode = false;
    /** 列表数据 */
    private List<BaseHolderData> mListData;


    /**
     * 拖动排序监听
     */
    private SimpleDragAdapter.OnItemDragListener mDragListener = new SimpleDragAdapter.OnItemDragListener() {
        // Moves the dragged item by swapping neighbours one step at a time, so the items between
        // shift by one. For example, src 1 and target 3 swaps (1,2) then (2,3), so the item ends
        // at 3 and the old 2 and 3 move to 1 and 2. Only mListData changes here; the order is
        // saved when the complete button is pressed.
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            Log.Fragment.d("move sort item, srcPosition[%d]->: targetPosition[%d]",
                    srcPosition, targetPosition);
            if (srcPosition < targetPosition) {
                //元素移动，从小到大
                for (int i = srcPosition; i < targetPosition; ++i) {
                    Collections.swap(mListData, i, i + 1);
                }
            } else {
                //元素移动，从大到小
                for (int i = srcPosition; i > targetPosition; --i) {
                    Collections.swap(mListData, i, i - 1);
                }
            }
            return true;
        }

        @Override
        public void onSwiped(BaseHolderData baseHolderData) {
            //do nothing
        }
    };

    /**
     * Returns whether the community interface was obtained; the delete dialog and createShortcut
     * use it later without another null check.
     */
    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mCmntyInterface != null;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        super.initView();
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_scene_title));
        // Three columns per row.
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setItemDecoration(new SceneManageDecoration());
        SimpleDragAdapter adapter = SimpleAdapterHelper.dragAdapter();
        mItemTouchHelper = adapter.getItemTouchHelper();
        //禁用自动拖动，后续使用手动拖动
        adapter.setLongPressDragEnabled(false);
        adapter.setItemSwipeEnable(false);//禁用滑动删除
        adapter.setItemDragListener(mDragListener);
        setAdapter(adapter);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Matches the registration in onCompatResume, so no events reach a paused page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for the current community's handle with the bounds 500 and 699; re-read on
        // each resume.
        int cmntyHandle = ((CmntyApiFactory) UiShareData.sApiFactory)
                .getCurCmntyHandle();
        ShareData.sKitEventDispatcher.registerEvent(
                this,
                cmntyHandle,
                500,
                699
        );
    }

    @Override
    public void onItemClick(View view, BaseHolderData item) {
        // Pad items get an alert; bound scenes open the edit, rename, shortcut and delete dialog;
        // unbound scenes go straight to the edit page.
        if (!(item instanceof CmtySceneItemData)) {
            return;
        }
        CmtySceneItemData scene = (CmtySceneItemData) item;
        if (scene.isPadItem) {
            showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));
            return;
        }
        if (scene.isBound) {
            showEditDialog(scene);
        } else {
            CmtySceneEditFragment.showThisPage(getContext(), scene.mRuleId, scene.mRawIndex);
        }
    }

    @Override
    public boolean onItemLongClick(View view, BaseHolderData item) {
        // Returns false without handling in edit mode or for unbound and non-scene items;
        // otherwise enters edit mode once.
        if (isEditMode || !(item instanceof CmtySceneItemData)) {
            return false;
        }
        CmtySceneItemData scene = (CmtySceneItemData) item;
        if (!scene.isBound) {
            return false;
        }
        isEditMode = true;
        showEditMode();
        return true;
    }

    @Override
    public void onKitEventReceived(int eventType, int handle0, int handle1) {
        switch (eventType) {
            // Only event type 502 refreshes the list, and never in edit mode, since rebuilding
            // would throw away an unsaved drag order.
            case 502:
                if (isEditMode) { //编辑模式下不刷新
                    break;
                }
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        // In edit mode the complete button set by showEditMode stays; the more button is only
        // added outside edit mode and for a non-empty list.
        if (!isEditMode && !mListData.isEmpty()) {
            showMoreTitleBtn();
        }
        updateListDatas(mListData);
    }

    /**
     * 准备列表数据结构
     */
    private void prepareListData() {
        // The same list object is reused and refilled, so references to mListData held elsewhere
        // see the new content.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }
        // Items that are not SceneManageData are skipped. Edit mode is set on every kept item so
        // its holder can draw the right state.
        for (BaseHolderData item : LnkgShareData.sSceneManager.getSceneData(true)) {
            if (item instanceof SceneManageData) {
                SceneManageData sceneData = (SceneManageData) item;
                sceneData.isEditMode = isEditMode;

                // Items with isShowNone get no drag helper and no listeners.
                if (!sceneData.isShowNone) {
                    sceneData.mItemTouchHelper = mItemTouchHelper;
                    //向item对象注入监听，编辑模式下，不注入item单击监听
                    sceneData.mItemClickListener = isEditMode ? null : this;
                    //向item对象注入长按事件监听
                    sceneData.mItemLongClickListener = this;
                }

                // Listeners are injected before this filter, so unbound items skipped here still
                // hold them.
                if (isEditMode && !sceneData.isBound) {
                    // 编辑模式下，只添加已绑定的场景
                    continue;
                }
                mListData.add(sceneData);
            }
        }
    }

    /**
     * 显示编辑模式
     */
    private void showEditMode() {
        // Swaps the title button before refreshing, so refreshPageUi in edit mode keeps the
        // complete button.
        showCompleteTitleBtn();
        isEditMode = true;
        refreshPageUi();
    }

    /**
     * 显示完成按钮，标题栏完成按钮
     */
    private void showCompleteTitleBtn() {
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //同步排序
                LnkgShareData.sSceneManager.saveSortResult(mListData);
                // Edit mode is cleared before the refresh so the full list comes back and the more
                // button is shown again.
                isEditMode = false;
                refreshPageUi();
            }
        });
    }

    /**
     * 显示更多菜单按钮，标题栏更多按钮
     */
    private void showMoreTitleBtn() {
        //标题栏添加更多
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });
    }

    /**
     * 显示更多菜单
     * @param view 锚点
     */
    private void showMoreMenu(View view) {
        // The menu is built once and reused on later clicks.
        if (mMenu == null) {
            mMenu = new PopMenu(getActivity());
            PopMenuItem orderItem = new PopMenuItem(
                    R.drawable.lnkg_scene_menu_sort, ThemeManager.getString(R.string.cmty_scene_title_btn_order));
            mMenu.addItem(orderItem);
            PopMenuItem noti_onoff = new PopMenuItem(
                    R.drawable.lnkg_scene_menu_noti_onff, ThemeManager.getString(R.string.cmty_scene_title_btn_noti_onoff));
            mMenu.addItem(noti_onoff);
            mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                // The clicked entry is matched by comparing its title with the same theme strings
                // used to build it.
                @Override
                public void onItemClick(String title) {
                    //排序菜单，通知栏快捷方式菜单
                    if (ThemeManager.getString(R.string.cmty_scene_title_btn_order).equals(title)) {
                        showEditMode();
                    } else if (ThemeManager.getString(R.string.cmty_scene_title_btn_noti_onoff).equals(title)) {
                        SimpleActivity.startFragment(getContext(), CmtySceneNotiBarSetFragment.class);
                    }
                }
            });
        }
        mMenu.show(view);
    }


    /**
     * 重命名对话框
     * @param scene 待重命名场景
     */
    private void showRenameDialog(final CmtySceneItemData scene) {
        final TextInputDialogFragment dialogFragment =
                DialogFactory.buildInputTextDialog("", scene.mTitle);
        dialogFragment.setTitle(R.string.bsvw_comm_rename);
        dialogFragment.setTextMaxLength(DEF_MAX_LEN);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name or a user without admin permission leaves the dialog action
                // without any change.
                String newName = dialogFragment.getCurrentValue();
                if (SysUtils.Text.isEmpty(newName)) {
                    //名称为空，不处理
                    return;
                }

                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                LnkgCmntyInterface capi = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (capi != null) {
                    // The item's title and view are updated locally before the rename call; the
                    // interface gets one more than mRawIndex, the same offset the delete call
                    // uses.
                    scene.mTitle = newName;
                    scene.notifyDataChanged();
                    capi.modSceneRuleName(scene.mRawIndex + 1, newName);
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 删除对话框
     * @param scene 待删除场景
     */
    private void showDelDialog(final CmtySceneItemData scene) {
        MsgDialogFragment fragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.cmty_scene_del_confirm),
                0);
        fragment.setTitle(R.string.bsvw_comm_delete);
        fragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without admin permission nothing is deleted. On success the scene's notification
                // is removed by rule id too.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                mCmntyInterface.delSceneRule(scene.mRawIndex + 1);

                // 同时移除场景通知
                LnkgShareData.sSceneManager.removeSceneNoti(scene.mRuleId);
            }
        });
        fragment.show(this);
    }

    /**
     * 显示编辑对话框
     * @param scene 待处理场景
     */
    private void showEditDialog(final CmtySceneItemData scene) {
        // Entry order must match the INDEX constants; colors runs parallel, with the delete entry
        // in the warning color.
        final String[] items = new String[] {
                ThemeManager.getString(R.string.bsvw_comm_edit),
                ThemeManager.getString(R.string.bsvw_comm_rename),
                ThemeManager.getString(R.string.cmty_scene_edit_create_shortcut),
                ThemeManager.getString(R.string.bsvw_comm_delete)
        };
        final int colors[] = new int[]{
                getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_strip_text),
                getResources().getColor(R.color.bsvw_swipe_list_text_warming),
        };
        StripDialogFragment fragment = DialogFactory.buildStripDialog(
                "", items,
                colors);
        // The clicked title is compared with each entry; the first equal one is used.
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                //编辑、重命名、快捷方式、删除
                if (items[INDEX_EDIT].equals(title)) {
                    gotoEditPage(scene);
                } else if (items[INDEX_RENAME].equals(title)) {
                    showRenameDialog(scene);
                } else if (items[INDEX_SHORTCUT].equals(title)) {
                    createShortcut(scene);
                } else if (items[INDEX_DEL].equals(title)) {
                    showDelDialog(scene);
                }
            }
        });
        fragment.show(this);
    }


    /**
     * 跳转到编辑页面
     * @param scene 待编辑的场景
     */
    private void gotoEditPage(CmtySceneItemData scene) {
        CmtySceneEditFragment.showThisPage(getContext(), scene.mRuleId, scene.mRawIndex);
    }

    /**
     * 创建快捷方式
     * @param scene 待创建快捷方式的场景
     */
    private void createShortcut(CmtySceneItemData scene) {
        // Null or unbound scenes are ignored; for the rest the scene is looked up by rule id and
        // no shortcut is made if none is found.
        if (scene == null || !scene.isBound) {
            return;
        }

        ClibLnkgScene lnkgScene = LnkgShareData.sSceneManager.getSceneByRuleId(mCmntyInterface, scene.mRuleId);
        if (lnkgScene != null) {
            // The shortcut is created with the looked-up scene's own name.
            lnkgScene.createLauncher(lnkgScene.mName);
        }
    }
}
