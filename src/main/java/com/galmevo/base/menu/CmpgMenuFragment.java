/*
 * Shows the app's side menu: a header with the launcher icon and app name, a list of FAQ, About
 * and Exit rows, and a fixed Settings row at the bottom. Every row, the bottom one included,
 * reports clicks to one shared listener. That listener opens the matching page or exits the app,
 * then closes the drawer. The list is rebuilt on each refreshPageUi() call, so whether the FAQ row
 * appears follows the provider's current FAQ URL.
 */
package com.galmevo.base.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgAppAboutFragment;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.menu.data.MenuItemData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 应用更多菜单Fragment
 */
public class CmpgMenuFragment extends BaseListFragment implements IPageNotAnalysis {
    /**
     * Receives the type and title of the clicked row; the title is not used here. After any type,
     * unknown ones included, the drawer is closed.
     */
    private MenuItemData.OnMenuItemClickListener mMenuClickListener = new MenuItemData.OnMenuItemClickListener() {
        @Override
        public void onClickMenu(int type, String title) {
            switch (type) {
                case MenuItemData.TYPE_FAQ:
                    // FAQ界面
                    UserAnalysisAgent.Click.help(getContext());

                    // Checked again at click time, so nothing opens if the URL is empty by then,
                    // even though the row was shown.
                    String faqUrl = UiShareData.sPrivProvider.getAppFaqUrl(true);
                    if (!SysUtils.Text.isEmpty(faqUrl)) {
                        CmpgWebViewFragment.showThisPage(getContext(),
                                ThemeManager.getString(R.string.bsvw_menu_faq), faqUrl);
                    }
                    break;
                case MenuItemData.TYPE_ABOUT:
                    // About界面
                    CmpgAppAboutFragment.showThisPage(getContext(),
                            true, false, true);
                    break;
                case MenuItemData.TYPE_EXIT:
                    ActivityManager.getInstance().appExit();
                    break;
                case MenuItemData.TYPE_SETTING:
                    // mExtra is handed to the settings page as it stands.
                    UiShareData.sCmpgManager.gotoSettingsPage(getContext(), mExtra);
                    break;
                default:
                    break;
            }
            // 关闭菜单
            mMoreMenuHelper.closeDrawer();
        }
    };

    private LinearLayout mLlMenuBottom;
    private ImageView mImgVBottom;
    private TextView mTxtBottom;

    /**
     * Text color for the header description and the bottom row, read from the theme in
     * initField().
     */
    private int mNormalColor;

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_menu);
    }

    @Override
    protected void initField() {
        mNormalColor = ThemeManager.getColor(R.color.comm_black_85);
    }

    @Override
    protected void initView() {
        super.initView();

        // These three views are used below without null checks, so the layout must contain them.
        // The portrait and description views are optional.
        mLlMenuBottom = (LinearLayout) findViewById(R.id.ll_menu_bottom_item);
        mImgVBottom = (ImageView) findViewById(R.id.imgv_cmpg_menu_bottom);
        mTxtBottom = (TextView) findViewById(R.id.txt_cmpg_menu_bottom);

        CustomCircleImageView ccImgVPortrait = (CustomCircleImageView) findViewById(R.id.civ_cmpg_menu_portrait);
        TextView txtDesc = (TextView) findViewById(R.id.txt_cmpg_menu_desc);

        // The portrait is themed only when both the launcher icon and the view exist; its circle
        // background uses mMainColor.
        Drawable ivLogo = BsLogicUtils.Apk.getAppLauncherIcon();

        if (ivLogo != null && ccImgVPortrait != null) {
            ccImgVPortrait.setPaddings(ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
            ccImgVPortrait.setCircleBgColor(mMainColor);
            ccImgVPortrait.setImageDrawable(ivLogo);
        }

        if (txtDesc != null) {
            // Relies on mNormalColor having been set by initField() before this runs.
            txtDesc.setTextColor(mNormalColor);
            txtDesc.setText(getStringSafely(R.string.app_name));
        }

        mTxtBottom.setText(ThemeManager.getString(R.string.bsvw_menu_setting));
        mTxtBottom.setTextColor(mNormalColor);
        // SRC_IN replaces the icon's colors with mMainColor while keeping its shape.
        mImgVBottom.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);

        // The bottom row bypasses the list and calls the shared listener directly with
        // TYPE_SETTING, so it also ends by closing the drawer.
        mLlMenuBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuClickListener.onClickMenu(MenuItemData.TYPE_SETTING,
                        ThemeManager.getString(R.string.bsvw_menu_setting_sys));
            }
        });

        View flContainer = findViewById(R.id.fmwk_list_fragment_container_fl);
        if (flContainer != null) {
            flContainer.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
        }
        setBackgroundColor(ThemeManager.getColor(R.color.comm_white));

        // Divider lines between rows; MenuItemHolder skips the one for the last row.
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 初始化列表
        List<BaseHolderData> list = new ArrayList<>();

        // 没有配FAQ的url就不显示FAQ菜单项
        String faqUrl = UiShareData.sPrivProvider.getAppFaqUrl(true);
        // Same non-empty test as the click handler. With no FAQ URL, the list holds just About and
        // Exit, in that order.
        if (!SysUtils.Text.isEmpty(faqUrl)) {
            list.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_FAQ,
                    mMenuClickListener));

        }

        list.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_ABOUT,
                mMenuClickListener));
        list.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_EXIT,
                mMenuClickListener));

        // A new list is built on every call and handed over whole rather than added to.
        updateListDatas(list);
    }
}
