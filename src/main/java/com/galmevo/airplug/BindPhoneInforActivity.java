/*
 * Shows one pending phone-binding request that arrives through the launching Intent, and lets the
 * user approve or reject it through CLib. onCreate copies the extras into a BindPhoneItem, and
 * initView writes them into the text views. Taps on the two buttons reach
 * baseViewOnClickListerCallBack, which sends the request uuid with an action code. The outcome
 * comes back later as an event in CallbackHandler, which fetches the result with the same handle
 * and closes the screen when it reports success.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneInforActivity extends BaseActivity {

	private Bundle Extras;
	/**
	 * Native handle read from the "handle" extra, defaulting to 0; the same value is used to send
	 * the operation and to fetch its result.
	 */
	int handle;
	/**
	 * Built only in onCreate, and only when extras exist; initView and both click handlers read it
	 * directly.
	 */
	BindPhoneItem bind_info;
	int login_type;
	
	TextView text_phone_name;
    TextView text_phone_modle;
    TextView text_time;
    TextView text_phone_number;
    TextView text_mesg;
    Button button_approve;
    Button button_reject;
    
    /**
     * Each text view shows a localized label followed by the raw value from bind_info.
     */
    private void initView(){
    	text_phone_name.setText(bind_info.bind_name);
    	text_phone_modle.setText(bind_info.phone_model);
    	text_time.setText(getString(R.string.bind_apply_time)+bind_info.timestamp);
    	text_mesg.setText(getString(R.string.bind_decs)+bind_info.bind_message);
    	// onCreate has already trimmed the number, so a number made only of spaces is also treated
    	// as empty and its row is hidden.
    	if(bind_info.phone_number.equals("")){
    		text_phone_number.setVisibility(View.GONE);
    	}
    	else{
    		text_phone_number.setText(getString(R.string.phone_number)+bind_info.phone_number);
    	}
    }
    	
	
	@Override
	public void CallbackHandler(int what, int obj_handle, int callback_handle) {
		
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", what, obj_handle, callback_handle));
		// The base class handles every event before this switch does.
		super.CallbackHandler(what, obj_handle, callback_handle);
		switch(what)
		{
		// success
		case 0:
			AlertToast.showAlert(this, getString(R.string.common_success));
			this.finish();
			break;
		// bind phone operation result update
		case 22:
			{
				// The callback does not carry the result, so it is read here using the handle; on
				// null nothing is shown and the screen stays open.
				BindPhoneResult result = CLib.ClUserGetBindPhoneOpResult(handle);
				if( result == null )
					return;
				Log.CLib.i(String.format("操作返回值： err_code=%d",
						result.err_code));
				// With code 7 the dialog shows the name, message and time from the result rather
				// than from the request, and the screen closes only after OK. With code 0 it
				// closes at once. Any other code is only logged, and the screen stays open.
				if(result.err_code == 7){
					String decs = getString(R.string.bind_apply_name) + result.bind_name + "\n"
							+ getString(R.string.bind_decs) + result.bind_message + "\n"
							+ getString(R.string.bind_apply_time) + result.timestamp;
					new CustomDialog(BindPhoneInforActivity.this).setTitle(getString(R.string.bind_done))
					.setMessage(decs)
					.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					
						@Override
						public void onClick(CustomDialogInterface dialog, int which,
								CharSequence name) {
							dialog.dismiss();
							BindPhoneInforActivity.this.finish();
						}
					}).show();
				}
				else if(result.err_code == 0){
					AlertToast.showAlert(this, getString(R.string.common_success));
					this.finish();
				}
			}
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if( v == null )
		{
			return;
		}
		int id = v.getId();
		// Views with any other id are ignored.
		if(id == R.id.button_approve){
			onClickApprove(v);
		}
		else if(id == R.id.button_reject){
			onClickReject(v);
		}
	}

	@Override
	protected void initSubView() {
		text_phone_name = (TextView) findViewById(R.id.text_phone_name);
		text_phone_modle = (TextView) findViewById(R.id.text_phone_modle);
		text_time = (TextView) findViewById(R.id.text_time);
		text_phone_number = (TextView) findViewById(R.id.text_phone_number);
		text_mesg = (TextView) findViewById(R.id.text_mesg);
        button_approve = (Button) findViewById(R.id.button_approve);
        button_reject = (Button) findViewById(R.id.button_reject);
        // Registering with the base class is what routes these buttons' clicks to
        // baseViewOnClickListerCallBack.
        this.setSubViewOnClickListener(findViewById(R.id.button_approve));
        this.setSubViewOnClickListener(findViewById(R.id.button_reject));
	}
	
	
	public void onClickApprove(View v){

		// Approve sends action 1 and reject sends action 2. The return value is only logged, and
		// the screen changes only when the result event reaches CallbackHandler.
		int ret = CLib.ClUserBindPhoneOperation(handle,1,bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", 
				ret, handle, 1));
		
	}
	
	public void onClickReject(View v){

		int ret = CLib.ClUserBindPhoneOperation(handle,2,bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("拒绝操作： ret=%d, handle=0x%08x, action=%d", 
				ret, handle, 2));
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_operation);
        this.setTitleVisibility(true);
    	this.setTitle(getString(R.string.bind_apply_op));
    	Extras = getIntent().getExtras();
        if( Extras != null )
        {
        	handle = Extras.getInt("handle", 0);
        	bind_info = new BindPhoneItem();
        	// All six string extras must be present, because each value is trimmed straight away.
        	bind_info.bind_message = Extras.getString("bind_message").trim();
        	bind_info.bind_name = Extras.getString("bind_name").trim();
        	bind_info.bind_uuid = Extras.getString("bind_uuid").trim();
        	bind_info.phone_model = Extras.getString("phone_model").trim();
        	bind_info.phone_number = Extras.getString("phone_number").trim();
        	bind_info.timestamp = Extras.getString("timestamp").trim();
        }
        initView();
    }
	
	@Override
    protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
}
