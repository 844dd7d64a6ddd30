/*
 * Editable form of a rule's if/then grouping for one device. Each stored group item becomes a
 * LnkgCustomGroupItemExport resolved against the manifest for dev_uuid, and items that end up with
 * no configs are left out. Construction fails on a null group, a blank dev_uuid or a null
 * manifest, and exceptions from building an item pass through unchanged.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;

import java.util.ArrayList;

public class LnkgCustomGroupExport implements ILnkgCustomSerializable {
    public ArrayList<LnkgCustomGroupItemExport> if_group;
    public ArrayList<LnkgCustomGroupItemExport> then_group;

    LnkgCustomGroupExport(LnkgCustomGroup inner, String dev_uuid, LnkgCustomManifest manifest) throws LnkgEditException {
        if (null == inner || TextUtils.isEmpty(dev_uuid) || null == manifest) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGroupExport fail,inner = "+inner+",manifest = "+manifest);
        }

        // A null or empty side leaves its field null; a side whose items are all dropped keeps an
        // allocated list with no entries.
        if (!LnkgCustomUtils.isEmpty(inner.if_group)) {
            this.if_group = new ArrayList<>(inner.if_group.size());
            for (LnkgCustomGroupItem item : inner.if_group) {
                LnkgCustomGroupItemExport exp = new LnkgCustomGroupItemExport(item, dev_uuid, manifest);
				if (!LnkgCustomUtils.isEmpty(exp.configs)) {
	                this.if_group.add(exp);
				}
            }
        }
        if (!LnkgCustomUtils.isEmpty(inner.then_group)) {
            this.then_group = new ArrayList<>(inner.then_group.size());
            for (LnkgCustomGroupItem item : inner.then_group) {
                LnkgCustomGroupItemExport exp = new LnkgCustomGroupItemExport(item, dev_uuid, manifest);
				if (!LnkgCustomUtils.isEmpty(exp.configs)) {
	                this.then_group.add(exp);
				}
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomGroupExport that = (LnkgCustomGroupExport) o;

        // Lists compare in order, so the same items in a different order are unequal.
        if (if_group != null ? !if_group.equals(that.if_group) : that.if_group != null)
            return false;
        return then_group != null ? then_group.equals(that.then_group) : that.then_group == null;
    }

    @Override
    public int hashCode() {
        int result = if_group != null ? if_group.hashCode() : 0;
        result = 31 * result + (then_group != null ? then_group.hashCode() : 0);
        return result;
    }

    /**
     * Uses the same bits as the stored form, 1 for if_group and 2 for then_group, but checks the
     * filtered lists.
     */
    public int getDeviceFlag() {
        int flag = 0;
        if (!LnkgCustomUtils.isEmpty(this.if_group)) {
            flag |= 1;
        }
        if (!LnkgCustomUtils.isEmpty(this.then_group)) {
            flag |= 2;
        }
        return flag;
    }
}
