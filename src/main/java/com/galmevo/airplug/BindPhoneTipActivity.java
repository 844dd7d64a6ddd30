/*
 * Shows a binding tip screen from which the user can start a phone-binding application. onCreate
 * reads handle and login_type from the extras, then initView swaps in the "unbound" texts when
 * login_type is 3. The apply button passes both values, with is_login set to true, to
 * BindPhoneApplytActivity, and then finishes this screen.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.Log;

public class BindPhoneTipActivity extends BaseActivity{

	private Bundle Extras;
	
	int handle;
	
	/**
	 * For any login_type other than 3, these views keep the text set in the layout.
	 */
	TextView text_bind_sta;
    TextView text_bind_dec;
    Button button_approve;
	int login_type;
    
    private void initView(){
    	// account not bound to a phone
    	if(login_type == 3 ){
    		text_bind_sta.setText(getString(R.string.unbind_phone));
    		text_bind_dec.setText(getString(R.string.unbind_phone_dec));
    		button_approve.setText(getString(R.string.apply_bind));
    	}
    	
    }
	
	@Override
	public void CallbackHandler(int what, int obj_handle, int callback_handle) {
		
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", what, obj_handle, callback_handle));
		// No event is handled here; each one is only logged and passed to the base class.
		super.CallbackHandler(what, obj_handle, callback_handle);
	}

	public void applyBind(View v){
		Intent intent1 = new Intent(this, BindPhoneApplytActivity.class);
		intent1.putExtra("handle", handle);
		intent1.putExtra("login_type", login_type);
		intent1.putExtra("is_login", true);
		
		startActivity(intent1);
		// Finishing removes this tip from the back stack, so going back from the apply screen
		// skips it.
		this.finish();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if( v == null )
		{
			return;
		}
		int id = v.getId();
		if(id == R.id.button_apply){
			applyBind(v);
		}
		
	}

	@Override
	protected void initSubView() {
		text_bind_sta = (TextView)findViewById(R.id.text_bind_sta);
		text_bind_dec = (TextView)findViewById(R.id.text_bind_dec);
        // The field named button_approve holds the button_apply view, whose label initView
        // replaces for login type 3.
        button_approve = (Button)findViewById(R.id.button_apply);
        this.setSubViewOnClickListener(findViewById(R.id.button_apply));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_tip);
        this.setTitleVisibility(true);
    	this.setTitle(getString(R.string.bind_phone));
    	Extras = getIntent().getExtras();
        if( Extras != null )
        {
        	handle = Extras.getInt("handle", 0);
        	// Without extras both values stay 0, so initView leaves the layout's default texts.
        	login_type = Extras.getInt("login_type", 0);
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
