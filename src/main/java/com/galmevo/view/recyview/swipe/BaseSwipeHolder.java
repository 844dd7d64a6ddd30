/*
 * Holder whose root must be a SwipeItemLayout that contains a LinearLayout menu container. On each
 * bind it rebuilds the menu buttons from the data's mSwipeMenuList and allows swiping only when
 * that list has entries. The layout's swipe callbacks come back to this holder, which forwards
 * them to the SwipeItemHelper singleton. Item clicks are wrapped in OnSwipeClickListener, so a tap
 * while a swipe item is open is spent on closing it. The constructor rejects any view tree without
 * the required root and container, so later methods can rely on both fields.
 */
package com.galmevo.view.recyview.swipe;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * RecyclerView侧滑的Holder基类
 *
 */
public class BaseSwipeHolder<T extends BaseHolderData> extends BaseHolder<T>
        implements SwipeItemLayout.SwipeItemLayoutDelegate {

    /**
     * Assigned in the constructor from the root view. The container is looked up by id inside that
     * root.
     */
    private SwipeItemLayout mSwipeItemLayout = null;
    private LinearLayout mLlMenuContainer = null;

    public BaseSwipeHolder(View itemView) {
        super(itemView);
        //根视图必须是SwipeItemLayout侧滑Item视图
        if (!(itemView instanceof SwipeItemLayout)) {
            throw new IllegalArgumentException("The Root View must be SwipeItemLayout.");
        }
        mSwipeItemLayout = (SwipeItemLayout) itemView;

        // The container is found by id anywhere in the tree. A missing view or one that is not a
        // LinearLayout is rejected.
        View childView = itemView.findViewById(R.id.bsvw_ll_swipe_menu_item);
        //第一个子节点必须是bsvw_ll_swipe_menu_item菜单容器
        if (childView == null || !(childView instanceof LinearLayout)) {
            throw new IllegalArgumentException("The First Child View must be 'bsvw_ll_swipe_menu_item'.");
        }
        mLlMenuContainer = (LinearLayout) childView;

        //设置侧滑状态回调
        mSwipeItemLayout.setDelegate(this);
    }

    /**
     * Returns null, so no listener is installed, when there is no bound data or it has no
     * mItemClickListener. Otherwise it returns an OnSwipeClickListener.
     */
    @Override
    protected View.OnClickListener getItemClickListener() {
        T bindData = getBindData();
        if (bindData == null || bindData.mItemClickListener == null) {
            return null;
        }

        return new OnSwipeClickListener() {

            @Override
            public void onCompatClick(View v) {
                // Bound data is read again at click time, because the holder may have been rebound
                // since the listener was created.
                T bindData = getBindData();
                if (bindData == null || bindData.mItemClickListener == null) {
                    return;
                }

                bindData.mItemClickListener.onItemClick(v, bindData);
            }
        };
    }

    /**
     * 创建Item按钮的图标
     * @param context               上下文
     * @param swipeMenuItem         侧滑按钮bean
     * @return                      返回创建好的Icon视图
     */
    private ImageView createIcon(Context context, SwipeMenuItem swipeMenuItem) {
        // The icon gets the item's drawable, tinted with the item's filter color and mode.
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(swipeMenuItem.getImage());
        imageView.setColorFilter(swipeMenuItem.getFilterColor(), swipeMenuItem.getFilterMode());
        return imageView;
    }

    /**
     * 创建Item按钮视图
     * @param context               上下文
     * @param swipeMenuItem         侧滑按钮bean
     * @param id                    按钮ID
     * @return                      返回创建好的垂直线性布局视图
     */
    private LinearLayout createMenuItem(Context context, final SwipeMenuItem swipeMenuItem, int id) {
        // Width, height and weight all come from the menu item, so the item decides how buttons
        // share the container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                swipeMenuItem.getWidth(),
                swipeMenuItem.getHeight());
        layoutParams.weight = swipeMenuItem.getWeight();

        LinearLayout linearLayout = new LinearLayout(context);
        // An index of -1 falls back to the loop counter. For example, the third item with index -1
        // gets id 2, while an item with index 7 gets id 7.
        linearLayout.setId(swipeMenuItem.getIndex() == -1 ? id : swipeMenuItem.getIndex());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        ThemeManager.setBackground(linearLayout, swipeMenuItem.getBackground());

        final OnSwipeMenuItemClickListener listener = swipeMenuItem.getItemClickListener();
        //按钮点击事件
        if (listener != null) {
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the button is built.
                    // The flag is the view's tag as a string.
                    listener.onMenuItemClick(BaseSwipeHolder.this, getAdapterPosition(),
                                                v.getId(), String.valueOf(v.getTag()));
                }
            });
        }

        // In the vertical layout the icon is added before the title, so it sits above the text.
        if (swipeMenuItem.getImage() != null) {
            linearLayout.addView(createIcon(context, swipeMenuItem));
            // An image-only button reports an empty flag. If the item has neither image nor text,
            // the tag stays unset and String.valueOf gives "null".
            linearLayout.setTag("");
        }

        // When text is present its tag replaces the empty one. For example, image plus "Delete"
        // gives the flag "Delete".
        if (!TextUtils.isEmpty(swipeMenuItem.getText())) {
            linearLayout.addView(createTitle(context, swipeMenuItem));
            linearLayout.setTag(swipeMenuItem.getText());
        }

        return linearLayout;
    }

    /**
     * 创建侧滑按钮
     * @param data 数据
     */
    private void createSwipeMenuItem(BaseHolderData data) {
        // Null data or an empty list turns swiping off and hides the container. The return comes
        // before removeAllViews, so earlier buttons stay in the container, only hidden.
        if (data == null || SysUtils.Arrays.isEmpty(data.mSwipeMenuList)) {
            mSwipeItemLayout.setSwipeAble(false);
            mLlMenuContainer.setVisibility(View.GONE);
            return;
        }

        //有按钮时能滑动
        mSwipeItemLayout.setSwipeAble(true);
        mLlMenuContainer.setVisibility(View.VISIBLE);
        // Holders are recycled, so without this, buttons from earlier binds would pile up next to
        // the new ones.
        mLlMenuContainer.removeAllViews();
        // The counter follows list order and supplies the default id for items whose index is -1.
        int id = 0;
        for (SwipeMenuItem swipeMenuItem : data.mSwipeMenuList) {
            // Buttons are built with ShareData.sAppContext, not the item view's context.
            LinearLayout itemView = createMenuItem(ShareData.sAppContext, swipeMenuItem, id);
            mLlMenuContainer.addView(itemView);
            id++;
        }
    }

    /**
     * 创建Item按钮的标题
     * @param context           上下文
     * @param swipeMenuItem     侧滑按钮bean
     * @return                  返回创建好的标题视图
     */
    private TextView createTitle(Context context, final SwipeMenuItem swipeMenuItem) {
        // Each style is applied only when set: a text size above zero, a non-null color list, a
        // non-zero appearance and a non-null typeface. Anything unset keeps the TextView's
        // defaults.
        TextView textView = new TextView(context);
        textView.setText(swipeMenuItem.getText());
        textView.setGravity(Gravity.CENTER);

        int textSize = swipeMenuItem.getTextSize();
        if (textSize > 0) {
            // TextView.setTextSize(float) reads the value in scaled pixels (sp).
            textView.setTextSize(textSize);
        }

        ColorStateList colorStateList = swipeMenuItem.getTitleColor();
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        }

        int textAppearance = swipeMenuItem.getTextAppearance();
        if (textAppearance != 0) {
            ThemeManager.setTextAppearance(textView, textAppearance);
        }

        Typeface typeface = swipeMenuItem.getTextTypeface();
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        return textView;
    }

    /**
     * 关闭当前Item
     * @param closingByAnim true，通过动画关闭；false，直接关闭
     */
    public void close(boolean closingByAnim) {
        // Animated close versus immediate close is chosen by the flag. Without a layout the call
        // does nothing.
        if (mSwipeItemLayout != null) {
            if (closingByAnim) {
                mSwipeItemLayout.closeWithAnim();
            } else {
                mSwipeItemLayout.close();
            }
        }
    }

    /**
     * 当前Item是否关闭？
     * @return true，已经关闭；false，未关闭
     */
    public boolean isClosed() {
        // Without a layout this returns false, and so does isOpened, so both can be false at once.
        if (mSwipeItemLayout != null) {
            return mSwipeItemLayout.isClosed();
        }
        return false;
    }

    /**
     * 当前Item是否打开？
     * @return true，已经打开；false，尚未打开
     */
    public boolean isOpened() {
        if (mSwipeItemLayout != null) {
            return mSwipeItemLayout.isOpened();
        }
        return false;
    }

    /**
     * 绑定数据时回调，创建侧滑Item按钮
     *
     * @param data    具体类型的数据bean
     * @param pos     Item下标
     */
    @Override
    public void onBindView(T data, int pos) {
        // The base bind runs first, then the menu is rebuilt from the same data.
        super.onBindView(data, pos);
        createSwipeMenuItem(data);
    }

    @Override
    public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
        // A closed item is reported to SwipeItemHelper.
        SwipeItemHelper.getInstance().closedSwipeItem(swipeItemLayout);
    }


    @Override
    public void onSwipeItemLayoutMoving(SwipeItemLayout swipeItemLayout, boolean left) {
        // Drag progress and direction are forwarded to SwipeItemHelper.
        SwipeItemHelper.getInstance().swipeItemLayoutMoving(swipeItemLayout, left);
    }

    @Override
    public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
        // An opened item is registered with SwipeItemHelper.
        SwipeItemHelper.getInstance().openedSwipeItem(swipeItemLayout);
    }

    @Override
    public void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout) {
        //开始打开时，关闭其它已打开的侧滑Item
        SwipeItemHelper.getInstance()._closeOpenedSwipeItemWithAnim();
    }

    @Override
    public void onUnbindView() {
        // Unbinding leaves the bound data's mSwipeMenuList as it is, so the same data object
        // shows its menu again when bound again.
        super.onUnbindView();
        // A recycled holder stays hidden and cannot swipe until the next bind rebuilds its menu.
        mLlMenuContainer.setVisibility(View.GONE);
        mSwipeItemLayout.setSwipeAble(false);
    }

    /**
     * 打开当前Item
     * @param openingByAnim true，通过动画打开；false，直接打开
     */
    public void open(boolean openingByAnim) {
        // Animated open versus immediate open is chosen by the flag. Without a layout the call
        // does nothing.
        if (mSwipeItemLayout != null) {
            if (openingByAnim) {
                mSwipeItemLayout.openWithAnim();
            } else {
                mSwipeItemLayout.open();
            }
        }
    }

    /**
     * 设置侧滑监听回调
     * @param delegate 侧滑监听回调
     */
    public void setDelegate(SwipeItemLayout.SwipeItemLayoutDelegate delegate) {
        // The delegate is handed to the layout. The holder registered itself in the constructor,
        // and its callbacks are what forward state to SwipeItemHelper.
        if (mSwipeItemLayout != null) {
            mSwipeItemLayout.setDelegate(delegate);
        }
    }

    /**
     * 设置是否能够左右滑动Item
     * @param swipe true，可以滑动；false，不可滑动
     */
    public void setSwipeEnable(boolean swipe) {
        // The next onBindView sets swipe ability again from the data's menu list, overriding this
        // value.
        if (mSwipeItemLayout != null) {
            mSwipeItemLayout.setSwipeAble(swipe);
        }
    }
}
