/*
 * Binds label-tab rows for a swipeable list. getChildView inflates or reuses a row, fills its
 * name, background, tinted icon and open/total counter from a LabelTabListItem, then sizes and
 * fills the hidden swipe actions according to the item's kind. A ViewHolder is stored as the row's
 * tag; its initView looks up the row's views and fixes each of the three action slots at 70dp.
 * Clicks on a slot go to the adapter's swipe-item listener with the row's item, the slot index and
 * the slot's current text.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

public class LabelTabListAdapter extends BaseSwipeAdapter<Object, LabelTabListItem> {

	public LabelTabListAdapter(Context context, List<LabelTabListItem> list) {
		super(context, list);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new row is inflated and its holder stored as the tag only when nothing is recycled; a
		// reused row must carry the ViewHolder that this branch put there, or the cast below
		// fails.
		final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
            viewHolder = new ViewHolder();
            viewHolder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Rows are read from the first child list whatever groupPosition is, so childPosition
        // indexes that list alone.
        LabelTabListItem item = mChildList.get(0).get(childPosition);
        
        viewHolder.txtName.setText(item.name);
        viewHolder.rlContent.setBackgroundResource(item.backgroundResId);
        viewHolder.imgVIcon.setImageResource(item.iconResId);
        // SRC_IN keeps only the icon's shape and fills it with the white_15 color, so every icon
        // shows the same tint whatever drawable the item names.
        viewHolder.imgVIcon.setColorFilter(mContext.getResources().getColor(R.color.white_15), PorterDuff.Mode.SRC_IN);
        viewHolder.txtDesc.setText(item.openNum + " / " + item.totalNum);

        // Items that are neither a label nor a light group skip all of the swipe setup below.
        if (item.isLabel()) {
        	LnkgLabelExport label = (LnkgLabelExport) item.extraData;
        	
        	if (label.isDefaultLabel()) {
        		// Default labels are given a slide width of 0 and no action text or listener.
        		setSlideWidth(groupPosition, childPosition, 0);
        	} else {
	        	// 140dp equals two of the 70dp slots sized in initView. The second slot is set up
	        	// as delete, and its click reaches the listener with index 1.
	        	setSlideWidth(groupPosition, childPosition, ScreenUtil.dp2px(mContext, 140));
	        	
	            viewHolder.slideLlContainer2.setBackgroundResource(R.drawable.selector_label_slide_delete_bg);
	            viewHolder.slideImgVItem2.setImageResource(R.drawable.label_slide_delete);
	            viewHolder.slideTxtItem2.setText(mContext.getString(R.string.common_del_dev));
	            viewHolder.setSlideItemListener(mChildSwipeItemClickListener, item);
        	}
        } else if (item.isLightGroup()) {
        	// 210dp equals all three 70dp slots. The second slot becomes a look action, wired to
        	// the listener the same way as for labels.
        	setSlideWidth(groupPosition, childPosition, ScreenUtil.dp2px(mContext, 210));
        	
            viewHolder.slideLlContainer2.setBackgroundResource(R.drawable.selector_label_slide_look_bg);
            viewHolder.slideImgVItem2.setImageResource(R.drawable.ic_rf_light_group_check);
            viewHolder.slideTxtItem2.setText(mContext.getString(R.string.common_look));
            viewHolder.setSlideItemListener(mChildSwipeItemClickListener, item);
        }
        
        return convertView;
	}

	/**
	 * Holds the row's views so getChildView can rebind without repeated lookups. initView has to
	 * run before setSlideItemListener, because the listeners attach to the slot containers that
	 * initView finds.
	 */
	static class ViewHolder {
        public RelativeLayout rlContent = null;
        public ImageView imgVIcon = null;
        public TextView txtName = null;
        public TextView txtDesc = null;
        private ImageView imgvArrow = null;
        
        public RelativeLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;
        
        public RelativeLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2= null;
        public TextView slideTxtItem2 = null;
        
        public RelativeLayout slideLlContainer3 = null;
        public ImageView slideImgVItem3 = null;
        public TextView slideTxtItem3 = null;

        /**
         * Attaches one handler to each of the three slot containers, passing indexes 0, 1 and 2.
         * With a null listener nothing is attached, and handlers from an earlier binding stay on
         * the reused row.
         */
        private void setSlideItemListener(final BaseSwipeAdapter.OnSwipeItemClickListener<LabelTabListItem> listener, 
        		final LabelTabListItem item) {
        	if (listener != null) {
                slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The label is read and trimmed when the click happens, so the listener
                        // gets the slot's text as it stands then rather than at binding time.
                        final String text = slideTxtItem1.getText().toString().trim();
                        listener.onItemClick(item, 0, text);
                    }
                });
                
                slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        final String text = slideTxtItem2.getText().toString().trim();
                        listener.onItemClick(item, 1, text);
                    }
                });
                
                slideLlContainer3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        final String text = slideTxtItem3.getText().toString().trim();
                        listener.onItemClick(item, 2, text);
                    }
                });
	        }
		}
        
        public void initView(Context context, View convertView, SwipeListView listView) {
            rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_label_content);
            imgVIcon = (ImageView) convertView.findViewById(R.id.img_label_icon);
            txtName = (TextView) convertView.findViewById(R.id.txt_label_name);
            txtDesc = (TextView) convertView.findViewById(R.id.txt_label_desc);
            imgvArrow = (ImageView) convertView.findViewById(R.id.imgv_label_arrow);
            imgvArrow.setColorFilter(context.getResources().getColor(R.color.label_item_arrow));
            
            slideLlContainer1 = (RelativeLayout) convertView.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) convertView.findViewById(R.id.slide_img1);
            slideImgVItem1.setColorFilter(context.getResources().getColor(R.color.white));
            slideTxtItem1 = (TextView) convertView.findViewById(R.id.slide_text1);
            
            slideLlContainer2 = (RelativeLayout) convertView.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) convertView.findViewById(R.id.slide_img2);
            slideImgVItem2.setColorFilter(context.getResources().getColor(R.color.white));
            slideTxtItem2 = (TextView) convertView.findViewById(R.id.slide_text2);
            
            slideLlContainer3 = (RelativeLayout) convertView.findViewById(R.id.slide_container_3);
            slideImgVItem3 = (ImageView) convertView.findViewById(R.id.slide_img3);
            slideImgVItem3.setColorFilter(context.getResources().getColor(R.color.white));
            slideTxtItem3 = (TextView) convertView.findViewById(R.id.slide_text3);
            
            // Every slot is forced to 70dp, the unit that the 140dp and 210dp slide widths in
            // getChildView are multiples of. The casts need each slot's parent to be a
            // LinearLayout.
            int width = ScreenUtil.dp2px(context, 70);
            
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
            params1.width = width;
            slideLlContainer1.setLayoutParams(params1);
            
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
            params2.width = width;
            slideLlContainer2.setLayoutParams(params2);
            
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) slideLlContainer3.getLayoutParams();
            params3.width = width;
            slideLlContainer3.setLayoutParams(params3);
        }
    }
}
