/*
 * Draws a round switch panel with up to four rings around a center button and a text label, driven
 * by a ring count (mRoadNum) and a bit-per-ring state (mRoadState). The setters store these values
 * and then call resizeImgByRoadNum, which hides the rings beyond the count and sizes the center
 * image from the screen height, and/or resetImgAndTextByState, which decodes the bits into flags,
 * picks open, partial or closed drawables and builds the label. Every constructor runs init first,
 * which renders the default state but does not size the center image; that happens only through
 * setLineNum or setRoadNumAndStat.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class SwitchPanelCircleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Ring counts matched against mRoadNum in both switch statements.
     */
    private static final int LINE_ONE = 1, LINE_TWO = 2, LINE_THREE = 3, LINE_FOUR = 4;
    /**
     * Indices into every three-element drawable array; init must keep the order normal, "_un",
     * "_close" so that these match.
     */
    private static final int POSTION_OPEN = 0, POSTION_NOTALL = 1, POSTION_CLOSE = 2;


    /**
     * Mask that keeps the lowest bit after mRoadState is shifted right, one shift per ring.
     */
    private static final int BIT_ONE = 1;

    /**
     * Fraction used in the center size formula; with a 1920 px screen height the base size is
     * (int)(1920 * 0.845 * 3.9 / 8) = 790 px, before the per-count scale.
     */
    private static final float CENTER_SIZE = 0.845f;
    /**
     * Per-count scale on the center size: more rings means a smaller center, e.g. 790 * 0.62 = 489
     * px for four rings.
     */
    private static final float mOnePathScale   = 1.0f;
    private static final float mTwoPathScale   = 0.848f;
    private static final float mThreePathScale = 0.732f;
    private static final float mFourPathScale  = 0.62f;

    /**
     * Each array is indexed by a POSTION_ constant; mImgCResource holds the center images and
     * mImgNResource holds ring N's images.
     */
    private Drawable [] mImg1Resource, mImgCResource;
    private Drawable [] mImg2Resource;
    private Drawable [] mImg3Resource;
    private Drawable [] mImg4Resource;

    private int mWidth, mHight;

    private Context mContext;

    private View mRootView;

    private ImageView mImgCenter;
    private ImageView mCircleTwo;
    private ImageView mCircleThree;
    private ImageView mCircleFour;
    private ImageView mCircleOne;

    private TextView mCurText;

    /**
     * Defaults to one ring; stored as a byte because the setters take a byte.
     */
    private byte  mRoadNum     = 1;
    /**
     * Bit 0 is ring one through bit 3 for ring four, and higher bits are ignored; the default 13
     * is binary 1101, so rings one, three and four read as on.
     */
    private int mRoadState   = 13;

    /**
     * Rebuilt from mRoadState on every render; onClick also flips onoff1.
     */
    private boolean onoff1, onoff2, onoff3, onoff4;

    /**
     * Label sizes, applied in dip units by setCenterTextColor; path4TxtSize is used only for a
     * mixed four-ring state, where up to three path names must fit.
     */
    private int  normalTxtSize  = 48;
    private int path4TxtSize   = 30;
    private int allCtrlEnTxtSize = 24;

    /**
     * All three constructors keep the context for inflation and then call init, so the views and
     * drawables exist before any setter runs.
     */
    public SwitchPanelCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public SwitchPanelCircleView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SwitchPanelCircleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Looks the drawable up through ThemeManager, so the images follow the current theme.
     */
    private Drawable getDrawabel(@DrawableRes int drawable){
        return  ThemeManager.getDrawable(drawable);
    }

    private String getString(@StringRes int stringId){
        return  ThemeManager.getString(stringId);
    }

    /**
     * Loads every drawable before rendering, inflates the panel layout, caches its views, attaches
     * it to fill this view, and renders the default state.
     */
    private void init() {
        mImgCResource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_center),
                getDrawabel(R.drawable.bsvw_swpn_panel_center_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_center_close) };

        mImg1Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1_close) };

        mImg2Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2_close) };

        mImg3Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3_close) };

        mImg4Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4_close) };


        // Inflated with no parent, so the layout params are supplied below when the root is added.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.bsvw_swpn_panel_view, null);

        mImgCenter = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_center);
        mCircleOne = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle1);
        mCircleTwo = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle2);
        mCircleThree = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle3);
        mCircleFour = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle4);

        mCurText = (TextView)mRootView.findViewById(R.id.bsvw_swpn_tv_switch_center);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);

        // Only the center image listens for clicks; the rings are not clickable.
        mImgCenter.setOnClickListener(this);

        addView(mRootView, params);

        // Shows the default count and state at once. The center keeps its layout size until
        // resizeImgByRoadNum runs.
        resetImgAndTextByState();
    }

    /**
     * Does nothing when the count is outside 1 to 4, leaving the previous images and text.
     * Otherwise it decodes the flags, sets one of three drawables for the center and each ring in
     * use, collects label text in sb, and applies it with the chosen size.
     */
    private void resetImgAndTextByState() {
        if (0 < mRoadNum && mRoadNum <= 4) {
            int  textSize        = normalTxtSize;
            StringBuilder sb = new StringBuilder();

            // With the default 13 this gives on, off, on, on.
            onoff1 = ((mRoadState >> 0) & BIT_ONE) == 1;
            onoff2 = ((mRoadState >> 1) & BIT_ONE) == 1;
            onoff3 = ((mRoadState >> 2) & BIT_ONE) == 1;
            onoff4 = ((mRoadState >> 3) & BIT_ONE) == 1;

            switch (mRoadNum) {
                // A single ring has only open or closed; the partial drawable is never used here.
                case LINE_ONE:

                    if(onoff1){
                        sb.append(getString(R.string.bsvw_swpn_open));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                    }else{
                        sb.append( getString(R.string.bsvw_swpn_close));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    }
                    break;
                // Mixed means exactly one of the two rings is on, so at most one path name is
                // appended and no separator is needed. Rings that are on get the partial drawable,
                // and rings that are off get the closed one.
                case LINE_TWO:
                    if(onoff1 && onoff2){
                        sb.append(getString(R.string.bsvw_swpn_all_open));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                    }else if(!onoff1 && !onoff2) {
                        sb.append( getString(R.string.bsvw_swpn_all_close));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    }else{
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                        if(onoff1){
                            sb.append(getString(R.string.bsvw_swpn_path_one));
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                        }else{
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        }

                        if(onoff2){
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        }else{
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                        }
                    }
                    break;
                // As in the two-ring case, but up to two names can appear in the mixed branch,
                // e.g. state binary 101 gives path one, a separator and path three.
                case LINE_THREE:
                    if(onoff1 && onoff2 && onoff3){
                        sb.append(getString(R.string.bsvw_swpn_all_open));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
                    }else if(!onoff1 && !onoff2 && !onoff3){
                        sb.append( getString(R.string.bsvw_swpn_all_close));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                    }else{
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                        if(onoff1){
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                            sb.append(getString(R.string.bsvw_swpn_path_one));
                        }else{
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        }

                        if(onoff2){
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                            // The separator goes only after an earlier name, so the label never
                            // starts with it.
                            if (sb.length() > 0){
                                sb.append(getString(R.string.bsvw_swpn_separ));
                            }

                            sb.append( getString(R.string.bsvw_swpn_path_two));
                        }else{
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                        }

                        if(onoff3){
                            mCircleThree.setImageDrawable(mImg3Resource[POSTION_NOTALL]);

                            if (sb.length() > 0){
                                sb.append(getString(R.string.bsvw_swpn_separ));
                            }
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        }else{
                            mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                        }
                    }
                    break;
                // All on or all off give a single word; a mixed state lists every ring that is on
                // in ring order.
                case LINE_FOUR:
                    if(onoff1 && onoff2 && onoff3 && onoff4){
                        sb.append( getString(R.string.bsvw_swpn_all_open));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
                        mCircleFour.setImageDrawable(mImg4Resource[POSTION_OPEN]);
                    }else if(!onoff1 && !onoff2 && !onoff3 && !onoff4){
                        sb.append(getString(R.string.bsvw_swpn_all_close));
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                        mCircleFour.setImageDrawable(mImg4Resource[POSTION_CLOSE]);
                    }else{
                        mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                        // Shrinks the label only in the mixed case, because it can hold three
                        // names and two separators.
                        textSize = path4TxtSize;

                        if(onoff1){
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                            sb.append(getString(R.string.bsvw_swpn_path_one));
                        }else{
                            mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                        }

                        if(onoff2){
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                            if (sb.length() > 0){
                                sb.append( getString(R.string.bsvw_swpn_separ));
                            }
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        }else{
                            mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                        }

                        if(onoff3){
                            mCircleThree.setImageDrawable(mImg3Resource[POSTION_NOTALL]);
                            if (sb.length() > 0){
                                sb.append(getString(R.string.bsvw_swpn_separ));
                            }
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        }else{
                            mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                        }

                        if(onoff4){
                            mCircleFour.setImageDrawable(mImg4Resource[POSTION_NOTALL]);

                            if (sb.length() > 0){
                                sb.append( getString(R.string.bsvw_swpn_separ));
                            }
                            sb.append(getString(R.string.bsvw_swpn_path_four));
                        }else{
                            mCircleFour.setImageDrawable(mImg4Resource[POSTION_CLOSE]);
                        }
                    }
                    break;
            }

            // setCenterTextColor sets the size on every render, so a later all-on or all-off state
            // returns the label to normalTxtSize.
            setCenterTextColor(mCurText, sb.toString(), textSize);
        }
    }

    /**
     * Makes all four rings visible first, so a smaller count hides only what it must. A count
     * outside 1 to 4 leaves all rings visible with scale 1.0. Then it sets a square size on the
     * center image.
     */
    private void resizeImgByRoadNum() {
        mCircleOne.setVisibility(View.VISIBLE);
        mCircleTwo.setVisibility(View.VISIBLE);
        mCircleThree.setVisibility(View.VISIBLE);
        mCircleFour.setVisibility(View.VISIBLE);

        float scale = 1.0f;
        if (0 < mRoadNum && mRoadNum <= 4) {
            switch (mRoadNum) {
                case LINE_ONE:
                    scale = mOnePathScale;
                    mCircleTwo.setVisibility(View.GONE);
                    mCircleThree.setVisibility(View.GONE);
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case LINE_TWO:
                    scale = mTwoPathScale;
                    mCircleThree.setVisibility(View.GONE);
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case LINE_THREE:
                    scale = mThreePathScale;
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case LINE_FOUR:
                    scale = mFourPathScale;
                    break;
            }
        }

        // A fresh params object replaces the center's params on each call, re-adding the centering
        // rule.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Truncated to int twice, once for the base size and once after scaling.
        int size   = (int) (SysUtils.Screen.getScreenHeight() * CENTER_SIZE * 3.9f / 8.0f);
        size       = (int) (size * scale);
        params.height = params.width = size;
        params.addRule(CENTER_IN_PARENT);
        mImgCenter.setLayoutParams(params);
    }

    /**
     * Sets the size in dip, then colors only the first "|" in the text with a span; any later "|"
     * keeps the normal text color.
     */
    private void setCenterTextColor(TextView tv, String text, int textSize) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        if (text.contains("|")) {
            SpannableString sp = new SpannableString(text);
            int index = text.indexOf("|");
            // ARGB with alpha 0x80, so the character is drawn as roughly half-transparent white.
            ForegroundColorSpan blue = new ForegroundColorSpan(0x80ffffff);
            // Exclusive flags keep the span to that single character.
            sp.setSpan(blue, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sp);
        } else {
            tv.setText(text);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Acts only when a listener is set and the count is at most 1, which includes zero and
     * negative counts; the listener gets the flipped flag before the panel is redrawn.
     */
    @Override
    public void onClick(View v) {
        if(null != mOneClickListener && mRoadNum <= 1){
            onoff1 = !onoff1;
            mOneClickListener.oneClick(onoff1);
            resetImgAndTextByState();
        }
    }

    /**
     * Changes visibility and center size only; drawables and text are not re-rendered until the
     * state is set.
     */
    public void setLineNum(byte lineNumber) {
        this.mRoadNum = lineNumber;
        resizeImgByRoadNum();
    }

    /**
     * Re-renders the images and text but does not change ring visibility or the center size.
     */
    public void setLineState(int lineState) {
        this.mRoadState = lineState;
        resetImgAndTextByState();
    }

    /**
     * Sets both values first, then resizes before re-rendering, so new rings are visible when
     * their images are set.
     */
    public void setRoadNumAndStat(byte lineNumber,int lineState){
        mRoadNum = lineNumber; mRoadState=lineState;
        resizeImgByRoadNum();
        resetImgAndTextByState();
    }

    /**
     * Callback for center clicks in single-ring mode, with the new on/off value.
     */
    public interface oneClickListener{
         void oneClick(boolean isOn);
    }

    /**
     * Null until set; clicks are ignored while it is null.
     */
    oneClickListener mOneClickListener;
    public void setOneClickListener(oneClickListener oc){ mOneClickListener = oc;}
}
