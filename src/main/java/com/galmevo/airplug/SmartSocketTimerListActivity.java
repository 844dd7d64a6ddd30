/*
 * Shows a device's timer list and lets the user add, edit, delete and enable or disable timers.
 * Intent extras pick one of three data sources. RF slaves and common RF timers read a CommTimer
 * list from the slave's comm_timer. Common UDP timers read it from the device's com_udp_info. Any
 * other device reads a DevTimer array through its TimerApi. getAndRefreshDev re-reads the chosen
 * source and hands it to getTimerList, which binds one of two adapters. CallbackHandler reloads on
 * device events and turns failure codes into toasts. A background timer asks the TimerApi to
 * refresh every 5 s, while controlCounter and refreshEnable hold off rebinding after a local
 * enable toggle so a stale reload does not undo it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity's own onClick is the add-timer action, wired both to the title add button and to
 * the empty-list placeholder.
 */
public class SmartSocketTimerListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate as the common-UDP-timer mode flag. It is passed back out
     * to the edit page so that page sees the same mode.
     */
    public static final String SF_KEY_COMM_TIMER_LIST = "com.timer.list.comm";
    public static final int MAX_TIMER_COUNT_RF = 8;
    /**
     * Cap applied when the device type class is an HtchpDev. It overrides the default of
     * MAX_TIMER_COUNT.
     */
    private static final int MAX_TIMER_COUNT_HTCHP = 3;
    /**
     * Starting cap for maxTimerNum. It stays in force in RF modes when the device reports no
     * positive max_timer_count, and in device-type mode for non-Htchp devices.
     */
    public static final int MAX_TIMER_COUNT = 20;
    /**
     * Request code used when a row opens the CommTimer edit page for a result; onActivityResult
     * only patches data for this code.
     */
    public static final int ADD_TIMER_REQUEST_CODE = 255;
    /**
     * Milliseconds used both as the period of the background refresh timer and as the delay before
     * reloads resume after an RF enable toggle.
     */
    public static final int TIMER_DELAY_REFRESH = 5000;
    /**
     * Number of successful DevTimer enable toggles not yet answered by the device. While it is
     * above zero, getTimerList keeps the adapter's old data. Example: two quick toggles make it 2,
     * and one failure callback drops it to 1, so rows still do not rebind. A reset callback or
     * onPause sets it back to 0.
     */
    private int controlCounter = 0;
    /**
     * Pixel width of the slide-to-delete area, applied to every row position on each bind.
     */
    private int swipeWidth = 0;
    private SwipeList lv_timer_list;
    private TimerListAdapter myTimerAdapter;
    private RFTimerListAdapter rfTimerListAdapter;
    private DevInfo dev = null;
    private RelativeLayout rlNoContent;
    /**
     * Handle of the device or slave. It is the key for every library call and the filter for
     * incoming callbacks, and it defaults to 0 when the extra is absent.
     */
    private int handle;
    private Slave slave = null;
    /**
     * Size of the list last loaded. Together with maxTimerNum it decides whether the add action
     * opens an edit page. onActivityResult also bumps it on a successful add so a second add is
     * capped before the reload lands.
     */
    private int timerCount = 0;
    /**
     * While true, onClick ignores add requests. onActivityResult clears it on return from the edit
     * page, and other classes can set it through setAddClicked.
     */
    private boolean addClicked = false;
    private boolean showTitle = true;
    private boolean rfSlave;
    private boolean isCommRFTimer;
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private Handler refreshHandler;
    /**
     * Limit for timerCount; getAndRefreshDev resets it per mode (device value, 32, or the Htchp
     * cap).
     */
    private int maxTimerNum = MAX_TIMER_COUNT;
    /**
     * Set for HtchpDev devices. It hides repeat text and makes 0xFFFF-duration period timers show
     * both the on and off sides.
     */
    private boolean isHtchp = false;
    private boolean isCommTimer;
    private TextView tvNoContent;
    private View topPad;
    /**
     * When false, getAndRefreshDev returns at once in RF modes so a reload cannot overwrite a
     * toggled row. postEnableCtrl clears it and refreshDelay sets it again.
     */
    private boolean refreshEnable = true;
    private Runnable refreshDelay;
    /**
     * CommTimerInfo source for both RF modes and the common UDP mode. RF row clicks require it to
     * be non-null before opening the edit page.
     */
    private CommTimerInfo rfTimerInfo;
    /**
     * DevTimer array used only in device-type mode. It stays null in the CommTimer modes, which is
     * why the empty check and the max-count toasts test it.
     */
    private DevTimer timers[];
    /**
     * TimerApi of the device type class. It supplies the timers, tells period timers from LED
     * timers, opens edit pages and drives the periodic refresh.
     */
    private TimerApi timerObj;
    /**
     * CommTimer list used by the RF and common modes. It is the same list the RF adapter indexes
     * into, so sorting it reorders rows and click positions together.
     */
    private ArrayList<CommTimer> commTimers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = this.getIntent().getExtras();
        if (null == bd) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            com.ixnezo.utils.Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            this.finish();
            return;
        }
        // A missing handle falls back to 0, which will not match any callback unless a real object
        // has that handle.
        this.handle = bd.getInt("handle", 0);
        this.showTitle = bd.getBoolean("ShowTitle", true);
        this.rfSlave = bd.getBoolean("rfSlave", false);
        this.isCommRFTimer = bd.getBoolean("isCommRFTimer", false);
        isCommTimer = bd.getBoolean(SF_KEY_COMM_TIMER_LIST, false);
        
        // The immerse flag must be applied before setContentView so the window style is in place
        // when the layout is built.
        final boolean immerseScreen = bd.getBoolean("immerse", false);
        setImmerseAdjustEnable(immerseScreen);
        setTabImmerseStyle(immerseScreen);
        
        setContentView(R.layout.plug_timer_list);

        setTitle(getString(R.string.air_timer));
        // Width of the per-row slide container, later applied per position by both adapters.
        swipeWidth = this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        // title显示
        this.setTitleVisibility(showTitle);
        // Without a title bar, the error status area is allowed to cover the full screen instead
        // of sitting under the title.
        if (false == showTitle) {
        	setStatusErrFullScreenEnabled(true);
        }
        
        // The views looked up in initSubView (list, placeholder, text) must exist before
        // getAndRefreshDev below changes their visibility.
        initClick();
        getAndRefreshDev();
        // RF modes also ask the library to re-fetch timers from the device; the answer comes back
        // through CallbackHandler and causes another getAndRefreshDev.
        if (rfSlave || isCommRFTimer) {
            CLib.ClRfTimerRefresh(handle);
        }
        // The periodic refresh starts only after the first load, so its first tick, 200 ms later,
        // sees timerObj already set in device-type mode.
        this.initRefreshTask();
    }

    /**
     * Re-reads the device for the current mode, takes its timers and cap, and closes the screen if
     * the device is missing, offline, or has no timer API. It then shows either the list through
     * getTimerList or the empty placeholder. Every later reload (callbacks, edit results, delayed
     * re-enable) comes through here.
     */
    private void getAndRefreshDev() {
        if (rfSlave || isCommRFTimer) {
            // Only the RF branches honour refreshEnable; the common and device-type modes always
            // reload.
            if (refreshEnable == false) return;
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (null != obj && null != obj.dev_info) {
                dev = obj.dev_info;
                // Only a Slave supplies comm_timer. For a plain device object, dev is set but
                // rfTimerInfo keeps whatever it held before.
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                    rfTimerInfo = slave.comm_timer;
                    Log.i("msg", rfTimerInfo.toString());
                }
            }
        } else if (isCommTimer) {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (null != dev && null != dev.com_udp_info) {
                rfTimerInfo = dev.com_udp_info.comm_timer;
            }
        } else {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        }
        // Any mode ends here when no device could be resolved for the handle; the activity toasts
        // and finishes.
        if (null == dev) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            com.ixnezo.utils.Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            this.finish();
            return;
        }
        // Being offline also closes the activity, so reaching the lines below means dev.is_online
        // is true.
        if (false == dev.is_online) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
            return;
        }

        if (rfSlave || isCommRFTimer) {
            if (rfTimerInfo != null) {
                commTimers = rfTimerInfo.getTimerList();
                // The device's own limit wins only when positive. Example: max_timer_count 0
                // leaves maxTimerNum at its prior value, 20 on first load.
                if(rfTimerInfo.max_timer_count>0)maxTimerNum = rfTimerInfo.max_timer_count;
            }
            if (null != commTimers) {
                timerCount = commTimers.size();
            }
        } else if (isCommTimer) {
            if (rfTimerInfo != null) {
                commTimers = rfTimerInfo.getTimerList();
            }
            if (null != commTimers) {
                timerCount = commTimers.size();
            }
            // Common UDP timers use a fixed cap of 32 whatever the device reports.
            maxTimerNum = 32;
        } else {
        	// Device-type mode: the type class decides both the cap and the TimerApi. An unknown
        	// type leaves timerObj null, which closes the screen below.
        	WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        	if (wudev != null) {
        		if (wudev instanceof HtchpDev) {
        			maxTimerNum = MAX_TIMER_COUNT_HTCHP;
        			isHtchp = true;
        		}
        		timerObj = wudev.getTimerApi(dev);
        	}
            
            if (null == timerObj) {
                AlertToast.showAlert(this, getString(R.string.not_support_timer));
                this.finish();
                return;
            }
            // timerCount stays at its previous value when getTimers returns null, but the empty
            // check below still shows the placeholder.
            this.timers = timerObj.getTimers();
            if (null != this.timers) {
                timerCount = timers.length;
            }
        }
        // Only the active mode's source is ever non-null, so this reduces to that source being
        // null or empty. In that case the placeholder, which is also clickable to add a timer,
        // replaces the list.
        if ((null == timers || timers.length <= 0)
                && ((null == commTimers || commTimers.size() <= 0))) {
            if (dev.is_online) {
                lv_timer_list.setVisibility(View.GONE);
                rlNoContent.setVisibility(View.VISIBLE);
                tvNoContent.setText(getString(R.string.no_info_tip));
            } else {
                lv_timer_list.setVisibility(View.GONE);
                rlNoContent.setVisibility(View.VISIBLE);
                tvNoContent.setText(getString(R.string.sys_dev_offline));
            }
        } else {
            rlNoContent.setVisibility(View.GONE);
            lv_timer_list.setVisibility(View.VISIBLE);
            getTimerList();
        }
    }

    /**
     * reset=true clears the pending-toggle count. Otherwise one pending toggle is counted as
     * answered, never going below 0; example: 0 stays 0, 3 becomes 2.
     */
    private void handleCounter(boolean reset) {
        if (reset) {
            controlCounter = 0;
        } else {
            controlCounter--;
            if (controlCounter < 0) {
                controlCounter = 0;
            }
        }
    }

    @Override
    public void CallbackHandler(int what, int objhandle, int param) {
        super.CallbackHandler(what, objhandle, param);
        if (objhandle != handle || isFinishing()) {
            return;
        }
        switch (what) {
            // Code 4 reloads the data. The status check runs only outside the RF modes and only
            // when the title bar is shown.
            case 4:
                if (!rfSlave && !isCommRFTimer) {
                    getAndRefreshDev();
                    if (showTitle) {
                        checkStatus(what, objhandle, dev);
                    }
                } else {
                    getAndRefreshDev();
                }
                break;

            // These codes refresh the status display and clear the pending-toggle count, so the
            // next getTimerList rebinds DevTimer rows even if some toggles were never answered.
            case 1:
            case 2:
            case 3:
            case 11:
                if (showTitle) {
                    checkStatus(what, objhandle, dev);
                }
                if (handle == objhandle) handleCounter(true);
                break;
            case 1250:
                // In CommTimer modes timers is null, so this always shows the generic
                // modify-failed text. In device-type mode the limit text is used once the array
                // holds maxTimerNum entries, e.g. 3 of 3 for an Htchp device.
                if (null != timers && timers.length >= maxTimerNum) {
                    AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                } else {
                    AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                }
                // A failed modify counts as one answered toggle.
                handleCounter(false);
                break;
            // These codes only count one answered toggle, with no message.
            case 1203:
            case 1297:
            case 1298:
                handleCounter(false);
                break;

            case 1255:
            case 2003:
                AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
                break;
            // Same message choice as code 1250, but it leaves controlCounter unchanged.
            case 1804:
                if (null != timers && timers.length >= maxTimerNum) {
                    AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                } else {
                    AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                }
                break;
            // Code 1261 opens the device info edit page and also toasts a message centred on
            // screen.
            case 1261:
                Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", handle);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
            
            case 2002:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            // Uses the application context so the toast is not tied to this activity's window.
            case 2004:
            	AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
            	break;
            default:
                break;
        }
    }

    /**
     * Binds the current source to the list. The adapter for the mode is created and attached on
     * the first call only, and each call sorts the source in place by its natural order before
     * handing it over. The same object is passed back in each time, so rows and their captured
     * positions follow the sorted order.
     */
    protected void getTimerList() {
        if (rfSlave || isCommTimer || isCommRFTimer) {
            if (null == rfTimerListAdapter) {
                rfTimerListAdapter = new RFTimerListAdapter(this);
                rfTimerListAdapter.setData(commTimers);
                lv_timer_list.setAdapter(rfTimerListAdapter);
            }
            if (null != commTimers) {
                Collections.sort(commTimers);
            }
            rfTimerListAdapter.setData(commTimers);
            rfTimerListAdapter.notifyDataSetChanged();
        } else {
            if (null == myTimerAdapter) {
                myTimerAdapter = new TimerListAdapter(this);
                myTimerAdapter.setData(timers);
                lv_timer_list.setAdapter(myTimerAdapter);
            }
            if (null != timers) {
                Arrays.sort(timers);
            }
            // DevTimer rows are left untouched while toggles are pending. Example: controlCounter
            // 1 and a refresh reloading a timer as still disabled would otherwise uncheck the box
            // the user just set.
            if (controlCounter <= 0) {
                myTimerAdapter.setData(timers);
                myTimerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both the title add button and a tap on the empty placeholder route to onClick.
     */
    private void initClick() {
        this.addTitleButton(R.drawable.com_title_add, this);
        // 添加定时
        rlNoContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (rfSlave || isCommTimer || isCommRFTimer) {
            if (!addClicked && DevInfo.checkLoginType(handle, this, this.getBaseContext())) {
                // The type class is looked up by handle here; it shadows the dev field inside this
                // block only.
                final WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(handle);
                if (invalidDevStatus(dev)) {
                    return;
                }
                if (timerCount >= maxTimerNum) {
                    AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                } else {
                    // Edit page choice. Common RF mode uses commRFAddTimer. Common UDP mode uses
                    // the type class's own page when it has one and the generic period page
                    // otherwise. RF slaves always use the generic period page with their flags.
                    if (!rfSlave) {
                        if (isCommRFTimer) {
                            commRFAddTimer();
                        } else {
                            if (dev != null) {
                                UIHelper.showCommPeriodTimerEditPage(this, handle, 0, dev.getTimerEditPageClass());
                                return;
                            }
                            UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
                        }
                    } else {
                        UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
                    }
                }
            }
        } else {
            // Device-type mode needs no IR check and opens the period timer page through timerObj.
            if (!addClicked && DevInfo.checkLoginType(handle, this, this.getBaseContext())) {
                if (timerCount >= maxTimerNum) {
                    AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                } else {
                    UIHelper.showPeriodTimerEditPage(this, timerObj, handle, 0);
                }
            }
        }
    }

    /**
     * Picks the edit page for a new common RF timer. Example: a slave type whose page is
     * PeriodTimerEditActivity is redirected to CommTimerEditActivity, any other page class is used
     * as-is, and without a slave or type class CommTimerEditActivity is used.
     */
    private void commRFAddTimer() {
        Class targetClazz = CommTimerEditActivity.class;
        if (slave != null) {
            final WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if (null != dev) {
                targetClazz = dev.getTimerEditPageClass()==PeriodTimerEditActivity.class ? CommTimerEditActivity.class : dev.getTimerEditPageClass();
            }
        }
        UIHelper.showCommPeriodTimerEditPage(this, handle, 0, targetClazz);
    }

    public void setAddClicked(boolean addClicked) {
        this.addClicked = addClicked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == ADD_TIMER_REQUEST_CODE) {
            setAddClicked(false);
            if (resultCode == 1) {// add_CMD_OK
                timerCount++;
                // The extras are read only in this branch, which assumes the edit page returned
                // data with id, hour, min, week and duration.
                if (rfSlave) {
                    Bundle b = data.getExtras();
                    byte id = b.getByte("id");
                    byte hour = b.getByte("hour");
                    byte min = b.getByte("min");
                    byte week = b.getByte("week");
                    short duration = b.getShort("duration");
                    if (null != commTimers && 0 != commTimers.size()) {
                        for (int i = 0; i < commTimers.size(); i++) {
                            CommTimer commTimer = commTimers.get(i);
                            // Ids are compared as byte, and each match triggers a full
                            // getTimerList redraw.
                            if (commTimer.id == id) {
                                commTimer.hour = hour;
                                commTimer.min = min;
                                commTimer.week = week;
                                commTimer.duration = duration;
                                getTimerList();
                            }
                        }
                    }
                }
            }
        }
        if (false == rfSlave) {
            getAndRefreshDev();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rfSlave || isCommRFTimer) {
            CLib.ClRfTimerRefresh(handle);
        }
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handleCounter(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseRefreshTask();
    }

    /**
     * Adapter for device-type mode rows. Each row shows a DevTimer as either a single description
     * or on/off times, with an enable checkbox, an optional LED icon and slide-to-delete.
     */
    private class TimerListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private DevTimer timers[];

        private TimerListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return this.timers == null ? 0 : timers.length;
        }

        @Override
        public Object getItem(int i) {
            return timers[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                holder = new ViewHolder();
                holder.initSubView(view);
                AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DevTimer timer = timers[position];
            if (timerObj.isPeriodTimer()) {
                PeriodTimer pTimer = (PeriodTimer) timer;
                // A 0xFFFF duration on a non-Htchp period timer shows only one side: the on time
                // when onoff is true, otherwise only the off time. Any other duration, or any
                // Htchp timer, shows both times.
                if (pTimer.duration == 0xFFFF && !isHtchp) {
                    if (pTimer.onoff) {// 只开 无关 (时间和开)
                        holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                        holder.tvbeginTime.setVisibility(View.VISIBLE);
                        holder.tvEndTime.setVisibility(View.GONE);
                        holder.tvEndOnOff.setVisibility(View.GONE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                        holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvbeginTime.setText(pTimer.getOnTimeDesc());
                    } else {// 只关 无关 (时间和关)
                        holder.tvBeginOnOff.setVisibility(View.GONE);
                        holder.tvbeginTime.setVisibility(View.GONE);
                        holder.tvEndTime.setVisibility(View.VISIBLE);
                        holder.tvEndOnOff.setVisibility(View.VISIBLE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                        holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvEndTime.setText(pTimer.getOffTimeDesc());
                    }
                } else {
                    holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setVisibility(View.VISIBLE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvbeginTime.setText(pTimer.getOnTimeDesc());
                    holder.tvEndTime.setText(pTimer.getOffTimeDesc());
                    holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    // The cross-day marker is reused from a recycled row, so it is shown or hidden
                    // explicitly on every bind.
                    if(pTimer.isCrossDay()){
                    	holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    	holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                    }else{
                    	holder.tvEndCrossDay.setVisibility(View.GONE);
                    }
                }
            } else {
                // Non-period timers show one description in the begin-time view with the end views
                // hidden.
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
            }
            // The icon is only styled for LED timers; setTimerIconStyle is the only place the icon
            // is made visible.
            if (timerObj.isLedTimer()) {
                setTimerIconStyle(timers[position], holder.imgvListIcon);
            }

            // The begin label follows onoff, while the end label is always the off text, since
            // only the both-sides layout shows it.
            if (timer.onoff) {
                holder.tvBeginOnOff.setText(timer.getOnDesc(SmartSocketTimerListActivity.this));
            } else {
                holder.tvBeginOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
            }
            holder.tvEndOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
            String weeks = timer.getRepeatDesc(SmartSocketTimerListActivity.this);
            // The repeat line is hidden when empty and always hidden for Htchp devices.
            if (null != weeks && weeks.length() != 0 && !isHtchp) {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(weeks);
            } else {
                holder.week.setVisibility(View.GONE);
            }
            holder.enable.setChecked(Boolean.valueOf(timer.enable));
            setTextColor(holder, timer);

            lv_timer_list.setSlideWidth(position, swipeWidth);
            addClickListener(holder, position);
            return view;
        }

        /**
         * Chooses the LED row icon. Disabled timers get the unavailable icon and enabled
         * off-timers get the off icon. Enabled on-timers in non-WC mode with modeId 0 get the
         * white icon for white colour, or the light icon tinted with the timer's r,g,b. Other
         * on-timers get the white icon when cold is above 50 (e.g. 60) and the light icon
         * otherwise.
         */
        private void setTimerIconStyle(DevTimer timer, ImageView imageView) {
            int imgId = R.drawable.img_lede_timer_list_icon_light;
            // The colour filter is cleared first because a recycled row may carry a tint from
            // another timer.
            imageView.clearColorFilter();

            if (timer.enable) {
                // The cast depends on the caller only calling this when the TimerApi reports LED
                // timers.
                LedeLampTimerInfo ledTimer = (LedeLampTimerInfo)timer;
                if (ledTimer.onoff) {
                    if (!ledTimer.isWcMode() && ledTimer.modeId == 0) {
                        if (ledTimer.isWhiteColor()) {
                            imgId = R.drawable.img_lede_timer_list_icon_white;
                        } else {
                            imageView.setColorFilter(Color.rgb(ledTimer.r, ledTimer.g, ledTimer.b));
                        }
                    }else if(ledTimer.cold>50){
                    	imgId = R.drawable.img_lede_timer_list_icon_white;
                    }
                } else {
                    imgId = R.drawable.img_lede_timer_list_icon_off;
                }
            } else {
                imgId = R.drawable.img_lede_timer_list_icon_na;
            }

            imageView.setImageResource(imgId);
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the three per-row actions: tap to edit, slide to delete, and the enable checkbox.
         * Each checks the index against the current array before use.
         */
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) {
                        if (null != timers && position < timers.length && null != timerObj) {
                            timerListItemToEditPage(position);
                        }
                    }
                }
            });
            // Deleting needs permission 704 and sends del for the timer at this position. A
            // non-zero result toasts, and the open swipe is closed in every case.
            holder.slideDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(704)) {
                        return;
                    }
                    if (null != timers && position < timers.length) {
                        int ret = timers[position].del(handle);
                        if (ret != 0) {
                            AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
                        }
                    }
                    lv_timer_list.cancelSwipe();
                }
            });
            // Android has already flipped the checkbox by the time this runs. Without permission
            // the data is reloaded so rows are rebound from stored state, if no toggles are
            // pending.
            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(704)) {
                        // 刷新一下定时列表，防止误操作
                        getAndRefreshDev();
                        return;
                    }
                    // On success the toggle is counted as pending, and getTimerList holds the old
                    // data until a callback decrements or resets the count.
                    if (DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()) && null != timers) {
                        if (position < timers.length) {
                            DevTimer timer = timers[position];
                            timer.enable = holder.enable.isChecked();
                            setTextColor(holder, timer);
                            int ret = timer.modify(handle);
                            if (ret != 0) {
                                AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.common_fail));
                            } else {
                                controlCounter++;
                            }
                            
                            if (timerObj.isLedTimer()) {
                                setTimerIconStyle(timers[position], holder.imgvListIcon);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Opens the edit page with a style code: 1 for an on-only and 2 for an off-only period
         * timer (duration 0xFFFF), 3 for an on/off pair, and 0 for non-period timers.
         */
        private void timerListItemToEditPage(int position) {
            int type = 0;
            DevTimer timer = timers[position];
            if (timerObj.isPeriodTimer() && timer instanceof PeriodTimer) {
                PeriodTimer ptimer = (PeriodTimer) timer;
                if (0xFFFF == ptimer.duration) {
                    if (ptimer.onoff) {// 只开 无关 (时间和开)
                        type = 1;
                    } else {// 只关 无关 (时间和关)
                        type = 2;
                    }
                } else {// 时间，开，无关，时间，关
                    type = 3;
                }
            }
            timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, timer.id, type);
        }

        public void setData(DevTimer[] timers) {
            this.timers = timers;
        }
    }

    /**
     * Only an RFWuKongDev whose stat reports an invalid IR id is treated as invalid; it then
     * offers the match page and stops the add. Any other type, or no stat, passes.
     */
    private boolean invalidDevStatus(WuDev dev) {
        boolean invalid = false;
        if (dev instanceof RFWuKongDev) {
            RfWukongStat stat = RFWuKongDev.getRfWukongStat(this.handle);
            if (stat != null && stat.isIrIdInvalid()) {
                invalid = true;
                showGotoMatchPageDialog();
            }
        }
        return invalid;
    }

    /**
     * Adapter for the three CommTimer modes. It lays out rows by CommTimer.type, takes labels from
     * state strings or the timer's descriptions, and sends delete and enable changes through the
     * library call for the current mode.
     */
    private class RFTimerListAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private ArrayList<CommTimer> commtimers;

        public RFTimerListAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The list must have been set before the adapter is attached, which getTimerList
            // ensures for a non-null source.
            return commtimers.size();
        }

        @Override
        public Object getItem(int position) {
            return commtimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommTimer timer = commtimers.get(position);
            if (timer.type == 1) {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvBeginOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_on));
            } else if (timer.type == 2) {
                holder.tvBeginOnOff.setVisibility(View.GONE);
                holder.tvbeginTime.setVisibility(View.GONE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndOnOff.setVisibility(View.VISIBLE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_off));
            } else if (timer.type == 3) {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
                holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvBeginOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_on));
                holder.tvEndOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_off));
                if (timer.isCrossDay()) {
                    holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                } else {
                    holder.tvEndCrossDay.setVisibility(View.GONE);
                }
            } else if (timer.type == 0) {
                if (timer.duration == 0) {
                    holder.tvBeginOnOff.setVisibility(View.GONE);
                    holder.tvbeginTime.setVisibility(View.GONE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setVisibility(View.GONE);
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                    holder.tvEndOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_off));
                } else {
                    holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setVisibility(View.VISIBLE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                    holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
                    holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvBeginOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_on));
                    holder.tvEndOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_off));
                    if(timer.isCrossDay()){
                    	holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    	holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                    }else{
                    	holder.tvEndCrossDay.setVisibility(View.GONE);
                    }
                }
            } else if (timer.type == 4 || timer.type == 5) {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                if (timer.type == 5) {
                    holder.tvEndTime.setVisibility(View.GONE);
                    holder.tvEndOnOff.setVisibility(View.GONE);
                } else {
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                }
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
                holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
                holder.tvEndOnOff.setText(SmartSocketTimerListActivity.this.getResources().getString(R.string.state_off));
                if (timer.isCrossDay()) {
                    holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                } else {
                    holder.tvEndCrossDay.setVisibility(View.GONE);
                }
            }
            // In common UDP mode this overwrites both on/off labels set above.
            holder.setTimerOnOffDesp(timer);
            // The repeat text is built from the timer's week value and hidden when empty.
            String weeks = TimeUtils.getWeek(timer.week, SmartSocketTimerListActivity.this);
            if (null != weeks && weeks.length() != 0) {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(weeks);
            } else {
                holder.week.setVisibility(View.GONE);
            }
            holder.enable.setChecked(timer.enable);
            setTextColor(holder, timer);
            lv_timer_list.setSlideWidth(position, swipeWidth);
            addClickListener(holder, position);
            return convertView;
        }

        /**
         * Same three row actions as the DevTimer adapter, but delete and enable use the library
         * call for the mode: CLib for RF slaves, the CommTimer's own methods for common RF, and
         * CommUdpInfo for common UDP.
         */
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) {
                        if (null != commtimers && position < commtimers.size() && null != rfTimerInfo) {
                            timerListItemToEditPage(position);
                        }
                    }
                }
            });
            holder.slideDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(704)) {
                        return;
                    }
                    if (null != commtimers && position < commtimers.size()) {
                        // The initial 1 is overwritten in every branch below.
                        int ret = 1;
                        if (rfSlave) {
                            ret = CLib.ClRfTimerDel(handle, commtimers.get(position).id, 0);
                        } else if (isCommRFTimer) {
                            ret = commtimers.get(position).del(handle, 0);
                        } else {
                            ret = CommUdpInfo.ClCommTimerDel(handle, commtimers.get(position).id);
                        }
                        if (ret != 0) {
                            AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
                        }
                    }
                    lv_timer_list.cancelSwipe();
                }
            });
            // An accepted toggle starts postEnableCtrl, which blocks RF reloads for
            // TIMER_DELAY_REFRESH ms. In common UDP mode getAndRefreshDev does not read
            // refreshEnable, so reloads still happen there.
            holder.enable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(704)) {
                        // 刷新一下定时列表，防止误操作
                        getAndRefreshDev();
                        return;
                    }
                    if (DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()) && null != commtimers) {
                        if (position < commtimers.size()) {
                            CommTimer timer = commtimers.get(position);
                            
                            timer.enable = holder.enable.isChecked();
                            setTextColor(holder, timer);
                            int ret = 1;
                            if (rfSlave) {
                                ret = CLib.ClRfTimerSet(handle, timer, 0);
                            } else if (isCommRFTimer) {
                                ret = timer.modify(handle, 0);
                            } else {
                                ret = CommUdpInfo.ClCommTimerSet(handle, timer);
                            }
                            if (ret != 0) {
                                AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.common_fail));
                            } else {//成功以后需要禁用刷新，否则和cb冲突
                            	postEnableCtrl();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Maps CommTimer.type to an edit style for the generic page: 1 and 5 give 1, 2 gives 2, 3
         * and 4 give 3, others give 0. When the slave's or device's type class is found, its own
         * page is used and gets the raw type. Example: type 4 gives style 3 on
         * PeriodTimerEditActivity but style 4 on a type-specific page.
         */
        private void timerListItemToEditPage(int position) {
            Intent intent = new Intent();
            byte type = 0;
            CommTimer timer = commtimers.get(position);
            if (timer.type == 1 || timer.type == 5) {
                type = 1;
            } else if (timer.type == 2) {
                type = 2;
            } else if (timer.type == 3 || timer.type == 4) {
                type = 3;
            }

            final WuDev dev;
            if (slave != null) {
                dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            } else {
                dev = ShareData.getDevTypeCallback().getDevTypeClass(SmartSocketTimerListActivity.this.dev);
            }
            if (dev == null) {
                intent.setClass(SmartSocketTimerListActivity.this, PeriodTimerEditActivity.class);
            } else {
                type = timer.type;
                intent.setClass(SmartSocketTimerListActivity.this, dev.getTimerEditPageClass());
            }
            Bundle data = new Bundle();
            data.putInt("handle", handle);
            data.putInt("id", timer.id);
            data.putInt("style", type);
            data.putBoolean("rfSlave", rfSlave);
            data.putBoolean(SF_KEY_COMM_TIMER_LIST, isCommTimer);
            intent.putExtras(data);
            // Opened for result so onActivityResult can clear addClicked, count the timer and
            // patch RF slave rows.
            startActivityForResult(intent, SmartSocketTimerListActivity.ADD_TIMER_REQUEST_CODE);
        }

        public void setData(ArrayList<CommTimer> timer) {
            this.commtimers = timer;
        }

    }

    /**
     * Holds the row subviews for recycling. It also caches the period layout's text size and
     * padding, with 0 meaning not yet computed.
     */
    public class ViewHolder {
        public TextView tvbeginTime;
        public TextView tvEndCrossDay;
        public TextView tvEndTime;
        public TextView tvBeginOnOff;
        public TextView tvEndOnOff;
        public TextView week;
        public ImageView imgvListIcon;
        RelativeLayout bar;
        CheckBox enable;
        View slideDel;

        private float periodTextSize = 0;
        private int periodPaddingSize = 0;

        public int getPeriodPaddingSize() {
            if (0 == periodPaddingSize) {
                float size = getResources().getDimension(R.dimen.period_timer_list_text_pad);
                periodPaddingSize = Math.round(size);
            }
            return periodPaddingSize;
        }

        /**
         * The dimension is in pixels but TextView.setTextSize(float) takes sp, so it is converted
         * once and cached.
         */
        public float getPeriodTextSize() {
            if (0 == periodTextSize) {
                float ft = getResources().getDimension(R.dimen.text_size_period_timer_list);
                periodTextSize = ScreenUtil.px2sp(SmartSocketTimerListActivity.this, ft);
            }
            return periodTextSize;
        }

        public void initSubView(View convertView) {
            tvbeginTime = (TextView) convertView.findViewById(R.id.text_main_title);
            tvBeginOnOff = (TextView) convertView.findViewById(R.id.text_sub_title);
            tvEndTime = (TextView) convertView.findViewById(R.id.text_main_title2);
            tvEndCrossDay = (TextView) convertView.findViewById(R.id.text_sub_title4);

            tvEndOnOff = (TextView) convertView.findViewById(R.id.text_sub_title2);
            week = (TextView) convertView.findViewById(R.id.text_sub_title3);
            enable = (CheckBox) convertView.findViewById(R.id.check_box);
            bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
            
            imgvListIcon = (ImageView) convertView.findViewById(R.id.imgv_timer_icon);
            slideDel = convertView.findViewById(R.id.rl_slide_container2);
        }

        /**
         * Only in common UDP mode: the begin label comes from the timer and the end label is the
         * rest string with a leading space.
         */
        public void setTimerOnOffDesp(CommTimer timer) {
            if (isCommTimer) {
                tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
                String str = SmartSocketTimerListActivity.this.getResources().getString(R.string.plug_rest);
                tvEndOnOff.setText(" " + str);
            }
        }
    }

    /**
     * Starts a java.util.Timer that fires 200 ms after start and then every TIMER_DELAY_REFRESH ms
     * on its own thread. Each tick posts message 0 to a Handler built here, so the refresh call
     * runs on the thread that created the Handler. Only device-type mode refreshes on a tick; RF
     * modes refresh on create and resume. refreshDelay is the delayed re-enable used by
     * postEnableCtrl.
     */
    private void initRefreshTask() {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The handler is copied to a local because releaseRefreshTask may null the field
                // between the check and the send.
                Handler handler = refreshHandler;
                if (null != handler) {
                    handler.sendEmptyMessage(0);
                }
            }
        };

        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (!rfSlave && !isCommRFTimer && null != timerObj) {
                        timerObj.refreshTimer(handle);
                    }
                    return true;
                }
                return false;
            }
        });
        refreshDelay = new Runnable() {
            @Override
            public void run() {
                refreshEnable = true;
                getAndRefreshDev();
            }
        };
        refreshTimer.schedule(refreshTask, 200, TIMER_DELAY_REFRESH);
    }

    /**
     * Cancels the timer thread, drops any delayed reload still queued, and nulls the handler so a
     * tick already in flight sends nothing.
     */
    private void releaseRefreshTask() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshDelay != null && refreshHandler != null) refreshHandler.removeCallbacks(refreshDelay);
        refreshHandler = null;
    }

    /**
     * Enabled timers use dark text on white; disabled ones use gray text on the timer background.
     * Both text and bar colours are set every time because rows are recycled.
     */
    private void setTextColor(ViewHolder holder, DevTimer timer) {
        if (holder == null || timer == null) {
            return;
        }
        int textColor = 0, backColor = 0;
        if (timer.enable) {
            textColor = getResources().getColor(R.color.dark);
            backColor = getResources().getColor(R.color.white);
        } else {
            textColor = getResources().getColor(R.color.timer_gray);
            backColor = getResources().getColor(R.color.timer_background);
        }
        holder.week.setTextColor(textColor);
        holder.tvbeginTime.setTextColor(textColor);
        holder.tvBeginOnOff.setTextColor(textColor);
        holder.tvEndTime.setTextColor(textColor);
        holder.tvEndOnOff.setTextColor(textColor);
        holder.tvEndCrossDay.setTextColor(textColor);
        holder.bar.setBackgroundColor(backColor);
    }

    /**
     * CommTimer overload with the same colour rule as the DevTimer version.
     */
    private void setTextColor(ViewHolder holder, CommTimer timer) {
        if (holder == null || timer == null) {
            return;
        }
        int textColor = 0, backColor = 0;
        if (timer.enable) {
            textColor = getResources().getColor(R.color.dark);
            backColor = getResources().getColor(R.color.white);
        } else {
            textColor = getResources().getColor(R.color.timer_gray);
            backColor = getResources().getColor(R.color.timer_background);
        }
        holder.week.setTextColor(textColor);
        holder.tvbeginTime.setTextColor(textColor);
        holder.tvBeginOnOff.setTextColor(textColor);
        holder.tvEndTime.setTextColor(textColor);
        holder.tvEndOnOff.setTextColor(textColor);
        holder.tvEndCrossDay.setTextColor(textColor);
        holder.bar.setBackgroundColor(backColor);
    }

    /**
     * Opens the IR match page for this handle.
     */
    private void gotoRFWukongMatchPage() {
        Bundle data = new Bundle();
        data.putInt("handle", handle);
        UIHelper.showFDPEncodeMatchPage(this, data);
    }

    /**
     * Message dialog: cancel only dismisses, OK opens the match page and then dismisses.
     */
    private void showGotoMatchPageDialog() {
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
        customSlidDialog.setTitle(getString(R.string.pop_kind_remind));
        customSlidDialog.setMsg(getString(R.string.v3_board_unmatch_dialog_msg));
        customSlidDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoRFWukongMatchPage();
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.show();
    }
    
    /**
     * Blocks RF reloads and restarts the re-enable countdown, so repeated toggles push it back.
     * Example: toggles at 0 s and 3 s reload at 8 s, not 5 s. After releaseRefreshTask the handler
     * is null and this does nothing.
     */
    private void postEnableCtrl() {
		if (refreshHandler == null || refreshDelay == null)
			return;
		refreshEnable = false;
		refreshHandler.removeCallbacks(refreshDelay);
		refreshHandler.postDelayed(refreshDelay, TIMER_DELAY_REFRESH);
	}

    @Override
    protected void initSubView() {
        super.initSubView();
        lv_timer_list = (SwipeList) findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        topPad = findViewById(R.id.top_pad);
        topPad.setVisibility(View.GONE);
        this.setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartSocketTimerListActivity.this.finish();
            }
        });
        
        ImageView icon_no_content = (ImageView) subFindViewById(R.id.img_no_content);
        // The placeholder icon is tinted in SRC_IN mode, so only its shape is kept and drawn in
        // the black_10 colour.
        icon_no_content.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
        
        lv_timer_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger anywhere on the list closes an open swipe. Returning false
                // leaves the event to the list for normal scrolling and clicks.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lv_timer_list.cancelSwipe();
                }
                return false;
            }
        });
    }
}
