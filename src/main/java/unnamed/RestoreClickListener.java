package unnamed;

import androidx.preference.Preference;

import app.melretra.PreferenceFragment;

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
