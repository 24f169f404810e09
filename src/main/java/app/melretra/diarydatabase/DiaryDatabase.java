package app.melretra.diarydatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Diary.class}, version = 1, exportSchema = false)
public abstract class DiaryDatabase extends RoomDatabase {

    private static DiaryDatabase instance;

    public abstract DiaryDao diaryDao();

    /**
     * One instance per process, built at the path of the first call. A backup or restore closes
     * it; the next call then builds it again at the same path.
     */
    public static synchronized DiaryDatabase getInstance(Context context, String path) {
        // An instance that was opened and later closed is rebuilt at its own former path, and the
        // path passed in is ignored.
        if (instance != null && instance.mDatabase != null && !instance.isOpen())
            path = instance.getOpenHelper().getDatabaseName();
        else if (instance != null)
            return instance;
        // Main-thread queries are allowed because the fragments read in onResume.
        instance = Room.databaseBuilder(context.getApplicationContext(), DiaryDatabase.class, path)
                .allowMainThreadQueries()
                .build();
        return instance;
    }
}
