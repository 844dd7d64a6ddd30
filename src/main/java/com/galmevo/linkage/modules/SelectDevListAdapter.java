/*
 * Lists the devices of one linkage group as selectable rows and keeps the group's set of selected
 * serial numbers in step with the row checkmarks. getView reuses row views through ViewHodler and
 * setItemView binds each one. The first row can also show a select-all control, and each row
 * toggles its own device. Both paths write DevChildInfo.isSelect, groupInfo.isAllSelect and
 * groupInfo.linExport.selectDevcieSn, which are shared with the parent ListItemAdapter. After each
 * change they refresh this adapter and the parent, after flagging the parent with
 * setDeviceChanged(true). Before a device is added, checkIfTriggerMaxNum tests whether it would
 * pass its per-device trigger limit.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectDevListAdapter extends BaseAdapter
{

    private List<DevChildInfo> devChildInfos;
    private GroupInfo groupInfo;
    private ListItemAdapter itemAdapter;
    private ListItemAdapter.GroupHolder groupHolder;
    private int selectType;
    private Activity mActivity;

    public static final int SHOW_DEV_MAX = 3;

    /**
     * The list and groupInfo are held by reference, so selection changes made here are seen
     * directly by the parent adapter that owns them.
     */
    public SelectDevListAdapter(Activity mActivity, ListItemAdapter.GroupHolder groupHolder, List<DevChildInfo> devChildInfos, GroupInfo groupInfo, ListItemAdapter itemAdapter, int selectType)
    {
        this.devChildInfos = devChildInfos;
        this.groupInfo = groupInfo;
        this.itemAdapter = itemAdapter;
        this.groupHolder = groupHolder;
        this.selectType = selectType;
        this.mActivity = mActivity;
    }

    /**
     * Returns true when adding this device as one more trigger would pass the if_limit of its
     * custom device manifest. The count adds the device's triggers in other rules
     * (calcRuleTriggerNum with the current ruleId), the ones already set in this export
     * (getIfConfigNum), and 1 for the new one. Example: 2 + 1 + 1 = 4 exceeds a limit of 3, so the
     * device is refused. Devices with no manifest entry, or whose entry does not need the check,
     * are never limited.
     */
    private boolean checkIfTriggerMaxNum(DevInfo devInfo)
    {
        LnkgCustomManifestDeviceExport customDeviceExport = LnkgCustomUtils.findCustomManifestDevice(devInfo.sub_type, devInfo.ext_type);
        boolean ifMax = false;
        if (customDeviceExport != null)
        {
            if (groupInfo != null && groupInfo.linExport != null && customDeviceExport.needCheckIfLimit())
            {
                int num = LnkgCustomUtils.calcRuleTriggerNum(devInfo.sn, groupInfo.ruleId);
                num += groupInfo.linExport.getIfConfigNum(devInfo.sn) + 1;
                if (num > customDeviceExport.if_limit)
                {
                    ifMax = true;
                }
            }
        }
        return ifMax;
    }

    @Override
    public int getCount()
    {
        return devChildInfos != null ? devChildInfos.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return devChildInfos != null ? devChildInfos.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    private BitmapUtils bitmapUtil;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (bitmapUtil == null)
        {
            // Created lazily on the first row, because the adapter has no context until getView
            // supplies a parent.
            bitmapUtil = BitmapUtils.getInstance(viewGroup.getContext());
        }

        ViewHodler viewHodler = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final DevChildInfo devChildInfo = (DevChildInfo) getItem(i);
        if (view == null)
        {
            // Standard holder pattern: a new row inflates its views once and stores the holder in
            // the tag, and recycled rows fetch it back.
            viewHodler = new ViewHodler(inflater);
            view = viewHodler.itemRoot;
            view.setTag(viewHodler);

        }
        else
        {
            viewHodler = (ViewHodler) view.getTag();
        }
        return setItemView(i, viewGroup, viewHodler, devChildInfo);
    }

    private View setItemView(final int i, ViewGroup viewGroup, ViewHodler viewHodler, final DevChildInfo devChildInfo)
    {
        // The select-all bar appears only on the first row, and only in selectType 2 with more
        // than one device, so it heads the list once.
        if (2 == selectType && i == 0 && (devChildInfos != null ? devChildInfos.size() : 0) > 1)
        {
            viewHodler.rlAllSelect.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHodler.rlAllSelect.setVisibility(View.GONE);
        }
        if (groupInfo.isAllSelect)
        {
            viewHodler.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
            viewHodler.txvAllSelect.setText(viewGroup.getContext().getString(R.string.dev_all_unselect));
        }
        else
        {
            viewHodler.imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
            viewHodler.txvAllSelect.setText(viewGroup.getContext().getString(R.string.dev_all_select));
        }
        // Shows how many serial numbers are currently selected, followed by the unit string.
        viewHodler.txvDevNum.setText(groupInfo.linExport.selectDevcieSn.size() + viewGroup.getContext().getString(R.string.piece));
        viewHodler.imvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Set<Long> overLimitSns = new HashSet<Long>();
                // Toggles between selecting every device and clearing all. When selecting, devices
                // that would pass their trigger limit are left unselected and their serials are
                // gathered so one toast can be shown. isAllSelect still becomes true in that case.
                if (groupInfo.isAllSelect)
                {
                    groupInfo.isAllSelect = false;
                    groupInfo.linExport.selectDevcieSn.clear();
                    for (DevChildInfo devChildInfo : devChildInfos)
                    {
                        devChildInfo.isSelect = false;
                    }
                }
                else
                {
                    groupInfo.isAllSelect = true;
                    groupInfo.linExport.selectDevcieSn.clear();
                    for (DevChildInfo devChildInfo : devChildInfos)
                    {
                        if (checkIfTriggerMaxNum(devChildInfo.devInfo)){
                            overLimitSns.add(devChildInfo.devInfo.sn);
                            devChildInfo.isSelect = false;
                            continue;
                        }
                        else{
                            devChildInfo.isSelect = true;
                            groupInfo.linExport.selectDevcieSn.add(Long.valueOf(devChildInfo.devInfo.sn));
                        }

                    }
                }

                // The parent adapter is flagged and redrawn too, because it shows the same group's
                // selection state.
                notifyDataSetChanged();
                itemAdapter.setDeviceChanged(true);
                itemAdapter.notifyDataSetChanged();

                if (!overLimitSns.isEmpty()) {
                    AlertToast.showAlert(mActivity, mActivity.getString(R.string.linkage_if_max_tips_new));
                }
            }
        });

        if (devChildInfo.isSelect)
        {
            viewHodler.relDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
            viewHodler.imgSelect.setImageResource(R.drawable.img_group_dev_select);
        }
        else
        {
            viewHodler.relDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
            viewHodler.imgSelect.setImageResource(R.drawable.img_group_dev_unselect);
        }
        // The row icon is loaded from the stored image path through BitmapUtils.
        bitmapUtil.display(viewHodler.imvIf, devChildInfo.imgPath);

        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devChildInfo.devInfo);
        if (wuDev != null)
        {
            viewHodler.txvName.setText(wuDev.getDevName(viewGroup.getContext(), devChildInfo.devInfo, null));
            // When the device still carries its type's default scan name, the formatted serial is
            // shown beside it so that same-type devices can be told apart.
            if (wuDev.getDevName(viewGroup.getContext(), devChildInfo.devInfo, null).equals(viewGroup.getContext().getString(wuDev.getScanDevDescRid())))
            {
                viewHodler.txvDesc.setVisibility(View.VISIBLE);
                viewHodler.txvDesc.setText(" [" + MyUtils.formatSnLast4Show(Long.valueOf(devChildInfo.devInfo.sn)) + "]");
            }
            else
            {
                viewHodler.txvDesc.setVisibility(View.GONE);
            }
        }
        else
        {
            // Devices of unknown type fall back to their nickname or name, with no serial suffix.
            viewHodler.txvName.setText(devChildInfo.devInfo.getShowNickorName());
            viewHodler.txvDesc.setVisibility(View.GONE);
        }

        viewHodler.relDevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The flag is flipped first; every branch below either keeps it or reverts it.
                devChildInfo.isSelect = !devChildInfo.isSelect;
                // selectType 1: only one device may be selected
                if (groupInfo.linExport != null && groupInfo.linExport.selectType == 1)
                {
                    groupInfo.linExport.selectDevcieSn.clear();
                    if (devChildInfo.isSelect)
                    {
                        for (int j = 0; j < devChildInfos.size(); j++)
                        {
                            if (j != i)
                            {
                                devChildInfos.get(j).isSelect = false;
                            }
                        }
                        if (devChildInfo.devInfo != null)
                        {
                            groupInfo.linExport.selectDevcieSn.add(Long.valueOf(devChildInfo.devInfo.sn));
                        }
                    }
                }
                else
                {
                    if (groupInfo.linExport != null && groupInfo.linExport.selectDevcieSn == null)
                    {
                        groupInfo.linExport.selectDevcieSn = new ArrayList<Long>();
                    }
                    if (devChildInfo.isSelect)
                    {
                        if (devChildInfo.devInfo != null)
                        {
                            // Refused devices are reverted to unselected and the handler returns
                            // before any redraw, so the row keeps its old look.
                            if (checkIfTriggerMaxNum(devChildInfo.devInfo)){
                                devChildInfo.isSelect = false;
                                AlertToast.showAlert(mActivity, mActivity.getString(R.string.linkage_if_max_tips_new));
                                return;
                            }
                            groupInfo.linExport.selectDevcieSn.add(Long.valueOf(devChildInfo.devInfo.sn));
                        }

                    }
                    else
                    {
                        // Boxing with Long.valueOf makes this remove by value rather than by list
                        // index.
                        groupInfo.linExport.selectDevcieSn.remove(Long.valueOf(devChildInfo.devInfo.sn));
                    }

                    // Select-all is on only when the number of selected serials equals the group's
                    // device count, so a refused or removed device clears it.
                    if (groupInfo.linExport != null && groupInfo.linExport.selectDevcieSn != null && groupInfo.devNum == groupInfo.linExport.selectDevcieSn.size())
                    {
                        groupInfo.isAllSelect = true;
                    }
                    else
                    {
                        groupInfo.isAllSelect = false;
                    }
                }

                notifyDataSetChanged();
                itemAdapter.setDeviceChanged(true);
                itemAdapter.notifyDataSetChanged();

            }
        });

        return viewHodler.itemRoot;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    class ViewHodler
    {
        private View itemRoot;
        private RelativeLayout relDevLayout;
        private RelativeLayout relDev;
        private ImageView imvIf;
        private ImageView imgSelect;
        private TextView txvName;
        private TextView txvDesc;
        private RelativeLayout rlAllSelect;
        private ImageView imvAllSelect;
        private TextView txvAllSelect;
        private TextView txvDevNum;

        public ViewHodler(LayoutInflater inflater)
        {
            // Inflated with no parent, so the row's layout params come from the list when it is
            // attached.
            itemRoot = inflater.inflate(R.layout.layout_linkage_dev_select_item, null);
            relDevLayout = (RelativeLayout) itemRoot.findViewById(R.id.rl_dev_select);
            relDev = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
            imvIf = (ImageView) itemRoot.findViewById(R.id.imv_if);
            txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
            txvDesc = (TextView) itemRoot.findViewById(R.id.txv_desc);
            rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
            imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
            txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
            txvDevNum = (TextView) itemRoot.findViewById(R.id.txv_dev_num);
            imgSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
        }
    }

}
