/*
 * Reads the entry for the editor's day on whatever thread runs it, then hands the display step to
 * the UI thread through runOnUiThread. The display step copies the entry into the editor's saved
 * state and widgets and splits the image string back into the shared path list before the adapter
 * redraws.
 */
package app.melretra;

import java.io.File;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

/** Reads the editor's entry and shows it on the UI thread. */
public class LoadDiaryTask implements Runnable {

    private final EditorActivity activity;

    public LoadDiaryTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Diary diary = activity.diaryHelper.get(
                DiaryHelper.getDateLong(activity.year, activity.month, activity.day));
        // A day with no entry leaves the screen as it is.
        if (diary != null)
            activity.runOnUiThread(() -> show(diary));
    }

    private void show(Diary diary) {
        activity.currentId = diary.id;
        activity.savedMoodIndex = diary.mood;
        activity.savedImages = diary.images;
        activity.savedPhq9 = diary.phq9;
        activity.cEdit.setText(diary.content);
        activity.moodSpinner.setSelection(diary.mood);
        int score = DiaryHelper.getSumFromPhq9(diary.phq9);
        if (score != -1)
            activity.phq9Label.setText("PHQ-9: " + score);
        else
            activity.phq9Label.setText(R.string.phq_9_na);
        // Cleared first so paths from a previous load or unsaved edits do not stay.
        activity.imagePaths.clear();
        // Splitting an empty string would give one empty path, so it is skipped.
        if (diary.images.length() > 0)
            for (String path : diary.images.split(File.pathSeparator))
                activity.imagePaths.addLast(path);
        activity.imageAdapter.notifyDataSetChanged();
        // Reset last, so the entry just loaded counts as saved.
        activity.hasUnsavedChanges = false;
    }
}
