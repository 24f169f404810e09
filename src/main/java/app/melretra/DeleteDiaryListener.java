/*
 * Runs when the delete confirmation is accepted: removes the row by the editor's current id,
 * deletes each file in the entry's image folder and then the folder, marks the entry as gone and
 * finishes the editor.
 */
package app.melretra;

import android.content.DialogInterface;

import java.io.File;

/** Deletes the editor's entry and its image folder, then closes the editor. */
public class DeleteDiaryListener implements DialogInterface.OnClickListener {

    private final EditorActivity activity;

    public DeleteDiaryListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.diaryHelper.delete(activity.currentId);
        File dir = new File(activity.imageDirPath);
        File[] images = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; the files go first because a
        // non-empty folder cannot be deleted.
        if (images != null)
            for (File image : images)
                image.delete();
        dir.delete();
        // Cleared first, so an AutoSaveTask built from this activity afterwards skips the write.
        activity.diaryExists = false;
        activity.finish();
    }
}
