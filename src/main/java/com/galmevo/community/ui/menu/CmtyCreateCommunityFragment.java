/*
 * Single-line form for naming a new community: the field accepts up to 24 characters and starts
 * with the last name entered, or the default name when none is cached. Confirming hands the text
 * to the type-choosing page, caches it for next time and closes this page.
 */
package com.galmevo.community.ui.menu;

import android.text.TextUtils;

import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.community.R;
import com.galmevo.community.ui.menu.utils.CmtyMenuCacheUtils;

public class CmtyCreateCommunityFragment extends BaseSingleEditFragment {

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(R.string.cmty_create_community);
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_create_community_edit_hint));

        // 输入框设置缓存的名字，否则使用默认
        final String cacheName = CmtyMenuCacheUtils.getInstance().getCmtyCreateLastInputName();
        mClearableLinedEditText.setInputText(TextUtils.isEmpty(cacheName)
                ? getStringSafely(R.string.cmty_default_name) : cacheName);
    }

    @Override
    public void onClickOk(String info) {
        CmtyChooseCommunityTypeFragment.showThisPage(getContext(), info);
        // 保存当前最后一次输入的社区名称
        CmtyMenuCacheUtils.getInstance().setCmtyCreateLastInputName(info);
        finish();
    }
}
