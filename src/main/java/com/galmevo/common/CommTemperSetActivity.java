/*
 * Edits a device's hourly temperature curve: it loads the first curve from the device record, or
 * builds a default one, and shows one vertical seek bar per hourly point. Bar position 0 marks a
 * power-down point (flag 16), and position p stands for getTempMinValue() + p - 1. Each bar change
 * is written into tempCurve.curves and into localCurves, a per-hour copy that keeps chosen
 * temperatures when the time window changes and the curve is rebuilt. onStart resets localCurves
 * and reloads the data before rendering. Saving stamps the chosen mode and weekdays onto the curve
 * and passes it to the subclass's sendCmd, closing the screen when that returns 0.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class CommTemperSetActivity extends BaseActivity
{
	/**
	 * Parallel lists with the same indexes: the display name at index i belongs to the mode byte
	 * at index i. Both must be set through setModeStringList before setMode runs in list mode,
	 * because getStringByteMode reads them.
	 */
	private ArrayList<String> mModeStringList;
	private ArrayList<Byte> mModeByteList;
	/**
	 * Chooses between a two-state switch (isFirstMode / getModeByIsFirstMode) and a wheel over the
	 * mode lists.
	 */
	private boolean isUseBooleanMode;

 	/**
 	 * Device handle read from the "handle" intent extra (0 if absent) and used to look up the
 	 * DevInfo.
 	 */
 	protected int handle;
 	private Bundle Extras;
 	private DecimalFormat nf = new DecimalFormat("00");
 	private AcTempCurve tempCurve;
 	private byte mode;
 	/**
 	 * Per-hour copies of curve points, indexed by hour of day through (begin_hour + i) % 24, so
 	 * only slots 0 to 23 are reached that way.
 	 */
 	private TempCurve[] localCurves = new TempCurve[25];
 	
 	private View rel_temperset_time;
 	private TextView txt_temperset_time;
 	private View modeSwich;
 	private TextView txt_heat;
 	private TextView txt_cool;
 	private Button btn_temperset_save;
 	LinearLayout lin_vseekbars;
 	private TextView txtvMode;
 	private View viewModeArrow;
 	private WeekSelectView weekSelectView;
 	private DevInfo dev;
 	
 	private CustomVerticalSeekBar seekBar0;
 	private TextView txt_top0;
 	private CustomVerticalSeekBar seekBar25;
 	private TextView txt_top25;
 	
 	/**
 	 * Temperature stored for power-down points; any point whose tmp equals this value is also
 	 * drawn at bar position 0.
 	 */
 	protected int STDBY_STATUS_TEMP = 0;

    /**
     * 获取温度最大值（不能低于实际默认档 否则在默认设置下无法保存）
     */
    protected abstract int getTempMaxValue();

    /**
     * 获取温度最小值（不能高于实际默认档，否则在默认设置下无法保存）
     */
    protected abstract int getTempMinValue();

    /**
     * 获取默认档温度温度
     */
    protected abstract int getDefaultTempValue();

    /**
     * 获取默认模式周期设置
     */
    protected abstract byte getDefTempByteMode(byte deMode);

    /**
     * 获取默认模式
     */
    protected abstract byte getDefaultMode(DevInfo dev);

    /**
     * 发送温度曲线设置命令，返回 0 表示成功
     */
    protected abstract int sendCmd(AcTempCurve tempCurve);

    /**
     * Number of non-zero bar positions, with one extra position below them for power-down; e.g.
     * max 30 and min 16 give 15, so progress 1 is 16 and progress 15 is 30.
     */
    protected int getTempRangeValue() {
        return getTempMaxValue() - getTempMinValue() + 1;
    }

    /**
     * 是否是第一个模式(第一个为红色模式，其他为蓝色)
     */
    protected boolean isFirstMode(byte showMode) {
        return false;
    }
    /**
     * 设置开关时，获取的模式
     */
    protected byte getModeByIsFirstMode(boolean isFirstMode) {
        return mode;
    }

    protected void setModeStringList(ArrayList<String> modeStrList, ArrayList<Byte> modeByteList, boolean isUseBoolean) {
        mModeStringList = modeStrList;
        mModeByteList = modeByteList;
        isUseBooleanMode = isUseBoolean;
    }
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);
		viewModeArrow = findViewById(R.id.img_item_mode_arrow);
		txt_cool = (TextView) findViewById(R.id.coolTv);
		txt_heat = (TextView) findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);
		ImageView img_item_arrow = (ImageView) findViewById(R.id.img_item_arrow);
	       
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
		btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);

		lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);
		
		// Register the mode switch and the mode row so that both reach
		// baseViewOnClickListerCallBack, where isUseBooleanMode picks between toggling and the
		// wheel.
		img_item_arrow.setColorFilter(main_color);
        txt_temperset_time.setTextColor(main_color);

        setOnClickListner(modeSwich);
		if(isUseBooleanMode) {
		    modeSwich.setVisibility(View.VISIBLE);
            txtvMode.setVisibility(View.GONE);
            viewModeArrow.setVisibility(View.GONE);
        } else {
            modeSwich.setVisibility(View.GONE);
            txtvMode.setVisibility(View.VISIBLE);
            viewModeArrow.setVisibility(View.VISIBLE);
        }
        setSubViewOnClickListener(findViewById(R.id.modeRl));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_tmperset);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
		// mode is still its initial 0 at this point; getTemperCurveData sets the real mode later,
		// from onStart.
		setMode(mode);

        setTitle(getString(R.string.temper_curve));
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Fresh points on each start, so values edited in an earlier visit do not leak into the
		// reload.
		for (int i = 0; i < localCurves.length; i++)
		{
			localCurves[i] = new TempCurve();
		}
		getTemperCurveData();
	}
	private void getTemperCurveData()
	{
        byte temper_flag = 0;

        // An offline or unknown device is handed to checkStatus and nothing is drawn.
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev == null || !dev.is_online) {
            checkStatus(0, handle, dev);
            return;
        }
		if (dev.com_udp_info != null && dev.com_udp_info.is_support_public_utc_temp_ac_ctrl
                && dev.com_udp_info.temp_curve != null && dev.com_udp_info.temp_curve.length>0) {
            // Only the first curve is used, and only when the device reports support and a
            // non-empty curve array. If the device gives none, an earlier tempCurve is kept, or a
            // default is built.
            tempCurve = dev.com_udp_info.temp_curve[0]; // 仅获取一组数据
		}

        if(tempCurve == null) {
            tempCurve = getDefaultTemperCurve(); // 先给默认数据
        }
        TempCurve[] ms = tempCurve.curves;
        if (ms != null)
        {
            // The mode becomes the flag of the last point whose flag is neither 0 nor 16. If every
            // point is 0 or 16, the device's default mode is used instead.
            for (int i = 0; i < tempCurve.count; i++)
            {
                if (ms[i] == null)
                {
                    continue;
                }
                if (ms[i].flag != 0 && ms[i].flag != 16)
                {
                    temper_flag = ms[i].flag;
                }
            }
        }
        if ((temper_flag == 16 || temper_flag == 0) && dev != null)
        {
            temper_flag = getDefaultMode(dev);
        }
		mode = temper_flag;
		if (tempCurve != null)
		{
			if (ms != null) {
                // Mirror each point into the slot for its hour; e.g. begin_hour 22 puts point 3
                // into slot 1. With 25 points, the last one wraps back onto slot begin_hour.
                for (int i = 0; i < tempCurve.count; i++)
                {
                    int pos = (tempCurve.begin_hour + i) % 24;
                    for (int j = 0; j < localCurves.length; j++)
                    {
                        if (j == pos)
                        {
                            localCurves[j].tmp = ms[i].tmp;
                            localCurves[j].flag = ms[i].flag;
                            localCurves[j].time = (byte) pos;
                        }
                    }
                }
            }
		}
		setMode(mode);
        setTemperSetShow();
    }

    /**
     * Default window 22:00 to 08:00, which is 11 hourly points (22, 23, 0 to 8). With a base of 24
     * from getDefTempByteMode, hours 22, 23 and 0 get 24, hours 1 to 3 get 25, and hours 4 to 8
     * get 26. It reads the current mode field, so the mode is whatever was set before
     * getTemperCurveData assigns it. Only the temperatures are copied into localCurves, not the
     * flags.
     */
    private AcTempCurve getDefaultTemperCurve() {
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		tempCurve.count = 11;
		tempCurve.week = 0;
		tempCurve.curves = new TempCurve[tempCurve.count];
		for (int i = 0; i < tempCurve.count; i++) {
			int cur_tmp = getDefTempByteMode(mode);
			TempCurve tmp = new TempCurve();
			tmp.time = (byte) ((tempCurve.begin_hour + i) % 24);
			tmp.flag = mode;
			if (i < 3) {
				tmp.tmp = (byte) cur_tmp;
			} else if (i < 6) {
                cur_tmp ++;
				tmp.tmp = (byte) cur_tmp;
			} else {
                cur_tmp += 2;
				tmp.tmp = (byte) cur_tmp;
			}
			tempCurve.curves[i] = tmp;
			localCurves[(tempCurve.begin_hour + i) % 24].tmp = tmp.tmp;
		}
		return tempCurve;
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_temperset_save)
		{
				tempCurve.enable = true;
				tempCurve.id = 1;
				tempCurve.time_period = 60;
				tempCurve.week = (byte) weekSelectView.getWeek();
				// The button stays disabled while the command is sent, and is turned back on only
				// on validation failure or a send error.
				btn_temperset_save.setEnabled(false);
				// A full-day window is shown with 25 bars, the last repeating the first hour; only
				// the first 24 points are sent.
				if (tempCurve.begin_hour == tempCurve.end_hour)
				{
					tempCurve.count = 24;
					TempCurve[] m = new TempCurve[tempCurve.count];
					for (int i = 0; i < tempCurve.count; i++)
					{
						m[i] = tempCurve.curves[i];
					}
					tempCurve.curves = m;
				}
				// Every point that is not power-down takes the mode selected at save time.
				byte cur_temper_flag = mode;
				for (TempCurve tmp : tempCurve.curves)
				{
					if (tmp != null && tmp.flag != 16)
					{
						tmp.flag = cur_temper_flag;
					}
				}
				// 是否有效的设置
				boolean temper_effect = false;
				for (TempCurve tmp : tempCurve.curves)
				{
					if (tmp != null && tmp.flag != 16)
					{
						temper_effect = true;
						break;
					}
				}
				// Refuse to send a curve made only of power-down or null points.
				if (!temper_effect)
				{
					AlertToast.showAlert(this, getString(R.string.timer_type_period_set_temp));
					btn_temperset_save.setEnabled(true);
					return;
				}
				// The subclass sends the curve; a non-zero code is shown as an error, and 0 closes
				// the screen.
				int ret = sendCmd(tempCurve);
				if (0 != ret)
				{
					btn_temperset_save.setEnabled(true);
					CLib.showRSErro(getBaseContext(), ret);
				}
				else
				{
					finish();
				}
		}
		else if (id == R.id.rel_temperset_time)
		{
			    showTemperSetDialog();
		}
		else if (id == R.id.modeSwich || id == R.id.modeRl)
		{
				if(isUseBooleanMode) {
				    mode = getModeByIsFirstMode(!isFirstMode(mode));
                    setMode(mode);
                } else {
				    showChooseModeWheel();
                }
		}
	}

    private void showTemperSetDialog() {
        CustomWheelViewHelper.CustomWheelItem startWheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs()).currentValue(tempCurve.begin_hour).wheelIndex(0);
        CustomWheelViewHelper.CustomWheelItem endWheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs()).currentValue(tempCurve.end_hour).wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        list.add(startWheelItem);
        list.add(endWheelItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... wheelViewCurrValue) {
                // The helper's confirm callback is expected to pass exactly three values, and the
                // first two are the start and end hours.
                if (wheelViewCurrValue == null || wheelViewCurrValue.length != 3) return;

                byte begin_hour = (byte)LnkgCustomUtils.parseInt(wheelViewCurrValue[0]);
                byte end_hour = (byte)LnkgCustomUtils.parseInt(wheelViewCurrValue[1]);

                // Forward distance in hours across midnight; e.g. begin 22 and end 1 give 3, which
                // is rejected. Equal hours mean a full day and are accepted.
                int cross_hours = (end_hour-begin_hour+24)%24;
                // 判断最小间隔，否则不能区分开始和结束
                if(cross_hours < 5 && (begin_hour != end_hour)) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.timer_type_period_min));
                } else {
                    tempCurve.begin_hour = begin_hour;
                    tempCurve.end_hour = end_hour;
                    tempCurve.time_period = (byte) 60;

                    // Points include both ends; e.g. 22 to 8 gives (8 - 22 + 25) % 24 = 11. When
                    // end is one hour before begin, such as 5 to 4, this gives 0, so the branches
                    // below set 24 for that case and 25 for a full day.
                    tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24); // 要有一个后边界点
                    if (tempCurve.end_hour == tempCurve.begin_hour) {
                        tempCurve.count = 25;
                    } else if (tempCurve.end_hour - tempCurve.begin_hour == -1) {
                        tempCurve.count = 24; // 缺少一个时间点
                    } else if (tempCurve.end_hour - tempCurve.begin_hour == 23) {
                        tempCurve.count = 24; // 缺少一个时间点
                    }

                    tempCurve.curves = new TempCurve[tempCurve.count];
                    // Each new point starts at the default temperature and current mode. It takes
                    // the value for its hour from localCurves when that slot has a non-zero tmp,
                    // so a tmp of 0 counts as unset.
                    for (int i = 0; i < tempCurve.count; i++) {
                        tempCurve.curves[i] = new TempCurve();
                        tempCurve.curves[i].flag = mode;
                        int pos = (tempCurve.begin_hour + i) % 24;
                        tempCurve.curves[i].tmp = (byte) getDefaultTempValue();
                        tempCurve.curves[i].time = (byte) pos;
                        for (int j = 0; j < localCurves.length; j++) {
                            if (j == pos && localCurves[j].tmp != 0) {
                                tempCurve.curves[i].tmp = localCurves[j].tmp;
                                tempCurve.curves[i].flag = localCurves[j].flag;
                                break;
                            }
                        }
                    }
                    setTemperSetShow();
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.period_set), list, listener);
    }

    private void showChooseModeWheel() {
        showModeDialog(txtvMode);
    }

    private void showModeDialog(final TextView txtvMode){
        CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(mModeStringList).currentValue(getIdxOfModeArr(mode));

        List<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        list.add(wheelItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            // Starts at the current mode, so confirming without scrolling keeps the mode
            // unchanged; onScrollFinish maps the wheel index through mModeByteList.
            private byte selMode = mode;
            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach dialogSratt, int wheelIndex, String wheelViewCurrName, int wheelViewCurrValue) {
                selMode = mModeByteList.get(wheelViewCurrValue);
            }
            @Override
            public void onSure(String... wheelViewCurrValue) {
                if (wheelViewCurrValue == null || wheelViewCurrValue.length != 3) return;
                mode = selMode;
                txtvMode.setText(getStringByteMode(mode));
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.v3_layout_mode), list, listener);
    }

    private void setMode(byte m) {
        if(isUseBooleanMode) {
            if (isFirstMode(m)) {
                modeSwich.setBackgroundResource(R.drawable.button_hot);
                txt_heat.setVisibility(View.VISIBLE);
                txt_cool.setVisibility(View.GONE);
            } else {
                modeSwich.setBackgroundResource(R.drawable.button_cool);
                txt_heat.setVisibility(View.GONE);
                txt_cool.setVisibility(View.VISIBLE);
            }
        } else {
            txtvMode.setText(getStringByteMode(m));
        }
	}
	
	private String getStringByteMode(byte m) {
	    return mModeStringList.get(getIdxOfModeArr(m));
	}
	
	/**
	 * Linear search that compares values through unboxing; an unknown mode falls back to index 0,
	 * so the first entry is shown.
	 */
	private int getIdxOfModeArr(byte m) {
        int mValidNumIdx = 0;
        for (int i = 0; i < mModeByteList.size(); ++i) {
            if(mModeByteList.get(i) == m) {
                mValidNumIdx = i;
                break;
            }
        }
	   return mValidNumIdx;
	}
	/**
	 * Turns a bar position into a point: 0 gives flag 16 and STDBY_STATUS_TEMP; otherwise, e.g.
	 * min 16 and position 5, it gives 20 with the current mode. The result is then mirrored into
	 * localCurves for that hour.
	 */
	protected void setSeekBarDisplay(int index,int position,TextView top){
		if (position == 0)
        {
            top.setText(getString(R.string.v3_board_power_down));
            tempCurve.curves[index].flag = 16;
            tempCurve.curves[index].tmp = (byte) STDBY_STATUS_TEMP;
        }
        else
        {
            top.setText(String.valueOf(MyUtils.getDisplayTemp(CommTemperSetActivity.this, getTempMinValue() + position - 1))+MyUtils.getTempUintString(CommTemperSetActivity.this));
            tempCurve.curves[index].flag = mode;
            tempCurve.curves[index].tmp = (byte) (getTempMinValue() + position - 1);
        }

        int pos = (tempCurve.begin_hour + index) % 24;
        for (int j = 0; j < localCurves.length; j++)
        {
            if (j == pos)
            {
                localCurves[j].tmp = tempCurve.curves[index].tmp;
                localCurves[j].flag = tempCurve.curves[index].flag;
                localCurves[j].time = (byte) pos;
            }
        }
	}
	/**
	 * In a full-day window, bars 0 and 24 stand for the same hour, so moving either one also moves
	 * the other bar and updates its point.
	 */
	protected void setSeekBars(int index,int position,TextView top){
		if (tempCurve.begin_hour == tempCurve.end_hour)
        {
            if (index == 0)
            {
                seekBar25.setProgress(position);
                setSeekBarDisplay(24,position,txt_top25);
            }
            else if (index == 24)
            {
                seekBar0.setProgress(position);
                setSeekBarDisplay(0,position,txt_top0);
            }
        }
		setSeekBarDisplay(index, position, top);
	}
	/**
	 * The same handler is used for live changes and for the end of a drag, so the label and the
	 * data follow the bar while it moves.
	 */
	private void setSeekbarListener(final int index,final CustomVerticalSeekBar seekBar,final TextView txt_top){
		seekBar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index, progress, txt_top);
			}
		});
		seekBar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index, progress, txt_top);
			}
		});
	}

    @SuppressLint("InflateParams")
    private void setTemperBars() {
		lin_vseekbars.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A full-day curve with 24 points, as loaded from the device or after a save, is given a
		// 25th slot that holds the same TempCurve object as the first.
		if (tempCurve.begin_hour == tempCurve.end_hour && tempCurve.count == 24) {
            tempCurve.count = 25; // 补充一个点数
		    TempCurve[] m = new TempCurve[tempCurve.count];
            for (int i = 0; i < 24; i++){
                m[i] = tempCurve.curves[i];
            }
            m[tempCurve.count-1] =  new TempCurve();
            m[tempCurve.count-1] = tempCurve.curves[0];
            tempCurve.curves = m;
		}
		for (int i = 0; i < tempCurve.count; i++)
		{
			View view = inflater.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(view);
			final TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
			TextView txt_bottom = (TextView) view.findViewById(R.id.txt_bottom);
			txt_top.setTextColor(main_color);
			txt_bottom.setTextColor(main_color);
			// Drawing stops at the first null point; its row has already been added with no bar
			// set up.
			if (tempCurve.curves[i] == null)
			{
				break;
			}
			final int position;
			final CustomVerticalSeekBar seekBar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
			seekBar.setMaxProgress(getTempRangeValue());
			seekBar.setBarColor(main_color);
            seekBar.setProgressOffset(0.68f);
			if (tempCurve.curves[i].flag == 16 || tempCurve.curves[i].tmp == STDBY_STATUS_TEMP)
			{
				txt_top.setText(getString(R.string.v3_board_power_down));
				position = 0;
			}
			else
			{
				txt_top.setText(String.valueOf(MyUtils.getDisplayTemp(this, tempCurve.curves[i].tmp) + MyUtils.getTempUintString(this)));

                // Inverse of setSeekBarDisplay; e.g. tmp 20 with min 16 gives position 5.
                position = tempCurve.curves[i].tmp - getTempMinValue() + 1;
            }
			
			// The progress is applied 500 ms later instead of right away.
			seekBar.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					seekBar.setProgress(position);
				}
			}, 500);
			// Two-digit hour label for the bar; e.g. begin 22 and i = 3 give "01".
			txt_bottom.setText("" + nf.format((tempCurve.begin_hour + i) % 24));
			setSeekbarListener(i, seekBar, txt_top);
			// Keep the first and last bars of a full-day window so that setSeekBars can keep them
			// in step.
			if (tempCurve.begin_hour == tempCurve.end_hour)
			{
				if (i == 0)
				{
					seekBar0 = seekBar;
					txt_top0 = txt_top;
				}
				else if (i == 24)
				{
					seekBar25 = seekBar;
					txt_top25 = txt_top;
					
				}
			}
		}
	}

    private void setTemperSetShow() {
		// An end at or before the start, including equal hours, is labelled as crossing the day;
		// e.g. 22 and 8 give "22:00~" + the cross-day text + "08:00".
		if (tempCurve.end_hour <= tempCurve.begin_hour)
        {
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00" + "~" + getString(R.string.period_timer_cross_day) + nf.format(tempCurve.end_hour) + ":00");
        }
        else
        {
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00" + "~" + nf.format(tempCurve.end_hour) + ":00");
        }
        weekSelectView.setWeek(tempCurve.week);
        setTemperBars();
	}


}
