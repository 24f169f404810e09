package app.melretra;

import com.ebner.roomdatabasebackup.core.RoomBackup;

/** Tells the user how a restore ended; each screen reads the restored diaries when shown. */
public class RestoreCompleteListener extends BackupCompleteListener {

    /**
     * Shows the same toast as a backup; nothing is reloaded here.
     */
    public RestoreCompleteListener(PreferenceFragment fragment, RoomBackup backup) {
        super(fragment, backup);
    }
}
