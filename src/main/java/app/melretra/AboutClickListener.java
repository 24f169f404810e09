/*
 * Handles a click on a settings preference by reading this app's installed version name from the
 * package manager and showing it in a dialog titled with the app name. The fragment supplies the
 * context at click time.
 */
package app.melretra;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

/** A dialog with the app's name and version. */
public class AboutClickListener implements Preference.OnPreferenceClickListener {

    private final PreferenceFragment fragment;

    public AboutClickListener(PreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = fragment.requireContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package manager cannot find this app's own package, so the dialog
            // still opens.
            version = "unknown";
        }
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
