/*
 * Backs an editable list of community members, one row per member. Each row has a swipeable pager
 * of head images whose selected page index becomes the member's roleId, a name field whose focused
 * edits are written into the member's desc, and a delete button that reports its position to
 * OnDeleteMemberListener. Edits go straight into the LinkageCommunityMemberExport objects of the
 * list passed in, so the caller reads the results from that list. The constructor pre-inflates a
 * full set of head views per member, and getView hands that position's set to a new
 * FamilyMemHeadPagerAdapter each time a row is built.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyEditListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {
    /**
     * Role ids double as pager page indexes: onPageSelected stores the page number as roleId, and
     * getRoleDesc maps ids 0 to 4 to their labels.
     */
    private static final int ROLE_NEW_MEMBER = 0;
    private static final int ROLE_FATHER = 1;
    private static final int ROLE_MOTHER = 2;
    private static final int ROLE_ELDER_SISTER = 3;
    private static final int ROLE_LITTLE_SISTER = 4;
    private Context mContext;
    private int[] headResIds;
    /**
     * One list of head views per member, indexed by the position the member had at construction;
     * getView looks up its row by position, so the lists line up only with the members present
     * when the adapter was built.
     */
    private List<List<View>> mAllHeadViews;
    /**
     * After construction with at least one member, this holds the last member's head views;
     * getView reads only its size, which equals headResIds.length.
     */
    private List<View> mListViews;
    private OnDeleteMemberListener mDeleteListener;
    private OnMemberInfoChangeListener mChangeListener;

    /**
     * Pages over a fixed list of already-inflated views and returns each view itself as its page
     * key.
     */
    public static class FamilyMemHeadPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public FamilyMemHeadPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            // The same view objects go to a new pager each time the row is rebuilt, and a View can
            // have only one parent, so each view is detached from its old pager before addView.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // key.
            return arg0 == arg1;
        }
    }

    /**
     * Unknown ids fall back to the new-member label; for example, roleId 7 returns the same text
     * as 0.
     */
    public static String getRoleDesc(Context context, int roleId) {
        String role;
        switch(roleId) {
            case ROLE_NEW_MEMBER:
                role = context.getString(R.string.family_role_new_member);
                break;
            case ROLE_FATHER:
                role = context.getString(R.string.family_role_father);
                break;
            case ROLE_MOTHER:
                role = context.getString(R.string.family_role_mother);
                break;
            case ROLE_ELDER_SISTER:
                role = context.getString(R.string.family_role_elder_sister);
                break;
            case ROLE_LITTLE_SISTER:
                role = context.getString(R.string.family_role_little_sister);
                break;
                default:
                    role = context.getString(R.string.family_role_new_member);
                    break;
        }
        return role;
    }

    public FamilyEditListAdapter(Context context, List<LinkageCommunityMemberExport> objects) {
        super(context, R.layout.layout_linkage_edit_family_mem_list_item, objects);
        mContext = context;
        headResIds = LinkageCommunityUtils.getAllHeadResId();
        mAllHeadViews = new ArrayList<List<View>>();
        // Builds headResIds.length views for every member up front; with 3 members and 6 head
        // images that is 18 inflated views.
        for (int j = 0; j < objects.size(); j++){
            mListViews = new ArrayList<View>();
            for(int i = 0; i < headResIds.length; i++) {
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_linkage_family_mem_head, null);
                CircleImageView civ = (CircleImageView) view.findViewById(R.id.civ_linkage_family_mem_head);
                civ.setImageResource(headResIds[i]);
                civ.setCirclrBgColor(mContext.getResources().getColor(R.color.black_3));
                civ.setBorderColor(mContext.getResources().getColor(R.color.black_3));
                mListViews.add(view);
            }
            mAllHeadViews.add(mListViews);
        }
    }
    
    private class ViewHolder {
        public Button mBtnDel;
        public ClearableLinedEditText mEtName;
        public TextView mTvRole;
        public ViewPager mHeadPager;
    }

    @SuppressLint({ "ViewHolder", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinkageCommunityMemberExport mem = getItem(position);
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.layout_linkage_edit_family_mem_list_item, parent, false);
        final ViewHolder item = new ViewHolder();
        item.mBtnDel = (Button)v.findViewById(R.id.btn_edit_list_item_del);
        item.mHeadPager = (ViewPager)v.findViewById(R.id.vp_edit_list_item_heads);
        item.mTvRole = (TextView)v.findViewById(R.id.tv_edit_list_item_role);
        item.mEtName = (ClearableLinedEditText)v.findViewById(R.id.clearable_text_edit_list_item_name);
        LinearLayout rl = (LinearLayout)v.findViewById(R.id.ll_edit_list_container);
        // forward touches on the whole container to the head pager
        rl.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return item.mHeadPager.dispatchTouchEvent(event);
            }
        });
        item.mBtnDel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mDeleteListener != null) {
                    mDeleteListener.onDelete(position);
                }
            }
        });
        item.mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean hasFocus) {
                // The member's desc is updated only when the listener reports focus, and the text
                // colour darkens at the same time.
                if(hasFocus) {
                	item.mEtName.getEditText().setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_85));
                	mem.desc = text;
                }
            }
        });
        item.mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pos) {
                // Page pos shows headResIds[pos], so the page index is stored directly as the
                // role; the cast keeps it in the byte field, and the role label is refreshed from
                // the new id.
                mem.roleId = (byte)pos;
                item.mHeadPager.setCurrentItem(mem.roleId);
                item.mTvRole.setText(getRoleDesc(mContext, mem.roleId));
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        ViewSizeUtils vsu = ViewSizeUtils.getInstance();
        item.mBtnDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        item.mBtnDel.setTextColor(mContext.getResources().getColorStateList(R.color.selector_edit_family_mem_del_text));
        // The head pager is kept square: both width and height use getDesiredWidth(360), so its
        // height ignores the vertical scale.
        LinearLayout.LayoutParams vpParam = (LinearLayout.LayoutParams)item.mHeadPager.getLayoutParams();
        vpParam.topMargin = vsu.getDesiredHeight(72);
        vpParam.width = vsu.getDesiredWidth(360);
        vpParam.height = vsu.getDesiredWidth(360);
        item.mHeadPager.setLayoutParams(vpParam);
        LinearLayout.LayoutParams roleParam = (LinearLayout.LayoutParams)item.mTvRole.getLayoutParams();
        roleParam.topMargin = vsu.getDesiredHeight(60);
        item.mTvRole.setLayoutParams(roleParam);
        item.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        EditText editText = item.mEtName.getEditText();
        RelativeLayout.LayoutParams nameParam = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        nameParam.topMargin = vsu.getDesiredHeight(108);
        editText.setLayoutParams(nameParam);
        editText.setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_40));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        ImageView ivClear = item.mEtName.getClearImageView();
        RelativeLayout.LayoutParams paramClear = (RelativeLayout.LayoutParams)ivClear.getLayoutParams();
        paramClear.width = vsu.getDesiredWidth(96);
        paramClear.height = vsu.getDesiredWidth(96);
        ivClear.setLayoutParams(paramClear);
        View line = item.mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineParam = (RelativeLayout.LayoutParams)line.getLayoutParams();
        lineParam.topMargin = vsu.getDesiredHeight(64);
        // A raw 2-pixel underline that is not scaled.
        lineParam.height = 2;
        line.setLayoutParams(lineParam);
        line.setBackgroundColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));
        LinearLayout.LayoutParams nameLLParam = (LinearLayout.LayoutParams)item.mEtName.getLayoutParams();
        nameLLParam.bottomMargin = vsu.getDesiredHeight(72);
        item.mEtName.setLayoutParams(nameLLParam);

        // Each row gets a new pager adapter over this position's prebuilt views; an offscreen
        // limit equal to the full page count keeps every head page attached while swiping instead
        // of recreating it.
        item.mHeadPager.setAdapter(new FamilyMemHeadPagerAdapter(mAllHeadViews.get(position)));
        item.mHeadPager.setOffscreenPageLimit(mListViews.size());
        item.mHeadPager.setPageMargin(mContext.getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        item.mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // A roleId equal to or beyond the number of head images leaves the pager on its default
        // page.
        if(mem.roleId < headResIds.length) {
            item.mHeadPager.setCurrentItem(mem.roleId);
        }
        
        item.mEtName.setText(mem.getDesc());
        // List rows hide the length counter that the single-field edit screen shows.
        item.mEtName.setTextLenVisible(false);

        return v;
    }
    
    public static interface OnDeleteMemberListener {
        public void onDelete(int position);
    }
    
    public void setOnDeleteMemberListener(OnDeleteMemberListener l) {
        mDeleteListener = l;
    }
    
    public static interface OnMemberInfoChangeListener {
        public void onMemberInfoChange(int position);
    }
    
    public void setOnMemberInfoChangeListener(OnMemberInfoChangeListener l) {
        mChangeListener = l;
    }
}
