/*
 * Toggles the editor's image list: when expanded it only collapses; when collapsed it expands and
 * launches a picker for any image type with request code 100, which the editor's result handling
 * receives.
 */
package app.melretra;

import android.content.Intent;
import android.view.View;

/** Collapsed, expands the image list and opens the image picker; expanded, collapses it. */
public class ImageListButtonListener implements View.OnClickListener {

    private final EditorActivity activity;

    public ImageListButtonListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.imageListExpanded) {
            activity.setImageListExpanded(false);
            return;
        }
        activity.setImageListExpanded(true);
        activity.startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100);
    }
}
