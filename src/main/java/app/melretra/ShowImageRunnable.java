/*
 * Sets the given image view to VISIBLE when run, the counterpart of HideImageRunnable.
 */
package app.melretra;

import android.view.View;
import android.widget.ImageView;

public class ShowImageRunnable implements Runnable {

    private final ImageView view;

    public ShowImageRunnable(ImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
