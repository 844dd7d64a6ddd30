/*
 * Renders the rows of a family-member list from LinkageCommunityMemberExport items. Each row has
 * an avatar picked by roleId, a display name, a role label, a last-login time, edit and delete
 * buttons, and a "more" control. getView inflates and sizes a row only once, caches its child
 * views in a ViewHolder stored as the row's tag, and then, on every bind, rewires the click
 * handlers and refills the content for the current item. The caller's own record (mMyInfo) and the
 * super-user flag decide whether a row is marked as "me" and whether its more control shows.
 * Clicks go to the two listener interfaces registered through the setters, and either listener may
 * be left unset.
 */
package com.galmevo.linkage.family;

import android.content.Context;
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
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.List;
import java.util.Locale;

public class FamilyMemberManagerAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {
    private Context mContext;
    private int[] mIconResIds;
    private boolean mIsSuperUser;
    /**
     * Compared by id against each item to find the caller's own row; getView reads it without a
     * null check, so it must be non-null before the list is shown.
     */
    private LinkageCommunityMemberExport mMyInfo;
    /**
     * Optional; while it is null, edit, delete and more taps do nothing beyond the cancel
     * callback.
     */
    private OnSwipeClickListener mSwipeListener;
    private CancelSwipeListener mCancelListener;

    /**
     * Each callback receives the position captured when the row was last bound. onSwipe comes from
     * the more control, and onEdit and onDelete come from the row's action buttons.
     */
    public interface OnSwipeClickListener {
        public void onEdit(int position);

        public void onDelete(int position);

        public void onSwipe(int position);
    }

    /**
     * Fired just before onEdit or onDelete is delivered, but never for the more control.
     */
    public interface CancelSwipeListener {
        public void onCancel();
    }

    public FamilyMemberManagerAdapter(Context context, List<LinkageCommunityMemberExport> items, LinkageCommunityMemberExport myInfo, boolean isSuperUser) {
        super(context, R.layout.layout_linkage_family_member_list_item, items);
        mContext = context;
        // Head-image resource table, loaded once here and indexed by each item's roleId in
        // getView.
        mIconResIds = LinkageCommunityUtils.getAllHeadResId();
        mMyInfo = myInfo;
        mIsSuperUser = isSuperUser;
    }

    /**
     * Appends the linkage_family_mem_me string to the name and styles only that suffix, using the
     * linkage_black_transparent_40 color at 0.7 of the base text size. For the name "Ann" both
     * spans start at index 3 and run to the end, so "Ann" itself keeps its normal styling.
     */
    public static SpannableStringBuilder getMyDesc(Context ctx, String memName) {
        String myDesc = memName + ctx.getString(R.string.linkage_family_mem_me);
        SpannableStringBuilder builder = new SpannableStringBuilder(myDesc);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ctx.getResources().getColor(R.color.linkage_black_transparent_40));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        builder.setSpan(foregroundColorSpan, memName.length(), myDesc.length(), 33);
        builder.setSpan(relativeSizeSpan, memName.length(), myDesc.length(), 33);
        return builder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Everything in this branch runs only when a row is inflated. A recycled row keeps the
        // sizes, colors and text sizes set here and just reads its cached holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_member_list_item, parent, false);

            holder = new ViewHolder();
            holder.mIvIcon = (CircleImageView) convertView
                    .findViewById(R.id.iv_family_member_list_item_icon);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_family_member_list_item_name);
            holder.mLLRole = (LinearLayout) convertView
                    .findViewById(R.id.tv_family_member_list_item_role_layout);
            holder.mTvRole = (TextView) convertView
                    .findViewById(R.id.tv_family_member_list_item_role);
            holder.mIVRole = (ImageView) convertView
                    .findViewById(R.id.tv_family_member_list_item_role_img);
            holder.mTvDate = (TextView) convertView
                    .findViewById(R.id.tv_family_member_list_item_date);
            holder.mLlEdit = (LinearLayout) convertView
                    .findViewById(R.id.ll_family_member_list_item_edit);
            holder.mIvEdit = (ImageView) convertView
                    .findViewById(R.id.iv_family_member_list_item_edit);
            holder.mTvEdit = (TextView) convertView
                    .findViewById(R.id.tv_family_member_list_item_edit);
            holder.mLlDel = (LinearLayout) convertView
                    .findViewById(R.id.ll_family_member_list_item_del);
            holder.mIvDel = (ImageView) convertView
                    .findViewById(R.id.iv_family_member_list_item_del);
            holder.mTvDel = (TextView) convertView
                    .findViewById(R.id.tv_family_member_list_item_del);
            holder.mDivider = convertView
                    .findViewById(R.id.view_linkage_family_member_bottom_divider);
            holder.mPoint = convertView
                    .findViewById(R.id.iv_family_member_of_me);
            holder.mIvMore = (LinearLayout) convertView
                    .findViewById(R.id.ll_family_member_list_item_more);

            // 调整宽高
            ViewSizeUtils utils = ViewSizeUtils.getInstance();
            // The row height and most sizes and margins below are scaled from fixed design values
            // through ViewSizeUtils. This cast relies on the row being hosted by an AbsListView.
            AbsListView.LayoutParams clp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            clp.height = utils.getDesiredHeight(368);
            convertView.setLayoutParams(clp);

            RelativeLayout.LayoutParams ivIconLp = (RelativeLayout.LayoutParams)holder.mIvIcon.getLayoutParams();
            ivIconLp.width = utils.getDesiredHeight(260);
            ivIconLp.height = utils.getDesiredHeight(260);
            holder.mIvIcon.setLayoutParams(ivIconLp);
            holder.mIvIcon.setCirclrBgColor(mContext.getResources().getColor(R.color.black_3));
            holder.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.black_3));

            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            LinearLayout.LayoutParams llRoleLp = (LinearLayout.LayoutParams)holder.mLLRole.getLayoutParams();
            llRoleLp.topMargin = utils.getDesiredHeight(32);
            holder.mLLRole.setLayoutParams(llRoleLp);
            holder.mTvRole.setVisibility(View.VISIBLE);
            holder.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams tvDateLp = (LinearLayout.LayoutParams)holder.mTvDate.getLayoutParams();
            tvDateLp.topMargin = utils.getDesiredHeight(32);
            holder.mTvDate.setLayoutParams(tvDateLp);
            holder.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams llEditLp = (LinearLayout.LayoutParams)holder.mLlEdit.getLayoutParams();
            llEditLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            llEditLp.width = utils.getDesiredWidth(300);
            holder.mLlEdit.setLayoutParams(llEditLp);

            LinearLayout.LayoutParams ivEditLp = (LinearLayout.LayoutParams)holder.mIvEdit.getLayoutParams();
            ivEditLp.height = utils.getDesiredWidth(100);
            ivEditLp.width = utils.getDesiredWidth(100);
            holder.mIvEdit.setLayoutParams(ivEditLp);

            holder.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams llDelLp = (LinearLayout.LayoutParams)holder.mLlDel.getLayoutParams();
            llDelLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            llDelLp.width = utils.getDesiredWidth(300);
            holder.mLlDel.setLayoutParams(llDelLp);

            LinearLayout.LayoutParams ivDelLp = (LinearLayout.LayoutParams)holder.mIvDel.getLayoutParams();
            ivDelLp.height = utils.getDesiredWidth(100);
            ivDelLp.width = utils.getDesiredWidth(100);
            holder.mIvDel.setLayoutParams(ivDelLp);

            holder.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            RelativeLayout.LayoutParams vDividerLp = (RelativeLayout.LayoutParams)holder.mDivider.getLayoutParams();
            // Set in raw pixels, unlike the scaled sizes above.
            vDividerLp.height = 2;
            holder.mDivider.setLayoutParams(vDividerLp);

            // Storing the holder lets reuse skip all the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners are replaced on every bind so that a recycled row reports the position it
        // is showing now, not the one it was inflated for. Edit and delete first ask the owner to
        // cancel the open swipe and only then forward the action.
        holder.mLlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                if (mSwipeListener != null) {
                    mSwipeListener.onEdit(position);
                }
            }
        });
        holder.mLlDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                if (mSwipeListener != null) {
                    mSwipeListener.onDelete(position);
                }
            }
        });
        holder.mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipe(position);
                }
            }
        });

        LinkageCommunityMemberExport item = getItem(position);
        // A roleId at or past the end of the icon table falls back to entry 0. For example, with 6
        // icons, roleId 6 shows the first icon.
        if (item.roleId < mIconResIds.length) {
            holder.mIvIcon.setImageResource(mIconResIds[item.roleId]);
        } else {
            holder.mIvIcon.setImageResource(mIconResIds[0]);
        }
        // The raw description passes through MyUtils.getDefultUserName before it is displayed.
        String memName = MyUtils.getDefultUserName(mContext, item.getDesc());
        // The caller's own row gets the styled suffix and a visible marker. Other rows get the
        // plain name with the marker hidden, which also clears a marker left on a recycled row.
        if (mMyInfo.id == item.id) {
            holder.mTvName.setText(getMyDesc(mContext, memName));
            holder.mPoint.setVisibility(View.VISIBLE);
        } else {
            holder.mTvName.setText(memName);
            holder.mPoint.setVisibility(View.GONE);
        }
        String fmtStr = mContext.getString(R.string.linkage_family_mem_last_login_time);
        // Chinese UI uses a year-first numeric pattern and other languages use a time-first
        // pattern with a month name. The result fills the placeholder of the last-login format
        // string, which is formatted with Locale.US.
        String lastTime = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ?
                TimeUtils.getDateBySec(item.lastUserTime, "yyyy-MM-dd HH:mm") :
                TimeUtils.getDateBySec(item.lastUserTime, "HH:mm, MMM dd, yyyy");
        holder.mTvDate.setText(String.format(Locale.US, fmtStr, lastTime));
        holder.mIvMore.setVisibility(View.VISIBLE);

        // A super user sees the more control on every row, and other users only on their own row.
        // INVISIBLE, rather than GONE, keeps the row's layout from shifting.
        if (mIsSuperUser) {
            holder.mIvMore.setVisibility(View.VISIBLE);
        } else if (mMyInfo.id == item.id) {
            holder.mIvMore.setVisibility(View.VISIBLE);
        } else {
            holder.mIvMore.setVisibility(View.INVISIBLE);
        }
        String roleStr = "";
        // Level 2 shows the admin label with an icon tinted green_admin, and level 3 the creator
        // label with an icon tinted yellow_creator. Level 1 shows the normal label with no icon,
        // and any other level shows the unknown label with no icon. Each branch sets the icon's
        // visibility, so a recycled row never keeps a stale icon.
        if (item.level == 2) {
            roleStr = mContext.getResources().getString(R.string.family_role_admin);
            holder.mIVRole.setVisibility(View.VISIBLE);
            holder.mIVRole.setColorFilter(mContext.getResources().getColor(R.color.green_admin));
        } else if (item.level == 1) {
            roleStr = mContext.getResources().getString(R.string.family_role_normal);
            holder.mIVRole.setVisibility(View.GONE);
        } else if (item.level == 3) {
            roleStr = mContext.getString(R.string.family_role_creater);
            holder.mIVRole.setVisibility(View.VISIBLE);
            holder.mIVRole.setColorFilter(mContext.getResources().getColor(R.color.yellow_creator));
        } else {
            roleStr = mContext.getResources().getString(R.string.rf_alarminfo_unknow);
            holder.mIVRole.setVisibility(View.GONE);
        }
        holder.mTvRole.setText(roleStr);

        return convertView;
    }

    public void setCancelSwipeListener(CancelSwipeListener listener) {
        mCancelListener = listener;
    }

    public void setOnSwipeClickListener(OnSwipeClickListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Caches a row's child views after a single lookup and is kept as that row view's tag.
     */
    private class ViewHolder {
        CircleImageView mIvIcon;
        TextView mTvName;
        LinearLayout mLLRole;
        TextView mTvRole;
        ImageView mIVRole;
        TextView mTvDate;
        LinearLayout mIvMore;
        LinearLayout mLlEdit;
        ImageView mIvEdit;
        TextView mTvEdit;
        LinearLayout mLlDel;
        ImageView mIvDel;
        TextView mTvDel;
        View mPoint;

        View mDivider;
    }
}
