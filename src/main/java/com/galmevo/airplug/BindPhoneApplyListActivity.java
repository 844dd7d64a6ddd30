/*
 * Shows pending phone-binding requests for the handle taken from the "handle" extra, and lets the
 * user open a request's details or approve it. onResume creates a fresh adapter and asks CLib for
 * the request list. The results come back through CallbackHandler: event 20 copies the list into
 * bind_apply_list, which the adapter reads directly, and event 22 queries again and reports the
 * result of the last operation. showBindTip is set to false on resume and back to true on stop.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneApplyListActivity extends BaseActivity {
	/**
	 * Stays 0 if the intent carries no extras.
	 */
	private int handle = 0;

	ListView list_bind_phone;
	BindPhone bindInfo;
	private Bundle Extras;
	private BindPhoneAdapter bind_adapter;
	/**
	 * Shared by the adapter and the callbacks; null until the first getBindList that gets a
	 * result, and replaced rather than edited in place.
	 */
	private BindPhoneItem[] bind_apply_list;
	RelativeLayout venv_bg;

	private class BindPhoneAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		private BindPhoneAdapter(Context content) {
			super();
			mContext = content;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows until data arrives.
			return bind_apply_list == null ? 0 : bind_apply_list.length;
		}

		@Override
		public Object getItem(int position) {
			return bind_apply_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and attaches a holder only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BindPhoneItem bind_apply = bind_apply_list[position];
			// Name and model are trimmed for display only; the detail screen receives the
			// untrimmed values.
			holder.txt_desp_line1.setText(bind_apply.bind_name.trim());
			holder.img.setImageResource(R.drawable.bind_phone_incon);

			// The second line and the allow button are made visible on every bind, not only when a
			// row is inflated.
			holder.txt_desp_line2.setVisibility(View.VISIBLE);
			holder.allow_btn.setVisibility(View.VISIBLE);
			holder.txt_desp_line2.setText(bind_apply.phone_model.trim());

			// Listeners are rebound on every getView so a recycled row acts on this position and
			// item, not on the one it showed before.
			addClickListener(holder, position, bind_apply);
			return convertView;
		}

		private void addClickListener(ViewHolder holder, final int position, final BindPhoneItem bind_apply) {

			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row tap opens BindPhoneInforActivity, passing the handle and every field
					// of the request as extras.
					Intent infor_intent = new Intent(BindPhoneApplyListActivity.this, BindPhoneInforActivity.class);
					Bundle b = new Bundle();
					b.putInt("handle", handle);
					b.putString("bind_name", bind_apply.bind_name);
					b.putString("bind_uuid", bind_apply.bind_uuid);
					b.putString("bind_message", bind_apply.bind_message);
					b.putString("timestamp", bind_apply.timestamp);
					b.putString("phone_number", bind_apply.phone_number);
					b.putString("phone_model", bind_apply.phone_model);
					infor_intent.putExtras(b);
					startActivity(infor_intent);
				}
			});

			holder.allow_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the array at click time by position instead of using the captured
					// item, so if the list was replaced it acts on whatever now sits at that
					// index.
					int ret = CLib.ClUserBindPhoneOperation(handle, 1, bind_apply_list[position].bind_uuid.trim());
					Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", ret, handle, 2));
				}
			});
		}

	}

	public class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		Button allow_btn;

		public void initSubView(View v) {
			bar = v.findViewById(R.id.rel_list_defualt);
			img = (ImageView) v.findViewById(R.id.img_list_defualt);
			txt_desp_line1 = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			allow_btn = (Button) v.findViewById(R.id.btn_defaut_butt);
		}

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int arg1) {
		// The base handler runs first for every event before the events handled here.
		super.CallbackHandler(event, obj_handle, arg1);
		switch (event) {
		case 0:
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;
		case 4:
			// Event 4 starts a new request query; the list itself is only reloaded when event 20
			// arrives.
			CLib.ClUserBindPhoneRequestQuery(handle);
			break;
		case 20:
			getBindList();
			break;
		case 22:
			// When a single request remains, the list is emptied locally at once instead of
			// waiting for the new query to return.
			if (bind_apply_list.length == 1) {
				bind_apply_list = new BindPhoneItem[0];
				bind_adapter.notifyDataSetChanged();
			}
			CLib.ClUserBindPhoneRequestQuery(handle);
			// The operation result is read right after the new query is started, and each error
			// code picks its own feedback.
			BindPhoneResult res = CLib.ClUserGetBindPhoneOpResult(handle);
			if (res != null) {
				Log.CLib.i(String.format("批准操作返回值： err_code=%d", res.err_code));
				// Code 7 shows a dialog with the request's name and time, 6 shows the "full"
				// prompt, 0 a success toast, and any other code a failure toast.
				if (res.err_code == 7) {
					String bind_desp = getString(R.string.bind_apply_name) + res.bind_name + "\n" + getString(R.string.bind_apply_time) + res.timestamp;
					new CustomDialog(this)
												.setTitle(getString(R.string.bind_done))
												.setMessage(bind_desp)
												.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

													@Override
													public void onClick(CustomDialogInterface dialog, int which, CharSequence edittext) {
														dialog.dismiss();
													}
												}).show();
				}else if(res.err_code == 6){
					new CustomDialog(this)
									.setTitle(getString(R.string.common_prompt))
									.setMessage(getString(R.string.bin_apply_full))
									.setPositiveButton(getString(R.string.common_ok), null).show();
				} else if( res.err_code == 0 ){
					AlertToast.showAlert(BindPhoneApplyListActivity.this, getString(R.string.common_success));
				}else {
					AlertToast.showAlert(BindPhoneApplyListActivity.this, getString(R.string.common_fail));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		showBindTip = true;
	}

	public void getBindList() {
		// A null result keeps the previous list, but the adapter is still told to refresh.
		bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bindInfo != null) {
			bind_apply_list = bindInfo.items;
		}
		bind_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);
		venv_bg.setVisibility(View.GONE);

		// 获取由上一个界面传递过来的数据
		Extras = this.getIntent().getExtras();

		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		// The lookup result is not used; the page continues whether or not it finds the handle.
		if (CLib.DevLookup(handle) == null) {
		}
	}

	@Override
	protected void initSubView() {
		venv_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list_bind_phone = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onResume() {
		showBindTip = false;
		super.onResume();
		list_bind_phone.setBackgroundResource(R.drawable.com_bank_bg);
		list_bind_phone.setDivider(null);
		// A new adapter and a new query on every resume, so the list reloads whenever the user
		// comes back, e.g. from the detail screen.
		bind_adapter = new BindPhoneAdapter(BindPhoneApplyListActivity.this);
		list_bind_phone.setAdapter(bind_adapter);
		CLib.ClUserBindPhoneRequestQuery(handle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
