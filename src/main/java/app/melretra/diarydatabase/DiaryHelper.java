package app.melretra.diarydatabase;

import android.content.Context;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.List;
import java.util.Locale;

/**
 * The diary's reads and writes. The database opens on first use, so a helper can be built before
 * its context is ready.
 */
public class DiaryHelper {

    private final Context context;
    private final String path;

    public DiaryHelper(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Fetched on every call, so a database rebuilt after a restore is used.
     */
    private DiaryDao dao() {
        return DiaryDatabase.getInstance(context, path).diaryDao();
    }

    public Diary get(long date) {
        return dao().get(date);
    }

    /** Inserts a diary whose id is 0 and sets its new id, else updates it. */
    public void save(Diary diary) {
        // Room returns the new rowid as a long, and the cast holds while ids fit in an int.
        if (diary.id == 0)
            diary.id = (int) dao().insert(diary);
        else
            dao().update(diary);
    }

    public void delete(int id) {
        dao().delete(id);
    }

    public List<Diary> search(String text) {
        return dao().search(text);
    }

    public List<Diary> getAll() {
        return dao().getAll();
    }

    /** month is 1 to 12; 2021-05-01 gives 20210501. */
    public static long getDateLong(int year, int month, int day) {
        // There is no range check, and the parts are combined as given.
        return year * 10000L + month * 100 + day;
    }

    public static String getDateString(long date) {
        // Throws for a value that is not a real date. Locale.ENGLISH gives the same names on every
        // device, so 20210501 becomes "Saturday, 1 May 2021".
        return LocalDate.of((int) (date / 10000), (int) (date / 100 % 100), (int) (date % 100))
                .format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH));
    }

    /** Sum of a record of nine answers 0 to 3 joined by commas; -1 for anything else. */
    public static int getSumFromPhq9(String record) {
        if (record == null)
            return -1;
        // The -1 limit keeps trailing empty items, so nine answers followed by a comma count as
        // ten and fail.
        String[] answers = record.split(",", -1);
        if (answers.length != 9)
            return -1;
        int sum = 0;
        for (String answer : answers) {
            // Exactly one digit from 0 to 3 is allowed; spaces or "00" fail.
            if (!answer.matches("[0-3]"))
                return -1;
            // The largest sum is 27, nine answers of 3.
            sum += answer.charAt(0) - '0';
        }
        return sum;
    }
}
