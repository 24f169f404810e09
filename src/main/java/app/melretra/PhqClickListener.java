/*
 * Starts the questionnaire for a result only while the editor is in edit mode, so the score of an
 * entry being viewed cannot change; the answer returns under request code 101.
 */
package app.melretra;

import android.content.Intent;
import android.view.View;

/** In edit mode, opens the PHQ-9 questionnaire for request 101. */
public class PhqClickListener implements View.OnClickListener {

    private final EditorActivity activity;

    public PhqClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.editMode)
            activity.startActivityForResult(new Intent(activity, Phq9Activity.class), 101);
    }
}
