/*
 * Builds child rows for the linkage side menu from exported community data. getFamilyMemberChild
 * maps each community export to an unselected child carrying its id, name and handle, and
 * getPadChild returns an empty list. getSmartHomeChild maps digests, marks the one whose id equals
 * currentSelectsId, and when none matches selects the first and makes it LinkageManager's current
 * community. That list then ends with a "create family" row whose id is 0.
 */
package com.galmevo.linkage.menu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;

import java.util.ArrayList;
import java.util.List;

public class LinkageMenuUtils {

    public static List<MenuItemChild> getFamilyMemberChild(ArrayList<LinkageCommunityExport> exports) {
        List<MenuItemChild> children = new ArrayList<>();
        // A null list yields an empty result rather than an exception.
        if (null != exports) {
            MenuItemChild memberIt = null;
            for (LinkageCommunityExport export : exports) {
                memberIt = new MenuItemChild(export.id, export.name, false);
                memberIt.handle = export.handle;
                children.add(memberIt);
            }
        }
        return children;
    }

    public static List<MenuItemChild> getPadChild() {
        List<MenuItemChild> children = new ArrayList<>();
        return children;
    }

    public static List<MenuItemChild> getSmartHomeChild(ArrayList<LnkgCommunityDigestExport> exports, int currentSelectsId) {
        List<MenuItemChild> children = new ArrayList<>();
        if (null != exports) {
            MenuItemChild familyIt = null;
            for (LnkgCommunityDigestExport export : exports) {
                familyIt = new MenuItemChild(export.id, export.name,
                        currentSelectsId == export.id);
                familyIt.handle = export.handle;
                children.add(familyIt);
            }
        }
        // Falls back only when at least one home exists; with ids 5 and 8 and currentSelectsId 3,
        // id 5 is marked and set as current, a side effect on LinkageManager.
        if (children.size() > 0) {

            // 没有选中的家庭时默认选中第一个
            boolean hasSelected = false;
            for (MenuItemChild child : children) {
                if (child.isSelected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                children.get(0).isSelected = true;
                LinkageManager.getInstance().setCurrentCommunity(children.get(0).id);
            }
        }
        String addFamilyTitle = CLibApplication.getAppContext().getString(R.string.linkage_menu_item_create_family);
        // Appended after the fallback so that row is never auto-selected; it is added even when
        // there are no homes.
        children.add(new MenuItemChild(0, addFamilyTitle, false));
        return children;
    }
}
