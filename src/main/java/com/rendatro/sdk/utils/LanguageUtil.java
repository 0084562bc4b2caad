package com.rendatro.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Switches the language of the app's screens.
 */
public class LanguageUtil {

    /**
     * Applies the locale to the context's resources, so a running screen's getString changes, and
     * returns a context configured with it. "auto" is the system's own locale.
     */
    public static Context switchLanguage(Context context, String language, String country) {
        Locale locale;
        if ("auto".equals(language)) {
            Configuration system = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = system.getLocales().get(0);
            } else {
                locale = system.locale;
            }
        } else {
            locale = new Locale(language, country);
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
