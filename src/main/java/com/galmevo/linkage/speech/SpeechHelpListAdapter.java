/*
 * Shows the speech help list, one row per HelpDevListItem, with an icon, a device name and a hint
 * of what to say. The constructor reads two strings once, and getView uses them to shorten names.
 * getView follows the view-holder pattern: a new row is inflated, and its icon button and arrow
 * are configured once. Every call then rebinds the icon, name and description from the item at
 * that position.
 */
package com.galmevo.linkage.speech;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.linkage.speech.data.HelpDevListItem;

import java.util.List;

/**
 * Description : 语音联动说明页面列表适配器
 */
public class SpeechHelpListAdapter extends ArrayAdapter<HelpDevListItem> {

    private Context mContext;
    private String mAircon;
    private String mWkRc;

    public SpeechHelpListAdapter(@NonNull Context context, @NonNull List<HelpDevListItem> objects) {
        super(context, R.layout.speech_tips_list_item, objects);
        this.mContext = context;
        this.mAircon = mContext.getString(R.string.speech_help_dev_aircon);
        this.mWkRc = mContext.getString(R.string.speech_help_dev_wk_rc);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.speech_tips_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = convertView
                    .findViewById(R.id.baseBtn_speech_tips_left_img);
            viewHolder.tvName = convertView
                    .findViewById(R.id.txt_speech_tips_dev_name);
            viewHolder.tvDesc = convertView
                    .findViewById(R.id.txt_speech_tips_how_to_say);
            viewHolder.ivArrow = convertView
                    .findViewById(R.id.iv_speech_tips_arrow);
            // INVISIBLE keeps the arrow occupying its space in the row while not drawing it.
            viewHolder.ivArrow.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) viewHolder.img
                    .getLayoutParams();
            // Width is set to the height so the icon area is square. The dp margins are converted
            // to pixels for the current screen.
            btnParam.width = btnParam.height;
            btnParam.leftMargin = ScreenUtil.dp2px(mContext, 16.0f);
            btnParam.topMargin = ScreenUtil.dp2px(mContext, 10.0f);
            btnParam.bottomMargin = ScreenUtil.dp2px(mContext, 10.0f);
            viewHolder.img.setLayoutParams(btnParam);
            viewHolder.img.setShape(3);
            viewHolder.img.setStyle(2);
            viewHolder.img.setClickable(false);
            viewHolder.img.setColors(0xFFFFFFFF, 0xFFFFFFFF);
            viewHolder.img.setImgFiltColor(mContext.getResources().getColor(R.color.main_color));
            viewHolder.ivArrow.setColorFilter(mContext.getResources().getColor(R.color.white_80));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HelpDevListItem item = getItem(position);

        // 悟空遥控器的名称中去掉空调字样
        if (item.devName.contains(mWkRc)) {
            item.devName = item.devName.replace(mAircon, "");
        }

        // All three fields are set on every call, so a recycled row does not keep data from a
        // previous position.
        viewHolder.img.setImageRid(item.imgRes);
        viewHolder.tvName.setText(item.devName);
        viewHolder.tvDesc.setText(item.desc);
        return convertView;
    }

    private class ViewHolder {
        BaseButton img;
        TextView tvName;
        TextView tvDesc;
        ImageView ivArrow;
    }
}
