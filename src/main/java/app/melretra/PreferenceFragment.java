/*
 * Builds the settings screen from a preference resource and attaches listeners for the about,
 * backup, restore and theme entries. Backup and restore both end in showPasswordDialog, which
 * collects an optional password and then runs a RoomBackup on the diary database at
 * MainActivity.databasePath, backing up for mode encrypt and restoring for mode decrypt. The
 * entered password is kept in the password field.
 */
package app.melretra;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.melretra.diarydatabase.DiaryDatabase;

import com.ebner.roomdatabasebackup.core.RoomBackup;

import org.threeten.bp.LocalDate;

public class PreferenceFragment extends PreferenceFragmentCompat {

    public static final int DEFAULT_INDEX = 0;
    public String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each lookup below is null-checked, so listeners attach only for keys the resource
        // defines.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        final Preference about = findPreference("about");

        if (about != null) {
            about.setOnPreferenceClickListener(new AboutClickListener(this));
        }
        // MARK: Activate a preference that is in relation with theme
        final ListPreference themeConfig = findPreference("Theme");

        final Preference backupPreference = findPreference("dbbackup");
        if (backupPreference!=null){
            backupPreference.setOnPreferenceClickListener(new BackupClickListener(this));
        }

        final Preference restorePreference = findPreference("dbrestore");
        if (restorePreference!=null){
            restorePreference.setOnPreferenceClickListener(new RestoreClickListener(this));
        }

        if (themeConfig != null) {
            // Theme changes all go to one shared listener instance.
            themeConfig.setOnPreferenceChangeListener(ThemeChangeListener.INSTANCE);
        }
    }

    public final void requestStoragePermissions(){
        // Three separate requests with codes 1, 2 and 3, one per storage permission.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE},3);
    }

    public final boolean hasPermission(String permissionName) {
        // True only if the permission is currently granted to the hosting activity.
        return ContextCompat.checkSelfPermission(getActivity(), permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public final void showPasswordDialog(String mode){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Only decrypt and encrypt set a title and message; any other mode shows a bare dialog
        // whose OK button just stores the password.
        if (mode.equals("decrypt")) {
            builder.setTitle("Database Decryption");
            builder.setMessage("Enter a password to decrypt, leave blank if not.");
        }
        else if (mode.equals("encrypt")) {
            builder.setTitle("Database Encryption");
            builder.setMessage("Enter a password to encrypt, leave blank if not.");
        }
        final EditText passwordInput = new EditText(getContext());

        // Masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordInput);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                password = passwordInput.getText().toString();
                if (mode.equals("decrypt")) {
                    // Requesting does not block, so the restore below starts right away whatever
                    // the answer.
                    if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        requestStoragePermissions();
                    }
                    RoomBackup backup = new RoomBackup();
                    backup.context(getContext());
                    // Restores into the database the app uses and backs up; a blank password means
                    // the backup is not encrypted.
                    backup.database(DiaryDatabase.getInstance(getContext(), MainActivity.databasePath));
                    backup.enableLogDebug(true);
                    backup.backupIsEncrypted(!password.isEmpty());
                    backup.customEncryptPassword(password);
                    backup.useExternalStorage(true);
                    // The completion listener receives the backup object as well as this fragment.
                    backup.onCompleteListener(new RestoreCompleteListener(PreferenceFragment.this, backup));
                    backup.restore();
                }
                else if (mode.equals("encrypt")) {
                    if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        requestStoragePermissions();
                    }
                    RoomBackup backup = new RoomBackup();
                    backup.context(getContext());
                    backup.database(DiaryDatabase.getInstance(getContext(), MainActivity.databasePath));
                    backup.enableLogDebug(true);
                    // An empty password writes an unencrypted backup; otherwise the password
                    // becomes the encryption key.
                    if (password.isEmpty()) {
                        backup.backupIsEncrypted(false);
                    }
                    else {
                        backup.backupIsEncrypted(true);
                        backup.customEncryptPassword(password);
                    }
                    backup.useExternalStorage(true);
                    // The library keeps at most five backup files.
                    backup.maxFileCount(5);

                    LocalDate currentDate = LocalDate.now();
                    // Gives one name per day, for example "MelreTraDB_2021-05-01.sqlite3" through
                    // LocalDate.toString.
                    backup.customBackupFileName(
                            new StringBuilder("MelreTraDB_")
                                    .append(currentDate.toString())
                                    .append(".sqlite3")
                                    .toString()
                        );
                    backup.onCompleteListener(new BackupCompleteListener(PreferenceFragment.this, backup));
                    backup.backup();
                }
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without touching the password or the database.
                dialog.cancel();
            }
        });
        builder.show();
    }

}
