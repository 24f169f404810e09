package app.melretra;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryDatabase;
import app.melretra.diarydatabase.DiaryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /** The database is one per process, but each test has new app folders. */
    @Before
    public void newDatabase() throws Exception {
        Field instance = DiaryDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DiaryDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void roundTrip() {
        DiaryHelper helper = new DiaryHelper(RuntimeEnvironment.getApplication(), "diary.db");
        Diary diary = new Diary();
        diary.date = DiaryHelper.getDateLong(2021, 5, 1);
        diary.content = "walked by the sea";
        helper.save(diary);
        diary.content = "walked by the lake";
        diary.mood = 3;
        helper.save(diary);
        Diary loaded = helper.get(20210501);
        assertEquals("walked by the lake", loaded.content);
        assertEquals(3, loaded.mood);
        assertEquals(1, helper.getAll().size());
        assertEquals(1, helper.search("lake").size());
        assertEquals(0, helper.search("sea").size());
        helper.delete(loaded.id);
        assertNull(helper.get(20210501));
    }

    @Test
    public void phq9Sum() {
        assertEquals(14, DiaryHelper.getSumFromPhq9("0,1,2,3,0,1,2,3,2"));
        for (String invalid : new String[]{null, "", "0,1,2,3,0,1,2,3", "0,1,2,3,0,1,2,3,4", "0,1,2,3,0,1,2,3,x", "0,1,2,3,0,1,2,3,2,"})
            assertEquals(-1, DiaryHelper.getSumFromPhq9(invalid));
    }
}
