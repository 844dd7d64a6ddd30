/*
 * Edits one enable period of a custom linkage rule as a start and an end time, each held as
 * minutes since midnight and shown on a pair of hour and minute wheels. onCreate reads the period
 * uid and rule id from the intent extras, and initSubView finds the views and sets up the wheels.
 * onResume loads the stored period from LinkageManager by that uid and fills the wheels and the
 * two time labels. The OK button checks the wheel times, writes them back to the same entry,
 * rejects overlaps within the rule, then commits the period and closes. Back removes the entry
 * instead.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomMutexItem;

import java.util.Calendar;
import java.util.Locale;

public class SetPeriodTimeNewActivity extends BaseActivity
{

    private byte mEditAction;
    private long mRulePeriodUid;
    private String mConfigName;
    private long mRuleId;
    private int mWeek;
    private boolean isAdd;

    private Button mBtnOk;
    private int mStartTime;
    private int mEndTime;
    private View mViewline1;
    private TextView mTxtRight1;
    private View mViewline2;
    private TextView mTxtRight2;
    private CustomWheelView mWheel1, mWheel2, mWheel21, mWheel22;
    private Calendar mCalendar;
    private LnkgCustomMutexItem oldMutexItem;

    private final static byte PERIOD_ACTION_LINE1 = 1;
    private final static byte PERIOD_ACTION_LINE2 = 2;

    /**
     * Reads the end time from the second wheel pair as minutes since midnight; hour 13 and minute
     * 5 give 13 * 60 + 5 = 785.
     */
    private int getEndTime()
    {
        return mWheel21.getValue() * 60 + mWheel22.getValue();
    }

    private int getStartTime()
    {
        return mWheel1.getValue() * 60 + mWheel2.getValue();
    }

    /**
     * With no extras bundle every field keeps its Java default (0, false, null); with a bundle, a
     * missing action defaults to PERIOD_ACTION_LINE1 and missing ids default to 0.
     */
    private void initExtras()
    {
        Bundle ex = getIntent().getExtras();
        if (ex != null)
        {
            mEditAction = ex.getByte("action", PERIOD_ACTION_LINE1);
            mConfigName = ex.getString("config_name", "");
            mRuleId = ex.getLong("config_rule_id", 0);
            mWeek = ex.getInt("config_rule_week", 0);
            mRulePeriodUid = ex.getLong("config_rule_period_item_id", 0);
            isAdd = ex.getBoolean("period_v2_is_add", false);
        }
    }

    /**
     * Needs oldMutexItem, which onResume sets just before calling this. A stored value of 785
     * shows as wheels "13" and "05" and the label "13:05".
     */
    private void setDataShow()
    {
        this.mWheel1.setContentValue(formatTime(getHour(oldMutexItem.getFirstValue())));
        this.mWheel2.setContentValue(formatTime(getMin(oldMutexItem.getFirstValue())));
        this.mWheel21.setContentValue(formatTime(getHour(oldMutexItem.getSecondValue())));
        this.mWheel22.setContentValue(formatTime(getMin(oldMutexItem.getSecondValue())));

        mTxtRight1.setText(getTimeDesc(oldMutexItem.getFirstValue()));
        mTxtRight2.setText(getTimeDesc(oldMutexItem.getSecondValue()));

    }

    /**
     * Hour wheels run 0 to 23 and minute wheels 0 to 59. Each listener rebuilds its label from
     * both wheels of its pair rather than from newValue, because one wheel alone holds only half
     * of the time.
     */
    private void setViewsStyle()
    {
        this.mWheel1.getWhiteDefaultVerticalWheel();
        this.mWheel1.setOffsetX(0.2f);
        this.mWheel1.setDisplayedValues(MyUtils.toStringArray(TimeUtils.getHourDescs()));
        this.mWheel1.setMaxValue(23);
        mWheel1.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener()
        {
            @Override
            public void onValueChange(CustomWheelView wheel, int newValue)
            {
                mTxtRight1.setText(getTimeDesc(getStartTime()));
            }
        });

        this.mWheel2.getWhiteDefaultVerticalWheel();
        this.mWheel2.setOffsetX(-0.2f);
        this.mWheel2.setDisplayedValues(MyUtils.toStringArray(TimeUtils.getMinDescs()));
        this.mWheel2.setMaxValue(59);
        mWheel2.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener()
        {
            @Override
            public void onValueChange(CustomWheelView wheel, int newValue)
            {
                mTxtRight1.setText(getTimeDesc(getStartTime()));
            }
        });

        this.mWheel21.getWhiteDefaultVerticalWheel();
        this.mWheel21.setOffsetX(0.2f);
        this.mWheel21.setDisplayedValues(MyUtils.toStringArray(TimeUtils.getHourDescs()));
        this.mWheel21.setMaxValue(23);
        mWheel21.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener()
        {
            @Override
            public void onValueChange(CustomWheelView wheel, int newValue)
            {
                mTxtRight2.setText(getTimeDesc(getEndTime()));
            }
        });

        this.mWheel22.getWhiteDefaultVerticalWheel();
        this.mWheel22.setOffsetX(-0.2f);
        this.mWheel22.setDisplayedValues(MyUtils.toStringArray(TimeUtils.getMinDescs()));
        this.mWheel22.setMaxValue(59);
        mWheel22.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener()
        {
            @Override
            public void onValueChange(CustomWheelView wheel, int newValue)
            {
                mTxtRight2.setText(getTimeDesc(getEndTime()));
            }
        });
    }

    /**
     * Validation runs in a fixed order (order rule, equal times, then overlap), and the first
     * failure shows a toast and keeps the screen open.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_ok)
        {
            mStartTime = mWheel1.getValue() * 60 + mWheel2.getValue();
            mEndTime = mWheel21.getValue() * 60 + mWheel22.getValue();
            // An end earlier than the start is rejected only when the stored entry has nextDay
            // set. Without that flag, for example start 22:00 (1320) and end 06:00 (360), the pair
            // is accepted.
            if (LinkageManager.getInstance().peekCustomEnablePeriod(mRulePeriodUid).nextDay && mEndTime < mStartTime)
            {
                AlertToast.showAlert(SetPeriodTimeNewActivity.this, getString(R.string.cuslink_period_end_start));
                return;
            }
            // Equal start and end are rejected in every case, since such a window would be empty.
            if (mEndTime == mStartTime)
            {
                AlertToast.showAlert(SetPeriodTimeNewActivity.this, getString(R.string.cuslink_period_start_end_different));
                return;
            }
            // The new times are written to the entry before the overlap check, because that check
            // works on the stored entries. If a conflict is found, the edited times stay stored
            // while the user corrects them.
            LinkageManager.getInstance().configCustomEnablePeriodModify(mRulePeriodUid,
                    new LnkgCustomMutexItem(mStartTime, mEndTime));
            boolean sign = LinkageManager.getInstance().checkCustomEnablePeriodRepeat(mRuleId, mRulePeriodUid);
            if (sign)
            {
                AlertToast.showAlert(SetPeriodTimeNewActivity.this, this.getString(R.string.cuslink_period_conflict));
                return;
            }
            // Commits the period to the rule identified by mRuleId. This is the only path that
            // closes the screen without removing the entry.
            LinkageManager.getInstance().finishCustomEnablePeriodV2(mRuleId, mRulePeriodUid);
            finish();
        }
    }

    public String formatTime(int time)
    {
        return String.format(Locale.getDefault(), "%02d", time);
    }

    /**
     * Integer division gives whole hours, so 785 gives 13; getMin gives the remainder, 5.
     */
    public int getHour(int time)
    {
        return time / 60;
    }

    public int getMin(int time)
    {
        return time % 60;
    }

    /**
     * Formats minutes since midnight as two-digit hours and minutes, so 65 gives "01:05".
     */
    public String getTimeDesc(int time)
    {
        int h = time / 60;
        int m = time % 60;
        return String.format("%02d", h) + ":" + String.format("%02d", m);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        mViewline1 = findViewById(R.id.rel_cuslink_period1_main);
        mTxtRight1 = (TextView) findViewById(R.id.txt_cuslink_period1_right);
        mViewline2 = findViewById(R.id.rel_cuslink_period2_main);
        mTxtRight2 = (TextView) findViewById(R.id.txt_cuslink_period2_right);

        mWheel1 = (CustomWheelView) findViewById(R.id.dialog_wheel1);
        mWheel2 = (CustomWheelView) findViewById(R.id.dialog_wheel2);
        mWheel21 = (CustomWheelView) findViewById(R.id.dialog_wheel21);
        mWheel22 = (CustomWheelView) findViewById(R.id.dialog_wheel22);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        setOnClickListner(mBtnOk);
        setViewsStyle();
    }

    /**
     * Leaving by the back button drops the period entry by its uid, so an unconfirmed edit is not
     * kept in LinkageManager.
     */
    @Override
    protected void onBackBtnClick()
    {
        LinkageManager.getInstance().removeCustomEnablePeriod(mRulePeriodUid);
        super.onBackBtnClick();
    }

    /**
     * Sends the system back key through the same removal path as the on-screen back button.
     */
    @Override
    public void onBackPressed()
    {
        onBackBtnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuslink_effect_time);
        initExtras();
        setTitle(getString(R.string.cuslink_period));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the stored period on every resume, so wheel positions the user has not confirmed
        // are reset to the stored values.
        oldMutexItem = LinkageManager.getInstance().peekCustomEnablePeriod(mRulePeriodUid).period;
        setDataShow();
    }


}
