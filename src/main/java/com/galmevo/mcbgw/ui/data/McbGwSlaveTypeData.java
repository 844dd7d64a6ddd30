/*
 * Binds a header row of an expandable slave-device list, and itemType picks one of two layouts. A
 * device-type or upgrade-failed row shows online and offline counts, plus an upgrade badge when
 * upgrading or upgradable. A pending-binding row shows the unbound child count, a "bind all"
 * action and a tinted expand arrow. While a row is upgrading, the holder keeps one endless
 * rotation animator running and cancels it on any other device-type bind. Arrow clicks go to the
 * item listener, whole-row clicks to the group listener and badge clicks to the item listener.
 * Arrow clicks on pending-binding rows are not passed up.
 */
package com.galmevo.mcbgw.ui.data;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwSlaveTypeData extends BaseGroupHolderData {

    // 定义条目类型
    public static final byte TYPE_SLAVE_TYPE = 0;   // 设备类型条目
    public static final byte TYPE_UNBIND = 1;       // 待绑定设备条目
    public static final byte TYPE_UPGRADE_FAIL = 2; // 升级失败设备条目

    // 条目类型 参考上类型定义
    public byte itemType = TYPE_SLAVE_TYPE;

    public String title;                    // 条目标题
    public boolean isUpgrading;             // 是否正在升级
    public boolean canUpgrade;              // 是否可升级（对于TYPE_SLAVE_TYPE类型的条目，该值可用）
    @DrawableRes
    public int typeIconRid;                 // 条目对应的图标id (对于TYPE_SLAVE_TYPE类型的条目与TYPE_UPGRADE_FAIL类型的条目，该值可用）
    public int onlineNum;                   // 在线数量（对于TYPE_SLAVE_TYPE类型的条目，该值可用）
    public int offlineNum;                  // 离线数量（对于TYPE_SLAVE_TYPE类型的条目，该值可用）
    public McbSlaveType mcbSlaveType;       // 当前条目是哪种从设备所对应的类型
    public int extType;                     // 扩展类型
    public int mUpgradeType;                    // 设备升级类型

    /**
     * Attached to the bind text only on TYPE_UNBIND rows and only when non-null. It is attached
     * even when the child count is zero.
     */
    public View.OnClickListener bindAllListener = null;  // 全部绑定的点击事件

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_slave_item;
    }

    public static final class McbGwSlaveTypeHolder extends BaseGroupHolder<McbGwSlaveTypeData>
            implements View.OnClickListener {

        private ImageView mImgVIcon = null;                 // 设备图标/待绑定图
        private ImageView mImgVArrow = null;                // 是否展开图标
        private TextView mTxtOnline = null;                 // 在线数量/待绑定数量
        private TextView mTxtOfflineOrBind = null;          // 离线数量/全部绑定
        private TextView mTxtSlaveType = null;              // 从设备类型/升级失败

        private LinearLayout mLayoutUpgrade;                // 可升级布局
        private ImageView mImgUpgradeBg;                    // 圆形背景（用于实现动画）
        private ImageView mImgUpgradeIcon;                  // 可升级布局图标
        private TextView mTxtUpgrade;                       // 可升级布局文字
        private View mViewAnim;                             // 升级中的动画

        public McbGwSlaveTypeHolder(View itemView) {
            super(itemView);

            // 公用部分
            mImgVIcon       = (ImageView) findViewById(R.id.imgv_mcbgw_slave_icon);
            mImgVArrow      = (ImageView) findViewById(R.id.imgv_mcbgw_slave_arrow);
            mTxtOnline      = (TextView) findViewById(R.id.txt_mcbgw_slave_online);
            mTxtOfflineOrBind  = (TextView) findViewById(R.id.txt_mcbgw_slave_bind_or_offline);
            mTxtSlaveType   = (TextView) findViewById(R.id.txt_mcbgw_slave_type);

            // 可升级部分
            mLayoutUpgrade  = (LinearLayout) findViewById(R.id.ll_mcbgw_slave_upgrade);
            mImgUpgradeIcon = (ImageView) findViewById(R.id.imgv_mcbgw_slave_upgrade);
            mTxtUpgrade     = (TextView) findViewById(R.id.txtv_mcbgw_slave_upgrade);
            mViewAnim       = findViewById(R.id.view_mcbgw_slave_upgrade_anim);
            mImgUpgradeBg   = (ImageView) findViewById(R.id.imgv_mbgw_slave_upgrade_bg);

            // Arrow taps reach onClick below, which checks expandability before forwarding them.
            mImgVArrow.setOnClickListener(this);
        }

        /**
         * 创建旋转动画
         * @param view 需要做旋转动画的视图
         * @return 旋转动画
         */
        private ObjectAnimator buildRotateAnim(View view) {

            // One full turn every 3000 ms at constant speed, repeating forever, so the caller must
            // cancel it explicitly.
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0F, 360F);
            // 设置
            anim.setDuration(3000);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(ObjectAnimator.INFINITE);

            return anim;
        }

        @Override
        public void onBindView(McbGwSlaveTypeData data, int position) {
            super.onBindView(data, position);

            // 显示图标
            mImgVIcon.setVisibility(View.VISIBLE);
            // An icon id of 0 falls back to the unbind icon.
            mImgVIcon.setImageResource(data.typeIconRid != 0 ? data.typeIconRid : R.drawable.mbgw_ic_unbind);

            // 设置点击可升级条目的监听
            if (data.mItemClickListener != null) {
                mLayoutUpgrade.setOnClickListener(upgradeListener);
            } else {
                mLayoutUpgrade.setOnClickListener(null);
            }

            switch (data.itemType) {
                case TYPE_SLAVE_TYPE:
                case TYPE_UPGRADE_FAIL: {
                    // 默认视图
                    mViewAnim.setVisibility(View.GONE);
                    mImgUpgradeBg.setVisibility(View.GONE);
                    mLayoutUpgrade.setVisibility(View.GONE);
                    mImgVIcon.setVisibility(View.VISIBLE);
                    mTxtSlaveType.setVisibility(View.VISIBLE);

                    mTxtSlaveType.setText(data.title);
                    mImgVArrow.setVisibility(View.GONE);
                    mTxtOnline.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_device_online),
                            data.onlineNum));
                    // 默认显示离线设备数量
                    mTxtOfflineOrBind.setTextColor(ThemeManager.getColor(R.color.comm_white));
                    mTxtOfflineOrBind.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_device_offline),
                            data.offlineNum));
                    // Clears the button background and click handler that an earlier TYPE_UNBIND
                    // bind of this reused view may have set.
                    ThemeManager.setBackground(mTxtOfflineOrBind, null);
                    mTxtOfflineOrBind.setOnClickListener(null);

                    // Upgrading takes precedence over canUpgrade. The break skips the cancel block
                    // below, so a running animator survives the rebind.
                    if (data.isUpgrading) {
                        // 升级中
                        mImgVIcon.setVisibility(View.GONE);
                        // A row being upgraded ignores taps on its badge.
                        mLayoutUpgrade.setOnClickListener(null);
                        mLayoutUpgrade.setVisibility(View.VISIBLE);
                        // The animator is created only when none exists, so rebinding an upgrading
                        // row does not restart the rotation from 0 degrees.
                        if (mAnim == null) {
                            mAnim = buildRotateAnim(mViewAnim);
                            mAnim.start();
                        }
                        mViewAnim.setVisibility(View.VISIBLE);
                        mImgUpgradeBg.setVisibility(View.VISIBLE);
                        mImgUpgradeIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mbgw_slave_upgrade));
                        mTxtUpgrade.setText(ThemeManager.getString(R.string.mbgw_upgrading));
                        break;
                    }
                    // The upgradable badge shows typeIconRid directly, without the fallback used
                    // for the main icon.
                    if (data.canUpgrade) {
                        // 可以升级
                        mImgVIcon.setVisibility(View.GONE);
                        mLayoutUpgrade.setVisibility(View.VISIBLE);
                        mViewAnim.setAnimation(null);
                        mViewAnim.setVisibility(View.GONE);
                        mImgUpgradeBg.setVisibility(View.VISIBLE);
                        mImgUpgradeIcon.setImageResource(data.typeIconRid);
                        mTxtUpgrade.setText(ThemeManager.getString(R.string.mbgw_upgrade));
                    }
                    // Reached by every device-type or upgrade-failed bind that is not upgrading,
                    // including rows that can upgrade.
                    if (mAnim != null) {
                        // 不在升级中时取消动画
                        mAnim.cancel();
                        mAnim = null;
                    }
                } break;
                // For pending-binding rows the count comes from the group's children, not from
                // onlineNum or offlineNum.
                case TYPE_UNBIND: {
                    // 切换箭头视图
                    mViewAnim.setVisibility(View.GONE);
                    mImgUpgradeBg.setVisibility(View.GONE);
                    mLayoutUpgrade.setVisibility(View.GONE);
                    mTxtSlaveType.setVisibility(View.GONE);
                    mImgVArrow.setVisibility(View.VISIBLE);
                    int cnt = data.getChildCount();

                    mTxtOfflineOrBind.setText(ThemeManager.getString(R.string.mbgw_all_bind));
                    mTxtOnline.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_device_unbind), cnt));

                    // For example, a count of 0 gives gray text with no background, and a count of
                    // 3 gives white text on the selector background. The arrow is tinted with the
                    // same color at the end.
                    int colorId = R.color.comm_white_70;        // 灰色全部绑定文字
                    if (cnt > 0) {
                        ThemeManager.setBackground(mTxtOfflineOrBind, R.drawable.mbgw_selector_all_bind);
                        colorId = R.color.comm_white;           // 白色全部绑定文字
                    } else {
                        ThemeManager.setBackground(mTxtOfflineOrBind, null);
                    }

                    int clr = ThemeManager.getColor(colorId);
                    mTxtOfflineOrBind.setTextColor(clr);
                    if (data.bindAllListener != null) {
                        mTxtOfflineOrBind.setOnClickListener(data.bindAllListener);
                    }
                    mImgVArrow.setColorFilter(clr, PorterDuff.Mode.SRC_IN);
                } break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Returns early when the holder has no bound data yet.
            McbGwSlaveTypeData data = getBindData();
            if (data == null) {
                return;
            }

            // An arrow tap is forwarded only when the group supports expanding. Any other view
            // besides the arrow and itemView is ignored.
            if(v == mImgVArrow && data.isSupportExpand()) {
                // 相应展开/收起按钮点击事件
                if (data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            } else if (v == itemView && data.mGroupClickListener != null) {
                // 响应整个条目的点击事件
                data.mGroupClickListener.onGroupItemClick(v, data);
            }
        }

        /**
         * Expanding or collapsing changes nothing in this row's views.
         */
        @Override
        public void onGroupCollapsed(McbGwSlaveTypeData data) {

        }

        /**
         * Same as collapse: no view changes on expand.
         */
        @Override
        public void onGroupExpanded(McbGwSlaveTypeData data) {

        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull McbGwSlaveTypeData data) {
            // Arrow taps on pending-binding rows stop here. All other views and row types go to
            // the base handling.
            if (data.itemType == TYPE_UNBIND && view == mImgVArrow) {
                // 待绑定设备条目的展开按钮点击不向上传递
                return;
            }
            // 其它情况都向上传递
            super.onItemClick(view, data);
        }

        /**
         * Non-null only while this holder shows an upgrading row. It is kept across binds so the
         * rotation is not restarted.
         */
        private ObjectAnimator mAnim;
        /**
         * Reads the data at tap time rather than capturing it at bind time, so a recycled holder
         * reports its current row.
         */
        private View.OnClickListener upgradeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbGwSlaveTypeData data = getBindData();
                if (data == null) {
                    return;
                }
                if (data.mItemClickListener != null) {
                    // 响应可升级条目的点击事件
                    data.mItemClickListener.onItemClick(v, data);
                }
            }
        };
    }
}
