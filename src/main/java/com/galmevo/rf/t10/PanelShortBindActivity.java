/*
 * Lets the user pick which scenes a panel key triggers, from a two-column grid of checkable scene
 * cells. onCreate checks the device, loads the key list, wraps each bound scene as unselected,
 * then checks those whose rule id the key already has before setting the layout. With no bound
 * scenes the page shows a toast and closes. Tapping a cell toggles it, and the Next title button
 * passes the selected rule ids with the handle and key id to PanelItemNameActivity, which does the
 * actual saving.
 */
package com.galmevo.rf.t10;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.rf.t10.data.PanelDataHelper;
import com.galmevo.rf.t10.data.PanelSceneModeBind;

import java.util.ArrayList;
import java.util.List;

public class PanelShortBindActivity extends BaseActivity {

    /**
     * One entry per bound scene with a select flag; the adapter holds this same list, so toggles
     * made here show up in the grid.
     */
    private List<PanelSceneModeBind> sceneModeList = new ArrayList<>();
    private ShortBindAdapter adapter;
    private int keyId;
    private int handle;

    private void getExtras(){
        Bundle bundle = getIntent().getExtras();
        handle = bundle.getInt("handle");
        keyId = bundle.getInt("keyId");
    }

    private void getSceneModeList(){
        // The list is cleared first so repeated calls don't duplicate entries; with no scenes it
        // stays empty and the page finishes.
        sceneModeList.clear();
        List<LnkgSceneMode> modeList = SceneUtils.getSortedBoundScene();

        if (modeList.size() == 0){
            AlertToast.showAlert(getString(R.string.info_no_scene));
            finish();
        }else {
            for (LnkgSceneMode item : modeList){
                sceneModeList.add(new PanelSceneModeBind(item, false));
            }
        }

    }

    /**
     * Collects the rule ids of selected entries as strings, in list order: selected scenes with
     * rule ids 9 and 5 give {"9", "5"}, and none selected gives an empty array.
     */
    private String[] getSelectSceneMode(){
        List<String> ids = new ArrayList<>();
        for (PanelSceneModeBind bind : sceneModeList){
            if (bind.isSelect()){
                ids.add(String.valueOf(bind.getMode().getBindRuleId()));
            }
        }
        return ids.toArray(new String[0]);
    }

    private void setBindRuleList(){
        // Bindings [5, 9] over scenes with rule ids 9, 3 and 5 check the first and third; null or
        // empty bindings leave every scene unchecked.
        List<Integer> ruleIds = PanelDataHelper.getInstance().getBindRulesList(keyId);
        if (ruleIds != null && !ruleIds.isEmpty()){
            for (PanelSceneModeBind bind : sceneModeList){
                int ruleId = bind.getMode().getBindRuleId();
                for (Integer integer : ruleIds){
                    if (ruleId == integer){
                        bind.setSelect(true);
                    }
                }
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.t10_select_scene));
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("keyId", keyId);
                // The ids travel as a String[] under "ruleIds", which PanelItemNameActivity reads
                // and binds when its name is saved.
                bundle.putSerializable("ruleIds", getSelectSceneMode());
                UIHelper.showPage(PanelShortBindActivity.this, PanelItemNameActivity.class, bundle);
            }
        });

        RecyclerView recyclerView = (RecyclerView) subFindViewById(R.id.recycler_short_bind);
        // Two columns match the half-width square cells made in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ShortBindAdapter(this, sceneModeList);
        adapter.setOnClickListener(new OnClick() {
            @Override
            public void itemClick(int position, PanelSceneModeBind item) {
                PanelSceneModeBind temp = sceneModeList.get(position);
                // set writes back the same object, and notifyItemChanged rebinds only that cell so
                // its checkbox is redrawn.
                temp.setSelect(!temp.isSelect());
                sceneModeList.set(position, temp);
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        if (!PanelDataHelper.getInstance().refreshDevInfo(handle, isPhoneUser)){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            // The key list (argument false) and scene list are loaded before setBindRuleList,
            // which needs both the scene entries and the key's current rules.
            PanelDataHelper.getInstance().initList(false);
            getSceneModeList();
            setBindRuleList();
            setContentView(R.layout.activity_panel_short_bind);
        }
    }

    /*------------------------------------------内部类--------------------------------------------------------*/

    private interface OnClick{
        void itemClick(int pos, PanelSceneModeBind item);
    }

    /**
     * Grid adapter over the activity's scene list; a cell click is forwarded through OnClick with
     * the position it was bound at.
     */
    private static class ShortBindAdapter extends RecyclerView.Adapter<ShortBindHolder>{

        private List<PanelSceneModeBind> sceneModeList;
        private Context context;
        private OnClick clickListener;

        ShortBindAdapter(Context context, List<PanelSceneModeBind> sceneModeList){
            this.context = context;
            this.sceneModeList = sceneModeList;
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of failing.
            return sceneModeList == null ? 0 : sceneModeList.size();
        }

        @Override
        public void onBindViewHolder(ShortBindHolder holder, final int position) {
            final PanelSceneModeBind item = sceneModeList.get(position);
            holder.textName.setText(item.getMode().getName());
            int check = item.isSelect() ? R.drawable.check_box_checked : R.drawable.check_box_unchecked;
            holder.imageCheckStatus.setImageDrawable(context.getResources().getDrawable(check));
            // A new listener is set on each bind, so it always carries the position and item of
            // the latest bind.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.itemClick(position, item);
                    }
                }
            });
        }

        @Override
        public ShortBindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spanel_short_bind, parent, false);
            // Each cell is a square whose side is half the parent's width, so a 1080 px wide list
            // gives 540 x 540 cells.
            int height = parent.getWidth()/2;
            view.setLayoutParams(new LinearLayout.LayoutParams(height, height));
            return new ShortBindHolder(view);
        }

        public void setOnClickListener(OnClick clickListener){
            this.clickListener = clickListener;
        }
    }


    /**
     * Holds the cell's clickable container, name label and check image, looked up once per
     * inflated view.
     */
    private static class ShortBindHolder extends RecyclerView.ViewHolder{
        private RelativeLayout layout;
        private TextView textName;
        private ImageView imageCheckStatus;

        ShortBindHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout_short_bind);
            textName = (TextView) itemView.findViewById(R.id.text_short_name);
            imageCheckStatus = (ImageView) itemView.findViewById(R.id.img_short_bind_states);
        }
    }

}
