/*
 * Draws a curtain control made of an untinted background, panels tinted with the theme color (a
 * left/right pair or one up/down panel for each of the curtain and the screen) and an untinted top
 * rail, and animates how far each panel is open. Every bitmap is placed by its own Matrix, which
 * the init methods scale and center and the move and step methods translate. The public open,
 * close, pause and set methods only set run flags, direction and target percent, then call
 * startAnim(). mAnimRunnable then ticks every POST_REFRESH_DELAY ms, moving the panels through
 * calCurtainPosition() and calScreenPosition() and reposting itself while either still runs.
 * Scales and travel distance come from the measured size, so onMeasure() must run before positions
 * mean anything.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.Log;

/**
 * 窗帘整体容器<br>
 * (产品实现上：包括窗帘，窗纱，后面的背景，以及窗帘上下的铁轨）<br>
 */
public class CurtainView extends View {
	/**  窗帘左右开合类型 */
	public final static int CURTAIN_TYPE_LR = 0;
	/**  窗帘上下开合类型 */
	public final static int CURTAIN_TYPE_UD = 1;

	private final static short SLEEP_TIME = 30;
	// 动画总步数
	private int mTotalStep = 0;
	// 动画持续时间
	private static final int ANIM_DURATION = 3000;
	// 像素步长
	private static final int ANIM_STEP = 10;
	/**
	 * Pixels taken off the scaled background width to get the left/right travel; up/down travel
	 * uses the full scaled height.
	 */
	private static final int ANIM_OFFSET = 45;
	/**
	 * Marks that no target percent is set, so the position methods take the plain open or close
	 * branch.
	 */
	private static final int INVALID_POSITION = -1;
	/**
	 * Delay in milliseconds before the first animation tick and between ticks.
	 */
	private static int POST_REFRESH_DELAY = 30;

	/**
	 * When null, progress reports are skipped entirely and nothing is posted.
	 */
	private OnCurtainChangeListener mCurtainListener;

	/**
	 * Decoded in initBitmap(); the curtain and screen bitmaps are tinted copies, while mBg and
	 * mTop keep their own colors.
	 */
	private Bitmap mBg;
	private Bitmap mLeftScreen;
	private Bitmap mRightScreen;
	private Bitmap mLeftCurtain;
	private Bitmap mRightCurtain;
	private Bitmap mTop;
	private Bitmap mUpDownCurtain;
	private Bitmap mUpDownScreen;

	/**
	 * Each matrix maps one bitmap onto the view; the init methods give it scale and horizontal
	 * centering, and the move and step methods add translations on top.
	 */
	private Matrix mBgMatrix = new Matrix();
	private Matrix mLeftScreenMatrix = new Matrix();

	private Matrix mRightScreenMatrix = new Matrix();

	private Matrix mLeftCurtainMatrix = new Matrix();
	private Matrix mRightCurtainMatrix = new Matrix();
	private Matrix mTopMatrix = new Matrix();

	private Matrix mUpDownCurtainMatrix = new Matrix();
	private Matrix mUpDownScreenMatrix = new Matrix();

	/**
	 * Per-bitmap scale factors from getScale(); they stay 1 until the first measure.
	 */
	private float mBgScale = 1;
	private float mLsScale = 1;
	private float mRsScale = 1;
	private float mLcScale = 1;
	private float mRcScale = 1;
	private float mTopScale = 1;
	private float mUdcScale = 1;
	private float mUdsScale = 1;

	/**
	 * Full travel in pixels from closed to open for every panel; both distances below lie between
	 * 0 and this value.
	 */
	private float mTotalDistance = 0;

	//窗纱滑过距离
	private float mScreenDis = 0;

	/**
	 * Pixels moved per tick; starts at ANIM_STEP and is recomputed from the travel in init() and
	 * recoverDis().
	 */
	private float mAnimStep = ANIM_STEP;

	/**
	 * Replaced with the theme color in the constructor before the first draw.
	 */
	private int backgroundColor = Color.parseColor("#FF28AAE5");

	// 天窗滑过距离
	private float mCurtainDis = 0;
	// 天窗是否在运行
	private boolean isCurtainRun = false;
	// 窗纱是否在运行
	private boolean isScreenRun = false;
	// 天窗是否是开的
	private boolean isOpenCurtain = true;
	// 窗纱是否是开的
	private boolean isOpenScreen = true;

	//天窗开度
	private int mCurtainPercent = 0;
	/**
	 * Target percent for the screen, or INVALID_POSITION when the screen simply opens or closes
	 * fully.
	 */
	private int mScreenPercent = 0;

	//是否展示天窗和窗纱，默认都是不展示的
    private boolean mShowCurtain = false;
    private boolean mShowScreen = false;

	//窗帘类型
	private int mCurtainType = CURTAIN_TYPE_LR;

	/**
	 * Shared by all draws in onDraw(), which turns its color filter on for the panels and off
	 * again for the rail.
	 */
	private Paint mPaint;

	/** 当前颜色 */
	private int mMainColor;
	/** 颜色过滤器 */
	private ColorFilter mColorFilter;

    /**
     * Called on the UI thread through post(). Change callbacks fire while a panel is running and
     * stop callbacks once an open, close or pause has stopped it; a move to a set position ends
     * silently, as the pages set their own seek bars for it.
     */
    public interface OnCurtainChangeListener {
        /** 天窗开度实时回调接口 */
        void onCurtainChange(int percent);

        /**
         * Receives the percent at which the curtain came to rest after an open, close or pause.
         */
        void onCurtainStop(int percent);

        /** 窗纱开度实时回调接口 */
        void onScreenChange(int percent);

        void onScreenStop(int percent);
    }

	public CurtainView(Context context) {
		this(context, null);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the paint, the theme color and its filter, and the bitmaps; scales and matrices are
	 * left to onMeasure().
	 */
	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// mMainColor must be set before initBitmap() runs, since the panel bitmaps are tinted with
		// it.
		mMainColor = ThemeManager.getColor(R.color.comm_main);
		// SRC_ATOP tints only where the panel bitmaps already have opaque pixels, so the
		// transparent parts stay clear.
		mColorFilter = new PorterDuffColorFilter(mMainColor,
				PorterDuff.Mode.SRC_ATOP);
		backgroundColor = ThemeManager.getColor(R.color.comm_main);

		initBitmap();
	}

	/**
	 * 计算天窗的位置<br>
	 * 如果用户在动画过程中，手动设置了进度，需要将该进度纠正，并纠正天窗进度<br>
	 * 
	 * @return
	 */
	private boolean calCurtainPosition() {
		// A panel that is not running is left exactly where it is.
		if (!isCurtainRun) {
			return false;
		}
		// 判断是否手动设置过开度
		if (mCurtainPercent != INVALID_POSITION) {
			// The target distance is cut to whole pixels; with percent 50 and travel 355 it is
			// 177.5, cut to 177.
			float dis = (int) (mCurtainPercent * 1.0f / 100 * mTotalDistance);
			if (mCurtainDis < dis) {
				// The panel steps forward until a step reaches or passes the target, then is
				// snapped onto it instead of stepping.
				mCurtainDis += mAnimStep;
				if (mCurtainDis < dis) {
					openCurtainByStep();
				} else {
					// At 100 the matrices are rebuilt from scratch and moved by exactly
					// mTotalDistance, so the panel ends at full travel rather than at the sum of
					// its steps. Other percents snap mCurtainDis and rebuild the matrices at that
					// distance.
					if (mCurtainPercent == 100) {
						openCurtainFull();
						mCurtainDis = mTotalDistance;
					}else{
						// The snap uses the uncut distance, so with percent 50 and travel 355 the
						// panel ends at 177.5 px.
						mCurtainDis = mTotalDistance*(mCurtainPercent * 1.0f / 100);
						resetCurtainMatrixs();
						initCurtainMatrixs();
						moveCurtain(mCurtainDis);
					}
					
					// 完全满足，重置数据
					mCurtainPercent = INVALID_POSITION;
					isCurtainRun = false;
				}
			} else if (mCurtainDis > dis) {
				// Closing toward a target mirrors the opening branch above.
				mCurtainDis -= mAnimStep;
				if (mCurtainDis > dis) {
					closeCurtainByStep();
				} else {
					// At 0 the freshly built matrices already stand at the closed position, so no
					// move is needed.
					if (mCurtainPercent == 0) {
						resetCurtainMatrixs();
						initCurtainMatrixs();
						mCurtainDis=0;
					}else{
						mCurtainDis = mTotalDistance*(mCurtainPercent * 1.0f / 100);
						resetCurtainMatrixs();
						initCurtainMatrixs();
						moveCurtain(mCurtainDis);
					}
					// 完全满足，重置数据
					mCurtainPercent = INVALID_POSITION;
					isCurtainRun = false;
				}
			} else {
				// 已在目标位置，重置数据
				mCurtainPercent = INVALID_POSITION;
				isCurtainRun = false;
			}
		} else {
			// With no target, isOpenCurtain picks the direction and the panel runs to a full end.
			if (isOpenCurtain) {
				mCurtainDis += mAnimStep;
				if (mCurtainDis < mTotalDistance) {
					openCurtainByStep();
				} else {
					// Reaching full open rebuilds the matrices at exactly mTotalDistance, which
					// drops any rounding left by the many small steps.
					openCurtainFull();
					mCurtainDis = mTotalDistance;
					isCurtainRun = false;
					// isCurtainRun is already false here, so the posted report ends in
					// onCurtainStop().
					reportCurtainProgress();
				}
			} else {
				mCurtainDis -= mAnimStep;
				if (mCurtainDis > 0) {
					closeCurtainByStep();
				} else {
					mCurtainDis = 0;
					resetCurtainMatrixs();
					initCurtainMatrixs();
					isCurtainRun = false;
					reportCurtainProgress();
				}
			}
		}
		return isCurtainRun;
	}

	/**
	 * 计算窗纱的位置<br>
	 * 如果用户在动画过程中，手动设置了进度，需要将该进度纠正，并纠正窗纱进度<br>
	 * 
	 * @return
	 */
	private boolean calScreenPosition() {
		// Same logic as calCurtainPosition(), applied to the screen panels and their own distance,
		// target and flags.
		if (!isScreenRun) {
			return isScreenRun;
		}
		if (mScreenPercent != INVALID_POSITION) {
			// Truncated target in whole pixels, as for the curtain.
			float dis = (int) (mScreenPercent * 1.0f / 100 * mTotalDistance);
			if (mScreenDis < dis) {
				mScreenDis += mAnimStep;
				if (mScreenDis < dis) {
					openScreenByStep();
				} else {
					// At 100 the screen is rebuilt at the full travel; other percents snap to
					// their exact share of it.
					if (mScreenPercent == 100) {
						openScreenFull();
						mScreenDis = mTotalDistance;
					}else{
						mScreenDis = mTotalDistance*(mScreenPercent * 1.0f / 100);
						resetScreenMatrixs();
						initScreenMatrixs();
						moveScreen(mScreenDis);
					}
					
					// 完全满足，重置数据
					mScreenPercent = INVALID_POSITION;
					isScreenRun = false;
				}
			} else if (mScreenDis > dis) {
				mScreenDis -= mAnimStep;
				if (mScreenDis > dis) {
					closeScreenByStep();
				} else {
					// At 0 the rebuilt matrices already stand closed.
					if (mScreenPercent == 0) {
						resetScreenMatrixs();
						initScreenMatrixs();
						mScreenDis=0;	
					} else {
						mScreenDis = mTotalDistance*(mScreenPercent * 1.0f / 100);
						resetScreenMatrixs();
						initScreenMatrixs();
						moveScreen(mScreenDis);
					}
					// 完全满足，重置数据
					mScreenPercent = INVALID_POSITION;
					isScreenRun = false;
				}
			} else {
				// 已在目标位置，重置数据
				mScreenPercent = INVALID_POSITION;
				isScreenRun = false;
			}
		} else {
			// With no target, isOpenScreen picks the direction of a full run.
			if (isOpenScreen) {
				mScreenDis += mAnimStep;
				if (mScreenDis < mTotalDistance) {
					openScreenByStep();
				} else {
					openScreenFull();
					mScreenDis = mTotalDistance;
					isScreenRun = false;
					
					// isScreenRun is already false, so this report ends in onScreenStop().
					reportScreenProgress();
				}
			} else {
				mScreenDis -= mAnimStep;
				if (mScreenDis > 0) {
					closeScreenByStep();
				} else {
					mScreenDis = 0;
					isScreenRun = false;
					resetScreenMatrixs();
					initScreenMatrixs();
					
					reportScreenProgress();
				}
			}
		}
		return isScreenRun;
	}

	/**
	 * 天窗面板变窄
	 */
	private void closeCurtainByStep() {
		// Moves the panels back toward their closed place: the left panel right, the right panel
		// left, or the single panel down.
		float step = mCurtainDis - mAnimStep < 0 ? mAnimStep - mCurtainDis : mAnimStep;
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftCurtainMatrix.postTranslate(step, 0);
			mRightCurtainMatrix.postTranslate(-step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, step);
		}
	}

	/**
	 * 窗纱面板变窄
	 */
	private void closeScreenByStep() {
		// Same movement as closeCurtainByStep() for the screen panels.
		float step = mScreenDis - mAnimStep < 0 ? mAnimStep - mScreenDis : mAnimStep;
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftScreenMatrix.postTranslate(step, 0);
			mRightScreenMatrix.postTranslate(-step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, step);
		}
	}

	/**
	 * 回收bitmap
	 */
	private void destory() {
		if (mBg != null) {
			mBg.recycle();
			mBg = null;
		}
		if (mLeftScreen != null) {
			mLeftScreen.recycle();
			mLeftScreen = null;
		}
		if (mRightScreen != null) {
			mRightScreen.recycle();
			mRightScreen = null;
		}
		if (mLeftCurtain != null) {
			mLeftCurtain.recycle();
			mLeftCurtain = null;
		}
		if (mRightCurtain != null) {
			mRightCurtain.recycle();
			mRightCurtain = null;
		}
		if (mTop != null) {
			mTop.recycle();
			mTop = null;
		}
		if (mUpDownCurtain != null) {
			mUpDownCurtain.recycle();
			mUpDownCurtain = null;
		}
		if (mUpDownScreen != null) {
			mUpDownScreen.recycle();
			mUpDownScreen = null;
		}
	}

	private float getScale(Bitmap bitmap) {
		// Before the first measure the shorter side is 0, the float ratio becomes infinite and the
		// returned scale is 0.
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();
		float scale = bitmap.getWidth() * 1.0f
				/ Math.min(viewWidth, viewHeight);
		// The bitmap width is compared with the shorter view side. A ratio above 1 is inverted: a
		// 600 px bitmap in a 400x300 view gives 2.0, so it returns 0.5 and draws 300 px wide. A
		// ratio at or below 1 is inverted too, so a smaller bitmap is enlarged to the same width.
		// This needs a measured size.
		return 1 / scale;
	}

	/**
	 * Scales are set first because the matrices and the travel both depend on them; the old travel
	 * is kept so current positions can be carried over.
	 */
	private void init() {
		final float lastDistance = mTotalDistance;
		initScale();
		initBgAndTop();
		initScreenMatrixs();
		initCurtainMatrixs();
		// A fixed number of steps over which the travel is divided.
		mTotalStep = 100;
		// The travel follows the new background scale, and both panels keep their share of it.
		mTotalDistance = mCurtainType == CURTAIN_TYPE_LR ? mBg.getWidth()
				* mBgScale - ANIM_OFFSET : mBg.getHeight() * mBgScale;
		// Only on a later measure: with old travel 300, a curtain at 150 and new travel 400, the
		// curtain moves to 200.
		if (lastDistance > 0) {
			mCurtainDis = mCurtainDis / lastDistance * mTotalDistance;
			mScreenDis = mScreenDis / lastDistance * mTotalDistance;
		}
		// The matrices were just rebuilt at the closed position, so these moves put each panel
		// back at its current distance.
		moveCurtain(mCurtainDis);
		moveScreen(mScreenDis);
		// With 100 steps this gives 50 ticks for full travel. For example, mTotalDistance 355
		// gives a step of 7.1 px, and 50 ticks of 30 ms take about 1.5 s. recoverDis() sets the
		// step again when the type changes.
		mAnimStep = mTotalDistance / mTotalStep * 2;
	}

	/**
	 * Scales the background and rail, centers them on the view width and leaves them at the top
	 * edge.
	 */
	private void initBgAndTop() {
		final int viewWidth = getMeasuredWidth();
		mBgMatrix.setScale(mBgScale, mBgScale);
		mBgMatrix.postTranslate(
				viewWidth / 2 - mBg.getWidth() * mBgScale / 2, 0);

		mTopMatrix.setScale(mTopScale, mTopScale);
		mTopMatrix.postTranslate(
				viewWidth / 2 - mTop.getWidth() * mTopScale / 2, 0);
	}

	/**
	 * Panel bitmaps are tinted with mMainColor through tintBitmap(); the background and rail are
	 * not tinted.
	 */
	private void initBitmap() {
		mBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_bg);

		mLeftScreen = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_screen_left), mMainColor);
		mRightScreen = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_screen_right), mMainColor);
		mLeftCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_left), mMainColor);
		mRightCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_right), mMainColor);
		mTop = BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_top);
		mUpDownCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_up_down),mMainColor);
		mUpDownScreen = tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bsvw_curtain_screen_up_down), mMainColor);
	}

	/**
	 * If any curtain bitmap is missing, all bitmaps, scales and the background layout are rebuilt
	 * before use.
	 */
	private void initCurtainMatrixs() {
		final int viewWidth = getMeasuredWidth();
		if (mLeftCurtain == null || mRightCurtain == null
				|| mUpDownCurtain == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		// setScale replaces whatever the matrix held, so the panel returns to its closed, centered
		// position with no travel.
		mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
		mLeftCurtainMatrix.postTranslate(viewWidth / 2 - mLeftCurtain.getWidth()
				* mLcScale / 2, 0);
		mRightCurtainMatrix.setScale(mRcScale, mRcScale);
		mRightCurtainMatrix.postTranslate(
				viewWidth / 2 - mRightCurtain.getWidth() * mRcScale / 2, 0);
		mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
		mUpDownCurtainMatrix.postTranslate(viewWidth / 2
				- mUpDownCurtain.getWidth() * mUdcScale / 2, 0);
	}

	private void initScale() {
		mBgScale = getScale(mBg);
		mTopScale = getScale(mTop);
		mLsScale = getScale(mLeftScreen);
		mRsScale = getScale(mRightScreen);
		mLcScale = getScale(mLeftCurtain);
		mRcScale = getScale(mRightCurtain);
		mUdcScale = getScale(mUpDownCurtain);
		mUdsScale = getScale(mUpDownScreen);
	}

	/**
	 * Same rebuild as initCurtainMatrixs() for the screen bitmaps.
	 */
	private void initScreenMatrixs() {
		final int viewWidth = getMeasuredWidth();
		mLeftScreenMatrix.setScale(mLsScale, mLsScale);
		if (mLeftScreen == null || mRightScreen == null
				|| mUpDownScreen == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		mLeftScreenMatrix.postTranslate(viewWidth / 2 - mLeftScreen.getWidth()
				* mLsScale / 2, 0);
		mRightScreenMatrix.setScale(mRsScale, mRsScale);
		mRightScreenMatrix.postTranslate(
				viewWidth / 2 - mRightScreen.getWidth() * mRsScale / 2, 0);
		mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
		mUpDownScreenMatrix.postTranslate(viewWidth / 2
				- mUpDownScreen.getWidth() * mUdsScale / 2, 0);
	}

	/**
	 * 天窗面板变宽
	 */
	private void openCurtainByStep() {
		// Moves the panels open: the left panel left, the right panel right, or the single panel
		// up.
		float step = mTotalDistance - mCurtainDis >= mAnimStep ? mAnimStep
				: mTotalDistance - mCurtainDis;
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftCurtainMatrix.postTranslate(-step, 0);
			mRightCurtainMatrix.postTranslate(step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, - step);
		}
	}

	/**
	 * 天窗全部打开
	 */
	private void openCurtainFull() {
		// Rebuilds from the closed position and moves by the full travel, so the end point does
		// not depend on earlier steps.
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftCurtainMatrix.postTranslate(-mTotalDistance, 0);
			mRightCurtainMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, - mTotalDistance);
		}
	}

	/**
	 * 窗纱面板变宽
	 */
	private void openScreenByStep() {
		// Opening movement for the screen panels, mirroring openCurtainByStep().
		final float step = mTotalDistance - mScreenDis >= mAnimStep ? mAnimStep
				: mTotalDistance - mScreenDis;
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftScreenMatrix.postTranslate(-step, 0);
			mRightScreenMatrix.postTranslate(step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -step);
		}
	}

	/**
	 * 窗纱全部打开
	 */
	private void openScreenFull() {
		// Full-open rebuild for the screen, as in openCurtainFull().
		resetScreenMatrixs();
		initScreenMatrixs();
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftScreenMatrix.postTranslate(-mTotalDistance, 0);
			mRightScreenMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -mTotalDistance);
		}
	}

	/**
	 * Recomputes the travel for the current type and puts both panels back to closed with no
	 * target.
	 */
	private void recoverDis() {
		if (mBg == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		// For example, a 400 px background at scale 1 gives 355 px of left/right travel, while
		// up/down uses the scaled height.
		mTotalDistance = mCurtainType == CURTAIN_TYPE_LR ? mBg.getWidth()
				* mBgScale - ANIM_OFFSET : mBg.getHeight() * mBgScale;
		// Before the first measure mTotalStep is 0 and the division would give an infinite step,
		// so the old step is kept.
		if (mTotalStep > 0) {
			mAnimStep = mTotalDistance / mTotalStep * 2;
		}
		mCurtainDis = 0;
		mScreenDis = 0;
		mScreenPercent = INVALID_POSITION;
		mCurtainPercent = INVALID_POSITION;
	}

	/**
	 * The posted runnable reads the distance and run flag when it runs, not when it is posted, so
	 * it reports the state at that later moment.
	 */
	private void reportCurtainProgress() {
		if (mCurtainListener != null) {
			post(mCurtainRunnable);
		}
		Log.Activity.i("curtainView--reportCurtainProgress");
	}

	private void reportScreenProgress() {
		if (mCurtainListener != null) {
			post(mScreenRunnable);
		}
		Log.Activity.i("curtainView--reportScreenProgress");
	}

	/**
	 * 重置天窗的矩阵位置
	 */
	private void resetCurtainMatrixs() {
		// Back to identity; the init methods then lay the panels out again.
		mLeftCurtainMatrix.reset();
		mRightCurtainMatrix.reset();
		mUpDownCurtainMatrix.reset();
	}

	/**
	 * 重置窗纱的矩阵位置
	 */
	private void resetScreenMatrixs() {
		mLeftScreenMatrix.reset();
		mRightScreenMatrix.reset();
		mUpDownScreenMatrix.reset();
	}

	/**
	 * 按距离平移天窗面板
	 */
	private void moveCurtain(float dis) {
		// Translation is added to the current matrix, so callers rebuild it first to turn dis into
		// an absolute position.
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftCurtainMatrix.postTranslate(-dis, 0);
			mRightCurtainMatrix.postTranslate(dis, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -dis);
		}
	}

	/**
	 * 按距离平移窗纱面板
	 */
	private void moveScreen(float dis) {
		if (mCurtainType == CURTAIN_TYPE_LR) {
			mLeftScreenMatrix.postTranslate(-dis, 0);
			mRightScreenMatrix.postTranslate(dis, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -dis);
		}
	}

	/**
	 * 对bitmap再次进行染色
	 * 
	 * @param sourceBitmap
	 * @param color
	 * @return
	 */
	public static Bitmap tintBitmap(Bitmap sourceBitmap, int color) {
		// A null source gives a null result.
		if (sourceBitmap == null) {
			return null;
		}
		// The result is a new bitmap of the same size and config; the source is only drawn from.
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), sourceBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		// SRC_IN keeps the source alpha and replaces its color, so every visible pixel takes the
		// given color with its shape intact.
		ColorFilter filter = new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		return resultBitmap;
	}

	/**
	 * 关闭窗帘
	 * 
	 * @return
	 */
	public int closeCurtain() {
		// Clearing the target sends the next ticks down the plain close branch.
		isCurtainRun = true;
		isOpenCurtain = false;
		mCurtainPercent = INVALID_POSITION;

		Log.Activity.i("curtainView--closeCurtain");
		startAnim();
		return 0;
	}

	/**
	 * 关闭窗纱
	 * 
	 * @return
	 */
	public int closeScreen() {
		isScreenRun = true;
		isOpenScreen = false;
		mScreenPercent = INVALID_POSITION;

		Log.Activity.i("curtainView--closeScreen");
		startAnim();
		return 0;
	}

	/**
	 * 重写View的onDraw，绘制View内部内容<br>
	 * 注：setScreenVisible与setCurtainVisible的设置会影响窗纱窗帘的显示<br>
	 *
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    // The background is drawn first and the rail last, with the curtain over the screen, so
	    // later layers cover earlier ones.
	    super.onDraw(canvas);
        if (canvas == null) {
			return;
		}
		// CLEAR wipes the canvas before it is filled with the theme background color.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawColor(backgroundColor);

        // 绘制底板
		canvas.drawBitmap(mBg, mBgMatrix, mPaint);
		// The filter is turned on only after the background, so only the panels are tinted.
		mPaint.setColorFilter(mColorFilter);

        // 绘制窗纱
        if (this.mShowScreen) {
            if (mCurtainType == CURTAIN_TYPE_LR) {
                canvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
                canvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
            } else {
                canvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
            }
        }

        // 绘制窗帘
        if (this.mShowCurtain) {
            if (mCurtainType == CURTAIN_TYPE_LR) {
                canvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
                canvas.drawBitmap(mRightCurtain, mRightCurtainMatrix, mPaint);
            } else {
                canvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
            }
        }

        // 顶部铁轨，不染色
        mPaint.setColorFilter(null);
        // The rail is drawn untinted and on top of everything else.
        canvas.drawBitmap(mTop, mTopMatrix, mPaint);
	}

	/**
	 * 测量View
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each measure recomputes the scales and travel and lays the panels out again at their
		// current share of the travel.
		init();
	}

	/**
	 * 打开天窗
	 * 
	 * @return
	 */
	public int openCurtain() {
		// Opening with no target runs the panel to full travel.
		isCurtainRun = true;
		isOpenCurtain = true;
		mCurtainPercent = INVALID_POSITION;

		Log.Activity.i("curtainView--openCurtain");
		startAnim();
		return 0;
	}

	/**
	 * 打开窗纱
	 * 
	 * @return
	 */
	public int openScreen() {
		isScreenRun = true;
		isOpenScreen = true;
		mScreenPercent = INVALID_POSITION;

		Log.Activity.i("curtainView--openScreen");
		startAnim();
		return 0;
	}

	/**
	 * 暂停天窗动作
	 * 
	 * @return
	 */
	public int pauseCurtain() {
		// The flag is cleared before reporting, so the listener gets onCurtainStop(); the tick
		// started here lets a running screen carry on while the curtain stays put.
		isCurtainRun = false;
		mCurtainPercent = INVALID_POSITION;

		reportCurtainProgress();
		startAnim();
		return 0;
	}

	/**
	 * 暂停窗纱动作
	 * 
	 * @return
	 */
	public int pauseScreen() {
		// Same as pauseCurtain() for the screen.
		isScreenRun = false;
		mScreenPercent = INVALID_POSITION;
		reportScreenProgress();
		startAnim();
		return 0;
	}

	/**
	 * 设置天窗到指定位置<br>
	 * 会打开天窗<br>
	 * 
	 * @param percent
	 *            天窗开度
	 * @return
	 */
	public int setCurtain(int percent) {
		// Out-of-range percents are ignored, but a tick is still started; the direction comes from
		// comparing the target with the current distance, not from isOpenCurtain.
		if (percent >= 0 && percent <= 100) {
			mCurtainPercent = percent;
			isCurtainRun = true;
			isOpenCurtain = true;
		}
	    this.startAnim();
		Log.Activity.i("curtainView--setCurtain");
		return 0;
	}

	/**
	 * 设置窗帘类型<br>
	 * 1. 左右开合型<br>
	 * 2. 上下开合型<br>
	 * 
	 * @param type
	 */
	public void setCurtainType(int type) {
		// Unknown types are ignored.
		if (type != CURTAIN_TYPE_LR && type != CURTAIN_TYPE_UD) {
			return;
		}
		mCurtainType = type;
		// The travel must be recomputed first, since the rebuilt matrices and later steps rely on
		// it; both panels end closed.
		recoverDis();
		resetScreenMatrixs();
		resetCurtainMatrixs();
		initScreenMatrixs();
		initCurtainMatrixs();
	}

	/**
     * 设置是否显示天窗<br>
     *
     * @param show
     */
	public void setCurtainVisible(boolean show) {
	    // Read in onDraw(), so the change shows on the next draw.
	    this.mShowCurtain = show;
    }

	/**
	 * 注册开度变化监听器<br>
	 * @param listener
	 */
	public void setOnCurtainChangeListener(OnCurtainChangeListener listener) {
		mCurtainListener = listener;
	}

	/**
	 * 设置窗纱到指定位置<br>
	 * 会打开窗纱<br>
	 * 
	 * @param percent
	 *            窗纱开度
	 * @return
	 */
	public int setScreen(int percent) {
		// Unlike setCurtain(), an out-of-range percent starts no tick at all.
		if (percent >= 0 && percent <= 100) {
			mScreenPercent = percent;
			isScreenRun = true;
			isOpenScreen = true;
			
			startAnim();
		}
		Log.Activity.i("curtainView--setScreen");
		return 0;
	}

	/**
     * 设置是否显示窗纱<br>
     *
     * @param show
     */
	public void setScreenVisible(boolean show) {
        this.mShowScreen = show;
    }

	/**
	 * Removing any pending tick first keeps a single chain of ticks running.
	 */
	public  void startAnim() {
		stopAnim();
		postDelayed(mAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopAnim() {
		removeCallbacks(mAnimRunnable);
	}

	// 动画刷新任务
	private Runnable mAnimRunnable = new Runnable() {
		@Override
		public void run() {
			// The redraw happens after this run returns, so it shows the positions computed below.
			invalidate();
			// Both panels are advanced here only, once per tick; onDraw() only draws them.
			final boolean curtainRun = calCurtainPosition();
			final boolean screenRun = calScreenPosition();
			// Change reports go out only while a panel keeps running; a full open or close reports
			// its own stop inside the position methods.
			if (curtainRun) {
				reportCurtainProgress();
			}
			if (screenRun) {
				reportScreenProgress();
			}
			// The chain ends once both panels have stopped.
			if (curtainRun || screenRun) {
				postDelayed(this, POST_REFRESH_DELAY);
			}
		}
	};

	private Runnable mScreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Percent is truncated: a distance of 177.5 over 355 gives 50.
			final int progress = (int) (mScreenDis * 1.0f / mTotalDistance * 100);
			if (isScreenRun) {
				mCurtainListener.onScreenChange(progress);	
			}else{
				mCurtainListener.onScreenStop(progress);
			}
			
		}
	};
	
	private Runnable mCurtainRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Same percent calculation for the curtain.
			final int progress = (int) (mCurtainDis * 1.0f / mTotalDistance * 100);
			if (isCurtainRun) {
			    mCurtainListener.onCurtainChange(progress);
			} else {
			    mCurtainListener.onCurtainStop(progress);
			}
		}
	};

}
