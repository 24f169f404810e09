/*
 * Reports a finished backup by showing the library's message as a long toast, in the settings
 * fragment's context at the time the library calls back.
 */
package app.melretra;

import android.widget.Toast;

import com.ebner.roomdatabasebackup.core.RoomBackup;

/** Tells the user how a backup ended. */
public class BackupCompleteListener implements RoomBackup.OnCompleteListener {

    private final PreferenceFragment fragment;

    public BackupCompleteListener(PreferenceFragment fragment, RoomBackup backup) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(boolean success, String message) {
        // requireContext throws if the fragment is no longer attached when the callback arrives.
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }
}
