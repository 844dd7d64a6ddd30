/*
 * Keeps one process-wide record of which app languages are enabled and which one is current, and
 * pushes the current locale into Android resources. Callers enable languages with addLanguage.
 * Then switchLanguage or updateLanguage rewrites the Configuration of the given context, the
 * application context and ShareData.sAppContext, and switchLanguage also notifies every registered
 * LangAssociator. Locales are looked up by enum ordinal in mLocales, so the order of LanguageId
 * and that array must match. The current id starts as LANG_MAX, so a language must be switched to
 * before getCurLocale, attachBaseContext on Android N and later, or updateLanguage(Context) is
 * used.
 */
package com.galmevo.wukit.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 语言管理器
 */
public class LanguageManager {
	/** 语言 id */
	public enum LanguageId {
		/**
		 * These index mLocales by ordinal: LANG_EN 0 is ENGLISH, LANG_ZH 1 is SIMPLIFIED_CHINESE
		 * and LANG_FR 2 is FRANCE. LANG_MAX has ordinal 3 and no locale, so indexing with it
		 * throws ArrayIndexOutOfBoundsException.
		 */
		LANG_EN, LANG_ZH, LANG_FR,
		/** 最大语言 id, 这个枚举表示没有语言, 用于错误处理, 请不要在正常逻辑中使用这个枚举 */
		LANG_MAX,
	}

	/** 需要联动切换语言的语言联动器, 需要与 registerAssociator() 方法配合使用 */
	public interface LangAssociator {
		/** 切换语言 */
		void switchLanguage(LanguageId id);
	}

	/**
	 * volatile so the double-checked lazy creation in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile LanguageManager sInstance = null;

	private Map<LanguageId, Locale> mLanguages = new HashMap<>();
	private LanguageId mDefLangId = LanguageId.LANG_EN;
	/**
	 * LANG_MAX means no language has been chosen yet; it is replaced only by a successful
	 * updateLanguage.
	 */
	private LanguageId mCurLangId = LanguageId.LANG_MAX;

	/** 内部所有的语言, 需要与 LanguageId 枚举保持顺序一致 */
	private Locale[] mLocales = new Locale[] {
			Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.FRANCE,
	};

	/**
	 * Duplicates are allowed: an associator registered twice is notified twice, and
	 * unRegisterAssociator removes one entry per call.
	 */
	private List<LangAssociator> mLangAssociators = new ArrayList<>();

	/** 通知所有关联的关联者切换语言 */
	private void forceAssociators() {
		for (LangAssociator associator : mLangAssociators) {
			// Registering or unregistering from inside this callback changes the list during the
			// loop and throws ConcurrentModificationException.
			associator.switchLanguage(getCurLanguage());
		}
	}

	public static LanguageManager getInstance() {
		if (sInstance == null) {
			synchronized (LanguageManager.class) {
				if (sInstance == null) {
					sInstance = new LanguageManager();
				}
			}
		}

		return sInstance;
	}

	/** 将传入的语言 id 转换为 CLib 中的语言 id */
	public static byte mapClibLanguage(@NonNull LanguageId lang) {
		// LANG_EN maps to 2; every other id, LANG_MAX included, keeps the default 1.
		byte clibLang = 1;
		switch (lang) {
			case LANG_EN:
				clibLang = 2;
				break;
			default:
				break;
		}
		return clibLang;
	}

	@TargetApi(Build.VERSION_CODES.N)
	private Context updateResources(Context context) {
		Resources res = context.getResources();
		Locale loc = getCurLocale();
		Configuration conf = res.getConfiguration();
		conf.setLocale(loc);
		LocaleList localeList = new LocaleList(loc);
		conf.setLocales(localeList);
		// Also replaces the process default locale, so a later getSystemLanguage compares against
		// this app locale rather than the device setting.
		LocaleList.setDefault(localeList);
		return context.createConfigurationContext(conf);
	}

	private LanguageManager() { }

	/** 添加语言 id */
	public void addLanguage(@NonNull LanguageId langId) {
		// langId must not be LANG_MAX, whose ordinal is past the end of mLocales; adding an id
		// again just rewrites the same entry.
		mLanguages.put(langId, mLocales[langId.ordinal()]);
	}

	/**
	 * 需要在{@link android.app.Activity#attachBaseContext(Context)}中调用此方法，根据用户之前设置的语言对{@link Context}进行设置
	 *
	 * @param context 原始的上下文对象
	 * @return 封装之后的上下文对象
	 */
	public Context attachBaseContext(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return updateResources(context);
		}

		// Below N the context comes back unchanged, and the locale reaches resources only through
		// updateLanguage.
		return context;
	}

	/** 获取当前系统设置语言是否与传入语言相同 */
	public boolean currentSameLanguage(LanguageId languageId) {
		return mCurLangId == languageId;
	}

	/** 获取当前使用语言 */
	public @NonNull LanguageId getCurLanguage() {
		return mCurLangId;
	}

	/** 获取当前语言对应的 Locale 对象 */
	public Locale getCurLocale() {
		return mLocales[mCurLangId.ordinal()];
	}

	/** 获取默认语言 id */
	public LanguageId getDefLangId() {
		return mDefLangId;
	}

	/** 从传入的语言 id 获取对应的语言字符串, 返回的格式为 zh(中文简体), en(英语), fr(法语) 等 */
	public String getLangString(LanguageId langId) {
		// Works for any id, enabled or not: for example LANG_ZH gives "zh" and LANG_FR gives "fr".
		if (langId == LanguageId.LANG_MAX) {
			return "none";
		}
		return mLocales[langId.ordinal()].getLanguage();
	}

	/** 获取支持的语言 */
	public ArrayList<LanguageId> getSupportLanguages() {
		return new ArrayList<>(mLanguages.keySet());
	}

	/** 获取当前系统使用的语言 */
	public @NonNull LanguageId getSystemLanguage() {
		Locale locale = Locale.getDefault();
		Iterator<Entry<LanguageId, Locale>> it = mLanguages.entrySet().iterator();
		while (it.hasNext()) {
			Entry<LanguageId, Locale> entry = it.next();
			// Only the language code is compared, so a device locale such as zh_TW still matches
			// LANG_ZH. With no match the default id is returned, even if it was never enabled.
			if (entry.getValue().getLanguage().equals(locale.getLanguage())) {
				return entry.getKey();
			}
		}

		return mDefLangId;
	}

	/** 注册语言联动器 */
	public void registerAssociator(LangAssociator associator) {
		mLangAssociators.add(associator);
	}

	/**
	 * 设置某个语言为默认语言, 这个方法用来设置当前选择的语言的 id 不在 app 支持的语言范围中时, 切换到的默认的语言.
	 */
	public void setDefLanguage(@NonNull LanguageId langId) {
		// Ids not enabled through addLanguage are ignored and the previous default stays.
		if (mLanguages.get(langId) != null) {
			mDefLangId = langId;
		}
	}

	/**
	 * 根据传入的语言 id 切换语言, 并更新整个应用的所有根 context 的语言.
	 * @return 返回之前的语言 id, 如果切换失败返回当前语言 id
	 */
	public LanguageId switchLanguage(Context context, LanguageId langId) {
		if (!mLanguages.containsKey(langId)) {
			return mCurLangId;
		}
		// Both early returns give the current id and skip the associators and the WebView step.
		if (mCurLangId == langId) {
			return mCurLangId;
		}

		// Runs before the associators so that each callback reads the new id through
		// getCurLanguage.
		LanguageId lastLang = updateLanguage(context, langId);

		// 切换语言后, 通知所有语言联动者进行更新
		forceAssociators();

		// 实例化一个空的 WebView 后再销毁
		WebView webView = new WebView(context);
		webView.destroy();

		// Returns the id that was active before the switch, so the first successful switch returns
		// LANG_MAX.
		return lastLang;
	}

	/** 注销语言联动器 */
	public void unRegisterAssociator(LangAssociator associator) {
		mLangAssociators.remove(associator);
	}

	/**
	 * 仅更新语言上下文环境 {@link Context#getResources()}
	 * @param context 需要更新环境的上下文
	 * @param langId 传入即将设置的语言 id
	 * @return 返回切换前的语言 id
	 */
	public LanguageId updateLanguage(Context context, LanguageId langId) {
		Locale switchLocale = mLanguages.get(langId);
		if (switchLocale == null) {
			// Thrown before any state changes, so an unsupported id leaves mCurLangId and all
			// resources untouched.
			throw new RuntimeException("set lang fail, not support, lang id = " + langId);
		}
		// 保存系统切换前的语言
		LanguageId lastLangId = getCurLanguage();
		// Set before the resources are touched, so if a resource update below throws,
		// getCurLanguage already reports the new id.
		mCurLangId = langId;

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// 始终使用同一套字号，不需要根据系统进行变化
		config.fontScale = 1;
		// 设置语言相关的 Locale
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// N and later carry a one-entry LocaleList; only the JELLY_BEAN_MR1 branch sets the
			// layout direction explicitly, and older versions assign the public field.
			config.setLocale(switchLocale);
			config.setLocales(new LocaleList(switchLocale));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(switchLocale);
			config.setLayoutDirection(switchLocale);
		} else {
			config.locale = switchLocale;
		}
		res.updateConfiguration(config, dm);

		// 更新当前 context 的 application context 的所有资源里面的语言配置
		Context con = context.getApplicationContext();
		con.getResources().updateConfiguration(config, dm);

		// 更新 sAppContext 中整套资源里面的语言配置
		if (ShareData.sAppContext != null) {
			// When sAppContext is null only the two contexts above are updated.
			ShareData.sAppContext.getResources().updateConfiguration(config, dm);
		}

		return lastLangId;
	}

	/** 根据当前语言 id 切换 context 的语言 */
	public void updateLanguage(Context context) {
		// Reapplies the current id, for example to a newly created context; throws
		// RuntimeException while no language is chosen, because LANG_MAX is never in mLanguages.
		updateLanguage(context, getCurLanguage());
	}
}
