/*
 * Binds the activity's mixed row list to a swipe-list item layout. Each row is either a pending
 * member with an approve button and a reject slide action, or a history entry showing whether the
 * user joined or was refused. Rows use the view holder pattern: sizing and listeners are set once
 * per inflated view, and content is set on every bind. Listeners read the holder's current
 * position at click time and forward edit, reject and approve taps to the listeners the activity
 * registers through the two setters.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LnkgHomeHisExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Comment：家庭添加记录列表适配器
 */

public class FamilyValidateListAdapter extends BaseAdapter {

    /**
     * Both listeners are optional; every click checks for null before calling one.
     */
    private CancelSwipeListener mCancelListener;
    private OnSwipeClickListener mSwipeListener;

    private Context mContext;
    private int[] mIconResIds;
    private String mCommunityName;
    /**
     * Replaced in the constructor by the caller's list, so the count and items follow whatever the
     * caller puts into that list.
     */
    private List<Object> mLists = new ArrayList<>();
    private List<LnkgHomeHisExport> mHisList = new ArrayList<>();
    private List<LinkageCommunityMemberExport> mMemList = new ArrayList<>();
    private LinkageCommunityExport mCurCommunity;

    public FamilyValidateListAdapter(Context context, List<Object> lists, String comName,
                                     LinkageCommunityExport community) {
        mContext = context;
        mLists = lists;
        // Icon resources indexed by role id; ids past the end fall back to entry 0 in getView.
        mIconResIds = LinkageCommunityUtils.getAllHeadResId();
        mCurCommunity = community;
        mCommunityName = comName;
    }

    /**
     * Appends the "me" label to source and styles only that appended part, at 70% size in the
     * translucent color: for source "Ann" both spans run from index 3 to the end of the combined
     * text.
     */
    public static SpannableStringBuilder getMyDesc(Context context, String source) {
        String comboText = source + context.getString(R.string.linkage_family_mem_me);
        SpannableStringBuilder ssb = new SpannableStringBuilder(comboText);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.linkage_black_transparent_40));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        ssb.setSpan(colorSpan, source.length(), comboText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(sizeSpan, source.length(), comboText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Everything up to setTag runs only for freshly inflated views: finding children,
        // relabelling the delete action, attaching listeners and applying sizes; recycled views
        // skip it and just rebind content.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_validate_list_item, parent, false);
            /* 初始化控件 */
            holder = new ViewHolder();
            holder.mIvIcon = (CircleImageView) convertView.findViewById(R.id.iv_family_validate_list_item_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_family_validate_list_item_name);
            holder.mTvRole = (TextView) convertView.findViewById(R.id.tv_family_validate_list_item_role);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_family_validate_list_item_date);
            holder.mLlEdit = (LinearLayout) convertView.findViewById(R.id.ll_family_validate_list_item_edit);
            holder.mIvEdit = (ImageView) convertView.findViewById(R.id.iv_family_validate_list_item_edit);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_family_validate_list_item_edit);
            holder.mLlDel = (LinearLayout) convertView.findViewById(R.id.ll_family_validate_list_item_del);
            holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_family_validate_list_item_del);
            holder.mTvDel = (TextView) convertView.findViewById(R.id.tv_family_validate_list_item_del);
            holder.mDivider = convertView.findViewById(R.id.view_linkage_family_validate_bottom_divider);
            holder.mStatus = (TextView) convertView.findViewById(R.id.iv_family_member_list_item_status);

            // The slide delete action is turned into a reject action, with its own icon and text,
            // once per inflated view.
            holder.mIvDel.setImageResource(R.drawable.slide_refuse);            // 替换滑动后的图标删除为拒绝
            holder.mTvDel.setText(mContext.getString(R.string.bind_p_reject));  // 删除文字替换为“拒绝”

            // 复用的item需使用当前绑定的位置
            final ViewHolder viewHolder = holder;

            /*
             * 点击修改按钮
             */
            holder.mLlEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any open slide before forwarding, so the row is back in place when
                    // the action runs.
                    if (mCancelListener != null) {
                        mCancelListener.onCancel();
                    }
                    if (mSwipeListener != null) {
                        // viewHolder.mPosition is read at click time, not captured at inflation,
                        // so a recycled view reports the row it currently shows.
                        mSwipeListener.onEdit(viewHolder.mPosition);
                    }
                }
            });

            /*
             * 点击删除按钮
             */
            holder.mLlDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancel();
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onDelete(viewHolder.mPosition);
                    }
                }
            });

            /*
             * 点击同意状态按钮
             */
            holder.mStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status button forwards to onSwipe without closing the slide; both row
                    // kinds carry this listener, and the activity acts only when the position
                    // holds a member.
                    if (mSwipeListener != null) {
                         mSwipeListener.onSwipe(viewHolder.mPosition);
                    }
                }
            });

            // 适屏配置
            ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();

            // 设置item高度
            AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Height is scaled from a design value of 368; the params are the list's own type
            // because inflate was given the parent with attachToRoot false.
            itemParams.height = sizeUtils.getDesiredHeight(368);
            convertView.setLayoutParams(itemParams);

            // 设置图标参数
            holder.mIvIcon.setCirclrBgColor(mContext.getResources().getColor(R.color.black_3));
            holder.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.black_3));

            // 设置用户名称大小
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // 设置用户角色及权限说明
            LinearLayout.LayoutParams roleParams = (LinearLayout.LayoutParams) holder.mTvRole.getLayoutParams();
            roleParams.topMargin = sizeUtils.getDesiredHeight(32);
            holder.mTvRole.setLayoutParams(roleParams);
            holder.mTvRole.setVisibility(View.VISIBLE);
            holder.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // 设置时间
            LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) holder.mTvDate.getLayoutParams();
            dateParams.topMargin = sizeUtils.getDesiredHeight(32);
            holder.mTvDate.setLayoutParams(dateParams);
            holder.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // 设置侧滑菜单
            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) holder.mLlEdit.getLayoutParams();
            editParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Each slide button is one scaled 300 wide, the same per-action width the activity
            // passes to setSlideWidth, so the opened area matches the buttons.
            editParams.width = sizeUtils.getDesiredWidth(300);
            holder.mLlEdit.setLayoutParams(editParams);

            LinearLayout.LayoutParams editIconParams = (LinearLayout.LayoutParams) holder.mIvEdit.getLayoutParams();
            editIconParams.height = sizeUtils.getDesiredWidth(100);
            editIconParams.width = sizeUtils.getDesiredWidth(100);
            holder.mIvEdit.setLayoutParams(editIconParams);

            holder.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) holder.mLlDel.getLayoutParams();
            delParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            delParams.width = sizeUtils.getDesiredWidth(300);
            holder.mLlDel.setLayoutParams(delParams);

            LinearLayout.LayoutParams delIconParams = (LinearLayout.LayoutParams) holder.mIvDel.getLayoutParams();
            delIconParams.height = sizeUtils.getDesiredWidth(100);
            delIconParams.width = sizeUtils.getDesiredWidth(100);
            holder.mIvDel.setLayoutParams(delIconParams);

            holder.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // 设置底部分割线
            RelativeLayout.LayoutParams divParams = (RelativeLayout.LayoutParams) holder.mDivider.getLayoutParams();
            // The divider height is a raw 2 pixels, not scaled like the other sizes.
            divParams.height = 2;
            holder.mDivider.setLayoutParams(divParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, recycled or not, so the listeners attached above always see the
        // current row.
        holder.mPosition = position;


        Object item = getItem(position);
        // Format template filled with the user name and then the community name; both row kinds
        // use it for the title line.
        String content = mContext.getString(R.string.family_validate_log_content);

        /*
         * 初始化界面显示
         */
        if (item instanceof LinkageCommunityMemberExport) {

            /* 添加用户 */
            // 用户图标
            if (((LinkageCommunityMemberExport) item).roleId < mIconResIds.length) {
                holder.mIvIcon.setImageResource(mIconResIds[((LinkageCommunityMemberExport) item).roleId]);
            }else {
                // Role ids at or past the icon array length use the first icon.
                holder.mIvIcon.setImageResource(mIconResIds[0]);
            }

            // 用户名称
            String userName = ((LinkageCommunityMemberExport) item).getDesc();

            holder.mTvName.setText(String.format(content, userName, mCommunityName));

            // 添加时间
            String date = mContext.getString(R.string.family_validate_log_apply);
            // A Chinese UI shows a year-first 24-hour date; any other language shows the time
            // first with a short month name, both built from lastUserTime by getDateBySec.
            String str_date = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ?
                    TimeUtils.getDateBySec(((LinkageCommunityMemberExport) item).lastUserTime, "yyyy-MM-dd HH:mm")
                    : TimeUtils.getDateBySec(((LinkageCommunityMemberExport) item).lastUserTime, "HH:mm, MMM dd, yyyy");
            // Locale.US fixes how the template itself is formatted, whatever the device locale.
            holder.mTvDate.setText(String.format(Locale.US, date, str_date));

            // 邀请人
            String role = mContext.getString(R.string.family_validate_log_admin);
            // The inviter is looked up from inviter_id in the current community, and the result is
            // then passed through MyUtils.getDefultUserName.
            String admin_name = LinkageCommunityUtils.getUserNameByMemberId(((LinkageCommunityMemberExport) item).inviter_id
                    , mCurCommunity);
            admin_name = MyUtils.getDefultUserName(mContext, admin_name);
            holder.mTvRole.setText(String.format(Locale.US, role, admin_name));

            // 同意状态
            holder.mStatus.setText(mContext.getString(R.string.family_validate_log_agree));
            // Member rows get the white approve button on its drawable; because views are
            // recycled, each branch sets text, color and background itself so no styling carries
            // over from the other row kind.
            holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mStatus.setBackgroundResource(R.drawable.family_validate_agree_item);

        }else if (item instanceof LnkgHomeHisExport) {

            /* 成员添加记录 */
            // 用户图标
            if (((LnkgHomeHisExport) item).user_role_id < mIconResIds.length) {
                holder.mIvIcon.setImageResource(mIconResIds[((LnkgHomeHisExport) item).user_role_id]);
            }else {
                holder.mIvIcon.setImageResource(mIconResIds[0]);
            }

            // 用户名称
            String userName = ((LnkgHomeHisExport) item).user_name;
            // History rows carry names directly instead of member ids, and both the user and the
            // inviter name pass through the default-name helper.
            userName = MyUtils.getDefultUserName(mContext, userName);
            holder.mTvName.setText(String.format(content, userName, mCommunityName));

            // 邀请者
            String inviter = mContext.getString(R.string.family_validate_log_invit);
            String inviterName = ((LnkgHomeHisExport) item).invite_user_name;
            inviterName = MyUtils.getDefultUserName(mContext, inviterName);
            holder.mTvRole.setText(String.format(Locale.US, inviter, inviterName));

            // 添加时间
            String date;
            // Type 4 is shown as refused, with the reject label; the other kept type is shown as
            // joined.
            if (((LnkgHomeHisExport) item).type == 4) {
                date = mContext.getString(R.string.family_validate_log_refuse);
                holder.mStatus.setText(mContext.getString(R.string.bind_p_reject));
            }else {
                date = mContext.getString(R.string.family_validate_log_add);
                holder.mStatus.setText(mContext.getString(R.string.family_validate_log_joined));
            }
            String str_date = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ?
                    TimeUtils.getDateBySec(((LnkgHomeHisExport) item).time, "yyyy-MM-dd HH:mm")
                    : TimeUtils.getDateBySec(((LnkgHomeHisExport) item).time, "HH:mm, MMM dd, yyyy");

            holder.mTvDate.setText(String.format(Locale.US, date, str_date));

            // 同意状态
            holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.read_gray));
            // Resource 0 removes any approve background left by a recycled member view, leaving
            // plain gray text.
            holder.mStatus.setBackgroundResource(0);
            holder.mStatus.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    // 取消侧滑监听
    public void setCancelSwipeListener(CancelSwipeListener listener) {
        // The activity registers its slide cancel here; it runs before edit and reject are
        // forwarded.
        mCancelListener = listener;
    }

    // SwipListView 滑动监听接口
    public void setOnSwipeClickListener(OnSwipeClickListener onSwipeClickListener) {
        mSwipeListener = onSwipeClickListener;
    }

    // 侧滑删除控件监听
    public interface OnSwipeClickListener {
        /**
         * Positions passed are adapter positions, to be resolved with getItem.
         */
        void onEdit(int position);
        void onDelete(int position);
        void onSwipe(int position);
    }

    // 取消侧滑
    public interface CancelSwipeListener{
        void onCancel();
    }

    /**
     * Stored as each inflated view's tag; mPosition is the only field rewritten on each bind.
     */
    private class ViewHolder {
        private CircleImageView mIvIcon;
        private LinearLayout mLlEdit;
        private ImageView mIvEdit;
        private LinearLayout mLlDel;
        private ImageView mIvDel;
        private TextView mTvEdit;
        private TextView mTvDel;

        private View mDivider;
        private TextView mTvName;
        private TextView mTvRole;
        private TextView mTvDate;
        private TextView mStatus;
        private int mPosition;
    }

}
