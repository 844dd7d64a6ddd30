/*
 * Shows a praise prompt with three buttons in the centre of the activity, and dims the activity
 * window from construction until the popup is dismissed. The constructor inflates the layout,
 * wires the buttons to onClick, sizes the window to three quarters of the screen width and lowers
 * the window alpha; onDismiss, registered as the dismiss listener, restores it. Each button
 * dismisses the popup first. The first button does nothing more, the second opens the feedback
 * screen, and the third calls ignoreShow on the praise helper and then opens the market through
 * ChannelMarketUtil.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixnezo.utils.ChannelMarketUtil;
import com.ixnezo.utils.PraisePopupHelper;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.airplug.feedback.FeedBackMainActivity;

/**
 * 赞赏提示窗口
 */
public class CustomPraisePopupWindow extends PopupWindow implements View.OnClickListener,
                        View.OnFocusChangeListener, PopupWindow.OnDismissListener{
    private Activity context;

    public CustomPraisePopupWindow(Activity context) {
        this.context = context;
        initView();
    }

    /**
     * 设置背景透明度
     * @param alpha
     */
    private void darkenBackground(Float alpha) {
        // Changes the alpha of the activity's own window and adds FLAG_DIM_BEHIND; onDismiss
        // passes 1.0 to put the alpha back.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_praise_window, null);
        view.findViewById(R.id.button_praise_one).setOnClickListener(this);
        view.findViewById(R.id.button_praise_two).setOnClickListener(this);
        view.findViewById(R.id.button_praise_three).setOnClickListener(this);
        view.setFocusable(true);
        setContentView(view);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is three quarters of the screen: a 1080 px screen gives 810 px.
        setWidth(ScreenUtil.getScreenWidth() * 3 / 4);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        // The dimming begins here in the constructor, not in show.
        darkenBackground(0.4f);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_praise_one:
                dismiss();
                break;
            case R.id.button_praise_two:
                dismiss();
                // dismiss runs first, so onDismiss restores the alpha before the feedback activity
                // is started.
                FeedBackMainActivity.startMain(context,0);
                break;
            case R.id.button_praise_three:
                dismiss();
                // Calls ignoreShow on the praise helper before the market is opened.
                PraisePopupHelper.instance().ignoreShow();
                ChannelMarketUtil.gotoMarket(context);
                break;
        }
    }

    @Override
    public void onDismiss() {
        darkenBackground(1.0f);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Dismisses the popup when the view this listener is attached to loses focus.
        if (!hasFocus){
            dismiss();
        }
    }

    /**
     * 显示窗口
     */
    public void show(){
        // No offset is applied, so the window sits at the centre of the decor view.
        Runnable runnable = new Runnable () {
            public void run() {
                showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0,0);
            }
        };
        // Posted to the decor view so it runs once the view is ready; otherwise a Handler on the
        // calling thread's looper runs it after 500 ms.
        Window window = context.getWindow();
        if (window != null && window.getDecorView() != null) {
            window.getDecorView().post(runnable);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(runnable, 500);
        }
    }
}
