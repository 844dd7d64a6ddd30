/*
 * Shows the valid keys of the selected infrared remote devices as a grid with at most one key
 * selected, and stores the chosen key in the item's first setValue entry. setViewHolder stores the
 * export and context and attaches the grid click handler. setViewExtValue then rebuilds the keys
 * from the devices' serials and marks the key that matches the stored value. Keys from every
 * selected device go into two parallel lists, labels for the grid and ids for the stored value, so
 * one grid position indexes both.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderIrtdev extends GridKeyView {
    private static final int DF_GRID_COLUMN_NUM = 4; //网格列数
    
    private int setValue;
    /**
     * Shifted into the upper 16 bits of the stored value; this class never assigns it, so it stays
     * 0.
     */
    private int ir_id;  //选择的遥控器id号
    private Context ctx;
    /**
     * Key ids parallel to keyItemList, so grid position i stands for key id keyIdArr.get(i).
     */
    private List<Integer> keyIdArr = new ArrayList<Integer>();
	private LnkgConfigItemExport export;
	private List<KeyItem> keyItemList = new ArrayList<GridKeyView.KeyItem>();   //网格列表
    
    public ViewHolderIrtdev(LayoutInflater inflater) {
        super(inflater);
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public void setViewExtValue(Bundle ext) {
		if (ext == null) return;
		
		//加载选择的设备的信息
    	ArrayList<Long> selectDevSn = (ArrayList<Long>)ext.getSerializable(ViewHolder.KEY_SELECT_DEV);
		// With no selected devices the whole grid section is hidden.
		if (LnkgCustomUtils.isEmpty(selectDevSn)) {
		    //无需要显示的数据
		    mLinRoot.setVisibility(View.GONE);
		    return;
		}
		
		mLinRoot.setVisibility(View.VISIBLE);
		// Both lists are cleared together so that their indices stay aligned during the rebuild.
		keyItemList.clear();
		keyIdArr.clear();
		
		//循环解析数据
		KeyItem  itemTemp = null;
		Slave    slaveTemp = null;
		RfWukongInfo infoTemp = null;
		for (Long id:selectDevSn) {
		    // Only slaves whose RF private data is an RfWukongInfo with a key state contribute
		    // keys; other serials are skipped.
		    slaveTemp = (Slave) UserManager.getObjBySn(id, false);
		    if (null != slaveTemp && null != slaveTemp.rfdev &&  slaveTemp.rfdev.dev_priv_data instanceof RfWukongInfo) {
                infoTemp = (RfWukongInfo) slaveTemp.rfdev.dev_priv_data ;
                if (null != infoTemp && null != infoTemp.irt_state && null != infoTemp.irt_state.key) {
                    for (RFIrtKey key : infoTemp.irt_state.key) {
                        // Invalid keys are left out of both lists, so a grid position need not
                        // equal the key's index in its device's array.
                        if (key.valid) {
                            itemTemp = new KeyItem(key.key_name);
                            keyItemList.add(itemTemp);
                            keyIdArr.add(key.id);
                        }
                    }
                }
            }
		}
		if (LnkgCustomUtils.isEmpty(keyIdArr)) {
            //没有key值时不显示网格
            mtextDesc.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            // ctx comes from setViewHolder, so this line relies on that call having run first.
            mtextDesc.setText(ctx.getString(R.string.linkage_add_custom_key));
            return;
        }else {
            mtextDesc.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
		
		// Loads the labels, drops any old selection and redraws before the stored key is marked.
		updataData(keyItemList);
		clearSelect();
		refresh();
		
		if(export != null && export.range != null && export.setValue != null && export.setValue.size() > 0) {
        	int setValue = export.setValue.get(0);
        	
        	for(int index = 0; index < keyIdArr.size(); index++) {
        	    //选择当前设置的项
        		if(setValue == keyIdArr.get(index)) {
        		    setSelect(index, true);
        		}
        	}
        }
	}
    
    @Override 
    protected void setViewHolder(Object value,Context ctx,final int groupPosition,final int childPosition) {
    	this.export = (LnkgConfigItemExport)value;
    	this.ctx = ctx;
    	
    	if(export != null) {
    		setCommHolderTitle(export.title);
    		setImvIsShow(childPosition);
    		
    		if(export.range != null && export.setValue != null && export.setValue.size() > 0) {
    			
    			this.setItemClickListener(new AdapterView.OnItemClickListener() {
    				
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    					if(export.setValue != null) {
    						// Tapping the selected key deselects it and stores -1. Tapping any
    						// other key clears all selections first, so at most one key stays
    						// selected.
    						if(getSelect(position)) {
                                //取消选择时清除设置值
                                setSelect(position, false);
                                export.setValue.set(0, -1);
                            }else {
                                clearSelect();
                                setSelect(position, true);
                                
                                //将两个id号连接起来
                                setValue = (ir_id << 16) | keyIdArr.get(position);
                                export.setValue.set(0, setValue);
                            }
                        }	
    				}
    			});
    		}
    	}
    }
    
}
