/*
 * Shows each label as a checklist row. The row is ticked when the current device's sn is among the
 * label's members, and the member count appears on the right. Rows read only the first child list
 * of the base adapter, and the swipe width is forced to zero.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

/**
 * 设备所属标签的选择列表: 每行一个标签, 含当前设备的标签打勾, 右边是标签中的设备数
 */
public class LabelListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {
    /** 当前设备的sn */
    private long mCurrentSn;

    public LabelListAdapter(Context context, List<LnkgLabelExport> list) {
        super(context, list);
    }

    /**
     * Set this before rows are bound. Until then mCurrentSn is 0, so a label is ticked only if its
     * members contain 0.
     */
    public void setCurrentSn(long sn) {
        mCurrentSn = sn;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
        }
        // Every row reads from the list at index 0, whatever groupPosition is.
        LnkgLabelExport label = mChildList.get(0).get(childPosition);
        ImageView check = (ImageView) convertView.findViewById(R.id.img_label_icon);
        TextView name = (TextView) convertView.findViewById(R.id.txt_label_name);
        TextView desc = (TextView) convertView.findViewById(R.id.txt_label_desc);
        // The arrow is hidden on every bind, recycled views included.
        convertView.findViewById(R.id.imgv_label_arrow).setVisibility(View.GONE);

        // A null member list counts as not selected here and as zero members below.
        boolean selected = label.devMembers != null && label.devMembers.contains(mCurrentSn);
        name.setText(label.name);
        desc.setText(String.valueOf(label.devMembers == null ? 0 : label.devMembers.size()));
        check.setImageResource(selected ? R.drawable.check_box_checked : R.drawable.check_box_unchecked);
        // 标签不能侧滑
        setSlideWidth(groupPosition, childPosition, 0);
        return convertView;
    }
}
