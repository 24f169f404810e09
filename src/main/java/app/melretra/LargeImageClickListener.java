package app.melretra;

import android.view.View;

/** A tap on the large image hides it. */
public class LargeImageClickListener implements View.OnClickListener {

    private final EditorActivity activity;

    public LargeImageClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any tap on the large image only dismisses it.
        activity.setLargeImageVisible(false);
    }
}
