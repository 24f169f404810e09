/*
 * Maps each of four bottom-navigation item ids to the matching fragment field of MainActivity and
 * asks the activity to show that fragment.
 */
package app.melretra;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Shows the fragment of the picked navigation item. */
public class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    private final MainActivity activity;

    public BottomNavListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionCalendar)
            activity.showFragment(activity.calendarFragment);
        else if (id == R.id.actionDashboard)
            activity.showFragment(activity.dashboardFragment);
        else if (id == R.id.actionSearch)
            activity.showFragment(activity.searchFragment);
        else if (id == R.id.actionSettings)
            activity.showFragment(activity.settingsFragment);
        // True marks the item as selected, even for an id that matches none of the four; such an
        // id shows no new fragment.
        return true;
    }
}
