/*
 * Builds a RelativeLayout button whose children are created in code for one of four layouts (text
 * only, icon only, icon beside text, icon above text) and whose background is a state list of two
 * GradientDrawables that share one shape and stroke. The constructors load default colors and call
 * initViews, which first rebuilds the children through doSetStyle and then the background through
 * setStateEffect. The setters that change shape, stroke or colors call setStateEffect again, so
 * the background is rebuilt from the current fields. setStyle throws away the children and creates
 * new ones, and the text and icon setters act on whichever child views the current style made.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class BaseButton extends RelativeLayout {

	// 样式
	public final static int ITEM_STYLE_DEF = 1;
	/** 仅文字 **/
	public final static int TEXT_ONLY = ITEM_STYLE_DEF;
	/** 仅图标 **/
	public final static int IMG_ONLY = 2;
	/** 图标+文字，图标在文字左边 **/
	public final static int IMG_LEFT_TEXT_RIGHT = 3;
	/** 图标+文字，图标在文字上边 **/
	public final static int IMG_TOP_TEXT_BOTTOM = 4;
	/**
	 * setStyle does not check against this bound: any value outside 1–4 reaches the default branch
	 * of doSetStyle and leaves the button with no child views.
	 */
	public final static int ITEM_STYLE_MAX = 5;
	private int itemStyle = ITEM_STYLE_DEF;

	// 形状，这里仅适用于背景
	public final static int SHAPE_DEF = 1;
	public final static int SHAPE_RECT = SHAPE_DEF;
	public final static int SHAPE_RECT_CORNER = 2;
	public final static int SHAPE_OVAL = 3;
	/**
	 * Shape values outside 1–3 reach the default branch of getBgDrawable, which keeps the
	 * GradientDrawable's own default shape and sets no corner radius.
	 */
	public final static int SHAPE_MAX = 4;
	private int shape = SHAPE_DEF;

	// 基础ID
	private final static int ID_IMAGE = 1;
	private final static int ID_TEXT = 2;
	/**
	 * Id of the 1x1 anchor view; the two combined layouts place the icon and the text relative to
	 * it, so these ids only need to be unique among this button's children.
	 */
	private final static int ID_CENTER = 3;

	// 常用颜色
	private int filtColor;
	private int highlightColor;
	private int colorWhite;
	// 圆角的大小
	private final static float CORNER_RADIUS = 10f;
	/**
	 * Stroke color and width, applied to both background states by setStateEffect; the color
	 * starts out equal to the main fill color.
	 */
	private int strokColor;
	private int strokSize;
	private final static int IMAGE_PADDING = 5;

	private ImageView imageView;
	private TextView textView;
	private GradientDrawable bgDrawable;
	/**
	 * Set once onDraw has applied the stacked-layout text padding, so that padding is computed a
	 * single time after each setStyle call.
	 */
	private boolean adjustPos;

	public BaseButton(Context context) {
		super(context);
		// All three constructors set the same defaults before initViews, because setStateEffect
		// reads these colors and stroke fields while building the background.
		this.filtColor = getResources().getColor(R.color.main_color);
		this.highlightColor = getResources().getColor(R.color.main_color_light);
		this.colorWhite = getResources().getColor(android.R.color.white);
		this.strokColor = filtColor;
		this.strokSize = 0;
		this.adjustPos = false;
		initViews(context);
	}

	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.filtColor = getResources().getColor(R.color.main_color);
		this.highlightColor = getResources().getColor(R.color.main_color_light);
		this.colorWhite = getResources().getColor(android.R.color.white);
		this.strokColor = filtColor;
		this.strokSize = 0;
		this.adjustPos = false;
		initViews(context);
	}

	public BaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.filtColor = getResources().getColor(R.color.main_color);
		this.highlightColor = getResources().getColor(R.color.main_color_light);
		this.colorWhite = getResources().getColor(android.R.color.white);
		this.strokColor = filtColor;
		this.strokSize = 0;
		this.adjustPos = false;
		initViews(context);
	}

	private void cleanViews() {
		// Clearing the references matters: setFilterColorEffect and onDraw test them for null to
		// learn which children the current style created.
		removeAllViews();
        textView = null;
        imageView = null;
    }

	private void doSetStyle() {
		// The child views are new objects after this, so earlier text, icon, text color and color
		// filter are lost and must be set again.
		cleanViews();
		switch (itemStyle) {
			case TEXT_ONLY:
				setLayoutTextOnly();
				break;
			case IMG_ONLY:
				setLayoutImgOnly();
				break;
			case IMG_LEFT_TEXT_RIGHT:
				setLayoutImgLeftTextRight();
				break;
			case IMG_TOP_TEXT_BOTTOM:
				setLayoutImgTopTextBottom();
				break;
			default:
				break;
		}
	}

	private GradientDrawable getBgDrawable() {
		// Returns a new drawable on each call, so the two state drawables built in setStateEffect
		// never share a fill color.
		GradientDrawable bgDrawable = new GradientDrawable();
		switch (shape) {
			case SHAPE_RECT:
				bgDrawable.setShape(GradientDrawable.RECTANGLE);
				break;
			case SHAPE_RECT_CORNER:
				bgDrawable.setShape(GradientDrawable.RECTANGLE);
				// GradientDrawable.setCornerRadius takes pixels, so this radius looks smaller on
				// denser screens.
				bgDrawable.setCornerRadius(CORNER_RADIUS);
				break;
			case SHAPE_OVAL:
				bgDrawable.setShape(GradientDrawable.OVAL);
				break;
			default:
				break;
		}
		return bgDrawable;
	}

	private void initImg() {
		imageView = new ImageView(getContext());
		imageView.setId(ID_IMAGE);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
	}

	private void initText() {
		textView = new TextView(getContext());
		textView.setId(ID_TEXT);
		// Single line with an end ellipsis by default; setTextMaxLine switches single-line mode
		// off.
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
	}

	private void initViews(Context context) {
		// Builds the children for the default text-only style, then installs the pressed and
		// unpressed background.
		doSetStyle();
		setStateEffect();
	}
	
	@TargetApi(16)
	private void setAppearance() {
		if (bgDrawable == null) {
			bgDrawable = getBgDrawable();
		}
		bgDrawable.setColor(filtColor);
		if (Build.VERSION.SDK_INT > 15) {
			setBackground(bgDrawable);
		}
		else
		{
			setBackgroundDrawable(bgDrawable);
		}
	}

	/**
	 * Turns any existing text and icon white, then rebuilds the background from the new colors.
	 * Views that a later setStyle creates do not get this white tint, so call setStyle before
	 * setColor or setColors.
	 */
	private void setFilterColorEffect() {
		if (null != textView) {
			textView.setTextColor(colorWhite);
		}
		if (null != imageView) {
			imageView.setColorFilter(colorWhite);
		}
	    setStateEffect();
	}
	
	private void setHighlightColorEffect() {
	    setStateEffect();
	}

	private void setLayoutImgLeftTextRight() {
		initText();
		initImg();

		// 使图标和文字在整个垂直区域居中
		View centView = new View(getContext());
		centView.setId(ID_CENTER);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				1, 1);
		rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(centView, rlp2);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.LEFT_OF, centView.getId());
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(imageView, rlp1);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, centView.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(textView, rlp);
	}

	private void setLayoutImgOnly() {
		initImg();
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imageView, rlp);
	}

	private void setLayoutImgTopTextBottom() {
		initText();
		initImg();

		// 使图标和文字在整个垂直区域居中
		View centView = new View(getContext());
		centView.setId(ID_CENTER);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				1, 1);
		rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(centView, rlp2);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ABOVE, centView.getId());
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(imageView, rlp1);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, centView.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(textView, rlp);
	}

	private void setLayoutTextOnly() {
		initText();
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Gravity centers the text inside its own bounds, which shows once setTextMaxLine allows
		// more than one line.
		textView.setGravity(Gravity.CENTER);

		addView(textView, rlp);
	}

	/**
	 * 设置状态效果
	 */
	@TargetApi(16)
	private void setStateEffect() {

		// 初始化该对象
		StateListDrawable list = new StateListDrawable();

		// The first state matches an enabled view that is not pressed, and pressedState matches
		// any pressed view. A disabled button that is not pressed matches neither state and shows
		// no background.
		int[] enableState = { android.R.attr.state_enabled,
				-android.R.attr.state_pressed };
		int[] pressedState = { android.R.attr.state_pressed, };

		GradientDrawable enableDraw = getBgDrawable();
		// Both states share the shape and stroke; only the fill differs, the main color when idle
		// and the highlight color when pressed.
		enableDraw.setStroke(strokSize, strokColor);
		enableDraw.setColor(filtColor);
		list.addState(enableState, enableDraw);

		GradientDrawable pressDraw = getBgDrawable();
		pressDraw.setStroke(strokSize, strokColor);
		pressDraw.setColor(highlightColor);
		list.addState(pressedState, pressDraw);

		if (Build.VERSION.SDK_INT > 15) {
			setBackground(list);
		}
		else
		{
			setBackgroundDrawable(list);
		}
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////// Getter & Setter 方法 ////////////////////
	// ////////////////////////////////////////////////////////////

	public float getTextSize() {
		// Requires a style that shows text: textView is null after IMG_ONLY. The same holds for
		// setText, setTextColor, setTextMaxLine, setTextPadding and setTextSize.
		return textView.getTextSize();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// For the stacked style only, and once after each setStyle, shifts the text down by half
		// the icon height minus half the text height, both measured after layout. For example, an
		// icon 60 px tall and text 20 px tall give 30 − 10 = 20 px of top padding. This replaces
		// all four text paddings, including any set through setTextPadding.
		if (itemStyle == IMG_TOP_TEXT_BOTTOM && !adjustPos) {
			adjustPos = true;
			if (textView != null) {
				int hIgnore = imageView.getHeight() / 2
						- textView.getHeight() / 2;
				textView.setPadding(0, hIgnore, 0, 0);
			}
		}
	}

	/**
	 * 设置背景颜色，文字和图标变为白色
	 * @param filtColor
	 */
	public void setColor(int filtColor) {
		this.filtColor = filtColor;
		setFilterColorEffect();
	}

	/**
	 * 设置背景颜色和按下时的高亮颜色，文字和图标变为白色
	 * @param filtColor
	 * @param hightColor
	 */
	public void setColors(int filtColor, int hightColor) {
		// The pressed color is taken from the caller here, while setColor keeps the current
		// highlight color.
		this.filtColor = filtColor;
		this.highlightColor = hightColor;
		setFilterColorEffect();
	}
	
	/**
	 * 设置高亮颜色
	 * @param highlightColor
	 */
	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
		// Rebuilds only the background; unlike setColor, the text and icon colors are left as they
		// are.
		setHighlightColorEffect();
	}
	
	public void setImageDrawable(Drawable drawable) {
		// Requires a style that shows an icon: imageView is null after TEXT_ONLY. The same holds
		// for setImageRid and setImgFiltColor.
		imageView.setImageDrawable(drawable);
	}
	
	public void setImageRid(int id) {
		imageView.setImageResource(id);
	}
	
	/**
	 * 设置图标颜色,仅在带图标的item style下可用</br>
	 * 注释：参数为{@link android.graphics.Color}的颜色
	 * @param color
	 */
	public void setImgFiltColor(int color) {
		imageView.setColorFilter(color);
	}
	
	public void setShape(int shape) {
		// Takes effect at once because both background drawables are rebuilt with the new shape.
		this.shape = shape;
		setStateEffect();
	}
	
	/**
	 * 设置他的矩形边框
	 * @param strokColor
	 * @param strokSize
	 */
	public void setStrok(int strokColor, int strokSize) {
		this.strokColor = strokColor;
		this.strokSize = strokSize;
		setStateEffect();
	}
	
	public void setStyle(int style) {
		this.itemStyle = style;
		// Resets adjustPos so the stacked layout computes its text padding again on the next draw.
		this.adjustPos = false;
		doSetStyle();
	}
	
	/**
	 * 设置文字
	 * @param text
	 */
	public void setText(String text) {
		textView.setText(text);
	}
	
	/**
	 * 设置文字颜色
	 * @param color
	 * 			一个{@link android.graphics.Color}确定的颜色
	 */
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	/**
	 * 设置文字最多占用几行，并设置多行
	 * @param maxLine
	 * 			最大行数
	 */
	public void setTextMaxLine(int maxLine) {
		// Single-line mode is turned off first; otherwise the text would stay on one line whatever
		// the max line count.
		textView.setSingleLine(false);
		textView.setMaxLines(maxLine);
	}
	
	public void setTextPadding(int left, int top, int right, int bottom) {
		textView.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置文字的大小
	 * @param size
	 * 			float，单位SP
	 */
	public void setTextSize(float size) {
		// The float overload of TextView.setTextSize reads the value in sp.
		textView.setTextSize(size);
	}
}
