/*
 * Hosts the app's four screens as fragments in one container and switches between them from the
 * bottom navigation bar by hiding the active one and showing the target. It also sets the night
 * mode from the Theme preference and publishes the diary database path and helper in static fields
 * that EditorActivity and PreferenceFragment read. Each fragment is found by its tag, and
 * activeFragTag, kept across recreation in the saved state, names the one on screen.
 */
package app.melretra;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.melretra.diarydatabase.DiaryHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    // MARK: Static properties
    public static DiaryHelper mDiaryHelper;
    /**
     * Set in onCreate; other screens read databasePath, so this activity must be created before
     * them.
     */
    public static String dbInstancePath, databasePath;

    /**
     * Returns the Theme preference, or Default when it was never set.
     */
    public static String getThemeConfig(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("Theme", "Default");
    }

    // MARK: Fragments
    public Fragment calendarFragment, dashboardFragment, searchFragment, settingsFragment;
    /**
     * Tag of the visible fragment; showFragment hides the fragment found under it, so it must
     * always match what is on screen.
     */
    public String activeFragTag;

    // Bottom navigation view
    public BottomNavigationView bottomNavigationView;

    /**
     * Show the target fragment, and hide the current fragment
     * @param target Fragment that needs to be shown
     */
    public final void showFragment(Fragment target) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides whatever is tagged active, shows the target, then records the target's tag as
        // active.
        transaction.hide(fragmentManager.findFragmentByTag(activeFragTag))
                .show(target)
                .commit();
        activeFragTag = target.getTag();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MARK: Read Theme setting
        setTheme(R.style.Theme_MelreTra_NoActionBar);
        // Night mode is set before super.onCreate so the activity is built with it; any value
        // other than Light or Dark, including Default, follows the system.
        switch (getThemeConfig(this)) {
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "Light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "Dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // MARK: Create Database Instance
        databasePath = this.getExternalFilesDir(null) + "/diary.db";
        mDiaryHelper = new DiaryHelper(this, databasePath);
        dbInstancePath = getDatabasePath("diary.db").getAbsolutePath();

        // MARK: setup Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        // On a fresh start all four fragments are added in one transaction with only the calendar
        // left visible; later switches hide and show them instead of replacing them.
        if (savedInstanceState == null) { // no saved state
            activeFragTag = "Calendar";
            calendarFragment = new CalendarFragment();
            searchFragment = new SearchFragment();
            settingsFragment = new PreferenceFragment();
            dashboardFragment = new DashboardFragment();

            fragmentTransaction
                    .add(R.id.flFragment, settingsFragment, "Settings")
                    .hide(settingsFragment);

            fragmentTransaction
                    .add(R.id.flFragment, searchFragment, "Search")
                    .hide(searchFragment);

            fragmentTransaction
                    .add(R.id.flFragment, dashboardFragment, "Dashboard")
                    .hide(dashboardFragment);

            fragmentTransaction
                    .add(R.id.flFragment, calendarFragment, "Calendar").commit();

            bottomNavigationView.setSelectedItemId(R.id.actionCalendar);
        } else { // restore saved state
            // After recreation the fragment manager has restored the fragments, so they are looked
            // up by the tags used when adding them.
            calendarFragment = fragmentManager.findFragmentByTag("Calendar");
            dashboardFragment = fragmentManager.findFragmentByTag("Dashboard");
            searchFragment = fragmentManager.findFragmentByTag("Search");
            settingsFragment = fragmentManager.findFragmentByTag("Settings");
            activeFragTag = savedInstanceState.getString("ActiveFragTag");
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavListener(this)
        );
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ActiveFragTag", activeFragTag);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded calendar; only otherwise does it leave the activity.
        if (activeFragTag.equals("Calendar") && ((CalendarFragment)calendarFragment).expanded)
            ((CalendarFragment)calendarFragment).setExpanded(false);
        else
            super.onBackPressed();
    }
}
