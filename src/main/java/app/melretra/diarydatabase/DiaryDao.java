/*
 * Room queries on the diary table: lookup by yyyymmdd date, substring search newest first, all
 * rows oldest first, insert returning the new row id, update by primary key and delete by id.
 */
package app.melretra.diarydatabase;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DiaryDao {
    /**
     * If several rows share a date, LIMIT 1 returns just one of them; with none, Room returns
     * null.
     */
    @Query("SELECT * FROM diary WHERE date = :date LIMIT 1")
    Diary get(long date);

    @Query("SELECT * FROM diary WHERE instr(content, :text) > 0 ORDER BY date DESC")
    List<Diary> search(String text);

    @Query("SELECT * FROM diary ORDER BY date")
    List<Diary> getAll();

    @Insert
    long insert(Diary diary);

    @Update
    void update(Diary diary);

    @Query("DELETE FROM diary WHERE id = :id")
    void delete(int id);
}
