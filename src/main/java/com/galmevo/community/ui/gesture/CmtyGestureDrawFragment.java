/*
 * Runs a two-pass gesture setup screen: the user draws a pattern, then draws it again to confirm
 * it. The lock view's listener appends each touched block id to mSelected. At the end of each
 * gesture it takes one of two branches, chosen by isFrist. The first pass keeps the comma-joined
 * pattern in mFristAnswer and shows it on the thumb view. The second pass compares its pattern
 * with mFristAnswer. On a match it stores the pattern through CmtyLogicUiUtil and closes with
 * RESULT_OK; on a mismatch it goes back to the first pass.
 */
package com.galmevo.community.ui.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.gesture.GestureLockThumbView;
import com.galmevo.view.gesture.GestureLockViewGroup;

import java.util.ArrayList;

public class CmtyGestureDrawFragment extends BaseFragment {

    private GestureLockThumbView mThumbView;
    private TextView mTxtStatus;
    private GestureLockViewGroup mGestGroup;
    private String mFlag = "";
    /**
     * Block ids in the order they were touched during the current gesture; emptied after every
     * gesture ends.
     */
    private ArrayList<Integer> mSelected;
    /**
     * True while waiting for the first drawing, false while waiting for the confirming one.
     */
    private boolean isFrist;
    /**
     * Comma-joined first drawing, compared as a string against the second one.
     */
    private String mFristAnswer;

    /**
     * Joins ids with commas and no trailing separator, e.g. [1, 5, 9] becomes "1,5,9"; an empty
     * list gives "" and null gives null.
     */
    private String ListToString(ArrayList<Integer> list){
        if (list == null){
            return null;
        }
        StringBuilder result = new StringBuilder();
        int size = list.size();
        //最后一个item 后面不拼接","
        for (int i = 0; i < size; i++){
            result.append(list.get(i));
            if (i != size -1){
                result.append(",");
            }
        }
        return result.toString();
    }

    /**
     * Opens this fragment inside SimpleActivity with an empty bundle, so no arguments are passed
     * in.
     */
    public static void showThisPage(Context context) {
        Bundle bundle = new Bundle();
        SimpleActivity.startFragment(context, CmtyGestureDrawFragment.class.getName(), bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_draw_layout);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));
        // Every visit starts at the first-drawing stage.
        isFrist = true;
    }

    @Override
    protected void initView() {
        mThumbView = (GestureLockThumbView) findViewById(R.id.cmty_id_gestureLockThumbView);
        mTxtStatus = (TextView) findViewById(R.id.cmty_id_gestureLock_draw_status);

        mGestGroup = (GestureLockViewGroup) findViewById(R.id.cmty_id_gestureLockViewGroup);
        mSelected = new ArrayList<>();
        mGestGroup.setShowTime(500);
        // The thumb preview stays hidden until a first pattern has been accepted.
        mThumbView.setVisibility(View.INVISIBLE);
        mThumbView.setmDotColor(getResources().getColor(R.color.comm_main));

        mGestGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {
                mSelected.add(cId);
            }

            @Override
            public void onGestureEvent(boolean isMatched) {

                if (isFrist) {
                    // The string is built before the length check, but a rejected short pattern
                    // keeps isFrist true, so it is overwritten on the next try.
                    mFristAnswer = ListToString(mSelected);
                    mGestGroup.setToNormalStatus(500);
                    // A pattern of fewer than 3 blocks, e.g. [4, 5], is rejected; the early return
                    // skips the common clear below, so the list is cleared here.
                    if (mSelected != null && mSelected.size() < 3) {
                        mSelected.clear();
                        AlertToast.showAlert(getContext(), getString(R.string.cmty_gesture_set_too_short));
                        return;
                    }
                    isFrist = false;
                    // After 500 ms the thumb shows the accepted pattern and the prompt asks for a
                    // second drawing.
                    mThumbView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mThumbView.setVisibility(View.VISIBLE);
                            mTxtStatus.setText(getString(R.string.cmty_gesture_draw_again));
                        }
                    }, 500);

                    // Copies the ids into an int array because that is the form setAnswer accepts.
                    int[] answer = new int[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        answer[i] = mSelected.get(i);
                    }
                    mThumbView.setAnswer(answer);

                } else {
                    String second = ListToString(mSelected);

                    // Order matters: "1,2,3" and "3,2,1" do not match.
                    if (!TextUtils.isEmpty(mFristAnswer) && mFristAnswer.equals(second)) {
                        // Saves the pattern, turns the gesture lock on and resets the stored
                        // verification count to 0.
                        CmtyLogicUiUtil.getInstance().setGesturePwd(second);
                        CmtyLogicUiUtil.getInstance().setGestureEnable(true);
                        CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);

                        AlertToast.showAlertCenter(getContext(), getString(R.string.cmty_gesture_set_success));
                        // Waits 1000 ms so the success toast can be seen before the page returns
                        // RESULT_OK and closes.
                        mThumbView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        }, 1000);
                    } else {
                        // A mismatch discards the first drawing and hides the preview, so the user
                        // starts again from the first pass.
                        mFristAnswer = null;
                        isFrist = true;
                        mThumbView.setVisibility(View.INVISIBLE);
                        mGestGroup.setToMismatchStatus();
                        AlertToast.showAlertCenter(getContext(), getString(R.string.cmty_gesture_second_not_same));
                        mThumbView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mTxtStatus.setText(getString(R.string.cmty_gesture_draw));
                            }
                        }, 1000);

                    }
                }
                // Reached from both passes, apart from the too-short early return, so every
                // gesture starts with an empty list.
                mSelected.clear();

            }

            @Override
            public void onUnmatchedExceedBoundary() {
                mGestGroup.setUnMatchExceedBoundary(5);
            }
        });
    }
}
