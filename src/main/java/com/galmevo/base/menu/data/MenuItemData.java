/*
 * Describes one row of the menu list and binds it to its view. buildMenuItem() fills in the icon,
 * title and arrow flag from a type constant, and MenuItemHolder shows and tints those values.
 * Clicks go back to the OnMenuItemClickListener stored on the item, together with its type and
 * title. The holder reads its bound data again at click time, so a rebound holder reports the item
 * it currently shows.
 */
package com.galmevo.base.menu.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 功能: 更多菜单项
 *
 */
public class MenuItemData extends BaseHolderData {
    /**
     * Type constants passed to buildMenuItem() and back to the listener. TYPE_CUSTOM and any
     * unknown value get no preset icon or title.
     */
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_FAQ = 1;
    public static final int TYPE_ABOUT = 2;
    public static final int TYPE_EXIT = 3;
    public static final int TYPE_SETTING = 4;
    public static final int TYPE_FEEDBACK = 5;

    public int type = TYPE_CUSTOM;
    @DrawableRes
    public int drawableId;
    /**
     * Zero means no custom color, and the title then uses the default dark text color.
     */
    @ColorRes
    public int textColorId;
    public String title;
    /**
     * Controls the trailing arrow: visible when true, invisible otherwise.
     */
    public boolean hasNext;
    public OnMenuItemClickListener mMenuClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_menu_item;
    }

    /**
     * Exit returns early with its own title and no arrow. FAQ, About, Feedback and Setting fall
     * through to the shared title lookup and get an arrow. TYPE_CUSTOM or an unknown type returns
     * with only type and listener set, leaving drawableId 0 and title null. Example:
     * buildMenuItem(TYPE_ABOUT, l) yields the about icon, the about title and hasNext true.
     */
    public static MenuItemData buildMenuItem(int type, OnMenuItemClickListener clickListener) {
        MenuItemData itemData = new MenuItemData();
        int titleId;
        itemData.type = type;
        itemData.mMenuClickListener = clickListener;
        switch (type) {
            case TYPE_FAQ:
                itemData.drawableId = R.drawable.bsvw_more_menu_faq;
                titleId = R.string.bsvw_menu_faq;
                break;
            case TYPE_ABOUT:
                itemData.drawableId = R.drawable.bsvw_more_menu_about;
                titleId = R.string.bsvw_menu_about;
                break;
            case TYPE_FEEDBACK:
                itemData.drawableId = R.drawable.bsvw_more_menu_feedback;
                titleId = R.string.bsvw_menu_feedback;
                break;
            case TYPE_EXIT:
                itemData.drawableId = R.drawable.bsvw_more_menu_quit;
                itemData.title = ThemeManager.getString(R.string.bsvw_menu_exit);
                itemData.hasNext = false;
                return itemData;
            case TYPE_SETTING:
                itemData.drawableId = R.drawable.bsvw_more_menu_settings;
                titleId = R.string.bsvw_menu_setting_sys;
                break;
            default:
                return itemData;
        }
        itemData.title = ThemeManager.getString(titleId);
        itemData.hasNext = true;
        return itemData;
    }

    /**
     * 功能描述: 菜单项Holder
     *
     */
    public static final class MenuItemHolder extends BaseHolder<MenuItemData> {
        private ImageView imgVIcon;
        private ImageView imgVArrow;
        private TextView txtTitle;

        public MenuItemHolder(View itemView) {
            super(itemView);
            imgVIcon = (ImageView) findViewById(R.id.imgv_cmpg_menu_icon);
            imgVArrow = (ImageView) findViewById(R.id.imgv_cmpg_menu_arrow);
            txtTitle = (TextView) findViewById(R.id.txt_cmpg_menu_title);
        }

        /**
         * When position + 1 equals the parent's child count, returns true without calling the base
         * method, so no divider is drawn for that row.
         */
        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int position, Paint paint) {
            // 不是最后一个才画
            if (parent.getChildCount() == position + 1) {
                return true;
            }
            return super.drawDecoration(c, parent, position, paint);
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // With no bound data or no listener at this point, the base listener is used instead.
            MenuItemData itemData = getBindData();
            if (itemData == null || itemData.mMenuClickListener == null) {
                return super.getItemClickListener();
            }

            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bound data again on click instead of capturing itemData, so the
                    // listener reports whatever item the holder shows when tapped.
                    MenuItemData buddyData = getBindData();
                    if (buddyData != null && buddyData.mMenuClickListener != null) {
                        buddyData.mMenuClickListener.onClickMenu(buddyData.type, buddyData.title);
                    }
                }
            };
        }

        @Override
        public void onBindView(MenuItemData data, int positon) {
            super.onBindView(data, positon);


            imgVIcon.setImageResource(data.drawableId);
            txtTitle.setText(SysUtils.Text.stringNotNull(data.title));

            // A non-zero textColorId colors the title and also becomes mMainColor, which then
            // tints both the icon and the arrow.
            if (data.textColorId != 0) {
                txtTitle.setTextColor(ThemeManager.getColor(data.textColorId));
                mMainColor = ThemeManager.getColor(data.textColorId);
            } else {
                txtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
            }
            imgVIcon.setColorFilter(mMainColor);
            imgVArrow.setColorFilter(mMainColor);

            // INVISIBLE rather than GONE keeps the arrow's space, so rows without an arrow keep
            // the same layout.
            imgVArrow.setVisibility(data.hasNext ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * type is one of the TYPE_ constants; title is the text shown on the row.
         */
        void onClickMenu(int type, String title);
    }

}
