/*
 * Draws up to two expanding, fading circular ripples centred in the view. startAnim sizes the
 * animation from the current view size and starts a Timer that posts a message every FPS_TIME ms.
 * animHandler then decides whether a second ripple may start, grows each active ring's radius and
 * stroke width, lowers its alpha and invalidates. onDraw reads the same fields to stroke each
 * active ring. stopAnim cancels the timer, puts both rings back in the idle state via clearData
 * and sets isStop so nothing is drawn.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

//绘制扩散的波纹
public class DrawRingView extends ImageView {
	private static final float DEFAULT_RING_WIDTH = 9.0f;
	private static final int DEFAULT_STYLE = 0x00000000;
	
	private static final int FPS_TIME = 15; //单位 毫秒， 帧频；
	/**
	 * startAnim divides maxR and ringWidth by this frame count to get the per-frame growth.
	 */
	private float waveLifeTime = 120;		//波纹的生命周期，单位 帧；
	//颜色分量
	private int R = 0x00;  // 0-255 红色
	private int G = 0xAA;  // 0-255 绿色
	private int B = 0xC8;  // 0-255 蓝色
	
	private float t_radiu;  //每帧半径变化的值  
	/**
	 * Per-frame growth of the stroke width, so a ring's width is about twice ringWidth by the time
	 * its radius reaches maxR.
	 */
	private float t_width;
	//波纹粗细
	private float ringWidth;
	//视图中心点
	private float centerX;
	private float centerY;
	
	private float innerCircleFir;//第一个波纹的内部圆圈
	private float ringWidthFir;//第一个波纹的宽度
	/**
	 * innerCircleFir is both the drawn radius and the active flag (above 0 means drawn);
	 * circleDrawRadiuFir accumulates from 0 and is copied into it each frame, so the spawn value 1
	 * only marks the ring active.
	 */
	private float circleDrawRadiuFir;
	private float ringDrawWidthFir;
	
	private float innerCircleSec;//第二个波纹的内部圆圈
	private float ringWidthSec;//第二个波纹的宽度
	private float circleDrawRadiuSec;
	private float ringDrawWidthSec;
	
	private float maxR;
	
	/**
	 * Kept as int, so subtracting the float counter truncates through the compound assignment; the
	 * second ring keeps alpha as a float and casts it when painting.
	 */
	private int alphaFir;
	private float alphaSec;
	
	private boolean isExistTwoWave = false;
	
	/**
	 * One third and two thirds of maxR, rounded to two decimals in startAnim; existTwoWave
	 * compares the ring radii against them.
	 */
	private float cirticalLowPoint;
	private float cirticalPoint;
	
	/**
	 * Alpha drop per frame for each active ring.
	 */
	private float counter = 1.0f;
	
	/**
	 * True until startAnim and again after stopAnim; onDraw draws nothing while it is set.
	 */
	private boolean isStop = true;

	private Timer timer;
	
	private Handler animHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			if ( msg.what == 0) {
				if (existTwoWave()) {
					isExistTwoWave = true;
				}else {
					isExistTwoWave = false;
				}
				// Rings advance after the spawn decision, so a ring spawned this frame at radius 1
				// starts growing with the next message.
				handleFirRing();
				handleSecRing();
				invalidate();
				ret = true;
			}
			return ret;
		}
	});
	
	private final Paint paintFir= new Paint();
	private final Paint paintSec;
	private final  float scale;
	

	public DrawRingView(Context context) {
		this(context, null);
	}

	public DrawRingView(Context context, AttributeSet attrs) {
		this(context, attrs,DEFAULT_STYLE);
	}

	public DrawRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paintFir.setAntiAlias(true);
		paintFir.setStyle(Paint.Style.STROKE);
		paintSec = new Paint();
		paintSec.setAntiAlias(true);
		paintSec.setStyle(Paint.Style.STROKE);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		scale = dm.density;
		ringWidth = DEFAULT_RING_WIDTH * scale;
		// Puts both rings in the idle state: radius 0 (not drawn), stroke ringWidth and full
		// alpha.
		clearData();
	}
	
	private void clearData() {
		timer = null;
		//第一个圆圈参数初始化
		innerCircleFir = 0.0f;
		ringWidthFir = ringWidth;
		circleDrawRadiuFir = 0.0f;
		ringDrawWidthFir = ringWidth;
		alphaFir = 255;
		//第二个圆圈参数初始化
		innerCircleSec = 0.0f;
		ringWidthSec = ringWidth;
		circleDrawRadiuSec = 0.0f;
		ringDrawWidthSec = ringWidth;
		alphaSec = 255;
	}
	
	/**
	 * True when one ring is past two thirds of maxR while the other is below one third, which
	 * includes an idle ring at 0. With maxR 500, a first ring at 340 and a second at 0 give true,
	 * so the second ring spawns.
	 */
	private boolean existTwoWave() {
		if ((innerCircleFir > cirticalPoint && innerCircleSec < cirticalLowPoint)
				||(innerCircleSec > cirticalPoint && innerCircleFir < cirticalLowPoint )) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * Rounds half up to the given number of decimal places through BigDecimal; for example,
	 * 333.3333 with 2 becomes 333.33.
	 */
	private float formatFloatAccuracy(float src,int  accuracy) {
		BigDecimal tmp = new BigDecimal(src);
		return tmp.setScale(accuracy, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	//处理第一个波纹的计算函数
	private void handleFirRing() {
		//圆圈显示处理;
		if (innerCircleFir > 0) {
			alphaFir -= counter;
			alphaFir = alphaFir >= 0 ? alphaFir : 0;
			circleDrawRadiuFir += t_radiu;
			ringDrawWidthFir += t_width;
			innerCircleFir = circleDrawRadiuFir;
			ringWidthFir   = ringDrawWidthFir;
			
		}
		//如果没找到一个初始化的圆圈 ，生成一个；
		if (innerCircleFir == 0 && isExistTwoWave) {
			innerCircleFir = 1;
		}
		//到达最大值后的消失；
		if (innerCircleFir > maxR) {
			innerCircleFir = 0 ;
			ringWidthFir    = ringWidth;
			circleDrawRadiuFir = 0;
			ringDrawWidthFir = ringWidth;
			alphaFir = 255;
		}
	}
	
	//处理第二个波纹的计算函数
	private void handleSecRing() {
		//圆圈显示处理;
		if (innerCircleSec > 0) {
			alphaSec -= counter;
			alphaSec = alphaSec >= 0 ? alphaSec : 0;
			circleDrawRadiuSec += t_radiu;
			ringDrawWidthSec += t_width;
			innerCircleSec = circleDrawRadiuSec;
			ringWidthSec   = ringDrawWidthSec;
			
		}
		//如果没找到一个初始化的圆圈 ，生成一个；
		if (innerCircleSec == 0 && isExistTwoWave) {
			innerCircleSec = 1;
		}
		//到达最大值后的消失；
		if (innerCircleSec > maxR) {
			innerCircleSec= 0 ;
			ringWidthSec    = ringWidth;
			circleDrawRadiuSec = 0;
			ringDrawWidthSec = ringWidth;
			alphaSec = 255;
		}
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)  {
		super.onDraw(canvas);
		if(isStop) {
			return ;
 		}
		if (innerCircleFir > 0) {
			paintFir.setARGB(alphaFir, R, G, B);
			paintFir.setStrokeWidth(ringWidthFir);
			// The centre comes from the measured size, while maxR was taken from getWidth and
			// getHeight in startAnim.
			canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2, innerCircleFir, paintFir);
		}
		if (innerCircleSec > 0) {
			paintSec.setARGB((int)alphaSec, R, G, B);
			paintSec.setStrokeWidth(ringWidthSec);
			canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2, innerCircleSec, paintSec);
		}
		// Requests another draw right away, on top of the invalidate from each timer message.
		invalidate();
	}
	
	public void setRingColor(int ringColor) {
		// Keeps only the RGB bytes, because alpha comes from the fade: 0xFF00AAC8 gives R 0, G
		// 0xAA and B 0xC8.
		R = (ringColor & 0xFF0000) >> 16 ;
		G = (ringColor & 0xFF00)   >> 8;
		B = (ringColor & 0xFF);
	}
	
	public void setRingWidth(float width) {
		// Used as pixels without density scaling; growth picks it up at the next startAnim and the
		// ring strokes at their next reset.
		ringWidth = width;
	}
	
	//传入周期，单位毫秒
	public void setRoundTime(int timeMs) {
		// Integer division truncates: 1800 ms gives 120 frames and 100 ms gives 6.
		waveLifeTime = timeMs / FPS_TIME;
	}
	
	public void startAnim() {
		// Cancelling first means only one timer posts frames.
		if (timer != null) {
			timer.cancel();
		}
		// Reads the current size, so call this after layout. A 600 by 800 view gives maxR 500 and,
		// with 120 frames, t_radiu about 4.17.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		maxR = (float) Math.sqrt(centerX * centerX + centerY * centerY);
		t_radiu = maxR / waveLifeTime;  //这个就是生命周期里面每帧半径的变化值
		t_width = ringWidth / waveLifeTime;
		cirticalPoint = formatFloatAccuracy(maxR * 2/3 , 2);
		cirticalLowPoint = formatFloatAccuracy(maxR / 3, 2);
		isStop = false;
		// Only the first ring starts; the second spawns once existTwoWave holds.
		innerCircleFir = 1.0f;
		timer = new Timer();
		// The timer only posts a frame message; ring state is changed by animHandler on the UI thread and read by onDraw there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				animHandler.sendEmptyMessage(0);
			}
		}, 0, FPS_TIME);
		invalidate();
	}
	
	public void stopAnim() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		clearData();
		isStop = true;
	}
}
