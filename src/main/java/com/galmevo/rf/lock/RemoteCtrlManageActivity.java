/*
 * Lists the lock's paired remotes that are in normal or loss state, with mNames kept parallel to
 * mControllers for the ArrayAdapter. Tapping a row opens a menu to rename, toggle the loss report
 * or delete the remote. Each action sends a copy of the remote with one field changed through
 * CLib.ClRFDoorLockSetController. The shown list changes only when refreshUI reloads it, on resume
 * and on events 1, 2, 3, 4 and 11. Event 1298 shows a failure toast.
 */
package com.galmevo.rf.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockController;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁遥控器管理: the remotes paired with the door lock. A remote can be renamed, reported lost
 * (it stops opening the lock until the report is cancelled) or deleted.
 */
public class RemoteCtrlManageActivity extends BaseActivity {
	/** Longest name, in bytes, that the lock keeps. */
	private static final int MAX_NAME_LEN = 15;

	private int handle;
	private Slave mSlave;
	/**
	 * Same index as mNames. Both are cleared and refilled together in place, because the adapter
	 * holds mNames itself.
	 */
	private final List<RFDoorLockController> mControllers = new ArrayList<RFDoorLockController>();
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
		}
	}

	private boolean refreshData() {
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		mControllers.clear();
		mNames.clear();
		// Returns false with both lists empty when the lock data is missing; only onCreate acts on
		// that result.
		if (mSlave == null || mSlave.rfdev == null || !(mSlave.rfdev.dev_priv_data instanceof RFDoorLockInfo)) {
			return false;
		}
		RFDoorLockInfo info = (RFDoorLockInfo) mSlave.rfdev.dev_priv_data;
		if (info.controller != null) {
			for (RFDoorLockController c : info.controller) {
				// Remotes in any other state, such as STAT_DEL, are left out of the list.
				if (c.stat == RFDoorLockController.STAT_NORMAL || c.stat == RFDoorLockController.STAT_LOSS) {
					mControllers.add(c);
					String name = getShowName(c);
					mNames.add(c.stat == RFDoorLockController.STAT_LOSS
							? name + getString(R.string.bolt_remoter_loss) : name);
				}
			}
		}
		return true;
	}

	private String getShowName(RFDoorLockController c) {
		// An unnamed remote is shown as the generic label followed by its id, for example the
		// label plus "3" for id 3.
		return TextUtils.isEmpty(c.name) ? getString(R.string.bolt_remote_controller) + c.id : c.name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position also indexes mControllers, because both lists are filled in the
				// same order.
				showMenuDialog(mControllers.get(position));
			}
		});
		setContentView(listView);
		setTitle(getString(R.string.remote_controller_manage));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	private void refreshUI() {
		// The result is ignored here, so a lock with no data leaves an empty list instead of
		// closing the page.
		refreshData();
		mAdapter.notifyDataSetChanged();
		checkStatus(0, handle, mSlave);
	}

	private void showMenuDialog(final RFDoorLockController c) {
		// The state is read when the menu opens; the second item sets a lost remote back to normal
		// and any other remote to lost.
		final boolean isLoss = c.stat == RFDoorLockController.STAT_LOSS;
		String[] items = new String[] {
				getString(R.string.bolt_modify_name),
				getString(isLoss ? R.string.bolt_unloss : R.string.bolt_loss),
				getString(R.string.common_delete)};
		new AlertDialog.Builder(this)
				.setTitle(getShowName(c))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 renames, index 1 toggles the loss report, and any other index
						// deletes.
						if (which == 0) {
							showRenameDialog(c);
						} else if (which == 1) {
							showConfirmDialog(c, getString(isLoss ? R.string.bolt_cancel_report_for_loss_tip
									: R.string.bolt_report_for_loss_tip, getShowName(c)),
									isLoss ? RFDoorLockController.STAT_NORMAL : RFDoorLockController.STAT_LOSS);
						} else {
							showConfirmDialog(c, getString(R.string.bolt_del_ctrl_tip, getShowName(c)),
									RFDoorLockController.STAT_DEL);
						}
					}
				})
				.show();
	}

	private void showRenameDialog(final RFDoorLockController c) {
		final EditText editText = new EditText(this);
		editText.setText(c.name);
		editText.setSingleLine();
		new AlertDialog.Builder(this)
				.setTitle(R.string.bolt_remote_ctrl_name)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.bolt_remote_ctrl_name_empty));
						} else if (name.getBytes().length > MAX_NAME_LEN) {
							AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.bolt_remote_ctrl_name_too_long));
						} else {
							// A copy is edited so the listed remote stays unchanged until the lock
							// reports the change.
							RFDoorLockController edit = copyOf(c);
							edit.name = name;
							sendController(edit);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void showConfirmDialog(final RFDoorLockController c, String msg, final byte newStat) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RFDoorLockController edit = copyOf(c);
						edit.stat = newStat;
						sendController(edit);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Only id, name and stat are carried into the copy that is sent.
	 */
	private static RFDoorLockController copyOf(RFDoorLockController c) {
		RFDoorLockController copy = new RFDoorLockController();
		copy.id = c.id;
		copy.name = c.name;
		copy.stat = c.stat;
		return copy;
	}

	/** Sends the changed remote to the lock; the list follows once the lock reports it. */
	private void sendController(RFDoorLockController c) {
		// Nothing is sent when the check fails, and this method shows no message of its own.
		if (!PermissionManager.checkPermission(1401)) {
			return;
		}
		// A non-zero return shows the generic failure toast; success waits for the lock's
		// callback.
		if (CLib.ClRFDoorLockSetController(handle, c) != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			break;
		// Shows the failure toast without reloading the list.
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}
}
