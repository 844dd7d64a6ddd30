/*
 * Shows device names, one text row each, for the speech control list. getView inflates
 * speech_devs_list_item only when no row is being recycled. It configures the left BaseButton once
 * per new row and keeps the views in a ViewHolder stored as the row's tag. Recycled rows only get
 * their name text replaced.
 */
package com.galmevo.linkage.speech;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * Description : 语音控制设备列表适配器
 */
public class SpeechDevListAdapter extends ArrayAdapter<String> {

    private Context mContext;

    public SpeechDevListAdapter(@NonNull Context context, @NonNull List<String> objects) {
        super(context, R.layout.speech_devs_list_item, objects);
        this.mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.speech_devs_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = convertView.findViewById(R.id.baseBtn_speech_ctrl_left_img);
            viewHolder.tvName = convertView.findViewById(R.id.txt_speech_ctrl_dev_name);

            RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) viewHolder.img
                    .getLayoutParams();
            // Setting width to height makes the button square. The margins are converted from dp
            // to pixels for the current screen density.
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
            // The button is fully styled but then hidden, so rows show only the name.
            viewHolder.img.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, so a recycled row never shows the previous item's name.
        viewHolder.tvName.setText(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        BaseButton img;
        TextView tvName;
    }
}
