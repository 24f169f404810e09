package app.melretra.diarydatabase;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One day's entry. date is yyyymmdd as DiaryHelper.getDateLong gives it, mood an index into
 * EditorActivity.MOOD_TEXT, images paths joined by File.pathSeparator, phq9 a record as
 * DiaryHelper.getSumFromPhq9 reads it.
 */
@Entity(tableName = "diary")
public class Diary {
    /**
     * 0 means the entry is not yet stored, and Room gives it a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long date;
    /**
     * Non-null defaults, so a new entry saves empty strings rather than nulls.
     */
    public String content = "";
    public int mood;
    public String images = "";
    public String phq9 = "";
}
