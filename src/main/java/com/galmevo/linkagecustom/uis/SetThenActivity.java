/*
 * Shows the "then" choices for a custom linkage rule: a fixed first row that opens
 * ChooseTypeActivity, followed by one row per extra config from
 * LinkageManager.getCustomExtraThenConfigs. onCreate reads the intent extras, initSubView binds
 * the ListView, and onResume rebuilds every row through refreshData. Tapping an extra row creates
 * a new custom config and opens an hour/minute/second wheel dialog. Confirming stores the delay in
 * seconds and attaches the new config to the rule id from the extras, then closes the screen;
 * cancelling removes the new config.
 */
package com.galmevo.linkagecustom.uis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiDatas.CuslinkThenItemShow;

import java.util.ArrayList;
import java.util.List;

public class SetThenActivity extends BaseActivity {

    private Bundle mBundle;
    /**
     * Rule id taken from the "config_rule_id" extra and passed to finishCustomConfig on confirm;
     * it stays null when the intent has no extras.
     */
    private Long mCongigRuleId;
    /**
     * Id of the config created when an extra row is tapped. The click handler and the dialog's
     * cancel and confirm callbacks share it, and each tap overwrites it before the dialog opens.
     */
    private Long mConfigRuleItemId;
    /**
     * Read from the "action" extra and defaults to 1 when the bundle lacks it; it stays 0 when
     * there are no extras at all.
     */
    private byte mEditAction;
    private ListView mList;
    private ThenAdapter mThenAdapter;
    private BitmapUtils mBitmapUtils;
    /**
     * The adapter holds this same list by reference, so refreshData clears and refills it in place
     * and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<CuslinkThenItemShow> mThenItemShows = new ArrayList<>();
    private LnkgCustomRuleDeviceItemExport ruleDeviceItemExport;

    /**
     * Binds each row's icon according to then_type. Type 1 uses a drawable resource with no
     * padding. Any other type loads img_path through the activity's mBitmapUtils and adds 8dp
     * padding on every side.
     */
    public class ThenAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private ArrayList<CuslinkThenItemShow> mThenItemShows;

        private ThenAdapter(Context context, ArrayList<CuslinkThenItemShow> list) {
            super();
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mThenItemShows = list;
        }

        @Override
        public int getCount() {
            return mThenItemShows == null ? 0 : mThenItemShows.size();
        }

        @Override
        public Object getItem(int position) {
            return mThenItemShows == null ? null : mThenItemShows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so the row uses the layout's own root and nothing is
                // attached here; the ListView attaches the returned view.
                convertView = mInflater.inflate(R.layout.cuslink_then_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mBar = convertView.findViewById(R.id.rel_then_item);
                viewHolder.mImgLeft = (ImageView) convertView.findViewById(R.id.img_left);
                viewHolder.mTxt1 = (TextView) convertView.findViewById(R.id.txt_line1);
                viewHolder.mTxtRight1 = (TextView) convertView.findViewById(R.id.txt_right1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getItem returns null only when the backing list is null, so a non-null item always
            // has its icon, title and click listener bound.
            if (getItem(position) != null) {
                CuslinkThenItemShow then_item = (CuslinkThenItemShow) getItem(position);
                if (then_item.then_type == 1) {
                    viewHolder.mImgLeft.setImageResource(then_item.img_id);
                    viewHolder.mImgLeft.setPadding(0, 0, 0, 0);
                } else {
                    // mBitmapUtils is set in onCreate, which runs before onResume creates this
                    // adapter, so it is available for every type 2 row.
                    mBitmapUtils.display(viewHolder.mImgLeft, then_item.img_path);
                    int pad = MyUtils.dip2px(mContext, 8);
                    viewHolder.mImgLeft.setPadding(pad, pad, pad, pad);
                }
                viewHolder.mImgLeft.setBackgroundResource(then_item.color_bg);
                viewHolder.mTxtRight1.setText(String.valueOf(then_item.title));
                // The title is written to the right text view, but that view is then hidden, so
                // only the icon shows in the row.
                viewHolder.mTxtRight1.setVisibility(View.GONE);
                // Called on every bind because a recycled row may now show a different item, and
                // the old listener would act on that stale item.
                addClickListener(viewHolder, position, then_item);
            }
            return convertView;
        }

        private void addClickListener(ViewHolder viewHolder, int position,
                final CuslinkThenItemShow then_item) {
            if (then_item != null) {

                viewHolder.mBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (then_item.then_type == 1) {
                            // The type 1 row forwards the original extras bundle to the type
                            // picker and closes this screen, so going back from the picker skips
                            // this list.
                            gotoChooseTypePage();
                            finish();
                        } else {
                            if (then_item.configItemExport != null) {
                                // The config is created before the dialog opens. The dialog's
                                // cancel callback removes it, and its confirm callback finishes it
                                // against mCongigRuleId.
                                mConfigRuleItemId = LinkageManager.getInstance().newCustomConfig(true, false);
                                // The wheel range comes from the tapped item's rangeMin, rangeMax
                                // and step.
                                showDelaySelecDialog(then_item.configItemExport.rangeMin, then_item.configItemExport.rangeMax, then_item.configItemExport.step);
                            }
                        }
                    }
                });
            }
        }
    }

    public class ViewHolder {
        public View mBar;
        public ImageView mImgLeft;
        public TextView mTxt1;
        public TextView mTxtRight1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_simple);
        initExtras();
        setTitle(getString(R.string.cuslink_then));
        // Must be set before onResume binds any type 2 row, since those rows load their icons
        // through it.
        mBitmapUtils = BitmapUtils.getInstance(this);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mList = (ListView) findViewById(R.id.list);
        mList.setDivider(null);
        mList.setDividerHeight(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning from another screen shows the current list of
        // extra configs.
        refreshData();
    }

    private void initExtras() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mEditAction = mBundle.getByte("action", (byte) 1);
            mCongigRuleId = mBundle.getLong("config_rule_id", 0l);
        }
    }

    private void refreshData() {
        mThenItemShows.clear();
        CuslinkThenItemShow then = new CuslinkThenItemShow();
        // The device row always comes first and uses type 1, which the adapter and click handler
        // treat as the path to the type picker.
        then.then_type = 1;
        then.color_bg = R.drawable.shape_circle_full_main_color;
        then.img_id = R.drawable.cuslink_then_dev;
        then.title = getString(R.string.cuslink_then_dev);
        mThenItemShows.add(then);

        //其他then
        List<LnkgCustomConfigItemExport> items = LinkageManager.getInstance().getCustomExtraThenConfigs();
        if (!LnkgCustomUtils.isEmpty(items)) {
            for (LnkgCustomConfigItemExport item : items) {
                // Null entries are skipped so that no row holds a null configItemExport.
                if (item == null) {
                    continue;
                }
                CuslinkThenItemShow item_then = new CuslinkThenItemShow();
                item_then.then_type = 2;
                item_then.color_bg = R.drawable.shape_circle_full_purple_color;
                item_then.img_path = item.icon;
                item_then.title = item.title;
                item_then.configItemExport = item;
                mThenItemShows.add(item_then);
            }
        }

        // The first call creates the adapter and attaches it to mList, which initSubView must
        // already have bound. Later calls only notify it, because the list was changed in place.
        if (mThenAdapter == null) {
            mThenAdapter = new ThenAdapter(this, mThenItemShows);
            mList.setAdapter(mThenAdapter);
        } else {
            mThenAdapter.notifyDataSetChanged();
        }
    }

    private void gotoChooseTypePage() {
        UIHelper.showPage(this, ChooseTypeActivity.class, mBundle);
    }

    private void showDelaySelecDialog(int minimum, int maximum, int step) {
        String title = getString(R.string.cuslink_then_delay_title);
        final List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        // Each wheel is added only when TimeUtils returns strings for the range. wheelIndex fixes
        // the hour, minute and second wheels at positions 0, 1 and 2.
        ArrayList<String> hour = TimeUtils.getHourStrings(minimum, maximum, step);
        if (hour != null) {
            items.add(CustomWheelViewHelper.buildWheelItem().addDataSource(hour)
                    .label(getString(R.string.timeformat_hour)).wheelIndex(0));
        }
        ArrayList<String> min = TimeUtils.getMinStrings(minimum, maximum, step);
        if (min != null) {
            items.add(CustomWheelViewHelper.buildWheelItem().addDataSource(min)
                    .label(getString(R.string.timeformat_min))
                    .wheelIndex(1));
        }
        ArrayList<String> sec = TimeUtils.getSecStrings(minimum, maximum, step);
        if (sec != null) {
            items.add(CustomWheelViewHelper.buildWheelItem().addDataSource(sec)
                    .label(getString(R.string.timeformat_seconds))
                    .wheelIndex(2));
        }
        CustomWheelViewHelper.showCustomWheelDialog(this, title, items, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onCancel() {
                // Cancelling discards the config created when the row was tapped.
                LinkageManager.getInstance().removeCustomConfig(mConfigRuleItemId);
            }

            @Override
            public void onSure(String... strings) {
                // Values are used only when exactly three arrive, one per wheel. Otherwise the
                // callback returns and the screen stays open.
                if (strings == null || strings.length != 3) {
                    return;
                }
                // Converts the wheel values to seconds. For example, 1 h, 30 min and 15 s gives
                // 3600 + 1800 + 15 = 5415.
                int delay = LnkgCustomUtils.parseInt(strings[0]) * 60 * 60
                        + LnkgCustomUtils.parseInt(strings[1]) * 60 + LnkgCustomUtils.parseInt(strings[2]);
                LinkageManager.getInstance().configCustomDelay(mConfigRuleItemId, delay);
                // The delay is stored first, and only then is the config attached to the rule and
                // the screen closed.
                LinkageManager.getInstance().finishCustomConfig(mCongigRuleId, mConfigRuleItemId);
                finish();
            }
        });
    }
}
