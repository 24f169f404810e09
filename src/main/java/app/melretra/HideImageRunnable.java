/*
 * Sets the given image view to GONE when run, so it also stops taking layout space.
 */
package app.melretra;

import android.view.View;
import android.widget.ImageView;

public class HideImageRunnable implements Runnable {

    private final ImageView view;

    public HideImageRunnable(ImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
