/*
 * Holds one action row (icon source, icon colour and title) and binds it into the action layout.
 * The holder sets up the icon button once when it is built: shape, style, grey colour and not
 * clickable. It also tints the arrow once. On each bind it chooses the icon by priority: a
 * non-empty path first, then a non-zero resource id, then the default icon. Finally it applies the
 * colour and the title.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 动作项数据类
 */
public class CmtyThenActionData extends BaseHolderData {
   // 图标路径
   public String iconPath;
   // 图标资源 id
   @DrawableRes
   public int iconRid;
   // 图标颜色
   @ColorInt
   public int iconColorRid;
   // 标题
   public String title;

   @Override
   public int getLayoutId() {
      return R.layout.lnkg_item_config_then_action;
   }

   public static class CmtyThenActionHolder extends BaseHolder<CmtyThenActionData> {
      // 图标
      private BaseButton mBtnIcon;
      // 标题
      private TextView mTxtTitle;
      // 箭头
      private ImageView mImgVArrow;

      public CmtyThenActionHolder(View itemView) {
         super(itemView);
         mBtnIcon = (BaseButton) findViewById(R.id.btn_then_action_icon);
         mBtnIcon.setShape(3);
         mBtnIcon.setStyle(2);
         mBtnIcon.setClickable(false);
         mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));

         mTxtTitle = (TextView) findViewById(R.id.txt_then_action_desc);
         mImgVArrow = (ImageView) findViewById(R.id.imgv_then_action_arrow);
         mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
      }

      @Override
      public void onBindView(CmtyThenActionData data, int position) {
         super.onBindView(data, position);
         // Priority example: an item with both a path and iconRid set shows the path. An item with
         // an empty path and iconRid 0 gets the default drawable.
         if (!SysUtils.Text.isEmpty(data.iconPath)) {
            mBtnIcon.setImagePath(data.iconPath);
         } else if (data.iconRid != 0) {
            mBtnIcon.setImageRid(data.iconRid);
         } else {
            mBtnIcon.setImageRid(R.drawable.lnkg_icon_default);
         }

         // Zero means no colour was given. In that case the recycled button keeps whatever colour
         // it had before, either from an earlier bind or the grey set in the constructor. A
         // non-zero value is passed as a colour int for both arguments of setColors.
         if (data.iconColorRid != 0) {
            mBtnIcon.setColors(data.iconColorRid, data.iconColorRid);
         }

         mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
      }
   }

}
