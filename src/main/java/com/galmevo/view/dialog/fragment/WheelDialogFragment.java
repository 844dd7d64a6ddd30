/*
 * Builds a dialog with up to three side-by-side scroll wheels: a left, a center and a right one.
 * Callers first configure `Item` objects (data, colors, label, selection and slot index) and
 * register them with `addItems`. When the content view is inflated, `initWheelData` styles all
 * three wheels and then binds each valid item to the wheel, container and description view chosen
 * by its index. Top and between-wheel texts set before inflation are stored in fields and applied
 * during that bind. Afterwards, the `notify*` methods and getters reach a wheel through the same
 * index-to-view switches, and scroll events go to `mWheelListener`.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 三个滚轮的 Dialog 对话框
 */
public class WheelDialogFragment extends BaseDialogFragment {
    /** 对话框标题 */
    private final static String KEY_WHEEL_TITLE = "key.wdf.title";
    /** 滚轮区域上方的描述 */
    private final static String KEY_WHEEL_DESC = "key.wdf.desc";

    /** 可视 item 的高度为字体大小的倍数 */
    private final static float RATE_ITEM_HEIGHT = 1.5f;

    /** 滚轮下标: 无 */
    private final static int WHEEL_INDEX_NONE = 0;
    /** 滚轮下标: 第一个 */
    public final static int WHEEL_INDEX_LEFT = 1;
    /** 滚轮下标: 第二个 */
    public final static int WHEEL_INDEX_CENTER = 2;
    /** 滚轮下标: 第三个 */
    public final static int WHEEL_INDEX_RIGHT = 3;
    /** 滚轮下标: 最大 */
    private final static int WHEEL_INDEX_MAX = WHEEL_INDEX_RIGHT + 1;

    /**
     * Items in the order they were added. Each valid one is bound in turn when the view is
     * created, so a later item with the same wheel index overwrites the earlier one's settings on
     * the shared wheel. Items added after the view exists are not bound.
     */
    private List<Item> mWheelItems = new ArrayList<>(3);

    private LinearLayout mContentView;
    private LinearLayout wheelContainer1;
    private LinearLayout wheelContainer2;
    private LinearLayout wheelContainer3;
    private CustomWheelView wheel1;
    private CustomWheelView wheel2;
    private CustomWheelView wheel3;
    private TextView wheelTopDesc;
    private TextView wheelDesc1;
    private TextView wheelDesc2;
    private TextView wheelDesc3;
    private TextView wheelDesc12;//第一个和第二个的中间文字
    private TextView wheelDesc23;//第二个和第三个的中间文字

    /**
     * Top description. It may be set by `setWheelTopDesc` before the arguments are read; in that
     * case it takes precedence over the bundled description.
     */
    private String mWheelDesc = null;
    private String mWheelCenterLeft = null;
    private String mWheelCenterRight = null;
    /**
     * Color for the top, per-wheel and between-wheel texts. It is applied in `initWheelView`, so
     * it must be settled by `initSelfStyle` before the view is inflated.
     */
    private int mColorMainDesc = ThemeManager.getColor(R.color.comm_black_85);
    /** 可见 item 的个数 */
    private int mVisibleItemCount = 5;
    /**
     * Read each time a wheel callback fires, not captured when the listeners are attached, so a
     * listener set after the view exists still receives events.
     */
    private OnWheelListener mWheelListener = null;

    /**
     * 滚轮管理器
     */
    public static class Item {
        /** 滚轮文字颜色 */
        private int textColor = 0xff000000;
        /**
         * Resolved once when the item is constructed; `sizeText` replaces it with another resolved
         * dimension. It overrides the default wheel text size only for wheels that get a valid
         * item.
         */
        private int textSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_22);
        /** 滚轮分割线颜色值 */
        private int lineColor = 0xff888888;
        /**
         * Kept in step with `textColor` by `setStyle`; `colorLabel` can set it separately.
         */
        private int labelColor = 0xff000000;
        /** 滚轮对应的描述内容 */
        private String wheelDesc;
        /** 滚轮所在区域, 对应 WHEEL_INDEX_LEFT 等 */
        private int wheelIndex = WHEEL_INDEX_NONE;
        /** 滚轮重量-用于调整布局权重 */
        private float wheelWeight = 1.0f;
        /** 滚轮所需显示的数据 */
        private List<String> dataSource;
        /** 滚轮当前选择的内容-用于 String 类型的滚轮数据 */
        private String currentValue;
        /** 滚轮当前选择的内容-用于 int 类型的滚轮数据 */
        private int currentIndex;
        /** 滚轮数据的单位描述 */
        private String label;

        /**
         * An index outside 1..3 leaves `wheelIndex` at NONE. `checkValid` then fails, so the item
         * is silently skipped during binding rather than raising an error.
         */
        private Item(int index) {
            if (index > WHEEL_INDEX_NONE && index < WHEEL_INDEX_MAX) {
                wheelIndex = index;
            }
        }

        /**
         * 设置整个 item 的样式
         *
         * @param style 样式: 0、1 为黑色文字，2 为白色文字，其他值不做修改
         */
        public Item setStyle(byte style) {
            // Styles 0 and 1 share black, and 2 uses white. Any other value returns early, so none
            // of the three colors change.
            int colorTemp;
            switch (style) {
                case 0 :
                case 1 :
                    colorTemp = 0xff000000;
                    break;
                case 2 :
                    colorTemp = 0xffffffff;
                    break;

                default : return this;
            }

            this.textColor = colorTemp;
            // The divider color is reset to gray for every handled style, which discards an
            // earlier `colorLine` call.
            this.lineColor = 0xff888888;
            this.labelColor = colorTemp;
            return this;
        }

        /**
         * 添加滚轮所需显示的数据
         */
        public Item addDataSource(@NonNull String... dataSource) {
            // Appends to any existing data. Repeated calls accumulate entries, and duplicates are
            // kept.
            if (this.dataSource == null) {
                this.dataSource = new ArrayList<>();
            }
            Collections.addAll(this.dataSource, dataSource);
            return this;
        }

        /**
         * Replaces rather than appends. The entries are copied into the item's own list, so later
         * changes to the caller's list do not reach the item.
         */
        public Item setDataSource(@NonNull List<String> dataSource) {
            if (this.dataSource == null) {
                this.dataSource = new ArrayList<>();
            }
            this.dataSource.clear();
            this.dataSource.addAll(dataSource);
            return this;
        }

        /**
         * 设置当前项的标签单位
         */
        public Item label(@NonNull String label) {
            this.label = label;
            return this;
        }

        /**
         * 设置当前项的标签单位文字颜色值
         */
        public Item colorLabel(@ColorInt int color) {
            this.labelColor = color;
            return this;
        }

        /**
         * 设置当前项的文字颜色
         */
        public Item colorText(@ColorInt int color) {
            this.textColor = color;
            return this;
        }

        /**
         * 设置当前项的文字大小
         */
        public Item sizeText(@DimenRes int sizeRid) {
            this.textSize = ThemeManager.getDimens(sizeRid);
            return this;
        }

        /**
         * 设置当前项的分割线颜色
         */
        public Item colorLine(@ColorInt int color) {
            this.lineColor = color;
            return this;
        }

        /**
         * 设置当前项的描述文字
         */
        public Item wheelDesc(@NonNull String desc){
            this.wheelDesc = desc;
            return this;
        }

        /**
         * Returns 0 when no data was ever set, so callers need not null-check `dataSource`.
         */
        public int dataSize() {
            return dataSource == null ? 0 : dataSource.size();
        }

        /**
         * 检测此滚轮管理器设置的数据是否合法
         */
        public boolean checkValid() {
            // Both conditions are needed for binding. Non-empty data keeps the wheel's max index
            // at 0 or more, and the index range guarantees the view lookups return a real view.
            return dataSource != null && !dataSource.isEmpty()
                    && wheelIndex > WHEEL_INDEX_NONE
                    && wheelIndex < WHEEL_INDEX_MAX;
        }

        /** 设置当前滚轮占的比重 */
        public Item wheelWeight(float weight) {
            this.wheelWeight = weight;
            return this;
        }

        /**
         * 设置当前项 String 类型的选择内容，不为空时优先级高于 {@link #currentIndex(int)}
         */
        public Item currentValue(@NonNull String value){
            // Wins over `currentIndex` in `initWheelItem` whenever it is non-empty; an empty
            // string falls back to the index.
            currentValue = value;
            return this;
        }

        /**
         * 设置当前项 int 类型的选择内容，仅在 {@link #currentValue(String)} 为空时生效
         */
        public Item currentIndex(int index){
            // Passed unchanged to the wheel's `setValue`; it is not checked against the data size
            // here.
            currentIndex = index;
            return this;
        }
    }

    /**
     * 滚轮中的标签监听器
     */
    public interface OnWheelListener {
        /**
         * 滚动停止时调用
         *
         * @param wheelIndex 滚轮编号
         * @param value      指定滚轮的新的值
         * @param valueIndex 指定滚轮的新的下标
         */
        void onScrollFinish(int wheelIndex, String value, int valueIndex);

        /**
         * 滚动进行时调用
         *
         * @param wheelIndex 指定滚轮的下标
         * @param oldValue   指定滚轮的旧的值
         * @param newValue   指定滚轮的新的值
         */
        void onScrolling(int wheelIndex, String oldValue, String newValue);
    }

    /**
     * 默认的监听器，内部 {@link #onScrolling(int, String, String)} 函数不做任何事
     */
    public static abstract class OnDefaultWheelListener implements OnWheelListener {
        /**
         * Subclasses need only implement `onScrollFinish`, because scrolling updates are ignored.
         */
        @Override
        public void onScrolling(int wheelIndex, String oldValue, String newValue) {
        }
    }

    /**
     * Fixes vertical centering and automatic layout handling for every instance, including ones
     * created through `newInstance`.
     */
    public WheelDialogFragment() {
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    /**
     * Empty title or description strings are not stored in the bundle, so `initArguments` sees
     * null for them.
     */
    static WheelDialogFragment newInstance(String title, String desc) {
        WheelDialogFragment fragment = new WheelDialogFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)){
            args.putString(KEY_WHEEL_TITLE, title);
        }
        if (!TextUtils.isEmpty(desc)) {
            args.putString(KEY_WHEEL_DESC, desc);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title is applied only when non-empty. The bundled description is used only when no
     * description was set directly beforehand. Always returns true.
     */
    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        String title = args.getString(KEY_WHEEL_TITLE);
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }
        if (TextUtils.isEmpty(mWheelDesc)) {
            mWheelDesc = args.getString(KEY_WHEEL_DESC);
        }
        return true;
    }

    /**
     * Style 0 or 1 picks the dark text color and style 2 the light one. Any other style keeps the
     * current value, which starts as the dark color.
     */
    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        switch (getStyle()) {
            case 0 :
            case 1 : {
                mColorMainDesc = ThemeManager.getColor(R.color.comm_black_85);
                break;
            }
            case 2 : {
                mColorMainDesc = ThemeManager.getColor(R.color.comm_white_85);
                break;
            }
        }
    }

    /**
     * Before the view exists, this only stores the text, and `initWheelData` applies it later.
     * Afterwards it updates the view at once: an empty text hides the view with GONE, so it takes
     * no space.
     */
    public void setWheelTopDesc(String desc){
        mWheelDesc = desc;
        if (wheelTopDesc != null){
            if (!TextUtils.isEmpty(mWheelDesc)){
                wheelTopDesc.setText(mWheelDesc);
                wheelTopDesc.setVisibility(View.VISIBLE);
            }else{
                wheelTopDesc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the text. It reaches the view when `initWheelData` calls `setCenterDesc`, so a
     * change made after the view exists is shown only by calling `setCenterDesc`.
     */
    public void setWheelCenterLeftDesc(String desc){
        mWheelCenterLeft = desc;
    }

    public void setWheelCenterRightDesc(String desc){
        mWheelCenterRight = desc;
    }

    /**
     * Handles both between-wheel texts in the same way as `setWheelTopDesc`: each is stored, then
     * shown if non-empty and hidden with GONE if empty, but only once its view exists.
     */
    public void setCenterDesc(String desc1, String desc2){
        mWheelCenterLeft = desc1;
        if (wheelDesc12 != null){
            if (!TextUtils.isEmpty(mWheelCenterLeft)){
                wheelDesc12.setText(mWheelCenterLeft);
                wheelDesc12.setVisibility(View.VISIBLE);
            }else{
                wheelDesc12.setVisibility(View.GONE);
            }
        }

        mWheelCenterRight = desc2;
        if (wheelDesc23 != null){
            if (!TextUtils.isEmpty(mWheelCenterRight)){
                wheelDesc23.setText(mWheelCenterRight);
                wheelDesc23.setVisibility(View.VISIBLE);
            }else {
                wheelDesc23.setVisibility(View.GONE);
            }
        }
    }

    public void setWheelListener(@NonNull OnWheelListener l) {
        mWheelListener = l;
    }

    /**
     * 设置内容项
     *
     * @see Item
     */
    public void addItems(Item... items) {
        // Null or empty input is ignored. Items are not validated here; invalid ones are dropped
        // later by `checkValid`.
        if (items != null && items.length > 0) {
            mWheelItems.addAll(Arrays.asList(items));
        }
    }

    public static Item buildItem(int wheelIndex) {
        return new Item(wheelIndex);
    }

    /**
     * Applies the style right after construction, so later color setters on the returned item
     * override it.
     */
    public static Item buildItem(int wheelIndex, byte style) {
        return new Item(wheelIndex).setStyle(style);
    }

    /**
     * Only read in `initBaseWheelView`, so it must be set before the content view is created to
     * take effect.
     */
    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
    }

    /**
     * The order matters: views must be looked up before `initWheelData` styles and fills them,
     * because it dereferences every wheel and text view.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mContentView = (LinearLayout) inflater.inflate(
                R.layout.bsvw_dialog_fragment_wheel, container, false);
        mContentView.setClickable(true);// 禁止穿透点击事件到弹窗之外
        // 初始化滚轮控件
        initWheelView(mContentView);
        // 绑定滚轮数据
        initWheelData();
        return mContentView;
    }


    /**
     * Colors every text view with `mColorMainDesc`, which `initSelfStyle` has already chosen by
     * this point. The containers are only looked up here; binding a valid item makes them visible.
     */
    private void initWheelView(View view) {
        wheel1 = view.findViewById(R.id.dialog_wheel1);
        wheel2 = view.findViewById(R.id.dialog_wheel2);
        wheel3 = view.findViewById(R.id.dialog_wheel3);
        wheelTopDesc = view.findViewById(R.id.wheel_desp);
        wheelTopDesc.setTextColor(mColorMainDesc);
        wheelDesc1 = view.findViewById(R.id.dialog_wheel1_desp);
        wheelDesc1.setTextColor(mColorMainDesc);
        wheelDesc2 = view.findViewById(R.id.dialog_wheel2_desp);
        wheelDesc2.setTextColor(mColorMainDesc);
        wheelDesc3 = view.findViewById(R.id.dialog_wheel3_desp);
        wheelDesc3.setTextColor(mColorMainDesc);
        wheelDesc12 = view.findViewById(R.id.wheel_desp_12);
        wheelDesc12.setTextColor(mColorMainDesc);
        wheelDesc23 = view.findViewById(R.id.wheel_desp_23);
        wheelDesc23.setTextColor(mColorMainDesc);

        wheelContainer1 = view.findViewById(R.id.ll_wheel1);
        wheelContainer2 = view.findViewById(R.id.ll_wheel2);
        wheelContainer3 = view.findViewById(R.id.ll_wheel3);
    }

    /**
     * All three wheels get the same base setup, whether or not an item will use them. The item
     * height is 1.5 times the 22dp text size: if `dp2px` returns 44 px, the height is (int)(44 *
     * 1.5) = 66 px. A later item text size does not change this height.
     */
    private void initBaseWheelView() {
        int textSize = SysUtils.Dimen.dp2px(ShareData.sAppContext, 22.0f);
        int bgColor = ThemeManager.getColor(mColorBgRid);

        mContentView.setBackgroundColor(bgColor);

        wheel1.setWheelStyle(true);
        wheel1.setWrapSelectorWheel(false);//设置不循环
        wheel1.setEnableItemOffset(true);//使可见的 item 之间存在间隙
        wheel1.setWheelItemCount(mVisibleItemCount);
        wheel1.setNormalTextSize(textSize);
        wheel1.setItemHeight((int) (textSize * RATE_ITEM_HEIGHT));
        wheel1.setBackgroundColor(bgColor);

        wheel2.setWheelStyle(true);
        wheel2.setWrapSelectorWheel(false);
        wheel2.setEnableItemOffset(true);
        wheel2.setWheelItemCount(mVisibleItemCount);
        wheel2.setNormalTextSize(textSize);
        wheel2.setItemHeight((int) (textSize * RATE_ITEM_HEIGHT));
        wheel2.setBackgroundColor(bgColor);

        wheel3.setWheelStyle(true);
        wheel3.setWrapSelectorWheel(false);
        wheel3.setEnableItemOffset(true);
        wheel3.setWheelItemCount(mVisibleItemCount);
        wheel3.setNormalTextSize(textSize);
        wheel3.setItemHeight((int) (textSize * RATE_ITEM_HEIGHT));
        wheel3.setBackgroundColor(bgColor);
    }

    /**
     * 初始化滚轮中的数据
     */
    private void initWheelData() {
        // 设置滚轮基本属性
        initBaseWheelView();

        // 设置滚轮顶部文字
        setWheelTopDesc(mWheelDesc);
        // Runs before the wheels are filled, so the between-wheel texts appear even when a
        // neighboring wheel gets no item.
        setCenterDesc(mWheelCenterLeft, mWheelCenterRight);
        // 设置滚轮内容
        for (int i = 0; i < mWheelItems.size(); ++i) {
            final Item item = mWheelItems.get(i);
            if (item.checkValid()) {
                initWheelItem(item);
            }
        }
    }

    /**
     * Safe to call only with an item that passes `checkValid`. That check guarantees non-null data
     * and a wheel index that maps to real views.
     */
    private void initWheelItem(final Item item) {
        final int dataSize = item.dataSize();
        LinearLayout wheelContainer = getWheelContainerByIndex(item.wheelIndex);
        wheelContainer.setVisibility(View.VISIBLE);
        // A weight of 0 or below keeps the weight from the layout resource instead of collapsing
        // the wheel.
        if (item.wheelWeight > 0) {// 调整滚轮权重
            LinearLayout.LayoutParams params
                    = (LinearLayout.LayoutParams) wheelContainer.getLayoutParams();
            params.weight = item.wheelWeight;
            wheelContainer.setLayoutParams(params);
        }

        CustomWheelView wheelView = getWheelViewByIndex(item.wheelIndex);
        wheelView.setDisplayedValues(item.dataSource
                .toArray(new String[dataSize]));
        // The max index is size minus one. For example, 12 entries give selectable indexes 0 to
        // 11.
        wheelView.setMaxValue(dataSize - 1);
        if (TextUtils.isEmpty(item.currentValue)){
            wheelView.setValue(item.currentIndex);
        }else{
            wheelView.setContentValue(item.currentValue);
        }

        TextView wheelDesc = getWheelDescViewByIndex(item.wheelIndex);
        // INVISIBLE rather than GONE keeps the description row's space, so wheels with and without
        // descriptions stay aligned.
        if (TextUtils.isEmpty(item.wheelDesc)){
            wheelDesc.setVisibility(View.INVISIBLE);
        }else{
            wheelDesc.setVisibility(View.VISIBLE);
            wheelDesc.setText(item.wheelDesc);
        }
        wheelView.setItemLabel(item.label);
        wheelView.setVisibility(View.VISIBLE);
        wheelView.setNormalLineColor(item.lineColor);
        wheelView.setNormalTextColor(item.textColor);
        wheelView.setNormalLabelColor(item.labelColor);
        wheelView.setNormalTextSize(item.textSize);
        wheelView.setMiddSignEnable(true);
        // Both listeners capture the item, so callbacks report the item's wheel index (1 to 3).
        // The values are read from the wheel at the reported indexes.
        wheelView.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int index) {
                if (mWheelListener != null) {
                    mWheelListener.onScrollFinish(item.wheelIndex, picker.getContentValue(index), index);
                }
            }
        });
        wheelView.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int oldIndex, int newIndex) {
                if (mWheelListener != null) {
                    mWheelListener.onScrolling(item.wheelIndex, picker.
                            getContentValue(oldIndex), picker.getContentValue(newIndex));
                }
            }
        });
    }

    /**
     * Returns -1 for an index other than 1 to 3, or when the wheels have not been looked up yet.
     */
    public int getSelectedIndex(int wheelIndex) {
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null) {
            return wheelView.getValue();
        }
        return -1;
    }

    /**
     * 选择指定滚轮的值
     */
    public String getSelectedValue(int wheelIndex) {
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null) {
            return wheelView.getContentValue();
        }
        return "";
    }

    /**
     * Reads all three wheels, including ones that got no item. It requires the content view to
     * exist, because the wheel fields are used without a null check.
     */
    public String[] getSelectedValue() {
        String[] array = new String[3];
        array[0] = wheel1.getContentValue();
        array[1] = wheel2.getContentValue();
        array[2] = wheel3.getContentValue();
        return array;
    }

    /**
     * 修改指定滚轮其中一个元素的值
     */
    public void notifyDataChanged(int wheelIndex, String value) {
        // Selects by content; what happens when the value is not in the wheel's data depends on
        // the wheel view.
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null) {
            wheelView.setContentValue(value);
        }
    }

    /**
     * 修改指定滚轮其中一个元素的下标
     */
    public void notifyDataChanged(int wheelIndex, int index) {
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null) {
            wheelView.setValue(index);
        }
    }

    /**
     * 修改滚轮中的全部值
     */
    public void notifyDataChanged(int wheelIndex, String... values) {
        // Skipped when the wheel already shows the same content. The max index is set before the
        // values and then the wheel is redrawn. For example, three values give a max index of 2.
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null && !wheelView.equalItemContent(values)) {
            wheelView.setMaxValue(values.length - 1);// 设置最大值
            wheelView.setDisplayedValues(values);
            wheelView.resetAndReDrawView();
        }
    }

    /**
     * 修改滚轮中的全部值及选择下标
     */
    public void notifyDataChanged(int wheelIndex, int valueIndex, String... values) {
        // Because of the equality check, passing the same content with a new index does not move
        // the selection; use the index-only overload for that.
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView != null && !wheelView.equalItemContent(values)) {
            wheelView.setMaxValue(values.length - 1);// 设置最大值
            wheelView.setDisplayedValues(values);
            wheelView.setValue(valueIndex);
            wheelView.resetAndReDrawView();
        }
    }

    /**
     * An empty description is ignored rather than hiding the view, so an earlier text stays
     * visible.
     */
    public void notifyDescChanged(int wheelIndex, String desc) {
        TextView wheelDesc = getWheelDescViewByIndex(wheelIndex);
        if (wheelDesc != null&&!TextUtils.isEmpty(desc)) {
            wheelDesc.setText(desc);
            wheelDesc.setVisibility(View.VISIBLE);
        }
    }
    //-------------------------------------------------------------------------
    //------------------------------  内部方法
    //-------------------------------------------------------------------------

    /**
     * 通过滚轮下标获取滚轮包裹布局
     */
    private LinearLayout getWheelContainerByIndex(int wheelIndex) {
        // These three lookups share one mapping: 1 is left, 2 is center and 3 is right, and
        // anything else yields null. Before the view is inflated, every result is null.
        switch (wheelIndex) {
            case WHEEL_INDEX_LEFT : return wheelContainer1;
            case WHEEL_INDEX_CENTER : return wheelContainer2;
            case WHEEL_INDEX_RIGHT: return wheelContainer3;
        }
        return null;
    }

    /**
     * 通过滚轮下标获取滚轮视图
     */
    private CustomWheelView getWheelViewByIndex(int wheelIndex) {
        switch (wheelIndex) {
            case WHEEL_INDEX_LEFT : return wheel1;
            case WHEEL_INDEX_CENTER : return wheel2;
            case WHEEL_INDEX_RIGHT: return wheel3;
        }
        return null;
    }

    /**
     * 通过滚轮下标获取滚轮描述的文字区域
     */
    private TextView getWheelDescViewByIndex(int wheelIndex) {
        switch (wheelIndex) {
            case WHEEL_INDEX_LEFT: return wheelDesc1;
            case WHEEL_INDEX_CENTER: return wheelDesc2;
            case WHEEL_INDEX_RIGHT: return wheelDesc3;
        }
        return null;
    }

    /**
     * Falls back to 0 rather than -1 for an unknown wheel, unlike `getSelectedIndex`.
     */
    private int getWheelCurrentIndex(int wheelIndex) {
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView == null) return 0;
        return wheelView.getValue();
    }
    /**
     * Falls back to an empty string for an unknown wheel, matching `getSelectedValue(int)`.
     */
    private String getWheelCurrentValue(int wheelIndex) {
        String str = "";
        CustomWheelView wheelView = getWheelViewByIndex(wheelIndex);
        if (wheelView == null) return str;
        return wheelView.getContentValue();
    }
}
