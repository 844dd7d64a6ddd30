/*
 * Activity for renaming the keys of a scene-panel slave device and choosing an icon for each key.
 * onCreate reads the slave handle from the Intent, and refreashDevInfo uses it to find the slave
 * and its CpScenePanel; initRes then loads the saved icon names. refreshUI rebuilds mItemList from
 * the panel's key_conf and those icon names, and RenameListAdapter turns each ItemData into a row
 * whose watchers write edits back to that item. Tapping an icon opens ChengpuEditIconActivity,
 * whose reply lands in onActivityResult. The complete button sends every changed name to the
 * device and then saves the icon names.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommStatInfo;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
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

public class ChengpuEditActivity extends BaseActivity {
    /**
     * Keyed by the master sn (dev.sn), it loads and saves the iconsName list across visits.
     */
    private LocKeyicHelper mLocKeyicHelper;
    private RenameListAdapter adapterList;
    /**
     * One entry per key in key order; index i corresponds to device key i+1.
     */
    private List<ItemData> mItemList = new ArrayList<ItemData>();
    private DevInfo dev;
    private WuDev mWuDev;
    /**
     * Slave handle read from the "handle" extra; it stays 0 when the Intent carries no extras.
     */
    private int handle;
    private long masterSn;// 从机master sn
    private long slaveSn;// 从机子sn
    private ArrayList<String> iconsName; // 本地存储中读取到的按钮图片名字的集合
    private Resources mResources;
    private CpScenePanel mCpScenePanel;
    /**
     * Reused later as the bundle that carries keyIcon, keyId and handle to the icon page.
     */
    private Bundle Extras;
    /**
     * Set to true by any in-range text change and cleared on completion, so onResume skips
     * refreshUI and typed but unsaved names survive a trip to the icon page.
     */
    private boolean isChange = false;
    /**
     * 编辑中的位置
     */
    private int touchedPosition = -1;
    /**新增或删除按键名称后按键对应名称的颜色*/
    private static final int EDITED_COLOR = Color.parseColor("#d9000000");
    /**按键名称默认颜色*/
    private static final int DEFAULT_COLOR = Color.parseColor("#99000000");
    /**默认按键透明度*/
    private static final int DEFAULT_ALPHA = 255;
    /**按键无功能对应透明度*/
    private static final int NO_FUNCTION_ALPHA = 80;
    /**按键名称最大字节数*/
    private static final int MAX_NAME_LEN = 18;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because refreashDevInfo looks up the slave by handle.
        getExtraData();
        // Without a CpScenePanel there is nothing to edit, so the page finishes before any layout
        // is set.
        if (!refreashDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            ChengpuEditActivity.this.finish();
            return;
        }
        // Needs dev, which refreashDevInfo has just filled in, because the icon store is keyed by
        // dev.sn.
        initRes();
        setContentView(R.layout.activity_chengpu_edit_page);
        addTitleBtn();
    }

    /**
     * 获取跳转时携带的数据
     */
    private void getExtraData() {
        // 获取通过Intent传来的数据
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds rows only when the device is still found and no edit is pending; checkStatus
        // runs either way with the last known dev.
        if (refreashDevInfo() && !isChange) {
            refreshUI();
        }
        checkStatus(0, handle, dev);
    }

    /**
     * 通过图片名称获取图片的资源ID值
     * @param resources 资源对象
     * @param imageName 图片的名称
     * @return 图片资源对象的Id
     */
    private int getImgResIdByName(Resources resources, String imageName) {
        // getIdentifier returns 0 when no drawable has that name, and both callers treat 0 as "not
        // found".
        return resources.getIdentifier(imageName, "drawable", getPackageName());
    }

    /**
     * 刷新界面，显示/更新界面
     */
    private void refreshUI() {
        boolean initFlag = false;
        // Depends on adapterList, which initSubView creates, and on mCpScenePanel being non-null.
        mItemList.clear();
        // A null or empty saved list counts as first use, so every key is seeded with
        // CpScenePanel's default icon.
        if (iconsName == null || iconsName.size() == 0) {
            initFlag = true;
            iconsName = new ArrayList<String>();
        }
        // CpScenePanel.iconsName and iconsId are indexed per key, so they must have at least
        // key_num entries.
        for (int iterator = 0; iterator < mCpScenePanel.key_num; iterator++) {
            ItemData itemData = new ItemData();
            // When the key has no configured name, name stays null and the row shows only the
            // hint.
            if (mCpScenePanel.key_conf != null && iterator < mCpScenePanel.key_conf.length && mCpScenePanel.key_conf[iterator] != null
                    && !TextUtils.isEmpty(mCpScenePanel.key_conf[iterator].name)) {
                itemData.name = mCpScenePanel.key_conf[iterator].name;
            }
            itemData.nameColor = DEFAULT_COLOR;
            if (initFlag) {
                iconsName.add(CpScenePanel.iconsName[iterator]);
                itemData.imgId = CpScenePanel.iconsId[iterator];
            } else {
                // 有保存本地，iconsName.size()不等于0，有可能保存了别的情景的说明，需要判断名字对不对
                int imgResIdByName;
                // A saved list shorter than key_num is extended with defaults for the missing
                // keys.
                if (iterator < iconsName.size()) {
                    imgResIdByName = getImgResIdByName(mResources, iconsName.get(iterator));
                } else {
                    imgResIdByName = CpScenePanel.iconsId[iterator];
                    iconsName.add(CpScenePanel.iconsName[iterator]);
                }
                // A saved name that resolves to no drawable is replaced with the default, keeping
                // iconsName and the shown image in step.
                if (imgResIdByName != 0) {
                    itemData.imgId = imgResIdByName;
                } else {
                    itemData.imgId = CpScenePanel.iconsId[iterator];
                    iconsName.set(iterator, CpScenePanel.iconsName[iterator]);
                }
            }
            //当按键功能配置信息不为空时，按键图标透明度为255
            ArrayList<Integer> keyRules = getKeyRules(iterator + 1);
            // Keys that have no rules are drawn dimmed, at alpha 80 instead of 255.
            if (keyRules != null && keyRules.size() != 0) {
                itemData.imgAlpha = DEFAULT_ALPHA;
            } else {
                itemData.imgAlpha = NO_FUNCTION_ALPHA;
            }
            if (itemData.name != null) {
                itemData.nameLen = getKeyNameLen(itemData.name);
            }
            // After a refresh no row is marked changed, so setKeyName sends nothing until the user
            // types.
            itemData.isChanged = false;
            mItemList.add(itemData);
        }
        adapterList.notifyDataSetChanged();
    }

    /**
     * 获取按键规则信息
     * @param keyIndex 按键key值
     * @return 按键规则集合
     */
    private ArrayList<Integer> getKeyRules(int keyIndex) {
        // Uses masterSn and slaveSn as set by the last refreashDevInfo.
        return CpScenePanel.getKeyRules(masterSn, slaveSn, keyIndex);
    }
    
    /**
     * 给List列表数据准备的类
     */
    private class ItemData {
        String name;
        /**
         * Display string such as "2/6" built by getKeyNameLen, not a number.
         */
        String nameLen;
        int imgId;
        int imgAlpha;
        /**
         * Read by setKeyName to decide which keys to send to the device.
         */
        boolean isChanged;
        int nameColor;
    }
    
    /**
     * 列表适配器，每次都新建列表项视图
     */
    private class RenameListAdapter extends android.widget.BaseAdapter {
        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mItemList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder and view are built on every call and convertView is ignored. Because
            // setOnclick adds a TextWatcher each time, a reused view would collect watchers from
            // earlier positions.
            ItemHodler hodler;
            hodler = new ItemHodler(parent);
            convertView = hodler.mView;
            convertView.setTag(hodler);
            hodler = (ItemHodler) convertView.getTag();
            ItemData data = mItemList.get(position);
            hodler.mBtnImg.setImageResource(data.imgId);
            //设置按键图标的透明度
            hodler.mBtnImg.setAlpha(data.imgAlpha);
            if (data.name != null) {
                // The text is set before setOnclick attaches the watcher, so filling the row does
                // not mark it edited or set isChange.
                hodler.mEdName.setText(data.name);
            }
            hodler.mEdName.setTextColor(data.nameColor);
            hodler.mTvNameLen.setText(data.nameLen);
            hodler.setOnclick(position);

            // notifyDataSetChanged rebuilds every row, so focus is requested again on the touched
            // row, and every other row gets its hint back.
            if (touchedPosition == position) {
                hodler.mEdName.requestFocus(); //尝试在位置为position的EditText获得焦点
                hodler.mEdName.setHint(""); // 设置获得焦点的EditText的提示文字消失
            } else {
                hodler.mEdName.clearFocus(); // 使没有获得焦点的EditText失去焦点
                hodler.mEdName.setHint(getString(R.string.no_user_nickname)); // 设置没有获得焦点的EditText的提示文字
            }
            return convertView;
        }
    }
    
    private class ItemHodler {
        private ImageView mBtnImg;
        private TextView mTvNameLen;
        private View mView;
        private EditText mEdName;
        
        public ItemHodler(ViewGroup parent) {
            // Passing attachToRoot false lets the ListView add the row itself.
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chengpu_edit_listitem, parent, false);
            mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
            mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
            mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);
            // LengthFilter counts characters, not bytes; the byte limit is applied in the watcher.
            mEdName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_NAME_LEN)});
        }

        public void setOnclick(final int position) {
            mEdName.addTextChangedListener(new EditTextWatcher(MAX_NAME_LEN) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Writing back to the item keeps the text when rows are rebuilt on the next
                    // notifyDataSetChanged.
                    mItemList.get(position).name = s.toString();
                    mItemList.get(position).nameLen = getKeyNameLen(mEdName.getText().toString());
                    // Marks the row changed only when its text differs from the name the device
                    // reported.
                    mItemList.get(position).isChanged = isChange(position);
                    mItemList.get(position).nameColor = EDITED_COLOR;
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android, so a
                    // CJK character counts as 3 bytes and six of them reach the 18-byte limit. The
                    // counter and isChange update only within that limit.
                    if (s.toString().getBytes().length <= MAX_NAME_LEN) {
                        mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                        isChange = true;
                    }
                }
            });

            mEdName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on finger-up, and returning false lets the EditText still place
                    // the cursor and open the keyboard.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        
                        /*
                         * 下面的三步是为确保其余的EditText的文字不能丢失，相当于记录状态信息 
                         */
                        if (touchedPosition == position) {
                            // 点击的是同一个位置
                            mEdName.setHint("");
                        } else {
                            //改变之前最近编辑位置的名字，如果之前名字为空且设备回传名字不为空，则将设备回传名字赋给该名字
                            if (touchedPosition >= 0 && touchedPosition < mCpScenePanel.key_num
                                    && TextUtils.isEmpty(mItemList.get(touchedPosition).name) && !TextUtils.isEmpty(mCpScenePanel.key_conf[touchedPosition].name)) {

                                mItemList.get(touchedPosition).name = mCpScenePanel.key_conf[touchedPosition].name;
                            }
                            touchedPosition = position;
                            // Redraws the list so focus and hints move to the newly touched row.
                            adapterList.notifyDataSetChanged();
                        }
                    }
                    return false;
                }
            });

            mBtnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEditIcon(position);
                }
            });
        }
    }

    /**
     * 判断按键名称是否被改变
     * @param keyIndex 哪一个按键。从0开始
     * @return 如果按键名称被修改过返回true，否则返回false
     */
    private boolean isChange(int keyIndex) {
        // Returns true when the row's text differs from key_conf's name for that key. The loop
        // variable does not enter the comparison, so the result depends only on keyIndex, and it
        // is false when key_num is 0.
        for (int jterator = 0; jterator < mCpScenePanel.key_num; jterator++) {
            if (!mItemList.get(keyIndex).name.equals(mCpScenePanel.key_conf[keyIndex].name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑按键图标
     * @param keyIndex 该按键的索引
     */
    private void onClickEditIcon(int keyIndex) {
        // Sends the current icon name and row index so the reply can be matched to this row.
        Extras.putString("keyIcon", iconsName.get(keyIndex));
        Extras.putInt("keyId", keyIndex);
        Extras.putInt("handle", handle);
        // 页面跳转
        Intent intent = new Intent(this, ChengpuEditIconActivity.class);
        // 将附加数据传递到指定页面
        intent.putExtras(Extras);
        // Request code 1 is the only one that onActivityResult handles.
        this.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only resultCode 0, the same value as RESULT_CANCELED, so the icon page must
        // reply with that code and a data Intent.
        if (resultCode == 0 && requestCode == 1) {
            if (data != null) {
                String name = data.getStringExtra("keyIcon");
                int keyIndex = data.getIntExtra("keyId", -1);
                // 改变指定位置的数据
                iconsName.set(keyIndex, name);
                // 更新界面
                int imgResId = getImgResIdByName(mResources, name);
                if (imgResId != 0) {
                    mItemList.get(keyIndex).imgId = imgResId;
                    adapterList.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.rf_group_rename));
        mListView = (ListView) subFindViewById(R.id.key_listview);
        // refreshUI calls notifyDataSetChanged on this adapter, so it must exist before onResume
        // refreshes.
        adapterList = new RenameListAdapter();
        mListView.setAdapter(adapterList);
    }
    
    /**
     * 添加确定按钮，回调函数
     */
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Nothing happens unless PermissionManager.checkPermission(2301) passes.
            	if(PermissionManager.checkPermission(2301)){
                    isChange = false;
                    // Icon names are saved only when every changed name is non-empty; otherwise
                    // the page stays open with a warning.
                    if (setKeyName()) {
                        ChengpuEditActivity.this.finish();
                        mLocKeyicHelper.saveJsonToFile(iconsName);
                    } else {
                        // 名称不能为空
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
                    }
            	}
            }
        });
    }
    
    /**
     * 获取SimpleName的显示长度
     * @param name 要显示的SimpleName
     * @return 返回SimpleName的显示长度
     */
    private String getKeyNameLen(final String name) {
    	// Rounds up to whole units of 3 bytes: "ab" is 2 bytes, giving (2+2)/3 = 1 and "1/6"; two
    	// CJK characters are 6 bytes, giving 8/3 = 2 and "2/6".
    	int keyNameLen = (name.getBytes().length + 2) / 3;
        return String.format(Locale.US, "%d/%d", keyNameLen, MAX_NAME_LEN / 3);
    }

    /**
     * 给按键设置名称
     * @return 有被修改的按键名称为空时返回false，否则返回true
     */
    private boolean setKeyName() {
        // Stops at the first changed key with an empty name and returns false; keys before it have
        // already been sent.
        for (byte keyIndex = 0; keyIndex < mCpScenePanel.key_num; keyIndex++) {
            // 判断是否改变按键的名称
            if (mItemList.get(keyIndex).isChanged) {
                // 获取文本信息
                if (TextUtils.isEmpty(mItemList.get(keyIndex).name)) {
                    return false;
                }
                int ret = 0;
                // An RFCpRemoterDev stores the name along with the link's reset_num, or 0 when
                // that is not valid; other devices get setKey with the 1-based key number. ret is
                // only logged.
                if (mWuDev != null && mWuDev instanceof RFCpRemoterDev) {
                    CommStatInfo stat = CLib.ClGetCommStatInfo(handle);
                    short resetNum = 0;
                    if(stat != null && stat.reset_num_valid){
                        resetNum = stat.reset_num;
                    }
                    ret = ((RFCpRemoterDev) mWuDev).storeKeyName(slaveSn, keyIndex, mItemList.get(keyIndex).name, resetNum);
                } else {
                    ret = CpScenePanel.setKey(handle, (byte) (keyIndex + 1), mItemList.get(keyIndex).name);
                }
                Log.Activity.d("CpScenePanel --> keyId = " + (keyIndex + 1) + ", name = " + mItemList.get(keyIndex).name + ", ret = " + ret);
            }
        }
        return true;
    }
    
    /**
     * 初始化资源信息
     */
    private void initRes() {
        mResources = this.getResources();
        mLocKeyicHelper =  new LocKeyicHelper(getApplicationContext(),dev.sn);
        // The result may be null or empty; refreshUI treats both as first use.
        iconsName = mLocKeyicHelper.getArrayList();
    }

    /**
     * 获取扩展面板的信息
     * @return 如果数据获取成功返回true，否则返回false
     */
    private boolean refreashDevInfo() {
        // The found object is cast to Slave, so the handle must belong to a slave.
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;
            getWudev((Slave) obj);
            // If the device data is not a CpScenePanel, mCpScenePanel keeps its earlier value.
            if (((Slave) obj).rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) ((Slave) obj).rfdev.dev_priv_data;
                // Puts unsaved, previously edited names back into mCpScenePanel before the rows
                // are built from it.
                if (mWuDev != null && mWuDev instanceof RFCpRemoterDev) {
                    //恢复编辑后未保存的按键名称
                    ((RFCpRemoterDev) mWuDev).restoreServerName(slaveSn, mCpScenePanel);
                }
            }
        } else {
            // A vanished slave clears the panel, so the method returns false and callers treat the
            // device as offline.
            mCpScenePanel = null;
        }
        return mCpScenePanel != null;
    }

    /**
     * 获取设备抽象类对象
     * @param slave 设备的子设备信息
     */
    private void getWudev(Slave slave) {
        // The device-type object is resolved only once and then reused.
        if (slave != null && mWuDev == null) {
            mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
        }
    }

    @Override
    protected void CallbackHandler(int ret, int param, int arg) {
        super.CallbackHandler(ret, param, arg);
        // For these events the device info is re-read and status checked; the lookup's result is
        // not used.
        switch (ret) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreashDevInfo()) {
                }
                checkStatus(ret, param, dev);
                break;
        }
    }
}
