package unnamed;

public class BackupFileNames {

    /** A builder for a backup's file name that starts with prefix. */
    public static StringBuilder withPrefix(String prefix) {
        return new StringBuilder(prefix);
    }
}
