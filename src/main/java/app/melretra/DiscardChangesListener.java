package app.melretra;

import android.content.DialogInterface;

/** Drops the edits: an existing entry returns to view mode and reloads; a new one closes. */
public class DiscardChangesListener implements DialogInterface.OnClickListener {

    private final EditorActivity activity;

    public DiscardChangesListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.diaryExists) {
            activity.setEditMode(false);
            // After this the stored text comes back, as AppTest checks.
            activity.restoreDiary2View();
        }
        else {
            // A new entry has nothing stored to return to.
            activity.finish();
        }
    }
}
