package app.melretra;

import android.view.View;

/** Clears the entry's PHQ-9 as an unsaved change; long click is on only in edit mode. */
public class PhqLongClickListener implements View.OnLongClickListener {

    private final EditorActivity activity;

    public PhqLongClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // An empty string rather than null, so the column keeps a string. getSumFromPhq9 gives -1
        // for it.
        activity.savedPhq9 = "";
        activity.phq9Label.setText(R.string.phq_9_na);
        activity.hasUnsavedChanges = true;
        // Returning true consumes the long click, so no click follows.
        return true;
    }
}
