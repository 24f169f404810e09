package app.melretra;

import java.io.File;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

/**
 * Inserts or updates the editor's entry. The entry is taken from the screen when the task is
 * built, on the UI thread; run writes it.
 */
public class SaveDiaryTask implements Runnable {

    private final EditorActivity activity;
    /**
     * Every task builds a new Diary, so one run does not see another task's entry.
     */
    private final Diary diary = new Diary();

    public SaveDiaryTask(EditorActivity activity) {
        this.activity = activity;
        // An id of 0 makes DiaryHelper.save insert; a kept id updates the same row.
        diary.id = activity.diaryExists ? activity.currentId : 0;
        diary.date = DiaryHelper.getDateLong(activity.year, activity.month, activity.day);
        diary.content = activity.cEdit.getText().toString();
        diary.mood = activity.moodSpinner.getSelectedItemPosition();
        // With no images this is an empty string, which LoadDiaryTask skips.
        diary.images = String.join(File.pathSeparator, activity.imagePaths);
        diary.phq9 = activity.savedPhq9;
    }

    @Override
    public void run() {
        activity.diaryHelper.save(diary);
        // The new id is kept, so the next save updates this row instead of adding another for the
        // day.
        activity.currentId = diary.id;
        activity.diaryExists = true;
        activity.savedMoodIndex = diary.mood;
        activity.savedImages = diary.images;
        activity.hasUnsavedChanges = false;
    }
}
