/*
 * Shows a firmware upgrade page for one device whose handle arrives in the intent extras, and
 * drives the upgrade command for it. onCreate reads the handle. init then looks up the device, the
 * upgrade object handle and the cached upgrade state through the DevUpgradeInfo singleton, and
 * upgrade_way fills the views from them. When auto upgrade is allowed, the submit button leads
 * through a confirmation dialog to ClSetDevUpdate. CallbackHandler then carries the flow on,
 * calling ClDevUpdateNow on event 35 and closing the progress dialog on events 36 to 38.
 * devSlaveHandle and pDialog are shared between the click path and the callback path.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.DevUpgradeInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.Arrays;
import java.util.List;

public class DevControlledUpgradeActivity extends BaseActivity {

	ImageView ivUpgradeDev;

	TextView tvDevType, tvVersion, tvPublishTime;
	LinearLayout llDevDetail;
	TextView tvNonsupportAutoUpgrade;

	TextView devDetailTitle;

	Button btUpgradeSubmit;

	private ProgressDialog pDialog;
	/**
	 * Handle of the device being upgraded, read from the "dev_upgrade_handle" extra; it stays 0
	 * when that key is absent.
	 */
	private int devHandle = 0;
	private DevInfo dev;
	private SlaveStatInfo slaveinfo;
	/**
	 * Handle passed to both upgrade commands, ClSetDevUpdate and ClDevUpdateNow; init resolves it
	 * from devHandle through DevUpgradeInfo.
	 */
	private int devSlaveHandle = 0;

	/**
	 * Cached upgrade state for devHandle; when it is null, upgrade_way shows the already-latest
	 * layout.
	 */
	private DevStateInfo devStateInfo;

	private DevUpgradeInfo devUpgradeInfo;

	@Override
	protected void CallbackHandler(int type, int para1, int para2) {
		super.CallbackHandler(type, para1, para2);
		switch (type) {
		// Second step of the flow: it acts only while the progress dialog from showDialog is still
		// showing, so a dialog the user cancelled stops here. A nonzero return from ClDevUpdateNow
		// closes the dialog with an error toast.
		case 35:
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.setMessage(getString(R.string.notice_device));
				if (CLib.ClDevUpdateNow(devSlaveHandle) != 0) {
					pDialog.cancel();
					AlertToast.showAlert(this, getString(R.string.command_error));
				}
			}
			break;
		case 36:
			stopPDialog();
			AlertToast.showAlert(this, getString(R.string.fail_notice_server));
			break;
		case 37:
			stopPDialog();
			AlertToast.showAlert(this, getString(R.string.begin_upgrade));
			// The cached upgrade state for this device is reset through DevUpgradeInfo before the
			// page closes.
			devUpgradeInfo.resetDevStateInfos(devHandle);
			finish();

			break;
		case 38:
			stopPDialog();
			AlertToast.showAlert(this, getString(R.string.fail_notice_device));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_controlled_upgrade);
		Bundle b = getIntent().getExtras();
		devHandle = b.getInt("dev_upgrade_handle", 0);
		// init must run after both devHandle and devUpgradeInfo are set, because it reads both.
		devUpgradeInfo = DevUpgradeInfo.getInstance(this);
		init();
	}

	@Override
	protected void initSubView() {
		ivUpgradeDev = (ImageView) findViewById(R.id.ready_to_upgrade_dev);

		tvDevType = (TextView) findViewById(R.id.dev_type);
		tvVersion = (TextView) findViewById(R.id.version);
		tvPublishTime = (TextView) findViewById(R.id.publish_time);

		llDevDetail = (LinearLayout) findViewById(R.id.dev_detail_layout);
		devDetailTitle = (TextView) findViewById(R.id.dev_detail_title);

		tvNonsupportAutoUpgrade = (TextView) findViewById(R.id.nonsupport_auto_upgrade);
		btUpgradeSubmit = (Button) findViewById(R.id.dev_upgrade_submit);
	}

	public void init() {

		devDetailTitle.setText(getString(R.string.firmware_feature));
		// dev may be null here; both the title code and upgrade_way handle that case.
		dev = CLib.DevLookup(devHandle);
		devSlaveHandle = devUpgradeInfo.getUpgradeDevObjhandle(devHandle);
		devStateInfo = devUpgradeInfo.getUpgradeDevInfo(devHandle);

		StringBuffer sb = new StringBuffer();
		// Example: nickname "Kitchen" gives the title " Kitchen - " followed by the upgrade
		// string. An empty nickname or a missing device gives the upgrade string alone.
		if (dev != null && !dev.nickname.equals("")) {
			sb.append(" ").append(dev.nickname).append(" ").append("-")
					.append(" ").append(getString(R.string.dev_firmware_upgrade));
		} else {
			sb.append(getString(R.string.dev_firmware_upgrade));
		}
		// The slave version looked up here is used only when no upgrade is offered, to show the
		// current software version.
		if (null != dev && null != dev.getObjs())
		{
			// dev.objs数组存储的是：slave,若返回从dev的v1v2版本信息
			slaveinfo = CLib
					.clLookupSlaveStatInfo(((Slave) dev.getObjs()[dev.idx_slave]).handle);
		}
		setTitle(sb.toString());
		upgrade_way();

	}

	public void upgrade_way() {

		if (dev != null) {
			ivUpgradeDev.setBackgroundResource(DevInfo.getDevImg(dev.sub_type));
			tvDevType.setText(getDevType(dev.sub_type));
			// A new version is offered only when the state allows updating and the device is both
			// online and logged in. Otherwise the page shows the current version and hides the
			// details, the button and the note.
			if (devStateInfo != null && devStateInfo.can_update
					&& dev.is_online && dev.is_login) {
				tvVersion.setText(getString(R.string.version_num)
						+ devStateInfo.new_version);
				tvPublishTime.setText(getString(R.string.publish_time)
						+ devStateInfo.release_date);
				addDevNewFeature();

				// With auto update the button starts the upgrade flow. Without it, the button
				// reads as an acknowledgement and only closes the page, and the note shows the
				// can_not_auto_upgrade text.
				if (devStateInfo.can_auto_update) {
					tvNonsupportAutoUpgrade.setVisibility(View.GONE);
					btUpgradeSubmit.setText(getString(R.string.advlevel));

				} else {
					tvNonsupportAutoUpgrade
							.setText(getString(R.string.can_not_auto_upgrade));
					btUpgradeSubmit.setText(getString(R.string.known));
				}
				setAutoUpgradeOnclikListener(btUpgradeSubmit,
						devStateInfo.can_auto_update);

			} else {
				if (slaveinfo != null)
					tvVersion.setText(getString(R.string.version_num)
							+ slaveinfo.softVersion);
				else
					tvVersion.setVisibility(View.GONE);

				tvPublishTime.setText(getString(R.string.is_last_version));
				llDevDetail.setVisibility(View.GONE);
				btUpgradeSubmit.setVisibility(View.GONE);
				tvNonsupportAutoUpgrade.setVisibility(View.GONE);

			}
		} else {
			// Unknown device: only the placeholder image and the unknown-type label stay visible.
			ivUpgradeDev.setBackgroundResource(R.drawable.device_unknown);
			tvDevType.setText(getString(R.string.upgrade_unknown_dev));
			tvVersion.setVisibility(View.GONE);
			tvPublishTime.setVisibility(View.GONE);
			llDevDetail.setVisibility(View.GONE);
			btUpgradeSubmit.setVisibility(View.GONE);
			tvNonsupportAutoUpgrade.setVisibility(View.GONE);

		}

	}

	/**
	 * The auto-upgrade listener reads dev.login_type when clicked. This method is called only from
	 * upgrade_way's dev != null branch, so dev is set by then.
	 */
	private void setAutoUpgradeOnclikListener(View v,
			final boolean can_auto_upgrade) {
		if (can_auto_upgrade) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// login type 3: phone user without upgrade authority
					if (dev.login_type == 3) {
						AlertToast
								.showAlert(
										DevControlledUpgradeActivity.this,
										getString(R.string.bind_phone_authority_tip));
					} else {
						showDialog();
					}
				}
			});
		} else {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DevControlledUpgradeActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Adds one inflated TextView per line of release_desc, each with a 16dp top margin. Views are
	 * appended to whatever llDevDetail already holds.
	 */
	private void addDevNewFeature() {
		if (devStateInfo != null) {
			llDevDetail.setVisibility(View.VISIBLE);
			devDetailTitle.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			String features = devStateInfo.release_desc;
			if (features != null && !features.equals("")) {
				List<String> featureStrs = makeFeature(features);
				if (featureStrs != null && featureStrs.size() > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = MyUtils.dip2px(this, 16f);
					int size = featureStrs.size();
					for (int i = 0; i < size; i++) {
						TextView tv = (TextView) inflater.inflate(
								R.layout.dev_info_item, null);
						tv.setText(featureStrs.get(i));
						llDevDetail.addView(tv, params);
					}
				}
			}
		}

	}

	/**
	 * Splits on newlines only. String.split drops trailing empty strings, so "a\n\nb\n" gives
	 * ["a", "", "b"], and a text of just "\n" gives an empty list, which is returned as null. The
	 * returned list is a fixed-size view from Arrays.asList.
	 */
	private List<String> makeFeature(String features) {
		List<String> featuresList = Arrays.asList(features.split("\n"));
		if (featuresList.size() <= 0)
			return null;
		return featuresList;
	}

	/**
	 * Maps sub_type to a fixed model label. Any code not listed, such as 2 or 7, falls back to the
	 * unknown-device string.
	 */
	private String getDevType(int sub_type) {

		switch (sub_type) {
		case 0:
			return "i+007";
		case 1:
			return "i+001e";
		case 3:
			return "i+003";
		case 6:
			return "i+006";
		case 8:
			return "i+008";
		case 9:
			return "i+807";
		case 48:
			return "i+AirCondition";
		case 49:
			return "i+Waterheater";
		case 50:
			return "i+Airheater";
		case 51:
			return "i+Aircleaner";
		case 52:
			return "i+ElectricFan";
		default:

			return getString(R.string.upgrade_unknown_dev);
		}
	}

	/**
	 * The progress dialog is created only when ClSetDevUpdate returns 0, and the rest of the flow
	 * continues in CallbackHandler. A nonzero return leaves the confirmation dialog open and shows
	 * an error toast.
	 */
	private void showDialog() {
		new CustomDialog(this)
				.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.warn_content))
				.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence data) {
								if (CLib.ClSetDevUpdate(devSlaveHandle) == 0) {
									dialog.dismiss();
									pDialog = ProgressDialog
											.show(DevControlledUpgradeActivity.this,
													"",
													getString(R.string.notice_server));
									// Because the progress dialog can be cancelled, backing out of
									// it makes event 35 skip ClDevUpdateNow.
									pDialog.setCancelable(true);
								} else {
									AlertToast
											.showAlert(
													DevControlledUpgradeActivity.this,
													getString(R.string.command_error));
								}
							}
						})
				.setNegativeButton(getString(R.string.common_cancle),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence data) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Dismisses only a dialog that is showing, so events that arrive after a cancel, or with no
	 * dialog at all, change nothing here.
	 */
	private void stopPDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

}
