/*
 * Stores the user's chosen app locale and applies it to contexts and to the application's
 * resources. setLocale saves the choice through SharedPreferencesHelper. updateLocale and
 * wrapContext then read it back via getSavedLocale, and when that returns null they leave the
 * configuration untouched. The holder class creates the one shared instance on the first
 * getInstance call.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.record.RecordIntents;

public class LocaleManager
{
    private static final class SingletonHolder
    {
        private static final LocaleManager instance;
        
        static {
            instance = new LocaleManager();
        }
    }
    
    private LocaleManager() {
    }
    
    public static LocaleManager getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * A new mutable list is built on each call. CHINA carries a country as well as a language,
     * unlike the other six entries.
     */
    public List<Locale> getSupportedLocales() {
        return new ArrayList<Locale>(Arrays.asList(Locale.ENGLISH, new Locale("pt"), new Locale("hi"), Locale.FRENCH, Locale.KOREAN, Locale.JAPANESE, Locale.CHINA));
    }
    
    public Context wrapContext(Context context) {
        final Locale locale = this.getSavedLocale(context);
        if (locale != null) {
            // This sets the process-wide default on every API level, whereas updateLocale only
            // does so from API 24.
            Locale.setDefault(locale);
            final Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final LocaleList localeList = new LocaleList(new Locale[] { locale });
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                // From API 24 a new context carrying the locale is returned. Below that, the
                // original context is returned with its resources' configuration object changed in
                // place.
                context = context.createConfigurationContext(configuration);
            }
        }
        return context;
    }
    
    public void updateLocale(final Context context) {
        final Locale savedLocale = this.getSavedLocale(context);
        if (savedLocale != null) {
            final Resources resources = context.getApplicationContext().getResources();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            final Configuration configuration = resources.getConfiguration();
            // This writes the deprecated public locale field directly; updateConfiguration below
            // pushes the change on every API level.
            configuration.locale = savedLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final LocaleList localeList = new LocaleList(new Locale[] { savedLocale });
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context.getApplicationContext().createConfigurationContext(configuration);
                Locale.setDefault(savedLocale);
            }
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
    
    public void setLocale(final Context context, final Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        SharedPreferencesHelper.putPreference(context, PreferenceKeys.selectedLang, locale);
        // The preference is written first so that this updateLocale call reads the new choice
        // through getSavedLocale.
        this.updateLocale(context);
        ActivityStack.getInstance().recreateAll();
        RecordIntents.stopRecordService(context);
    }

    /**
     * Returns null when no locale other than the current default has been stored.
     */
    @Nullable
    public Locale getSavedLocale(Context context) {
        Locale defaultLocale = Locale.getDefault();
        // When nothing is stored, the helper returns defaultLocale itself and the identity check
        // below yields null. A stored value comes back as a new Locale built from JSON, which is a
        // different object, so it is returned even when it equals the default.
        Locale savedLocale = SharedPreferencesHelper.getPreference(context, PreferenceKeys.selectedLang, defaultLocale);
        return savedLocale == defaultLocale ? null : savedLocale;
    }
}
