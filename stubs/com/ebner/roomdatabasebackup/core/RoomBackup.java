/*
 * Stand-in for the RoomBackup library, which no registry here serves: a small replacement with
 * only the members that this app calls. Backup copies a Room database's file into a backup
 * folder, AES-GCM encrypted with a password when asked; restore writes the newest backup over it.
 */
package com.ebner.roomdatabasebackup.core;

import android.content.Context;
import android.util.Log;

import androidx.room.RoomDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class RoomBackup {

    public interface OnCompleteListener {
        void onComplete(boolean success, String message);
    }

    private static final int SALT = 16;

    private Context context;
    private RoomDatabase database;
    private boolean logDebug, encrypted, externalStorage;
    private String password = "", backupFileName;
    private int maxFileCount;
    private OnCompleteListener listener;

    /**
     * These setters return void here, unlike the library, whose setters return the RoomBackup so
     * calls can be chained.
     */
    public void context(Context context) { this.context = context; }
    public void database(RoomDatabase database) { this.database = database; }
    public void enableLogDebug(boolean enable) { logDebug = enable; }
    public void backupIsEncrypted(boolean encrypted) { this.encrypted = encrypted; }
    public void customEncryptPassword(String password) { this.password = password; }
    public void useExternalStorage(boolean external) { externalStorage = external; }
    public void maxFileCount(int count) { maxFileCount = count; }
    public void customBackupFileName(String name) { backupFileName = name; }
    public void onCompleteListener(OnCompleteListener listener) { this.listener = listener; }

    /** The database is closed, so that its file holds every write, and opens again on next use. */
    public void backup() {
        try {
            File file = databaseFile();
            database.close();
            byte[] data = Files.readAllBytes(file.toPath());
            backupDir().mkdirs();
            Files.write(new File(backupDir(), backupFileName).toPath(), encrypted ? crypt(Cipher.ENCRYPT_MODE, data) : data);
            File[] backups = backups();
            for (int i = 0; i < backups.length - maxFileCount; i++)
                backups[i].delete();
            complete(true, "Backup saved as " + backupFileName);
        } catch (Exception e) {
            complete(false, "Backup failed: " + e);
        }
    }

    /**
     * Restores the newest backup without asking, unlike the library, which lets the user pick a
     * backup file.
     */
    public void restore() {
        try {
            File[] backups = backups();
            if (backups.length == 0)
                throw new FileNotFoundException("no backup");
            File newest = backups[backups.length - 1];
            byte[] data = Files.readAllBytes(newest.toPath());
            if (encrypted)
                data = crypt(Cipher.DECRYPT_MODE, data);
            File file = databaseFile();
            database.close();
            Files.write(file.toPath(), data);
            complete(true, "Restored " + newest.getName());
        } catch (Exception e) {
            complete(false, "Restore failed: " + e);
        }
    }

    private File databaseFile() {
        return context.getDatabasePath(database.getOpenHelper().getDatabaseName());
    }

    private File backupDir() {
        return new File(externalStorage ? context.getExternalFilesDir(null) : context.getFilesDir(), "backup");
    }

    /** Oldest first. */
    private File[] backups() {
        File[] files = backupDir().listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        return files;
    }

    /** The output is a random salt, which is also the GCM nonce, and the sealed data. */
    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        byte[] salt = new byte[SALT];
        if (mode == Cipher.ENCRYPT_MODE)
            new SecureRandom().nextBytes(salt);
        else
            System.arraycopy(data, 0, salt, 0, SALT);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, salt));
        if (mode == Cipher.DECRYPT_MODE)
            return cipher.doFinal(data, SALT, data.length - SALT);
        byte[] sealed = cipher.doFinal(data);
        return ByteBuffer.allocate(SALT + sealed.length).put(salt).put(sealed).array();
    }

    private void complete(boolean success, String message) {
        if (logDebug)
            Log.d("RoomBackup", message);
        listener.onComplete(success, message);
    }
}
