/*
 * Draws a battery icon from a bitmap, centered and scaled to fit the view, with a fill bar whose
 * length follows a power value from 0 to 100. A LightingColorFilter tints the bitmap with the
 * normal or the low-power color; in the charged state a second bitmap is drawn instead of the bar.
 * setPowerCharging starts a Handler task that raises the power by 2 every 50 ms, wraps to 0 and
 * redraws at each step. setPower, setPowerCharged and detaching from the window stop that task,
 * and reattaching while charging restarts it. onDraw reads mPowerState and mPower on every frame.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

@Deprecated
public class BatteryNewView extends View {
	private static final int MAX_POWER_VALUE = 100;
	private static final int MIN_POWER_VALUE = 0;
	private static final int INTERVAL_DEF_LOW_POWER = 15;

	private static final byte STATE_POWER_NORMAL = 0;
	private static final byte STATE_POWER_CHARGING = 1;
	private static final byte STATE_POWER_CHARGED = 2;

	/**
	 * The animation goes up by 2 every 50 ms, so a sweep from 0 to 100 takes 50 steps, about 2.5
	 * seconds, before it wraps.
	 */
	private static final int INTERVAL_CHARGING_ANIM_MS = 50;
	private static final int INTERVAL_CHARGING_POWER = 2;

	private float density = 1;

	private Bitmap mBtBitmap = null;
	private Bitmap mBtChargedBitmap = null;
	private Paint mBtPaint = null;
	private float mViewHeight = 72f;
	private float mViewWidth = 72f;
	private float mBtHeight = 0;
	private float mBtWidth = 0;
	private Matrix matrix = null;

	private Paint mPowerPaint = null;
	private int mPowerColor = Color.parseColor("#74FF77");
	private LightingColorFilter mColorFilter = null;

	private int mPowerLowColor = Color.parseColor("#FF323C");
	private LightingColorFilter mLowColorFilter = null;

	private RectF mPowerRectF = null;

	private int mPower = 60;

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the view, and mChargeTask runs on that thread.
	 */
	private Handler mChargeHandler = new Handler();

	/**
	 * Reposts itself until setPower, setPowerCharged or detaching from the window removes it.
	 */
	private Runnable mChargeTask = new Runnable() {

		@Override
		public void run() {
			// Wraps once past the maximum: 98, 100, then 102 becomes 0.
			mPower += INTERVAL_CHARGING_POWER;
			if (mPower > MAX_POWER_VALUE) {
				mPower = MIN_POWER_VALUE;
			}

			invalidate();

			mChargeHandler.postDelayed(mChargeTask, INTERVAL_CHARGING_ANIM_MS);
		}

	};

	private byte mPowerState = STATE_POWER_NORMAL;

	private int mIntervalLowPower = INTERVAL_DEF_LOW_POWER;

	public BatteryNewView(Context context) {
		super(context);
		initView(context);
	}

	public BatteryNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BatteryNewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private boolean checkPowerValue(int power) {
		// Inclusive range from 0 to 100; setPower and setLowPowerInterval ignore any value outside
		// it without reporting.
		if (power >= MIN_POWER_VALUE && power <= MAX_POWER_VALUE) {
			return true;
		}

		return false;
	}

	private void initParams(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		print("View density = " + density);

		// Multiplying RGB by zero and adding the color replaces each pixel's RGB with that color
		// and keeps its alpha, so the shell bitmap's shape is painted in one solid color.
		mColorFilter = new LightingColorFilter(0xFF000000, mPowerColor);
		mLowColorFilter = new LightingColorFilter(0xFF000000, mPowerLowColor);
	}

	private void initView(Context context) {

		// The resource colors overwrite the field initializers before initParams builds the
		// filters from them.
		mPowerLowColor = context.getResources().getColor(R.color.battery_color_low);
		mPowerColor = context.getResources().getColor(R.color.battery_color_nromal);

		initParams(context);

		mBtPaint = new Paint();
		mBtPaint.setAntiAlias(true); // 防止边缘的锯齿

		mBtBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.battery_shell);
		// The bitmap's size in pixels drives the centering and the scale in onDraw.
		mBtHeight = mBtBitmap.getHeight();
		mBtWidth = mBtBitmap.getWidth();
		print("Bitmap width : " + mBtWidth + ",height : " + mBtHeight);
		matrix = new Matrix();

		mPowerPaint = new Paint();
		mPowerPaint.setColor(mPowerColor);
		mPowerPaint.setAntiAlias(true); // 消除锯齿
		mPowerPaint.setStyle(Paint.Style.FILL); // 使用填充样式

		mPowerRectF = new RectF();
	}

	private void print(String s) {
		System.out.println("zzzccc : " + s);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPowerState == STATE_POWER_CHARGING) {
			// Removing first ensures only one copy of the task is queued if one was still pending.
			mChargeHandler.removeCallbacks(mChargeTask);
			mChargeHandler.post(mChargeTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mChargeHandler.removeCallbacks(mChargeTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		mViewWidth = getWidth();
		// Before layout the size can be 0; the 24 dp fallback prevents a scale of zero.
		if (mViewWidth == 0) {
			mViewWidth = 24f * density;
		}
		mViewHeight = getHeight();
		if (mViewHeight == 0) {
			mViewHeight = 24f * density;
		}
		print("View width : " + mViewWidth + ",height : " + mViewHeight);

		// The bitmap is first centered at its own size, then scaled about the view center by the
		// smaller ratio so it fits in both directions. For example, a 100×60 view with a 50×20
		// bitmap gives deltaX 25, deltaY 20 and a scale of min(2, 3) = 2.
		float deltaX = (mViewWidth - mBtWidth) / 2;
		float deltaY = (mViewHeight - mBtHeight) / 2;
		matrix.setTranslate(deltaX, deltaY);

		float deltaScale = Math.min(mViewWidth / mBtWidth, mViewHeight
				/ mBtHeight);
		print("deltaScale = " + deltaScale);

		matrix.postScale(deltaScale, deltaScale, mViewWidth / 2, mViewHeight / 2);

		if (mPowerState == STATE_POWER_NORMAL
				|| mPowerState == STATE_POWER_CHARGING) {
			// 描绘电池的状态
			if (mPowerState == STATE_POWER_NORMAL && mPower < mIntervalLowPower) {
				mPowerPaint.setColor(mPowerLowColor);
				mBtPaint.setColorFilter(mLowColorFilter);
			} else {
				mPowerPaint.setColor(mPowerColor);
				mBtPaint.setColorFilter(mColorFilter);
			}
			canvas.drawBitmap(mBtBitmap, matrix, mBtPaint);

			// 左边距 3dp
			float deltaPowMin = 3f;
			// 电量条长度，0到16dp
			float deltaPowMax = 0.16f * mPower;
			// 上边距 9dp
			float deltaPowHeightMAx = 6 + 3f;

			// Bar corners before scaling: across from 3 dp to 3 + 0.16·power dp, and down from 9
			// dp to 15 dp, measured from the bitmap's unscaled top-left. At density 2 and power
			// 50, the bar spans x from deltaX + 6 to deltaX + 22.
			float rationLeftX = deltaX + deltaPowMin * density;
			float rationLeftY = deltaY + deltaPowHeightMAx * density;

			float rationRightX = deltaX + deltaPowMin * density + deltaPowMax
					* density;
			float rationRightY = deltaY + 15 * density;

			// 只需要计算缩放后的坐标点，水平和垂直缩放都是按照中心点来缩放的
			float xLeftXScale = mViewWidth / 2 - (mViewWidth / 2 - rationLeftX)
					* deltaScale;
			float xLeftYScale = mViewHeight / 2
					- (mViewHeight / 2 - rationLeftY) * deltaScale;

			float xRightXScale = (rationRightX - mViewWidth / 2) * deltaScale
					+ mViewWidth / 2;
			float xRightYScale = (rationRightY - mViewHeight / 2) * deltaScale
					+ mViewHeight / 2;

			mPowerRectF
					.set(xLeftXScale, xLeftYScale, xRightXScale, xRightYScale);
			// Corner radius of 1 dp, scaled along with the icon.
			canvas.drawRoundRect(mPowerRectF, 1 * density * deltaScale,
					1 * density * deltaScale, mPowerPaint);

		} else if (mPowerState == STATE_POWER_CHARGED) {
			// 描绘电池已充满的样式
			mBtPaint.setColorFilter(mColorFilter);
			// mBtChargedBitmap is not null here: only setPowerCharged enters this state, and it
			// loads the bitmap first.
			canvas.drawBitmap(mBtChargedBitmap, matrix, mBtPaint);
		}

		canvas.restore();
	}

	public void setLowPowerColor(int color) {
		mPowerLowColor = color;

		// Rebuilds both color filters from the current colors; the view is redrawn only when the
		// power is below the low threshold.
		initParams(getContext());

		// 更新电量显示
		if (mPower < mIntervalLowPower) {
			invalidate();
		}
	}

	/**
	 * 设置低电量阀值
	 * @param limit
	 */
	public void setLowPowerInterval(int limit) {
		if (checkPowerValue(limit)) {
			mIntervalLowPower = limit;
		}
	}

	/**
	 * 设置电池电量
	 * @param power
	 */
	public void setPower(int power) {
		if (checkPowerValue(power)) {
			// Stops any charging animation, then shows the fixed value and returns to the normal
			// state.
			mChargeHandler.removeCallbacks(mChargeTask);

			mPower = power;
			mPowerState = STATE_POWER_NORMAL;

			invalidate();
		}
	}

	public void setPowerCharged() {
		// Repeated calls return here, so the bitmap is loaded and the view redrawn only once.
		if (mPowerState == STATE_POWER_CHARGED) {
			return;
		}

		mPowerState = STATE_POWER_CHARGED;
		mPower = MAX_POWER_VALUE;

		// 移除充电任务
		mChargeHandler.removeCallbacks(mChargeTask);

		// 加载已充满图片
		if (mBtChargedBitmap == null) {
			mBtChargedBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.battery_charged);
		}

		// 更新显示
		invalidate();
	}

	/**
	 * 设置电池电量充电的效果
	 */
	public void setPowerCharging() {
		// The early return keeps a second copy of mChargeTask from being posted, which would
		// double the animation speed.
		if (mPowerState == STATE_POWER_CHARGING) {
			return;
		}

		mPowerState = STATE_POWER_CHARGING;
		mPower = MIN_POWER_VALUE;

		// 放入任务进行，每隔50ms电量递增2
		mChargeHandler.post(mChargeTask);
	}

	/**
	 * 设置正常充电状态时的显示颜色
	 * 
	 * @param color
	 */
	public void setPowerColor(int color) {
		// The filters must be rebuilt because each one captures its color when created; the paint
		// takes mPowerColor again in onDraw.
		mPowerColor = color;

		// 初始化显示数据
		initParams(getContext());

		// 重绘
		invalidate();
	}
}
