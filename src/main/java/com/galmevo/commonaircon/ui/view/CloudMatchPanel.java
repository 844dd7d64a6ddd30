/*
 * Runs a looping animation on a translucent SurfaceView with its own render thread. surfaceCreated
 * computes anchor points from the view size, decodes the cloud and magnifier bitmaps and starts
 * the thread. Each frame clears the surface, fills the background color, draws the cloud scaled to
 * the view width, advances a six-leg state machine that moves the magnifier between the anchors,
 * draws it and sleeps. surfaceDestroyed joins the thread before recycling the bitmaps, which init
 * decodes again on the next surfaceCreated.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.commonaircon.R;

/**
 * 显示空调控制器匹配的过程动画
 * <p>绘制了两个元素：云朵背景和在云朵上移动的放大镜
 */
public class CloudMatchPanel extends SurfaceView implements 
	SurfaceHolder.Callback, Runnable {
	
	
	/** 面板需要填充的大小的 背景颜色 */
	private static int BACKGROUND_PANEL = Color.parseColor("#FF28AAE5");
	/** 每次刷新的间隔时间 */
	private static final short SLEEP_TIME = 50;
	/** 加速度 */
	private static final short ACCELERATION = 5;
	private static final int ROTATE_UPDATE_RATE = 1200;
	/**
	 * Each scale starts at 1 and grows 0.04 per frame, reaching 1.24 after six steps; the leg ends
	 * on the seventh frame.
	 */
	private static final float DB_SCALE_RATE = 1.24f, DB_SCALE_DELTA = 0.04f;
	/**
	 * Tolerance because repeated float additions of 0.04 do not land exactly on 1.24.
	 */
	private static final double FLOAT_ZERO = 0.01;
	
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	private Paint mPaint = null;
	/**
	 * Written by the UI thread in stop and read by the render loop, hence volatile.
	 */
	private volatile boolean isRun = true;
	private Thread mRenderThread = null;
	private Canvas mCanvas = null;
	/** 控件显示的区域大小 */
	private Rect mScreenRect = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	/** 云彩背景图 */
	private Bitmap mCloudBitmap = null;
	private Matrix mCloudMatrix = new Matrix();
	
	/** 放大镜的图 */
	private Bitmap mMagnifierBitmap = null;
	private Matrix mManifierMatrix = new Matrix();
	/**
	 * Home position where each magnifier cycle starts and ends.
	 */
	private Point mManifierPoint = new Point();
	
	private Matrix mDBMatrix1 = new Matrix();
	private Point mDBPoint1 = new Point();
	private Matrix mDBMatrix2 = new Matrix();
	private Point mDBPoint2 = new Point();
	private Matrix mDBMatrix3 = new Matrix();
	private Point mDBPoint3 = new Point();
	private Matrix mDBMatrix4 = new Matrix();
	private Point mDBPoint4 = new Point();
	
	private float mDBScale1 = 1.0f, mDBScale2 = 1.0f, 
			mDBScale3 = 1.0f, mDBScale4 = 1.0f;
	
	public CloudMatchPanel(Context context , AttributeSet attrs){
		super(context, attrs);
		
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderOnTop(true); // 置于窗口顶层
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT); // 背景透明
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 不显示锯齿  
		
		// The field is static, so the color from the most recently constructed panel applies to
		// every instance.
		BACKGROUND_PANEL = context.getResources().getColor(R.color.comm_main);
	}
	
	public CloudMatchPanel(Context context) {
		this(context, null);
	}
	
	/**
	 * Legs 1 to 4 move out across the bubbles, 5 goes from the fourth back to the third, 0 returns
	 * home, then 1 again.
	 */
	private byte mDBState = 1;
	/**
	 * 依次缩放各个气泡，同时让放大镜在气泡之间移动
	 * @param speed 两点间移动所分的步数
	 * @param delay 当前已移动的步数
	 * @return 更新后的步数
	 */
	private int calculateDBAndManifier(int speed, int delay) {
		// Each call is one frame. States 1 to 5 end when their bubble scale reaches DB_SCALE_RATE,
		// state 0 when the counter reaches speed; the switch comes before the step, so the ending
		// frame still moves along the old leg with a counter of 1.
		Point start, end;
		switch (mDBState) {
		case 0:
			// 移动结束后放大镜回到原地
			if (delay == speed) {
				// Snapping to the home point also discards rounding left by the integer steps.
				mManifierMatrix.setTranslate(mManifierPoint.x, 
						mManifierPoint.y);
				mDBState = 1;
				delay = 0;
			}
			++ delay;
			// 放大镜从第三个气泡回到原地的过程中
			start = mDBPoint3;
			end = mManifierPoint;
			break;
		case 1:
			if (Math.abs(mDBScale1 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
				mDBScale1 = 1;
				mDBState = 2;
				delay = 0;
			}
			// postScale multiplies onto the current matrix, so the factors compound until
			// setTranslate resets it.
			mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x, mDBPoint1.y);
			mDBScale1 +=  DB_SCALE_DELTA;
			
			// 放大镜从原地过渡到第一个气泡的过程中
			++ delay;
			start = mManifierPoint;
			end = mDBPoint1;
			break;
		case 2:
			if (Math.abs(mDBScale2 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
				mDBScale2 = 1;
				mDBState = 3;
				delay = 0;
			}
			mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x, mDBPoint2.y);
			mDBScale2 +=  DB_SCALE_DELTA;
			
			// 放大镜从第一个气泡移到第二个气泡的过程中
			++ delay;
			start = mDBPoint1; 
			end = mDBPoint2;
			break;
		case 3:
			if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
				mDBScale3 = 1;
				mDBState = 4;
				delay = 0;
			}
			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
			mDBScale3 +=  DB_SCALE_DELTA;
			
			// 放大镜从第二个气泡移到第三个气泡的过程中
			++ delay;
			start = mDBPoint2;
			end = mDBPoint3;
			break;
		case 4:
			if (Math.abs(mDBScale4 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
				mDBScale4 = 1;
				mDBState = 5;
				delay = 0;
			}
			mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x, mDBPoint4.y);
			mDBScale4 += DB_SCALE_DELTA;
			
			// 放大镜从第三个气泡移到第四个气泡的过程中
			++ delay;
			start = mDBPoint3; 
			end = mDBPoint4; 
			break;
		case 5:
			// The way back reuses the third bubble's scale, which its own leg already reset to 1.
			if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
				mDBScale3 = 1;
				mDBState = 0;
				delay = 0;
			}
			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
			mDBScale3 += DB_SCALE_DELTA;
			
			// 放大镜从第四个气泡移回第三个气泡的过程中
			++ delay;
			start = mDBPoint4; 
			end = mDBPoint3; 
			break;
		default:
			return delay;
		}
		
		// postTranslate accumulates, so the position is the sum of all steps since the last
		// setTranslate.
		Point point =  getPoints(start, end, delay, speed);
		mManifierMatrix.postTranslate(point.x, point.y);
		return delay;
	}
	
	/**
	 * 获取两点间每一步的位移
	 */
	private Point getPoints(Point start, Point end, int delay , int speed) {
		Point point = null;
		// The step is the vector divided by speed, truncated toward zero; (100, 200) to (400, 80)
		// with speed 6 gives (50, -20).
		int xScale =  end.x - start.x;
		int yScale =  (int) ((end.y - start.y) * 1.0f / speed);
		point = new Point((int) (xScale * 1.0f/ speed), yScale);
		return point;
	}

	/**
	 * 初始化画图的必要参数
	 */
	private void init() {
		// mDBState and the scales are not reset here, so a recreated surface resumes the leg it
		// had reached.
		mScreenHeight = this.getHeight();
		mScreenWidth = this.getWidth();
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		System.out.println("mScreenRect = " + mScreenRect);
		
		mCloudBitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.cmac_ic_cloud);
		
		// The cloud is scaled to fit the view width. A width of 1200 in a 600 view gives 0.5.
		float scale = mScreenWidth * 1.0f / mCloudBitmap.getWidth();
		mCloudMatrix.setScale(scale, scale);
		// 第一个气泡的位置在屏幕的0.15处
		mDBPoint1.x = (int) (0.15f * mScreenWidth);
		// 第一个气泡的位置在云彩的0.6处
		mDBPoint1.y = (int) (mCloudBitmap.getHeight() * scale *  0.6f);
		// A 600 px view and a 1200 by 400 cloud put the first bubble at (90, 120).
		mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
		
		mDBPoint2.x = (int) (0.4f * mScreenWidth);
		mDBPoint2.y = (int) (mCloudBitmap.getHeight() * scale *  0.25f);
		mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
		
		mDBPoint3.x = (int) (0.55f * mScreenWidth);
		mDBPoint3.y = (int) (mCloudBitmap.getHeight() * scale *  0.7f);
		mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
		
		mDBPoint4.x = (int) (0.75f * mScreenWidth);
		mDBPoint4.y = (int) (mCloudBitmap.getHeight() * scale *  0.55f);
		mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
		
		mMagnifierBitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.cmac_ic_magnifier);
		// In the same example home is (210, 150).
		mManifierPoint.x = (int) (0.35f * mScreenWidth);
		mManifierPoint.y = (int) (mCloudBitmap.getHeight() * scale *  0.75f);
		mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
	}
	
	/**
	 * 停止绘画
	 */
	private void stop() {
		// The loop sees the flag after its current frame; Thread.interrupted only clears the
		// calling thread's own status.
		isRun = false;
		Thread.interrupted();
		
		if (mRenderThread != null) {
			try {
				// Joining first ensures the render thread has left its last drawBitmap before
				// recycling.
				mRenderThread.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt status cleared by the exception.
				Thread.currentThread().interrupt();
			}
			mRenderThread = null;
		}
		
		if (mCloudBitmap != null) {
			mCloudBitmap.recycle();
			mCloudBitmap = null;
		}
		
		if (mMagnifierBitmap != null) {
			mMagnifierBitmap.recycle();
			mMagnifierBitmap = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init();
		// stop left it false; it must be true before start or run exits at once.
		isRun = true;
		mRenderThread = new Thread(this);
		mRenderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	@Override
	public void run() {
		// Step counter carried between frames.
		int counter = 0;
		while(isRun){
			//1.获取画布
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			// A null canvas means the surface is gone, so the loop ends instead of drawing.
			if(mCanvas == null){
				isRun = false ;
				continue;
			}
			
			//2.重绘背影（每一帧都要画背景颜色覆盖掉上一帧的画面）
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  	// 擦出所有画布  
			mCanvas.drawColor(BACKGROUND_PANEL);
			
			//3.画图 动画
			mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);
			// 更新气泡缩放和放大镜的位置
			counter = calculateDBAndManifier(6, counter);
			mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);
			
			//4.提交渲染内容
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			
			//5.线程休眠
			SystemClock.sleep(SLEEP_TIME);
		}
	}

}
