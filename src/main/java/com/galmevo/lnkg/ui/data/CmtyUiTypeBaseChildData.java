/*
 * Abstract base for the child rows of a UI-type config item, plus the holder that draws the parts
 * those rows share. Each row sends its own item clicks to onItemClick. That method first asks the
 * listener's mutex check, then calls the subclass's checkDataValid and onClickItem. Subclasses
 * report chosen values through invokeSetValue or invokeSetDefValue; these forward the values to
 * the listener under the config name and mark the row checked unless it is disabled. The holder
 * draws the title, check icon and indent from the row's state. Tapping the check icon either runs
 * the item click or toggles the checked state.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * UI 类型子项抽象基类
 */
public abstract class CmtyUiTypeBaseChildData extends BaseHolderData
        implements IItemClickListener<BaseHolderData> {
    // 选择按钮隐藏
    public static final int CHECK_GONE = 0;
    // 选择按钮只显示禁用
    public static final int CHECK_DISABLE = 1;
    // 选择按钮已被选中
    public static final int CHECK_OK = 2;
    // 选择按钮未选中
    public static final int CHECK_NO = 3;
    // 子项标题
    public String title;
    /**
     * 选择按钮状态
     * @see #CHECK_GONE
     * @see #CHECK_DISABLE
     * @see #CHECK_OK
     * @see #CHECK_NO
     */
    public int checked;
    // 缩进大小, px
    public int indentPx;
    // 配置项名称
    protected String configName;
    // Fragment 引用
    protected BaseFragment mFragment;
    // UI 类型子项事件监听器
    private CmtyUiTypeItemListener mUiTypeItemListener;

    /**
     * A row starts with its check icon hidden. It registers itself as its own item click listener,
     * so every click goes through onItemClick.
     */
    public CmtyUiTypeBaseChildData(@NonNull BaseFragment fragment) {
        this.checked = CHECK_GONE;
        this.mFragment = fragment;
        // 所有子项点击事件均走这个
        this.mItemClickListener = this;
    }

    /**
     * configName is the key sent with every listener callback and with the mutex check.
     */
    void setConfigName(String cfgName) {
        this.configName = cfgName;
    }

    public void setUiTypeItemListener(CmtyUiTypeItemListener listener) {
        this.mUiTypeItemListener = listener;
    }

    /**
     * Runs on each item click after the mutex check. Returning false drops the click without any
     * feedback.
     */
    protected abstract boolean checkDataValid();

    public abstract void onClickItem(View view);

    /**
     * final so subclasses cannot skip the mutex and validity checks; they implement onClickItem
     * instead.
     */
    @Override
    public final void onItemClick(View itemView, BaseHolderData data) {
        // The mutex check runs only when a listener is set; with no listener the click goes
        // straight to the validity check. The second argument is always true here.
        if (mUiTypeItemListener != null &&
                !mUiTypeItemListener.onCheckMutex(configName, true)) {
            // 互斥检查未通过
            return;
        }
        if (checkDataValid()) {
            onClickItem(itemView);
        }
    }

    /**
     * Rejects values outside CHECK_GONE..CHECK_NO. For example, -1 or 4 return false and leave
     * checked unchanged.
     */
    boolean setCheck(int check) {
        if (check < CHECK_GONE || check > CHECK_NO) {
            return false;
        }

        this.checked = check;
        return true;
    }

    /**
     * Converts a dimension resource to pixels. The holder uses this value for both the width and
     * the height of the indent view.
     */
    public void setIndent(@DimenRes int dipId) {
        this.indentPx = ThemeManager.getDimens(dipId);
    }

    /**
     * Values reach the listener only when one is set, but the row is marked CHECK_OK either way. A
     * disabled row stays disabled. A hidden row (CHECK_GONE) also becomes CHECK_OK, which makes
     * its icon appear.
     */
    protected void invokeSetValue(int ...values) {
        if (mUiTypeItemListener != null) {
            mUiTypeItemListener.onSetValue(configName, values);
        }
        if (checked != CHECK_DISABLE) {
            setCheck(CHECK_OK);
        }
    }

    /**
     * Same flow as invokeSetValue, but it goes through onSetDefValue.
     */
    protected void invokeSetDefValue(int ...defValues) {
        if (mUiTypeItemListener != null) {
            mUiTypeItemListener.onSetDefValue(configName, defValues);
        }
        if (checked != CHECK_DISABLE) {
            setCheck(CHECK_OK);
        }
    }

    /**
     * The default accepts any bundle. Subclasses override it to read extras and report whether the
     * row is usable.
     */
    public boolean setExtraBundle(Bundle bundle) {
        return true;
    }

    /**
     * Only CHECK_OK counts as checked. CHECK_DISABLE shows an icon but is not checked.
     */
    public boolean isChecked() {
        return checked == CHECK_OK;
    }

    /**
     * Each of the three views is looked up and checked for null. A layout that lacks one of the
     * ids simply skips that part of binding.
     */
    public abstract static class BaseUiTypeChildHolder<T extends CmtyUiTypeBaseChildData>
            extends BaseHolder<T> implements View.OnClickListener {
        private ImageView mImgVCheck;
        private View mViewIndent;
        private TextView mTxtTitle;

        public BaseUiTypeChildHolder(View itemView) {
            super(itemView);
            this.mImgVCheck = (ImageView) findViewById(R.id.imgv_ui_type_check);
            this.mViewIndent = findViewById(R.id.view_ui_type_indent);
            this.mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(T data, int pos) {
            super.onBindView(data, pos);
            if (mTxtTitle != null) {
                mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            }

            if (mImgVCheck != null) {
                // CHECK_NO dims the title; every other state uses the normal colour. Unknown
                // values are handled as hidden.
                switch (data.checked) {
                    case CHECK_DISABLE:
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_disable);
                        setTitleEnable(true);
                        break;
                    case CHECK_OK:
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_ok);
                        setTitleEnable(true);
                        break;
                    case CHECK_NO:
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_no);
                        setTitleEnable(false);
                        break;
                    case CHECK_GONE:
                    default:
                        mImgVCheck.setVisibility(View.GONE);
                        setTitleEnable(true);
                        break;
                }
                // The click listener is attached on every bind, even when the icon is hidden.
                mImgVCheck.setOnClickListener(this);
            }

            if (mViewIndent != null) {
                // A positive indent turns the view into a square indentPx wide and high; zero or a
                // negative value hides it. The cast requires the view's layout params to be
                // LinearLayout params.
                if (data.indentPx > 0) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mViewIndent.getLayoutParams();
                    linearParams.width = data.indentPx;
                    linearParams.height = data.indentPx;
                    mViewIndent.setLayoutParams(linearParams);
                    mViewIndent.setVisibility(View.VISIBLE);
                } else {
                    mViewIndent.setVisibility(View.GONE);
                }
            }
        }

        private void setTitleEnable(boolean enable) {
            if (mTxtTitle != null) {
                if (enable) {
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                } else {
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_40));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the check icon registers this holder as its click listener, so the instanceof
            // test identifies that icon.
            if (v instanceof ImageView) {
                CmtyUiTypeBaseChildData data = (CmtyUiTypeBaseChildData) getBindData();
                if (data == null ||
                        data.checked == CHECK_DISABLE) {
                    // 数据为空或被禁用时，不触发点击事件
                    return;
                }

                // An unchecked icon behaves like tapping the row, so the mutex and validity checks
                // run and the subclass sets the new state. Any other state is toggled directly
                // between CHECK_OK and CHECK_NO, without those checks.
                if (data.checked == CHECK_NO) {
                    // 点击 item
                    data.onItemClick(itemView, data);
                } else {
                    // With no listener set, tapping a checked icon does nothing.
                    if (data.mUiTypeItemListener != null) {
                        // 状态切换
                        data.checked = (data.checked == CHECK_OK) ? CHECK_NO : CHECK_OK;
                        // 触发切换事件
                        data.mUiTypeItemListener.onClickCheck(data.configName, data.checked);
                        // 不会触发点击事件，数据需要自己刷新
                        data.notifyDataChanged();
                    }
                }
            }
        }
    }
}
