/*
 * Describes one row of a smart settings list as a holder of public fields: a row kind, texts, a
 * selection state, colour resource ids, listeners and optional child rows. Instances come only
 * from the static build methods. Each one sets mItemType and copies its arguments into fields, and
 * mSelectDesc, mExtraObj and mExtraValue mean different things depending on the kind. Expandable
 * parents keep only children of the matching child kind. After building, the setters add section
 * titles, first/last flags, top spacing, size and colour overrides. setTitleMsg also writes the
 * first and last flags, so a later call to it replaces what setFirtItem or setLastItem stored.
 */
package com.galmevo.airplug.smartsettings;

import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class SmartSettingsItem<T> {

	/**
	 * Row kinds stored in mItemType; each build method picks exactly one, and the expandable
	 * parents use the child kinds to filter their child list.
	 */
	public enum SettingsItemType {
		/** 单选 */
		SINGLE_CHOICE,
		/** 默认更多 */
		DEFAULT_MORE,
		/** 默认无 */
		DEFAULT_NONE,
		/** 可扩展条目(左文字-右设备状态-展开更多) */
		EXTENSIBLE_MAIN,
		/**
		 * Parent kind made by buildExtensibleItemExtra, which keeps only EXTENSIBLE_ITEM_EXTRA
		 * children.
		 */
		EXTENSIBLE_MAIN_EXTRA,
		/** 可扩展的每个条目(左文字-右选择) */
		EXTENSIBLE_ITEM,
		/**
		 * Child kind made by buildExtensibleChildExtra; plain EXTENSIBLE_MAIN parents drop
		 * children of this kind.
		 */
		EXTENSIBLE_ITEM_EXTRA,
		/** 报警音量 */
		ALARM_VOICE,
		/** 默认带动画的图片 */
		DEFAULT_ANIMA,
		/** 包含进度条控件的控件 */
		DEFAULT_LEVEL,
		/** 只是默认选择打钩的控件(右边带轮廓) */
		DEFAULT_CHECK,
		/** 只是单选择按钮控件（右边为自定义按钮） */
		SINGLE_CHOICE_PRO,
		/** 包含SeekBar滑动条所有区间的控件 */
		SEEKBAR_SECTION,
		/** 右侧为输入框的条目 */
		SINGLE_EDITTEXT
	}

	/**
	 * Every build method overwrites this default, so DEFAULT_MORE only survives through
	 * buildRightMoreItem.
	 */
	public SettingsItemType mItemType = SettingsItemType.DEFAULT_MORE;

	/**
	 * Left section title above the row; only setTitleMsg writes it and the right title.
	 */
	public String mTitleDescLeft = null;

	public String mTitleDescRight = null;

	public String mContentMain = null;

	public String mContentDesc = null;

	/**
	 * Meaning depends on the kind: the dialog title for the more/none/level/animation rows, the
	 * item name for SINGLE_CHOICE_PRO, the decimal volume for ALARM_VOICE, the description for
	 * SEEKBAR_SECTION, and the field text for SINGLE_EDITTEXT.
	 */
	public String mSelectDesc = null;

	/**
	 * For SEEKBAR_SECTION this flags setting (true) versus status (false) rather than a checked
	 * state.
	 */
	public boolean mSelectStat = false;
	
	/**
	 * Only the expandable parent builders fill this; it stays null when they get a null or empty
	 * child list, but it can be an empty list when every given child is filtered out.
	 */
	public List<SmartSettingsItem> mChildItems = null;

	/**
	 * Typed by T, so a Boolean row gets a Boolean listener; buildExtensibleChild and
	 * buildRightEditTextItem leave it null.
	 */
	public 	OnSelectedListener<T> mItemListener = null;
	/**
	 * Wildcard type because setTitleMsg stores an OnSelectedListener<Void> here whatever T the row
	 * has.
	 */
	public 	OnSelectedListener<?> mTitleRightClickListenr = null;
	
	public TextWatcher mTextWatcher = null;
	
	public boolean mShowTopEmpty = false;
	
	public boolean mFirstItem = false;
	
	public boolean mLastItem = false;
	
	/**
	 * Payload whose type depends on the kind: a Boolean switch flag for expandable rows, an
	 * Integer start index for ALARM_VOICE, an Integer level or animation state (only when
	 * positive), an Integer step for SEEKBAR_SECTION, or an OnSelectedListener<String> for
	 * SINGLE_CHOICE_PRO.
	 */
	public Object mExtraObj = null;
	
	public Animation mExtraAnimation = null;

	/**
	 * Holds the light level for DEFAULT_LEVEL, a colour resource id for DEFAULT_CHECK, and the
	 * SeekBar maximum for SEEKBAR_SECTION.
	 */
	public int mExtraValue = 0;
	
	/**
	 * Colour fields hold resource ids, not colour values; setColorItem replaces only those given a
	 * nonzero id.
	 */
	public int mColorItemBg = R.color.white;
	public int mColorItemBgPress = R.color.light_blue;
	public int mColorContentMain = R.color.black_85;
	public int mColorContentDesc = R.color.black_60;

	public int mColorTitleLeft = R.color.black_60;
	public int mColorTitleRight = R.color.black_60;
	public int mColorSelectDesc = R.color.black_60;
	public int mColorLine = R.color.black_10;
	
	/**
	 * Only setLargeItem changes this; no build method sets it.
	 */
	public boolean mIsLargeItem = false;

	/**
	 * Private so that rows can only be made through the build methods, which always set a kind.
	 */
	private SmartSettingsItem() {
	}
	
	/**
	 * 构建单选条目，右边为可供选择的单选按钮
	 * 
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildSingleChoiceItem(
			String contentMain, String contentDesc, boolean selectStat,
			OnSelectedListener<Boolean> listener) {
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.SINGLE_CHOICE;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		item.mItemListener = listener;
		return item;
	}
	
	/**
	 * 构建单选按钮，右边显示单独使用的按钮，与单选按钮区别在于，单选按钮一次性初始化所有的按钮，
	 * 此控件只是初始化单个按钮，需要在初始化首页保持所有的按钮联动
	 * @param content
	 * @param contentDesc
	 * @param selectStat
	 * @param itemName
	 * @param nameListener 名称点击监听
	 * @param stateChangeListener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildProSingleChoiceItem(
			String content, String contentDesc, boolean selectStat,
			String itemName, OnSelectedListener<String> nameListener, OnSelectedListener<Boolean> stateChangeListener) {
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.SINGLE_CHOICE_PRO;
		item.mContentMain = content;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		item.mSelectDesc = itemName;
		// The name listener goes into mExtraObj because mItemListener already holds the Boolean
		// state listener.
		item.mExtraObj = nameListener;
		item.mItemListener = stateChangeListener;
		return item;
	}
	
	/**
	 * 构建可扩展条目，右边为允许用户能扩展显示隐藏的条目
	 * 
	 * @param contentMain
	 * @param contentDesc 内容描述
	 * @param selectDesc 选择控件的信息显示
	 * @param selectStat
	 * @param childItems
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildExtensibleItem(
			String contentMain, String contentDesc, String selectDesc,
			boolean selectStat, List<SmartSettingsItem> childItems,
			OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mSelectStat = selectStat;
		// Children whose kind is not EXTENSIBLE_ITEM are dropped silently; for example, passing an
		// EXTENSIBLE_ITEM and a DEFAULT_MORE row keeps one child.
		if (childItems != null && !childItems.isEmpty()) {
			item.mChildItems = new ArrayList<SmartSettingsItem>(
					childItems.size());
			for (SmartSettingsItem childItem : childItems) {
				if (childItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM)
					item.mChildItems.add(childItem);
			}
		}
		item.mItemListener = listener;
		
		// false marks the text/selection variant of the parent; buildExtensibleSwitchItem stores
		// true for the switch variant.
		item.setExtraObject(false);
		
		return item;
	}
	
	/**
	 * 构建可扩展条目，右边为可供选择的Switch按钮
	 * 
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @param childItems
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildExtensibleSwitchItem(
			String contentMain, String contentDesc, boolean selectStat,
			List<SmartSettingsItem> childItems,
			OnSelectedListener<Boolean> listener) {
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		// Same filter as buildExtensibleItem: only EXTENSIBLE_ITEM children are kept.
		if (childItems != null && !childItems.isEmpty()) {
			item.mChildItems = new ArrayList<SmartSettingsItem>(
					childItems.size());
			for (SmartSettingsItem childItem : childItems) {
				if (childItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM)
					item.mChildItems.add(childItem);
			}
		}
		item.mItemListener = listener;
		item.setExtraObject(true);
		
		return item;
	}
	
	/**
	 * 扩展的一个大条目
	 * 
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param selectStat
	 * @param childItems
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildExtensibleItemExtra(
			String contentMain, String contentDesc, String selectDesc,
			boolean selectStat, List<SmartSettingsItem> childItems,
			OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.EXTENSIBLE_MAIN_EXTRA;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mSelectStat = selectStat;
		// Unlike the other parent builders, this one keeps only EXTENSIBLE_ITEM_EXTRA children.
		if (childItems != null && !childItems.isEmpty()) {
			item.mChildItems = new ArrayList<SmartSettingsItem>(
					childItems.size());
			for (SmartSettingsItem childItem : childItems) {
				if (childItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM_EXTRA)
					item.mChildItems.add(childItem);
			}
		}
		item.mItemListener = listener;
		item.setExtraObject(false);
		return item;
	}

	/**
	 * 扩展条目中的子条目（大条目）
	 * 
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param selectStat
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildExtensibleChildExtra(
			String contentMain, String contentDesc, String selectDesc,
			boolean selectStat, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.EXTENSIBLE_ITEM_EXTRA;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mSelectStat = selectStat;
		item.mItemListener = listener;
		return item;
	}
	
	/**
	 * Child with no listener and no select text; mExtraObj holds false to mark it as the
	 * non-switch variant.
	 */
	public static SmartSettingsItem<Void> buildExtensibleChild(String contentMain, String contentDesc, boolean selectState) {
		SmartSettingsItem<Void> item = new SmartSettingsItem<Void>();
		
		boolean isSwitchType = false;
		
		item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectState;
		item.setExtraObject(isSwitchType);
		
		return item;
	}
	
	/**
	 * Switch variant of the child: mExtraObj holds true, and mSelectStat is not set, so it stays
	 * false.
	 */
	public static SmartSettingsItem<String> buildExtensibleSwitchChild(String contentMain, String contentDesc, String selectDesc,
			OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		
		boolean isSwitchType = true;
		
		item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mItemListener = listener;
		item.setExtraObject(isSwitchType);
		
		return item;
	}
	
	/**
	 * 构建报警音量条目
	 * 
	 * @param contentMain
	 * @param selectStat
	 * @param mStartIndex
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Integer> buildAlarmVoiceItem(
			String contentMain,
			int selectStat, int mStartIndex, OnSelectedListener<Integer> listener) {
		SmartSettingsItem<Integer> item = new SmartSettingsItem<Integer>();
		item.mItemType = SettingsItemType.ALARM_VOICE;
		item.mContentMain = contentMain;
		// The volume is stored as text, for example 5 becomes "5".
		item.mSelectDesc = String.valueOf(selectStat);
		
		// The start index is boxed into an Integer in mExtraObj.
		item.setExtraObject(mStartIndex);
		
		item.mItemListener = listener;
		return item;
	}
	
	
	/**
	 * 构建右边无附加控件的条目
	 * 
	 * @param contentMain
	 * @param textContent
	 * @param dialogTitle
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightNoneItem(
			String contentMain, String textContent, String dialogTitle,
			OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_NONE;
		item.mContentMain = contentMain;
		item.mContentDesc = textContent;
		item.mItemListener = listener;
		item.mSelectDesc = dialogTitle;
		return item;
	}

	/**
	 * 构建带等级显示的条目
	 * @param contentMain
	 * @param textContent
	 * @param dialogTitle
	 * @param test_level
	 * @param lightLevel
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightLevelItem(
			String contentMain, String textContent, String dialogTitle, 
			int test_level, int lightLevel, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_LEVEL;
		item.mContentMain = contentMain;
		item.mContentDesc = textContent;
		item.mSelectDesc = dialogTitle;
		
		// Only a positive level is stored; with 0 or less mExtraObj stays null, which marks it as
		// absent.
		if (test_level > 0) {
			item.setExtraObject(test_level);
		}
		
		// Unlike test_level, the light level is stored even when it is zero or negative.
		item.mExtraValue = lightLevel;
		item.mItemListener = listener;
		return item;
	}
	
    /**
     * Sets the same fields as buildRightNoneItem; only the kind differs.
     */
    public static SmartSettingsItem<String> buildRightMoreItem(
            String contentMain, String textContent, String dialogTitle,
            OnSelectedListener<String> listener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_MORE;
        item.mContentMain = contentMain;
        item.mContentDesc = textContent;
        item.mItemListener = listener;
        item.mSelectDesc = dialogTitle;
        return item;
    }
	
	/**
	 * 带动画的item, 当其值大于零, 带有动画
	 * @param mainContent
	 * @param descContent
	 * @param dialogTitle
	 * @param mAnimationStat
	 * @param animation
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightAnimationItem(String mainContent, String descContent,
			String dialogTitle, int mAnimationStat, Animation animation, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_ANIMA;
		item.mContentMain = mainContent;
		item.mContentDesc = descContent;
		item.mSelectDesc = dialogTitle;
		// A state of 0 or less leaves mExtraObj null, which marks the row as having no running
		// animation.
		if (mAnimationStat > 0) {
			item.setExtraObject(mAnimationStat);
		}
		// The animation is stored even when mAnimationStat leaves mExtraObj null.
		item.setAnimation(animation);
		item.mItemListener = listener;
		return item;
	}
	
	/**
	 * 构建右边带打钩控件的条目
	 * @param mainContent
	 * @param descContent
	 * @param dialogContent
	 * @param mColorResId	保存在mExtraValue中的值
	 * @param selectStat	选中状态
	 * @param listener	
	 */
	public static SmartSettingsItem<String> buildRightCheckItem(String mainContent,
			String descContent, String dialogContent, int mColorResId, boolean selectStat,
			OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_CHECK;
		item.mContentMain = mainContent;
		item.mContentDesc = descContent;
		item.mSelectDesc = dialogContent;
		item.mSelectStat = selectStat;
		// The colour id is only kept in mExtraValue; none of the mColor fields change.
		item.mExtraValue = mColorResId;
		item.mItemListener = listener;
		return item;
	}
	
	/**
	 * 构建包含SeekBar区间的条目
	 * @param mainContent
	 * @param descContent
	 * @param value, SeekBar的最大值
	 * @param step, SeekBar每次滑动的幅度
	 * @param sectionStat, 标记当前SeekBar(设置、状态)，设置为true、状态为false
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Integer> buildSeekBarSectionItem(String mainContent, String descContent, int value,
			int step, boolean sectionStat,OnSelectedListener<Integer> listener) {
		SmartSettingsItem<Integer> item = new SmartSettingsItem<Integer>();
		item.mItemType = SettingsItemType.SEEKBAR_SECTION;
		
		item.mContentMain = mainContent;
		item.mSelectDesc = descContent;
		
		// The maximum goes into mExtraValue and the step is boxed into mExtraObj; for example
		// value 100 and step 10 give 100 and Integer 10.
		item.mExtraValue = value;
		item.mExtraObj = step;
		item.mSelectStat = sectionStat;
		
		item.mItemListener = listener;
		return item;
	}
	
	/**
	 * Raw-typed row that takes input through the TextWatcher instead of an OnSelectedListener.
	 */
	public static SmartSettingsItem buildRightEditTextItem(String contentMain, String selectDesc, TextWatcher textWatcher) {
		SmartSettingsItem item = new SmartSettingsItem();
		item.mItemType = SettingsItemType.SINGLE_EDITTEXT;
		item.mContentMain = contentMain;
		item.mSelectDesc = selectDesc;
		item.mTextWatcher = textWatcher;
		
		return item;
	}

	public void setAnimation(Animation mAnimation) {
		this.mExtraAnimation = mAnimation;
	}
	
	/** 设置自定义颜色 */
	public void setColorItem(int color_item_bg, int color_item_bg_press, int color_content_main, int color_content_desc,
			int color_title_left, int color_title_right, int color_select_desc, int color_line) {
		// 0 means keep the current colour; for example, passing 0 everywhere except color_line
		// changes only the line colour.
		if (color_item_bg != 0)	mColorItemBg = color_item_bg;
		if (color_item_bg_press != 0) mColorItemBgPress = color_item_bg_press;
		if (color_content_main != 0) mColorContentMain = color_content_main;
		if (color_content_desc != 0) mColorContentDesc = color_content_desc;
		if (color_title_left != 0) mColorTitleLeft = color_title_left;
		if (color_title_right != 0) mColorTitleRight = color_title_right;
		if (color_select_desc != 0) mColorSelectDesc = color_select_desc;
		if (color_line != 0) mColorLine = color_line;
	}
	
	/**
	 * 首先Item条目<br/>
	 * __________________
	 * 	|(顶部间隔区域)
	 * 	|name		desce
	 * 	|(箭头、Switcher)
	 *  |---------------
	 *  |Item(内容间隔区域)
	 *  |__________________
	 * @param leftTitle
	 * @param rightTitle
	 * @param firstItemVisibility
	 * @param lastItemVisibility
	 * @param listener
	 */
	public void setTitleMsg(String leftTitle, String rightTitle, boolean firstItemVisibility, 
			boolean lastItemVisibility, OnSelectedListener<Void> listener) {
		// Also sets both boundary flags and the title click listener, replacing any earlier
		// setFirtItem or setLastItem values.
		mTitleDescLeft = leftTitle;
		mTitleDescRight = rightTitle;
		
		mFirstItem = firstItemVisibility;
		mLastItem = lastItemVisibility;
		mTitleRightClickListenr = listener;
	}
	
	/** 设置条目上部分存在一段空白区域 */
	public void setShowTopEmpty(boolean showTopEmpty) {
		mShowTopEmpty = showTopEmpty;
	}
	
	public void setFirtItem(boolean first) {
		mFirstItem = first;
	}
	
	public void setLastItem(boolean last) {
		mLastItem = last;
	}
	
	public void setLargeItem(boolean isLargeItem) {
		mIsLargeItem = isLargeItem;
	}
	
	/**
	 * Replaces whatever payload a build method put in mExtraObj, so a later call changes how that
	 * payload is read.
	 */
	public void setExtraObject(Object obj) {
		this.mExtraObj = obj;
	}

	/**
	 * Both values share the row's type T; the build methods do not show what t2 carries.
	 */
	public interface OnSelectedListener<T> {
		/**
		 * 当前条目被选择了，具体的值
		 * @param v
		 * @param t1 选择的条目所携带的数据
		 * @param t2
		 */
		public void onSelected(View v, T t1, T t2);
	}
}
