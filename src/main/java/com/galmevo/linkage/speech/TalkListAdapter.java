/*
 * Renders talk messages as rows, with recognized text in a right bubble and the reply or tip in a
 * left bubble. Each row also lists the names of the devices controlled by the last command, read
 * from SpeechCtrlSharedData, so every row shows the same device list. A ViewHolder caches a row's
 * views, and the device-list header is inflated once per row view. Because the device ListView
 * sits inside another list, its height is computed and set by hand.
 */
package com.galmevo.linkage.speech;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 对话列表的Adapter
 *
 */
public class TalkListAdapter extends ArrayAdapter<TalkListAdapter.TalkMsg> {

    private List<TalkListAdapter.TalkMsg> mTalkMsg;
    private Context mContext;

    /**
     * Replaced by a new adapter each time a row with devices is bound.
     */
    private SpeechDevListAdapter mDevListAdapter;

    /**
     * White tint for the user icon, resolved once in the constructor.
     */
    private int headColor;

    private class ViewHolder {
        LinearLayout leftLayout;
        TextView tvLeftMsg;

        LinearLayout rightLayout;
        TextView tvRightMsg;

        ImageView ivIcon;

        View viewDevs;
        ListView listDevs;
        /**
         * Null until the first bind that has devices; it is kept so a recycled row never gets a
         * second header.
         */
        View devsHeader;
    }

    /**
     * Either side may be null or empty, and an empty side hides that bubble in getView.
     */
    public static class TalkMsg {
        public String leftMsg;
        public String rightMsg;
    }

    public TalkListAdapter(@NonNull Context context, @NonNull List<TalkMsg> objects) {
        super(context, R.layout.speech_talk_list_item, objects);
        mContext = context;
        headColor = mContext.getResources().getColor(R.color.white);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.speech_talk_list_item, parent, false);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_speech_talk_left);
            holder.tvLeftMsg = (TextView) convertView.findViewById(R.id.tv_speech_talk_left);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_speech_talk_right);
            holder.tvRightMsg = (TextView) convertView.findViewById(R.id.tv_speech_talk_right);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_speech_user_icon);
            // The tint is applied only at inflation; recycled rows keep it.
            holder.ivIcon.setColorFilter(headColor);

            holder.viewDevs = convertView.findViewById(R.id.ll_speech_devs);
            holder.listDevs = (ListView) convertView.findViewById(R.id.lv_speech_devs_list);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        TalkMsg talkMsg = getItem(position);

        // Records whether a right bubble is shown, because the left bubble's top margin depends on
        // it.
        boolean hasRight = false;

        if (!TextUtils.isEmpty(talkMsg.rightMsg)) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.tvRightMsg.setText(talkMsg.rightMsg);

            hasRight = true;
        } else {
            holder.rightLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(talkMsg.leftMsg)) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.tvLeftMsg.setText(talkMsg.leftMsg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.leftLayout.getLayoutParams();
            // Directly under a right bubble there is no gap; a left bubble on its own gets 16dp of
            // top margin.
            if (hasRight) {
                layoutParams.topMargin = 0;

            } else {
                layoutParams.topMargin = MyUtils.dip2px(mContext, 16.0f);
            }

            holder.leftLayout.setLayoutParams(layoutParams);
        } else {
            holder.leftLayout.setVisibility(View.GONE);
        }

        // supportShowDevs returns true, so this block runs on every bind.
        if (supportShowDevs()) {
            // 显示控制的设备
            List<DevInfo> ctrlDevs = getControlledDevs();
            Log.CLib.e("---controlledDevs:" + ctrlDevs.size());
            if (!LnkgCustomUtils.isEmpty(ctrlDevs)) {
                holder.viewDevs.setVisibility(View.VISIBLE);

                View header = holder.devsHeader;
                if (header == null) {
                    header = LayoutInflater.from(mContext).inflate(R.layout.speech_tips_list_header, null, false);
                    holder.devsHeader = header;
                    holder.listDevs.addHeaderView(header);
                }
                TextView tvTitle = (TextView) header.findViewById(R.id.txt_tips_title);
                // For 3 devices, the title is the speech_ctrl_devs text followed by "(3):".
                tvTitle.setText(mContext.getString(R.string.speech_ctrl_devs) + "(" + ctrlDevs.size() + "):");
                tvTitle.setTextSize(14);

                List<String> titles = getCtrlDevNames(ctrlDevs);
                // Names are sorted in getCtrlDevNames before being handed to the new adapter.
                mDevListAdapter = new SpeechDevListAdapter(mContext, titles);
                holder.listDevs.setAdapter(mDevListAdapter);

                // Sets a fixed height so the nested list shows all of its rows instead of
                // scrolling inside the outer list.
                setListViewHeightBasedOnChildren(holder.listDevs);

            } else {
                holder.viewDevs.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * 是否需要显示设备信息
     */
    private boolean supportShowDevs() {
        return true;
    }

    /**
     * 获取控制过的设备
     */
    private List<DevInfo> getControlledDevs() {
        return SpeechCtrlSharedData.getLastCtrlDevs();
    }

    /**
     * Maps each device to its display name and sorts the names in String natural order; duplicate
     * names are kept.
     */
    private List<String> getCtrlDevNames(List<DevInfo> devs) {
        List<String> titles = new ArrayList<>();
        DevInfo dev = null;
        for (DevInfo temp:devs) {
            dev = temp;
            titles.add(WuDev.getWuDevName(dev));
        }

        Collections.sort(titles);
        return titles;
    }

    /**
     * Height is 24dp per adapter entry, plus 48dp, plus dividers. With a header added, getAdapter
     * returns the header-wrapping adapter, so the header counts as an entry. For example, 3
     * devices give a count of 4; at 24dp = 72 px with a 1 px divider, the height is 4×72 + 144 + 3
     * = 435 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {

            int totalHeight = 0;

            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += MyUtils.dip2px(getContext(), 24); // 每个子项按24dp累加高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + MyUtils.dip2px(getContext(), 24) * 2
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
