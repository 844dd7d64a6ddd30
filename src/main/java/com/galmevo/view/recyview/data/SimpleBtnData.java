/*
 * Data for a single button row, plus its holder. The holder registers itself once as the button's
 * click listener. Each click is forwarded to the onClickListener of whichever data is bound at
 * that moment, so rebinding needs no new listener.
 */
package com.galmevo.view.recyview.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 通用的按钮holder的数据类
 */
public class SimpleBtnData extends BaseHolderData {
    /*-----------------------   需要设置的数据    ----------------------------*/
    /** 按钮的可见性值 */
    public int visible = View.VISIBLE;
    /** 按钮点击后的事件监听  */
    public View.OnClickListener onClickListener;
    /** 按钮上的文字 */
    public String title;
    /** 按钮是否可点 */
    public boolean enable;
    /*--------------------------   end   --------------------------------*/

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_btn;
    }


    public static final class SimpleBtnHolder extends BaseHolder<SimpleBtnData> implements View.OnClickListener {

        /**
         * This initializer runs right after super(itemView) returns and before the constructor
         * body, so findViewById can already use the item view.
         */
        private Button mBtnSure = (Button) findViewById(R.id.btn_recv_item_sure);

        public SimpleBtnHolder(View itemView) {
            super(itemView);
            mBtnSure.setOnClickListener(this);
        }

        @Override
        public void onBindView(SimpleBtnData data, int position) {
            super.onBindView(data, position);
            mBtnSure.setVisibility(data.visible);
            mBtnSure.setText(SysUtils.Text.stringNotNull(data.title));
            // enable defaults to false, so the button stays disabled unless the data sets it.
            mBtnSure.setEnabled(data.enable);
        }

        @Override
        public void onClick(View v) {
            SimpleBtnData btnData = getBindData();
            // With no bound data or no listener, the click does nothing.
            if (btnData != null && btnData.onClickListener != null) {
                btnData.onClickListener.onClick(v);
            }
        }
    }
}
