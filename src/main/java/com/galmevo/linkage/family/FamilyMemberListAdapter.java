/*
 * Builds the rows of a list of community members. Each row shows a role icon, the member's name
 * and a last-login time, plus edit, delete and more controls. The name gets a dimmed, smaller
 * suffix when the row is the viewing user. getView inflates and sizes a row only when no recycled
 * view is supplied, and caches its children in a ViewHolder kept as the view's tag. On every call
 * it rebinds that holder to the requested position. Click handlers read the listener fields at
 * click time, so listeners set after rows exist are still used. Edit and delete call the cancel
 * listener before the swipe listener, while more calls only onSwipe.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.List;
import java.util.Locale;

public class FamilyMemberListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {
    private Context mContext;
    /**
     * Icon drawable ids indexed by member role id; entry 0 doubles as the fallback for role ids
     * past the end.
     */
    private int[] mIconResIds;
    /**
     * Must be non-null, because getView reads its id on every bind to spot the viewing user's row.
     */
    private LinkageCommunityMemberExport mMyInfo;
    private boolean mIsSuperUser;

    /**
     * Notified before an edit or delete click is forwarded, but not on a more click.
     */
    private CancelSwipeListener mCancelListener;
    public interface CancelSwipeListener {
        void onCancel();
    }
    public void setCancelSwipeListener(CancelSwipeListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    private OnSwipeClickListener mSwipeListener;
    public void setOnSwipeClickListener(OnSwipeClickListener swipeListener) {
        this.mSwipeListener = swipeListener;
    }
    /**
     * Each callback receives the adapter position the clicked row was last bound to.
     */
    public interface OnSwipeClickListener {
        void onEdit(int position);
        void onDelete(int position);
        void onSwipe(int position);
    }

    public FamilyMemberListAdapter(Context context, List<LinkageCommunityMemberExport> objects,
                                   LinkageCommunityMemberExport myInfo, boolean isSuperUser) {
        super(context, R.layout.layout_linkage_family_member_list_item, objects);
        mContext = context;
        mIconResIds = LinkageCommunityUtils.getAllHeadResId();
        mMyInfo = myInfo;
        mIsSuperUser = isSuperUser;
    }

    /**
     * Appends the localized "me" string to the name and styles only the appended part: 40%
     * transparent black and 0.7 text size. For example, name "Ann" has length 3, so both spans
     * cover from index 3 to the end. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * unstyled. A null name throws, since name.length() is called.
     */
    public static SpannableStringBuilder getMyDesc(Context context, String name) {
        String nameMe = name + context.getString(R.string.linkage_family_mem_me);
        SpannableStringBuilder spannableNameMe = new SpannableStringBuilder(nameMe);

        ForegroundColorSpan beforeMeSpan = new ForegroundColorSpan(context
                .getResources().getColor(R.color.linkage_black_transparent_40));
        RelativeSizeSpan beforeMeSpanSize = new RelativeSizeSpan(0.7f);
        spannableNameMe.setSpan(beforeMeSpan, name.length(), nameMe.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableNameMe.setSpan(beforeMeSpanSize, name.length(), nameMe.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableNameMe;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_member_list_item, parent, false);
            holder = new ViewHolder();
            holder.mIvIcon = (CircleImageView) convertView.findViewById(R.id.iv_family_member_list_item_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_name);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_date);
            holder.mLlEdit = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_edit);
            holder.mIvEdit = (ImageView) convertView.findViewById(R.id.iv_family_member_list_item_edit);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_edit);
            holder.mLlDel = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_del);
            holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_family_member_list_item_del);
            holder.mTvDel = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_del);
            holder.mDivider = convertView.findViewById(R.id.view_linkage_family_member_bottom_divider);
            holder.mIvMore = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_more);

            // The handler captures the holder, not the position, so a recycled row reports
            // whatever position it shows when clicked.
            holder.mLlEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCancelListener) {
                        mCancelListener.onCancel();
                    }
                    if (null != mSwipeListener) {
                        mSwipeListener.onEdit(holder.mPosition);
                    }
                }
            });
            holder.mLlDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCancelListener) {
                        mCancelListener.onCancel();
                    }
                    if (null != mSwipeListener) {
                        mSwipeListener.onDelete(holder.mPosition);
                    }
                }
            });
            holder.mIvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mSwipeListener) {
                        mSwipeListener.onSwipe(holder.mPosition);
                    }
                }
            });
            // 初始化屏幕适配的尺寸
            ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();

            // Row height is scaled from 368 design units by ViewSizeUtils. The params exist and
            // can be cast because inflate was given the parent.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = viewSizeUtils.getDesiredHeight(368);
            convertView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
            // Both sides use the height scale, so the icon stays square and draws as a true
            // circle.
            iconLayoutParams.width = viewSizeUtils.getDesiredHeight(260);
            iconLayoutParams.height = viewSizeUtils.getDesiredHeight(260);
            holder.mIvIcon.setLayoutParams(iconLayoutParams);
            holder.mIvIcon.setCirclrBgColor(mContext.getResources().getColor(R.color.black_3));
            holder.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.black_3));

            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The gap between name and date comes from the date view's top margin of 32 scaled
            // units.
            LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) holder.mTvDate.getLayoutParams();
            nameLayoutParams.topMargin = viewSizeUtils.getDesiredHeight(32);
            holder.mTvDate.setLayoutParams(nameLayoutParams);
            holder.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) holder.mLlEdit.getLayoutParams();
            editLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Edit and delete buttons are each 300 width-scaled units wide and fill the row
            // height; their icons are 100 units square.
            editLayoutParams.width = viewSizeUtils.getDesiredWidth(300);
            holder.mLlEdit.setLayoutParams(editLayoutParams);
            LinearLayout.LayoutParams editLayoutParamsIv = (LinearLayout.LayoutParams) holder.mIvEdit.getLayoutParams();
            editLayoutParamsIv.height = viewSizeUtils.getDesiredWidth(100);
            editLayoutParamsIv.width = viewSizeUtils.getDesiredWidth(100);
            holder.mIvEdit.setLayoutParams(editLayoutParamsIv);
            holder.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams delLayoutParams = (LinearLayout.LayoutParams) holder.mLlDel.getLayoutParams();
            delLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            delLayoutParams.width = viewSizeUtils.getDesiredWidth(300);
            holder.mLlDel.setLayoutParams(delLayoutParams);
            LinearLayout.LayoutParams delLayoutParamsIv = (LinearLayout.LayoutParams) holder.mIvDel.getLayoutParams();
            delLayoutParamsIv.height = viewSizeUtils.getDesiredWidth(100);
            delLayoutParamsIv.width = viewSizeUtils.getDesiredWidth(100);
            holder.mIvDel.setLayoutParams(delLayoutParamsIv);
            holder.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            RelativeLayout.LayoutParams layoutParamsDivider = (RelativeLayout.LayoutParams) holder.mDivider.getLayoutParams();
            // Divider height is 2 raw pixels and is not passed through the scaling helper.
            layoutParamsDivider.height = 2;
            holder.mDivider.setLayoutParams(layoutParamsDivider);

            // Stored so that recycled views skip the inflate and sizing work above and go straight
            // to binding.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must report the position they currently show
        holder.mPosition = position;
        LinkageCommunityMemberExport member = getItem(position);
        // Only the upper bound is tested. With 5 icons, role id 2 shows the third icon, and role
        // id 7 falls back to mIconResIds[0].
        if (member.roleId < mIconResIds.length) {
            holder.mIvIcon.setImageResource(mIconResIds[member.roleId]);
        } else {
            holder.mIvIcon.setImageResource(mIconResIds[0]);
        }

        // Rows are matched to the viewing user by id, not by object identity, and only that row
        // gets the styled suffix.
        if (mMyInfo.id == member.id) {
            holder.mTvName.setText(getMyDesc(mContext, member.getDesc()));
        } else {
            holder.mTvName.setText(member.getDesc());
        }

        // The resource string is a format pattern whose single placeholder receives the formatted
        // time below.
        String lastLoginTime = mContext.getString(R.string.linkage_family_mem_last_login_time);
        String time;
        // Chinese uses a year-first numeric layout. Every other language gets hour:minute first,
        // then abbreviated month, day and year. Both pass lastUserTime to getDateBySec.
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            time = TimeUtils.getDateBySec(member.lastUserTime, "yyyy-MM-dd HH:mm");
        } else {
            time = TimeUtils.getDateBySec(member.lastUserTime, "HH:mm, MMM dd, yyyy");
        }

        // A fixed Locale.US makes the pattern substitution independent of the device's default
        // locale.
        holder.mTvDate.setText(String.format(Locale.US, lastLoginTime, time));
        // Set on every bind, so a recycled row never keeps an earlier visibility state.
        holder.mIvMore.setVisibility(View.VISIBLE);

        return convertView;
    }


    /**
     * Inner class caching one row's child views. Only mPosition changes after creation; it is
     * rewritten on each bind and read by the row's click handlers.
     */
    private class ViewHolder {
        CircleImageView mIvIcon;
        TextView mTvName;
        TextView mTvDate;
        LinearLayout mLlEdit;
        ImageView mIvEdit;
        TextView mTvEdit;
        LinearLayout mLlDel;
        ImageView mIvDel;
        TextView mTvDel;
        View mDivider;
        LinearLayout mIvMore;
        int mPosition;
    }
}
