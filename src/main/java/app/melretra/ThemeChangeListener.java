/*
 * Maps the new list value to a night mode: "Light" to off, "Dark" to on, and any other value, null
 * included, to following the system. Returning true lets the preference store the value.
 */
package app.melretra;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

/** Applies the chosen theme's night mode at once, mapped as MainActivity.onCreate maps it. */
public class ThemeChangeListener implements Preference.OnPreferenceChangeListener {

    /**
     * Holds no state, so one shared instance can serve any preference.
     */
    public static final ThemeChangeListener INSTANCE = new ThemeChangeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppCompatDelegate.setDefaultNightMode("Light".equals(newValue) ? AppCompatDelegate.MODE_NIGHT_NO
                : "Dark".equals(newValue) ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        return true;
    }
}
