/*
 * Shows the keys of a scene panel as a list of editable names and sends changed names back to the
 * panel. On resume the slave handle from the intent is resolved to its ScenePanel, and mItemList
 * is rebuilt from the stored names and each key's rules, unless the user has edited since. Row
 * views write typed text straight into mItemList and mark each item as changed by comparing it
 * with the stored name, while touchedPosition decides which row has focus. The title button sends
 * the changed names with ScenePanel.setKey and closes the page, or shows a toast when a changed
 * name is empty.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SceneRenameActivity extends BaseActivity{
	
	/**
	 * Maximum shown in the name counter; the byte-length estimate is measured against it.
	 */
	private final int NAME_MAX_LEN = 6;
	private final int EDITED_COLOR = Color.parseColor("#d9000000");
	private final int DEFAULT_COLOR = Color.parseColor("#99000000");
	/**
	 * Icon alpha: opaque for keys that have rules, 80 for keys with none.
	 */
	private final int DEFAULT_ALPHA = 255;
	private final int NO_FUNCTION_ALPHA = 80;
	
	private long masterSn;
	private long slaveSn;
	private DevInfo dev;
	private ScenePanel mScenePanel;
	private int[] mBtnsImg;
	private ListView mListView;
	private RenameListAdapter adapter;
	private int handle;
	private Bundle Extras;
	private List<ItemData> mItemList = new ArrayList<ItemData>();
	private List<Integer> mListKeyRules;
	
	/**
	 * Set by any typed edit and cleared on save; while it is true onResume does not rebuild the
	 * list, so typed names survive leaving the page and returning.
	 */
	private boolean isChange = false;
	/**
	 * Row whose name field holds focus and shows no hint; it starts at 0, so the first row is
	 * focused at first.
	 */
	private int touchedPosition = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		setContentView(R.layout.activity_scene_rename_page);
		addTitleBtn();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	if (initDevInfo() && !isChange){
    		refreshUI();
    	}
    	checkStatus(0, handle, dev);
	}
	
	@Override
    protected void CallbackHandler(int type, int handle, int wparam) {
    	super.CallbackHandler( type, handle, wparam);
    	switch (type)
    	{
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 11:
    		// Device info is re-read for the status check only; the list is not rebuilt here.
    		if (initDevInfo()){
    		}
    		checkStatus(type, handle, dev);
        	break;
    	default:
    		break;
    	}
	}
	
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			
		}
	}
	
	private boolean initDevInfo() {
		Obj mObj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (mObj != null && mObj.dev_info != null) {
			dev = mObj.dev_info;
			masterSn = dev.sn;
			slaveSn = mObj.sn;
			Slave slave = (Slave) mObj;
			if (slave.rfdev.dev_priv_data != null){
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
			}
		}else{
			mScenePanel = null;
		}
		return mScenePanel != null ? true : false;
	}
	
	private boolean setKeyName() {
		// At most four items are sent, and only those refreshUI built. Key ids sent to the panel are 1-based.
		for (byte i = 0; i < 4 && i < mItemList.size(); i++) {
			// Items are sent in order, so when a later changed item is empty, the earlier changed
			// names have already been set on the panel before false is returned.
			if (mItemList.get(i).isChanged) {
				Log.Activity.d("ScenePanel --> keyId = " + (i + 1) + ", name = " + mItemList.get(i).name);
				if (TextUtils.isEmpty(mItemList.get(i).name)) {
					return false;
				}
				ScenePanel.setKey(handle, (byte)(i + 1), mItemList.get(i).name);
			}
		}
		return true;
	}
	
	/**
	 * Compares the item's name at keyIndex with the stored key name, e.g. stored "Lamp" with typed
	 * "Lamp" gives false, and typed "Lamp2" gives true. A stored null name on an invalid key also
	 * counts as changed, since equals(null) is false.
	 */
	private boolean isChange(int keyIndex) {
		boolean ret = false;
		for (int i=0; i < mScenePanel.keys.length; i++){
			// The result depends only on keyIndex. A valid key with no stored name counts as
			// changed when the item has a non-empty name.
			if (mScenePanel.keys[keyIndex].valid && (mScenePanel.keys[keyIndex].name == null)){
				ret = !TextUtils.isEmpty(mItemList.get(keyIndex).name);
				break;
			}else{
				if (!mItemList.get(keyIndex).name.equals(mScenePanel.keys[keyIndex].name)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	private void refreshUI() {
		mItemList.clear();
		for (int i=0; i < mScenePanel.keys.length; i++) {
			ItemData mItem = new ItemData();
			// Only a valid key with a stored, non-empty name gets a name; the others keep null,
			// which leaves the row text empty and nameLen null.
			if (mScenePanel.keys[i].valid && !TextUtils.isEmpty(mScenePanel.keys[i].name)) {
				mItem.name = mScenePanel.keys[i].name;
			}
			mItem.nameColor = DEFAULT_COLOR;
			// Icons are taken by key index in the top, right, bottom, left order of mBtnsImg,
			// which holds four entries.
			mItem.imgId = mBtnsImg[i];
			//开关是否有联动，有则图标不透明，否则半透明
			mListKeyRules = getKeyRules(i+1) ;
			if (mListKeyRules == null || mListKeyRules.size() == 0) {
				mItem.imgAlpha = NO_FUNCTION_ALPHA;
			} else {
				mItem.imgAlpha = DEFAULT_ALPHA;
			}
			if (mItem.name != null) {
				mItem.nameLen = getKeyNameLen(mItem.name);
			}
			// Freshly loaded items are marked unchanged, so saving right after loading sends
			// nothing.
			mItem.isChanged = false;
			mItemList.add(mItem);
		}
		
		adapter.notifyDataSetChanged();
}
	
	private ArrayList<Integer> getKeyRules(int keyId) {
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	
	/**
	 * Same estimate as the counter: "ab" is 2 bytes, and (2+2)/3 = 1 gives "1/6".
	 */
	private String getKeyNameLen(String strName) {
		return String.format(Locale.US, "%d/%d",
				(strName.getBytes().length + 2)/3, NAME_MAX_LEN);
	}
	
	@Override
    protected void initSubView() {
    	super.initSubView();
    	setTitle(getString(R.string.rf_group_rename));
    	mBtnsImg = new int[]{R.drawable.scene_img_ctrlbtn_top, R.drawable.scene_img_ctrlbtn_right,
    						 R.drawable.scene_img_ctrlbtn_bottom, R.drawable.scene_img_ctrlbtn_left};
    	mListView = (ListView)subFindViewById(R.id.scene_rename_list);
    
    	// The adapter reads mItemList directly, so rows show content only after refreshUI has
    	// filled it.
    	adapter = new RenameListAdapter(
    			getApplicationContext());
    	mListView.setAdapter(adapter);
    }
	
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PermissionManager.checkPermission(1201)){
					// When a changed name is empty the page stays open and a toast is shown.
					if (setKeyName()){
						isChange = false;
						finish();
					}else{
						AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
					}
				}
			}
		});

		}
	
	/**
	 * 适配器 
	 *
	 */
	private class RenameListAdapter extends BaseAdapter{
		private Context mContext;
		public RenameListAdapter(Context mContext){
			this.mContext = mContext;
		}
		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call instead of reusing convertView, so each
			// redraw builds fresh fields and listeners.
			ItemHodler mItem = new ItemHodler(parent);
			convertView = mItem.mView;
			convertView.setTag(mItem);
			
			ItemData data = mItemList.get(position);
			mItem.mBtnImg.setImageResource(data.imgId);
			mItem.mBtnImg.setAlpha(data.imgAlpha);
			if (data.name != null) {
				// The text is set before setOnclick attaches the watcher, so filling a row does
				// not mark it as changed.
				mItem.mEdName.setText(data.name);
			}
			mItem.mEdName.setTextColor(data.nameColor);
			mItem.mTvNameLen.setText(data.nameLen);
			mItem.setOnclick(position);
			
			// Only the touched row gets focus and an empty hint; every other row shows the
			// no-nickname hint.
			if (touchedPosition == position) {
				mItem.mEdName.requestFocus();
				mItem.mEdName.setHint("");
			} else {
				mItem.mEdName.clearFocus();
				mItem.mEdName.setHint(getString(R.string.no_user_nickname));
			}
			return convertView;
		}

	}
	
	private class ItemHodler{
		
		private ImageView mBtnImg;
		private EditText mEdName;
		private TextView mTvNameLen;
		
		private View mView;
		
		public ItemHodler(ViewGroup group){
			mView = LayoutInflater.from(group.getContext()).inflate(
					R.layout.activity_scene_rename_listitem, group, false);	
			mBtnImg = (ImageView)subFindViewById(R.id.scene_rename_btn_img, mView);
			mEdName = (EditText)subFindViewById(R.id.scene_rename_btn_name, mView);
			mTvNameLen = (TextView)subFindViewById(R.id.scene_rename_btn_name_len, mView);
			
			// Caps the field at 18 characters.
			mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		}
		

		public void setOnclick(final int pos){
			mEdName.addTextChangedListener(new EditTextWatcher(18) {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit of at most 18 bytes sets the activity-wide isChange flag, which
					// keeps onResume from reloading the list.
					if (s.toString().getBytes().length <= 18) {
						mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
						isChange = true;
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
					// Writes the text back into the item so that later redraws show it; isChanged
					// comes from comparing the text with the stored name.
					mItemList.get(pos).name = s.toString();
					mItemList.get(pos).nameLen = getKeyNameLen(s.toString());
					mItemList.get(pos).isChanged = isChange(pos);
					mItemList.get(pos).nameColor = EDITED_COLOR;
				}
			});
			
			/*
			 *点击输入框后，提示语清空。
			 */
			mEdName.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Touching the focused row again only clears its hint.
						if (touchedPosition == pos) {
							mEdName.setHint("");
							return false;
						}
						// When the row losing focus was left empty and the panel has a valid
						// stored name for it, that stored name is put back into its item data
						// before the redraw.
						if (touchedPosition >= 0 && touchedPosition < 4) {
							if (mItemList.get(touchedPosition).name != null && 
								mItemList.get(touchedPosition).name.equals("") &&
								mScenePanel.keys[touchedPosition].valid &&
								mScenePanel.keys[touchedPosition].name != null) {
								mItemList.get(touchedPosition).name = mScenePanel.keys[touchedPosition].name;
							}
						}
						touchedPosition = pos;
						//刷新列表以更新焦点和提示语
						adapter.notifyDataSetChanged();
					}
					return false;
				}
			});
		
		}		
	}
	
	/**
	 * Display state for one key row, indexed like mScenePanel.keys. name and nameLen may be null
	 * until a name is loaded or typed, and isChanged selects which names setKeyName sends.
	 */
	private class ItemData{
		int imgId;
		String name;
		String nameLen;
		int nameColor;
		int imgAlpha;
		boolean isChanged;
	}
}
