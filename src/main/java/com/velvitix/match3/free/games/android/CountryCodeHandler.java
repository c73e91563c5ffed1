/*
 * Returns the region code of the locale in the current Unity activity's configuration, such as
 * "US"; the result is empty when there is no activity or the locale has no region.
 */
package com.velvitix.match3.free.games.android;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class CountryCodeHandler {
    public static String getCountryCode() {
        if (UnityPlayer.currentActivity != null) {
            Resources resources = UnityPlayer.currentActivity.getResources();
            Configuration configuration = resources.getConfiguration();

            Locale locale = configuration.locale;
            return locale.getCountry();
        }
        return "";
    }
}
