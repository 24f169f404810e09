package app.melretra;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

/** Looks up the editor's day; a day with no entry opens in edit mode as a new diary. */
public class InitDiaryTask implements Runnable {

    private final EditorActivity activity;

    public InitDiaryTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Diary diary = activity.diaryHelper.get(
                DiaryHelper.getDateLong(activity.year, activity.month, activity.day));
        // AppTest waits for either this flag or editMode to know the lookup has ended.
        activity.diaryExists = diary != null;
        if (diary == null) {
            activity.editMode = true;
            return;
        }
        activity.currentId = diary.id;
        activity.savedMoodIndex = diary.mood;
        // No views are touched here, unlike LoadDiaryTask, which posts its view updates to the UI
        // thread.
        activity.savedImages = diary.images;
        activity.savedPhq9 = diary.phq9;
    }
}
