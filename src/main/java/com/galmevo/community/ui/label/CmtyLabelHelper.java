/*
 * Static helpers for the label pages: they map label type constants to an appliance type or a
 * localized default name, sort group rows for the control and selection lists, and build an icon
 * bit set from device attribute bits. The two group sorters order groups first and then the
 * children of each group, online before offline and by title within the same status, and write
 * each sorted child list back through setChildList.
 */
package com.galmevo.community.ui.label;

import android.support.annotation.NonNull;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.ui.data.CmtyDevCtrlChildData;
import com.galmevo.community.ui.data.CmtyDevCtrlGroupData;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备标签页面工具类
 */
public final class CmtyLabelHelper {
    // 自定义标签
    public static final int TYPE_LABEL_CUSTOM = 0;
    // 临时标签
    public static final int TYPE_LABEL_TEMP = 1;
    // 安防标签
    public static final int TYPE_LABEL_DEFENCE = 2;
    // 灯光标签
    public static final int TYPE_LABEL_LIGHT = 3;
    // 其他标签
    public static final int TYPE_LABEL_OTHER = 4;

    /**
     * Types 1 to 4 map to an appliance type; TYPE_LABEL_CUSTOM and any unknown value give NONE.
     */
    static DevAppliType parseLabelAppliType(int labelType) {
        switch (labelType) {
            case TYPE_LABEL_TEMP:
                return DevAppliType.TEMP_CONTROL;
            case TYPE_LABEL_DEFENCE:
                return DevAppliType.SECURITY;
            case TYPE_LABEL_LIGHT:
                return DevAppliType.LIGHTING;
            case TYPE_LABEL_OTHER:
                return DevAppliType.APPLIANCE;
            default:
                return DevAppliType.NONE;
        }
    }

    /**
     * Types 1 to 4 get their own default name string; custom and unknown types get the generic tab
     * label string.
     */
    static String parseLabelType(int labelType) {
        int labelName;
        switch (labelType) {
            case TYPE_LABEL_TEMP:
                labelName = R.string.cmty_label_default_temp;
                break;
            case TYPE_LABEL_DEFENCE:
                labelName = R.string.cmty_label_default_defence;
                break;
            case TYPE_LABEL_LIGHT:
                labelName = R.string.cmty_label_default_light;
                break;
            case TYPE_LABEL_OTHER:
                labelName = R.string.cmty_label_default_other;
                break;
            default:
                labelName = R.string.cmty_tab_label;
                break;
        }
        return ThemeManager.getString(labelName);
    }

    /**
     * 标签分组数据排序
     * @param groupDatas 分组数据列表
     */
    static void sortLabelDevCtrlGroup(@NonNull List<CmtyDevCtrlGroupData> groupDatas) {
        // When both groups have no children, an online one comes before an offline one and equal
        // status keeps order; otherwise more children come first, e.g. 3 and 5 children return 2,
        // so the 5-child group leads, and a childless group falls behind any group with children.
        Collections.sort(groupDatas, new Comparator<CmtyDevCtrlGroupData>() {
            @Override
            public int compare(CmtyDevCtrlGroupData g1, CmtyDevCtrlGroupData g2) {
                int childSize1 = g1.getChildCount();
                int childSize2 = g2.getChildCount();
                if (childSize1 == 0 && childSize2 == 0) {
                    // 都没有子类, 按在线排序
                    if (g1.online && g2.online) {
                        return 0;
                    } else if (!g1.online && !g2.online) {
                        return 0;
                    } else {
                        return g1.online ? -1 : 1;
                    }
                } else {
                    // 按子类数量排序
                    return childSize2 - childSize1;
                }
            }
        });
        // Children are sorted only after the groups, one group at a time.
        sortCtrlChildItemByOnline(groupDatas);
    }

    /**
     * 标签分组数据排序
     * @param groupDatas 分组数据列表
     */
    static void sortLabelDevSeltGroup(@NonNull List<CmtyDevSeltGroupData> groupDatas) {
        // Same ordering as sortLabelDevCtrlGroup, applied to selection rows.
        Collections.sort(groupDatas, new Comparator<CmtyDevSeltGroupData>() {
            @Override
            public int compare(CmtyDevSeltGroupData g1, CmtyDevSeltGroupData g2) {
                int childSize1 = g1.getChildCount();
                int childSize2 = g2.getChildCount();
                if (childSize1 == 0 && childSize2 == 0) {
                    // 都没有子类, 按在线排序
                    if (g1.online && g2.online) {
                        return 0;
                    } else if (!g1.online && !g2.online) {
                        return 0;
                    } else {
                        return g1.online ? -1 : 1;
                    }
                } else {
                    // 按子类数量排序
                    return childSize2 - childSize1;
                }
            }
        });
        sortSeltChildItemByOnline(groupDatas);
    }

    /**
     * 分组数据排序, 按名称排序
     * @param groupDatas 分组数据列表
     */
    static void sortLabelGroupCtrlGroup(@NonNull List<CmtyDevCtrlGroupData> groupDatas) {
        // Groups are ordered by title alone; their children are then sorted by online status and
        // title.
        Collections.sort(groupDatas, new Comparator<CmtyDevCtrlGroupData>() {
            @Override
            public int compare(CmtyDevCtrlGroupData g1, CmtyDevCtrlGroupData g2) {
                return SysUtils.Text.compareTo(g1.title, g2.title);
            }
        });
        sortCtrlChildItemByOnline(groupDatas);
    }

    /**
     * 分组子数据排序, 按在线排序
     * @param data 分组数据列表
     */
    private static void sortCtrlChildItemByOnline(@NonNull List<CmtyDevCtrlGroupData> data) {
        for (CmtyDevCtrlGroupData groupData : data) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> holderDatas = groupData.getChildList();
                // Online children come before offline ones, and children with the same status are
                // ordered by title; if either row is not a CmtyDevCtrlChildData the comparator
                // returns 1.
                Collections.sort(holderDatas, new Comparator<BaseHolderData>() {
                    @Override
                    public int compare(BaseHolderData holderData1, BaseHolderData holderData2) {
                        if (holderData1 instanceof CmtyDevCtrlChildData && holderData2 instanceof CmtyDevCtrlChildData) {
                            CmtyDevCtrlChildData cData1 = (CmtyDevCtrlChildData) holderData1;
                            CmtyDevCtrlChildData cData2 = (CmtyDevCtrlChildData) holderData2;
                            if ((cData1.online && cData2.online) || (!cData1.online && !cData2.online)) {
                                // 都在线或者都离线, 按名称排序
                                return SysUtils.Text.compareTo(cData1.title, cData2.title);
                            } else {
                                return cData1.online ? -1 : 1;
                            }
                        }
                        return 1;
                    }
                });
                // Writes the sorted list back into the group.
                groupData.setChildList(holderDatas);
            }
        }
    }

    /**
     * 分组子数据排序, 按在线排序
     * @param data 分组数据列表
     */
    private static void sortSeltChildItemByOnline(@NonNull List<CmtyDevSeltGroupData> data) {
        for (CmtyDevSeltGroupData groupData : data) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> holderDatas = groupData.getChildList();
                // Same child ordering as sortCtrlChildItemByOnline, for CmtyDevSeltChildData rows.
                Collections.sort(holderDatas, new Comparator<BaseHolderData>() {
                    @Override
                    public int compare(BaseHolderData holderData1, BaseHolderData holderData2) {
                        if (holderData1 instanceof CmtyDevSeltChildData && holderData2 instanceof CmtyDevSeltChildData) {
                            CmtyDevSeltChildData cData1 = (CmtyDevSeltChildData) holderData1;
                            CmtyDevSeltChildData cData2 = (CmtyDevSeltChildData) holderData2;
                            if ((cData1.online && cData2.online) || (!cData1.online && !cData2.online)) {
                                // 都在线或者都离线, 按名称排序
                                return SysUtils.Text.compareTo(cData1.title, cData2.title);
                            } else {
                                return cData1.online ? -1 : 1;
                            }
                        }
                        return 1;
                    }
                });
                groupData.setChildList(holderDatas);
            }
        }
    }

    // 根据设备属性位和是否报警, 生成对应的图标位集合
    static EnhBitSet parseDevAttr(int devAttr, boolean isAlarm) {
        // Each set attribute bit turns on bit positions that depend on isAlarm; bits 1 and 2 share
        // one alarm pair and bits 4 and 8 share another, while 0x40, 0x80 and 0x100 add a position
        // only when alarming. E.g. devAttr 5 without alarm sets 13 and 7, with alarm 14, 15, 8 and
        // 9; devAttr 0 gives an empty set.
        EnhBitSet set = new EnhBitSet();
        if ((devAttr & 1) != 0) {
            if (isAlarm) {
                set.set(14);
                set.set(15);
            } else {
                set.set(13);
            }
        }
        if ((devAttr & 2) != 0) {
            if (isAlarm) {
                set.set(14);
                set.set(15);
            } else {
                set.set(12);
            }
        }
        if ((devAttr & 4) != 0) {
            if (isAlarm) {
                set.set(8);
                set.set(9);
            } else {
                set.set(7);
            }
        }
        if ((devAttr & 8) != 0) {
            if (isAlarm) {
                set.set(8);
                set.set(9);
            } else {
                set.set(6);
            }
        }
        if ((devAttr & 0x40) != 0 && isAlarm) {
            set.set(17);
        }
        if ((devAttr & 0x80) != 0 && isAlarm) {
            set.set(20);
        }
        if ((devAttr & 0x100) != 0 && isAlarm) {
            set.set(1);
        }
        return set;
    }

}
