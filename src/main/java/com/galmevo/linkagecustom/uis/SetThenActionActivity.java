/*
 * Shows the "then" step of a custom linkage rule as three rows: device action, delay and scene
 * mode. The device row opens ChooseTypeActivity with the same extras. The scene row creates a
 * scene config and opens ChooseSceneModeActivity with its id. The delay row creates a config item
 * and opens an hours, minutes and seconds wheel dialog, whose listener keeps the delay above zero.
 * On confirm it stores the delay in seconds, finishes that config for the rule and closes the
 * screen. onResume shows the title of the first extra "then" config in the delay row.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;

import java.util.List;

public class SetThenActionActivity extends BaseActivity
{
    private byte mEditAction;
    /**
     * Keeps the launching extras so they can be passed on to the pages this screen opens.
     */
    private Bundle mBundle;
    private Long mCongigRuleId;
    /**
     * Set only when the delay row is tapped; the delay dialog listener reads it when storing the
     * delay.
     */
    private Long mConfigRuleItemId;

    private View mViewline1;
    private BaseButton mBBtnLeft1;
    private TextView mTxt1;
    private TextView mTxtRight1;

    private View mViewline2;
    private BaseButton mBBtnLeft2;
    private TextView mTxt2;
    private TextView mTxtRight2;

    private View mViewScene;
    private BaseButton mBBtnScene;
    private TextView mTxtScene;

    private LnkgCustomRuleDeviceItemExport ruleDeviceItemExport;

    /**
     * Builds the listener for the delay dialog. It uses wheel indexes 0 for hours, 1 for minutes
     * and 2 for seconds, matching the order of the values that onSure parses.
     */
    private CustomWheelViewHelper.OnCustomWheelDialogListener getListener()
    {
        return new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener()
        {
            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int index, String valueDesc, int offset)
            {
                // Only acts when the reported offset is 0.
                if (offset != 0)
                {
                    return;
                }

                // A delay of 0:00:00 is not allowed, so move the seconds wheel to 1
                switch (index)
                {
                    // Whichever wheel stopped, the other two are checked. For example, hours
                    // scrolled to 0 while minutes and seconds are 0 pushes the seconds wheel to 1.
                    case 0:
                        if (attach.getWheelValue(1) == 0 && attach.getWheelValue(2) == 0)
                        {
                            attach.notifyDataChanged(2, 1);
                        }
                        break;
                    case 1:
                        if (attach.getWheelValue(0) == 0 && attach.getWheelValue(2) == 0)
                        {
                            attach.notifyDataChanged(2, 1);
                        }
                        break;
                    case 2:
                        if (attach.getWheelValue(0) == 0 && attach.getWheelValue(1) == 0)
                        {
                            attach.notifyDataChanged(2, 1);
                        }
                        break;

                    default:
                        break;
                }
            }

            // Only a three-value selection is used, converted to seconds: 1 h, 2 min, 3 s gives
            // 3600 + 120 + 3 = 3723.
            @Override
            public void onSure(String... selectedValues)
            {
                try
                {
                    if (selectedValues != null && selectedValues.length == 3)
                    {
                        int hour = LnkgCustomUtils.parseInt(selectedValues[0]);
                        int min = LnkgCustomUtils.parseInt(selectedValues[1]);
                        int sec = LnkgCustomUtils.parseInt(selectedValues[2]);
                        int delays = hour * 60 * 60 + min * 60 + sec;
                        // A total of zero stores nothing and keeps this screen open. The delay is
                        // stored on the config item first, then finished under the rule id.
                        if (delays != 0)
                        {
                            LinkageManager.getInstance().configCustomDelay(mConfigRuleItemId, delays);
                            LinkageManager.getInstance().finishCustomConfig(mCongigRuleId, mConfigRuleItemId);
                            finish();
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }
        };
    }

    /**
     * Creates the scene config first so its id can travel in the extras. A copy of mBundle is used
     * so the stored extras stay unchanged for later row taps.
     */
    private void gotoChooseScenePage()
    {
        Long itemId = LinkageManager.getInstance().newCustomSceneConfig();
        Bundle bd = new Bundle(mBundle);
        bd.putLong("config_rule_item_id", itemId);
        bd.putString("config_rule_scene", "");
        UIHelper.showPage(this, ChooseSceneModeActivity.class, bd);
    }

    private void gotoChooseTypePage()
    {
        UIHelper.showPage(this, ChooseTypeActivity.class, mBundle);
    }

    /**
     * Without extras, mBundle and both Long ids stay null; the action byte defaults to 1.
     */
    private void initExtras()
    {
        mBundle = getIntent().getExtras();
        if (mBundle != null)
        {
            mEditAction = mBundle.getByte("action", (byte) 1);
            mCongigRuleId = mBundle.getLong("config_rule_id", 0);
        }
    }

    /**
     * Hides the right-hand texts and styles the three icons alike with their own colours. It then
     * registers the three rows for clicks handled in baseViewOnClickListerCallBack.
     */
    private void setViews()
    {
        mTxt1.setText(getString(R.string.cuslink_then_dev));
        mTxt2.setText(getString(R.string.cuslink_then_delay));
        mTxtScene.setText(getString(R.string.cuslink_then_scene_mode));

        mBBtnLeft1.setVisibility(View.VISIBLE);
        mBBtnLeft2.setVisibility(View.VISIBLE);
        mBBtnScene.setVisibility(View.VISIBLE);

        mTxtRight1.setVisibility(View.GONE);
        mTxtRight2.setVisibility(View.GONE);

        mBBtnLeft1.setStyle(2);
        mBBtnLeft1.setShape(3);
        mBBtnLeft1.setImageRid(R.drawable.cuslink_then_dev);
        mBBtnLeft2.setStyle(2);
        mBBtnLeft2.setShape(3);
        mBBtnLeft2.setImageRid(R.drawable.cuslink_then_delay);
        mBBtnScene.setStyle(2);
        mBBtnScene.setShape(3);
        mBBtnScene.setImageRid(R.drawable.cuslink_then_scene_mode);

        mBBtnLeft1.setColors(getResources().getColor(R.color.cuslink_then_dev), getResources().getColor(R.color.cuslink_then_dev));
        mBBtnLeft2.setColors(getResources().getColor(R.color.cuslink_then_delay), getResources().getColor(R.color.cuslink_then_delay));
        mBBtnScene.setColors(getResources().getColor(R.color.cuslink_then_scene_mode), getResources().getColor(R.color.cuslink_then_scene_mode));
        setSubViewOnClickListener(mViewline1);
        setSubViewOnClickListener(mViewline2);
        setSubViewOnClickListener(mViewScene);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.rel_line1)
        {
            gotoChooseTypePage();
        }
        else if (id == R.id.rel_line2)
        {
            // Each tap on the delay row creates a new config item and replaces mConfigRuleItemId.
            // The dialog receives the current delay label text together with the rule and item
            // ids.
            mConfigRuleItemId = LinkageManager.getInstance().newCustomConfig(true, false);
            ruleDeviceItemExport = LinkageManager.getInstance().peekCustomConfig(mConfigRuleItemId);
            CuslinkUIHelper.showDelaySelecDialog(this, true, mTxt2.getText().toString(), mCongigRuleId, mConfigRuleItemId,
                    ruleDeviceItemExport, getListener());
        }
        else if (id == R.id.rel_scene_mode)
        {
            gotoChooseScenePage();
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();

        mViewline1 = findViewById(R.id.rel_line1);
        mBBtnLeft1 = (BaseButton) findViewById(R.id.baseBtn_left1_img);
        mTxt1 = (TextView) findViewById(R.id.txt_line1);
        mTxtRight1 = (TextView) findViewById(R.id.txt_right1);

        mViewline2 = findViewById(R.id.rel_line2);
        mBBtnLeft2 = (BaseButton) findViewById(R.id.baseBtn_left2_img);
        mTxt2 = (TextView) findViewById(R.id.txt_line2);
        mTxtRight2 = (TextView) findViewById(R.id.txt_right2);

        mViewScene = findViewById(R.id.rel_scene_mode);
        // The scene row's icon and label are found through subFindViewById, unlike the other rows.
        mBBtnScene = (BaseButton) subFindViewById(R.id.baseBtn_scene_mode_img);
        mTxtScene = (TextView) subFindViewById(R.id.txt_scene_mode);

        // Forces the first two rows to the large control height read from resources.
        mViewline1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bsvw_control_height_big);
        mViewline2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bsvw_control_height_big);
        setViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuslink_choose_line2);
        initExtras();
        setTitle(getString(R.string.cuslink_then));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from the device or scene pages refreshes the delay
        // row. An empty list, or a null first entry, leaves its text unchanged.
        List<LnkgCustomConfigItemExport> mListThen = LinkageManager.getInstance().getCustomExtraThenConfigs();
        if (!LnkgCustomUtils.isEmpty(mListThen))
        {
            LnkgCustomConfigItemExport configItem = mListThen.get(0);
            if (configItem != null)
            {
                mTxt2.setText(configItem.title);
            }
        }
    }

}
