/*
 * Remote-control page for a light remote. It shows a three-column grid of six keys (A, B, ALL, C,
 * D, power) and a list of the online lights bound to the remote. The remote is passed in through
 * the static sRmtDev, set by showThisPage; initDatas copies it into fields and requires a lamp
 * remote. A refresh enables each key when an online light is linked to it and rebuilds the light
 * list. Key taps open a group control page or switch power for all online lights. Category-4 kit
 * events, and a delayed refresh loop after key configuration, re-run initDatas and the refresh;
 * onDestroy clears sRmtDev.
 */
package com.galmevo.mcblight.ui.rmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.helper.McbLightRmtCtrlHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbLightRemoteFragment extends BaseListFragment
        implements OnSwipeMenuItemClickListener, KitEventHandler{
	/**
	 * refreshTopList accepts only a key array of exactly this length; any other length, or null,
	 * disables every key except power.
	 */
	private final static int RMT_KEY_NUM = 4;

	/**
	 * Passed to McbLightRemoteSetFragment; onActivityResult uses it to start the delayed refresh
	 * only for that page's OK result.
	 */
	private final static int REQUEST_CD = 1001;
	private final static int DELAY_REAL_REFRESH = 5 * 1000;// 控制之后,延时实时刷新的时间
	private final static int DELAY_REAL_REFRESH_TIMES = 2;// 延时实时刷新次数

	private final static int DEF_GRID_SIZE = 3;// 默认每行的列数
	/**
	 * Action ids are matched in mTopListItemClick and getTopListItemByAction; their numeric order
	 * is unrelated to grid order, which initView sets.
	 */
	private final static int ACTION_A = 1;
	private final static int ACTION_B = 2;
	private final static int ACTION_C = 3;
	private final static int ACTION_D = 4;
	private final static int ACTION_ALL = 5;
	private final static int ACTION_POWER = 6;

	private LightPowerInterface mPowerImpl;
	private BaseRecyclerAdapter mTopListAdapter;
	private List<McbRmtKeyItemData> mTopListItems = new ArrayList<>();

	private int mRmtId;
	private McbLightRmtDev mRmtDev;
	private ClibLampRemote mLampRemote;
	private List<DevListData> mLightList = new ArrayList<>();
	/**
	 * Static hand-off between showThisPage and initDatas, shared by every instance.
	 * mPostRealRefresh replaces it with a fresh lookup, and onDestroy sets it to null.
	 */
	public static McbLightRmtDev sRmtDev;

	/**
	 * mOriData is always a McbLightSlave here because createLightData sets it.
	 */
	private IItemClickListener<BaseHolderData> mLightItemClick = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View v, BaseHolderData holderData) {
			McbLightSlave light = (McbLightSlave) holderData.mOriData;
			light.gotoControlPage(McbLightRemoteFragment.this, true);
		}
	};
	/**
	 * 遥控器按键的点击
	 */
	private IItemClickListener<BaseHolderData> mTopListItemClick = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View v, BaseHolderData holderData) {
			McbRmtKeyItemData topItemData = (McbRmtKeyItemData) holderData;
			McbLightRmtCtrlHelper ctrlHelper = null;
			// Keys A to D map to groups 0 to 3 and ALL maps to 7. Power is handled inline and
			// leaves ctrlHelper null, so no page opens for it.
			switch (topItemData.mAction) {
			case ACTION_A:
				ctrlHelper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 0);
				break;
			case ACTION_B:
				ctrlHelper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 1);
				break;
			case ACTION_C:
				ctrlHelper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 2);
				break;
			case ACTION_D:
				ctrlHelper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 3);
				break;
			case ACTION_ALL:
				ctrlHelper = new McbLightRmtCtrlHelper(mRmtDev, (byte) 7);
				break;
			case ACTION_POWER:
				onClickPower(topItemData);
				break;
			default:
				break;
			}

			if (ctrlHelper != null) {
				// createData runs before navigation, as it also does in getPowerImpl.
				ctrlHelper.createData();
				ctrlHelper.gotoControlPage(McbLightRemoteFragment.this);
			}
		}
	};
	/** 延时刷新的Post loop */
	private Runnable mPostRealRefresh = new Runnable() {
		@Override
		public void run() {
			// The remote is looked up again by id so the refresh uses the current object; if the
			// lookup returns null, the previous sRmtDev is kept.
			McbLightRmtDev rmtDev = McbLightRmtDev.getRmtDev(mRmtId);
			if (rmtDev != null) {
				sRmtDev = rmtDev;
			}
			if (initDatas()) {
				refreshPageUi();
			}
		}
	};

	/**
	 * 显示遥控器应用页面
	 *
	 * @param context 调用者所在界面的上下文
	 * @param rmtDev 遥控器对象
	 */
	public static void showThisPage(Context context, McbLightRmtDev rmtDev) {
		// A null device stores null and opens nothing.
		sRmtDev = rmtDev;
		if (sRmtDev != null) {
			SimpleActivity.startFragment(context, McbLightRemoteFragment.class);
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mlgt_light_remote_fragment);
	}

	@Override
	protected boolean initDatas() {
		if (sRmtDev == null) {
			return false;
		}

		mRmtDev = sRmtDev;
		// mHandle becomes the remote's master handle and is not a value passed in.
		mHandle = mRmtDev.getMasterHandle();
		mRmtId = mRmtDev.getRemoteId();
		mLampRemote = mRmtDev.getLampRemote();
		// A remote without lamp-remote data fails initialisation, even though mRmtDev is already
		// set.
		return mLampRemote != null;
	}

	@Override
	protected void initField() {

	}

	@Override
	protected void initView() {
		super.initView();

		// 初始化标题
		setTitle(mRmtDev.getNickName());

		// 初始化顶部的表格
		mTopListAdapter = SimpleAdapterHelper.recyclerAdapter();
		SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
		// With three columns, the six keys fill two rows.
		GridLayoutManager layoutManger = new GridLayoutManager(getContext(), DEF_GRID_SIZE);
		RecyclerView topList = (RecyclerView) findViewById(R.id.mlgt_rmt_recycler);
		// Removes item animations so that re-notifying the grid redraws keys without animating
		// them.
		topList.setItemAnimator(null);
		topList.addItemDecoration(itemDecoration);
		topList.setLayoutManager(layoutManger);
		topList.setAdapter(mTopListAdapter);

		// 初始化底部的列表
		setItemDecoration(new SimpleItemDecoration(getContext()));

		// 初始化按键数据
		mTopListItems.add(createTopListData(ACTION_A, R.drawable.mlgt_ic_rmt_ctrl_a));
        // Insertion order is grid order: the first row is A, B, ALL and the second row is C, D,
        // power.
        mTopListItems.add(createTopListData(ACTION_B, R.drawable.mlgt_ic_rmt_ctrl_b));
        mTopListItems.add(createTopListData(ACTION_ALL, R.drawable.mlgt_ic_rmt_ctrl_all));
        mTopListItems.add(createTopListData(ACTION_C, R.drawable.mlgt_ic_rmt_ctrl_c));
        mTopListItems.add(createTopListData(ACTION_D, R.drawable.mlgt_ic_rmt_ctrl_d));
        mTopListItems.add(createTopListData(ACTION_POWER, R.drawable.mlgt_ic_rmt_ctrl_power));

        // 初始化菜单
        initMoreMenu();
	}

    @Override
    protected void onInitDataFailed() {
        showAlert(getStringSafely(R.string.mlgt_rmt_no_online_light));
        super.onInitDataFailed();
    }

    @Override
	public void refreshPageUi() {
		super.refreshPageUi();
		refreshTopList();
		refreshSlaveList();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registers with handle 0 for category 4, not with mHandle; onKitEventReceived also
		// filters on category 4.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static here means a later initDatas returns false until showThisPage sets
		// it again.
		sRmtDev = null;
	}

	/**
	 * 事件回调
	 */
	@Override
	public void onKitEventReceived(int category,int event, int errType) {
        if(4 == category) {
            // initDatas re-reads sRmtDev, so the refresh picks up a device replaced by
            // mPostRealRefresh.
            if (initDatas()) {
                refreshPageUi();
            }
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CD && resultCode == Activity.RESULT_OK) {
			// 延时刷新
			removePost(mPostRealRefresh);
			// Uses DELAY_REAL_REFRESH as both the delay and the interval, and
			// DELAY_REAL_REFRESH_TIMES as the count.
			postLoopTimes(mPostRealRefresh, DELAY_REAL_REFRESH, DELAY_REAL_REFRESH,
					DELAY_REAL_REFRESH_TIMES);
		}
	}

	@Override
	public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuPos, String btn) {
		holder.close(true);
		// position indexes mLightList, the same list given to updateListDatas in refreshSlaveList.
		DevListData holderData = mLightList.get(position);
		Object obj = holderData.mOriData;
		if (obj instanceof DevUiInterface) {
			final DevUiInterface devUi = (DevUiInterface) obj;
			// The handle is stored under this key by createLightData; without an Integer there,
			// the tap does nothing.
			Object handle = holderData.getExtra("bf.k.handle");
			if (handle instanceof Integer) {
				int result = SwipeItemHelper.getInstance().handleClickSwipeMenu(this, (Integer) handle, devUi, menuPos);
				// Result codes -32 and -31 show the not-authorized tip; every result is logged.
				if (result == -32 || result == -31) {
					AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
				}
				Log.Fragment.d("click the swipe_menu : " + devUi + ",menuIndex = " + menuPos + ",result = " + result);
			}
		}
	}

    /**
     * 实时刷新设备列表
     * <p>刷新设备的名字, 在线状态等</p>
     */
    private void refreshSlaveList() {
		// Rebuilt from scratch on every refresh; offline slaves are left out.
		mLightList.clear();
        for (MacbeeSlave devUi : getRmtLightSlaveList()) {
			if (devUi.isOnline()) {
				mLightList.add(createLightData((McbLightSlave) devUi));
			}
        }
		updateListDatas(mLightList);
    }

	/**
	 * 刷新顶部表格图标
	 */
    private void refreshTopList() {
        ClibLampRemoteKey[] remoteKeys = mLampRemote != null ? mLampRemote.mRemoteKeys : null;
        if (remoteKeys != null && remoteKeys.length == RMT_KEY_NUM) {
            // 是否有在线的灯连接此按键
            boolean hasLightA = hasOnlineLight(remoteKeys[0]);
            boolean hasLightB = hasOnlineLight(remoteKeys[1]);
            boolean hasLightC = hasOnlineLight(remoteKeys[2]);
            boolean hasLightD = hasOnlineLight(remoteKeys[3]);
            // 设置按键是否可用
            getTopListItemByAction(ACTION_A).setEnableAnSelected(hasLightA);
            getTopListItemByAction(ACTION_B).setEnableAnSelected(hasLightB);
            getTopListItemByAction(ACTION_C).setEnableAnSelected(hasLightC);
            getTopListItemByAction(ACTION_D).setEnableAnSelected(hasLightD);
            // ALL is enabled when any key has an online light. For example, if only C's light is
            // online, C and ALL are enabled and A, B and D are disabled.
            getTopListItemByAction(ACTION_ALL).setEnableAnSelected(hasLightA | hasLightB | hasLightC | hasLightD);

        } else {
			for (McbRmtKeyItemData data : mTopListItems) {
				data.mEnable = false;
			}
        }
        // 设置电源可用
        getTopListItemByAction(ACTION_POWER).mEnable = true;
        // 刷新到界面
        mTopListAdapter.updateAndNotifyData(mTopListItems);
    }

	/**
	 * 显示遥控器配置
	 */
	private void showSetRmtKeyInfo() {
		final String[] titles = new String[ClibMcbLightRemote.KEY_NAME.length];
		int[] colors = new int[] { mMainColor, mMainColor, mMainColor, mMainColor };
		String keyName = getStringSafely(R.string.mlgt_rmt_key);
		for (int i = 0; i < ClibMcbLightRemote.KEY_NAME.length; i++) {
			// The dialog reports the tapped title text, so each title must be unique for the index
			// to be recovered in onItemClick.
			titles[i] =  keyName + ClibMcbLightRemote.KEY_NAME[i];
		}

		StripDialogFragment stripDialog = DialogFactory.buildStripDialog(null, titles, colors);
		stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String title) {
				for (int i = 0; i < titles.length; i++) {
					if (titles[i].equals(title)) {
						// The matching index is passed as the key index. The set page returns
						// through REQUEST_CD, which starts the delayed refresh.
						McbLightRemoteSetFragment.showThisPage(McbLightRemoteFragment.this, mRmtId, (byte) i, REQUEST_CD);
					}
				}
			}
		});
		stripDialog.setColorCancel(mMainColor);
		stripDialog.show(this);
	}

	/**
	 * 初始化更多菜单
	 */
	private void initMoreMenu() {
		// 添加菜单
		mCtrlBarHelper.clearRightAdded();
		mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The menu is rebuilt on every tap, so isSupportDelay is checked at click time.
				PopMenu rightMenu = new PopMenu(getActivity());
				rightMenu.addItem(new PopMenuItem(R.drawable.mlgt_ic_rmt_ctrl, getStringSafely(R.string.mlgt_rmt_ctrl)));
				if (isSupportDelay()) {
					rightMenu.addItem(new PopMenuItem(R.drawable.mlgt_ic_rmt_light, getStringSafely(R.string.cmlt_power_switch_delay)));
				}
				rightMenu.setOnItemClickListener(new PopMenuItemClickListener() {
					@Override
					public void onItemClick(String item) {
						// 点击延时按键
						if (getStringSafely(R.string.cmlt_power_switch_delay).equals(item)) {
							// 跳到设置界面
							McbLightRmtSettingFragment.showThisPage(getContext(), sRmtDev);

						} else if (getStringSafely(R.string.mlgt_rmt_ctrl).equals(item)) {
							showSetRmtKeyInfo();
						}
					}
				});
				rightMenu.show(v);
			}
		});
	}

	private boolean isSupportDelay() {
		return mRmtDev.isSupportDelay();
	}

	/**
	 * 点击电源按键
	 */
	private void onClickPower(McbRmtKeyItemData powerKeyData) {
		// 播放声音
		CommSoundHelper.getInstance().playSound(7);

		// The key's on/off state is held locally and flipped on each tap; it is not read back from
		// the lights.
		powerKeyData.mSelected = !powerKeyData.mSelected;
		boolean on = powerKeyData.mSelected;

		// 修改数据
		McbLightSlave masterLight = null;
		// The first online slave becomes the master light. Every online slave's local model gets
		// the new power value, and offline slaves are untouched.
		for (MacbeeSlave slave : getRmtLightSlaveList()) {
			if (slave.isOnline()) {
				if (masterLight == null) {
					masterLight = (McbLightSlave) slave;
				}

				// 未连接的灯不需要设置
				((McbLightSlave) slave).getMcbLight().setPower(on);
			}
		}
		// 向master灯发送开关命令
		if (masterLight != null) {
			LightPowerInterface powerImpl = getPowerImpl();
			if (powerImpl != null) {
				// A single command goes out through the group-7 helper, carrying the master
				// light's just-set power. With no online light, no command is sent, but the key
				// stays toggled.
				powerImpl.setPower(masterLight.getPower());
			}
		}
		// 刷新界面
		powerKeyData.notifyDataChanged();
		// Rebuilding the list refreshes each row's description, which comes from parsePowerState.
		refreshSlaveList();
	}

	/**
	 * 某个灯是否在线
	 */
	private boolean hasOnlineLight(@NonNull ClibLampRemoteKey remoteKey) {
		int[] slaves = remoteKey.mSlaveHandle;
		if (slaves == null) {
			return false;
		}

		// Returns true at the first handle whose device exists and is online; an empty array gives
		// false.
		for (int handle : slaves) {
			BaseDev dev = getBaseDev(handle);
			if (dev != null && dev.isOnline()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取创建好的灯数据
	 */
	private DevListData createLightData(@NonNull McbLightSlave light) {
		DevListData data = new DevListData();
		data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(light.getSwipeActions(), this));
		data.mItemClickListener = mLightItemClick;
		data.icon = light.getRmtListIc(mRmtId);
		data.iconColor = R.color.mlgt_rmt_list_ic_color;
		data.title = UiUtils.Dev.getDevShowName(light);
		data.desc = getStringSafely(light.parsePowerState());
		data.mOriData = light;
		// Read back in onMenuItemClick to run swipe actions against this light.
		data.putExtra("bf.k.handle", light.getHandle());

		return data;
	}

	private McbRmtKeyItemData createTopListData(int action, int iconRes) {
		McbRmtKeyItemData data = new McbRmtKeyItemData();
		data.mIcRes = iconRes;
		data.mAction = action;
		data.mItemClickListener = mTopListItemClick;
		return data;
	}

	private McbRmtKeyItemData getTopListItemByAction(int action) {
		for (McbRmtKeyItemData data : mTopListItems) {
			if (data.mAction == action) {
				return data;
			}
		}
		// For an unknown action, a new item is returned that is not in mTopListItems, so changes
		// to it do not reach the grid.
		return createTopListData(ACTION_A, R.drawable.mlgt_ic_rmt_ctrl_a);
	}

	/**
     * 获取遥控器中所有灯数据
     */
    private List<McbLightSlave> getRmtLightSlaveList() {
        return mRmtDev.getRmtLightSlaveList();
    }

	private LightPowerInterface getPowerImpl() {
		// Created lazily once and cached for the fragment's lifetime, using group 7 like the ALL
		// key.
		if (mPowerImpl == null) {
			mPowerImpl = new McbLightRmtCtrlHelper(mRmtDev, (byte) 7).createData()
					.getLightImpl(LightPowerInterface.class);
		}
		return mPowerImpl;
	}
}
