/*
 * Answers a click on its settings preference by asking the fragment for a password dialog with the
 * "decrypt" argument; returning true marks the click as handled.
 */
package app.melretra;

import androidx.preference.Preference;

public class RestoreClickListener implements Preference.OnPreferenceClickListener {

    private final PreferenceFragment fragment;

    public RestoreClickListener(PreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.showPasswordDialog("decrypt");
        return true;
    }
}
