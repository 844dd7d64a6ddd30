/*
 * Adapts the RF light panel for the sound-light lamp so that its listeners receive this view as
 * the source. Each listener setter wraps the caller's listener in the base class's listener type.
 * The wrapper forwards every callback with the same value, but replaces the base class's refresh
 * flag with true. The class also maps quick-key mode ids to points on the colour-temperature
 * scale, toggles the inner progress arc, and queues a redraw on the view's message queue.
 */
package com.galmevo.rf.soundlight;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.rf.light.RFLightPanelView;

/**
 * 灯塔灯的控制面板: the RF light's panel, reporting to listeners that take this view. Its quick keys
 * are the cold, white and warm keys of the colour-temperature scale.
 */
public class LampPanelView extends RFLightPanelView {

    /**
     * Value callbacks that name this LampPanelView as the source; setOnLightValueChangeListener
     * converts the base panel's value callbacks into calls on it.
     */
    public interface OnLightValueChangeListener {
        /** isFromUser is true for every call: the panel reports only the user's drags. */
        void onColdLightValueChange(LampPanelView view, int coldLight, boolean isFromUser);

        void onRGBLightValueChange(LampPanelView view, int rgbValue, boolean isFromUser);
    }

    /**
     * Panel click and control callbacks that name this LampPanelView as the source;
     * setPanelClickListener converts each of the base panel's nine callbacks into the matching
     * method here.
     */
    public interface LightPanelClickListener {
        void onClickLightMode(LampPanelView view, int modeId);

        void onChangeCtrlColdValue(LampPanelView view, int percent, boolean isFromUser);

        void onCtrlRGBColor(LampPanelView view, int rgbValue, boolean isFromUser);

        void onClickPower(LampPanelView view, int percent);

        void onClickSwitchPanel(LampPanelView view, int modeId);

        void onClickPowerLeft(LampPanelView view);

        void onLightValueChange(LampPanelView view, int percent, boolean isFromUser);

        void onClickLeftCenter(LampPanelView view);

        void onClickRightCenter(LampPanelView view);
    }

    public LampPanelView(Context context) {
        super(context);
    }

    public LampPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLightValueChangeListener(final OnLightValueChangeListener listener) {
        // A null listener is handed to the base setter as null rather than wrapped, so the wrapper
        // never calls a null target. The base panel's refresh argument is ignored, and each call
        // passes true instead.
        super.setOnLightValueChangeListener(listener == null ? null : new RFLightPanelView.OnLightValueChangeListener() {
            @Override
            public void onRGBLightValueChange(RFLightPanelView panelView, int rgbLightValue, boolean refresh) {
                listener.onRGBLightValueChange(LampPanelView.this, rgbLightValue, true);
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView panelView, int coldLightValue, boolean refresh) {
                listener.onColdLightValueChange(LampPanelView.this, coldLightValue, true);
            }
        });
    }

    public void setPanelClickListener(final LightPanelClickListener listener) {
        // Each base callback passes its value through unchanged under the listener's parameter
        // name; for example, the base panelStyle arrives as modeId and powerStatus arrives as
        // percent. The three value-change callbacks drop the base refresh flag and pass true.
        super.setPanelClickListener(listener == null ? null : new RFLightPanelView.LightPanelClickListener() {
            @Override
            public void onClickSwitchPanel(RFLightPanelView panelView, int panelStyle) {
                listener.onClickSwitchPanel(LampPanelView.this, panelStyle);
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView panelView) {
                listener.onClickPowerLeft(LampPanelView.this);
            }

            @Override
            public void onClickRightCenter(RFLightPanelView panelView) {
                listener.onClickRightCenter(LampPanelView.this);
            }

            @Override
            public void onClickPower(RFLightPanelView panelView, int powerStatus) {
                listener.onClickPower(LampPanelView.this, powerStatus);
            }

            @Override
            public void onClickLightMode(RFLightPanelView panelView, int lightMode) {
                listener.onClickLightMode(LampPanelView.this, lightMode);
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView panelView) {
                listener.onClickLeftCenter(LampPanelView.this);
            }

            @Override
            public void onChangeCtrlColdValue(RFLightPanelView panelView, int coldLightValue, boolean refresh) {
                listener.onChangeCtrlColdValue(LampPanelView.this, coldLightValue, true);
            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView panelView, int rgbValue, boolean refresh) {
                listener.onCtrlRGBColor(LampPanelView.this, rgbValue, true);
            }

            @Override
            public void onLightValueChange(RFLightPanelView panelView, int lightValue, boolean refresh) {
                listener.onLightValueChange(LampPanelView.this, lightValue, true);
            }
        });
    }

    /**
     * The place of a quick key on the colour-temperature scale: cold (1) 0, white (2) 50, warm
     * (4) 100; -1 for any other key.
     */
    public int getColdValueScale(int modeId) {
        switch (modeId) {
            case 1:
                return 0;
            case 2:
                return 50;
            case 4:
                return 100;
            default:
                return -1;
        }
    }

    /** Shows the brightness arc if it is hidden, and hides it if it shows. */
    public void setInnerProgressOpposed() {
        // The new state is the negation of the inherited mInnerProgressVisible field as it stands
        // when the method is called.
        setInnerProgressVisible(!mInnerProgressVisible);
    }

    /** Redraws once the view has been laid out. */
    public void postRefreshView() {
        // Posting puts the refresh on the view's message queue, so refreshView runs later on the
        // UI thread instead of inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }
}
