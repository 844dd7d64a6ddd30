/*
 * Binds a list row that offers up to three radio choices: left, center and right. Their texts come
 * from the data object, and the holder shows only the buttons whose title is non-empty. It picks
 * corner-shaped backgrounds from how many buttons are shown and marks the button whose title
 * equals selectItem. When the checked button in the group changes, the holder reports that
 * button's text to the OnSelectListener. If all three titles are empty, the group and both
 * separator lines are hidden.
 */
package com.galmevo.mcbgw.ui.data;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwNetworkRadData extends BaseHolderData {

    /**
     * Matched by text against titleLeft, then titleCenter, then titleRight; the first equal title
     * is the one marked, so a duplicate title always selects the leftmost button.
     */
    public String selectItem;
    public String titleLeft;
    public String titleCenter;
    public String titleRight;
    /**
     * Receives the text of the newly checked button; the holder installs it only when this field
     * is non-null at bind time.
     */
    public OnSelectListener selectListener;
    @Override
    public int getLayoutId() {
        return R.layout.mbgw_rab_item;
    }

    public static class McbGwNetworkRadHolder extends BaseHolder<McbGwNetworkRadData> {

        private View lineTop;
        private View lineBottom;
        private RadioGroup ragContainer;
        private RadioButton rabLeft;
        private RadioButton rabCenter;
        private RadioButton rabRight;

        public McbGwNetworkRadHolder(View itemView) {
            super(itemView);

            lineTop = findViewById(R.id.view_network_top_line);
            lineBottom = findViewById(R.id.view_network_bottom_line);
            ragContainer = (RadioGroup) findViewById(R.id.rag_network_container);
            rabLeft = (RadioButton) findViewById(R.id.rab_network_left);
            rabCenter = (RadioButton) findViewById(R.id.rab_network_center);
            rabRight = (RadioButton) findViewById(R.id.rab_network_right);
        }

        @Override
        public void onBindView(final McbGwNetworkRadData data, int position) {
            super.onBindView(data, position);

            boolean emptyLeft = SysUtils.Text.isEmpty(data.titleLeft);
            boolean emptyCenter = SysUtils.Text.isEmpty(data.titleCenter);
            boolean emptyRight = SysUtils.Text.isEmpty(data.titleRight);

            // An empty title leaves the button's old text in place, but every such button is
            // hidden by the branches below.
            if (!emptyLeft) {
                rabLeft.setText(data.titleLeft);
            }
            if (!emptyCenter) {
                rabCenter.setText(data.titleCenter);
            }
            if (!emptyRight) {
                rabRight.setText(data.titleRight);
            }

            // With nothing to choose from, the whole block collapses, including both separator
            // lines.
            if (emptyLeft && emptyCenter && emptyRight) {
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);
                ragContainer.setVisibility(View.GONE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
                ragContainer.setVisibility(View.VISIBLE);

                // Holder views are reused across rows, so every selection is cleared before the
                // current one is marked.
                rabLeft.setSelected(false);
                rabCenter.setSelected(false);
                rabRight.setSelected(false);

                // A single visible button gets the plain shape drawable, with no left or right
                // variant.
                if (!emptyLeft && emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);
                    rabCenter.setVisibility(View.GONE);
                    rabRight.setVisibility(View.GONE);

                } else if (emptyLeft && !emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.GONE);
                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);
                    rabRight.setVisibility(View.GONE);

                } else if (emptyLeft && emptyCenter && !emptyRight) {
                    rabLeft.setVisibility(View.GONE);
                    rabCenter.setVisibility(View.GONE);
                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);

                } else if (!emptyLeft && !emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);
                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);
                    rabRight.setVisibility(View.GONE);

                } else if (!emptyLeft || !emptyCenter) {
                    if (!emptyLeft && emptyCenter) {
                        rabLeft.setVisibility(View.VISIBLE);
                        rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);
                        rabCenter.setVisibility(View.GONE);

                    } else if (emptyLeft) {
                        rabLeft.setVisibility(View.GONE);
                        rabCenter.setVisibility(View.VISIBLE);
                        rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);

                    } else {
                        rabLeft.setVisibility(View.VISIBLE);
                        rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);
                        rabCenter.setVisibility(View.VISIBLE);
                        rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_center);
                    }

                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);
                }

                // The row uses the view's selected state rather than checking the button. If
                // selectItem matches no title, no button is marked.
                if (SysUtils.Text.equals(data.selectItem, data.titleLeft)){
                    rabLeft.setSelected(true);

                } else if (SysUtils.Text.equals(data.selectItem, data.titleCenter)){
                    rabCenter.setSelected(true);

                } else if (SysUtils.Text.equals(data.selectItem, data.titleRight)){
                    rabRight.setSelected(true);
                }

                if (data.selectListener != null) {
                    ragContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            // The holder looks up the button by the group's checked id, and the
                            // null check skips the callback when no view is found for that id.
                            RadioButton button = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                            if (button != null) {
                                data.selectListener.onSelect(button.getText().toString());
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Callers get the button's display text, not its position, so they must map text back to a
     * value.
     */
    public interface OnSelectListener {
        void onSelect(String curSelect);
    }
}
