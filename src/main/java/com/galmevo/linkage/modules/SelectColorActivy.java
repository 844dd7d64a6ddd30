/*
 * Shows a color and brightness picker for one item of a linkage group and returns the chosen value
 * to the calling screen. The caller passes a title, the group and child positions, and an integer
 * list whose first element packs brightness in the top byte and RGB in the low 24 bits.
 * getExtraData unpacks that value, initSubView seeds the ColorSelectPanelView with it, and the
 * panel's listener updates the light and colorValue fields as the user drags. Pressing OK packs
 * the two fields back into the list's first element and finishes with SELECTCOLOR_ACTIVITY_RESULT
 * and the same extras bundle.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SelectColorActivy extends BaseActivity
{
    /** 选择颜色页面，返回值 */
    public static final int SELECTCOLOR_ACTIVITY_RESULT = 18;

    private String title;
    private int groupPosition;
    private int childPosition;
    /**
     * The first element carries brightness in bits 24 to 31 and the RGB color in bits 0 to 23; any
     * later elements are returned unchanged.
     */
    private ArrayList<Integer> value;
    
    /**
     * The incoming bundle is kept so that the OK handler writes the result into it and sends back
     * any other keys the caller passed.
     */
    private Bundle Extras;

    private ColorSelectPanelView lightPanelView;
    private TextView txvLight;

    /**
     * Brightness from the top byte of the packed value, shown to the user as a percentage.
     */
    private int light;
    private int colorValue;

    private SoundUtls soundUtls;

    private void getExtraData()
    {
        Extras = this.getIntent().getExtras();
        if (Extras != null)
        {
            title = Extras.getString("title");
            if (title == null || title.isEmpty())
            {
                title = getString(R.string.linage_color_title);
            }
            groupPosition = Extras.getInt("groupPosition", groupPosition);
            childPosition = Extras.getInt("childPosition", childPosition);
            value = Extras.getIntegerArrayList("value");
            if (value != null && value.size() > 0)
            {
                // Example: 0x32FF0000 gives light 0x32 (50) and colorValue 0xFFFF0000, which is
                // red with the alpha byte forced to full so the panel draws it opaque.
                light = (value.get(0) & 0xff000000) >> 24;
                colorValue = (value.get(0) | 0xff000000);
            }
        }
    }

    private void initPanelViewType()
    {
        Drawable dwRightMode = getResources().getDrawable(R.drawable.rf_light_value);
        lightPanelView.setLeftModeDrawable(dwRightMode);
        lightPanelView.setModeStatus(1);
        lightPanelView.supportExtraMode = 1;
        lightPanelView.setLightValue(light);
        lightPanelView.setRgbValue(colorValue);
        lightPanelView.postRefreshView();
        txvLight.setText(getString(R.string.light_set) + light + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras are read before setTitle so that the fallback title from resources is already in
        // place.
        getExtraData();
        setTabImmerseStyle(true);
        setContentView(R.layout.page_select_color_activity);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        setTitleVisibility(true);
        setTitle(title);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (soundUtls != null)
        {
            // Re-reads the sound setting each time the screen returns to the foreground, so a
            // change made elsewhere takes effect here.
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (soundUtls != null)
        {
            // Frees the sound pool created in onCreate.
            soundUtls.release();
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        lightPanelView = (ColorSelectPanelView) this.findViewById(R.id.color_select_view);
        txvLight = (TextView) this.findViewById(R.id.txv_light);
        // The views must be found first, and initPanelViewType relies on light and colorValue
        // already set by getExtraData.
        initViewClickListener();
        initPanelViewType();
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent rsl = new Intent();
                if (value == null)
                {
                    value = new ArrayList<Integer>();
                }
                if (value.isEmpty())
                {
                    // Example: light 50 and colorValue 0xFFFF0000 pack to (50 << 24) | 0xFF0000 =
                    // 0x32FF0000; the mask drops the forced alpha so the top byte holds only
                    // brightness.
                    value.add((light << 24) | (colorValue & 0xffffff));
                }
                else
                {
                    value.set(0, (light << 24) | (colorValue & 0xffffff));
                }
                Extras.putInt("groupPosition", groupPosition);
                Extras.putInt("childPosition", childPosition);
                Extras.putIntegerArrayList("value", value);
                rsl.putExtras(Extras);
                setResult(SELECTCOLOR_ACTIVITY_RESULT, rsl);
                finish();
            }
        });
    }

    private void initViewClickListener()
    {
        lightPanelView.setPanelClickListener(new ColorSelectPanelView.LightPanelClickListener()
        {
            @Override
            public void onCtrlRGBColor(ColorSelectPanelView view, int rgbValue, boolean isTouch)
            {
                // Only stored here; nothing is returned until OK is pressed.
                colorValue = rgbValue;
            }

            @Override
            public void onChangeCtrlColdValue(ColorSelectPanelView view, int coldValue, boolean isTouch)
            {
            }

            @Override
            public void onLightValueChange(ColorSelectPanelView view, int value, boolean isTouch)
            {
                // The label is refreshed on each change so it tracks the slider while dragging.
                soundUtls.playSound(2);
                light = value;
                txvLight.setText(getString(R.string.light_set) + light + "%");
            }

            @Override
            public void onClickSwitchPanel(ColorSelectPanelView view, int status)
            {
            }

            @Override
            public void onClickPowerLeft(ColorSelectPanelView view)
            {
            }

            @Override
            public void onClickPower(ColorSelectPanelView view, int status)
            {
            }

            @Override
            public void onClickLightMode(ColorSelectPanelView view, int type)
            {
            }

        });
    }
}
