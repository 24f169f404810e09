package unnamed;

import androidx.preference.Preference;

import app.melretra.PreferenceFragment;

public class BackupClickListener implements Preference.OnPreferenceClickListener {

    private final PreferenceFragment fragment;

    public BackupClickListener(PreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.showPasswordDialog("encrypt");
        return true;
    }
}
