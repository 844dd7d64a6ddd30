/*
 * Shows a slide-up dialog with up to three wheel pickers and reports the user's choice through
 * OnCustomWheelDialogListener. Each wheel slot is set from a CustomWheelItem.
 * showCustomWheelDialog inflates a CustomWheelViewDialogAttach, gives each item a slot and sets up
 * the valid ones. showCustomCustomWheelDialog then adds the style, description, buttons and
 * callbacks, and shows the dialog. The attach object stays shared while the dialog is open:
 * onScrollFinish receives it, so a listener can call its notifyDataChanged overloads to refill or
 * move another wheel. Callers can also build an attach themselves and show it with
 * showDefaultCustomWheelDialog.
 */
package com.ixnezo.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomWheelViewHelper {

    /**
     * 255 lies outside 0..WHEEL_INDEX_MAX-1, so an item still holding it fails checkValid until a
     * slot is put in its place.
     */
    public static final int WHEEL_INDEX_NONE =  255;//item不填写 则按列表中的位置分配滚轮
    public static final int WHEEL_INDEX_ONE =   0;
    public static final int WHEEL_INDEX_TWO =   1;
    public static final int WHEEL_INDEX_THREE = 2;
    /**
     * Exclusive upper bound for slot indexes; valid slots are 0, 1 and 2.
     */
    public static final int WHEEL_INDEX_MAX =   3;

    public interface OnCustomWheelDialogListener{

        /**
         * Always gets three values, wheel1 to wheel3 in order, including wheels that were never
         * set up.
         */
        void onSure(String ...showValue);

        /**
         * Fired by the neutral button, which does not dismiss the dialog itself; the dialog is
         * passed so the listener can close it.
         */
        void onCenter(CustomSlidDialog dialog);

        //取消dialog
        void onCancel();

        //关闭dialog
        void onDismiss();

        //初始化dialog样式
        void initDialogStyle(CustomSlidDialog dialog);

        //某个滚轮滚轮了一下
        void onScrolling(CustomWheelView view,String oldShowValue, String newShowValue);

        //某个滚轮滚轮结束
        void onScrollFinish(CustomWheelViewDialogAttach wheelAttach , int wheelIndex, String showValue, int indexValue);

    }

    /**
     * Implements every callback except onSure with a log line only, so a subclass has to supply
     * just onSure.
     */
    public abstract static class OnCustomWheelDialogDefaultListener implements OnCustomWheelDialogListener{

        @Override
        public void initDialogStyle(CustomSlidDialog dialog) {
            Log.Comm.i("the custom wheel view init now.");
        }

        @Override
        public void onCancel() {
            Log.Comm.i("the custom wheel view is canceled by user.");
        }

        @Override
        public void onCenter(CustomSlidDialog dialog) {
            Log.Comm.i("the custom wheel view center is clicked by user.");
        }

        @Override
        public void onScrollFinish(CustomWheelViewDialogAttach wheelAttach, int wheelIndex, String showValue, int indexValue) {
            Log.Comm.i("the custom wheel view is scrolled finish, wheelIndex : " + wheelIndex + " ,value : " + showValue + " ,valueIndex : " + indexValue);
        }

        @Override
        public void onScrolling(CustomWheelView view, String oldShowValue, String newShowValue) {
            Log.Comm.i("the custom wheel view is scrolling, from " + oldShowValue + " to " + newShowValue);
        }

        @Override
        public void onDismiss() {
            Log.Comm.i("the custom wheel view is dismiss by user.");
        }

    }


    /**
     * Only BLACK changes anything in initCustomWheelStyle; NONE and WHITE both keep the layout's
     * own look.
     */
    public enum WheelDialogStyle {
        NONE,BLACK,WHITE,
    }

    /**
     * Settings for one wheel, built by chained setters that each return this.
     */
    public static class CustomWheelItem   {

        /**
         * textSize 0 means "keep the wheel's size", since initCustomWheelView applies only
         * positive sizes.
         */
        public CustomWheelItem() {
            this.textColor = Color.BLACK;//内容文字颜色
            this.lineColor = Color.GRAY;//线的颜色
            this.labelColor = Color.BLACK;//标签的颜色
            this.wheelIndex = WHEEL_INDEX_NONE;
            this.wheelWeight = 1f;
            this.textSize = 0;
        }

        /**
         * Example: an item with three entries and wheelIndex 255 returns false; after slot 1 is
         * set it returns true.
         */
        public boolean checkValid(){
            return this.dataSource != null && !this.dataSource.isEmpty() && wheelIndex >= 0 && wheelIndex < WHEEL_INDEX_MAX;
        }
        /**
         * When this is non-empty it wins over currentIndexValue in both initCustomWheelView and
         * notifyDataChanged.
         */
        public String currentShowValue;//当前显示的值
        /**
         * Left unset it is 0, the first entry.
         */
        public int currentIndexValue;//当前滚轮的值
        public List<String> dataSource;//滚轮的值
        public String label;//标签
        public String wheelDesc;//滚轮的描述
        public int textColor ;//内容文字颜色
        public int lineColor ;//线的颜色
        public int labelColor ;//标签的颜色
        public int textSize ;//文字大小
        public int wheelIndex;//当前滚轮是第几个的初始化参数,0-2
        public float wheelWeight;//滚轮的权重。版面比例。

        /**
         * Copies the entries into a new list, so later edits to the caller's list do not reach the
         * wheel; null keeps any earlier data.
         */
        public CustomWheelItem addDataSource(List<String> dataSource) {
            if(dataSource != null){
                this.dataSource = new ArrayList<>(dataSource.size());
                this.dataSource.addAll(dataSource);
            }
            return this;
        }

        public CustomWheelItem currentValue(String value){
            this.currentShowValue = value;
            return this;
        }

        public CustomWheelItem currentValue(int valueIndex){
            this.currentIndexValue = valueIndex;
            return this;
        }

        public CustomWheelItem label(String label){
            this.label = label;
            return this;
        }

        public CustomWheelItem textColor(@ColorInt int color){
            this.textColor = color;
            return this;
        }

        public CustomWheelItem textSize(@Dimension  int size){
            this.textSize = size;
            return this;
        }

        public CustomWheelItem labelColor(@ColorInt int color){
            this.labelColor = color;
            return this;
        }


        /**
         * An index outside 0..2 is ignored and the old slot stays, so this setter cannot set
         * WHEEL_INDEX_NONE again.
         */
        public CustomWheelItem wheelIndex(int index){
            if (index >= 0 && index < WHEEL_INDEX_MAX) {
                this.wheelIndex = index;
            }
            return this;
        }

        /**
         * A weight of 0 or less is not applied in initCustomWheelView, leaving the container's
         * layout weight as inflated.
         */
        public CustomWheelItem wheelWeight(float wheelWeight){
            this.wheelWeight = wheelWeight;
            return this;
        }


        public CustomWheelItem lineColor(@ColorInt int color){
            this.lineColor = color;
            return this;
        }

        /**
         * An empty description hides the wheel's caption as INVISIBLE, so it still takes up its
         * space.
         */
        public CustomWheelItem wheelDesc(@NonNull String desc){
            this.wheelDesc = desc;
            return this;
        }
    }

    /**
     * 构建一个默认配置的滚轮item。
     */
    public static CustomWheelItem buildWheelItem(){
        return new CustomWheelItem();
    }

    /**
     * Holds the inflated dialog layout and its three wheel slots; index 0, 1 or 2 picks llWheelN,
     * wheelN and wheelNDesp together.
     */
    public static class CustomWheelViewDialogAttach {
        public  View rootView;
        public LinearLayout containerView;
        public  LinearLayout llWheel1;
        public  LinearLayout llWheel2;
        public  LinearLayout llWheel3;
        public  CustomWheelView wheel1;
        public  CustomWheelView wheel2;
        public  CustomWheelView wheel3;
        public  TextView wheel1Desp;
        public  TextView wheel2Desp;
        public  TextView wheel3Desp;
        public  TextView centerView;
        public  TextView wheelDesp;
        public  int wheelGroupHeight;

        /**
         * With a null root the inflated layout itself becomes rootView; with a non-null root,
         * LayoutInflater attaches to it and returns the root, and the lookups below search inside
         * it.
         */
        public CustomWheelViewDialogAttach(Context context, ViewGroup root) {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_wheel_style, root);
            this.containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
            this.llWheel1 = (LinearLayout) rootView.findViewById(R.id.ll_wheel1);
            this.llWheel2 = (LinearLayout) rootView.findViewById(R.id.ll_wheel2);
            this.llWheel3 = (LinearLayout) rootView.findViewById(R.id.ll_wheel3);
            this.wheel1 = (CustomWheelView) rootView.findViewById(R.id.dialog_wheel1);
            this.wheel2 = (CustomWheelView) rootView.findViewById(R.id.dialog_wheel2);
            this.wheel3 = (CustomWheelView) rootView.findViewById(R.id.dialog_wheel3);
            this.wheel1Desp = (TextView) rootView.findViewById(R.id.dialog_wheel1_desp);
            this.wheel2Desp = (TextView) rootView.findViewById(R.id.dialog_wheel2_desp);
            this.wheel3Desp = (TextView) rootView.findViewById(R.id.dialog_wheel3_desp);
            this.centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
            this.wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);
        }

        //初始化滚轮显示的item数量
        public void initWheelVisibleItems(int visibleItems) {
            //设置滚轮容器的固定高度
            wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height);
            // The container height comes from the dimension resource and not from visibleItems, so
            // more visible items share the same height.
            ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
            layoutParams.height = wheelGroupHeight;
            containerView.setLayoutParams(layoutParams);

            // Example: at density 3 this is 66 px text and 99 px item height (1.5 times). Call
            // this before setting up items, because it resets every wheel's text size and a
            // positive per-item textSize must come later to stay.
            int wheelTextSize = ScreenUtil.dp2px(wheel1.getContext(), 22);
            wheel1.setWheelStyle(true);
            wheel1.setWrapSelectorWheel(false);
            wheel1.setEnableItemOffset(true);
            wheel1.setWheelItemCount(visibleItems);
            wheel1.setNormalTextSize(wheelTextSize);
            wheel1.setItemHeight((int) (wheelTextSize * 1.5f));

            wheel2.setWheelStyle(true);
            wheel2.setWrapSelectorWheel(false);
            wheel2.setEnableItemOffset(true);
            wheel2.setWheelItemCount(visibleItems);
            wheel2.setNormalTextSize(wheelTextSize);
            wheel2.setItemHeight((int) (wheelTextSize * 1.5f));

            wheel3.setWheelStyle(true);
            wheel3.setWrapSelectorWheel(false);
            wheel3.setEnableItemOffset(true);
            wheel3.setWheelItemCount(visibleItems);
            wheel3.setNormalTextSize(wheelTextSize);
            wheel3.setItemHeight((int) (wheelTextSize * 1.5f));
        }

        //设置滚轮的背景颜色
        public void setBackgroundColor(int color){
            containerView.setBackgroundColor(color);
        }

        //获取对应滚轮的容器view
        public LinearLayout getWheelContainerViewByIndex(int index){

            // Returns null for any index outside 0..2, WHEEL_INDEX_NONE included; callers must
            // check.
            LinearLayout view = null;

            switch (index){
                case WHEEL_INDEX_ONE:
                    view = this.llWheel1;
                    break;
                case WHEEL_INDEX_TWO:
                    view = this.llWheel2;
                    break;
                case WHEEL_INDEX_THREE:
                    view = this.llWheel3;
                    break;

            }
            return view;
        }

        public CustomWheelView getWheelViewByIndex(int index){
            CustomWheelView customWheelView = null;

            switch (index){
                case WHEEL_INDEX_ONE:
                    customWheelView = this.wheel1;
                    break;
                case WHEEL_INDEX_TWO:
                    customWheelView = this.wheel2;
                    break;
                case WHEEL_INDEX_THREE:
                    customWheelView = this.wheel3;
                    break;

            }
            return customWheelView;
        }

        public TextView getWheelDespViewByIndex(int index){
            TextView wheelDesp = null;

            switch (index){
                case WHEEL_INDEX_ONE:
                    wheelDesp = this.wheel1Desp;
                    break;
                case WHEEL_INDEX_TWO:
                    wheelDesp = this.wheel2Desp;
                    break;
                case WHEEL_INDEX_THREE:
                    wheelDesp = this.wheel3Desp;
                    break;

            }
            return wheelDesp;
        }

        //通知数据变化(索引变化)
        public void notifyDataChanged(int index,CustomWheelItem wheelItem){

            // Reconfigures an existing slot: data, label, colours, value and caption. Weight, text
            // size, visibility and scroll listeners stay as set when the dialog was built.
            CustomWheelView customWheelView = getWheelViewByIndex(index);

            if (wheelItem != null) {

                // Writes the slot into the item first. For an out-of-range index the item keeps
                // its old slot, the wheel lookup gives null, and the method returns with nothing
                // drawn.
                wheelItem.wheelIndex(index);

                if (customWheelView == null || !wheelItem.checkValid()) {
                    return;
                }

                int size = wheelItem.dataSource.size();
                // The maximum is the last entry index, e.g. 4 entries give 3.
                customWheelView.setMaxValue(size - 1);
                customWheelView.setItemLabel(wheelItem.label);
                customWheelView.setNormalLabelColor(wheelItem.labelColor);
                customWheelView.setNormalLineColor(wheelItem.lineColor);
                customWheelView.setNormalTextColor(wheelItem.textColor);
                customWheelView.setDisplayedValues(wheelItem.dataSource.toArray(new String[size]));

                if(TextUtils.isEmpty(wheelItem.currentShowValue)){
                    // A negative index keeps the wheel's current position, re-applying getValue,
                    // while new data is loaded.
                    if(wheelItem.currentIndexValue >= 0){
                        customWheelView.setValue(wheelItem.currentIndexValue);
                    }else {
                        customWheelView.setValue(customWheelView.getValue());
                    }
                }else{
                    customWheelView.setContentValue(wheelItem.currentShowValue);
                }

                TextView wheelDesp = getWheelDespViewByIndex(index);

                if(wheelDesp != null){
                    if(TextUtils.isEmpty(wheelItem.wheelDesc)){
                        wheelDesp.setVisibility(View.INVISIBLE);
                    }else{
                        wheelDesp.setVisibility(View.VISIBLE);
                        wheelDesp.setText(wheelItem.wheelDesc);
                    }
                }

                //刷新view
                customWheelView.resetAndReDrawView();
            }

        }

        //通知指定滚轮滚动到哪个值(当前滚轮)
        public void notifyDataChanged(int index,int scrollValue){

            // Moves to an entry index on an unknown slot does nothing.
            CustomWheelView customWheelView = getWheelViewByIndex(index);

            if(customWheelView != null){
                customWheelView.setValue(scrollValue);
            }
        }

        //替换指定滚轮的数据并滚动到指定值(索引)
        public void notifyDataChanged(int index,List<String> data,int scrollValue){

            CustomWheelView customWheelView = getWheelViewByIndex(index);

            // Only data and position change here; label and colours keep the slot's earlier
            // settings. An empty list as judged by LnkgCustomUtils leaves the wheel as it is.
            if(customWheelView != null && !LnkgCustomUtils.isEmpty(data)){
                int size = data.size();
                customWheelView.setMaxValue(size - 1);
                customWheelView.setDisplayedValues(data.toArray(new String[size]));
                customWheelView.setValue(scrollValue);

                customWheelView.resetAndReDrawView();
            }
        }

        //通知指定滚轮滚动到哪个值(内容)
        public void notifyDataChanged(int index,String scrollValue){

            // Selects by shown text rather than by index.
            CustomWheelView customWheelView = getWheelViewByIndex(index);

            if(customWheelView != null){
                customWheelView.setContentValue(scrollValue);
            }
        }

        //获取指定位置的滚轮的值(索引)
        public int getWheelValue(int index){

            // An unknown index returns 0, which looks the same as the first entry of a real wheel.
            int wheelValue = 0;

            switch (index){
                case WHEEL_INDEX_ONE:
                    wheelValue = this.wheel1.getValue();
                    break;
                case WHEEL_INDEX_TWO:
                    wheelValue = this.wheel2.getValue();
                    break;
                case WHEEL_INDEX_THREE:
                    wheelValue = this.wheel3.getValue();
                    break;

            }
            return wheelValue;
        }

        //获取指定位置的滚轮的值(内容)
        public String getWheelContentValue(int index){

            // An unknown index returns an empty string.
            String contentValue  = "";

            switch (index){
                case WHEEL_INDEX_ONE:
                    contentValue = this.wheel1.getContentValue();
                    break;
                case WHEEL_INDEX_TWO:
                    contentValue = this.wheel2.getContentValue();
                    break;
                case WHEEL_INDEX_THREE:
                    contentValue = this.wheel3.getContentValue();
                    break;

            }
            return contentValue;
        }
    }


    /**
     * Runs in showCustomCustomWheelDialog after the items are set up, so BLACK replaces each
     * item's text and label colours, the white container background and the blue title text.
     */
    private static void initCustomWheelStyle(BaseActivity activity, final CustomSlidDialog dialog, final CustomWheelViewDialogAttach wheelAttach, WheelDialogStyle style) {


        switch (style) {
            case BLACK: {
                dialog.setTitleBackgroundColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
                dialog.setTitleTextColor(activity.getResources().getColor(R.color.white));
                dialog.setTitleLineColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));

                dialog.setPositiveButtonTextColor(activity.getResources().getColorStateList(R.color.selector_text_dialog_wheel));
                dialog.setPositiveButtonBg(R.drawable.selector_dialog_wheel_button);
                dialog.setButtonTopLineColor(activity.getResources().getColor(R.color.dark));

                dialog.setNegativeButtonTextColor(activity.getResources().getColorStateList(R.color.selector_text_dialog_wheel));
                dialog.setNegativeButtonBg(R.drawable.selector_dialog_wheel_button);

                wheelAttach.wheel1.setBackgroundColor(activity.getResources().getColor(R.color.timer_list_item_normal));
                wheelAttach.wheel1.setNormalTextColor(activity.getResources().getColor(R.color.white));
                wheelAttach.wheel1.setNormalLabelColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));

                wheelAttach.wheel2.setBackgroundColor(activity.getResources().getColor(R.color.timer_list_item_normal));
                wheelAttach.wheel2.setNormalTextColor(activity.getResources().getColor(R.color.white));
                wheelAttach.wheel2.setNormalLabelColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));

                wheelAttach.wheel3.setBackgroundColor(activity.getResources().getColor(R.color.timer_list_item_normal));
                wheelAttach.wheel3.setNormalTextColor(activity.getResources().getColor(R.color.white));
                wheelAttach.wheel3.setNormalLabelColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));

                wheelAttach.setBackgroundColor(activity.getResources().getColor(R.color.timer_list_item_normal));
            }
            // NONE and WHITE fall through here with no change.
            break;

        }
    }

    /**
     * Needs checkValid to be true, since dataSource.size() and the slot lookups rely on it; both
     * callers check it first.
     */
    private static void initCustomWheelView(final CustomWheelViewDialogAttach wheelDialogAttach, final CustomWheelItem wheelItem, final OnCustomWheelDialogListener listener){

        int size = wheelItem.dataSource.size();

        CustomWheelView customWheelView = wheelDialogAttach.getWheelViewByIndex(wheelItem.wheelIndex);

        if(customWheelView != null){

            LinearLayout wheelContainerView = wheelDialogAttach.getWheelContainerViewByIndex(wheelItem.wheelIndex);

            if(wheelContainerView != null){

                // Only slots set up here are made visible.
                wheelContainerView.setVisibility(View.VISIBLE);

                if(wheelItem.wheelWeight > 0){

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)wheelContainerView.getLayoutParams();
                    params.weight = wheelItem.wheelWeight;
                    wheelContainerView.setLayoutParams(params);

                }

                // Index-based setValue below relies on these entries and the maximum being set
                // first.
                customWheelView.setDisplayedValues(wheelItem.dataSource.toArray(new String[size]));
                customWheelView.setMaxValue(size - 1);

                if(TextUtils.isEmpty(wheelItem.currentShowValue)){
                    customWheelView.setValue(wheelItem.currentIndexValue);
                }else{
                    customWheelView.setContentValue(wheelItem.currentShowValue);
                }

                TextView wheelDesp = wheelDialogAttach.getWheelDespViewByIndex(wheelItem.wheelIndex);
                if(wheelDesp != null){
                    if(TextUtils.isEmpty(wheelItem.wheelDesc)){
                        wheelDesp.setVisibility(View.INVISIBLE);
                    }else{
                        wheelDesp.setVisibility(View.VISIBLE);
                        wheelDesp.setText(wheelItem.wheelDesc);
                    }
                }

                customWheelView.setItemLabel(wheelItem.label);
                customWheelView.setVisibility(View.VISIBLE);
                customWheelView.setNormalLineColor(wheelItem.lineColor);
                customWheelView.setNormalTextColor(wheelItem.textColor);
                customWheelView.setNormalLabelColor(wheelItem.labelColor);

                // The 0 default leaves the size from initWheelVisibleItems in place.
                if(wheelItem.textSize > 0){
                    customWheelView.setNormalTextSize(wheelItem.textSize);
                }

                customWheelView.setMiddSignEnable(true);
                customWheelView.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
                    @Override
                    public void onValueChange(CustomWheelView view, int newValue) {
                        if (listener != null) {
                            // wheelItem.wheelIndex is read when the scroll ends, not when the
                            // listener is set, so a later notifyDataChanged that moves this item
                            // also changes the reported slot.
                            listener.onScrollFinish(wheelDialogAttach, wheelItem.wheelIndex,customWheelView.getContentValue(newValue),newValue);
                        }
                    }
                });

                // Fires on each step of a scroll with the old and new entry text, before the
                // finish callback.
                customWheelView.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(CustomWheelView wheelView, int oldVal, int newVal) {
                        if (listener != null) {
                            listener.onScrolling(customWheelView,customWheelView.getContentValue(oldVal),customWheelView.getContentValue(newVal));
                        }
                    }
                });

            }
        }

    }

    public static void showCustomCustomWheelDialog(final BaseActivity activity, String title,String desc,String centerText, final CustomWheelViewDialogAttach wheelDialogAttach, WheelDialogStyle style, final OnCustomWheelDialogListener listener) {

        // The dialog wraps the attach's views; the steps below change those views before show.
        final CustomSlidDialog ccdDialog = CustomSlidDialog.customWheelDialog(activity, wheelDialogAttach);
        ccdDialog.setTitle(title);
        // Set before the style, so BLACK then turns the title white.
        ccdDialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));
        //初始化滚轮的样式
        initCustomWheelStyle(activity,ccdDialog, wheelDialogAttach, style);

        // Unlike the per-wheel caption, an empty dialog description is GONE and takes no space.
        if(!TextUtils.isEmpty(desc)){
            wheelDialogAttach.wheelDesp.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheelDesp.setText(desc);
        }else{
            wheelDialogAttach.wheelDesp.setVisibility(View.GONE);
        }

        ccdDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses first, then reads all three wheels' text in the same click for onSure.
                ccdDialog.dismiss();
                if (listener != null) {
                    listener.onSure(wheelDialogAttach.wheel1.getContentValue(),wheelDialogAttach.wheel2.getContentValue(),wheelDialogAttach.wheel3.getContentValue());
                }
            }
        });

        // The neutral button exists only when centerText is non-empty.
        if(!TextUtils.isEmpty(centerText)){
             ccdDialog.setNeutralButton(centerText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCenter(ccdDialog);
                }
            }
        });
        }

        ccdDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.comm_black_40));
        ccdDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ccdDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Fires for every way the dialog closes, including after OK and Cancel, which already
        // called dismiss.
        ccdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // Runs after all other setup, so what the listener changes here takes effect over the
        // settings above.
        if(listener != null){
            listener.initDialogStyle(ccdDialog);
        }

        ccdDialog.show();
    }

    /**
     * A null or empty list shows nothing. The items are changed in place: an item with
     * WHEEL_INDEX_NONE gets its list position. Example: [A(NONE), B(slot 2), C(NONE), D(NONE)]
     * puts A in slot 0 and B in slot 2. C takes slot 2 as well and, coming later, overwrites B's
     * wheel. D gets 3, fails checkValid and is skipped.
     */
    public static void showCustomWheelDialog(final BaseActivity activity, final String title, final String desc,final String centerText , final List<CustomWheelItem> wheelItems, final WheelDialogStyle style,  final OnCustomWheelDialogListener listener){

        if(wheelItems != null && !wheelItems.isEmpty()){

            // A null root makes the inflated layout the view the dialog gets.
            CustomWheelViewDialogAttach customWheelViewDialogAttach = new CustomWheelViewDialogAttach(activity,null);
            // Runs before the item loop so positive per-item text sizes take effect over the 22dp
            // default.
            customWheelViewDialogAttach.initWheelVisibleItems(5);
            customWheelViewDialogAttach.setBackgroundColor(activity.getResources().getColor(R.color.white));

            for (int i = 0 ; i < wheelItems.size(); i++) {
                CustomWheelItem wheelItem = wheelItems.get(i);
                //未指定滚轮时按列表位置分配
                if (wheelItem.wheelIndex == WHEEL_INDEX_NONE) {
                    wheelItem.wheelIndex = i;
                }

                if(wheelItem.checkValid()){
                    initCustomWheelView(customWheelViewDialogAttach,wheelItem,listener);
                }
            }

            showCustomCustomWheelDialog(activity,title,desc,centerText,customWheelViewDialogAttach,style,listener);

        }
    }

    /**
     * Same as the main overload without a neutral button.
     */
    public static void showCustomWheelDialog(final BaseActivity activity, final String title, final String desc , final List<CustomWheelItem> wheelItems, final WheelDialogStyle style,  final OnCustomWheelDialogListener listener){
        if(wheelItems != null && !wheelItems.isEmpty()){
            showCustomWheelDialog(activity, title, desc, null, wheelItems, style, listener);
        }
    }

    /**
     * WHITE looks the same as NONE, since only BLACK is styled.
     */
    public static void showCustomWheelDialog(final BaseActivity activity, final String title, final String desc , final List<CustomWheelItem> wheelItems, final OnCustomWheelDialogListener listener){
        showCustomWheelDialog(activity, title, desc, wheelItems, WheelDialogStyle.WHITE, listener);
    }

    /**
     * A null description makes the description line GONE.
     */
    public static void showCustomWheelDialog(final BaseActivity activity, final String title , final List<CustomWheelItem> wheelItems, final OnCustomWheelDialogListener listener){
        showCustomWheelDialog(activity, title, null, wheelItems, listener);
    }

    public static void showCustomWheelDialog(final BaseActivity activity, final String title , final List<CustomWheelItem> wheelItems, final WheelDialogStyle style,  final OnCustomWheelDialogListener listener){
        showCustomWheelDialog(activity, title, null, wheelItems, style, listener);
    }

    /**
     * For a caller-built attach: no slot setup and no initWheelVisibleItems happen on this path.
     */
    public static void showDefaultCustomWheelDialog(final BaseActivity activity, final String title, final CustomWheelViewDialogAttach wheelDialogAttach, final OnCustomWheelDialogListener listener) {
        showDefaultCustomWheelDialog(activity, title, wheelDialogAttach, WheelDialogStyle.WHITE, listener);
    }

    public static void showDefaultCustomWheelDialog(final BaseActivity activity, final String title, final CustomWheelViewDialogAttach wheelDialogAttach, WheelDialogStyle style, final OnCustomWheelDialogListener listener) {
        showDefaultCustomWheelDialog(activity, title,null,wheelDialogAttach,style, listener);
    }

    /**
     * No scroll listeners are installed here, so onScrolling and onScrollFinish fire only for
     * wheels set up through showCustomWheelDialog.
     */
    public static void showDefaultCustomWheelDialog(final BaseActivity activity, final String title,final String desc, final CustomWheelViewDialogAttach wheelDialogAttach, WheelDialogStyle style, final OnCustomWheelDialogListener listener) {
        showCustomCustomWheelDialog(activity, title,desc,null, wheelDialogAttach, style, listener);
    }

}
