package unnamed;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

/** Applies the chosen theme's night mode at once, mapped as MainActivity.onCreate maps it. */
public class ThemeChangeListener implements Preference.OnPreferenceChangeListener {

    public static final ThemeChangeListener INSTANCE = new ThemeChangeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (String.valueOf(newValue)) {
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "Light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "Dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        return true;
    }
}
