package unnamed;

import com.ebner.roomdatabasebackup.core.RoomBackup;

import app.melretra.PreferenceFragment;

/**
 * Tells the user how a restore ended. The screens read the restored diaries when next shown, as
 * the database opens again on its next use.
 */
public class RestoreCompleteListener extends BackupCompleteListener {

    public RestoreCompleteListener(PreferenceFragment fragment, RoomBackup backup) {
        super(fragment, backup);
    }
}
