/*
 * Keeps menu items in one static shared list, pairing each type with an icon and a title found by
 * the type's ordinal. Callers add items in display order, read a copy through getMenuItems and
 * clear the list before rebuilding. Titles come from the application context and are reloaded
 * whenever add finds the list empty, so each rebuild after clearAddedItem reads the current
 * strings.
 */
package com.galmevo.linkage.menu;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFactory {

    /**
     * Shared by every caller; add and clearAddedItem change it in place.
     */
    public final static List<MenuItem> mMenuItems = new ArrayList<>();

    /**
     * Indexed by MenuItem.Type ordinal, one entry per type before MAX; the two user types share an
     * icon.
     */
    public static int[] resIds = new int[] {
            R.drawable.linkage_more_menu_phone_user,
            R.drawable.linkage_more_menu_phone_user,
            R.drawable.linkage_more_menu_pwd,
            R.drawable.linkage_more_menu_email,
            R.drawable.linkage_more_menu_home,
            R.drawable.linkage_more_menu_member,
            R.drawable.linkage_more_menu_setting,
            R.drawable.linkage_more_menu_exit
    };

    public static String[] titles = null;

    public static void add(MenuItem.Type type, boolean showArrow, MenuItem.OnMenuClickListener clickListener) {
        // Reloading on an empty list refreshes the titles at the start of each rebuild.
        if(titles == null || mMenuItems.isEmpty()) {
            initTitles();
        }

        MenuItem item = new MenuItem(type,
                resIds[type.ordinal()],
                titles[type.ordinal()],
                showArrow,
                clickListener);
        mMenuItems.add(item);
    }

    public static void clearAddedItem() {
        mMenuItems.clear();
    }

    public static List<MenuItem> getMenuItems() {
        // Returns a new list, so callers cannot change the shared one, though the items themselves
        // are shared.
        List<MenuItem> items = new ArrayList<>();
        for (MenuItem _it: mMenuItems) {
            items.add(_it);
        }
        return items;
    }

    private static void initTitles() {
        Context context = CLibApplication.getAppContext();

         // Must follow MenuItem.Type order, one string per type before MAX.
         titles = new String[] {
                context.getString(R.string.more_menu_linkage_user),
                context.getString(R.string.more_menu_linkage_switch_user),
                context.getString(R.string.more_menu_linkage_modify_pwd),
                context.getString(R.string.linkage_bind_email),
                context.getString(R.string.menu_smart_home),
                context.getString(R.string.menu_family_member),
                context.getString(R.string.sys_settings_config),
                context.getString(R.string.linkage_menu_exit)
        };
    }
}
