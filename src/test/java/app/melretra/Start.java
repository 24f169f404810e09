/*
 * Launches MainActivity as the home-screen launcher would, under Robolectric, then prints the
 * active fragment tag and every bottom-navigation entry, marking the checked one.
 */
package app.melretra;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric, its host here: launches MainActivity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, postCreate, resume and visible in turn, so both printed
        // values show the activity's state once it is fully launched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("Shown tab: " + main.activeFragTag);
        Menu menu = main.bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Navigation: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (selected)" : ""));
    }
}
