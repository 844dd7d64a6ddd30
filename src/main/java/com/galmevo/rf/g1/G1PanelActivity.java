/*
 * Shows the reading of a light-sense sub-device on an RF gateway: a light level from 0 to 10 drawn
 * as an image and a theme colour, the raw light value, and battery state. onCreate reads the
 * handle from the intent, resolves the device state through initDevInfo, and either closes with an
 * offline message or fills the title and calls refreshUI. Gateway callbacks re-run initDevInfo and
 * refreshUI. lss holds the current state and lastLss the state last drawn; a level change plays
 * timed fade and slide animations between the two. The title's more menu offers device info, help
 * and, when the device's ability bits allow it, reboot and power off.
 */
package com.galmevo.rf.g1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class G1PanelActivity extends BaseActivity {

	private int handle;
	private Obj obj;
	private Slave slave;
	private DevInfo dev = null;
	/**
	 * lss is the state just read and lastLss the one last drawn; showAnims compares their
	 * light_level fields to decide whether to animate.
	 */
	private LightSenseState lss,lastLss;
	private PopMenu mMenu;

	

	private ImageView img_g1_bg;
	private TextView txt_g1_down1,txt_g1_down2,txt_g1_down3;
	private SlashBatteryView imgv_battery;
	private TextView tv_battery;
	private SquareImageView simgv_g1_center,simgv_g1_center_old;
	/**
	 * Indexed by light level, so valid levels are 0 to 10 (11 entries); G1_BG_ID_LEVELS below uses
	 * the same index.
	 */
	private int[] G1_COLOR_LEVELS = new int[] { 
		Color.parseColor("#FF000000"),
		Color.parseColor("#FF10103E"), 
		Color.parseColor("#FF1A237E"),
		Color.parseColor("#FF6F7595"),
		Color.parseColor("#FFA5B3C8"),
		Color.parseColor("#FFF5BC57"), 
		Color.parseColor("#FFFFA726"), 
		Color.parseColor("#FFF57F17"),
		Color.parseColor("#FFFF6D00"), 
		Color.parseColor("#FFFF5722"),
		Color.parseColor("#FFFF3D00")};
	private int[] G1_BG_ID_LEVELS = new int[] { 
			R.drawable.dev_g1_0,
			R.drawable.dev_g1_1, 
			R.drawable.dev_g1_2,
			R.drawable.dev_g1_3,
			R.drawable.dev_g1_4,
			R.drawable.dev_g1_5, 
			R.drawable.dev_g1_6, 
			R.drawable.dev_g1_7,
			R.drawable.dev_g1_8, 
			R.drawable.dev_g1_9,
			R.drawable.dev_g1_10};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.acitivity_rf_g1);
		
		// initDevInfo depends on handle, which getExtraData set just before.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{
			setTitleShow();
			refreshUI();
		}
	}
	
	/**
	 * Both durations are 1500 ms; showAnims times its delayed steps from them (150, 750 and 1500
	 * ms).
	 */
	private static final int ANIML_TIME_TRANS=1500;
	private static final int ANIML_TIME_ALPH=1500	;
	
	private Animation translateAnimationIn = null;
	private Animation translateAnimationOut = null;
	private Animation alphaAnimationDisppear = null;
	private Animation alphaAnimationShow = null;
	private void initAnims(){
		alphaAnimationDisppear = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_out);
		alphaAnimationDisppear.setDuration(ANIML_TIME_ALPH);
		alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_in);
		alphaAnimationShow.setDuration(ANIML_TIME_ALPH);
		translateAnimationIn = AnimationUtils.loadAnimation(this, R.anim.activity_anim_in_from_right);
        translateAnimationIn.setDuration(ANIML_TIME_TRANS);
        translateAnimationOut = AnimationUtils.loadAnimation(this, R.anim.activity_anim_out_to_left);
        translateAnimationOut.setDuration(ANIML_TIME_TRANS);
	}

	private boolean initDevInfo() {
		obj= (Obj) MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			dev = obj.dev_info;
			slave = (Slave)obj;
			// 仅处理光照感应子设备
			if(slave.dev_type == Slave.IJ_RFGW && slave.ext_type == Slave.RS_EXT_TYPE_LIGHT_SENSE){
				if(slave.rfdev.dev_priv_data!= null){
					LightSense lightSense = (LightSense)(slave.rfdev.dev_priv_data);
					if(lightSense != null){
						lss=lightSense.stat;
					}
				}
			}
		}
		// Reports success by whether lss is set, not by whether obj was found on this call.
		return lss!=null;
	}

	
	@Override
	protected void initSubView() {
		super.initSubView();
		initAnims();
		img_g1_bg = (ImageView) findViewById(R.id.img_g1_bg);
		simgv_g1_center = (SquareImageView) findViewById(R.id.simgv_g1_center);
		simgv_g1_center_old = (SquareImageView) findViewById(R.id.simgv_g1_center_old);
		imgv_battery = (SlashBatteryView) findViewById(R.id.imgv_g1_battery);
		tv_battery = (TextView) findViewById(R.id.tv_g1_battery);
		txt_g1_down1 = (TextView) findViewById(R.id.txt_g1_down1);
		txt_g1_down2 = (TextView) findViewById(R.id.txt_g1_down2);
		txt_g1_down3 = (TextView) findViewById(R.id.txt_g1_down3);
		img_title_bg.setVisibility(View.VISIBLE);
		CalcViewsSize();
	}
	
			
	private void refreshUI(){
		refreshTitle();
		// Relies on the views found in initSubView and on lss being non-null, which the callers
		// check through initDevInfo.
		refreshBatteryStatus(lss.battery);
		setLevel(lss.light_level);
		setDetailData(lss.light_val);
	}

	private void setDetailData(int val){
		// Every "0" character in the unit string is replaced, e.g. val 35 turns a single 0 into
		// 35.
		String unit=getString(R.string.rf_g1_unit).replace("0",String.valueOf(val));
		txt_g1_down3.setText(unit);
	}
	
	private void setLevel(int level){
		// Levels at or above 11 are ignored, so nothing is redrawn for them.
		if (level >= G1_COLOR_LEVELS.length) {
			return;
		}
		// Redraws the last shown level first, so any animation starts from the old image, colour
		// and number.
		if(lastLss!=null){
			simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);
			setViewColor(G1_COLOR_LEVELS[lastLss.light_level]);
			txt_g1_down2.setText(String.valueOf(lastLss.light_level));
		}
		showAnims();
	}
	
	private void setTitleShow(){
		setTitle(getString(R.string.rf_g1_name));
		setTitleVisibility(true);
		setTitleBackgroudColor(Color.WHITE);
		addMoreMenu();
	}
	
	
	private void refreshTitle() {
		if (isFinishing()) {
			return;
		}
		if (obj instanceof Slave) {
			String name = WuDev.getWuDevName((Slave)obj);
			if(name == null || name.equals("")){
				return;
			}
			setTitle(WuDev.getWuDevName((Slave)obj));
		}
	}
	
	private void refreshBatteryStatus(int v) {
		tv_battery.setVisibility(View.INVISIBLE);
		// The battery icon shows only when the view accepts the value; the text label stays hidden
		// in both cases.
		if(imgv_battery.setMacbeeV2Power(v)){
			imgv_battery.setVisibility(View.VISIBLE);
		}else{
			imgv_battery.setVisibility(View.INVISIBLE);
		}
	}
	
	// 控制子设备，2为重启，1为关闭
	private void onClickAbility(byte act) {
		if (slave == null || slave.dev_info == null)
			return;
		// Sends the action byte for this one slave's serial number through the gateway handle; a
		// return of 0 means the command went through.
		int ret = CLib.ClRFGwSmapleCtrl(slave.dev_info.handle, act,new long[] { slave.sn });
		Log.d("DEBUG", "ret =" + ret + ", action = " + act + ", slave.sn = "+ slave.sn);
		if (ret == 0) {
			if (2 == act) {
				AlertToast.showAlert(getApplication(), getString(R.string.sys_dev_reroot_ok));
			} else if (1 == act) {
				AlertToast.showAlert(getApplication(), getString(R.string.sys_dev_close_ok));
			}
		} else {
			CLib.showRSErro(getApplication(), ret);
		}


	}
	
	
	private void setViewColor(int c){
		img_title_bg.setColorFilter(c);
		img_g1_bg.setColorFilter(c);
		txt_g1_down1.setTextColor(c);
		txt_g1_down2.setTextColor(c);
		txt_g1_down3.setTextColor(c);
	}

	private void CalcViewsSize(){
		int screenWidth = MyUtils.getGuideScreenWidth();
		// Sizes the big level number to one sixth of the screen width, e.g. 1080 px gives 180 px,
		// converted to dip.
		txt_g1_down2.setTextSize(MyUtils.px2dip(this,screenWidth /6));
	}
	
	
	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
		}
	}
	
	
	@Override
	protected void CallbackHandler(int event, int devHandle, int tcpHandle) {
		super.CallbackHandler(event, devHandle, tcpHandle);
		System.out.println("---event:" + event);
		if (isFinishing()) {
			return;
		}
		switch (event) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// The state is re-read on each of these events, and checkStatus runs after the redraw
			// whether or not the state was found.
			if (initDevInfo()) {
				refreshUI();
			}
			checkStatus(event, devHandle, dev);
			break;
		default:
			break;
		}
	}

	private void addMoreMenu() {
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is built once, on the first click, so the help and ability items
				// reflect the device as it was then.
				if (mMenu == null) {
					mMenu = new PopMenu(G1PanelActivity.this);
					
					final DevInfo vdev = new DevInfo().buildRFSlaveVirtualLkDev((Slave) obj);
					final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(vdev);
					// Help appears only when FAQ support is on and the device type gives a FAQ URL
					// for the virtual device built from this slave.
					if (ConfigUtils.supportFAQ && wudev != null && wudev.getWudevFaqUrl(vdev) != null) {
						mMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
					}
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					
					if (slave != null) {
						// 能力位 37: 重启
						if (slave.rfdev.isAbilityBitEnable(37)) {
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
						}
						// 能力位 38: 关闭
						if(slave.rfdev.isAbilityBitEnable(38)) {
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_power_off, getString(R.string.dev_close)));
						}
					}
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

						@Override
						public void onItemClick(String menuTitle) {
							
							// Items are matched by their title text, so these strings must match
							// those used when the items were added.
							if (getString(R.string.dev_info_title).equals(menuTitle)) {
								if (obj != null) {
									UIHelper.showSlaveInfoPage(G1PanelActivity.this, obj);
								}

							}else if (getString(R.string.sys_settings_help).equals(menuTitle)) {
									UIHelper.showWebViewPage(G1PanelActivity.this, wudev.getWudevFaqUrl(vdev), getString(R.string.sys_settings_help));
							} else if (getString(R.string.sys_dev_reroot).equals(menuTitle)) {
								onClickAbility((byte) 2);
							}else if (getString(R.string.dev_close).equals(menuTitle)) {
								onClickAbility((byte) 1);
							}
						}
					});
				}
				mMenu.show(v);
			}
		});

	}


	
//--------------------------------------------------Anim---------------------------------------------------------------------------------------------

	private void setViewsAnim(Animation anim,View ... views){
		for (View view : views) {
			view.startAnimation(anim);
		}
	}
	
	private void cancelAnim(Animation ...anims){
		for (Animation anim : anims) {
			if(anim!=null&&anim.hasStarted()){
				anim.cancel();
			}
		}
	}
	
	private void cancelAnims(){
		cancelAnim(translateAnimationIn, translateAnimationOut,alphaAnimationDisppear,alphaAnimationShow);
	}
	
	private void showAnims(){
		// Animates only when a previous level exists and differs from the new one.
		if(lss!=null&&lastLss!=null&&lastLss.light_level!=lss.light_level){
			cancelAnims();
			simgv_g1_center_old.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);
			// At 150 ms, fades the themed views out, hides the current image and slides the old
			// image out to the left.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setViewsAnim(alphaAnimationDisppear,img_title_bg,img_g1_bg,txt_g1_down1,
							txt_g1_down2,txt_g1_down3);
					simgv_g1_center.setVisibility(View.GONE);
					simgv_g1_center_old.setVisibility(View.VISIBLE);
					simgv_g1_center_old.startAnimation(translateAnimationOut);
				}
			}, ANIML_TIME_ALPH/10);
			// At 1500 ms, once the slide-out is done, hides the old image.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					simgv_g1_center_old.setVisibility(View.GONE);
				}
			}, ANIML_TIME_TRANS);
			// At 750 ms, applies the new level's image, colour and number, then fades the views
			// back in and slides the image in from the right; lss is read when this runs, not when
			// it is posted.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
					setViewColor(G1_COLOR_LEVELS[lss.light_level]);
					txt_g1_down2.setText(String.valueOf(lss.light_level));
					simgv_g1_center.setVisibility(View.VISIBLE);
					setViewsAnim(alphaAnimationShow,img_title_bg
							,img_g1_bg,txt_g1_down1,
							txt_g1_down2,txt_g1_down3);
						simgv_g1_center.startAnimation(translateAnimationIn);
				}
			}, ANIML_TIME_TRANS/2);
			// Updated at once, before the delayed steps run, so the next callback compares against
			// the new level.
			lastLss = lss;
		}else if(lss!=null&&lastLss==null){
			simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
			setViewColor(G1_COLOR_LEVELS[lss.light_level]);
			txt_g1_down2.setText(String.valueOf(lss.light_level));
			lastLss = lss;
		}
	}
	
//--------------------------------------------------Anim---------------------------------------------------------------------------------------------
	
}
