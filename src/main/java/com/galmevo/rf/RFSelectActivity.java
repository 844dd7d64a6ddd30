/*
 * Lists the RF gateways visible to the user so one can be picked for light-group setup. The page
 * closes itself unless at least one gateway is both online and logged in, and also closes when the
 * gateway device type is not registered. Each row shows the gateway's title and online state.
 * Tapping an online row opens either the new device-binding page or the add-group page, depending
 * on the isNewSelectPage extra.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.LightGroupDevSelectActivity;

import java.util.Iterator;
import java.util.List;

/**
 * 选择设备页面，选择此网关下的设备，跳转到绑定页面
 *
 */

public class RFSelectActivity extends BaseActivity {
	private ListView listview;
	private List<DevInfo> devlist;
	private RFGWDev rfWuDev;
	private UserInfo user = null;
	private boolean isNewSelectPage; // 是否跳转到新的绑定分组页面
    private int handle;
	private TextView txtTopDesc;
	
	/**
	 * Walks the gateway's slave slots from idx_slave for num_slave entries and returns true on the
	 * first slave that the light type accepts. For example, idx_slave 3 and num_slave 2 check
	 * objs[3] and objs[4]. Null slots are skipped, and the result is false when no light type
	 * class is registered.
	 */
	private boolean hasLight(DevInfo devInfo){
		boolean has = false;
		if(devInfo!=null && devInfo.getObjs()!=null && devInfo.getObjs().length!=0){
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
			if(wudev!=null){
				Slave slave;
				for(int i=0; i<devInfo.num_slave; i++ ){
					Obj sobj = devInfo.getObjs()[devInfo.idx_slave+i];
					if(sobj==null){
						continue;
					}
					slave = (Slave)sobj;
					has = wudev.isMyDev(slave.dev_type, slave.ext_type);
					if(has){
						return true;
					}
				}
			}
		}
		return false;
	}
	

	/**
	 * 判断是否有在线且已登录的网关
	 * @param allGw
	 * @return
	 */
	private boolean hasOnlineGw(List<DevInfo> allGw){
		// Offline or logged-out gateways still appear in the list; this check only decides whether
		// the page opens at all.
		if(allGw==null || allGw.isEmpty()){
			return false;
		}
		
		Iterator<DevInfo> it = allGw.iterator();
		while(it.hasNext()){
			DevInfo devInfo = it.next();
			if(devInfo!=null && devInfo.is_online && devInfo.is_login){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 初始化数据
	 * @return
	 */
	private boolean initListItemData(){
	    // Phone users list the gateways under their own handle and also load that user for
	    // nickname fallback; otherwise user stays null and every gateway known to UserManager is
	    // listed.
	    if(isPhoneUser) {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            devlist = CLib.getAllRFDevInfo(handle);
        } else {
            devlist = UserManager.sharedUserManager().getAllRFDevInfo();
        }
		return hasOnlineGw(devlist);//检测是否有在线gw
	};
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		listview.setAdapter(new ParaItemAdapter());
		txtTopDesc = (TextView)findViewById(R.id.txt_top_desc);
		txtTopDesc.setVisibility(View.VISIBLE);
		txtTopDesc.setText(getString(R.string.light_group_desc));
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
            isNewSelectPage = bundle.getBoolean("isNewSelectPage");
            handle = bundle.getInt("handle");
        }
		
		// The check runs before setContentView, so the page ends before its layout is inflated
		// when no gateway qualifies.
		if(false == initListItemData()){//检测是否有在线gw，没有退出
			AlertToast.showAlert(this, getString(R.string.rf_group_no_online_gw_device));
			finish();
			return ;
		}
		setContentView(R.layout.ele_adjust_activity);
		setTitle(R.string.rf_select_title);
		setTitleVisibility(true);
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
		if(null == wudev){//没有无线批量控制对象，退出
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{
			// Kept for building row titles; when it is null the adapter falls back to nicknames.
			rfWuDev = (RFGWDev)wudev;
		}
	}

	private class ParaItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return devlist.size();
		}

		@Override
		public Object getItem(int position) {
			return devlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler holder;
			// Recycled rows carry their holder as the tag, so views are looked up only once per
			// row.
			if(convertView!=null){
				holder = (ParaItemHodler) convertView.getTag();
			}else{
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			DevInfo devInfo = devlist.get(position);
			
			if(rfWuDev==null || devInfo==null){//网络设备未加载，或者网关未配置，显示用户昵称或则用户名
				String nickOrName = null;
				// The user's local nickname is preferred when it is non-empty; otherwise the
				// gateway's own display name is used, and a null gateway leaves the title null.
				if(user!=null && user.local_nickname!=null && user.local_nickname.length()>0){
					nickOrName = user.local_nickname;
				}else{
					if(devInfo!=null){
						nickOrName = devInfo.getShowNickorName();
					}
				}
				holder.title.setText(nickOrName);
			}else{
				holder.title.setText(rfWuDev.getDevListItemTitle(getBaseContext(),devInfo));
			}
			
			if(devInfo!=null){
				if(devInfo.is_online){
					holder.rightIcon.setVisibility(View.VISIBLE);
					holder.rightDesc.setText("");
				}else{
					// Offline rows hide the arrow and show offline text instead.
					holder.rightIcon.setVisibility(View.GONE);
					holder.rightDesc.setText(getString(R.string.sys_dev_state_offline));
				}
			}
			
			holder.itemExt.setVisibility(View.GONE);
			// The click target is rebound on every bind because rows are recycled; without it a
			// reused row would open the gateway it showed before.
			holder.setBarOnclickListenre(devInfo);
			return convertView;
		}
	}
	
	@SuppressWarnings("unused")
	private class ParaItemHodler{
		private View itemRoot;
		private View bar;
		private TextView title;
		private View rightIcon;
		private TextView rightDesc;
		private RelativeLayout itemExt;
		
		public ParaItemHodler(ViewGroup parent) {
			// Inflating with the parent but not attaching lets the ListView add the row itself
			// while the layout parameters still apply.
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_para_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			rightIcon = itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
			rightDesc = (TextView) itemRoot.findViewById(R.id.item_desc);
			rightDesc.setTextColor(getResources().getColor(R.color.read_gray));
			// The right-hand description gets 16 dp of right padding, converted to pixels for this
			// screen.
			rightDesc.setPadding(0, 0, ScreenUtil.dp2px(getApplication(), 16.0F), 0);
		
		}
		
		private void setBarOnclickListenre(final DevInfo devInfo){
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(devInfo==null){
						return ;
					}
					// Offline gateways only show a centered offline toast and open nothing.
					if(!devInfo.is_online){
						AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
						return ;
					}

					// 新的选择页面跳入绑定设备页面，否则跳入编辑分组页面
					if (isNewSelectPage){
						LightGroupDevSelectActivity.showThisPage(RFSelectActivity.this, -1, "",
								devInfo.handle, getString(R.string.label_select_device));
					} else{
						RFAddGroup addgroup = new RFAddGroup(devInfo.handle, (byte)0);
						UIHelper.showAddGroupPage(RFSelectActivity.this, addgroup);
					}
				}
			});
		}
	}
}
