/*
 * Plays an animated GIF, decoded into an android.graphics.Movie, frame by frame inside a custom
 * View. The Movie comes from a styled `gif` attribute at construction, or later from setMovie or
 * setMovieResource. onMeasure scales the movie down uniformly to fit the parent's limits, and
 * onLayout centers the scaled size. Each unpaused onDraw derives the frame time from uptime
 * elapsed since mMovieStart, draws that frame and requests another draw. The loop keeps itself
 * going only while mVisible is true, and the visibility callbacks update mVisible.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.InputStream;

/**
 * 播放gif的视图.
 *
 */
@SuppressWarnings("unused")
public class CustomGifMovieView extends View {

	/**
	 * Movie文件
	 */
	private Movie mMovie;
	/**
	 * 电影开始播放的时间毫秒数
	 */
	private long mMovieStart;
	/**
	 * 当前动画播放到的时间毫秒数
	 */
	private int mCurrentAnimationTime = 0;

	/**
	 * 当前显示的Gif资源ID
	 */
	private int mMovieResourceId;
	/**
	 * 测量后电影(Gif)的宽
	 */
	private int mMeasuredMovieWidth;
	/**
	 * 测量后电影(Gif)的高
	 */
	private int mMeasuredMovieHeight;
	/**
	 * 是否暂停播放动画
	 */
	private volatile boolean mPaused = false;
	/**
	 * View是否可见
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private boolean mVisible = true;
	/**
	 * Uniform scale from onMeasure, at most 1. mLeft and mTop are the centering offsets in view
	 * pixels that onLayout derives from the scaled size.
	 */
	private float mScale;
	private float mLeft;
	private float mTop;
	/** Gif持续时间为0时, 用此时间来填充动画时间 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	public CustomGifMovieView(Context context) {
		this(context, null);
	}

	public CustomGifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R.styleable.GifMovieView_gifStyle);
	}

	public CustomGifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	/**
	 * The canvas is scaled by mScale, so the view-pixel offsets are divided by mScale. For
	 * example, a view 300 wide showing a scaled width of 200 gives mLeft 50, and with mScale 0.5
	 * the movie is drawn at 100, which maps back to 50 on screen.
	 */
	private void drawMovieFrame(Canvas canvas) {
		// 设置在哪个毫秒数的时候显示
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save();
		// 缩放画布
		final float scale = mScale;
		canvas.scale(scale, scale);
		// 之后绘制一帧
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	/**
	 * The stream is closed in the finally block, even when decoding throws.
	 */
	private Movie decodeMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			return Movie.decodeStream(is);
		} finally {
			SysUtils.Close.closeIO(is);
		}
	}

	/**
	 * 刷新界面, 以告诉系统需要去重新绘制, 这样就会调用{@link #onDraw}函数
	 */
	@SuppressLint("NewApi")
	private void invalidateView() {
		if (mVisible) {
			// From API 16 the redraw is posted for the next animation frame. Older versions
			// invalidate directly. When mVisible is false, nothing is requested and the
			// self-driven draw loop stops.
			if (Build.VERSION.SDK_INT >= 16) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * 获取属性, 属性的设置优先级在xml<br>
	 * 最底层是styles.xml<br>
	 * 次一层, 属性在代码中指定, 如果有指定的值, 那么将会覆盖styles.xml设置的<br>
	 * 最顶层是在xml代码中, 直接指定属性, 如果指定了, 那么上面两层都会被覆盖
	 * @param context 上下文
	 * @param attrs attributes of the new tag we are matching
	 * @param defStyle the style resource providing default values for the
	 *        styleable attributes. Can be 0 to not look for defaults
	 */
	private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
		// 使用软件层绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TypedArray array = context.obtainStyledAttributes(
				attrs, R.styleable.GifMovieView, defStyle, R.style.bsvw_gif_movie_view);
		// -1 marks a missing `gif` attribute. In that case no movie is decoded and onMeasure falls
		// back to the suggested minimum size.
		mMovieResourceId = array.getResourceId(R.styleable.GifMovieView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifMovieView_paused, false);
		array.recycle();

		if (mMovieResourceId != -1) {
			// 由Gif资源初始化Movie
			mMovie = decodeMovieResource(mMovieResourceId);
		}
	}

	/**
	 * 更新当前动画的播放时间:<br>
	 * mCurrentAnimationTime = (当前的毫秒数 - 电影(Gif)开始播放的毫秒数) % Gif总持续毫秒数
	 */
	private void updateAnimationTime() {
		// uptimeMillis is never 0 in practice, so 0 in mMovieStart works as "not started yet".
		long now = SystemClock.uptimeMillis();

		// 如果电影(Gif)动画未开始, 则保存动画开始的时间, 即现在开始播放动画
		if (mMovieStart == 0) {
			mMovieStart = now;
		}

		// 看看这个Gif的总播放时间是多少(毫秒)
		int duration = mMovie.duration();

		// 如果持续时间是0, 说明这个Gif根本就没有动画
		if (duration == 0) {
			// The fallback keeps the modulo below from dividing by zero. A still GIF then cycles
			// its time through 0..999, which always shows the same frame.
			duration = DEFAULT_MOVIE_DURATION;
		}

		// 当前动画播放到的时间毫秒数(但是都是在总播放时间以内)
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
	}

	/**
	 * 获取当前显示的Movie
	 * @return 要显示的Movie
	 */
	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * 获取当前是否暂停播放动画
	 * @return 是否暂停播放动画
	 */
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			if (!mPaused) {
				// 非暂停状态动画
				updateAnimationTime();
				drawMovieFrame(canvas);
				// Requesting the next frame from inside onDraw is what drives continuous playback
				// while the view is unpaused.
				invalidateView();
			} else {
				// 暂停状态动画
				drawMovieFrame(canvas);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Integer width and height are subtracted before dividing by 2f, so odd differences keep a
		// half pixel.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	/**
	 * @see android.view.View#measure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			// 获取电影(Gif)的宽, 高
			final int movieWidth = mMovie.width();
			final int movieHeight = mMovie.height();
			float scaleH = 1f;
			float scaleW = 1f;

			// 如果父规格模式不是UNSPECIFIED, 则尺寸受限, 此时要看看Gif是否比限定的尺寸大, 大则需要缩小
			if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
				final int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					// The ratio above 1 says how much this axis must shrink. For example, a movie
					// 400 wide in an AT_MOST width of 200 gives 2.
					scaleW = (float) movieWidth / (float) maximumWidth;
				}
			}

			if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
				final int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / (float) maximumHeight;
				}
			}

			// The larger ratio wins, so both axes fit. With scaleW 2 and scaleH 1, mScale is 0.5
			// and a 400x200 movie measures 200x100.
			mScale = 1.f / Math.max(scaleH, scaleW);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		} else {
			int width = getSuggestedMinimumWidth();
			int height = getSuggestedMinimumHeight();
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * @see android.view.View#onScreenStateChanged(int)
	 */
	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		mVisible = screenState == View.SCREEN_STATE_ON;
		invalidateView();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Becoming visible calls invalidateView, which restarts the draw loop.
		mVisible = visibility == View.VISIBLE;
		invalidateView();
	}

	/**
	 * @see android.view.View#onWindowVisibilityChanged(int)
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == View.VISIBLE;
		invalidateView();
	}

	/**
	 * 设置要显示的Movie
	 * @param movie 要显示的Movie
	 */
	public void setMovie(Movie movie) {
		mMovie = movie;
		// A new movie can change the measured size, so a layout pass is requested.
		requestLayout();
	}

	/**
	 * 通过Gif资源文件设置要显示的Movie
	 * @param movieResId 要显示的Gif资源文件ID
	 */
	public void setMovieResource(int movieResId) {
		// The same id is ignored. A new id keeps the old mMovieStart, so timing continues rather
		// than restarting at 0.
		if (mMovieResourceId != movieResId) {
			mMovieResourceId = movieResId;
			mMovie = decodeMovieResource(mMovieResourceId);
			requestLayout();
		}
	}

	/**
	 * 设置动画播放到的时间毫秒数
	 * @param currentAnimationTime 动画当前播放到的时间毫秒数
	 */
	public void setMovieTime(int currentAnimationTime) {
		// While unpaused, the next onDraw overwrites this time from the clock, so the value only
		// holds while paused.
		mCurrentAnimationTime = currentAnimationTime;
		invalidate();
	}

	/**
	 * 设置暂停播放Gif动画
	 * @param paused true暂停, false继续播放
	 */
	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused) {
			// mMovieStart is moved back by the paused position, so playback resumes there. For
			// example, pausing at 300 ms and resuming at uptime 10000 sets the start to 9700.
			mMovieStart = android.os.SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

}
