/*
 * Shows a device panel's keys as a grid and lets the user set up or edit what each key does. The
 * device info and key list come from the PanelDataHelper singleton. It is refreshed for the launch
 * handle on create, on resume and on several callback types; a failed first refresh ends the
 * activity. Tapping a key opens an option strip chosen by the key's status. Each option either
 * opens another page with the handle, master and slave serial numbers and key id, renames the key,
 * or clears its bindings. Rename and clear call the helper first and update the local list only
 * when it returns 0.
 */
package com.galmevo.rf.t10;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.t10.data.PanelDataHelper;
import com.galmevo.rf.t10.data.PanelItemHolderData;
import com.galmevo.rf.t10.holder.PanelItemControlAdapter;
import com.galmevo.rf.t10.holder.PanelItemEditDecoration;

import java.util.List;

public class PanelButtonEditActivity extends BaseActivity
{
    /**
     * Key count reported by the helper, read once in initData.
     */
    private int num;
    private int columnCount;
    private int handle;

    private PanelItemControlAdapter adapter;
    private List<PanelItemHolderData> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtra();
        // Device info must load before initData, because the key count comes from the refreshed
        // device; if it fails the offline toast shows and the activity closes.
        if (!PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser))
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        else
        {
            initData();
            setContentView(R.layout.activity_panel_edit);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if (PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser))
        {
            refreshUi();
        }
        // Status is checked with the helper's current device even when the refresh fails.
        checkStatus(0, handle, PanelDataHelper.getInstance().getDev());
    }

    @Override
    protected void CallbackHandler(int type, int objHandle, int errCode)
    {
        super.CallbackHandler(type, objHandle, errCode);
        // Callback types 1 to 4 and 11 trigger the same refresh as onResume; every other type is
        // ignored here.
        switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser))
                {
                    refreshUi();
                }

                checkStatus(0, handle, PanelDataHelper.getInstance().getDev());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        setTitle(getResources().getString(R.string.t10_edit_button));

        RecyclerView recyclerView = (RecyclerView) subFindViewById(R.id.recycler_control_edit);
        // columnCount comes from initData, which must have run before this view setup.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // The third argument is num / columnCount with integer division: 4 keys in 2 columns give
        // 2, 2 keys in 1 column give 2, and 3 keys in 2 columns give 1. dataList is not loaded by
        // initData, so refreshUi fills the adapter once the device data is loaded.
        adapter = new PanelItemControlAdapter(this, dataList, num / columnCount, true);
        recyclerView.setItemAnimator(null);
        adapter.setOnClickListener(new PanelItemControlAdapter.OnClick()
        {
            @Override
            public void itemClick(int position, PanelItemHolderData data)
            {
                clickPanelItem(position, data);
            }
        });
        recyclerView.addItemDecoration(new PanelItemEditDecoration(this, columnCount));
        recyclerView.setAdapter(adapter);
    }

    private void initData()
    {
        num = PanelDataHelper.getInstance().getKeySum();
        // Example: a 2-key panel gets 1 column; 3, 4 or 6 keys get 2 columns.
        columnCount = num == 2 ? 1 : 2;
    }

    private void getExtra()
    {
        // Without extras, handle stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            handle = extras.getInt("handle");
        }
    }

    private void refreshUi()
    {
        // Rebuilds the list from the helper's device data and swaps it into the adapter; the
        // adapter must already exist, so this relies on initSubView having run.
        dataList = PanelDataHelper.getInstance().initList(false);
        adapter.refresh(dataList);
    }

    private void clickPanelItem(final int position, final PanelItemHolderData panelItemHolderData)
    {
        // A key with status 0 gets the setup options, and status 1 or 2 gets the edit options
        // (rename, edit, clear); taps on keys with other statuses are ignored.
        switch (panelItemHolderData.getStatus())
        {
            case 0:
                showSettingDialog(panelItemHolderData);
                break;
            case 1:
            case 2:
                showEditDialog(position, panelItemHolderData);
                break;
            default:
                break;
        }
    }

    private void showSettingDialog(PanelItemHolderData panelItemHolderData)
    {
        // Key id is captured before the dialog so both options pass the same key to the next page.
        final int id = panelItemHolderData.getId();
        StripDialog stripDialog = new StripDialog(this);
        stripDialog.setItems(
                new String[]{
                        getResources().getString(R.string.link_dev_desc),
                        getResources().getString(R.string.t10_fast_scene)
                },
                new int[]{
                        getResources().getColor(R.color.induction_bg),
                        getResources().getColor(R.color.induction_bg)
                });
        stripDialog.setCancelButtonTextColor(R.color.linkage_white_transparent_60);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog dialog, String arg1, int arg2)
            {
                // Options act only when permission 3301 is granted; otherwise the tap is ignored
                // and the strip stays open, since dismiss is inside this check.
                if (PermissionManager.checkPermission(3301))
                {
                    // Options are told apart by their label text, so the strings compared here
                    // must match those passed to setItems.
                    if (arg1.equals(getResources().getString(R.string.link_dev_desc)))
                    {
                        UIHelper.gotoNewRulesListActivity(PanelButtonEditActivity.this, PanelItemNameActivity.class,
                                handle, PanelDataHelper.getInstance().getMasterSn(), PanelDataHelper.getInstance().getSlaveSn(), id);
                    }
                    else if (arg1.equals(getResources().getString(R.string.t10_fast_scene)))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        bundle.putInt("keyId", id);
                        bundle.putLong("masterSn", PanelDataHelper.getInstance().getMasterSn());
                        bundle.putLong("slaveSn", PanelDataHelper.getInstance().getSlaveSn());
                        // The short-bind page gets the same handle, key id and master and slave
                        // serial numbers that gotoEditPage passes for rules type 162.
                        UIHelper.showPage(PanelButtonEditActivity.this, PanelShortBindActivity.class, bundle);
                    }
                    dialog.dismiss();
                }

            }
        });
        stripDialog.show();
    }

    private void showEditDialog(final int position, final PanelItemHolderData panelItemHolderData)
    {
        StripDialog stripDialog = new StripDialog(this);
        // Three options, matched by label in the listener below, all drawn in the same color.
        stripDialog.setItems(new String[]{getResources().getString(R.string.rf_hm_his_rename_desp), getResources().getString(R.string.t10_edit_info), getResources().getString(R.string.t10_clear_linkage)},
                new int[]{getResources().getColor(R.color.induction_bg), getResources().getColor(R.color.induction_bg), getResources().getColor(R.color.induction_bg)});
        stripDialog.setCancelButtonTextColor(R.color.linkage_white_transparent_60);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog dialog, String arg1, int arg2)
            {
                if (PermissionManager.checkPermission(3301))
                {
                    if (arg1.equals(getResources().getString(R.string.rf_hm_his_rename_desp)))
                    {
                        buildEditDialog(position, panelItemHolderData).show();
                    }
                    else if (arg1.equals(getResources().getString(R.string.t10_edit_info)))
                    {
                        gotoEditPage(panelItemHolderData);
                    }
                    else if (arg1.equals(getResources().getString(R.string.t10_clear_linkage)))
                    {
                        // Clearing goes through a confirm dialog whose message fills the key's
                        // name into the t10_clear_button_confirm format.
                        buildConfirmDialog(
                                getResources().getString(R.string.t10_clear_linkage), String.format(getString(R.string.t10_clear_button_confirm), panelItemHolderData.getName()),
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        panelClearData(position, panelItemHolderData);
                                    }
                                }
                        ).show();
                    }
                    dialog.dismiss();
                }
            }
        });
        stripDialog.show();
    }

    private void panelClearData(int position, PanelItemHolderData panelItemHolderData)
    {
        // The holder is reset before the writes so its cleared bind rules are what gets sent; both
        // calls run even if the first one fails.
        panelItemHolderData.resetData();
        int bindCode = PanelDataHelper.getInstance().bindScenePanelKey(panelItemHolderData.getId(), panelItemHolderData.getBindRules());
        int nameCode = PanelDataHelper.getInstance().setKeyName(panelItemHolderData.getId(), "");
        // The cleared item is shown only when both the rule binding and the name clear return 0;
        // otherwise the list is reloaded from the device.
        if (bindCode != 0 || nameCode != 0)
        {
            AlertToast.showAlert(getString(R.string.t10_clear_rules_fail));
            // Reloading from the device replaces the list holding the locally reset item, so the
            // grid shows the device's state again.
            if (PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser))
            {
                refreshUi();
            }
        }
        else
        {
            dataList.set(position, panelItemHolderData);
            adapter.notifyDataSetChanged();
        }
    }

    private void gotoEditPage(PanelItemHolderData panelItemHolderData)
    {
        final int keyId = panelItemHolderData.getId();
        // Rules type 161 leads to the rules list page and 162 to the short-bind page, the same two
        // targets as the setup strip. Any other type falls back to the setup strip so the user can
        // choose.
        switch (panelItemHolderData.getRulesType())
        {
            case 161:
                UIHelper.gotoNewRulesListActivity(PanelButtonEditActivity.this, PanelItemNameActivity.class,
                        handle, PanelDataHelper.getInstance().getMasterSn(), PanelDataHelper.getInstance().getSlaveSn(), keyId);
                break;
            case 162:
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("keyId", keyId);
                bundle.putLong("masterSn", PanelDataHelper.getInstance().getMasterSn());
                bundle.putLong("slaveSn", PanelDataHelper.getInstance().getSlaveSn());
                UIHelper.showPage(PanelButtonEditActivity.this, PanelShortBindActivity.class, bundle);
                break;
            default:
                showSettingDialog(panelItemHolderData);
                break;
        }
    }

    private CustomSlidDialog buildEditDialog(final int position, final PanelItemHolderData panelItemHolderData)
    {
        // The dimension is read in pixels and converted to sp before being passed to setTitleSize.
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setTitle(getString(R.string.rf_hm_his_rename_desp));
        dialog.setTitleSize(ScreenUtil.px2sp(this, textSize), 0);
        dialog.setTitleTextColor(getResources().getColor(R.color.dark));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The name is trimmed, so input of only spaces counts as empty: it shows the toast
                // and leaves the dialog open for another try.
                String name = dialog.getEditView().getText().toString().trim();
                if (TextUtils.isEmpty(name))
                {
                    AlertToast.showAlert(getString(R.string.rf_hm_scenectrl_name_none));
                }
                else
                {
                    updateKeyName(name, position, panelItemHolderData);
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButtonTextColor(getResources().getColor(R.color.dialog_text_gray));
        return dialog;
    }

    private void updateKeyName(String name, int position, PanelItemHolderData panelItemHolderData)
    {
        // The local name and grid change only when the helper returns 0; on failure the toast
        // shows and the old name stays.
        int code = PanelDataHelper.getInstance().setKeyName(panelItemHolderData.getId(), name);
        if (code != 0)
        {
            AlertToast.showAlert(getString(R.string.sys_settings_name_fail));
        }
        else
        {
            panelItemHolderData.setName(name);
            dataList.set(position, panelItemHolderData);
            adapter.notifyDataSetChanged();
        }
    }

    private CustomSlidDialog buildConfirmDialog(String title, String msg, final View.OnClickListener onClickListener)
    {
        // Shared confirm dialog: cancelable by back or outside touch, and the positive button runs
        // the given listener before dismissing.
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        final int textGrayColor = getResources().getColor(R.color.dialog_text_gray);
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setTitleSize(ScreenUtil.px2sp(this, textSize), 0);
        dialog.setButtonTextColor(textGrayColor);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setLineColor(textGrayColor);
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.setPositiveButtonTextColor(getResources().getColor(R.color.linkage_family_mem_slide_del));
        dialog.setPositiveButton(getString(R.string.common_clear), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
