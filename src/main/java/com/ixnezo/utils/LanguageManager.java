/*
 * Keeps a singleton table of the languages the app may switch between and applies the chosen one
 * to Android resources. Each language's string id and Locale are read from the parallel arrays
 * localeIds and locales at the position given by its LanguageId ordinal. supportLangs stays empty
 * until setSupportLanguage fills it, and setDefLanguage and switchLanguage only find languages in
 * that list, so it must be called first. switchLanguage looks a language up by its string id,
 * falls back to the default when there is no match, reports the id to LinkageManager and rewrites
 * the resource configuration.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @ClassName: LanguageManager
 * @Description: 多语言管理类
 */
public class LanguageManager {

    /** 支持APP内切换的语言类型 */
    public enum LanguageId {
        /**
         * Declaration order matters: each ordinal indexes localeIds and locales, so these four
         * must stay in the same order as those arrays.
         */
        LANG_EN,
        LANG_ZH,
        LANG_FR,
        LANG_PL,

        /**
         * LANG_MAX has no slot in localeIds or locales, so it must never be passed where an
         * ordinal indexes them.
         */
        LANG_MAX
    }

    public static final String LANG_DEF = "default";
    public static final String LANG_EN = "en";
    public static final String LANG_ZH = "zh";
    public static final String LANG_FR = "fr";
    public static final String LANG_PL = "pl";

    /** 当前支持的所有语言 */
    private ArrayList<Language> supportLangs = new ArrayList<Language>();
    /** 默认语言 */
    private Language defLanguage = new Language(LanguageId.LANG_EN, LANG_EN, Locale.ENGLISH);
    /** 当前用户选择的语言 */
    private Language curLanguage = null;

    /** 具体支持哪些语言，在下面初始化，记得保证顺序 */
    private String[] localeIds = {
            // localeId
            LANG_EN, LANG_ZH, LANG_FR, LANG_PL,
    };
    /** 具体支持哪些语言，在下面初始化，记得保证顺序 */
    private Locale[] locales = {
            // locale
            Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.FRANCE, new Locale("pl")
    };

    /**
     * 根据语言ID查找，如果找到，返回对象，找不到，返回null
     *
     * @param id_ 语言ID
     * @return 对应的Language对象， 找不到返回null
     */
    private Language findLanguage(LanguageId id_) {
        // Linear scan of the supported list only, so an enum value that was never passed to
        // setSupportLanguage yields null.
        for (Language lang : supportLangs) {
            if (lang.isMyId(id_)) {
                return lang;
            }
        }

        return null;
    }

    /**
     * 根据语言ID查找，如果找到，返回对象，找不到，返回null
     *
     * @param localeId_ 语言ID
     * @return 对应的Language对象， 找不到返回null
     */
    private Language findLanguage(String localeId_) {
        for (Language lang : supportLangs) {
            if (lang.isMyId(localeId_)) {
                return lang;
            }
        }

        return null;
    }

    private static LanguageManager _instance = null;

    /**
     * 获取实例
     */
    public static LanguageManager getInstance() {
        if (_instance == null) {
            _instance = new LanguageManager();
        }

        return _instance;
    }

    /**
     * 获取当前支持的所有语言
     */
    public ArrayList<LanguageId> getSupportLanguages() {
        // Ids come back in the order setSupportLanguage received them, duplicates included.
        ArrayList<LanguageId> langids = new ArrayList<LanguageId>();
        for (Language lang : supportLangs) {
            langids.add(lang.id);
        }

        return langids;
    }

    /**
     * 获取当前选择的语言
     *
     * @return 如果已选择, 返回选择的语言ID字符串， 未选择，返回默认语言ID字符串
     */
    public String getCurLanguage() {
        // Until setDefLanguage succeeds, the default is English.
        return (curLanguage == null) ? defLanguage.getLocaleId() : curLanguage.getLocaleId();
    }

    /**
     * 获取当前选择语言的ID
     *
     * @return 如果已选择, 返回选择的语言ID， 未选择，返回默认语言ID
     */
    public LanguageId getCurrentLanguageId() {
        // The string id is mapped back to the enum through its position in localeIds.
        return getId(getCurLanguage());
    }

    /**
     * 获取默认语言
     */
    public String getDefLanguage() {
        return defLanguage.getLocaleId();
    }

    /**
     * 获取对应语言的编号，找不到时返回第一个
     */
    public LanguageId getId(String localeId) {
        // Position i in localeIds is enum ordinal i, e.g. "fr" sits at index 2 and gives LANG_FR.
        for (int i = 0; i < localeIds.length; i++) {
            if (localeIds[i].equals(localeId)) {
                return LanguageId.values()[i];
            }
        }
        
        // An unknown or null id, e.g. "de", falls through to values()[0], which is LANG_EN.
        return LanguageId.values()[0];
    }

    /**
     * 判断当前选择的语言是否为该语言
     *
     * @param id_ 待判断的语言
     * @return 确是此语言， 返回true；反之，返回false
     */
    public boolean isLanguage(LanguageId id_) {
        // Compares string ids, so the result does not depend on whether id_ is in supportLangs.
        return (curLanguage != null) ? curLanguage.getLocaleId().equals(localeIds[id_.ordinal()]) :
                defLanguage.getLocaleId().equals(localeIds[id_.ordinal()]);
    }

    /**
     * 当前是否支持该语言
     *
     * @param localeId_ 语言ID字符串
     * @return 支持返回true， 不支持返回false
     */
    public boolean isSupportLanguage(String localeId_) {
        for (Language lang : supportLangs) {
            if (lang.isMyId(localeId_)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置默认语言
     *
     * @param id_ 待设置的语言ID
     */
    public boolean setDefLanguage(LanguageId id_) {
        // Only a language already in the supported list can become the default; otherwise the old
        // default is kept and false returned.
        Language lang = findLanguage(id_);
        if (lang != null) {
            defLanguage = lang;

            return true;
        }

        return false;
    }

    /**
     * 设置当前支持的语言列表
     *
     * @param langs_ 待设置的语言ID列表
     */
    public void setSupportLanguage(final ArrayList<LanguageId> langs_) {
        // curLanguage and defLanguage are not reset, so they may still point at languages no
        // longer listed.
        supportLangs.clear();
        for (int i = 0; i < langs_.size(); ++i) {
            LanguageId id_ = langs_.get(i);
            // Duplicate ids add duplicate entries; lookups return the first.
            supportLangs.add(new Language(id_, localeIds[id_.ordinal()], locales[id_.ordinal()]));
        }
    }

    /**
     * 切换当前语言
     *
     * @param context   用于获取配置
     * @param localeId_ 待切换的语言ID字符串
     * @return 成功切换返回切换后的语言ID字符串， 切换失败返回默认语言ID
     */
    public String switchLanguage(Context context, String localeId_) {
        // With no match (unsupported or null id), curLanguage keeps its old value while the
        // default is applied and returned.
        Language lang = findLanguage(localeId_);
        if (lang != null) {
            curLanguage = lang;
            // LinkageManager is told the enum id before the locale is applied.
            LinkageManager.getInstance().setLanguage(curLanguage.id);
            return curLanguage.setLanguageConf(context);
        } else {
            LinkageManager.getInstance().setLanguage(defLanguage.id);
            return defLanguage.setLanguageConf(context);
        }
    }

    /**
     * Inner class bundling an enum id, its string id and its Locale; two instances are equal when
     * their enum ids match.
     */
    class Language {

        public Language(LanguageId id, String localeId_, Locale locale_) {
            this.id = id;
            this.localeId = localeId_;
            this.locale = locale_;
        }

        private LanguageId id;
        private String localeId;
        private Locale locale;

        @Override
        public boolean equals(Object o) {
            if (o instanceof Language) {
                return ((Language) o).id == id;
            }
            return false;
        }

        /**
         * 获取语言标示
         */
        public String getLocaleId() {
            return localeId;
        }

        /**
         * 判断当前语言是否为LanguageId对应的那个语言
         *
         * @return 是true, 反之false
         */
        public boolean isMyId(LanguageId id_) {
            return this.id == id_;
        }

        /**
         * 判断当前语言是否为localeId_对应的那个语言
         *
         * @return 是true, 反之false
         */
        public boolean isMyId(String localeId_) {
            return this.localeId.equals(localeId_);
        }

        /**
         * 设置对应locale
         *
         * @param context 用于更新配置
         * @return 语言标示
         */
        public String setLanguageConf(Context context) {
            // Sets the process-wide default Locale and the resource locale together.
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Font scale is forced to 1.0 and orientation to portrait each time a language is
            // applied.
            config.fontScale = 1.0f;
            config.locale = locale;
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            // Updating both the given context's and the application context's resources makes both
            // resolve strings in the new locale.
            context.getResources().updateConfiguration(config, dm);
            context.getApplicationContext().getResources().updateConfiguration(config, dm);

            return localeId;
        }
    }
}
