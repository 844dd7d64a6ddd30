/*
 * Shows the linkage modules as an expandable, swipeable list grouped by kind, under an animated
 * dot header. Taps lead to the page for a module's triggers, or to the custom and timed linkage
 * pages. onCreate reads the intent flags and builds the adapter over two parallel lists:
 * moduleTypes for group headers and TotalModules for each group's rows. onResume and some callback
 * events rebuild both lists through getTotalModles, which buckets each exported module by the
 * device type of its prime trigger, decides whether it is editable with the current devices, and
 * orders each group with assort before notifying the adapter. Every tap first tests bits of
 * LinkageManager's ready state and shows a toast instead of navigating when they are set.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class ModulesListNewActivity extends BaseActivity{

    /**
     * Read from the "hasHeader" extra, true when absent. It decides whether the title bar and back
     * button show, whether back sends the page to the background or finishes it, and whether the
     * rule broadcast is sent.
     */
    private boolean hasHeader = true;
    private SwipeListView mSwipeListView = null;

    /**
     * Group headers and their row lists are kept index-aligned: every add to moduleTypes in
     * getTotalModles is paired with one add to TotalModules, so group i's rows are
     * TotalModules.get(i). Both lists are cleared and refilled in place on each reload.
     */
    private List<LnkModuleType> moduleTypes = new ArrayList<LnkModuleType>();
    private List<List<LnkModuleItem>> TotalModules = new ArrayList<List<LnkModuleItem>>();

    // 自定义联动
    private LnkModuleType moduleCustomType = LnkModuleType.CreateCustomType();

    // 安防联动
    private LnkModuleType moduleSafeType = LnkModuleType.CreateSafeType();
    /**
     * Per-kind buckets filled by getTypeModules. Each is cleared at the start of that method, so
     * items from an earlier reload never carry over.
     */
    private List<LnkModuleItem> moduleSafes = new ArrayList<LnkModuleItem>();

    // 环境联动
    private LnkModuleType moduleEnvType = LnkModuleType.CreateEnvType();
    private List<LnkModuleItem> moduleEnvs = new ArrayList<LnkModuleItem>();

    // 定时联动
    private LnkModuleType moduleTimerType = LnkModuleType.CreateTimerType();
    private List<LnkModuleItem> moduleTimers = new ArrayList<LnkModuleItem>();

    // 其他联动
    private LnkModuleType moduleOtherType = LnkModuleType.CreateOtherType();
    private List<LnkModuleItem> moduleOthers = new ArrayList<LnkModuleItem>();

    private ModuleItemAdapter adpter;
    /**
     * The intent's extras bundle, or null when the intent had none. It is reused as the argument
     * bundle for the trigger page and the share page, so keys written by one tap remain in it for
     * later taps.
     */
    private Bundle Extras;

    /**
     * Devices used by the editability checks in getLnkModuleItem; replaced on each reload before
     * modules are sorted.
     */
    private ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
    /**
     * Forwarded unchanged to the trigger page under "isCreate"; read from the extras, true when
     * absent.
     */
    private boolean isCreate = true; // 判断是进入创建还是进入编辑
    private boolean isFristShowDialog = true;
    /**
     * From the "is_click_add" extra, false when absent. It is forwarded to the trigger page and to
     * both custom linkage pages.
     */
    private boolean mIsFromClickAdd = false;

    /**
     * Step counter for the dot animation. It is incremented before use, so the first message gives
     * time 1 and shows two dots.
     */
    private int time = 0;
    /**
     * The callback writes to img1 to img3, so it needs initSubView to have assigned them first.
     * The timer that drives it is started only at the end of initSubView, after they are set.
     */
    private Handler refreshAnimHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
            time++;
            // The remainder cycles 1, 2, 3, 0: two dots, three dots, none, one dot, then again.
            // Every case sets all three views, so each step's look does not depend on the step
            // before it.
            switch (time % 4) {
                case 0:
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.INVISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    img1.setVisibility(View.INVISIBLE);
                    img2.setVisibility(View.INVISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
            return true;
        }
    });
    private BitmapUtils bitmapUtil;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;

    private View header;

    /**
     * Each message from this timer advances the dot animation in the header by one step, until
     * the page is destroyed.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 300);

    @Override
    protected void initSubView() {
        super.initSubView();
        mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list); // SwipeListView
        // 展示列表
        header = getLayoutInflater().inflate(R.layout.linkage_module_header_view, null);
        img1 = (ImageView) header.findViewById(R.id.img_1);
        img2 = (ImageView) header.findViewById(R.id.img_2);
        img3 = (ImageView) header.findViewById(R.id.img_3);
        // Each dot is multiplied by a different colour resource, so the three can be told apart as
        // they appear one after another.
        img1.setColorFilter(getResources().getColor(R.color.white_60), PorterDuff.Mode.MULTIPLY);
        img2.setColorFilter(getResources().getColor(R.color.white_40), PorterDuff.Mode.MULTIPLY);
        img3.setColorFilter(getResources().getColor(R.color.white_20), PorterDuff.Mode.MULTIPLY);
        mSwipeListView.addHeaderView(header);
        // Started last, once the three dot views exist, because each timer message reads them; it
        // is stopped in onDestroy.
        mCountDownTimer.startSecondTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initExtras must run before setTitleViewsVisibility, which reads hasHeader, and before
        // any tap, since taps write into Extras.
        initExtras();
        bitmapUtil = BitmapUtils.getInstance(this);
        setContentView(R.layout.layout_main_dev_list_fragment);
        setTitleViewsVisibility();
        setTitle(this.getString(R.string.linage_newlink_title));
        // At this point moduleTypes is still empty, so the expand loop in initListView does
        // nothing. Groups are filled and expanded by the reload in onResume.
        initListView();
    }

    private void initExtras() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            hasHeader = Extras.getBoolean("hasHeader", true);
            isCreate = Extras.getBoolean("isCreate", true);
            mIsFromClickAdd = Extras.getBoolean("is_click_add", false);
        }
    }

    private void initListView() {
        adpter = new ModuleItemAdapter(this, moduleTypes, TotalModules);
        adpter.setSwipeListView(mSwipeListView);
        mSwipeListView.setAdapter(adpter);
        if (adpter != null) {
            for (int i = 0; i < moduleTypes.size(); i++) {
                mSwipeListView.expandGroup(i);
            }
        }
    }

    /**
     * Adapter over the header and row lists. Views are recycled through holders stored in each
     * view's tag, so every bind resets visibility, colours and click listeners instead of trusting
     * what the recycled view held.
     */
    class ModuleItemAdapter extends BaseSwipeAdapter<LnkModuleType, LnkModuleItem> {
        protected ModuleItemAdapter(Context ctx, List<LnkModuleType> groups, List<List<LnkModuleItem>> childs) {
            super(ctx, groups, childs);
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            final LnkModuleType groupInfo = mGroupList.get(groupPosition);
            GroupHolderView groupHolder = null;
            if (convertView == null) {
                groupHolder = new GroupHolderView(inflater, parent.getContext());
                convertView = groupHolder.itemRoot;
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolderView) convertView.getTag();
            }
            if (groupInfo != null) {
                groupHolder.btnDevIcon.setVisibility(View.VISIBLE);
                groupHolder.btnDevIcon.setColors(groupInfo.iconColor, groupInfo.iconColor);
                groupHolder.btnDevIcon.setImageRid(groupInfo.icon);
                groupHolder.txvName.setText(getString(groupInfo.nameId));
                // 4: 自定义联动, 3: 定时联动
                if ((groupInfo.typeId == 4) || (groupInfo.typeId == 3)) {
                    groupHolder.rightImg.setVisibility(View.GONE);
                    groupHolder.imgArrow.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.rightImg.setVisibility(View.VISIBLE);
                    groupHolder.imgArrow.setVisibility(View.GONE);
                }
            }

            // The indicator takes the first colour only when the group is expanded and has rows.
            // An expanded group with no rows keeps the second colour.
            if (isExpanded && getChildrenCount(groupPosition) > 0)
                groupHolder.rightImg.setColorFilter(parent.getResources().getColor(R.color.main_color));
            else
                groupHolder.rightImg.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
            // A fresh listener is set on each bind so it captures the groupPosition and groupInfo
            // now shown by the recycled view.
            groupHolder.linBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwipeListView != null && groupInfo != null) {
                        // Group taps test bits 0xF000 and then 0x0F00 of the ready state, while
                        // module taps test 0xF0 and then 0x0F; the first set nibble decides the
                        // toast. Example: a state of 0x0100 blocks opening a custom group with the
                        // not-ready toast, yet leaves module taps free to proceed.
                        int readyState = LinkageManager.getInstance().isLinkageReady();
                        if ((groupInfo.typeId == 4) || (groupInfo.typeId == 3)) {
                            if ((readyState & 0xF000) != 0) {
                                AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this.getString(R.string.linage_app_version_low_tip)
                                        .replace("[@]", ModulesListNewActivity.this.getString(R.string.app_name)));
                            } else if ((readyState & 0x0F00) != 0) {
                                AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this.getString(R.string.cuslink_not_ready));
                            } else {
                                Bundle b = new Bundle();
                                // Only the action byte 1 and the add flag are passed, and the same
                                // bundle goes to whichever of the two pages is opened.
                                b.putByte("action", (byte) 1);
                                b.putBoolean("is_click_add", mIsFromClickAdd);
                                if (groupInfo.typeId == 4) {
                                    UIHelper.gotoCustomLnkgActivity(ModulesListNewActivity.this, b);
                                } else {
                                    UIHelper.gotoCustomLnkgTimerActivity(ModulesListNewActivity.this, b);
                                }
                            }
                            // Returning here keeps these two groups from toggling expansion, since
                            // they never have rows.
                            return;
                        }

                        // Every other group toggles between expanded and collapsed on each tap of
                        // its bar.
                        if (mSwipeListView.isGroupExpanded(groupPosition)) {
                            mSwipeListView.collapseGroup(groupPosition);
                        } else {
                            mSwipeListView.expandGroup(groupPosition);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ChildHolderView childHolder = null;
            if (convertView == null) {
                childHolder = new ChildHolderView(inflater);
                convertView = childHolder.itemRoot;
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolderView) convertView.getTag();
            }
            childHolder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);
            LnkModuleType groupInfo = (LnkModuleType) getGroup(groupPosition);
            LnkModuleItem lnkModule = (LnkModuleItem) getChild(groupPosition, childPosition);
            int paddingSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_margin_big);
            // Every row but the last gets a left padding of bsvw_margin_big on its bottom view.
            // The last row's bottom view has no padding, so it runs the full width.
            if (childPosition != getChildrenCount(groupPosition) - 1) {
                childHolder.viewBottom.setPadding(paddingSize, 0, 0, 0);
            } else {
                childHolder.viewBottom.setPadding(0, 0, 0, 0);
            }
            // The icon is loaded only for a non-empty path. Otherwise the image view is cleared.
            if (lnkModule.iconPath != null && !lnkModule.iconPath.isEmpty()) {
                bitmapUtil.display(childHolder.imgIcon, lnkModule.iconPath);
            } else {
                childHolder.imgIcon.setImageDrawable(null);
            }
            childHolder.txtDevName.setText(lnkModule.name);

            // 为了区分联动是否可以进入编辑状态，将其置灰处理
            childHolder.txtTry.setVisibility(View.GONE);
            childHolder.imgVArrow.setVisibility(View.VISIBLE);
            // Editable modules are tinted with their group's icon colour and use the darker text
            // colour. Others are greyed, which shows the editAble value worked out in
            // getLnkModuleItem.
            if (lnkModule.editAble) {
                childHolder.imgIcon.setColorFilter(groupInfo.iconColor, PorterDuff.Mode.MULTIPLY);
                childHolder.txtDevName.setTextColor(getResources().getColor(R.color.black_85));
            } else {
                childHolder.imgIcon.setColorFilter(getResources().getColor(R.color.black_30), PorterDuff.Mode.MULTIPLY);
                childHolder.txtDevName.setTextColor(getResources().getColor(R.color.black_40));
            }
            // The row listener is rebound on each bind so it refers to the module now shown in the
            // recycled row.
            setModuleBarClick(childHolder, lnkModule);

            return convertView;
        }

        private void setModuleBarClick(ChildHolderView childHolder, final LnkModuleItem lnkModule) {
            childHolder.llRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (lnkModule != null) {
                        int readyState = LinkageManager.getInstance().isLinkageReady();
                        if ((readyState & 0xF0) != 0) {
                            AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this.getString(R.string.linage_app_version_low_tip)
                                    .replace("[@]", ModulesListNewActivity.this.getString(R.string.app_name)));
                        } else if ((readyState & 0X0F) != 0) {
                            AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this.getString(R.string.cuslink_not_ready));
                        } else {
                            // The export is looked up by id at tap time rather than kept from the
                            // reload.
                            LnkgModuleExport e = LinkageManager.getInstance().getModule(lnkModule.id);
                            // The manager's editability is checked first, so a null export still
                            // shows the connection toast when editing is off. Past that, only a
                            // non-null export with ability ALL opens the trigger page; every other
                            // case shows the low-version tip.
                            if (!LinkageManager.getInstance().isModuleEditable()) {
                                AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this
                                        .getString(R.string.err_connection_fail));
                            } else if (e != null && e.getAbility() == LnkgModuleExport.ABILITY.ALL) {
                                // These keys overwrite any values left in the shared Extras bundle
                                // by an earlier tap, and the bundle then goes to
                                // SetModulesTrigerActivity.
                                Extras.putInt("moduleId", lnkModule.id);
                                Extras.putBoolean("isCreate", isCreate);
                                Extras.putBoolean("is_click_add", mIsFromClickAdd);
                                UIHelper.showPage(ModulesListNewActivity.this, SetModulesTrigerActivity.class, Extras);
                            } else {
                                AlertToast.showAlert(ModulesListNewActivity.this, ModulesListNewActivity.this
                                        .getString(R.string.linage_app_version_low_tip)
                                        .replace("[@]", ModulesListNewActivity.this.getString(R.string.app_name)));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings in changes made on the trigger or custom pages when the
        // user comes back.
        getTotalModles();
    }

    @Override
    protected void onDestroy() {
        // Stops the animation timer started in initSubView before the activity is torn down.
        mCountDownTimer.stop();
        super.onDestroy();
    }

    private void getTotalModles() {
        Log.Activity.d("getTotalModles    -------------start----------------");
        moduleTypes.clear();
        TotalModules.clear();
        ArrayList<LnkgModuleExport> modExps = LinkageManager.getInstance().getModuels();
        // devList is refreshed before getTypeModules because getLnkModuleItem checks trigger and
        // executive device types against it.
        devList = LnkModuleUtils.getAllDevInfoVirtual();
        getTypeModules(modExps);
        // Groups are added in a fixed order: custom, then timed only while getCusTimersCount is
        // below 20, then safety, environment and other. Example: with custom linkage supported and
        // 20 timers, the timed group is left out and the list has four groups.
        if (Config.getInstance().is_support_custom_linkage) {
            // 自定义联动直接添加
            moduleTypes.add(moduleCustomType);
            TotalModules.add(new ArrayList<LnkModuleItem>());
            int cusTimerCount = LinkageManager.getInstance().getCusTimersCount();
            if (cusTimerCount < 20) {
                moduleTypes.add(moduleTimerType);
                TotalModules.add(new ArrayList<LnkModuleItem>());
            }
        }

        moduleTypes.add(moduleSafeType);
        TotalModules.add(assort(moduleSafes));
        moduleTypes.add(moduleEnvType);
        TotalModules.add(assort(moduleEnvs));
        moduleTypes.add(moduleOtherType);
        TotalModules.add(assort(moduleOthers));

        checkBroadcastRules();
        // After notifying, every group is expanded again, so rows show without a tap even after a
        // reload.
        if (adpter != null) {
            adpter.notifyDataSetChanged();
            for (int i = 0; i < moduleTypes.size(); i++) {
                mSwipeListView.expandGroup(i);
            }
        }
        Log.Activity.d("getTotalModles     ------------end-----------------");
    }

    private void checkBroadcastRules() {
        // 判断发送广播
        if (LnkgCustomUtils.hasExistRules() && hasHeader) {
            Intent broadIntent = new Intent("broadcast_whether_has_rule");
            broadIntent.putExtra("hasRule", true);
            sendBroadcast(broadIntent);
        }
    }

    /**
     * 将联动模块进行分类 1.安防联动 2.环境联动 3.其他联动
     */
    private void getTypeModules(List<LnkgModuleExport> modExps) {
        moduleSafes.clear();
        moduleEnvs.clear();
        moduleTimers.clear();
        moduleOthers.clear();
        if (!LnkgCustomUtils.isEmpty(modExps)) {
            for (LnkgModuleExport moduleExport : modExps) {
                // Null entries are skipped and land in no bucket.
                if (moduleExport == null) {
                    continue;
                }

                LnkgModuleConfigExport primeConfig = null;
                // The prime trigger is used only when its index is non-negative and inside
                // triggers. A -1 or too large index leaves primeConfig null, and the module goes
                // to the other bucket. Example: primeIndex 2 with two triggers goes to other.
                int primeIndex = moduleExport.primeTriggerIndex();
                // 获取主触发
                if (primeIndex > -1 && (moduleExport.triggers != null) && moduleExport.triggers.size() > primeIndex) {
                    primeConfig = moduleExport.triggers.get(primeIndex);
                }

                LnkModuleItem item = getLnkModuleItem(moduleExport, primeIndex);
                if (primeConfig == null) {
                    // 其他模块
                    moduleOthers.add(item);
                    continue;
                }

                // Modules whose prime trigger device is "link_server" go to moduleTimers and skip
                // the device-type lookup.
                if (primeConfig.device.equals("link_server")) {
                    if (item != null) {
                        moduleTimers.add(item);
                    }
                    continue;
                }

                // The prime trigger's device types select a device class; when there is none, the
                // module goes to the other bucket.
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(primeConfig.deviceTypes);
                if (dev == null) {
                    moduleOthers.add(item);
                    continue;
                }

                // 0: 其他, 1: 安防, 2: 环境
                switch (dev.getLnkgModuleType()) {
                    case 0:
                        moduleOthers.add(item);
                        break;
                    case 1:
                        moduleSafes.add(item);
                        break;
                    case 2:
                        moduleEnvs.add(item);
                        break;
                    // Any other kind value leaves the module out of every bucket, so it is not
                    // listed.
                    default:
                        break;
                }
            }
        }
    }

    @NonNull
    private LnkModuleItem getLnkModuleItem(LnkgModuleExport moduleExport, int primeIndex) {
        LnkModuleItem item = new LnkModuleItem();
        item.id = moduleExport.module_id;

        // The icon is the prime trigger's if_image entry when if_image is non-empty and longer
        // than primeIndex, with -1 read as 0. Otherwise it is the first then_image entry, if any,
        // and primeIndex is reset to 0. Example: if_image of size 2 with primeIndex 3 falls back
        // to then_image[0] with primeIndex 0.
        if ((moduleExport.if_image != null) && (moduleExport.if_image.size() > 0)
                && (moduleExport.if_image.size() > primeIndex)) {
            if (primeIndex <= -1) {
                primeIndex = 0;
            }
            item.iconPath = moduleExport.if_image.get(primeIndex);
        } else {
            if ((moduleExport.then_image != null) && (moduleExport.then_image.size() > 0)) {
                item.iconPath = moduleExport.then_image.get(0);
            }
            primeIndex = 0;
        }

        // primeIndex is at least 0 here. device is taken from that trigger when it exists and is
        // left unset otherwise.
        if (moduleExport.triggers != null && moduleExport.triggers.size() > primeIndex)
            item.device = moduleExport.triggers.get(primeIndex).device;
        item.name = moduleExport.module_name;

        // 触发条件为手机APP或定时器为可编辑状态
        if (moduleExport.triggers != null) {
            for (int i = primeIndex; i < moduleExport.triggers.size(); i++) {
                // 排除服务器触发
                if (moduleExport.triggers.get(i).device.equals("link_server")) {
                    continue;
                }

                if (!LnkModuleUtils.isHasDevByTypes(devList, moduleExport.triggers.get(i).deviceTypes, true)) {
                    item.editAble = false;
                    break;
                }
            }

            if (!item.editAble) {
                return item;
            }
        }

        // 执行条件中任意一条执行命令与设备相关则置为可编辑状态
        if (moduleExport.executives != null) {
            int i = 0;
            for (; i < moduleExport.executives.size(); i++) {
                if (LnkModuleUtils.isHasDevByTypes(devList, moduleExport.executives.get(i).deviceTypes, false)) {
                    item.editAble = true;
                    break;
                }
            }

            if (i >= moduleExport.executives.size()) {
                item.editAble = false;
            }
        }

        return item;
    }

    /**
     * 给联动排序：同一设备的联动相邻，可编辑的放在最前面
     */
    private List<LnkModuleItem> assort(List<LnkModuleItem> moduleList) {
        if (!LnkgCustomUtils.isEmpty(moduleList)) {
            // First pass: for each position i, the first later item with the same non-null device
            // is moved to i + 1. Example: devices A, B, A, C, B become A, A, B, C, B at i 0, then
            // A, A, B, B, C at i 2. Items with a null device are never pulled forward.
            for (int i = 0; i < moduleList.size() - 1; i++) {
                LnkModuleItem item1 = moduleList.get(i);

                int j = i + 1;
                for (; j < moduleList.size(); j++) {
                    LnkModuleItem item2 = moduleList.get(j);
                    // The list passed in is the bucket field itself, so this pass rearranges it in
                    // place.
                    if (item1.device != null && item1.device.equals(item2.device)) {
                        moduleList.remove(j);
                        moduleList.add(i + 1, item2);
                        break;
                    }
                }
            }
            // 对联动进行排序，因为可编辑的要显示在前面
            List<LnkModuleItem> editList = new ArrayList<LnkModuleItem>();
            List<LnkModuleItem> noEditList = new ArrayList<LnkModuleItem>();
            for (int k = 0; k < moduleList.size(); k++) {
                LnkModuleItem item = moduleList.get(k);
                if (item.editAble) {
                    editList.add(item);
                } else {
                    noEditList.add(item);
                }
            }
            List<LnkModuleItem> resultList = new ArrayList<LnkModuleItem>();
            resultList.addAll(editList);
            resultList.addAll(noEditList);
            return resultList;
        }

        return moduleList;
    }

    /**
     * The share button opens LinkageShareGroupActivity with the same Extras and then finishes this
     * page, so going back from the share page does not return here.
     */
    protected void addTitleBtn() {
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIHelper.showPage(ModulesListNewActivity.this, LinkageShareGroupActivity.class, Extras);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, when its repeat count is 0. With a header the
        // page goes to the background through gotoBackground; without one it finishes. Either way
        // the event is consumed, and held repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hasHeader) {
                this.gotoBackground();
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTitleViewsVisibility() {
        // The title and back button show only when the page is opened without the header.
        if (!hasHeader) {
            setTitleVisibility(true);
            setBackButtonVisibility(true);
        } else {
            setTitleVisibility(false);
            setBackButtonVisibility(false);
        }
    }

    @Override
    protected void CallbackHandler(int EventType, int ErrCode, int param) {
        super.CallbackHandler(EventType, ErrCode, param);
        Log.Activity.d("xxxddd linkage mode event = " + EventType);
        // Event 4 only reloads. Events 2101, 2102 and 2105 have no break, so each checks the rule
        // broadcast, then reloads, then sends the family update. 2107 reloads and sends the
        // update, and 2118 only sends it. 2133 shows a toast, and any other event is handled only
        // by the base class.
        switch (EventType) {
            case 4:
                getTotalModles();
                break;
            case 2101:
            case 2102:
            case 2105:
                checkBroadcastRules();// 判断发送广播
            case 2107:
                getTotalModles();
            case 2118:
                sendUpdateFamilyBroadcast(EventType, param);
                break;
            case 2133:
                AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                break;
            default:
                break;
        }

    }

    /**
     * Relays the event id under "EventId" and param under "ErrNo"; the ErrCode argument of
     * CallbackHandler is not included.
     */
    private void sendUpdateFamilyBroadcast(int EventType, int param) {
        Intent broadcastIntent = new Intent("broadcast_intent_action_update_family");
        broadcastIntent.putExtra("EventId", EventType);
        broadcastIntent.putExtra("ErrNo", param);
        sendBroadcast(broadcastIntent);
    }

}
