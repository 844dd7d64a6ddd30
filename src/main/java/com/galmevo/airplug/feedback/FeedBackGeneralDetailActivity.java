/*
 * Runs a feedback form: the user marks at most one problem option, may pick when the problem
 * happened from a three-wheel date dialog, types a description and contact, attaches up to three
 * images from the camera or gallery, and submits everything through FeedbackUploadHelper. The page
 * type from the launching intent chooses which sections are shown and which type and scene strings
 * are sent. radioArray maps each clickable row to its radio button and is shared by the click
 * handler, getProblem, getBugCateItem and the submit check. bugImagePath drives how showBugPhoto
 * lays out the image slots, and currentTime holds the chosen time. On submit a spinning popup is
 * shown; the upload callback turns it into a result popup that closes after two seconds and, on
 * success, finishes the activity.
 */
package com.galmevo.airplug.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomImagePopupWindow;
import com.ixnezo.view.CustomWheelView;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.feedback.data.FeedbackContent;
import com.galmevo.airplug.feedback.data.FeedbackUploadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class description：资讯反馈
 */
public class FeedBackGeneralDetailActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Used to step dates by whole days, both when building the date wheel list and when turning
     * the chosen wheel position back into a date in onSure.
     */
    private static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000; // 一天对应的毫秒数
    /**
     * Gallery request code checked in onActivityResult; camera results are recognised by the
     * separate code 4369 instead.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 18000;

    private static final int MSG_CANCEL_POP = 20001;

    /**
     * Number of past days offered on the date wheel; createDialogDateList builds this many plus
     * one entries so today is included, and onSure uses the literal 100, which has to equal this
     * value for the day offset to match the wheel.
     */
    public static final int SELECT_TIME_DAY_NUM = 100;

    /**
     * Limit shown in the length counter; getKeyNameLen counts about one unit per three bytes, so
     * 200 units corresponds to the 600-byte check in the text watcher.
     */
    private static final int FEEDBACK_CONTENT_WORD_COUNT = 200;
    //反馈内容包含图片数量
    private static final int FEEDBACK_IMAGE_COUNT = 3;

    //页面类型Key
    public static final String PAGE_TYPE = "type";
    //页面type title
    public static final String PAGE_TITLE = "title";

    /**
     * Epoch milliseconds of the chosen occurrence time; set to now in initSubView, replaced in
     * onSure, shown in textTime and used to preselect all three wheels.
     */
    private long currentTime;
    /**
     * 0 means the date wheel has not been scrolled since the dialog opened; otherwise it is the
     * wheel position plus one, so 1 is the oldest day on the list.
     */
    private int dayIndex;
    /**
     * Cleared while any wheel scrolls and set when the hour or minute wheel stops; onSure
     * overwrites both from the confirmed values before using them.
     */
    private String hour;
    private String minute;

    private DateConvertHelper dateConvertHelper;

    /**
     * Single popup used first as the submitting spinner and then for the result; cancelPopup sets
     * it back to null so the next submit builds a new one.
     */
    private CustomImagePopupWindow imagePopupWindow = null;
    /**
     * Created on first camera use and kept, because onActivityResult asks this same helper for the
     * captured file.
     */
    private CapturePhotoHelper mPhotoHelper;
    /**
     * Cached tinted add icon from getAddDrawable, reused for whichever slot is the empty one.
     */
    private Drawable addDrawable;

    /**
     * Both are set by setViewDisplay and sent by submit; for a page type not listed there they
     * stay null.
     */
    private String feedbackType;
    private String feedbackScene;

    /**
     * Page type from the intent; setViewDisplay switches on it, and types 0 and 20 also require a
     * checked problem option before submit is enabled.
     */
    private int type;
    private String title;

    /**
     * Keyed by the id of the clickable row layout, not by the radio button id, so the click
     * handler can go from the clicked row straight to its radio; twelve entries are put in
     * setArray.
     */
    private SparseArray<RadioButton> radioArray = new SparseArray<>(12);

    /**
     * Runs the delayed dismissal of the result popup; its callbacks are removed on back and in
     * onDestroy so a pending dismissal does not cancel the popup or call finish after the user has
     * left.
     */
    private Handler mPopHandler = new Handler();

    /**
     * 问题选项
     */
    private RadioButton radioFlashBack;
    private RadioButton radioAnr;
    private RadioButton radioBlackScreen;
    private RadioButton radioItemCrash;
    private RadioButton radioDisplayDislocation;
    /**
     * Each radio's tag holds the display string that is submitted as the problem; this one and
     * radioOtherOpinion are given the same string, so the submitted value does not tell them
     * apart.
     */
    private RadioButton radioOtherBug;
    private RadioButton radioExteriorDamage;
    private RadioButton radioRunException;
    private RadioButton radioUnableStart;
    private RadioButton radioRingAbnormal;
    private RadioButton radioPowerConsumption;
    private RadioButton radioOtherOpinion;

    /**
     * 所有的类型
     */
    private LinearLayout layoutCrash;  //闪退、无响应
    private LinearLayout layoutDeviceError;  //设备问题
    private LinearLayout layoutBugTitle; //BUG选项表题
    private LinearLayout layoutTimeTitle; //BUG时间表体
    private LinearLayout layoutTime; //时间
    private EditText editContact;  //联系方试
    private EditText editContent;  //详细内容
    private Button buttonSubmit;   //提交
    private TextView textContentLen; //内容长度
    private TextView textTime; //时间
    private TextView textImageCount;  //图片数量

    /**
     * 添加bug图片
     */
    private ArrayList<String> bugImagePath = new ArrayList<>(FEEDBACK_IMAGE_COUNT);
    private RelativeLayout layoutImageOne;
    private RelativeLayout layoutImageTwo;
    private RelativeLayout layoutImageThree;
    /**
     * Slot tags: null or 0 means the slot shows the add icon and opens the picker on click, 1
     * means it holds a photo, set by showImage.
     */
    private ImageView imageFeedOne;  //第一张图片
    private ImageView imageFeedTwo;  //第二张图片
    private ImageView imageFeedThree; //第三张图片
    /**
     * Delete buttons carry their slot index 0 to 2 as a tag, set in initSubView and read by
     * imageDeleteClickListener as a bugImagePath index.
     */
    private Button imageDeleteOne;  //删除按钮
    private Button imageDeleteTwo;  //删除按钮
    private Button imageDeleteThree;  //删除按钮

    /**
     * Packs the page type and title as extras that getExtra reads back; for example
     * start(activity, 20, title) opens the page with the device-problem options and the time row.
     */
    public static void start(Activity activity, int type, String title){
        Intent intent = new Intent(activity, FeedBackGeneralDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_TYPE, type);
        bundle.putString(PAGE_TITLE, title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtra runs before setContentView; type and title are read later by initSubView and
        // setViewDisplay.
        getExtra();
        setContentView(R.layout.activity_feed_back_gneral_detail);
    }

    @Override
    protected void onBackBtnClick() {
        // Drops a pending popup dismissal so it cannot run after the page is left through the
        // title-bar back button.
        mPopHandler.removeCallbacksAndMessages(null);
        super.onBackBtnClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key clears the handler; every key, back included, is still passed to the
        // superclass and its result returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPopHandler.removeCallbacksAndMessages(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPopHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Without extras the activity finishes, and type keeps its default 0 and title stays null.
     */
    private void getExtra(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            finish();
        }else {
            type = bundle.getInt(PAGE_TYPE);
            title = bundle.getString(PAGE_TITLE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // The submit button shows the spinner and starts the upload; any other id reaching this
        // point is treated as one of the twelve option rows, and radioArray.get returns null for
        // an id that was not put in setArray.
        if (view.getId() == R.id.button_feed_back_submit) {
            showSubmittingPopup();
            submit();
        }else {
            //将原先的去除
            for (int x = 0; x < radioArray.size(); x++) {
                RadioButton button = radioArray.valueAt(x);
                if (button.isChecked()) {
                    button.setChecked(false);
                }
            }
            RadioButton selectButton = radioArray.get(view.getId());
            selectButton.setChecked(!selectButton.isChecked());
            // Selection changes can enable or disable submit for types 0 and 20.
            checkSubmitButtonStatus();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(title);

        layoutCrash = subFindViewById(R.id.layout_feed_back_crash);
        layoutDeviceError = subFindViewById(R.id.layout_feed_back_devices_error);
        layoutBugTitle = subFindViewById(R.id.layout_bug_title);
        layoutTimeTitle = subFindViewById(R.id.layout_time_title);
        layoutTime = subFindViewById(R.id.layout_time);

        //布局点击监听
        RelativeLayout layoutFlashBack = subFindViewById(R.id.layout_item_flash_back);
        RelativeLayout layoutAnr = subFindViewById(R.id.layout_item_anr);
        RelativeLayout layoutBlackScreen = subFindViewById(R.id.layout_item_black_screen);
        RelativeLayout layoutCrash = subFindViewById(R.id.layout_item_crash);
        RelativeLayout layoutDis = subFindViewById(R.id.layout_item_display_dislocation);
        RelativeLayout layoutOtherBug = subFindViewById(R.id.layout_item_other_bug);

        RelativeLayout layoutExteriorDamage = subFindViewById(R.id.layout_item_exterior_damage);
        RelativeLayout layoutRunException = subFindViewById(R.id.layout_item_run_exception);
        RelativeLayout layoutUnableStart = subFindViewById(R.id.layout_item_unable_start);
        RelativeLayout layoutRingAbnormal = subFindViewById(R.id.layout_item_ring_abnormal);
        RelativeLayout layoutPowerConsumption = subFindViewById(R.id.layout_item_power_consumption);
        RelativeLayout layoutOtherOpinion = subFindViewById(R.id.layout_item_other_opinion);

        //问题选项
        radioFlashBack = subFindViewById(R.id.image_flash_back);
        // The tag string is what getProblem and getBugCateItem read, so changing the resource
        // changes the submitted value.
        radioFlashBack.setTag(getResources().getString(R.string.str_flash_back));

        radioAnr = subFindViewById(R.id.image_anr);
        radioAnr.setTag(getResources().getString(R.string.str_anr));

        radioBlackScreen = subFindViewById(R.id.image_black_screen);
        radioBlackScreen.setTag(getResources().getString(R.string.str_black_screen));

        radioItemCrash = subFindViewById(R.id.image_crash);
        radioItemCrash.setTag(getResources().getString(R.string.str_crash));

        radioDisplayDislocation = subFindViewById(R.id.image_display_dislocation);
        radioDisplayDislocation.setTag(getResources().getString(R.string.str_display_dislocation));

        radioOtherBug = subFindViewById(R.id.image_other_bug);
        radioOtherBug.setTag(getResources().getString(R.string.dev_stat_type_other_dev));

        radioExteriorDamage = subFindViewById(R.id.image_exterior_damage);
        radioExteriorDamage.setTag(getResources().getString(R.string.str_exterior_damage));

        radioRunException = subFindViewById(R.id.image_run_exception);
        radioRunException.setTag(getResources().getString(R.string.str_run_exception));

        radioUnableStart = subFindViewById(R.id.image_unable_start);
        radioUnableStart.setTag(getResources().getString(R.string.str_unable_start));

        radioRingAbnormal = subFindViewById(R.id.image_ring_abnormal);
        radioRingAbnormal.setTag(getResources().getString(R.string.str_ring_abnormal));

        radioPowerConsumption = subFindViewById(R.id.image_power_consumption);
        radioPowerConsumption.setTag(getResources().getString(R.string.str_power_consumption));

        radioOtherOpinion = subFindViewById(R.id.image_other_opinion);
        radioOtherOpinion.setTag(getResources().getString(R.string.dev_stat_type_other_dev));


        textTime = subFindViewById(R.id.text_time_current);
        editContent = subFindViewById(R.id.edit_content_bug);
        textContentLen = subFindViewById(R.id.text_content_len);
        imageFeedOne = subFindViewById(R.id.image_feed_back_one);
        imageFeedTwo = subFindViewById(R.id.image_feed_back_two);
        imageFeedThree = subFindViewById(R.id.image_feed_back_three);

        layoutImageOne = subFindViewById(R.id.layout_feedback_image_one);
        layoutImageTwo = subFindViewById(R.id.layout_feedback_image_two);
        layoutImageThree = subFindViewById(R.id.layout_feedback_image_three);
        imageDeleteOne = subFindViewById(R.id.image_feedback_delete_one);
        imageDeleteTwo = subFindViewById(R.id.image_feedback_delete_two);
        imageDeleteThree = subFindViewById(R.id.image_feedback_delete_three);
        buttonSubmit = subFindViewById(R.id.button_feed_back_submit);
        textImageCount = subFindViewById(R.id.text_image_count);
        editContact = subFindViewById(R.id.edit_contact);

        // Rows, not the radios, receive the clicks; they route to baseViewOnClickListerCallBack,
        // where the row id selects the radio through radioArray.
        layoutFlashBack.setOnClickListener(getBaseOnClickListener());
        layoutAnr.setOnClickListener(getBaseOnClickListener());
        layoutBlackScreen.setOnClickListener(getBaseOnClickListener());
        layoutCrash.setOnClickListener(getBaseOnClickListener());
        layoutDis.setOnClickListener(getBaseOnClickListener());
        layoutOtherBug.setOnClickListener(getBaseOnClickListener());
        layoutExteriorDamage.setOnClickListener(getBaseOnClickListener());
        layoutRunException.setOnClickListener(getBaseOnClickListener());
        layoutUnableStart.setOnClickListener(getBaseOnClickListener());
        layoutRingAbnormal.setOnClickListener(getBaseOnClickListener());
        layoutPowerConsumption.setOnClickListener(getBaseOnClickListener());
        layoutOtherOpinion.setOnClickListener(getBaseOnClickListener());

        // Tapping the time row opens the three-wheel date dialog.
        layoutTime.setOnClickListener(timeClick);

        // The watcher refreshes the counter and submit state on each edit; the touch listener lets
        // the field scroll inside a scrolling parent.
        editContent.addTextChangedListener(watcher);
        editContent.setOnTouchListener(this);

        // All three slots share one listener, which decides from the slot's tag whether to open
        // the picker.
        imageFeedOne.setOnClickListener(imageAddClickListener);
        imageFeedTwo.setOnClickListener(imageAddClickListener);
        imageFeedThree.setOnClickListener(imageAddClickListener);

        // Tags are indexes into bugImagePath used by the delete listener.
        imageDeleteOne.setTag(0);
        imageDeleteTwo.setTag(1);
        imageDeleteThree.setTag(2);
        imageDeleteOne.setOnClickListener(imageDeleteClickListener);
        imageDeleteTwo.setOnClickListener(imageDeleteClickListener);
        imageDeleteThree.setOnClickListener(imageDeleteClickListener);

        buttonSubmit.setOnClickListener(getBaseOnClickListener());

        // setArray stores the radio references, so it must run after the radio fields above are
        // assigned.
        setArray();
        //设置View显示
        setViewDisplay();

        // The time defaults to the moment the page is built.
        currentTime = System.currentTimeMillis();

        dateConvertHelper = new DateConvertHelper(this);
        textTime.setText(dateConvertHelper.getDateAll(currentTime));
        // The image list is empty here, so only the first slot with the add icon is shown, and
        // submit starts disabled until the checks pass.
        showBugPhoto();
        setSubmitButtonDisplay(false);

    }

    /**
     * Maps the page type to the type and scene strings and section visibility: 0 shows the crash
     * and no-response options plus the time row; 1 to 3 show only the time row; 20 shows the
     * device options and the time row; 17, 18, 19 and 21 hide all of them; any other value leaves
     * visibility as laid out.
     */
    private void setViewDisplay(){

        switch (type){
            case 0:
                feedbackType = getString(R.string.feedback_bug);
                feedbackScene = getString(R.string.crash_or_anr);
                layoutCrash.setVisibility(View.VISIBLE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.VISIBLE);
                layoutTimeTitle.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                break;

            case 1:
                feedbackType = getString(R.string.feedback_bug);
                feedbackScene = getString(R.string.app_display_error);
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                break;

            case 2:
                feedbackType = getString(R.string.feedback_bug);
                feedbackScene = getString(R.string.app_operate_error);
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                break;

            case 3:
                feedbackType = getString(R.string.feedback_bug);
                feedbackScene = getString(R.string.others_bug);
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                break;

            case 21:
                feedbackType = getString(R.string.others_bug);
                // Types 17 to 21 send an empty scene; only types 0 to 3 carry one.
                feedbackScene = "";
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                break;

            case 17:
                feedbackType = getString(R.string.need_new_feature);
                feedbackScene = "";
                editContent.setHint(R.string.feedback_content_new_func_hint);
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                break;

            case 18:
                feedbackType = getString(R.string.device_search_bug);
                feedbackScene = "";
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                break;

            case 19:
                feedbackType = getString(R.string.device_offline_bug);
                feedbackScene = "";
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.GONE);
                layoutBugTitle.setVisibility(View.GONE);
                layoutTimeTitle.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                break;

            case 20:
                feedbackType = getString(R.string.device_bug);
                feedbackScene = "";
                layoutCrash.setVisibility(View.GONE);
                layoutDeviceError.setVisibility(View.VISIBLE);
                layoutBugTitle.setVisibility(View.VISIBLE);
                layoutTimeTitle.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * SparseArray keeps keys sorted, so valueAt in the loops elsewhere walks the rows in id order,
     * not in the order they are put here.
     */
    private void setArray(){
        //问题选项
        radioArray.put(R.id.layout_item_flash_back, radioFlashBack);
        radioArray.put(R.id.layout_item_anr, radioAnr);
        radioArray.put(R.id.layout_item_black_screen, radioBlackScreen);
        radioArray.put(R.id.layout_item_crash, radioItemCrash);
        radioArray.put(R.id.layout_item_display_dislocation, radioDisplayDislocation);
        radioArray.put(R.id.layout_item_other_bug, radioOtherBug);

        radioArray.put(R.id.layout_item_exterior_damage, radioExteriorDamage);
        radioArray.put(R.id.layout_item_run_exception, radioRunException);
        radioArray.put(R.id.layout_item_unable_start, radioUnableStart);
        radioArray.put(R.id.layout_item_ring_abnormal, radioRingAbnormal);
        radioArray.put(R.id.layout_item_power_consumption, radioPowerConsumption);
        radioArray.put(R.id.layout_item_other_opinion, radioOtherOpinion);
    }

    /**
     * 内容长度计算
     */
    private EditTextWatcher watcher = new EditTextWatcher(600) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts bytes of the platform default charset; for example "abc中" is 6 bytes in
            // UTF-8, passes the check and shows "2/200"; the counter uses the trimmed field text
            // rather than s, and the submit state is rechecked even when the counter is not
            // refreshed.
            if (s.toString().getBytes().length <= 600) {
                String keyNameText = getKeyNameLen(editContent.getText().toString().trim());
                textContentLen.setText(keyNameText);
            }
            checkSubmitButtonStatus();
        }
    };

    /**
     * Rounds bytes up to groups of three: 4 bytes gives (4 + 2) / 3 = 2, 2 bytes gives 1, 600
     * bytes gives 200.
     */
    private String getKeyNameLen(String keyName) {
        return String.format(Locale.US, "%d/%d", (keyName.getBytes().length + 2) / 3, FEEDBACK_CONTENT_WORD_COUNT);
    }

    //内容输入框可滚动时，阻止父布局拦截触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the field can scroll, the parent is told not to intercept until the finger lifts;
        // returning false lets the EditText still handle the touch itself.
        if (canVerticalScroll(editContent)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * Compares the text layout height with the visible height minus compound paddings; for example
     * range 500 and visible 300 give 200, so scrollY 0 returns true via 0 < 199, while content
     * shorter than the view gives a negative difference and scrollY 0 returns false.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText
                                                                             .getHeight() - editText.getCompoundPaddingTop() - editText
                                                                                                                                       .getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content that exactly fits the view cannot scroll.
        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    //时间监听
    private View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap builds a new dialog preselected from currentTime.
            createWheelDialog();
        }
    };

    private void createWheelDialog() {
        //设置滚轮显示数据
        List<CustomWheelViewHelper.CustomWheelItem> wheelItem = new ArrayList<>();

        // The date wheel lists 101 days ending today; hour and minute wheels take their lists from
        // TimeUtils and are labelled with the hour and minute format strings.
        CustomWheelViewHelper.CustomWheelItem wheelLeftItem = CustomWheelViewHelper.buildWheelItem()
                                                                                           .textSize((int) ScreenUtil.sp2px(getApplicationContext(), 15))
                                                                                           .addDataSource(createDialogDateList(SELECT_TIME_DAY_NUM))
                                                                                           .wheelIndex(0)
                                                                                           .currentValue(dateConvertHelper.getDateAndWeek(currentTime));

        CustomWheelViewHelper.CustomWheelItem wheelMiddleItem = CustomWheelViewHelper.buildWheelItem()
                                                                                              .label(getResources().getString(R.string.timeformat_hour))
                                                                                              .textSize((int) ScreenUtil.sp2px(getApplicationContext(), 15))
                                                                                              .addDataSource(TimeUtils.getHourDescs())
                                                                                              .wheelIndex(1)
                                                                                              .currentValue(dateConvertHelper.getDateHour(currentTime));

        CustomWheelViewHelper.CustomWheelItem wheelRightItem = CustomWheelViewHelper.buildWheelItem()
                                                                                             .label(getResources().getString(R.string.timeformat_min))
                                                                                             .textSize((int) ScreenUtil.sp2px(getApplicationContext(), 15))
                                                                                              .addDataSource(TimeUtils.getMinDescs())
                                                                                              .wheelIndex(2)
                                                                                              .currentValue(dateConvertHelper.getDateMin(currentTime));

        wheelItem.add(wheelLeftItem);
        wheelItem.add(wheelMiddleItem);
        wheelItem.add(wheelRightItem);

        // Reset so onSure keeps currentTime's date unless the date wheel is scrolled in this
        // dialog.
        dayIndex = 0;
        CustomWheelViewHelper.showCustomWheelDialog(this,
                                                    getResources().getString(R.string.select_date),
                                                    wheelItem,
                                                    new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                                                        @Override
                                                        public void onScrolling(CustomWheelView wheel,
                                                                                String oldValue,
                                                                                String newValue) {
                                                            // Clears the partial selection while scrolling;
                                                            // onSure reads both again from its values.
                                                            hour = null;
                                                            minute = null;
                                                        }

                                                        @Override
                                                        public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach dialog,
                                                                                   int wheelIndex,
                                                                                   String value,
                                                                                   int index) {
                                                            if (wheelIndex == 0) {
                                                                // Adds one so wheel position 0, the oldest day,
                                                                // becomes 1 and 0 stays free to mean not scrolled.
                                                                dayIndex = index + 1;
                                                            } else if (wheelIndex == 1) {
                                                                hour = value;
                                                            } else if (wheelIndex == 2) {
                                                                minute = value;
                                                            }
                                                        }

                                                        @Override
                                                        public void onSure(String... values) {
                                                            long now = dateConvertHelper.getTime();
                                                            hour = values[1];
                                                            minute = values[2];
                                                            // Position i gives dayIndex i + 1 and now minus (100
                                                            // - i) days, matching entry i of
                                                            // createDialogDateList; for example the last entry,
                                                            // i = 100, gives today and i = 0 gives 100 days ago.
                                                            long dayMillis = dayIndex == 0 ? currentTime : now - (100 - dayIndex + 1) * ONE_DAY_MILLISECOND;
                                                            String day = dateConvertHelper.getDateYearAndMonth(dayMillis);

                                                            // Integer.valueOf requires the hour and minute
                                                            // values to be plain integers, otherwise it throws
                                                            // NumberFormatException; the text is then parsed
                                                            // back into milliseconds.
                                                            String time = String.format(Locale.getDefault(), "%s %02d:%02d", day, Integer.valueOf(hour), Integer.valueOf(minute));
                                                            currentTime = dateConvertHelper.strToMillions(time);
                                                            textTime.setText(dateConvertHelper.getDateAll(currentTime));
                                                        }
                                                    });
    }

    /**
     * Starts days back from now and steps forward one day per entry, giving days + 1 entries that
     * end today; with 100 that is 101 entries, and days times a long keeps the product in long.
     */
    private List<String> createDialogDateList(int days) {
        List<String> dateList = new ArrayList<>();

        long sos = dateConvertHelper.getTime() - days * ONE_DAY_MILLISECOND;
        for (int i = 0; i < days + 1; i++) {
            String dateDesc = dateConvertHelper.getDateAndWeek(sos);
            sos += ONE_DAY_MILLISECOND;
            dateList.add(dateDesc);
        }
        return dateList;
    }

    private View.OnClickListener imageAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty slots open the picker; a slot tagged 1 already holds a photo and ignores
            // clicks. The tag is cast to Integer.
            if (v.getTag() == null || (Integer) v.getTag() == 0) {
                showImagePickDialog();
            }

        }
    };

    private View.OnClickListener imageDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only buttons with an index tag are handled; the bounds check ignores an index with
            // no image behind it.
            if (v.getTag() == null) {
                return;
            }
            int position = (int) v.getTag();
            ImageView[] images = new ImageView[] { imageFeedOne, imageFeedTwo, imageFeedThree };
            if (position > -1 && position < bugImagePath.size()) {
                // position is an int, so this removes by index, not by value.
                bugImagePath.remove(position);
                //复位
                for (ImageView image : images) {
                    image.setTag(0);
                }
                showBugPhoto();
            }
        }
    };


    /**
     * 选择图片dialog
     */
    private void showImagePickDialog() {
        // Two entries, camera and gallery; the selected one is matched by its text against desc.
        StripDialog itemsDialog = new StripDialog(this);

        final String[] desc = new String[] { getResources().getString(R.string.take_picture), getResources().getString(R.string.gallery) };
        int[] colors = new int[] { getResources().getColor(R.color.induction_bg), getResources().getColor(R.color.induction_bg) };
        itemsDialog.setItems(desc, colors);
        itemsDialog.setCancelButtonTextColor(getResources().getColor(R.color.induction_bg));

        itemsDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String itemText, int index) {
                if (itemText.equals(desc[0])) {
                    openCamera();
                } else if (itemText.equals(desc[1])) {
                    openAlbum();
                }
                dialog.dismiss();
            }
        });
        itemsDialog.show();
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Result comes back to the REQUEST_CODE_PICK_PHOTO branch of onActivityResult.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        // Reused so onActivityResult reads the file from the same helper that captured it.
        if (mPhotoHelper == null) {
            mPhotoHelper = new CapturePhotoHelper(FeedBackGeneralDetailActivity.this);
        }
        mPhotoHelper.capture();
    }

    /**
     * switch feed back input component status
     */
    private void checkSubmitButtonStatus() {

        // Submit is enabled only when the trimmed content is not empty and, for types 0 and 20, at
        // least one option is checked; for example type 20 with text "x" and no option stays
        // disabled. The &= true leaves the value unchanged.
        boolean supportCommit = true;

        if (!TextUtils.isEmpty(editContent.getText().toString().trim())){
            supportCommit &= true;
        } else {
            supportCommit = false;
        }

        if(type == 0 || type == 20){
            if(getBugCateItem().size() == 0){
                supportCommit = false;
            }
        }
        setSubmitButtonDisplay(supportCommit);
    }

    //设置提交按钮显示
    private void setSubmitButtonDisplay(boolean support){
        // Disabling also stops clicks reaching baseViewOnClickListerCallBack, so submit never
        // starts while the button is grey.
        if (support) {
            buttonSubmit.setClickable(true);
            buttonSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_plug_selector_normal_btn));
        } else {
            buttonSubmit.setClickable(false);
            buttonSubmit.setBackgroundColor(getResources().getColor(R.color.grayer));
        }
    }

    /**
     * 显示bug图片
     */
    private void showBugPhoto() {

        // Filled slots show photos, the next slot shows the add icon and later slots are hidden;
        // with three photos there is no add slot. Slot one's layout is only set in case 0 and is
        // not hidden elsewhere.
        showImageCount();
        switch (bugImagePath.size()) {

            case 0:
                imageFeedOne.setImageDrawable(getAddDrawable());
                imageDeleteOne.setVisibility(View.GONE);

                layoutImageOne.setVisibility(View.VISIBLE);
                layoutImageTwo.setVisibility(View.GONE);
                layoutImageThree.setVisibility(View.GONE);
                break;

            case 1:
                // showImage may remove a path it cannot decode and redraw by calling showBugPhoto
                // itself; the size checks stop this outer pass, since the inner call has already
                // drawn the shorter list, for example two paths with the first failing leave size
                // 1 and this pass returns.
                showImage(imageFeedOne, bugImagePath.get(0));
                if (bugImagePath.size() != 1) return;
                imageFeedTwo.setImageDrawable(getAddDrawable());

                imageDeleteOne.setVisibility(View.VISIBLE);
                imageDeleteTwo.setVisibility(View.GONE);

                layoutImageTwo.setVisibility(View.VISIBLE);
                layoutImageThree.setVisibility(View.GONE);
                break;

            case 2:

                showImage(imageFeedOne, bugImagePath.get(0));
                if (bugImagePath.size() != 2) return;
                showImage(imageFeedTwo, bugImagePath.get(1));
                if (bugImagePath.size() != 2) return;
                imageDeleteOne.setVisibility(View.VISIBLE);
                imageDeleteTwo.setVisibility(View.VISIBLE);

                imageFeedThree.setImageDrawable(getAddDrawable());
                imageDeleteThree.setVisibility(View.GONE);

                layoutImageTwo.setVisibility(View.VISIBLE);
                layoutImageThree.setVisibility(View.VISIBLE);
                break;

            case 3:
                showImage(imageFeedOne, bugImagePath.get(0));
                if (bugImagePath.size() != 3) return;
                showImage(imageFeedTwo, bugImagePath.get(1));
                if (bugImagePath.size() != 3) return;
                showImage(imageFeedThree, bugImagePath.get(2));
                if (bugImagePath.size() != 3) return;
                imageDeleteOne.setVisibility(View.VISIBLE);
                imageDeleteTwo.setVisibility(View.VISIBLE);
                imageDeleteThree.setVisibility(View.VISIBLE);

                layoutImageTwo.setVisibility(View.VISIBLE);
                layoutImageThree.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void showImageCount(){
        // For example two attached images show "2/3".
        String countStr = String.format(Locale.getDefault(), "%d/%d", bugImagePath.size(), FEEDBACK_IMAGE_COUNT);
        textImageCount.setText(countStr);
    }

    private void showImage(ImageView image, String path) {
        // Decodes the file with bounds 1080 and 1920 and crops it; tag 1 marks the slot as filled
        // so clicks no longer open the picker.
        Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(path, 1080, 1920);
        bitmap = BitmapUtils.imageCrop(bitmap);
        if (bitmap == null) {
            // Removes by value, the first entry equal to path, then redraws for the shorter list.
            bugImagePath.remove(path);
            showBugPhoto();
            return;
        }
        image.setImageBitmap(bitmap);
        image.setTag(1);
    }

    private Drawable getAddDrawable() {
        // Created once, wrapped with DrawableCompat and tinted grey, then shared by whichever slot
        // is empty.
        if (addDrawable == null) {
            addDrawable = getResources().getDrawable(R.drawable.bsvw_icon_add_dev);

            int color = getResources().getColor(R.color.grayer);
            ColorStateList list = ColorStateList.valueOf(color);
            addDrawable = DrawableCompat.wrap(addDrawable);
            DrawableCompat.setTintList(addDrawable, list);
        }
        return addDrawable;
    }


    //获取闪退、无响应选项
    private String getProblem(){
        // Returns the tag of the checked option, or an empty string when none is checked; with
        // several checked the last in key order would win, though the click handler keeps at most
        // one.
        String quest = "";
        for (int x = 0; x < radioArray.size(); x++) {
            RadioButton button = radioArray.valueAt(x);
            quest = button.isChecked() ? (String) button.getTag() : quest;
        }

        return quest;
    }

    //获取已选择的bug的item
    private List<String> getBugCateItem(){
        // Collects every checked option's tag; checkSubmitButtonStatus uses only whether it is
        // empty.
        List<String> itemList = new ArrayList<>();
        for (int x = 0; x < radioArray.size(); x++) {
            RadioButton button = radioArray.valueAt(x);
            if (button.isChecked()) {
                itemList.add((String) button.getTag());
            }
        }
        return itemList;
    }

    //加载中
    private void showSubmittingPopup() {
        // Creates and shows the spinner only when no popup exists, so repeated submit taps do not
        // stack popups.
        if (imagePopupWindow == null) {
            imagePopupWindow = new CustomImagePopupWindow(FeedBackGeneralDetailActivity.this);
            imagePopupWindow.setImageBgRid(R.drawable.ic_history_setting_round);
            imagePopupWindow.setImageRid(0);
            imagePopupWindow.setImageBgAnim(true);
            imagePopupWindow.setMessage(getResources().getString(R.string.feedback_submitting));
            imagePopupWindow.showCenter();
        }
    }

    //提交结果
    private void showSubmitResultPopup(String message, final int imageRid) {
        // Turns the same popup into the result display only while it is showing; after 2000 ms the
        // popup is cancelled, and the finish icon, which only the success callback passes, also
        // finishes the activity, while failure leaves the form for another try.
        if (imagePopupWindow != null && imagePopupWindow.isShowing()) {

            Animation mAnimation = imagePopupWindow.getAnimation();
            if (mAnimation != null) {
                mAnimation.cancel();
            }

            imagePopupWindow.setImageBgRid(0);
            imagePopupWindow.setImageBgAnim(false);
            imagePopupWindow.setImageRid(imageRid);
            imagePopupWindow.setMessage(message);
            imagePopupWindow.refreshUI();

            mPopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelPopup();

                    if (imageRid == R.drawable.ic_history_setting_finish) {
                        finish();
                    }
                }
            }, 2000);
        }
    }

    private void cancelPopup() {
        // Nulling the field lets the next showSubmittingPopup create a fresh popup.
        if (imagePopupWindow != null) {
            imagePopupWindow.cancel();
            imagePopupWindow = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4369: 拍照返回
        if (requestCode == 4369) {
            // Without a helper or a file there is nothing to attach.
            File file = mPhotoHelper == null ? null : mPhotoHelper.getImageFile();
            if (file == null) {
                return;
            }

            // Only an OK result with an existing file is attached; otherwise any file that exists
            // is deleted.
            if (resultCode == RESULT_OK && file.exists()) {
                // 添加到反馈图片列表中
                bugImagePath.add(file.getAbsolutePath());
                showBugPhoto();
            } else {
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (data == null) {
                AlertToast.showAlert(getResources().getString(R.string.photo_load_fail));
            } else {

                Uri uri = data.getData();
                if (uri == null) {
                    AlertToast.showAlert(getResources().getString(R.string.photo_load_fail));
                    return;
                }

                String pathString = null;
                // The helper is chosen by SDK level, with 19 as the boundary.
                if (SystemInfo.getInstance().android_sdk >= 19) {
                    pathString = FileUtils.getAbsPathFromUri(FeedBackGeneralDetailActivity.this, uri);
                } else {
                    pathString = FileUtils.getRealFilePath(FeedBackGeneralDetailActivity.this, uri);
                }

                // An empty path shows the load failure toast and attaches nothing.
                if (TextUtils.isEmpty(pathString)) {
                    AlertToast.showAlert(getResources().getString(R.string.photo_load_fail));
                } else {
                    bugImagePath.add(pathString);
                    showBugPhoto();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //反馈
    private void submit(){

        // The time sent is textTime's displayed text, which is filled even when the time row is
        // hidden; contact and content are trimmed, and the image path list is passed as the
        // picture names.
        FeedbackContent content = new FeedbackContent.Builder()
                .type(feedbackType)
                .scene(feedbackScene)
                .problem(getProblem())
                .time(textTime.getText().toString().trim())
                .contract(editContact.getText().toString().trim())
                .content(editContent.getText().toString().trim())
                .picNames(bugImagePath)
                .build();

        FeedbackUploadHelper helper = new FeedbackUploadHelper(this, content, new FeedbackUploadHelper.FeedbackUploadCallback() {
            @Override
            public void success() {
                // Each callback posts to the UI thread before touching the popup, so success and
                // fail can be called from any thread.
                FeedBackGeneralDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitResultPopup(getResources().getString(R.string.feedback_submit_success), R.drawable.ic_history_setting_finish);
                    }
                });
            }

            @Override
            public void fail() {
                FeedBackGeneralDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitResultPopup(getResources().getString(R.string.feedback_submit_fail), R.drawable.ic_setting_fail);
                    }
                });
            }
        });

        // Results arrive only through the callbacks above, which replace the spinner with the
        // outcome.
        helper.upload();
    }
}
