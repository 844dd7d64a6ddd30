/*
 * Runs a push-to-talk voice control screen. Pressing the mic area starts recognition through a
 * recognizer that is created on the first press and reused after that, and releasing it stops
 * recognition. The recognizer reports back through mSpeechListener, which updates a single talk
 * message and switches between three panels: default tips, talk list and help tips. It also
 * switches between the mic, the volume wave and the loading spinner. The getErrorOrResult flag is
 * shared between the touch listener and these callbacks. Exiting, whether by the back key or by a
 * fast double click, sends mBroadcastIntent instead of finishing the activity here.
 */
package com.galmevo.linkage.speech;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.VoiceRotateAnimView;
import com.ixnezo.view.VoiceWaveView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.speech.data.HelpDevListItem;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.speech.WuSpeechFactory;
import com.galmevo.speech.WuSpeechListener;
import com.galmevo.speech.WuSpeechRecognizer;
import com.galmevo.speech.WuSpeechUtility;
import com.galmevo.speech.control.WuSpeechControllerManager;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;


/**
 * 语音识别界面
 *
 */
public class SpeechListeningActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list for the help ListView; the adapter is built on this same list, so it is
     * refreshed in place with clear/addAll and notifyDataSetChanged.
     */
    private List<HelpDevListItem> mHelpListDevs = new ArrayList<>();
    /**
     * Conversation shown in the talk ListView; updateTalkMsg only adds an entry when the list is
     * empty or was just cleared, so it holds at most one message.
     */
    private List<TalkListAdapter.TalkMsg> mTalkMsgs = new ArrayList<>();

    private ListView mLvHelpList;
    private ListView mLvTalkList;
    private SpeechHelpListAdapter mHelpListAdapter;
    private TalkListAdapter mTalkListAdapter;

    private RelativeLayout mLayoutMic;
    private LinearLayout  mLayoutTipsList;
    private LinearLayout  mLayoutTalkList;
    private LinearLayout  mLayoutDefTips;
    private RelativeLayout mLayoutBottom;
    private ImageButton   mBtnHelp;
    private ImageView mIvSpeechMic;
    private TextView  mTvPressTips;
    private VoiceRotateAnimView mRvLoading;
    private VoiceWaveView mVoiceView;

    // 文本格式的format
    private TextView mTvFormat;
    private TextView mTvOnoffFormat;
    private TextView mTvArmFormat;
    private TextView mTvSceneFormat;


    /**
     * Built once in onCreate and reused for every exit request.
     */
    private Intent mBroadcastIntent;
    /**
     * Null until the mic is first pressed; onStopSpeech and onPause check for that.
     */
    private WuSpeechRecognizer mSpeechRecognizer;

    /**
     * Upper bound of the volume scale given to the wave view in initSubView.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * 检查是否显示帮助按钮
     */
    private void checkShowHelp() {
        // Only an INVISIBLE button is restored, so a GONE button stays hidden; onStart sets
        // INVISIBLE precisely so this check can bring it back.
        if (mBtnHelp.getVisibility() == View.INVISIBLE) {
            mBtnHelp.setVisibility(View.VISIBLE);
        }
    }

    private void clearTalkMsg() {
        // Skips the adapter refresh when there is nothing to remove.
        if (!mTalkMsgs.isEmpty()) {
            mTalkMsgs.clear();
            mTalkListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出语音界面
     */
    private void exitSpeechCtrl() {
        // Back key, double click on a panel and double click on a list item all end up here.
        sendBroadcast(mBroadcastIntent);
    }

    /**
     * 加载帮助列表数据
     */
    private void initTipsDevList() {
        // When no help data comes back, the default tips panel is shown instead of an empty help
        // list.
        List<HelpDevListItem> helpDevs = SpeechCtrlDataHelper.getHelpDevListData();
        if (!LnkgCustomUtils.isEmpty(helpDevs)) {
            mHelpListDevs.clear();
            mHelpListDevs.addAll(helpDevs);
            mHelpListAdapter.notifyDataSetChanged();

        } else {
            showDefTips();
        }
    }

    private void onClickHelp() {
        // Toggles the panel, so the first press opens the help list and the second returns to the
        // talk list, which also resets the flag.
        isShowingTips = !isShowingTips;
        if (isShowingTips) {
            mLayoutTipsList.setVisibility(View.VISIBLE);
            mLayoutTalkList.setVisibility(View.GONE);
            mLayoutDefTips.setVisibility(View.GONE);

            initTipsDevList();
        } else {
            showTalkList();
        }
    }

    /**
     * Reset on ACTION_DOWN and set true by onError, onTextResult and onTalkReault; read on release
     * to decide whether the loading state must be entered locally.
     */
    private boolean getErrorOrResult = false;
    /**
     * Returning true consumes ACTION_DOWN, which is what makes the later UP or CANCEL events reach
     * this listener.
     */
    private View.OnTouchListener mMicTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下事件，开始检测
                    getErrorOrResult = false;
                    onStartSpeech();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 松开按钮，结束检测
                    onStopSpeech();
                    // 仍未收到结果或错误回调
                    if (!getErrorOrResult) {
                        // If the recognizer has not answered by release time, onEnd is invoked
                        // directly so the mic hides and the spinner starts. For example, press,
                        // then release before any callback: the flag is still false, so the UI
                        // switches to loading and waits for a result or error to restore the mic.
                        mSpeechListener.onEnd();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * 开始进行语音识别
     */
    private void onStartSpeech() {
        // The first press creates the recognizer from the parsed family info, attaches the
        // listener and registers the controllers once (undone in onDestroy). Later presses only
        // refresh the family info on the existing recognizer.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = WuSpeechFactory.createSpeechRecognizer(this, FamilyInfoParser.parseFamilyInfo());
            mSpeechRecognizer.setWuSpeechListener(mSpeechListener);

            // 注册所有的语音模块控制器
            WuSpeechControllerManager.getInstance().registerControllers(ControllerSet.getInstance().getAllControllers());

        } else {
            mSpeechRecognizer.updateCommunityInfo(FamilyInfoParser.parseFamilyInfo());
        }

        // Clears the devices of the previous command, so the talk list, which reads
        // SpeechCtrlSharedData.getLastCtrlDevs, shows only what the new command controls.
        SpeechCtrlSharedData.clearLastCtrlDevs();
        // 开始识别之前清空所有请求
        mSpeechRecognizer.cancelAllRequest();
        // 发起录音识别请求
        mSpeechRecognizer.startListening();

        // Counted on every press, whatever the outcome.
        UserAnalysisAgent.Click.speech(this);
    }

    /**
     * 停止语音识别
     */
    private void onStopSpeech() {
        // Does nothing if the mic was never pressed, because the recognizer is still null.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
        }
    }

    /**
     * True while the help list panel is shown; flipped by onClickHelp and cleared by showTalkList.
     */
    private boolean isShowingTips = false;

    /**
     * 显示默认的提示信息
     */
    private void showDefTips() {
        // The three panels are mutually exclusive: exactly one of them is made visible here and in
        // onClickHelp/showTalkList.
        mLayoutDefTips.setVisibility(View.VISIBLE);
        mLayoutTalkList.setVisibility(View.GONE);
        mLayoutTipsList.setVisibility(View.GONE);
    }

    /**
     * 仅仅显示对话列表
     */
    private void showTalkList() {
        // Clearing the flag here keeps onClickHelp's toggle in step when the talk list is shown by
        // a recognition callback rather than by the help button.
        isShowingTips = false;
        if (mLayoutTalkList.getVisibility() != View.VISIBLE) {
            mLayoutTalkList.setVisibility(View.VISIBLE);
        }
        if (mLayoutTipsList.getVisibility() != View.GONE) {
            mLayoutTipsList.setVisibility(View.GONE);
        }
        if (mLayoutDefTips.getVisibility() != View.GONE) {
            mLayoutDefTips.setVisibility(View.GONE);
        }
    }

    /**
     * Final reply step: writes the reply on the left of the current message, then stops the
     * spinner and brings back the mic, the press hint and, via checkShowHelp, the help button.
     */
    private void showTalkReault(String leftMsg) {
        updateTalkMsg(leftMsg, null, false);

        checkShowHelp();
        mRvLoading.stopAnim();
        mRvLoading.setVisibility(View.GONE);
        mLayoutMic.setVisibility(View.VISIBLE);
        mTvPressTips.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the single message at index 0: reset clears the list and starts a fresh entry,
     * otherwise the existing entry is reused or one is created if none exists. Null or empty
     * arguments leave that field unchanged. Trace: onStart(reset) gives {left: listening tip};
     * onTextResult(text) gives {right: text, left: ""}; onTalkReault(reply) gives {left: reply,
     * right: text}.
     */
    private void updateTalkMsg(String leftMsg, String rightMsg, boolean reset) {
        TalkListAdapter.TalkMsg msg = null;

        if (reset) {
            mTalkMsgs.clear();

            msg = new TalkListAdapter.TalkMsg();
            mTalkMsgs.add(msg);

        } else if (mTalkMsgs.isEmpty()) {
            msg = new TalkListAdapter.TalkMsg();
            mTalkMsgs.add(msg);

        } else {
            msg = mTalkMsgs.get(0);
        }

        // 左边为提示或回复信息
        if (!TextUtils.isEmpty(leftMsg)) {
            msg.leftMsg = leftMsg;
        }

        // 右边为识别出的文本，左边清空
        if (!TextUtils.isEmpty(rightMsg)) {
            msg.rightMsg = rightMsg;
            msg.leftMsg = "";
        }

        // Any update forces the talk list panel, even if the help list was open.
        showTalkList();
        mTalkListAdapter.notifyDataSetChanged();
    }

    private WuSpeechListener mSpeechListener = new WuSpeechListener() {

        @Override
        public void onVolumeChanged(int volume) {
            // 更新图标为音量图标
            mVoiceView.setHasVolume(volume > 0 ? true : false);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int errorCode, String text) {
            // An error counts as an answer, so releasing the mic afterwards does not trigger
            // onEnd.
            getErrorOrResult = true;

            // 识别有错误返回
            mVoiceView.setVisibility(View.GONE);
            mRvLoading.stopAnim();
            mRvLoading.setVisibility(View.GONE);
            // Sets VISIBLE directly rather than through checkShowHelp, so the button returns even
            // if it had been made GONE.
            mBtnHelp.setVisibility(View.VISIBLE);
            mLayoutMic.setVisibility(View.VISIBLE);
            mTvPressTips.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            // reset=true discards the previous conversation and starts with the listening tip.
            updateTalkMsg(getString(R.string.speech_tips_am_listening), null, true);

            mVoiceView.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so checkShowHelp can restore the button once a reply arrives.
            mBtnHelp.setVisibility(View.INVISIBLE);
            mRvLoading.setVisibility(View.GONE);
        }

        @Override
        public void onEnd() {
            // 获取输入完成
            clearTalkMsg();
            // The mic stays hidden until onError or showTalkReault makes it visible again.
            mLayoutMic.setVisibility(View.INVISIBLE);
            mTvPressTips.setVisibility(View.INVISIBLE);
            mVoiceView.setVisibility(View.GONE);
            mRvLoading.setVisibility(View.VISIBLE);
            mRvLoading.startAnim();
        }

        @Override
        public void onTextResult(String text) {
            // Recognized text goes on the right and clears the left side, per updateTalkMsg.
            getErrorOrResult = true;
            updateTalkMsg(null, text, false);
        }

        @Override
        public void onTalkReault(String leftMsg) {
            getErrorOrResult = true;
            showTalkReault(leftMsg);
        }

        @Override
        public void onCtrlResult(int errorCode) {
            // Only non-negative codes are counted as a successful control for the statistics.
            if (errorCode >= 0) {
                UserAnalysisAgent.Count.speechCtrlOk(SpeechListeningActivity.this);
            }
        }

        @Override
        public String onCorrectText(String text) {
            // This is the TextCorrectUtils in the correction subpackage, not
            // com.galmevo.linkage.speech.TextCorrectUtils.
            return com.galmevo.linkage.speech.correction.TextCorrectUtils.getInstance().updateWordItems().doCorrect(text);
        }
    };

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        // The help button toggles at once; the four panel areas only exit when
        // MyUtils.isFastDoubleClick reports true.
        if (view.getId() == R.id.btn_speech_help) {
            // 显示帮助信息
            onClickHelp();

        } else if (view.getId() == R.id.ll_speech_def_tips || view.getId() == R.id.ll_speech_talk_list
                || view.getId() == R.id.ll_speech_tips || view.getId() == R.id.rl_speech_bottom_container) {

            if (MyUtils.isFastDoubleClick()) {
                exitSpeechCtrl();
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mTvFormat = (TextView) subFindViewById(R.id.tv_speech_format);
        mTvOnoffFormat = (TextView) subFindViewById(R.id.tv_speech_onoff_format);
        mTvArmFormat = (TextView) subFindViewById(R.id.tv_speech_arm_disarm_format);
        mTvSceneFormat = (TextView) subFindViewById(R.id.tv_speech_scene_format);

        mLayoutDefTips = (LinearLayout) subFindViewById(R.id.ll_speech_def_tips);
        mLayoutTalkList = (LinearLayout) subFindViewById(R.id.ll_speech_talk_list);
        mLayoutTipsList = (LinearLayout) subFindViewById(R.id.ll_speech_tips);
        mLvHelpList = (ListView) subFindViewById(R.id.lv_speech_tips_list);
        mLvTalkList = (ListView) subFindViewById(R.id.lv_speech_talk_list);

        mLayoutBottom = (RelativeLayout)subFindViewById(R.id.rl_speech_bottom_container);
        mLayoutMic = (RelativeLayout) subFindViewById(R.id.rl_speech_input_btn);
        mBtnHelp = (ImageButton) subFindViewById(R.id.btn_speech_help);
        mIvSpeechMic = (ImageView) subFindViewById(R.id.iv_speech_mic);

        mTvPressTips = (TextView) subFindViewById(R.id.tv_speech_press_record_tips);
        mRvLoading = (VoiceRotateAnimView) subFindViewById(R.id.rv_speech_recognizing);
        mVoiceView = (VoiceWaveView) subFindViewById(R.id.vwv_speech_voice);
        // Sets the wave's scale to the same 0 to MAX_VOLUME range used for its volume.
        mVoiceView.setMaxVolume(MAX_VOLUME);

        // 设置帮助列表的头部
        View header = getLayoutInflater().inflate(R.layout.speech_tips_list_header, null, false);
        // The header is added before setAdapter, the order older ListView versions require.
        mLvHelpList.addHeaderView(header);
        mHelpListAdapter = new SpeechHelpListAdapter(this, mHelpListDevs);
        mLvHelpList.setAdapter(mHelpListAdapter);

        mTalkListAdapter = new TalkListAdapter(this, mTalkMsgs);
        mLvTalkList.setAdapter(mTalkListAdapter);

        // The mic icon and the help button are tinted with the same white.
        int color = getResources().getColor(R.color.white);
        mIvSpeechMic.setColorFilter(color);
        mBtnHelp.setColorFilter(color);

        setSubViewOnClickListener(mLayoutDefTips);
        setSubViewOnClickListener(mLayoutTalkList);
        setSubViewOnClickListener(mLayoutTipsList);
        setSubViewOnClickListener(mLayoutBottom);
        setSubViewOnClickListener(mBtnHelp);
        // Item clicks on both lists only feed the double-click exit in onItemClick.
        mLvHelpList.setOnItemClickListener(this);
        mLvTalkList.setOnItemClickListener(this);

        // A touch listener rather than a click listener, so that press and release map to start
        // and stop of listening.
        mLayoutMic.setOnTouchListener(mMicTouchListener);

        // The listener is never removed, so it runs on every layout pass of the content area.
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Top margins are fractions of the content height. For example, a height of 1000
                // px gives 40, 80, 60 and 60 px for the four texts, truncated by the int casts.
                int height = Layout_content.getMeasuredHeight();

                // 按内容区高度的比例设置各提示文本的上边距
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTvFormat.getLayoutParams();
                // Margins already set for this height stay: setting them again asks for another
                // layout pass, and so on without end.
                if (params.topMargin == (int) (height * 0.04)) {
                    return;
                }
                // Only mTvFormat's margin is compared, because the other three margins are always
                // set in the same pass and so match whenever it does.
                params.topMargin = (int) (height * 0.04);
                mTvFormat.setLayoutParams(params);

                params = (LinearLayout.LayoutParams)mTvOnoffFormat.getLayoutParams();
                params.topMargin = (int) (height * 0.08);
                mTvOnoffFormat.setLayoutParams(params);

                params = (LinearLayout.LayoutParams)mTvArmFormat.getLayoutParams();
                params.topMargin = (int) (height * 0.06);
                mTvArmFormat.setLayoutParams(params);

                params = (LinearLayout.LayoutParams)mTvSceneFormat.getLayoutParams();
                params.topMargin = (int) (height * 0.06);
                mTvSceneFormat.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The speech utility is created before the layout is set and before onStartSpeech can
        // build a recognizer.
        WuSpeechUtility.createUtility(this);
        setContentView(R.layout.activity_speech_listening);

        setTitleVisibility(false);

        mBroadcastIntent = new Intent("broadcast_intent_action_click_back_in_speech");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerControllers call made on the first mic press.
        WuSpeechControllerManager.getInstance().unregisterAllControllers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and never passed to super, so the activity is not finished by
        // default handling; exit goes through the broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出语音控制界面
            exitSpeechCtrl();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止播放语音
        if (mSpeechRecognizer != null) {
            // Stops any spoken reply when the screen leaves the foreground; the recognizer is null
            // if the mic was never used.
            mSpeechRecognizer.stopSpeak();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets the screen to idle: default tips, hidden help button, no wave or
        // spinner, and the mic ready.
        showDefTips();

        mBtnHelp.setVisibility(View.INVISIBLE);
        mVoiceView.setVisibility(View.GONE);
        mRvLoading.setVisibility(View.GONE);
        mLayoutMic.setVisibility(View.VISIBLE);
        mTvPressTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position and id are ignored, so any item on either list, header included, behaves
        // the same way.
        if (MyUtils.isFastDoubleClick()) {
            exitSpeechCtrl();
        }
    }

}
