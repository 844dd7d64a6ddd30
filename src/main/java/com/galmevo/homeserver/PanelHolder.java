/*
 * Shows the top panel: a disk-usage gauge, the remaining-percent text, and two port icons that are
 * dimmed when a port is not connected. The activity fills PanelHolderData on each refresh with the
 * usage percent, a BitSet of port connections, the layout height and the device SN. When Config's
 * isWujia is true the logo is shown, and tapping it opens a dialog. The dialog's button starts
 * another installed app by package name, passing the user name, stored password and SN. If that
 * app, the misc info or the bound data is missing, a toast appears instead.
 */
package com.galmevo.homeserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.dialog.OtherAppDialog;
import com.galmevo.airplug.R;
import com.galmevo.homeserver.ui.view.HomeServerPanelView;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.BitSet;

/**
 * 家庭服务器面板holder
 */
public class PanelHolder extends BaseHolder<PanelHolder.PanelHolderData> {

    private HomeServerPanelView mPanelView;
    private View mEth0;
    private View mEth1;
    private ImageView mLogo;
    private TextView mTvPercent;
    /**
     * Alpha for a port icon whose bit is clear; connected ports are drawn fully opaque.
     */
    private static final float SF_DISCONNECT_ALPHA = 0.4f;

    //顶部的padding占布局高度的百分比
    private final float mPaddingTopScale = 0.07f;

    public PanelHolder(View view) {
        super(view);
        mPanelView = (HomeServerPanelView) findViewById(R.id.hspv_panel);
        // imgv_eth1 maps to BitSet index 0 and imgv_eth2 to index 1.
        mEth0 = findViewById(R.id.imgv_eth1);
        mEth1 = findViewById(R.id.imgv_eth2);
        mLogo = (ImageView)findViewById(R.id.imgv_logo);
        mTvPercent = (TextView)findViewById(R.id.tv_percent) ;
        if(!Config.getInstance().isWujia()){
            mLogo.setVisibility(View.GONE);
        }else{
            mLogo.setVisibility(View.VISIBLE);
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OtherAppDialog mdialog = new OtherAppDialog(v.getContext());
                    mdialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LnkgMiscInfo miscInfo = CLib.ClLaMiscInfoGet();

                            Context context = v.getContext();
                            // The SN is read from the data bound at click time, so it reflects the
                            // latest refresh.
                            PanelHolderData bindData = getBindData();
                            //创建自动启动nas app的特定意图
                            Intent app = context.getPackageManager().getLaunchIntentForPackage("com.galaxwind.nas");
                            if(app == null || miscInfo == null || bindData == null){
                                //无法跳转时提示
                                Toast.makeText(context, context.getString(R.string.homeserver_jump_no_install_app), Toast.LENGTH_LONG).show();
                            }else{
                                app.putExtra("username",miscInfo.user_name);
                                app.putExtra("password",Config.getInstance().getUserPasswd());
                                app.putExtra("servicesn",bindData.SN);
                                context.startActivity(app);
                            }
                            // The dialog closes whether or not the launch happened.
                            mdialog.dismiss();
                        }
                    });
                    mdialog.show();
                }
            });
        }
    }

    @Override
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
        // Draws nothing for the panel and returns true.
        return true;
    }

    @Override
    public void onBindView(PanelHolderData bindData, int position) {
        super.onBindView(bindData, position);
        if (bindData.mLayoutHeight > 0) {
            //按布局高度设置高度和顶部padding
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params != null) {
                params.height = bindData.mLayoutHeight;
                // Top padding is 7% of the height; 592 px, for example, gives 41 px after
                // truncation.
                int paddingTop = (int) (bindData.mLayoutHeight * mPaddingTopScale);
                itemView.setPadding(0, paddingTop, 0, 0);
            }
        }

        mPanelView.setValue(bindData.mPercentValue);
        mEth0.setAlpha(bindData.getEthLine(0)? 1.0f: SF_DISCONNECT_ALPHA);
        mEth1.setAlpha(bindData.getEthLine(1)? 1.0f: SF_DISCONNECT_ALPHA);

        // The remaining percent is 100 minus used, put in place of the first "XX" in the localized
        // string; 30 used, for example, shows 70.
        mTvPercent.setText(itemView.getContext().getString(R.string.home_server_disk_remain).replaceFirst
                ("XX",String.valueOf(100 - bindData.mPercentValue)));

    }

    public static class PanelHolderData extends BaseHolderData {

        /**
         * Bits start as false, so a port that is never set reads as disconnected.
         */
        public BitSet ethLine = new BitSet();
        public int mPercentValue;
        //布局高度
        public int mLayoutHeight;
        public long SN; //设备SN

        public boolean getEthLine(int index) {
            return ethLine.get(index);
        }

        public void setEthLine(int index, boolean connect) {
            this.ethLine.set(index, connect);
        }

        @Override
        public int getLayoutId() {
            return R.layout.home_server_panel_holder;
        }
    }

}
