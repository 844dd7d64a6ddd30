/*
 * Shows the current temperature and humidity of the device named by the handle extra, plus a
 * two-line chart built from its stored 144-point temperature and humidity lines. refreshDevInfo
 * copies the readings and any valid lines from com_udp_info into fields, and refreshUI redraws the
 * text boxes and chart from those fields. The two run in that order both in onCreate and on CLib
 * events 1–4 and 11. The chart averages each line in blocks of twelve samples, scales temperature
 * to 0–100 against rounded bounds from setYleftDesp, and fills empty slots with 127. A history
 * query goes to the device after the first draw.
 */
package com.galmevo.eplug.s8;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.ixnezo.view.popmenu.PopMenu;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

public class EplugS8TemperHumActivity extends BaseActivity
{

    private Bundle Extras;
    private int handle;
    
    private View rel_show;
    
    private TextView tv_battery;
    private SlashBatteryView img_battery;
    
    private TextView txt_temper;
    private TextView txt_hum;
    private TextView txt_temper_unit;
    private ImageView img_mid_line;
    private ChartTemperHum chartViewTemperHum;
    
    /**
     * Two-digit formatter for the hour labels, e.g. 7 gives "07".
     */
    private DecimalFormat nf=new DecimalFormat("00");
    private DevInfo devInfo = null;

    /**
     * Widening of the Y bounds; setYleftDesp rewrites it on every chart build.
     */
    private byte delta = 0;

    private float currTemp;  // 当前温度
    private byte currHumidity;  //当前湿度
    private Line24Hour lh_tempers;  //温度数组
    private Line24Hour lh_hums;    // 湿度数组
   
    /**
     * Number of left Y labels; setYleftDesp also uses it as the raw-span limit in its delta test.
     */
    private static final int CHART_Y_DESPS_HUM = 5;
    private static final byte CHART_TEMPER_DELTA = 1;

    /**
     * A sample equal to this counts as a bad point. The chart code also skips 127, but setHumDate
     * checks only this value.
     */
    private static final int CURVE_POINT_DEFUALT_ERR = 120;   //曲线顶点的默认错误值
    /**
     * A line must have exactly this many samples to be charted.
     */
    private static final int CURVE_MAX_POINT = 144;
    /**
     * Samples per averaging block; 12 blocks of 12 make up the 144.
     */
    private static final int HISTORY_MAX_MUN = 12;
    private static final int CHART_LINE_INDEX_TEMPER = 0;
    private static final int CHART_LINE_INDEX_HUM = 1;
    private int colorLineTemper;    // 温度曲线颜色   
    private int colorLineHum;          // 湿度曲线颜色
    
    private Obj obj;
    private PopMenu mMenu;

    
    private float[] byte2float(byte[] arr)
    {
        // Each signed byte is widened to float in a new array of the same length.
        float[] res = new float[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            res[i] = arr[i];
        }
        return res;
    }
       
    /**
     * 返回一个小时之内的平均值------12个点取
     * 
     * @param temperSegment 
     * @return
     */
    private byte getAverageData(byte[] temperSegment, int itemSegment)
    {

        // Block itemSegment covers indexes itemSegment*12 to itemSegment*12+11. Samples of 120 or
        // 127 are skipped and the rest averaged, rounded to 0 decimals by MyUtils.getFormat. E.g.
        // block 1 with 20 and 22 valid and ten 127s: sum 42, count 2, result 21. A block with no
        // valid sample yields 120, and so does an array too short for the block.
        int sum = 0;
        byte averageTemper = CURVE_POINT_DEFUALT_ERR;
        if (temperSegment.length >= ( itemSegment + 1) * 12)
        {
            int count = 0;
            for (int i = 0; i < HISTORY_MAX_MUN; i++)
            {
                if (temperSegment[i + itemSegment * HISTORY_MAX_MUN] != CURVE_POINT_DEFUALT_ERR
                        && temperSegment[i + itemSegment * HISTORY_MAX_MUN] != 127)
                {
                    sum += temperSegment[i + itemSegment * HISTORY_MAX_MUN];
                    ++count;
                }
                
            }
            if (count != 0)
            {
                averageTemper = MyUtils.getFormat(sum / (count * 1f), 0).byteValue();
            }
        }
        else
        {
            return CURVE_POINT_DEFUALT_ERR;
        }

        return averageTemper;
    }

    private void getExtraData()
    {
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            // Missing key gives 0.
            handle = Extras.getInt("handle");
        }
    }
 
    private void initRes(){
        Resources res = getResources();  
        // Curve colours are read once from resources; onCreate calls this before setContentView.
        colorLineTemper = res.getColor(R.color.hm_curve_temper);
        colorLineHum = res.getColor(R.color.hm_curve_hum);
    }
    
    /**
     * 刷新设备数据
     * 
     * @return
     */
    private boolean refreshDevInfo()
    {
        // Returns true whenever the device and its com_udp_info exist. A line is taken only when
        // present and flagged is_valid; otherwise the previous line is kept and charted again.
        boolean res = false;
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);

        if ((dev != null) && (dev.com_udp_info != null))
        {

            currTemp = MyUtils.getDot1Format(this, dev.com_udp_info.room_temp,
                    dev.com_udp_info.room_temp_dot);
            currHumidity = dev.com_udp_info.temp_humidity;
            
            if (dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid)
            {
            	lh_tempers = dev.com_udp_info.room_temp_line;
			}
            if (dev.com_udp_info.humi_line != null && dev.com_udp_info.humi_line.is_valid) 
            {
            	lh_hums = dev.com_udp_info.humi_line;
			}
            
            res = true;
        }

        return res;
    }

    /**
     * 刷新UI的统一接口
     */
    private void refreshUI()
    {
        setTempDate();
        setHumDate();
        // The battery icon is hidden on every redraw.
        img_battery.setVisibility(View.INVISIBLE);
        setChart();
    }

    /**
     * 设置折线图
     */
    private void setChart()
    {      
        // Fourteen slots per curve, pre-filled with 127 as the no-data value.
        float[] fTemperValue = new float[14];
        float[] fHumValue = new float[14];  
        String[] strXAxisDesp = new String[6];
        Calendar date = Calendar.getInstance();
        byte averageHum;              //小时平均值
        byte averageTemper;
        Arrays.fill(fTemperValue, 127f);
        Arrays.fill(fHumValue, 127f);
        
        //X轴刻度
        for (int i = 0; i < 6; i++)
        {
            // Index 5 is the current hour and each earlier label is 4 hours back, wrapped with +24
            // and %24. At hour 3: index 5 is "03:00", index 4 is "23:00", index 0 is "07:00".
            strXAxisDesp[6 - i - 1] = nf.format((date.get(Calendar.HOUR_OF_DAY) - i * 4 + 24) % 24) + ":00";
        }
        //Y左轴刻度
        TemperRange temperRange = setYleftDesp();

        // Bounds are computed before this loop because temperature scaling needs their min and
        // range. Slots 0, 12 and 13 stay 127. For i from 1 to 11, block i-1 goes to slot 12-i, so
        // block 0 lands in slot 11, block 10 in slot 1, and block 11 is not plotted.
        for (int i = 0; i < 14; i++)
        {
            if ((i != 13) && (i != 0) && (i != 12))
            {
                // A line of any other length leaves its slots at 127.
                if ( (lh_tempers != null) && (lh_tempers.data != null) && (lh_tempers.data.length == CURVE_MAX_POINT) )
                {
                    averageTemper = getAverageData(lh_tempers.data, i - 1);
                    if ((temperRange != null) && (averageTemper != 127) && (averageTemper != CURVE_POINT_DEFUALT_ERR))
                    {
                    	// E.g. min 20 and range 1: an average of 25 gives (25−20)×100/10 = 50.
                    	// setYleftDesp rounds both bounds to multiples of 10, so range×10 equals
                    	// max−min, min maps to 0 and max to 100.
                    	fTemperValue[12 - i] = ((float) (averageTemper - temperRange.temper_min))
                    			               * (100f / (temperRange.temper_range * 10f)) ;
                    }
                    else
                    {
                    	fTemperValue[12 - i] = 127f;
                    }
                }
                
                if ((lh_hums != null) && (lh_hums.data != null) && (lh_hums.data.length == CURVE_MAX_POINT) )
                {
                    averageHum = getAverageData(lh_hums.data, i - 1);
                    System.out.println("----hhhh humItem:  "+averageHum);
                    if ((averageHum == 127) || (averageHum == CURVE_POINT_DEFUALT_ERR))
                    {
                    	fHumValue[12 - i] = 127f;
                    }
                    else
                    {
                        // Humidity is plotted unscaled.
                        fHumValue[12 - i] = (float) averageHum;
                    }
                }
            }
            else
            {
            	fTemperValue[i] = 127f;
            	fHumValue[i] = 127f;
            }
           
        }

        // Index 0 holds the temperature curve and index 1 the humidity curve; invalidate redraws
        // with the new data.
        chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, fTemperValue);
        chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, fHumValue);
        chartViewTemperHum.setXMainDesps(strXAxisDesp);
        chartViewTemperHum.setLanguage(language);
        chartViewTemperHum.invalidate();
    }

    /**
     * 设置显示曲线的样式风格
     * 
     * @param chart
     */
    private void setChartStyle(ChartTemperHum chart)
    {
        chart.setCurveCount(2);    //曲线的数量
    }
    
    /**
     * 刷新湿度框
     */
    private void setHumDate() 
    {        
        // 120 shows as empty text; any other value is widened to int, e.g. 56 gives "56".
        txt_hum.setText( currHumidity == CURVE_POINT_DEFUALT_ERR ? "" : "" + (int) currHumidity );
    }
    
    /**
     * 设置布局参数
     * 
     * @param width
     * @param height
     * @param views
     */
    private void setLayoutParams( int width, int height, View... views ) 
    {
        for( View view : views )
        {
            // Each view's existing LayoutParams are changed in place, so every view passed must
            // already have them.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            lp.width = width;
            view.setLayoutParams( lp );
        }
    }
    
    /**
     * 刷新温度框
     */
    private void setTempDate()
    {
        String strTemper = String.valueOf(currTemp); // getDot1Format gave it in the display unit
        txt_temper.setText(strTemper); // 设置当前温度
        // The X in the unit template is replaced by the current unit string.
        txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X",
                MyUtils.getTempUintString(this))); // 设置单位
    }

    /**
     * 根据屏幕修改显示文字
     */
    private void setViewsByScreen()
    {
        // E.g. a 1000 px layout gives a 400 px panel and a 112 px top. Both texts get 112 px
        // converted to dip, and the divider is 1 dp wide and 56 px tall.
        int layoutHeight =  SystemInfo.getInstance().containerHeight
                - SystemInfo.getInstance().actionBarHeight;
        int pnlHeight = (int) (layoutHeight * 0.4f);
        int pnlTopHeight = (int) (pnlHeight * 0.28f);
        txt_temper.setTextSize(MyUtils.px2dip(this, pnlTopHeight));
        txt_hum.setTextSize(MyUtils.px2dip(this, pnlTopHeight));
        setLayoutParams(MyUtils.dip2px(this, 1f), (int) (pnlTopHeight*0.5f), img_mid_line);
    }

    /**
     * Y左轴刻度
     * @return
     */
    private TemperRange setYleftDesp()
    {
        TemperRange temperRange;
        byte temper_min,temper_max;
        
        // Bounds come from every sample of the temperature line, skipping 120 and 127. Unlike
        // setChart, there is no length check here.
        if (lh_tempers != null && lh_tempers.data != null)
        {
            temper_min = 127;
            temper_max = -128;
            for (int i = 0; i < lh_tempers.data.length; i++)
            {
                byte temperItem = lh_tempers.data[i];
                if ((temper_min >= temperItem) && (temperItem!=127) && (temperItem!=CURVE_POINT_DEFUALT_ERR) )
                {
                    temper_min = temperItem;
                }
                if ((temper_max <= temperItem) && (temperItem!=127) && (temperItem!=CURVE_POINT_DEFUALT_ERR) )
                {
                    temper_max = temperItem;
                }
            }

            // A narrow span is widened by 1 on each side. E.g. min 21 and max 23: 2.3−2.1 < 1 and
            // 2 < 5, so delta is 1, and the bounds become floor(20/10)×10 = 20 and ceil(24/10)×10
            // = 30.
            if (temper_max / 10f - temper_min / 10f < CHART_TEMPER_DELTA
                    && temper_max - temper_min < CHART_Y_DESPS_HUM)
            {
                delta = CHART_TEMPER_DELTA;
            }else{
                delta = 0;
            }

            // These guards keep min−delta and max+delta inside byte range before the byte casts.
            if (temper_min > -127)
            {           	
                temper_min = (byte) (Math.floor((byte) (temper_min-delta) / 10f) * 10);
            }
            if (temper_max < 126)
            {         
                temper_max = (byte) (Math.ceil( (byte)(temper_max+delta) / 10f) * 10);
            }
            // An all-invalid line leaves min 127 and max −128. delta becomes 1, min rounds to
            // floor(126/10)×10 = 120 and max to ceil(−127/10)×10 = −120. That pair is caught here
            // and replaced by −50 to 50.
            if (temper_min == 120 && temper_max == -120)
            {
                temper_min = -50;
                temper_max = 50;
            }
        }
        else
        {
            temper_min = -50;
            temper_max = 50;
        }

        // range is a tenth of the span, and labels sit at min+2·range·(i+1), i.e. each fifth of
        // the span. For −50 to 50, range is 10 and the labels are −30, −10, 10, 30 and 50, each
        // passed through getDisplayTemp with the unit appended.
        byte temper_range = (byte) ((temper_max - temper_min) / (CHART_Y_DESPS_HUM * 2));
        String[] yAxisDesp = new String[CHART_Y_DESPS_HUM];
        for (int i = 0; i < CHART_Y_DESPS_HUM; i++ )
        {
            yAxisDesp[i] = "" + MyUtils.getDisplayTemp(this, (temper_range * 2 * (i+1) + temper_min)) + MyUtils.getTempUintString(this);
        }
        chartViewTemperHum.setYLeftDesps(yAxisDesp);

        temperRange = new TemperRange();
        temperRange.temper_min = temper_min;
        temperRange.temper_max = temper_max;
        temperRange.temper_range = temper_range;

        return temperRange;
    }

    /**
     * 定义一个用来存放温度三个成员
     */
    public class TemperRange
    {
        /**
         * setYleftDesp fills these, and setChart uses temper_min and temper_range to scale
         * temperatures.
         */
        byte temper_min;
        byte temper_max;
        byte temper_range;
    }
 
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Event codes from CLib: 1, 2, 3, 4 and 11 rerun the status check, then reread and redraw
        // only if device data is present. 1298 shows a failure toast.
        switch (event)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            {
            	checkStatus(event, obj_handle, devInfo);
                if (refreshDevInfo())
                {
                    refreshUI();
                }               
            }
                break;
            case 1298:
            {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        rel_show = findViewById(R.id.rel_show);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (SlashBatteryView) findViewById(R.id.img_battery);
        txt_temper = (TextView) findViewById(R.id.txt_temper);
        txt_hum = (TextView) findViewById(R.id.txt_hum);
        txt_temper_unit = (TextView) findViewById(R.id.txt_temper_unit);
        img_mid_line = (ImageView) findViewById(R.id.img_mid_line);
        chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);

        // Both calls below use the views bound just above.
        setChartStyle(chartViewTemperHum);
        setViewsByScreen();
      
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initRes();
        setContentView(R.layout.page_rf_temperhum);
        getExtraData();
        setTitle(getString(R.string.eplug_s8_temper_hum));  
        // Without device or udp info the page shows the offline toast and finishes; otherwise it
        // draws at once.
        if (!refreshDevInfo())
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        else
        {
            refreshUI();
        }
        // Sent with 0 on every creation, including after the finish() above.
        CLib.ClRFDevQueryHistory(handle, 0);
        setTitleVisibility(true);
    }
    
	@Override
    protected void onResume() 
	{
	    super.onResume();//鼓励先调用父类的 onResume()方法 	    
    }

}
