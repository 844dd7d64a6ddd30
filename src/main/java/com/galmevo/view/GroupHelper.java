/*
 * Applies alpha and visibility to each view listed by a ConstraintLayout Group, finding those
 * views by id in the group's parent on first use and caching them.
 */
package com.galmevo.view;

import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.view.View;
import android.view.ViewGroup;

/**
 * 组辅助类
 */
public class GroupHelper {
    private Group mGroup;
    private View[] mChildren;

    public GroupHelper(@NonNull Group group) {
        this.mGroup = group;
    }

    /**
     * 查找子View
     */
    public void foundView() {
        // Lookup runs once; a null parent returns early and leaves the cache null, so a later call
        // retries.
        if (mChildren == null) {
            ViewGroup parent = (ViewGroup) mGroup.getParent();
            if (parent == null) {
                // 未加载父节点，子View拿不到
                return;
            }

            int[] ids = mGroup.getReferencedIds();
            if (ids != null) {
                mChildren = new View[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    int id = ids[i];
                    // An id not found leaves a null entry, which both loops skip.
                    mChildren[i] = parent.findViewById(id);
                }
            }
        }
    }

    /**
     * 设置Alpha
     */
    public void setAlpha(float alpha) {
        foundView();
        if (mChildren != null) {
            for (View view : mChildren) {
                if (view != null) {
                    view.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * 设置可见性
     */
    public void setVisible(int visible) {
        foundView();
        // The Group itself gets the visibility too; setAlpha changes only the children.
        mGroup.setVisibility(visible);
        if (mChildren != null) {
            for (View view : mChildren) {
                if (view != null) {
                    view.setVisibility(visible);
                }
            }
        }
    }
}
